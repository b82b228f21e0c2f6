package fr.evlanex.app.utilisateur;

import fr.evlanex.app.Hibernate.HibernateUtilApplication;

import java.util.List;

/**
 * @see Rang
 */
public class RangDroitDAO {
    
    /**
     * Not use
     * @param obj
     * @return 
     */
    public Utilisateur create(Utilisateur obj) {
        // These methods work on Utilisateur objects. create returns the argument itself;
        // update returns the instance returned by the merge.
        HibernateUtilApplication.persist(obj);
        return obj;
    }
    
    /**
     * Not use
     * @param obj
     * @return 
     */
    public Utilisateur update(Utilisateur obj) {
        return (Utilisateur) HibernateUtilApplication.merge(obj);
    }
    
    /**
     * Not use
     * @param num
     * @return 
     */
    public Utilisateur find(int num) {
        return (Utilisateur) HibernateUtilApplication.find(Utilisateur.class, num);
    }
    
    /**
     * Not use
     * @param obj 
     */
    public void delete(Utilisateur obj){
        HibernateUtilApplication.remove(obj);
    }
    
    /**
     * Not use
     * @return 
     */
    public List<Utilisateur> getListeObj() {
        // The HQL string is passed unchanged with no parameters.
        return HibernateUtilApplication.list("from T_RangDroit_RAD RangDroit as RangDroit", null);
    }
    
}
