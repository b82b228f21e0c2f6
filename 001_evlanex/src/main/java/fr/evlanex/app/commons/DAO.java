package fr.evlanex.app.commons;

import fr.evlanex.app.tools.MyIdentifiant;

import java.util.List;

/**
 * Accès aux données d'un type d'objet
 * @param <T> le type d'objet manipulé
 */
public interface DAO<T> {

    /**
     * Méthode de création dans la base de données
     */
    public T create(T object);

    /**
     * Méthode de recherche dans la base de données
     */
    public T find(String ref);

    /**
     * Méthode de mise à jour dans la base de données
     */
    public T update(T object);

    /**
     * Méthode de suppression dans la base de données
     */
    public void delete(T object);
    
    /**
     * Renvoie la liste des identifiants
     */
    public List<MyIdentifiant> getListe();
    
    /**
     * Renvoie la liste des identifiants liés au numéro donné
     */
    public List<MyIdentifiant> getListeBy(int num);
    
    /**
     * Renvoie la liste des objets
     */
    public List<T> getListeObj();
    
    /**
     * Renvoie la liste des objets liés au numéro donné
     */
    public List<T> getListeObjBy(int num);
    
    /**
     * Recherche dans la base une entrée correspondant à un numéro généré automatiquement en base de données
     */
    public T find(int num);
}
