/*
 * Lazily creates one instance of each accounting DAO and caches it in a static field, so every
 * caller of a given getter shares that object for the life of the class. The first call to a
 * getter builds the DAO and later calls return the cached one. No getter calls another, so they
 * can be used in any order, and nothing here ever clears a cached instance.
 */
package fr.evlanex.gestion.DAOFactories;

import fr.evlanex.gestion.clotureQuotidienne.ClotureQuotidienneDAO;
import fr.evlanex.gestion.ecriture.EcritureDAO;
import fr.evlanex.gestion.journal.JournalDAO;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDAO;
import fr.evlanex.gestion.planComptable.PlanComptableDAO;
import fr.evlanex.gestion.prefixe.PrefixeDAO;
import fr.evlanex.gestion.tableauHuissier.TableauHuissierDAO;

public class DAOComptaFactory { 
	/**
	 * Each field stays null until its getter first runs; after that the same DAO is returned on
	 * every call.
	 */
	private static JournalDAO journalDAO;
	private static PlanComptableDAO planComptableDAO;
	private static EcritureDAO ecritureDAO;
	private static LigneEcritureDAO ligneEcritureDAO;
	private static PrefixeDAO prefixeDAO;
	private static ClotureQuotidienneDAO clotureQuotidienneDAO;
	private static TableauHuissierDAO tableauHuissierDAO;
	
	public static JournalDAO getJournalDAO() {
		if (journalDAO == null) {
			journalDAO = new JournalDAO();
		}
		return journalDAO;
	}
	
	public static PlanComptableDAO getPlanComptableDAO() {
		if (planComptableDAO == null) {
			planComptableDAO = new PlanComptableDAO();
		}
		return planComptableDAO;
	}
	
	public static EcritureDAO getEcritureDAO() {
		if (ecritureDAO == null) {
			ecritureDAO = new EcritureDAO();
		}
		return ecritureDAO;
	}
	
	public static LigneEcritureDAO getLigneEcritureDAO() {
		if (ligneEcritureDAO == null) {
			ligneEcritureDAO = new LigneEcritureDAO();
		}
		return ligneEcritureDAO;
	}
	
	public static PrefixeDAO getPrefixeDAO() {
		if (prefixeDAO == null) {
			prefixeDAO = new PrefixeDAO();
		}
		return prefixeDAO;
	}
	public static ClotureQuotidienneDAO getClotureQuotidienneDAO() {
		if (clotureQuotidienneDAO == null) {
			clotureQuotidienneDAO = new ClotureQuotidienneDAO();
		}
		return clotureQuotidienneDAO;
	}
	public static TableauHuissierDAO getTableauHuissierDAO() {
		if (tableauHuissierDAO == null) {
			tableauHuissierDAO = new TableauHuissierDAO();
		}
		return tableauHuissierDAO;
	}
}
