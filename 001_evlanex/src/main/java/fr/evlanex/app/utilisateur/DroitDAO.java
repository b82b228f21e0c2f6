package fr.evlanex.app.utilisateur;

import fr.evlanex.app.Hibernate.HibernateUtilApplication;

import java.util.HashMap;
import java.util.List;

/**
 * @see Droit
 */

public class DroitDAO {
    
    /**
     * Method permettant l'obtention de la liste de tous les objets Droit
     * @return List<Droit>
     */
    public List<Droit> getListeObj() {
        // HQL query on the Droit entity. The null argument passes no parameters.
        return HibernateUtilApplication.list("from Droit", null);
    }

    /**
     * Method permettant l'obtention d'une liste d'objets Droit disponibles pour un rang spécifique
     * @param num : numéro du rang dont on exclut les droits déjà associés
     * @return list de Droit,
     *
     */
    public List<Droit> getListeDroitsDisponibles(int num) {
        // The key "num" must match the :num placeholder in the query.
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("num", num);
        // Returns the rights not yet linked to the rank through t_rangdroit_rad. A rank with no
        // links gets every right.
        return HibernateUtilApplication.listSQL("select dro.dro_num, dro_libelle "
                + "from t_droit_dro dro "
                + "where dro.dro_num not in "
                + "(select dro.dro_num "
                + "from t_droit_dro dro "
                + "join t_rangdroit_rad rad on rad.dro_num= dro.dro_num "
                + "join t_rang_ran ran on ran.ran_num = rad.ran_num "
                + "where ran.ran_num=:num)", parameters, Droit.class);

    }
    
}
