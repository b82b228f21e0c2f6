package fr.evlanex.app.main;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.exception.EVLANEXException;
import fr.evlanex.app.parametre.ManageParametres;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.PDF;
import fr.evlanex.app.tools.DirTools;
import fr.evlanex.app.tools.WriteImageType;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Contient les variables d'initialisations.
 */
public class InitLogiciel {
	
	/** Les dossier principal pour les fichiers et images. */
	public static String mainDir = System.getenv("PUBLIC")+File.separator+"EVLANEX"+File.separator+"GestionLocative";
	
	/** le dossier ou on va stocker les PDFs. */
	public static String dirEditionPDF;
	

	/**
	 * Verifie la presence d'un logo pour l'inclure dans les PDFs, sinon le genere a partir de la raison sociale.
	 */
	public static void checkLogoPDF() {
		File logoPDF = new File(mainDir + File.separator+ "images" + File.separator + "societe" + File.separator + "pdf" + File.separator + "logo.png");
		// An existing logo is kept; one is generated only when the file is missing.
		if(!logoPDF.exists()) {
			Societe societeCourante = SocieteController.getMySociete();
			
			// on teste le mode pour pas afficher le nom dans les projets de dev
			String mode = ManageParametres.getParameter("mode", "Info");
			// In dev mode nothing is written, so the check runs again on every call.
			if(!mode.equals("dev")) {
				WriteImageType.getInstance().create(societeCourante.getRaisonSociale(), mainDir + File.separator+ "images" + File.separator + "societe" + File.separator + "pdf" + File.separator + "logo.png", 600, 250);
			}
		}
	}
	
	/**
	 * Forwards the current company's isEtatsPerso flag to the PDF instance.
	 */
	public static void checkNomPDF() {
		PDF.getMyInstance().etatsPerso(SocieteController.getMySociete().isEtatsPerso());
	}
	
	/**
	 * Check logo accueil.
	 */
	public static void checkLogoAccueil() {
		File logoAccueil = new File(mainDir + File.separator+ "images" + File.separator + "societe" + File.separator + "accueil" + File.separator + "logo.png");
		File logoBase = new File(mainDir + File.separator + "images" + File.separator + "base" + File.separator + "logoBase.png");
		
		// A logo already placed here is never overwritten; the base logo is copied only when
		// missing.
		if(!logoAccueil.exists()) {
			try {
				FileUtils.copyFile (logoBase, logoAccueil);
			}
			catch(Exception ex) {
				EVLANEXException e = new EVLANEXException("Impossible de trouver un logo pour le fond d'écran de l'accueil.", ex);
				ExceptionManager.showException(e);	
			}
		}
	}
	
	/**
	 * Verifie si les dossiers de la societe existent et les cree.
	 */
	public static void checkDossierSociete() {
		Societe societe = SocieteController.getMySociete();
		
		// Without a current company no folder is created.
		if(societe != null) {
			String cheminSoc = societe.getCheminDoc();
			String cheminDoc = Parametre.getMyInstance().getCheminDocuments();
			
			// A null or blank documents path skips every folder, and dirEditionPDF then stays
			// unset.
			if(cheminDoc != null && !cheminDoc.trim().equals("")) {
				
				// For cheminDoc "D:\Docs" and cheminSoc "Soc1", this builds
				// D:\Docs\Soc1\Edition\PDF and the sibling folders.
				DirTools.CreateDirServer(cheminDoc);
				DirTools.CreateDirServer(cheminDoc + File.separator + cheminSoc);
				DirTools.CreateDirServer(cheminDoc + File.separator + cheminSoc + File.separator + "Proprietaires");
				DirTools.CreateDirServer(cheminDoc + File.separator + cheminSoc + File.separator + "Organismes");
				DirTools.CreateDirServer(cheminDoc + File.separator + cheminSoc + File.separator + "Assureurs");
				DirTools.CreateDirServer(cheminDoc + File.separator + cheminSoc + File.separator + "Edition");
				DirTools.CreateDirServer(cheminDoc + File.separator + cheminSoc + File.separator + "Edition" + File.separator + "PDF");
				dirEditionPDF = cheminDoc + File.separator + cheminSoc + File.separator + "Edition" + File.separator + "PDF";
				
				DirTools.CreateDirServer(cheminDoc + File.separator + "Modeles");
				DirTools.CreateDirServer(cheminDoc + File.separator + "Modeles" + File.separator + "Publipostage");
				
				// Only the server instance copies the mail-merge templates into the shared folder.
				if(Parametre.getMyInstance().getIsServeur()) {
					try {
						// copyDirectory overwrites files of the same name already in the
						// destination.
						FileUtils.copyDirectory(new File(mainDir+File.separator+"rapports"+File.separator+"doc"+File.separator), new File(cheminDoc+"/Modeles/Publipostage"));
					}
					catch(Exception ex) {
						EVLANEXException e = new EVLANEXException("Impossible de créer le dossier pour les modèles de publipostage.", ex);
						ExceptionManager.showException(e);
					}
				}
			}
		}
	}
	
	/**
	 * Creates the local working folders under mainDir.
	 */
	public static void checkDossiers() {
		DirTools.Create(mainDir+File.separator+"action");
		DirTools.Create(mainDir+File.separator + "svg");
		
		DirTools.Create(mainDir+File.separator+"httpdocs");
		DirTools.Create(mainDir+File.separator+"httpdocs"+File.separator+"EVLANEXGestion");
		DirTools.Create(mainDir+File.separator+"httpdocs"+File.separator+"EVLANEXGestion"+File.separator+"etats");
		DirTools.Create(mainDir+File.separator+"httpdocs"+File.separator+"EVLANEXGestion"+File.separator+"etats"+File.separator+"jasper");
	}
	
	/**
	 * Initialisation des dossiers / fichier contenu dans les projets du logiciel.
	 */
	public static void init() {
		// Si c'est un projet de dev, on remplace la variable mainDir par le dossier courant
		String mode = ManageParametres.getParameter("mode", "Info");
		// This must run before the checks below, since they build their paths from mainDir.
		if(mode.equals("dev")) {
			mainDir = System.getProperty("user.dir");
		}
		
		checkLogoAccueil();
		checkDossiers();
	}
}
