package fr.evlanex.data.parametre;

import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

/**
 * Controller des parametres
 * 
 */
public class ParametreController {

    public static String caracteresInactifs = "";
     
    // initialise la connexion H2 en local sur le port 3015 et construit les pools
    public void setParametreConnexion(){
        ConnexionH2.setIp("localhost");
        ConnexionH2.setPort(3015);
        ConnexionH2.constructPool();
        ConnexionH2.constructPoolCompta();
        ConnexionH2.constructPoolMetier();
        // Société de la base cible : les références RUM des locataires repris en dépendent
        for (Societe societe : DAOFactory.getSocieteDAO().getListeObj()) {
            if (societe.getCheminBd().equals(ConnexionH2.getNameDB())) {
                SocieteController.setMySociete(societe);
            }
        }
        // If either pool constructor throws, this line is never reached and the server flag stays
        // unset.
        Parametre.getMyInstance().setIsServeur(true);
    }    
}
