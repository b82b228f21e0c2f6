/*
 * Loads ranks and saves changes to one through the Hibernate helper; the listing leaves out the
 * ranks numbered 1 and 6.
 */
package fr.evlanex.app.utilisateur;

import fr.evlanex.app.Hibernate.HibernateUtilApplication;

import java.util.List;

/**
 * @see Rang
 */
public class RangDAO {
      public List<Rang> getListeObj() {
        return HibernateUtilApplication.list("from Rang WHERE num<>1 AND num<>6", null);
    }
      
    public Rang update(Rang myRang) {
        return (Rang) HibernateUtilApplication.merge(myRang);
    }
}
