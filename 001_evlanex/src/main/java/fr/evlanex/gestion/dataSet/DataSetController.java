/*
 * Generates a demonstration data set through the DAO layer: owners, their lots with rent matrices
 * and mandates, then one tenant per lot with bank account, lease, occupancy link, document folders
 * and auxiliary ledger accounts. creerJeuComplet drives the sequence. The DAO handles and the
 * fixed name, address, postcode and month pools sit in static fields that factoryDAO and
 * initialisationListes must fill before any creation step runs. Each step feeds the next through
 * shared static lists: owners build up in listeProprios and lots in listeLots, and the qualities
 * and payment types loaded for owners are reused for tenants. Values are drawn with
 * ThreadLocalRandom, so each run gives a different set.
 */
package fr.evlanex.gestion.dataSet;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DirTools;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.bail.Bail;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.compteBancaire.CompteBancaire;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.indice.Indice;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.mandat.Mandat;
import fr.evlanex.gestion.matrice.LigneMatrice;
import fr.evlanex.gestion.matrice.Matrice;
import fr.evlanex.gestion.parametre.Periodicite;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypeBail;
import fr.evlanex.gestion.parametre.TypeLot;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.periode.Periode;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.rubrique.Rubrique;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

/**
 * Every member is static, so the DAO handles and lists persist between runs until the next call
 * sets them again.
 */
public class DataSetController {

	/**
	 * Filled by factoryDAO and used directly by the creation methods below, so factoryDAO must
	 * have run first.
	 */
	private static DAO<Proprietaire>	myProprioDao;
	private static DAO<CompteBancaire>	myCompteBanDao;
	private static DAO<PlanComptable>	myPlanComptableDao;
	private static DAO<Qualite>			myQualiteDao;
	private static DAO<TypeLot>			myTypeLotDao;
	private static DAO<Matrice>			myMatriceDao;
	private static DAO<Rubrique>		myRubriqueDao;
	private static DAO<Periodicite>		myPeriodiciteDao;
	private static DAO<LigneMatrice>	myLigneMatriceDao;
	private static DAO<Lot>				myLotDao;
	private static DAO<Mandat>			myMandatDao;
	private static DAO<TypeBail>		myTypeBailDao;
	private static DAO<Indice>			myIndiceDao;
	private static DAO<Locataire>		myLocataireDao;
	private static DAO<Bail>			myBailDao;
	private static DAO<Habiter>			myHabiterDao;

	// Listes utilisées pour générer les données
	private static List<Proprietaire>	listeProprios;									// La liste de tous les propriétaires
	/**
	 * Lots created by creerLots; creerLocataires walks this list to give each lot exactly one
	 * tenant.
	 */
	private static List<Lot>			listeLots;
	/**
	 * Loaded from the quality DAO; index 0 serves as the male quality and index 1 as the female
	 * one, for owners and, through rdmSexe, for tenants.
	 */
	private static List<Qualite>		listeQualites;
	/**
	 * Payment types matched by the "%P%" filter; only indexes 0 and 1 are drawn, so it must hold
	 * at least two entries.
	 */
	private static List<TypePaiement>	listeTypepaiement;
	/**
	 * Only its first entry is given to owners.
	 */
	private static List<Periodicite>	listePeriodicite;

	private static Qualite				myQualiteHomme, myQualiteFemme;
	/**
	 * Fixed pools filled by initialisationListes; the random bounds used elsewhere equal their
	 * sizes (59 surnames, 22 first names per sex, 20 addresses, 20 postcodes, 12 months), so every
	 * drawn index stays in range. listeCp and listeVille are parallel: one index gives a matching
	 * postcode and town.
	 */
	private static List<String>			listeNoms, listePrenomsMasculins, listePrenomsFeminins, listeAdresses, listeMois, listeCp,
			listeVille;

	/**
	 * Runs the steps in a fixed order because each reads state left by the one before; with these
	 * arguments it makes 20 owners, 3 lots per owner (60 lots) and one tenant per lot (60
	 * tenants).
	 */
	public static void creerJeuComplet() {

		try {
			factoryDAO();
			initialisationListes();
			creerListeProprietaires(20); // Création des propriétaires
			creerLots(3);
			creerLocataires();

			// Reached only when every step has returned without throwing.
			MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Jeu de données généré", ButtonType.OK);
			myAlert.showAndWait();


		}
		catch (Exception ex) {
			// A failure in any step skips the remaining steps; records saved before it are not
			// removed by this method.
			ExceptionManager.showException(ex);
		}

	}

	/**
	 * Créer une liste de Propriétaires
	 * 
	 * @param (int) nbProprios
	 */
	private static void creerListeProprietaires(int nbProprios) throws Exception {
		// Qualities and payment types are loaded here and kept in static fields because
		// creerLocataires reuses them later.
		listeQualites = myQualiteDao.getListeObj();
		myQualiteHomme = listeQualites.get(0);
		myQualiteFemme = listeQualites.get(1);
		listeTypepaiement = DAOFactory.getTypePaiementDAO().getListeByType("%P%");
		listePeriodicite = myPeriodiciteDao.getListeObj();

		// Integer division: nbProprios 20 gives ten male owners then ten female owners; an odd
		// count such as 21 also gives ten of each.
		for (int i = 0; i < nbProprios / 2; i++) {
			int rdmNom = ThreadLocalRandom.current().nextInt(0, 59);
			int rdmPrenom = ThreadLocalRandom.current().nextInt(0, 22);
			int rdmAdresse = ThreadLocalRandom.current().nextInt(0, 20);
			int rdmCpVille = ThreadLocalRandom.current().nextInt(0, 20);
			int rdmPaiement = ThreadLocalRandom.current().nextInt(0, 2);

			// Male surnames are upper-cased before the call and female ones are not, so
			// findCodePro and the bank account holder get the upper-case form for men and the
			// mixed-case form for women; the stored surname is upper-cased inside creerProprio in
			// both cases.
			Proprietaire proprio = creerProprio(
					myQualiteHomme,
					listeNoms.get(rdmNom).toUpperCase(),
					listePrenomsMasculins.get(rdmPrenom),
					listeAdresses.get(rdmAdresse),
					"", "", // adresses 2 et 3 laissées blanches
					listeCp.get(rdmCpVille), listeVille.get(rdmCpVille),
					listeTypepaiement.get(rdmPaiement),
					listePeriodicite.get(0));
			listeProprios.add(proprio);
		}
		for (int i = 0; i < nbProprios / 2; i++) {
			int rdmNom = ThreadLocalRandom.current().nextInt(0, 59);
			int rdmPrenom = ThreadLocalRandom.current().nextInt(0, 22);
			int rdmAdresse = ThreadLocalRandom.current().nextInt(0, 20);
			int rdmCpVille = ThreadLocalRandom.current().nextInt(0, 20);
			int rdmPaiement = ThreadLocalRandom.current().nextInt(0, 2);

			Proprietaire proprio = creerProprio(
					myQualiteFemme,
					listeNoms.get(rdmNom),
					listePrenomsFeminins.get(rdmPrenom),
					listeAdresses.get(rdmAdresse),
					"", "", // adresses 2 et 3 laissées blanches
					listeCp.get(rdmCpVille), listeVille.get(rdmCpVille),
					listeTypepaiement.get(rdmPaiement),
					listePeriodicite.get(0));
			listeProprios.add(proprio);
		}
	}

	/**
	 * Saves the owner first, then creates its bank account, folder and auxiliary account from the
	 * saved object, since each refers to the owner. The documents-path check in createFolder runs
	 * after the owner and its bank account are saved, so a missing path throws with those records
	 * already stored.
	 */
	private static Proprietaire creerProprio(Qualite myQualite, String nomPro, String prenomPro, String adresse1, String adresse2, String adresse3, String cp, String ville, TypePaiement myTypePaiement,
			Periodicite myPeriodicite) throws Exception {

		Proprietaire myProprio = new Proprietaire();
		// The company identifier is fixed to "A" here and for tenants, and it forms part of every
		// folder name built below.
		myProprio.setIdSociete("A");
		myProprio.setNom(nomPro.toUpperCase());

		// Gestion du code propriétaire
		myProprio.setCode(findCodePro(nomPro));
		myProprio.setPrenom(prenomPro);
		myProprio.setAdresse1(adresse1);
		myProprio.setAdresse2(adresse2);
		myProprio.setAdresse3(adresse3);
		myProprio.setCP(cp);
		myProprio.setVille(ville);
		// The owner dossier starts with the file separator, e.g. /A_<code>_GARCIA; creerLot joins
		// it straight after "Proprietaires", so that leading separator is what splits the two
		// names.
		myProprio.setDossier(File.separator + myProprio.getIdSociete() + "_" + myProprio.getCode() + "_" + myProprio.getNom()); // On initialise le point de montage qui est égal au dossier
		myProprio.setQualite(myQualite);
		myProprio.setTypePaiement(myTypePaiement);
		myProprio.setLaPeriodicite(myPeriodicite);

		// The object returned by create is kept from here on, so later links point to the saved
		// owner.
		myProprio = myProprioDao.create(myProprio);

		CompteBancaire myCompteBan = new CompteBancaire();	// Création d'un compte bancaire partiellement vide
		myCompteBan.setTitulaireCompte(nomPro);
		myCompteBan.setLaPersonne(myProprio);
		// Only the holder name and owner link are set; the other bank fields keep their defaults.
		myCompteBanDao.create(myCompteBan);

		createFolder(myProprio);	// Création du point de montage du propriétaire dans Documents

		createCompteAuxiliaire(myProprio);	// Création du compte comptable

		return myProprio;
	}

	/**
	 * Returns an empty string when the name has anything other than ASCII letters split by single
	 * spaces, apostrophes or hyphens, accented letters included; otherwise the person DAO builds
	 * the code from the first letter and the next letter past a separator.
	 */
	private static String findCodePro(String nom) throws Exception {

		String codePro = "";

		// Le nom doit être composé de lettres, éventuellement séparées par un espace, une apostrophe ou un tiret
		if (nom.matches("[a-zA-Z]+([ '-][a-zA-Z]+)*")) {
			// Example: "Garcia" passes 'G' and 'a'; "D'Arc" has an apostrophe at index 1, so 'D'
			// and 'A' are passed.
			if (nom.charAt(1) != '\'' && nom.charAt(1) != '-') {
				codePro = DAOFactory.getPersonneDAO().getCode(nom.charAt(0), nom.charAt(1));
			}
			else {
				codePro = DAOFactory.getPersonneDAO().getCode(nom.charAt(0), nom.charAt(2));
			}
		}

		return codePro;
	}

	/**
	 * Builds <documents path>/<company database folder>/Proprietaires/<company>_<code>_<surname>
	 * and asks DirTools to create it; an unset or empty documents path throws instead, with a
	 * message pointing to the application settings.
	 */
	private static void createFolder(Proprietaire proprio) throws Exception {

		String wDirProp;
		if (Parametre.getMyInstance().getCheminDocuments() != null && !Parametre.getMyInstance().getCheminDocuments().equals("")) {
			wDirProp = Parametre.getMyInstance().getCheminDocuments() + File.separator + SocieteController.getMySociete().getCheminBd() + File.separator + "Proprietaires" + File.separator + proprio.getIdSociete()
					+ "_" + proprio.getCode() + "_" + proprio.getNom();
			DirTools.CreateDirServer(wDirProp);
		}
		else {
			throw new Exception("Vous n'avez pas renseigné le chemin des documents dans l'onglet Reporting/Publipostage des paramètres applicatifs.");
		}


	}

	/**
	 * Creates the owner's auxiliary ledger account under the general account that the category DAO
	 * returns as favourite for the owner centraliser category. The auxiliary number is the owner
	 * code prefixed with "0000": a code C becomes "0000C", while tenant accounts in creerLocataire
	 * use the bare code.
	 */
	private static PlanComptable createCompteAuxiliaire(Proprietaire proprio) {

		PlanComptable myPlanComptable = new PlanComptable();

		myPlanComptable.setNumCompteGeneral(DAOFactory
				.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(
						ListeCategorieCompte.CENTRALISATEURPROPRIETAIRE)
				.getNumCompteGeneral());
		myPlanComptable.setNumCompteAuxiliaire("0000" + proprio.getCode());
		myPlanComptable.setType("A");
		myPlanComptable.setLib(proprio.getNom() + " " + proprio.getPrenom());
		// True here, while tenant accounts set it to false.
		myPlanComptable.setLocObligatoire(true);
		myPlanComptable.setLaPersonne(proprio);
		myPlanComptable = myPlanComptableDao.create(myPlanComptable);

		return myPlanComptable;
	}

	/**
	 * Gives every owner nbrLots lots in list order; each lot draws its own address, a
	 * postcode/town pair, a co-ownership number out of "01" and "02" and a fee percentage out of
	 * 6, 5 and 10. The forEach lambda cannot throw checked exceptions, which matches creerLot
	 * declaring none.
	 */
	private static void creerLots(int nbrLots) {

		String[] listeCopro = { "01", "02" };
		String[] listeHono = { "6", "5", "10" };

		listeProprios.stream().forEach((proprio) -> {

			for (int i = 0; i < nbrLots; i++) {

				int rdmAdresse = ThreadLocalRandom.current().nextInt(0, 20);
				int rdmCpVille = ThreadLocalRandom.current().nextInt(0, 20);
				int rdmCopro = ThreadLocalRandom.current().nextInt(0, 2);
				int rdmHono = ThreadLocalRandom.current().nextInt(0, 3);
				String cp = listeCp.get(rdmCpVille);
				String ville = listeVille.get(rdmCpVille);
				String adresse1 = listeAdresses.get(rdmAdresse);
				String numCopro = listeCopro[rdmCopro];
				String hono = listeHono[rdmHono];

				Lot myLot = creerLot(proprio, numCopro, adresse1, cp, ville, hono);
				listeLots.add(myLot);
			}
		});
	}

	/**
	 * Saves the lot, then its rent matrix and an empty mandate, and finally creates its folder.
	 * The lot code comes from the lot DAO, asked with the owner code.
	 */
	private static Lot creerLot(Proprietaire proprio, String numCopro, String adresse1, String cp, String ville, String pourcentageHono) {

		Lot myLot = new Lot();
		String codeLot = DAOFactory.getLotDAO().getCodeLot(proprio.getCode());
		myLot.setCode(codeLot);

		// Type de lot choisi au hasard (identifiant 2 ou 3)
		int randomLotTypeNumber = ThreadLocalRandom.current().nextInt(2, 4);
		// nextInt(2, 4) yields 2 or 3, so only the lot types with those identifiers are used; the
		// type label then becomes part of the lot folder name.
		TypeLot myTypeLot = myTypeLotDao.find(randomLotTypeNumber);
		myLot.setLeTypeLot(myTypeLot);

		// The lot dossier is the owner dossier plus <company>_<lot code>_<type label>, e.g.
		// /A_<owner code>_GARCIA/A_<lot code>_<label>.
		myLot.setDossier(proprio.getDossier() + File.separator + proprio.getIdSociete() + "_" + codeLot + "_" + myTypeLot.getLib()); // on initialise le point de montage qui est à égalité au
		// nom de dossier
		myLot.setNumeroCopro(numCopro);
		myLot.setLocalisationCopro("");
		myLot.setSituation("");
		myLot.setAdresse1(adresse1);
		myLot.setAdresse2("");
		myLot.setAdresse3("");
		myLot.setCP(cp);
		myLot.setVille(ville);
		myLot.setPays("");
		myLot.setRemarque("");
		// An empty string is passed for amounts left unset and "0" where a zero amount is wanted;
		// the conversion helper decides what the empty string becomes.
		myLot.setDeductionRevenuFoncier(UtilForm.convertStringToBigDecimalCompta(""));
		myLot.setMontantFixeHono(UtilForm.convertStringToBigDecimalCompta("0"));
		myLot.setPourcentageHono(UtilForm.convertStringToBigDecimalCompta(pourcentageHono));
		myLot.setFraisAgence(UtilForm.convertStringToBigDecimalCompta(""));
		myLot.setPlafondLoyer(UtilForm.convertStringToBigDecimalCompta(""));
		myLot.setFraisDeVisite(UtilForm.convertStringToBigDecimalCompta(""));
		myLot.setFraisEtatdesLieux(UtilForm.convertStringToBigDecimalCompta(""));
		myLot.setPnoMontant(UtilForm.convertStringToBigDecimalCompta(""));
		myLot.setEcheanceAssPro(null);
		myLot.setDec2044(false);
		myLot.setRecapSansDecla(false);
		myLot.setNoDeductionAssImpay(false);
		myLot.setNoSoumisCRL(false);
		myLot.setLeProprietaire(proprio);
		myLot.setDateDisponibilite(null);
		myLot.setDossier(proprio.getDossier() + File.separator + proprio.getIdSociete() + "_" + myLot.getCode() + "_" + myLot.getLeTypeLot().getLib()); // On concatene le dossier du
		// propriétaire avec le nom du lot et le
		// code du lot
		myLot.setHonoPourToutEncaissement(true);
		myLot.setHonoPourToutEncaissementPro(false);
		myLot.setMontantAcompte(UtilForm.convertStringToBigDecimalCompta("0"));
		myLot.setMontantAssuranceLocative(UtilForm.convertStringToBigDecimalCompta("0"));
		myLot.setMontantFraisAdministratifs(UtilForm.convertStringToBigDecimalCompta("0"));
		// The delivery date uses the DATEMIN constant rather than null.
		myLot.setDateLivraison(UtilForm.DATEMIN);

		// The saved lot is reassigned so that creerMatrice and the mandate use the object returned
		// by create, including the lot number read by the Matrice constructor.
		myLot = myLotDao.create(myLot);
		creerMatrice(myLot);

		// A mandate with only its lot link and search flag set; number, dates and duration stay
		// empty or null.
		Mandat myMandat = new Mandat();
		myMandat.setNumMandat("");
		myMandat.setDateSignature(null);
		myMandat.setDuree(UtilForm.convertTextToInt(""));
		myMandat.setDateDernierRenouv(null);
		myMandat.setDateFinMandat(null);
		myMandat.setMandatRecherche(false);
		myMandat.setLeLot(myLot);

		// After the mandate is saved, the lot folder path is built from the documents path, the
		// database folder, "Proprietaires", the owner dossier (which carries its own leading
		// separator) and the lot folder name, ending with a separator.
		myMandatDao.create(myMandat);

		// Création du point de montage du lot
		DirTools.CreateDirServer(Parametre.getMyInstance().getCheminDocuments() + "/" + SocieteController.getMySociete().getCheminBd() + File.separator + "Proprietaires" + proprio.getDossier() + File.separator
				+ proprio.getIdSociete() + "_" + myLot.getCode() + "_" + myLot.getLeTypeLot().getLib() + File.separator);

		return myLot;
	}

	/**
	 * Builds one matrix per lot with two lines, rent from rubric 1 and charges from rubric 3, both
	 * dated DATEMAX and flagged true. One random index picks both amounts, so rent and charges
	 * come in fixed pairs: index 2 gives 525.00 rent and 22.00 charges.
	 */
	private static Matrice creerMatrice(Lot lot) {



		Matrice matrice = new Matrice(lot.getNum(), lot); // On instancie l'objet à partir du Lot

		// Je vais créer 2 lignes de matrices : Loyer & Charges
		Rubrique loyer = myRubriqueDao.find(1);
		Rubrique charges = myRubriqueDao.find(3);
		LocalDate date = UtilForm.DATEMAX;

		// Both arrays hold ten entries, matching the bound of 10 below.
		double[] listeLoyer = { 250.50, 500.00, 525.00, 348.00, 296.00, 246.00, 425.70, 652.80, 744.50, 389.00 };
		double[] listeCharges = { 23.00, 35.50, 22.00, 54.00, 19.00, 41.00, 33.00, 27.00, 44.50, 24.50 };

		int random = ThreadLocalRandom.current().nextInt(0, 10);
		double montantLoyer = listeLoyer[random];
		double montantCharges = listeCharges[random];

		LigneMatrice ligneLoyer = new LigneMatrice(matrice, loyer, "", date, Boolean.valueOf(true), new BigDecimalCompta(montantLoyer));
		LigneMatrice ligneCharges = new LigneMatrice(matrice, charges, "", date, Boolean.valueOf(true), new BigDecimalCompta(montantCharges));

		List<LigneMatrice> lesLignesMatrice = new ArrayList<LigneMatrice>(); // Création de la liste
		lesLignesMatrice.add(ligneLoyer);
		lesLignesMatrice.add(ligneCharges);

		// The lines are attached before the matrix is saved, and then saved one by one once the
		// save returns.
		matrice.setLesLignesMatrice(lesLignesMatrice);

		// On sauvegarde la matrice composée de ces 2 lignes dans la BDD

		matrice = myMatriceDao.create(matrice);

		// On crée les lignes de Matrices correspondant à chaque ligne
		for (LigneMatrice ligneMatrice : matrice.getLesLignesMatrice()) {
			// Each line is pointed at the matrix returned by create before the line DAO saves it,
			// so it references the saved matrix.
			ligneMatrice.setMatrice(matrice);
			// On crée la ligne de matrice
			myLigneMatriceDao.create(ligneMatrice);
		}

		return matrice;
	}

	/**
	 * Creates one tenant per lot in listeLots; rdmSexe picks both the first-name pool and the
	 * quality, 0 for men and 1 for women, matching how creerListeProprietaires read listeQualites.
	 * Relies on listeQualites and listeTypepaiement having been loaded by the owner step.
	 */
	private static void creerLocataires() {

		listeLots.stream().forEach((lot) -> {

			int rdmNom = ThreadLocalRandom.current().nextInt(0, 59);
			int rdmPrenom = ThreadLocalRandom.current().nextInt(0, 22);
			int rdmSexe = ThreadLocalRandom.current().nextInt(0, 2);
			int rdmPaiement = ThreadLocalRandom.current().nextInt(0, 2);
			String nom = listeNoms.get(rdmNom).toUpperCase();
			String prenom;
			if (rdmSexe == 0) {
				prenom = listePrenomsMasculins.get(rdmPrenom);
			}
			else {
				prenom = listePrenomsFeminins.get(rdmPrenom);
			}
			Qualite myQualite = listeQualites.get(rdmSexe);
			TypePaiement myTypePaiement = listeTypepaiement.get(rdmPaiement);

			creerLocataire(lot, myQualite, nom, prenom, myTypePaiement);
		});
	}

	/**
	 * Tenant and billing addresses are copied from the lot. Bank account, lease start date, lease
	 * and occupancy are built first; then the tenant is saved, and only after that the bank
	 * account, lease and occupancy, followed by the folder and the ledger account.
	 */
	private static Locataire creerLocataire(Lot lot, Qualite myQualite, String nom, String prenom, TypePaiement myTypePaiement) {

		Locataire myLocataire = new Locataire();
		// The tenant code comes from the tenant DAO, asked with the lot code, and is reused in the
		// folder name and as the auxiliary account number.
		myLocataire.setCode(DAOFactory.getLocataireDAO().getCodeLocataire(lot.getCode()));
		myLocataire.setIdSociete("A");
		myLocataire.setNom(nom);
		myLocataire.setPrenom(prenom);
		myLocataire.setProfession("");
		myLocataire.setSiretTVA("");
		myLocataire.setDateNaissance(null);
		myLocataire.setLieuNaissance("");
		myLocataire.setAdresse1(lot.getAdresse1());
		myLocataire.setAdresse2("");
		myLocataire.setAdresse3("");
		myLocataire.setCP(lot.getCP());
		myLocataire.setVille(lot.getVille());
		myLocataire.setPays("");
		myLocataire.setTel1("");
		myLocataire.setTel2("");
		myLocataire.setTel3("");
		myLocataire.setTel4("");
		myLocataire.setEmail1("");
		myLocataire.setEmail2("");
		myLocataire.setEmail3("");
		myLocataire.setEmail4("");
		myLocataire.setRemarque("");
		// The tenant dossier is the lot dossier plus A_<tenant code>_<surname>.
		myLocataire.setDossier(lot.getDossier() + File.separator + "A" + "_" + myLocataire.getCode() + "_" + nom); // On initialise le point de montage qui est égal au nom de
		// dossier
		myLocataire.setQualite(myQualite);
		myLocataire.setTypePaiement(myTypePaiement);
		// The same month index sets the revision month name and, through creerDateDebutBail, the
		// lease start month: index 2 gives "Mars" and a start in March.
		int rdmMois = ThreadLocalRandom.current().nextInt(0, 12);
		myLocataire.setMoisRevision(listeMois.get(rdmMois));
		// Billing period is monthly and the revision interval is one year.
		myLocataire.setMoisQuittancement(Periode.MENSUEL);
		myLocataire.setPeriodiciteAnnuelleRevision(UtilForm.convertTextToInt("1"));
		myLocataire.setAnneeDerniereRevision(UtilForm.convertTextToInt(""));
		myLocataire.setNoReviserLoyer(false);
		myLocataire.setRevisionDepotGarantie(false);
		myLocataire.setDepotGarantiePro(UtilForm.convertStringToBigDecimalCompta(""));
		myLocataire.setDepotGarantieAge(UtilForm.convertStringToBigDecimalCompta(""));
		myLocataire.setNomQuittan(nom);
		myLocataire.setPrenomQuittan(prenom);
		myLocataire.setAdresse1Quittan(lot.getAdresse1());
		myLocataire.setAdresse2Quittan(lot.getAdresse2());
		myLocataire.setAdresse3Quittan(lot.getAdresse3());
		myLocataire.setCPQuittan(lot.getCP());
		myLocataire.setVilleQuittan(lot.getVille());
		myLocataire.setPaysQuittan(lot.getPays());
		myLocataire.setLaQualiteQuittan(myQualite);
		myLocataire.setContentieux(false);
		myLocataire.setEditionAvisEcheanceAuto(false);
		myLocataire.setEditionQuittanceAuto(false);
		myLocataire.setEnvoiQuittancesAvisMail(false);
		myLocataire.setIndemniteOccu(false);
		myLocataire.setPaieTermeEchu(false);
		myLocataire.setTitreAvisEcheanceQuittance("");
		myLocataire.setLocPrecedent("");
		myLocataire.setLoyerLocPrecedent(UtilForm.convertStringToBigDecimalCompta(""));
		myLocataire.setDateDebutBailLocPrecedent(null);
		myLocataire.setDateDernierReglementLocPrecedent(null);

		// On cree un compte bancaire partiellement vide
		CompteBancaire compteLocataire = creerCompteBancaire(nom);

		// On créée la date de création du bail
		LocalDate date = creerDateDebutBail(rdmMois);

		// On crée le bail

		Bail bail = creerBailLocataire(date);

		// On crée "Habiter"
		Habiter habiter = creerHabiter(myLocataire, lot, bail);

		// On sauvegarde le locataire dans la BDD
		myLocataire = myLocataireDao.create(myLocataire);

		// On sauvegarde le compte bancaire
		compteLocataire.setLaPersonne(myLocataire);
		// Saved after the tenant so its person link is the object returned by create.
		myCompteBanDao.create(compteLocataire);

		// Création du Bail
		myBailDao.create(bail);

		// Exit and notice dates are cleared just before saving, leaving the occupancy open.
		habiter.setDateSortie(null);
		habiter.setDateDebutPreavis(null);
		habiter.setDateFinPreavis(null);
		myHabiterDao.create(habiter);

		// On crée un dossier locataire dans le dossier du lot
		String chemin = Parametre.getMyInstance().getCheminDocuments() + File.separator + SocieteController.getMySociete().getCheminBd() + File.separator + "Proprietaires" + File.separator + lot
				.getLeProprietaire().getIdSociete() + "_" + lot.getLeProprietaire().getCode() + "_" + lot.getLeProprietaire().getNom() + File.separator + lot.getLeProprietaire().getIdSociete()
				+ "_" + lot.getCode() + "_" + lot.getLeTypeLot().getLib() + File.separator + myLocataire.getIdSociete() + "_" + myLocataire.getCode() + "_" + myLocataire.getNom() + File.separator;
		// The path takes the owner and lot folder names from their fields rather than from the
		// stored dossiers, then adds <company>_<tenant code>_<surname>, ending with a separator.
		DirTools.CreateDirServer(chemin);

		// Création du compte comptable
		PlanComptable myPlanComptableLoc = new PlanComptable();

		// The general account is the favourite one for the tenant centraliser category.
		myPlanComptableLoc.setNumCompteGeneral(DAOFactory
				.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(
						ListeCategorieCompte.CENTRALISATEURLOCATAIRE)
				.getNumCompteGeneral());
		// Unlike the owner account, the tenant code is used without a "0000" prefix and
		// locObligatoire is false.
		myPlanComptableLoc.setNumCompteAuxiliaire(myLocataire.getCode());
		myPlanComptableLoc.setType("A");
		myPlanComptableLoc.setLib(myLocataire.getNom() + " " + myLocataire.getPrenom());
		myPlanComptableLoc.setLocObligatoire(false);
		myPlanComptableLoc.setLaPersonne(myLocataire);
		myPlanComptableDao.create(myPlanComptableLoc);

		return myLocataire;
	}

	/**
	 * Returns an unsaved account with every bank field set to an empty string; the caller links it
	 * and saves it once the tenant exists.
	 */
	private static CompteBancaire creerCompteBancaire(String nom) {

		CompteBancaire myCompteBan = new CompteBancaire();	// Création d'un compte bancaire partiellement vide
		myCompteBan.setTitulaireCompte(nom);
		myCompteBan.setNumCompte("");
		myCompteBan.setBanque("");
		myCompteBan.setCodeBanque("");
		myCompteBan.setCodeGuichet("");
		myCompteBan.setBIC("");
		myCompteBan.setIBAN("");
		myCompteBan.setCleRIB("");
		return myCompteBan;
	}

	/**
	 * Returns an unsaved lease of type 1 with only its start date set; the caller saves it after
	 * the tenant.
	 */
	private static Bail creerBailLocataire(LocalDate dateDebut) {

		Bail myBail = new Bail();
		myBail.setDateSignature(null);
		myBail.setDateDebut(dateDebut);
		myBail.setDateFin(null);
		myBail.setDateRelance(null);
		myBail.setEdlSortieConforme(false);
		TypeBail myTypeBail = myTypeBailDao.find(1);
		myBail.setLeTypeBail(myTypeBail);

		return myBail;
	}

	/**
	 * Links tenant, lot and lease; entry and exit rents are both the value the lot DAO returns for
	 * the lot number, read after creerLots has saved every lot's matrix lines. Entry and latest
	 * index both use index 1.
	 */
	private static Habiter creerHabiter(Locataire loc, Lot lot, Bail bail) {
		Habiter myHabiter = new Habiter();
		myHabiter.setLeLocataire(loc);
		myHabiter.setLeLot(lot);
		myHabiter.setLeBail(bail);
		BigDecimalCompta loyerActuel = DAOFactory.getLotDAO().getLoyer(lot.getNum());
		myHabiter.setLoyerEntree(loyerActuel);
		myHabiter.setLoyerSortie(loyerActuel);
		Indice myIndiceEntree = myIndiceDao.find(1);
		myHabiter.setlIndiceEntree(myIndiceEntree);
		myHabiter.setLeDernierIndice(myIndiceEntree);
		return myHabiter;
	}

	/**
	 * Must run before any other step, since every creation method uses these handles without a
	 * null check.
	 */
	private static void factoryDAO() {

		myProprioDao = DAOFactory.getProprietaireDAO();
		myCompteBanDao = DAOFactory.getCompteBancaireDAO();
		myPlanComptableDao = DAOFactory.getPlanComptableDAO();
		myQualiteDao = DAOFactory.getQualiteDAO();
		myTypeLotDao = DAOFactory.getTypeLotDAO();
		myMatriceDao = DAOFactory.getMatriceDAO();
		myRubriqueDao = DAOFactory.getRubriqueDAO();
		myPeriodiciteDao = DAOFactory.getPeriodiciteDAO();
		myLigneMatriceDao = DAOFactory.getLigneMatriceDAO();
		myLotDao = DAOFactory.getLotDAO();
		myMandatDao = DAOFactory.getMandatDAO();
		myTypeBailDao = DAOFactory.getTypeBailDAO();
		myIndiceDao = DAOFactory.getIndiceDAO();
		myLocataireDao = DAOFactory.getLocataireDAO();
		myBailDao = DAOFactory.getBailDAO();
		myHabiterDao = DAOFactory.getHabiterDAO();

	}

	/**
	 * Replaces the accumulating lists, so a second run starts with no owners or lots from the
	 * previous one, then fills the fixed pools.
	 */
	private static void initialisationListes() {

		listeProprios = new ArrayList<>();
		listeLots = new ArrayList<>();
		listeQualites = new ArrayList<>();
		listeTypepaiement = new ArrayList<>();
		listePeriodicite = new ArrayList<>();

		genererListeNoms();
		genererListesPrenoms();
		genererListeCpVille();
		genererListeAdresses();
		genererListeMois();
	}

	private static void genererListeNoms() {
		// 59 surnames; the bound 59 used by every draw covers indexes 0 to 58.
		listeNoms = Arrays
				.asList("Grignon", "Labelle", "Courtemanche", "Garcia",
						"Martin", "Petit", "Desforges", "Marcoux", "Souplet",
						"Parent", "Bonneville", "Langlois", "Bouchard",
						"Lamothe", "Lebrun", "Durand", "Laberge",
						"Lachapelle", "Grondin", "Brisebois", "Lamoureux",
						"Dionne", "Abril", "Morel", "Legrand", "Girard",
						"Garnier", "Morin", "Dubois", "Lefebvre", "Faure",
						"Rousseau", "Mercier", "Robert", "Blanc", "Gauthier",
						"Dupont", "Dumont", "Lambert", "Bonnet", "Fontaine",
						"Henry", "Leroy", "Roussel", "Chevalier", "Moreau",
						"Fournier", "Martinez", "Robin", "Pierre",
						"Vautrin", "Barbier", "Marchal", "Lecomte",
						"Perrot", "Tessier", "Boucher", "Renard", "Raymond");

	}

	private static void genererListesPrenoms() {
		// création des listes de prénoms
		listePrenomsMasculins = Arrays.asList("Jean", "Philippe", "Michel",
				"Alain", "Patrick", "Nicolas", "Christophe", "Pierre",
				"Christian", "Frédéric", "Laurent", "Stéphane", "David",
				"Pascal", "Daniel", "Sébastien", "Julien", "Arnaud",
				"Johnny", "Joffrey", "Renaud", "Guillaume");

		// Both first-name lists hold 22 entries, so the shared bound of 22 fits either sex.
		listePrenomsFeminins = Arrays.asList("Marie", "Nathalie", "Isabelle",
				"Sylvie", "Catherine", "Laurie", "Christine", "Françoise",
				"Valerie", "Sandrine", "Stephanie", "Veronique", "Sophie",
				"Celine", "Chantal", "Patricia", "Anne", "Brigitte", "Julie",
				"Monique", "Aurelie", "Sofia");

	}

	private static void genererListeCpVille() {
		// Index-aligned with listeVille: "56000" pairs with "Vannes", "56100" with "Lorient".
		listeCp = Arrays.asList(
				"56000", "56100", "56620", "35300", "22000", "29000", "35000",
				"44110", "13600", "95600", "95150", "30900", "66100", "45160",
				"44100", "93250", "13200", "78800", "48000", "37100");

		listeVille = Arrays
				.asList("Vannes", "Lorient", "Pont-Scorff", "Fougeres",
						"Saint-Brieuc", "Quimper", "Rennes", "Chateaubriant",
						"La Ciotat", "Eaubonne", "Taverny", "Nimes",
						"Perpignan", "Olivet", "Nantes",
						"Villemomble", "Arles", "Houilles", "Mende",
						"Tours");
	}

	private static void genererListeAdresses() {
		listeAdresses = Arrays.asList(
				"33, rue Reine Elisabeth",
				"86, place Maurice-Charretier",
				"61, rue Pierre De Coubertin",
				"74, rue Gontier-Patin",
				"5, Rue Roussy",
				"46, rue Marie de Médicis",
				"47, boulevard Albin Durand",
				"59, avenue de Bouvines",
				"27, rue du Gue Jacquet",
				"58, rue Michel Ange",
				"32, rue Porte d'Orange",
				"27, boulevard de Prague",
				"26, avenue de l'Amandier",
				"75, rue Pierre Motte",
				"92, Avenue De Marlioz",
				"98, cours Franklin Roosevelt",
				"72, Chemin des Bateliers",
				"97, rue Ernest Renan",
				"2, avenue de Bouvines",
				"28, rue La Boétie");
	}

	private static void genererListeMois() {

		// Month names in calendar order; index 0 is January, which creerDateDebutBail turns into
		// "01".
		listeMois = Arrays.asList("Janvier", "Février", "Mars", "Avril", "Mai", "Juin",
				"Juillet", "Aout", "Septembre", "Octobre", "Novembre", "Décembre");
	}

	/**
	 * Builds a yyyy-MM-dd string and parses it; zero-padding is needed because MM and dd take two
	 * digits. Example: year index 2 (2013), rdmMois 10 and day index 4 give "2013-11-05". Days
	 * never exceed 24, so every month, February included, accepts the date.
	 */
	private static LocalDate creerDateDebutBail(int rdmMois) {
		int[] listeAnnees = { 2015, 2014, 2013, 2012 };
		int[] listeJours = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25 };
		int randomAnneeNumber = ThreadLocalRandom.current().nextInt(0, 4);
		// The bound 24 draws indexes 0 to 23, that is days 1 to 24.
		int randomJourNumber = ThreadLocalRandom.current().nextInt(0, 24);

		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		String mois, jour;

		// rdmMois 0 to 8 are months 1 to 9 and need a leading zero; 9 to 11 give "10" to "12".
		if (rdmMois < 9) {
			mois = "0" + (rdmMois + 1);
		}
		else
			mois = Integer.toString(rdmMois + 1);

		if (listeJours[randomJourNumber] < 10) {
			jour = "0" + listeJours[randomJourNumber];
		}
		else
			jour = Integer.toString(listeJours[randomJourNumber]);

		return LocalDate.parse(listeAnnees[randomAnneeNumber] + "-" + mois + "-" + jour, formatter);


	}
}
