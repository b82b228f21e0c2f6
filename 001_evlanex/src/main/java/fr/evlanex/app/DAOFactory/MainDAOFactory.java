/*
 * Lazily creates and caches one instance of each DAO type in a static field, so every caller that
 * uses these getters gets the same object. Each getter works alone: it checks its own field for
 * null, builds the DAO on the first call, and returns the cached instance from then on. No getter
 * depends on another, so they can be called in any order.
 */
package fr.evlanex.app.DAOFactory;

import fr.evlanex.app.historique.HistoriqueDAO;
import fr.evlanex.app.historique.LigneHistoriqueDAO;
import fr.evlanex.app.onglet.OngletOuvertDAO;
import fr.evlanex.app.parametre.ParametreDAO;
import fr.evlanex.app.recherche.ObjetDeRechercheDAO;
import fr.evlanex.app.tools.ToolsDAO;
import fr.evlanex.app.utilisateur.DroitDAO;
import fr.evlanex.app.utilisateur.RangDAO;
import fr.evlanex.app.utilisateur.UtilisateurDAO;
import fr.evlanex.gestion.societe.SocieteDAO;

public class MainDAOFactory {

    /**
     * Each static field stays null until its getter first runs, then keeps that instance for as
     * long as the class is loaded, since nothing in this class resets it.
     */
    private static OngletOuvertDAO ongletOuvertDAO;
    private static UtilisateurDAO utilisateurDAO;
    private static ParametreDAO parametreDAO;
    private static HistoriqueDAO historiqueDAO;
    private static LigneHistoriqueDAO ligneHistoriqueDAO;
    private static ToolsDAO toolsDAO;
    private static ObjetDeRechercheDAO objetDeRechercheDAO;
    private static RangDAO rangDAO;
    private static DroitDAO droitDAO;
    private static SocieteDAO societeDAO;

    public static OngletOuvertDAO getOngletOuvertDAO(){

        // Only the first call takes this branch; later calls return the stored object, so any
        // state the DAO keeps is shared by every caller.
        if (ongletOuvertDAO == null){

            ongletOuvertDAO = new OngletOuvertDAO();
        }

        return ongletOuvertDAO;
    }

    public static UtilisateurDAO getUtilisateurDAO(){

        if (utilisateurDAO == null){

            utilisateurDAO = new UtilisateurDAO();
        }

        return utilisateurDAO;
    }

    public static HistoriqueDAO getHistoriqueDAO() {
        if (historiqueDAO == null){

            historiqueDAO = new HistoriqueDAO();
        }

        return historiqueDAO;
    }

    public static LigneHistoriqueDAO getLigneHistoriqueDAO() {
        if (ligneHistoriqueDAO == null){

            ligneHistoriqueDAO = new LigneHistoriqueDAO();
        }

        return ligneHistoriqueDAO;
    }

    public static ToolsDAO getToolsDAO() {
        if (toolsDAO == null){

            toolsDAO = new ToolsDAO();
        }

        return toolsDAO;
    }

    public static ObjetDeRechercheDAO getObjetDeRechercheDAO() {
        if (objetDeRechercheDAO == null){

            objetDeRechercheDAO = new ObjetDeRechercheDAO();
        }

        return objetDeRechercheDAO;
    }

    public static ParametreDAO getParametreDAO() {

        if (parametreDAO == null){

            parametreDAO = new ParametreDAO();
        }

        return parametreDAO;
    }

    public static RangDAO getRangDAO() {
        if (rangDAO == null){

            rangDAO = new RangDAO();
        }

        return rangDAO;
    }

    public static SocieteDAO getSocieteDAO() {

        if (societeDAO == null){

            societeDAO = new SocieteDAO();
        }

        return societeDAO;
    }

    /**
     * To add a DAO, declare another static field and write a getter with the same null check,
     * construction and return.
     */
    public static DroitDAO getDroitDAO() {
        if (droitDAO == null){

            droitDAO = new DroitDAO();
        }

        return droitDAO;
    }
}
