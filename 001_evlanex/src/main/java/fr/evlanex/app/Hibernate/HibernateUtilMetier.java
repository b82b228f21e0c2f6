/*
 * Gives static access to the "gesMetier" database through the "metier" persistence unit; every
 * call forwards to HibernateUtilMain with this class's single EntityManager. That EntityManager is
 * created when the class is first used, so ip must already be set by then. If init returned null,
 * the field stays null for good, and each call fails inside its helper and is reported.
 */
package fr.evlanex.app.Hibernate;

import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;

public class HibernateUtilMetier {
    private static final EntityManager em = HibernateUtilMain.init("metier", "gesMetier");

    /**
     * Returns what HibernateUtilMain returned, so a null from a failed persist reaches the
     * caller.
     */
    public static Object persist(Object obj) {
        return HibernateUtilMain.persist(em, obj);
    }

    /**
     * Hands back the object the caller passed. The managed copy from HibernateUtilMain.merge, and
     * the null it gives on failure, are both dropped.
     */
    public static Object merge(Object obj) {
        HibernateUtilMain.merge(em, obj);
        return obj;
    }

    public static void remove(Object obj) {
        HibernateUtilMain.remove(em, obj);
    }

    public static Object find(Class classObj, int num) {
        return HibernateUtilMain.find(em, classObj, num);
    }

    public static Object findSQL(String sql, HashMap<String, Object> parameters, Class classObj) {
        return HibernateUtilMain.findSQL(em, sql, parameters, classObj);
    }

    public static Object findHQL(String hql, HashMap<String, String> parameters, Class classObj) {
        return HibernateUtilMain.findHQL(em, hql, parameters, classObj);
    }

    public static Object findHQL(String hql, HashMap<String, String> parameters) {
        return HibernateUtilMain.findHQL(em, hql, parameters);
    }

    public static List list(String hql, HashMap<String, Object> parameters) {
        return HibernateUtilMain.list(em, hql, parameters);
    }

    public static List listSQL(String sql, HashMap<String, Object> parameters, Class classObj) {
        return HibernateUtilMain.listSQL(em, sql, parameters, classObj);
    }
}
