package fr.evlanex.app.reporting;

/**
 * Noms des rapports jasper (mainDir/rapports/jasper/&lt;nom&gt;.jasper) des appels, avis, quittances, redditions
 * et reçus de règlement. Une société aux états personnalisés (SOC_ETATSPERSO) utilise les rapports suffixés "Perso".
 *
 * @see ExportPDF
 */
public class PDF {

	/** Suffixe des rapports personnalisés. */
	private static final String PERSO = "Perso";

	//SINGLETON PATTERN
	private static PDF myInstance;

	private boolean etatsPerso;

	/** Retourne l'instance des noms de rapports, créée au premier appel. */
	public static PDF getMyInstance() {
		if (myInstance == null) {
			myInstance = new PDF();
		}
		return myInstance;
	}

	private PDF() {
	}

	/**
	 * Choisit les rapports standards ou personnalisés, selon la société sélectionnée.
	 * @param etatsPerso true si la société utilise des états personnalisés
	 */
	public void etatsPerso(boolean etatsPerso) {
		this.etatsPerso = etatsPerso;
	}

	private String nom(String rapport) {
		return etatsPerso ? rapport + PERSO : rapport;
	}

	/** Rapport des appels (avis d'échéance, quittances, autres types). */
	public String getAppel() {
		return nom("Appel");
	}

	public String getAvisQuittance() {
		return nom("AvisQuittance");
	}

	public String getAvisSansQuittance() {
		return nom("AvisSansQuittance");
	}

	/** Rapport des redditions (le même que celui envoyé à la validation des redditions). */
	public String getReddition() {
		return nom("EVLANEXReddition");
	}

	/** Rapport des redditions de l'ancien modèle. */
	public String getOldReddition() {
		return nom("OldReddition");
	}

	public String getRecuReglement() {
		return nom("RecuReglement");
	}
}
