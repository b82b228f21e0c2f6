package fr.evlanex.app.option;

import fr.evlanex.app.Hibernate.HibernateUtilApplication;
import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.tools.MyIdentifiant;

import java.util.List;

/**
 * Cette classe implémente toutes les méthodes de l'interface DAO et fonctionne pour l'entité Option
 */
public class OptionDAO implements DAO<Option> {

    /**
     * Fonction permettant de sauvegarder l'instance d'un objet du type Option en base de données
     *
     * @param obj , instance de Option à sauvegarder
     * @return L'objet Option sauvegardé
     */
    @Override
    public Option create(Option obj) {
        // permet d'enregistrer en base l'objet obj
        HibernateUtilApplication.persist(obj);
        // Returns the same instance that was passed in.
        return obj;
    }

    /**
     * Cette methode n'est pas utlisée dans le cadre de l'objet Option
     *
     * @param code , String de recherche du objet
     * @return null
     */
    @Override
    public Option find(String code) {
        // Pas besoin de rechercher avec cette méthode pour les options
        return null;
    }

    /**
     * Recherche une option depuis son numéro
     *
     * @param num numéro de l'objet recherché
     * @return L'objet trouvé si présent et sinon null
     */
    @Override
    public Option find(int num) {
        // Cette méthode permet de rechercher un objet Option grâce à son numéro
        return (Option) HibernateUtilApplication.find(Option.class, num);
    }

    /**
     * Met à jour l'option en base depuis une instance de type Option
     *
     * @param obj , objet modifié doit être le même que celui existant
     * @return null
     */
    @Override
    public Option update(Option obj) {
        // Merge copies the state onto the managed instance. The method always returns null, so
        // callers keep using their own object.
        HibernateUtilApplication.merge(obj);
        return null;

    }

    /**
     * Cette methode n'est pas utlisée dans le cadre de l'objet Option
     *
     * @param obj Objet à supprimer
     */
    @Override
    public void delete(Option obj) {


    }

    /**
     * Cette methode n'est pas utlisée dans le cadre de l'objet Option
     *
     * @return null
     */
    @Override
    public List<MyIdentifiant> getListe() {
        // Returns null, not an empty list, so callers must test it before iterating.
        return null;
    }

    /**
     * Cette methode n'est pas utlisée dans le cadre de l'objet Option
     *
     * @param num numero de l'objet Option
     * @return null
     */
    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        return null;
    }

    /**
     * Retourne la liste complète de toutes les Options avec leurs attributs
     *
     * @return la liste avec tous les objets
     */
    @Override
    public List<Option> getListeObj() {
        // Loads every option with no ORDER BY, so the order follows the database.
        return HibernateUtilApplication.list("from Option ", null);
    }

    public List<Option> getListeObjActives() {
        // Options whose active is null appear in neither this list nor the non-active one.
        return HibernateUtilApplication.list("from Option Where active=true", null);
    }

    public List<Option> getListeObjNonActives() {
        return HibernateUtilApplication.list("from Option Where active=false", null);
    }

    /**
     * Cette methode n'est pas utlisée dans le cadre de l'objet Option
     *
     * @param num représente l'identifiant de l'Option
     * @return null
     */
    @Override
    public List<Option> getListeObjBy(int num) {
        return null;
    }

}
