package fr.evlanex.data.parametre;

import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.parametre.Parametre;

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
        ConnexionH2.constructPoolCompta();
        ConnexionH2.constructPoolMetier();
        // If either pool constructor throws, this line is never reached and the server flag stays
        // unset.
        Parametre.getMyInstance().setIsServeur(true);
    }    
}
