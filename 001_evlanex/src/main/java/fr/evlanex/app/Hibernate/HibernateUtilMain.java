/*
 * Holds the JPA plumbing shared by the per-database helper classes. init opens an EntityManager on
 * an H2 server over TCP, and each static helper runs one operation in its own transaction on the
 * EntityManager it is given. The connection settings and the retry counter are static, so every
 * database opened through this class shares them. setIp must run before the first init, or the URL
 * carries no host. Each helper catches its own exceptions, shows them through ExceptionManager,
 * and returns null, an empty list or nothing.
 */
package fr.evlanex.app.Hibernate;

import fr.evlanex.app.exception.Erreur;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.parametre.ManageParametres;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reseau.ReseauController;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.FlushModeType;
import javax.persistence.NoResultException;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class HibernateUtilMain {
	private static String ip = "";
	/**
	 * Copied from ConnexionH2 once, when this class loads; later changes there are not seen here.
	 */
	public static String user = ConnexionH2.user, password = ConnexionH2.password;
	/**
	 * Counts failed attempts across all init calls and is never reset, so a database opened after
	 * earlier failures gets fewer retries.
	 */
	private static int nbErreur = 0;
	public static final String prefixe = ManageParametres.getParameter("prefixe", "Info");

	public static EntityManager init(String name, String nameBase) {
		try {

			if (ReseauController.getMyInstance().isServeurDispo()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("javax.persistence.jdbc.url", "jdbc:h2:tcp://" + ip + ":"
						+ Parametre.getMyInstance().getPortServeur() + "/" + nameBase);
				map.put("javax.persistence.jdbc.user", user);
				map.put("javax.persistence.jdbc.password", password);

				EntityManagerFactory entityManagerFactory = Persistence.createEntityManagerFactory(name, map);
				EntityManager em = entityManagerFactory.createEntityManager();
				em.setFlushMode(FlushModeType.AUTO);
				return em;
			}

			// A server reported as unavailable takes the same retry path as a failed connection.
			throw new SQLException();

		} catch (final Exception ex) {
			// Trace on a server with every attempt failing: at nbErreur 0 it makes one plain
			// retry, at 1 to 4 it restarts the services before each retry, and at 5 it calls
			// erreur(). That is six attempts in all. A client stops after two.
			if (nbErreur == 0) {
				nbErreur++;
				return HibernateUtilMain.init(name, nameBase); // Réessaye une deuxième fois de se connecter
			} else if (Parametre.getMyInstance().getIsServeur() && nbErreur < 5) { // Essaye 4 fois pour le serveur
				nbErreur++;
				ReseauController.getMyInstance().relancerServices();
				return HibernateUtilMain.init(name, nameBase);
			} else {
				// The caller's static EntityManager then stays null.
				HibernateUtilMain.erreur();
				return null;
			}
		}
	}

	public static Object persist(EntityManager em, Object obj) {
		try {
			em.getTransaction().begin();
			em.persist(obj);
			em.getTransaction().commit();
			return obj;
		} catch (final Exception ex) {
			rollback(em);
			ExceptionManager.showException(ex);
			return null;
		}
	}

	/**
	 * Returns the managed copy from em.merge rather than the argument, or null on failure.
	 */
	public static Object merge(EntityManager em, Object obj) {
		try {
			em.getTransaction().begin();
			obj = em.merge(obj);
			em.getTransaction().commit();
			return obj;
		} catch (final Exception ex) {
			rollback(em);
			ExceptionManager.showException(ex);
			return null;
		}
	}

	public static void remove(EntityManager em, Object obj) {
		try {
			em.getTransaction().begin();
			// em.remove needs a managed entity, so a detached one is merged first and its managed
			// copy is removed.
			em.remove(em.contains(obj) ? obj : em.merge(obj));
			em.getTransaction().commit();
		} catch (final Exception ex) {
			rollback(em);
			ExceptionManager.showException(ex);
		}
	}

	public static Object find(EntityManager em, Class classeObj, int num) {
		Object obj = null;
		try {
			em.getTransaction().begin();
			// em.find gives null when no row has that key, so a null result means either not found
			// or a reported error.
			obj = em.find(classeObj, num);
			em.getTransaction().commit();
		} catch (final Exception ex) {
			rollback(em);
			ExceptionManager.showException(ex);
		}
		return obj;
	}

	public static Object findSQL(EntityManager em, String sql, HashMap<String, Object> parameters, Class classeObj) {
		Object obj = null;
		try {
			em.getTransaction().begin();
			Query q = em.createNativeQuery(sql, classeObj);
			if (parameters != null) {
				// Every value is bound as given, so it keeps its type. Each entry is removed from
				// the caller's map once bound, so the map is empty afterwards.
				Iterator it = parameters.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pair = (Map.Entry) it.next();
					q.setParameter(pair.getKey().toString(), pair.getValue());
					it.remove();
				}
			}
			// No row throws NoResultException, handled below as null. More than one row goes to
			// the general catch and is rolled back and reported.
			obj = q.getSingleResult();
			em.getTransaction().commit();

		} catch (final NoResultException nrex) {
			// No row is not an error, so the open transaction is committed.
			obj = null;
			em.getTransaction().commit();
		} catch (final Exception ex) {
			rollback(em);
			ExceptionManager.showException(ex);
		}
		return obj;
	}

	public static Object findHQL(EntityManager em, String hql, HashMap<String, String> parameters, Class classeObj) {
		Object obj = null;
		try {
			em.getTransaction().begin();
			TypedQuery query = em.createQuery(hql, classeObj);
			if (parameters != null) {
				Iterator it = parameters.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pair = (Map.Entry) it.next();
					// Values are bound as strings and each entry is removed from the caller's map.
					// A null value throws here and ends in the general catch.
					query.setParameter(pair.getKey().toString(), pair.getValue().toString());
					it.remove();
				}
			}
			obj = query.getSingleResult();
			em.getTransaction().commit();

		} catch (final NoResultException nrex) {
			obj = null;
			em.getTransaction().commit();
		} catch (final Exception ex) {
			rollback(em);
			ExceptionManager.showException(ex);
		}
		return obj;
	}

	/**
	 * Same as the typed overload, but the query is untyped, so the result is whatever the HQL
	 * selects, such as a single column value.
	 */
	public static Object findHQL(EntityManager em, String hql, HashMap<String, String> parameters) {
		Object obj = null;
		try {
			em.getTransaction().begin();
			Query q = em.createQuery(hql);
			if (parameters != null) {
				Iterator it = parameters.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pair = (Map.Entry) it.next();
					q.setParameter(pair.getKey().toString(), pair.getValue().toString());
					it.remove();
				}
			}
			obj = q.getSingleResult();
			em.getTransaction().commit();

		} catch (final NoResultException nrex) {
			obj = null;
			em.getTransaction().commit();
		} catch (final Exception ex) {
			rollback(em);
			ExceptionManager.showException(ex);
		}
		return obj;
	}

	public static List list(EntityManager em, String hql, HashMap<String, Object> parameters) {
		Object obj = null;
		// Stays an empty list if the query fails, so callers get an empty list rather than null on
		// error.
		List listDATA = new ArrayList();
		try {
			em.getTransaction().begin();
			Query q = em.createQuery(hql);
			if (parameters != null) {
				Iterator it = parameters.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pair = (Map.Entry) it.next();
					q.setParameter(pair.getKey().toString(), pair.getValue());
					it.remove();
				}
			}
			listDATA = q.getResultList();
			em.getTransaction().commit();

		} catch (final Exception ex) {
			rollback(em);
			ExceptionManager.showException(ex);
		}
		return listDATA;
	}

	public static List listSQL(EntityManager em, String sql, HashMap<String, Object> parameters, Class classeObj) {
		Object obj = null;
		List listDATA = new ArrayList();
		try {
			em.getTransaction().begin();
			// Rows are mapped to classeObj. Parameters keep their own types and are removed from
			// the map, as in findSQL.
			Query q = em.createNativeQuery(sql, classeObj);
			if (parameters != null) {
				Iterator it = parameters.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pair = (Map.Entry) it.next();
					q.setParameter(pair.getKey().toString(), pair.getValue());
					it.remove();
				}
			}
			listDATA = q.getResultList();
			em.getTransaction().commit();

		} catch (final Exception ex) {
			rollback(em);
			ExceptionManager.showException(ex);
		}
		return listDATA;
	}

	/**
	 * Rolls back the transaction a failed helper left open, so that the next begin() on the shared
	 * EntityManager does not throw. A null EntityManager (init gave up) or a failing rollback is
	 * ignored: the error already caught is the one shown.
	 */
	private static void rollback(EntityManager em) {
		try {
			if (em != null && em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
		} catch (final Exception ex) {
			// the original error is shown by the caller
		}
	}

	public static String getIp() {
		return ip;
	}

	public static void setIp(String ip) {
		HibernateUtilMain.ip = ip;
	}

	/**
	 * Shows error 1-7 on a client or 1-8 on the server, both with the same message, then marks the
	 * server unavailable in ReseauController.
	 */
	public static void erreur() {
		Erreur erreur;
		if (!Parametre.getMyInstance().getIsServeur()) {
			erreur = new Erreur("1-7", "Impossible de contacter la base de données");
		} else {
			erreur = new Erreur("1-8", "Impossible de contacter la base de données");
		}

		ExceptionManager.showException(erreur);

		ReseauController.getMyInstance().serveurDispo = false;
	}

}
