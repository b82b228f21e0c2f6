/*
 * Bundles repair and migration actions for the current company's data, exposed as public methods
 * on one lazily created shared instance. Some actions ask for confirmation through MyAlert and
 * then delegate to DAOFactory objects. Others open H2 connections through ConnexionH2 under the
 * names "metier" or "Compta", run JDBC queries and updates row by row, and close them in a finally
 * block with closeConnection. Long runs are wrapped in a JavaFX Task handed to Tache.pleaseWait,
 * and they post their final dialog or table refresh through Platform.runLater. Several methods
 * open FXML screens from the maintenance resource folder, and three of them share the
 * instance-level stage field.
 */
package fr.evlanex.app.maintenance;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DirTools;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.appelLoyer.AppelLoyerComptaController;
import fr.evlanex.gestion.appelLoyer.AppelLoyerIndividuelController;
import fr.evlanex.gestion.assurance.Assureur;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.categorieRubrique.ListeCategorieRubrique;
import fr.evlanex.gestion.compteBancaire.CompteBancaire;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.fec.Fec;
import fr.evlanex.gestion.fournisseur.Fournisseur;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcriture;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.mandat.Mandat;
import fr.evlanex.gestion.matrice.LigneMatrice;
import fr.evlanex.gestion.matrice.Matrice;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.preparationReddition.MigrationReddition;
import fr.evlanex.gestion.preparationReddition.newReddition;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.reglementLocataire.ReglementLocataire;
import fr.evlanex.gestion.rubrique.Rubrique;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.h2.mvstore.MVMap;
import org.h2.mvstore.MVStore;

/**
 * Methods call one another in only a few places: reCreerComptes runs
 * modifierNumeroCompteAuxiliaires and then reGenererCodes, correctionEcartsComptaReddition writes
 * its lines through genererEcriture, and creerDossierPublipostageLocataire starts with
 * majCheminsDossiers. The controllers opened by recreerComptaReg, recreerComptaRed and
 * suppReddition receive this object in their methodesUtilitaires field. Exceptions caught inside a
 * method are handed to ExceptionManager.showException and never rethrown, so a caller cannot tell
 * from the return whether an action succeeded.
 */
public class MethodesUtilitaires {

    /**
     * Holds the object returned by getInstance. It is set once, on the first call, and never
     * cleared, so the stage field below lives as long as the class.
     */
    private static MethodesUtilitaires instance;
    protected Ecriture myEcriture;
    public List<ReglementLocataire> listeReg = new ArrayList<>();

    /**
     * Window shared by recreerComptaReg, suppReddition and recreerComptaRed. Each call sets a new
     * scene, title and fixed 1000 by 700 size on it, so through the shared instance only the
     * latest of those three screens can be on display. The other screen openers build a local
     * Stage instead.
     */
    Stage stage = new Stage();
    private AppelLoyerComptaController myAppelLoyerComptaC;

    /**
     * Returns the same object on every call and creates it on the first. The class keeps the
     * implicit public constructor, so an object made with new gets its own stage field and is not
     * the one handed out here.
     */
    public static MethodesUtilitaires getInstance() {
        if (MethodesUtilitaires.instance == null) {
            MethodesUtilitaires.instance = new MethodesUtilitaires();
        }
        return MethodesUtilitaires.instance;
    }

    /**
     * Erases all accounting data and all business actions of the current company. Two checks come
     * first: a company with a non-zero number must be open, and the user must answer YES. Any
     * other answer leaves the data untouched. The accounting reset runs before the business-action
     * reset, and there is no catch here, so an exception from the first leaves the second undone.
     */
    public void RAZ() {
        // A null company and a company numbered 0 both count as no company; majCheminsDossiers and
        // majDateValidationReglement open with this same guard.
        if (SocieteController.getMySociete() == null || SocieteController.getMySociete().getNum() == 0) {
            MyAlert alertConnSoc = new MyAlert(Alert.AlertType.ERROR, "Connectez vous à une société avant d'effectuer cette action.", ButtonType.CLOSE);
            alertConnSoc.showAndWait();
        } else {
            MyAlert alertRAZ = new MyAlert(Alert.AlertType.CONFIRMATION, "Vous allez effacer l'intégralité des Actions Metier (Appel, Reglement, Reddition, etc.) ainsi que l'intégralité de la Comptabilité, êtes vous certain de vouloir effectuer cette action ?", ButtonType.YES, ButtonType.NO);
            alertRAZ.showAndWait();
            if (alertRAZ.getResult().equals(ButtonType.YES)) {
                DAOFactory.getToolsDAO().RAZCompta();
                DAOFactory.getToolsDAO().RAZActionMetier();
            }
        }
    }

    /**
     * Rebuilds the stored folder paths, first the company's own path and then the folder of each
     * kind of record that has one. It runs only after the same company check and a YES
     * confirmation. The twelve calls run in a fixed order with no catch, so an exception in one
     * leaves the later ones unrun.
     */
    public void majCheminsDossiers() {
        if (SocieteController.getMySociete() == null || SocieteController.getMySociete().getNum() == 0) {
            MyAlert alertConnSoc = new MyAlert(Alert.AlertType.ERROR, "Connectez vous à une société avant d'effectuer cette action.", ButtonType.CLOSE);
            alertConnSoc.showAndWait();
        } else {
            MyAlert alertMAJCheminsDossiers = new MyAlert(Alert.AlertType.CONFIRMATION, "Voulez vous mettre à jour les chemins des dossiers Proprietaire/Lot/Locataire ?", ButtonType.YES, ButtonType.NO);
            alertMAJCheminsDossiers.showAndWait();
            if (alertMAJCheminsDossiers.getResult().equals(ButtonType.YES)) {
                // The company path is updated before the eleven per-record folder updates that
                // follow.
                DAOFactory.getSocieteDAO().updateChemin();
                DAOFactory.getCentreDesImpotsDAO().updateDossier();
                DAOFactory.getFournisseurDAO().updateDossier();
                DAOFactory.getAssureurDAO().updateDossier();
                DAOFactory.getOrganismeDAO().updateDossier();
                DAOFactory.getProprietaireDAO().updateDossier();
                DAOFactory.getLotDAO().updateDossier();
                DAOFactory.getLocataireDAO().updateDossier();
                DAOFactory.getSuiviDAO().updateDossier();
                DAOFactory.getCollaborateurDAO().updateDossier();
                DAOFactory.getPromoteurDAO().updateDossier();
                DAOFactory.getResidenceDAO().updateDossier();
            }
        }
    }

    /**
     * Launches a separate JVM that runs the jar kept in the data folder under the working
     * directory. The java executable is taken from the java.home of the running runtime, so the
     * child uses the same Java installation. ProcessBuilder.start returns once the process exists.
     * This method does not wait for the process, read its output or check that the jar is present,
     * so a missing jar only makes the child fail. An IOException, such as no java executable at
     * that path, is shown to the user.
     */
    public void lancerJarRecup() {
        try {
            String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            File recupJar = new File(System.getProperty("user.dir") + File.separator + "data" + File.separator + "DATAGestionLocative.jar");

            if (!recupJar.getName().endsWith(".jar")) {
                return;
            }

            ArrayList<String> command = new ArrayList<>();
            command.add(javaBin);
            command.add("-jar");
            command.add(recupJar.getPath());
            ProcessBuilder builder = new ProcessBuilder(command);
            builder.start();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
    }

    /**
     * Runs the tenant data copy on the calling thread and shows the string it returns as the alert
     * text, so the alert appears only once the update has finished.
     */
    public void recopierFicheInfo() {
        MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, DAOFactory.getLocataireDAO().updateDonneesQuittancement(), ButtonType.FINISH);
        myAlert.showAndWait();
    }

    /**
     * Refreshes the validation dates of tenant payments after the company check and a YES answer;
     * ToolsDAO.updateDateValidationReglement does the work itself.
     */
    public void majDateValidationReglement() {
        if (SocieteController.getMySociete() == null || SocieteController.getMySociete().getNum() == 0) {
            MyAlert alertConnSoc = new MyAlert(Alert.AlertType.ERROR, "Connectez vous à une société avant d'effectuer cette action.", ButtonType.CLOSE);
            alertConnSoc.showAndWait();
        } else {
            MyAlert alertMAJDateValidationReglement = new MyAlert(Alert.AlertType.CONFIRMATION, "Voulez vous mettre à jour les dates de validation des règlements locataires ?", ButtonType.YES, ButtonType.NO);
            alertMAJDateValidationReglement.showAndWait();
            if (alertMAJDateValidationReglement.getResult().equals(ButtonType.YES)) {
                DAOFactory.getToolsDAO().updateDateValidationReglement();
            }
        }
    }

    /**
     * Starts the task held in the static MigrationReddition.task only after the user confirms that
     * old redditions are prepared. The Task object is owned by that class, not built here, and
     * Tache.pleaseWait receives it as it is.
     */
    public void migrationReddition() {
        MyAlert myAlert = new MyAlert(Alert.AlertType.CONFIRMATION, "Avez-vous préparé les anciennes redditions ?", ButtonType.YES, ButtonType.NO);
        myAlert.showAndWait();

        if (myAlert.getResult().equals(ButtonType.YES)) {
            Tache.pleaseWait(MigrationReddition.task);
        }
    }

    /**
     * Same confirmation pattern as migrationReddition, here for the task kept in the static
     * AppelLoyerIndividuelController.task field.
     */
    public void checkQuittanceEcriture() {
        MyAlert myAlert = new MyAlert(Alert.AlertType.CONFIRMATION, "Voulez-vous générer les écritures ?", ButtonType.YES, ButtonType.NO);

        myAlert.showAndWait();

        if (myAlert.getResult().equals(ButtonType.YES)) {
            Tache.pleaseWait(AppelLoyerIndividuelController.task);
        }
    }

    /**
     * Lets the user pick a database file and empties its undoLog map by opening the file directly
     * as an H2 MVStore, outside any ConnexionH2 connection. close() stores the change and releases
     * the file. No company check is made, and nothing here catches a failure to open or write the
     * store.
     */
    public void corruptionBase() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Chemin de la base corrompue");
        // Cancelling the file dialog returns null, and then no file is opened.
        File file = fileChooser.showOpenDialog(new Stage());
        if (file != null) {
            // Vide le journal d'annulation de la base choisie
            MVStore store = MVStore.open(file.getAbsolutePath());
            // openMap returns the existing map of that name, or a new empty one if none exists, so
            // the clear works in both cases.
            MVMap<Object, Object> openMap = store.openMap("undoLog");
            openMap.clear();
            store.close();
        }
    }

    /**
     * Repairs the auxiliary accounts of fournisseurs, assureurs, propriétaires and locataires
     * inside one background Task. It first pads short auxiliary numbers and regenerates missing
     * codes. Then, for each person, it looks up the account under the favourite account of the
     * matching centralisateur category. A missing account is created and linked to the person, and
     * an account with no person or with person number 0 is relinked. An account already linked to
     * anyone is left as it is. The counts of created or relinked accounts are shown at the end.
     */
    public void reCreerComptes() {
        Task task = new Task() {
            // These counters are fields of the anonymous Task, not locals, because the Runnable
            // posted at the end reads them after the loops, and inner classes may only capture
            // effectively final locals.
            public int nbFou = 0, nbAss = 0, nbPro = 0, nbLoc = 0;

            @Override
            protected Object call() throws Exception {
                try {
                    updateMessage("Modification de snuémros de comptes auxiliaires trop courts");
                    // Padding runs first so that older short auxiliary numbers reach eight
                    // characters. An account stored as "ABCD" becomes "0000ABCD" and is then found
                    // by the "0000" + code lookups below instead of being created a second time
                    // for that four-character code. modifierNumeroCompteAuxiliaires posts its own
                    // alert as well, so this action ends with two dialogs.
                    modifierNumeroCompteAuxiliaires();

                    updateMessage("Re-génération des codes pour les propriétaires, fournisseurs, locataires, assureurs");
                    // Codes are regenerated before the loops read getCode(), so records whose code
                    // was "----" or empty are looked up under their new code rather than under
                    // "0000----" or "0000".
                    reGenererCodes();

                    updateMessage("Modification du plan comptable");
                    // Fournisseurs and assureurs both sit under this one general account;
                    // propriétaires and locataires each use the favourite account of their own
                    // category.
                    PlanComptable centralisateurFou = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURFOURNISSEUR);
                    for (Fournisseur fou : DAOFactory.getFournisseurDAO().getListeObj()) {
                        // Accounts are keyed by general number plus auxiliary number, here "0000"
                        // + code. If the account is missing, a new auxiliary account of type "A"
                        // is created, labelled nom + " " + prenom and linked to the fournisseur.
                        // If it is present without a person, or with person number 0, only the
                        // link is set and saved. Both cases add one to nbFou. An account that is
                        // already linked is skipped, even when it is linked to someone else.
                        PlanComptable plan = DAOFactory.getPlanComptableDAO().find(centralisateurFou.getNumCompteGeneral(), "0000" + fou.getCode());
                        if (plan == null) {
                            nbFou++;
                            plan = new PlanComptable();
                            plan.setNumCompteGeneral(centralisateurFou.getNumCompteGeneral());
                            plan.setNumCompteAuxiliaire("0000" + fou.getCode());
                            plan.setType("A");
                            plan.setLib(fou.getNom() + " " + fou.getPrenom());
                            plan.setLocObligatoire(false);
                            plan.setLaPersonne(fou);
                            DAOFactory.getPlanComptableDAO().create(plan);
                        } else {
                            if (plan.getLaPersonne() == null || plan.getLaPersonne().getNum() == 0) {
                                nbFou++;
                                plan.setLaPersonne(fou);
                                DAOFactory.getPlanComptableDAO().update(plan);
                            }
                        }
                    }
                    // Assureurs use the same general account and the same "0000" + code key as
                    // fournisseurs. When a fournisseur and an assureur share a code, the
                    // fournisseur loop, which runs first, links the account, and this loop finds
                    // it already linked and leaves it.
                    for (Assureur ass : DAOFactory.getAssureurDAO().getListeObj()) {
                        PlanComptable plan = DAOFactory.getPlanComptableDAO().find(centralisateurFou.getNumCompteGeneral(), "0000" + ass.getCode());
                        if (plan == null) {
                            nbAss++;
                            plan = new PlanComptable();
                            plan.setNumCompteGeneral(centralisateurFou.getNumCompteGeneral());
                            plan.setNumCompteAuxiliaire("0000" + ass.getCode());
                            plan.setType("A");
                            plan.setLib(ass.getNom() + " " + ass.getPrenom());
                            plan.setLocObligatoire(false);
                            plan.setLaPersonne(ass);
                            DAOFactory.getPlanComptableDAO().create(plan);
                        } else {
                            if (plan.getLaPersonne() == null || plan.getLaPersonne().getNum() == 0) {
                                nbAss++;
                                plan.setLaPersonne(ass);
                                DAOFactory.getPlanComptableDAO().update(plan);
                            }
                        }
                    }
                    PlanComptable centralisateurPro = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURPROPRIETAIRE);
                    for (Proprietaire pro : DAOFactory.getProprietaireDAO().getListeObj()) {
                        // Propriétaires with a null or blank code are skipped, whereas the
                        // fournisseur and assureur loops above take every record whatever its
                        // code.
                        if (pro.getCode() != null && !pro.getCode().trim().isEmpty()) {
                            PlanComptable plan = DAOFactory.getPlanComptableDAO().find(centralisateurPro.getNumCompteGeneral(), "0000" + pro.getCode());
                            if (plan == null) {
                                nbPro++;
                                plan = new PlanComptable();
                                plan.setNumCompteGeneral(centralisateurPro.getNumCompteGeneral());
                                plan.setNumCompteAuxiliaire("0000" + pro.getCode());
                                plan.setType("A");
                                plan.setLib(pro.getNom() + " " + pro.getPrenom());
                                plan.setLocObligatoire(false);
                                plan.setLaPersonne(pro);
                                DAOFactory.getPlanComptableDAO().create(plan);
                            } else {
                                if (plan.getLaPersonne() == null || plan.getLaPersonne().getNum() == 0) {
                                    nbPro++;
                                    plan.setLaPersonne(pro);
                                    DAOFactory.getPlanComptableDAO().update(plan);
                                }
                            }
                        }
                    }
                    PlanComptable centralisateurLoc = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURLOCATAIRE);
                    for (Locataire loc : DAOFactory.getLocataireDAO().getListeObj()) {
                        if (loc.getCode() != null && !loc.getCode().trim().isEmpty()) {
                            // Locataire accounts are keyed on the raw code, without the "0000"
                            // prefix used for the other three kinds, and are created under the
                            // locataire centralisateur.
                            PlanComptable plan = DAOFactory.getPlanComptableDAO().find(centralisateurLoc.getNumCompteGeneral(), loc.getCode());
                            if (plan == null) {
                                nbLoc++;
                                plan = new PlanComptable();
                                plan.setNumCompteGeneral(centralisateurLoc.getNumCompteGeneral());
                                plan.setNumCompteAuxiliaire(loc.getCode());
                                plan.setType("A");
                                plan.setLib(loc.getNom() + " " + loc.getPrenom());
                                plan.setLocObligatoire(false);
                                plan.setLaPersonne(loc);
                                DAOFactory.getPlanComptableDAO().create(plan);
                            } else {
                                if (plan.getLaPersonne() == null || plan.getLaPersonne().getNum() == 0) {
                                    nbLoc++;
                                    plan.setLaPersonne(loc);
                                    DAOFactory.getPlanComptableDAO().update(plan);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception in any step skips everything after it, yet the summary below is
                    // still posted with the counts reached so far.
                    ExceptionManager.showException(e);
                }
                //Pour afficher le message
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the JavaFX application thread through Platform.runLater. The
                        // text puts the fournisseur and assureur counts on one line and each of
                        // the other counts on its own line.
                        String msg = "Résultat : ";
                        msg += nbFou + " comptes Fournisseurs recréés ou modifiés ";
                        msg += nbAss + " comptes Assureurs recréés ou modifiés \n";
                        msg += nbPro + " comptes Propriétaires recréés ou modifiés \n";
                        msg += nbLoc + " comptes Locataires recréés ou modifiés \n";

                        MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, msg, ButtonType.OK);
                        alert.showAndWait();
                    }
                });
                // The Task's value is always true, so success or failure shows only through the
                // dialogs.
                return true;
            }
        };
        Tache.pleaseWait(task);
    }

    /**
     * Merges duplicate auxiliary accounts that share a tenant's code when one account of the pair
     * belongs to a person who no longer exists. For each auxiliary number found exactly twice in
     * the plan, it finds the tenant whose LOC_CODE equals that number, then the other account row,
     * linked to a different person. If that person is gone, the orphan account's ledger lines move
     * to the tenant's account and the orphan account is deleted. Nothing is reported to the user
     * when the run ends.
     */
    public void absenceCompta() {
        MyAlert myAlert = new MyAlert(Alert.AlertType.CONFIRMATION, "Confirmez-vous la suppression des doublons ?", ButtonType.YES, ButtonType.NO);
        myAlert.showAndWait();
        if (myAlert.getResult().equals(ButtonType.YES)) {
            String compteGen = "";
            String compteAuxi = "";
            // The four plan and person numbers are reset for each auxiliary number below. nb2 is
            // not reset, but the COUNT(*) query always returns exactly one row, so it is
            // reassigned before every use.
            int nombre = 0, nb2 = 0, pcoNum = 0, pcoNum2 = 0, perNum = 0, perNum2 = 0;
            ConnexionH2 connexionH2 = new ConnexionH2();
            // The plan and ledger tables are read and changed on the "Compta" connection, and
            // tenants and persons on the "metier" connection. Both connections come from the one
            // ConnexionH2 closed in the finally block.
            Connection connect = connexionH2.getConnection("Compta");
            Connection connect1 = connexionH2.getConnection("metier");
            PreparedStatement pstmt;
            PreparedStatement pstmt1;
            PreparedStatement pstmt2;
            PreparedStatement pstmt3;
            PreparedStatement pstmt4;
            PreparedStatement pstmt5;
            PreparedStatement pstmt6;
            ResultSet rs;
            ResultSet rs1;
            ResultSet rs2;
            ResultSet rs3;
            ResultSet rs4;
            try {
                // Comptes auxiliaires en double : on reporte les lignes du compte dont la personne n'existe plus
                pstmt = connect.prepareStatement("SELECT PCO_NUMCOMPTEAUXILIAIRE FROM T_PLANCOMPTABLE_PCO  GROUP BY PCO_NUMCOMPTEAUXILIAIRE HAVING COUNT(PCO_NUM) = ?");
                // Binding 2 keeps only auxiliary numbers that occur exactly twice; numbers present
                // three or more times are not touched.
                pstmt.setInt(1, 2);
                rs = pstmt.executeQuery();
                // Each duplicated number is handled on its own. An exception ends the loop, and
                // the numbers after it are left as they are.
                while (rs.next()) {
                    compteAuxi = rs.getString("PCO_NUMCOMPTEAUXILIAIRE");
                    perNum = 0;
                    perNum2 = 0;
                    pcoNum = 0;
                    pcoNum2 = 0;
                    // Only duplicates equal to some tenant's LOC_CODE are handled. With no such
                    // tenant, perNum stays 0 and the number is skipped. If several tenants had the
                    // code, the last row read would supply perNum.
                    pstmt1 = connect1.prepareStatement("SELECT PER_NUM FROM T_LOCATAIRE_LOC" + " WHERE LOC_CODE =?");
                    pstmt1.setString(1, compteAuxi);
                    rs1 = pstmt1.executeQuery();
                    while (rs1.next()) {
                        perNum = rs1.getInt("PER_NUM");
                    }
                    if (perNum == 0) {
                        continue;
                    }
                    // With exactly two rows, at most one belongs to someone other than the tenant;
                    // its account number and person number land in pcoNum and perNum2.
                    pstmt2 = connect.prepareStatement("SELECT PCO_NUM, PER_NUM FROM T_PLANCOMPTABLE_PCO" + " WHERE PCO_NUMCOMPTEAUXILIAIRE = ? AND PER_NUM <> ?");
                    pstmt2.setString(1, compteAuxi);
                    pstmt2.setInt(2, perNum);
                    rs2 = pstmt2.executeQuery();
                    while (rs2.next()) {
                        pcoNum = rs2.getInt("PCO_NUM");
                        perNum2 = rs2.getInt("PER_NUM");
                    }
                    pstmt3 = connect1.prepareStatement("SELECT COUNT(*) FROM T_PERSONNE_PER" + " WHERE per_num = ?");
                    pstmt3.setInt(1, perNum2);
                    rs3 = pstmt3.executeQuery();
                    while (rs3.next()) {
                        nb2 = rs3.getInt("COUNT(*)");
                    }
                    // Lines are moved only when the other account's person is no longer in
                    // T_PERSONNE_PER. For example, for one number, account 10 belongs to tenant 5
                    // and account 11 to person 9, who is gone: every ledger line on 11 is set to
                    // 10, then account 11 is deleted. Moving the lines before the delete leaves no
                    // line pointing at a removed account. If person 9 still exists, both accounts
                    // are kept.
                    if (nb2 == 0) {
                        pstmt4 = connect.prepareStatement("SELECT PCO_NUM FROM T_PLANCOMPTABLE_PCO" + " WHERE PCO_NUMCOMPTEAUXILIAIRE = ? AND PER_NUM = ?");
                        pstmt4.setString(1, compteAuxi);
                        pstmt4.setInt(2, perNum);
                        rs4 = pstmt4.executeQuery();
                        while (rs4.next()) {
                            pcoNum2 = rs4.getInt("PCO_NUM");
                        }
                        pstmt5 = connect.prepareStatement("UPDATE T_LIGNEECRITURE_LEC SET PCO_NUM =? WHERE PCO_NUM =?");
                        pstmt5.setInt(1, pcoNum2);
                        pstmt5.setInt(2, pcoNum);
                        pstmt5.executeUpdate();
                        pstmt6 = connect.prepareStatement("DELETE FROM T_PLANCOMPTABLE_PCO WHERE PCO_NUM =?");
                        pstmt6.setInt(1, pcoNum);
                        pstmt6.executeUpdate();
                    }
                }
            } catch (Exception e) {
                ExceptionManager.showException(e);
            } finally {
                connexionH2.closeConnection();
            }

            return;
        }
    }

    /**
     * Opens the insurance-line deletion screen in a new Stage of its own, following the pattern of
     * the other screen openers. FXMLLoader reads the screen from the maintenance resources, and
     * the controller comes from the loader after load(). majComboBox runs after show(), so the
     * window appears before its lists are filled. An IOException from load() is shown and the
     * method carries on with an empty GridPane.
     */
    public void suppLigneAssurance() {
        FXMLLoader loader = new FXMLLoader();
        // The leading slash makes getResource resolve from the classpath root rather than from
        // this class's package.
        loader.setLocation(getClass().getResource("/fr/evlanex/app/maintenance/suppLigneAssurance.fxml"));
        GridPane view = new GridPane();
        try {
            view = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        SuppLigneAssuranceController slaController = loader.getController();

        Stage stage = new Stage();
        // The icon path has no scheme, so JavaFX's Image resolves it as a classpath resource.
        stage.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
        Scene scene = new Scene(view);
        stage.setScene(scene);
        stage.setTitle("Suppression lignes assurance");
        stage.toFront();
        stage.setFullScreen(false);
        stage.setResizable(true);
        stage.setMinHeight(200);
        stage.setMinWidth(500);
        stage.show();
        slaController.majComboBox();
    }

    /**
     * Repairs lots in two passes on the "metier" connection and reports each pass in its own
     * alert. The first pass gives a new, empty Matrice to every lot that has none. The second
     * gives every matrix with no line a single permanent line. Each alert either lists the lot
     * codes handled or says none were found. An exception skips the rest and shows the error.
     */
    public void lotMatVide() {
        String msg = "";
        String msg2 = "";
        ConnexionH2 connexionH2 = new ConnexionH2();
        Connection connect = connexionH2.getConnection("metier");

        try {
            PreparedStatement pstmt = connect.prepareStatement("SELECT LOT_CODE, LOT_NUM FROM T_LOT_LOT WHERE LOT_NUM NOT IN (SELECT LOT_NUM FROM T_MATRICE_MAT)");
            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                String lotCode = rs.getString("LOT_CODE");
                int lotNum = rs.getInt("LOT_NUM");
                // The lot goes into the message whatever happens next, each entry as code then
                // number, such as "Code lot : A12 - 34".
                msg = msg + "\tCode lot : " + lotCode + " - " + lotNum + "\n";

                // A matrix is created only when the code is non-empty and the number non-zero; the
                // new Matrice carries nothing but the lot number.
                if (!lotCode.isEmpty() && lotNum != 0) {
                    Lot myLot = new Lot();
                    Matrice myMatrice = new Matrice();
                    myLot.setNum(lotNum);
                    myMatrice.setLot(myLot);
                    DAOFactory.getMatriceDAO().create(myMatrice);
                }
            }

            // The message is non-empty as soon as one lot was listed, even if none of those lots
            // got a matrix because of an empty code or number 0.
            if (!msg.isEmpty()) {
                MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Lot(s) n'ayant pas de matrice : \n"
                        + msg + "\nUne matrice vient donc d'être générée pour ce(s) lot(s)", ButtonType.OK, ButtonType.CLOSE);
                myAlert.showAndWait();
            } else {
                MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Aucun lot n'ayant pas de matrice", ButtonType.OK, ButtonType.CANCEL);
                myAlert.showAndWait();
            }

            // This pass runs after the first. It selects matrices that have no row in
            // T_LIGNEMATRICE_LMA and joins them to their lot only to report its code.
            PreparedStatement pstmt1 = connect.prepareStatement("SELECT LOT.LOT_CODE, LOT.LOT_NUM, MAT.MAT_NUM FROM T_MATRICE_MAT MAT INNER JOIN T_LOT_LOT LOT ON MAT.LOT_NUM = LOT.LOT_NUM "
                    + "WHERE MAT.MAT_NUM NOT IN (SELECT MAT_NUM FROM T_LIGNEMATRICE_LMA)");
            ResultSet rs1 = pstmt1.executeQuery();
            while (rs1.next()) {
                String lotCode = rs1.getString("LOT_CODE");
                int lotNum = rs1.getInt("LOT_NUM");
                int matNum = rs1.getInt("MAT_NUM");
                // The new line refers to rubric number 1 and to its matrix by number only, with
                // amount 0, deletion date UtilForm.DATEMAX and the permanent flag set.
                LigneMatrice lqu = new LigneMatrice();
                Matrice mat = new Matrice();
                mat.setNum(matNum);
                Rubrique rub = new Rubrique();
                rub.setNumProp(1);
                lqu.setMatrice(mat);
                lqu.setRubriqueProp(rub);
                lqu.setMontantProp(new BigDecimalCompta(0.0));
                lqu.setDateSuppressionProp(UtilForm.DATEMAX);
                lqu.setPermanentProp(true);
                DAOFactory.getLigneMatriceDAO().create(lqu);
                msg2 = msg2 + "\tCode lot : " + lotCode + "\n";
            }
            if (!msg2.isEmpty()) {
                MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Lot(s) n'ayant pas de ligne(s) matrice : \n"
                        + msg2 + "\nUne Ligne avec la rubrique loyer à été créée", ButtonType.OK, ButtonType.CLOSE);
                myAlert.showAndWait();
            } else {
                MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Aucun lot n'ayant pas de ligne matrice", ButtonType.OK, ButtonType.CANCEL);
                myAlert.showAndWait();
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Deletes guarantors whose person record has no name, together with their caution rows, and
     * lists the tenants concerned. The alert appears after the finally block whatever happened. It
     * therefore also shows, with an empty or partial list, when nothing was deleted or when an
     * error cut the loop short.
     */
    public void supprimerCautionnaires() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        Connection connect = connexionH2.getConnection("metier");
        String msg = "";
        try {
            // Guarantor person PER and tenant person PER2 are both selected as PER_NUM. A JDBC
            // lookup by label returns the first matching column, so getInt("PER_NUM") below is the
            // guarantor's number. PER_NOM and PER_PRENOM are selected only from PER2, so they are
            // the tenant's name. The tenant link goes through CAU.LOC_NUM matched to the tenant's
            // PER_NUM.
            PreparedStatement pstmt = connect.prepareStatement("SELECT PER.PER_NUM,PER2.PER_NUM,LOC_CODE,PER2.PER_NOM,PER2.PER_PRENOM FROM T_CAUTION_CAU CAU INNER JOIN T_PERSONNE_PER PER ON CAU.PER_NUM=PER.PER_NUM "
                    + "INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM=CAU.LOC_NUM INNER JOIN T_PERSONNE_PER PER2 ON PER2.PER_NUM=LOC.PER_NUM WHERE PER.PER_NOM IS NULL");
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                // The caution rows for the guarantor are deleted before the person row they point
                // to; both statements are prepared again for each row read.
                PreparedStatement pstmt2 = connect.prepareStatement("DELETE FROM T_CAUTION_CAU WHERE PER_NUM= ?");
                pstmt2.setInt(1, rs.getInt("PER_NUM"));
                PreparedStatement pstmt3 = connect.prepareStatement("DELETE FROM T_PERSONNE_PER WHERE PER_NUM= ?");
                pstmt3.setInt(1, rs.getInt("PER_NUM"));
                pstmt2.executeUpdate();
                pstmt3.executeUpdate();
                msg = msg + rs.getString("LOC_CODE") + " - " + rs.getString("PER_NOM") + " " + rs.getString("PER_PRENOM") + "\n";
            }
            connect.close();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Les cautionnaires des locataires suivants : \n" + msg + " ont été supprimés");
        alert.showAndWait();
    }

    /**
     * Adds an empty CompteBancaire, linked only by person number, for every person who has no
     * bank-account row and appears as propriétaire, locataire, fournisseur or caution. The count
     * in the closing alert is the number of create calls made. The alert appears after the finally
     * block, so it also shows after an error, with the count reached up to then.
     */
    public void reCreerComptesBancaires() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        Connection connect = connexionH2.getConnection("metier");
        int i = 0;
        try {
            // The filter is on T_PERSONNE_PER itself, so a person found in several of the four
            // role tables is selected, and given an account, only once.
            PreparedStatement pstmt = connect.prepareStatement("SELECT PER_NUM FROM T_PERSONNE_PER WHERE PER_NUM NOT IN (SELECT PER_NUM FROM T_COMPTEBANCAIRE_COM)"
                    + "AND ( PER_NUM IN (SELECT PER_NUM FROM T_PROPRIETAIRE_PRO) OR PER_NUM IN (SELECT PER_NUM FROM T_LOCATAIRE_LOC)"
                    + "OR PER_NUM IN (SELECT PER_NUM FROM T_FOURNISSEUR_FOU)OR PER_NUM IN (SELECT PER_NUM FROM T_CAUTION_CAU))");
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                CompteBancaire compte = new CompteBancaire();
                Personne per = new Personne();
                per.setNum(rs.getInt("PER_NUM"));
                compte.setLaPersonne(per);
                DAOFactory.getCompteBancaireDAO().create(compte);
                i++;
            }
            connect.close();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, i + " comptes ont étés recréés", ButtonType.OK);
        alert.showAndWait();
    }

    /**
     * Gives every lot one T_LIGNEDESCRIPTION_LDE row for each description field, inserting an
     * empty value where the lot has none. For each lot, a count of missing fields decides whether
     * the list query runs. For example, with 40 fields and 37 rows for the lot, the count is 3 and
     * three empty rows are inserted. Existing values are never changed, and nothing is shown when
     * the run ends.
     */
    public void creerLignesDescStand() {
        int i = 0;
        int nbDesNum = -1;

        ConnexionH2 connexionH2 = new ConnexionH2();
        Connection connect = connexionH2.getConnection("metier");
        try {
            PreparedStatement pstmt4 = connect.prepareStatement("SELECT LOT_NUM FROM T_LOT_LOT");
            ResultSet rs4 = pstmt4.executeQuery();
            while (rs4.next()) {
                int lotNum = rs4.getInt("LOT_NUM");
                // COUNT always yields one row, so the loop below runs exactly once per lot.
                PreparedStatement pstmt5 = connect.prepareStatement("SELECT COUNT(DES_NUM) AS nbDesNum FROM T_DESCRIPTION_DES WHERE DES_NUM NOT IN (SELECT DES_NUM FROM T_LIGNEDESCRIPTION_LDE WHERE LOT_NUM = ?)");
                pstmt5.setInt(1, lotNum);
                ResultSet rs5 = pstmt5.executeQuery();
                while (rs5.next()) {
                    nbDesNum = rs5.getInt("nbDesNum");
                    if (nbDesNum > 0) {
                        PreparedStatement pstmt6 = connect.prepareStatement("SELECT DES_NUM FROM T_DESCRIPTION_DES WHERE DES_NUM NOT IN (SELECT DES_NUM FROM T_LIGNEDESCRIPTION_LDE WHERE LOT_NUM = ?)");
                        pstmt6.setInt(1, lotNum);
                        ResultSet rs6 = pstmt6.executeQuery();
                        while (rs6.next()) {
                            int desNum = rs6.getInt("DES_NUM");
                            PreparedStatement pstmt7 = connect.prepareStatement("INSERT INTO T_LIGNEDESCRIPTION_LDE (DES_NUM, LOT_NUM, LDE_VALEUR) VALUES (?, ?, ?)");
                            pstmt7.setInt(1, desNum);
                            pstmt7.setInt(2, lotNum);
                            pstmt7.setString(3, "");
                            pstmt7.executeUpdate();
                            i++;
                            pstmt7.close();
                        }
                        pstmt6.close();
                    }
                }
                pstmt5.close();
            }
            pstmt4.close();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Opens the tenant-payment deletion screen the same way as suppLigneAssurance: its own new
     * Stage, a 500 by 200 minimum size, and majComboBox called after show().
     */
    public void suppRegLoc() {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/app/maintenance/suppReglementLocataire.fxml"));
        GridPane view = new GridPane();
        try {
            view = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        SuppReglementLocataireController srlController = loader.getController();

        Stage stage = new Stage();
        stage.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
        Scene scene = new Scene(view);
        stage.setScene(scene);
        stage.setTitle("Suppression règlement locataire");
        stage.toFront();
        stage.setFullScreen(false);
        stage.setResizable(true);
        stage.setMinHeight(200);
        stage.setMinWidth(500);
        stage.show();
        srlController.majComboBox();
    }

    /**
     * Opens the owner deletion screen in its own new Stage, following the same load, show, then
     * majComboBox order as suppLigneAssurance.
     */
    public void suppProprietaire() {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/app/maintenance/suppProprietaire.fxml"));
        GridPane view = new GridPane();
        try {
            view = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        SuppProprietaireController suppProController = loader.getController();

        Stage stage = new Stage();
        stage.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
        Scene scene = new Scene(view);
        stage.setScene(scene);
        stage.setTitle("Suppression propriétaire");
        stage.toFront();
        stage.setFullScreen(false);
        stage.setResizable(true);
        stage.setMinHeight(200);
        stage.setMinWidth(500);
        stage.show();
        suppProController.majComboBox();
    }

    /**
     * Opens the tenant deletion screen in its own new Stage; majComboBox is called on the
     * controller only after the window is shown.
     */
    public void suppLocataire() {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/app/maintenance/suppLocataire.fxml"));
        GridPane view = new GridPane();
        try {
            view = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        SuppLocataireController suppLocController = loader.getController();

        Stage stage = new Stage();
        stage.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
        Scene scene = new Scene(view);
        stage.setScene(scene);
        stage.setTitle("Suppression locataire");
        stage.toFront();
        stage.setFullScreen(false);
        stage.setResizable(true);
        stage.setMinHeight(200);
        stage.setMinWidth(500);
        stage.show();
        suppLocController.majComboBox();
    }

    /**
     * Opens the lot deletion screen in its own new Stage with the same 500 by 200 minimum size and
     * resizable window as the other deletion screens.
     */
    public void suppLot() {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/app/maintenance/suppLot.fxml"));
        GridPane view = new GridPane();
        try {
            view = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        SuppLotController suppLotController = loader.getController();

        Stage stage = new Stage();
        stage.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
        Scene scene = new Scene(view);
        stage.setScene(scene);
        stage.setTitle("Suppression lot");
        stage.toFront();
        stage.setFullScreen(false);
        stage.setResizable(true);
        stage.setMinHeight(200);
        stage.setMinWidth(500);
        stage.show();
        suppLotController.majComboBox();
    }

    /**
     * Gives every lot without a mandate a default Mandat, linked by lot number only. It ends at
     * UtilForm.DATEMAX, with signature and last renewal at UtilForm.DATEMIN. The alert lists the
     * lot codes handled and asks the user to check the mandates. It is shown after the finally
     * block, so also when no lot was missing one or when an error stopped the loop.
     */
    public void reCreerMandat() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        Connection connect = connexionH2.getConnection("metier");
        String msg = "Les lots suivant ont été modifiés : ";

        try {
            PreparedStatement pstmt = connect.prepareStatement("SELECT LOT_NUM,LOT_CODE FROM T_LOT_LOT WHERE LOT_NUM NOT IN ( SELECT LOT_NUM FROM T_MANDAT_MAN )");
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                Lot lot = new Lot();
                lot.setNum(rs.getInt("LOT_NUM"));
                Mandat mandat = new Mandat();
                mandat.setDateFinMandat(UtilForm.DATEMAX);
                mandat.setDateDernierRenouv(UtilForm.DATEMIN);
                mandat.setDateSignature(UtilForm.DATEMIN);
                mandat.setLeLot(lot);
                DAOFactory.getMandatDAO().create(mandat);
                msg += " \n " + rs.getString("LOT_CODE");
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        msg = msg + "\n Veuillez revérifier les informations relatives aux mandats";
        MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, msg, ButtonType.OK);
        alert.showAndWait();
    }

    /**
     * Left-pads every plan account's auxiliary number with zeros to at least eight characters:
     * "123" becomes "00000123", while numbers already eight or longer stay as they are. Every
     * account is written back, changed or not. The closing alert goes through Platform.runLater,
     * so the method can run from reCreerComptes' Task as well as from the application thread.
     * There is no catch here, so an exception reaches the caller.
     */
    public void modifierNumeroCompteAuxiliaires() {
        for (PlanComptable pco : DAOFactory.getPlanComptableDAO().getListeObj()) {
            while (pco.getNumCompteAuxiliaire().length() < 8) {
                pco.setNumCompteAuxiliaire("0" + pco.getNumCompteAuxiliaire());
            }
            DAOFactory.getPlanComptableDAO().update(pco);
        }
        //Pour afficher le message
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Les comptes ont étés modifiés, allez en plan comptable pour vérifier", ButtonType.OK);
                alert.showAndWait();
            }
        });
    }

    /**
     * Gives a code, built by ToolsDAO.getCode from the name, to each fournisseur, propriétaire and
     * assureur whose code is "----" or empty, and saves the record. It then sets the auxiliary
     * number of the plan account carrying that label to "0000" + code. The three passes run in
     * that order on the "compta" connection, and a last statement deletes any account still
     * numbered "----". An exception skips the remaining steps, and nothing is shown to the user.
     */
    public void reGenererCodes() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            int nbFou = 0, nbPro = 0, nbAss = 0;
            Connection connect = connexionH2.getConnection("compta");
            // Accounts are matched by trimmed label: fournisseur and assureur accounts are labelled
            // nom alone by their screens and nom + " " + prenom by reCreerComptes, so both are
            // tried; propriétaire accounts are labelled nom + " " + prenom ("NOM " trims to "NOM").
            PreparedStatement pstmt = connect.prepareStatement("UPDATE T_PLANCOMPTABLE_PCO SET PCO_NUMCOMPTEAUXILIAIRE=? WHERE TRIM(PCO_LIB)=?");
            for (Fournisseur fou : DAOFactory.getFournisseurDAO().getListeObj()) {
                // Records that already hold a real code are skipped. For a new code "ABCD", the
                // matched account gets the auxiliary number "0000ABCD".
                if (!fou.getCode().equals("----") && !fou.getCode().isEmpty()) {
                    continue;
                }
                fou.setCode(DAOFactory.getToolsDAO().getCode(fou.getNom()));
                DAOFactory.getFournisseurDAO().update(fou);
                pstmt.setString(1, "0000" + fou.getCode());
                pstmt.setString(2, fou.getNom());
                // executeUpdate returns the number of rows changed, so 0 means the nom-only label
                // matched nothing and the second form is tried. If both match nothing, the code is
                // still saved on the fournisseur and the record is still counted.
                if (pstmt.executeUpdate() == 0) {
                    pstmt.setString(2, (fou.getNom() + " " + fou.getPrenom()).trim());
                    pstmt.executeUpdate();
                }
                nbFou++;
            }
            for (Proprietaire pro : DAOFactory.getProprietaireDAO().getListeObj()) {
                // Here a null code is skipped rather than regenerated, and only the nom + prenom
                // label is tried, with no fallback when it matches nothing.
                if (pro.getCode() != null && (pro.getCode().equals("----") || pro.getCode().isEmpty())) {
                    pro.setCode(DAOFactory.getToolsDAO().getCode(pro.getNom()));
                    DAOFactory.getProprietaireDAO().update(pro);
                    pstmt.setString(1, "0000" + pro.getCode());
                    pstmt.setString(2, (pro.getNom() + " " + pro.getPrenom()).trim());
                    pstmt.executeUpdate();
                    nbPro++;
                }
            }
            for (Assureur ass : DAOFactory.getAssureurDAO().getListeObj()) {
                if (!ass.getCode().equals("----") && !ass.getCode().isEmpty()) {
                    continue;
                }
                DAOFactory.getPlanComptableDAO().find(DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURFOURNISSEUR).getNumCompteGeneral(), ass.getCode());
                ass.setCode(DAOFactory.getToolsDAO().getCode(ass.getNom()));
                DAOFactory.getAssureurDAO().update(ass);
                pstmt.setString(1, "0000" + ass.getCode());
                pstmt.setString(2, ass.getNom());
                // Same two-label lookup as for fournisseurs. The match is on label alone, so an
                // assureur labelled like a fournisseur also rewrites that fournisseur's account.
                if (pstmt.executeUpdate() == 0) {
                    pstmt.setString(2, (ass.getNom() + " " + ass.getPrenom()).trim());
                    pstmt.executeUpdate();
                }
                nbAss++;
            }
            // Runs after all three passes, so accounts matched by one of them no longer hold
            // "----"; any still holding it are deleted.
            pstmt = connect.prepareStatement("DELETE FROM T_PLANCOMPTABLE_PCO WHERE PCO_NUMCOMPTEAUXILIAIRE='----'");
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

    }

    /**
     * Copies the payment type TPP_NUM of a propriétaire's principal person onto each propriétaire
     * that has one. The subquery lets T_PERSONNE_PER join to itself through PER_PERPRINCIPALE, and
     * persons without a principal drop out of the inner join. Each row gets one UPDATE, and no
     * message is shown at the end.
     */
    public void updateTypePaiementIndivisaires() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement("SELECT PER.PER_NUM, PER_NOM, PER_PRENOM, req.TPP_NUM as reqTppNum, PER.TPP_NUM perTppNum FROM T_PERSONNE_PER PER "
                    + "INNER JOIN ( SELECT TPP_NUM, PER_NUM FROM T_PERSONNE_PER ) req ON req.PER_NUM = PER.PER_PERPRINCIPALE "
                    + "INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = PER.PER_NUM");
            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                PreparedStatement pstmt2 = connect.prepareStatement("UPDATE T_PERSONNE_PER SET TPP_NUM=? WHERE PER_NUM=?");
                pstmt2.setInt(1, rs.getInt("reqTppNum"));
                pstmt2.setInt(2, rs.getInt("PER_NUM"));
                pstmt2.executeUpdate();
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Adds small corrective entries where an active main owner's account balance differs from the
     * net of unvalidated redditions, scaled to the owner's share. For each owner it compares the
     * two figures. When the gap is strictly between 0 and 0.1 in either direction, it writes one
     * two-line écriture on the owner's account and the COMPTEDATTENTE favourite account. Larger
     * gaps and zero gaps get nothing. The success alert appears only if every owner was processed
     * without an exception.
     */
    public void correctionEcartsComptaReddition() {
        MyAlert alert = new MyAlert(Alert.AlertType.CONFIRMATION, "Voulez vous corriger les écarts compta reddition ?", ButtonType.YES, ButtonType.NO);
        alert.showAndWait();
        if (alert.getResult().equals(ButtonType.YES)) {
            List<Integer> listeProprietaire = new ArrayList<>();
            ConnexionH2 connexionH2 = new ConnexionH2();
            try {
                Connection connect = connexionH2.getConnection("metier");
                // Only propriétaires with no principal person and with PER_ACTIF true are
                // processed.
                PreparedStatement pstmt = connect.prepareStatement("SELECT * FROM T_PROPRIETAIRE_PRO PRO "
                        + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = PRO.PER_NUM "
                        + " WHERE PER_PERPRINCIPALE IS NULL "
                        + " AND PER_ACTIF = TRUE ");
                ResultSet result = pstmt.executeQuery();
                while (result.next()) {
                    BigDecimalCompta total = new BigDecimalCompta(0.0);
                    BigDecimalCompta somme = new BigDecimalCompta(0.0);
                    Proprietaire myProprietaire = DAOFactory.getProprietaireDAO().find(result.getInt("PER_NUM"));
                    // The account is found by the fixed general number "411200" with auxiliary
                    // "0000" + code. Its balance up to today is negated before the comparison
                    // below.
                    PlanComptable pco = DAOFactory.getPlanComptableDAO().find("411200", "0000" + myProprietaire.getCode());
                    int num = pco.getNumPlanComptable();
                    BigDecimalCompta soldeComptable = DAOFactory.getLigneEcritureDAO().getSoldeCompte(num, LocalDate.now());
                    soldeComptable = soldeComptable.multiply(new BigDecimalCompta(-1.0));
                    // GROUP BY on a single PER_NUM yields at most one row; when the owner has no
                    // unvalidated reddition, total stays 0.
                    PreparedStatement pstmt1 = connect.prepareStatement("SELECT PER_NUM,  SUM(RED_MONTANTRECETTE) -  SUM(RED_MONTANTDEPENSE) AS total  "
                            + "FROM  T_REDDITION_RED  "
                            + "WHERE RED_VALIDE = FALSE  "
                            + "AND PER_NUM = ?  "
                            + "GROUP BY PER_NUM  "
                            + "ORDER BY PER_NUM ");
                    pstmt1.setInt(1, myProprietaire.getNum());
                    ResultSet result1 = pstmt1.executeQuery();
                    while (result1.next()) {
                        // The net is scaled to the owner's full share. It is divided by 100 minus
                        // the indivisaires' total percentage, at six decimals rounded up, then
                        // multiplied by 100. For example, a net of 500 with indivisaires holding
                        // 20 gives 500 / 80 = 6.250000, times 100 = 625. A total of 100 makes the
                        // divisor zero, so BigDecimal.divide throws and the catch below ends the
                        // run for all remaining owners.
                        BigDecimalCompta pourIndiv = new BigDecimalCompta(100.0).subtract(DAOFactory.getProprietaireDAO().getTotalPourcentageIndivisaire(myProprietaire));
                        BigDecimal temp = result1.getBigDecimal("total").divide(pourIndiv, 6, BigDecimal.ROUND_UP);
                        temp = temp.multiply(new BigDecimal(100));
                        total = new BigDecimalCompta(temp);
                    }
                    // Gap between the scaled reddition total and the negated balance. For example,
                    // a total of 625 and a balance of -624.95, negated to 624.95, give 0.05.
                    somme = new BigDecimalCompta(total.subtract(soldeComptable));
                    Ecriture ecr = new Ecriture();
                    ecr.setDateSaisie(LocalDate.now());
                    // The counterpart account is the favourite account of the COMPTEDATTENTE
                    // category.
                    PlanComptable pcoBanque = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.COMPTEDATTENTE);
                    ecr.setAction("RECR");
                    ecr.setLeJournal(DAOFactory.getJournalDAO().find(2));
                    ecr.setLib("CORRECTION - Écarts Compta/Reddition " + myProprietaire.getNom() + " " + myProprietaire.getPrenom());
                    ecr.setDateEcriture(LocalDate.now());
                    PlanComptable pcoProprietaire = DAOFactory.getPlanComptableDAO().find(myProprietaire);

                    int i = 0;
                    // A positive gap strictly below 0.1, such as 0.05, credits the owner's account
                    // and debits the counterpart by that amount. The écriture header is saved only
                    // here or in the branch below, so an owner whose gap falls outside both ranges
                    // leaves no écriture.
                    if (somme.compareTo(new BigDecimalCompta(BigDecimalCompta.ZERO)) == 1 && somme.compareTo(new BigDecimalCompta(0.1)) == -1) {
                        DAOFactory.getEcritureDAO().create(ecr);
                        genererEcriture(ecr.getLib(), ecr, pcoProprietaire, new BigDecimalCompta(BigDecimal.ZERO), somme);
                        genererEcriture(ecr.getLib(), ecr, pcoBanque, somme, new BigDecimalCompta(BigDecimal.ZERO));
                    }
                    // A negative gap strictly above -0.1, such as -0.03, is turned positive: the
                    // owner's account is debited 0.03 and the counterpart credited 0.03.
                    if (somme.compareTo(new BigDecimalCompta(BigDecimalCompta.ZERO)) == -1 && somme.compareTo(new BigDecimalCompta(-0.1)) == 1) {
                        DAOFactory.getEcritureDAO().create(ecr);
                        genererEcriture(ecr.getLib(), ecr, pcoProprietaire, somme.multiply(new BigDecimal(-1)), new BigDecimalCompta(BigDecimal.ZERO));
                        genererEcriture(ecr.getLib(), ecr, pcoBanque, new BigDecimalCompta(BigDecimal.ZERO), somme.multiply(new BigDecimal(-1)));
                    }
                }
                MyAlert alert1 = new MyAlert(Alert.AlertType.INFORMATION, "Correction(s) effectuée(s) !", ButtonType.OK);
                alert1.showAndWait();
            } catch (Exception e) {
                ExceptionManager.showException(e);
            } finally {
                connexionH2.closeConnection();
            }
        }
    }

    /**
     * Creates one ledger line on the given account under an écriture that must already be saved,
     * since the line refers to it. Callers pass zero on the unused side. Nothing here checks that
     * an écriture's lines balance; correctionEcartsComptaReddition keeps them balanced by always
     * writing them in equal pairs.
     */
    public void genererEcriture(String libelle, Ecriture ecr, PlanComptable pco, BigDecimalCompta montantDebit, BigDecimalCompta montantCredit) {
        LigneEcriture ligne = new LigneEcriture();
        ligne.setLib(libelle);
        ligne.setLecriture(ecr);
        ligne.setLePlanComptable(pco);
        ligne.setMontantCredit(montantCredit);
        ligne.setMontantDebit(montantDebit);
        DAOFactory.getLigneEcritureDAO().create(ligne);
    }

    /**
     * Fills the missing rubric of reddition payment lines by matching the reddition line's label
     * to a rubric label. The UPDATE targets every T_LIGNEREDDITIONREGLEMENT_LRG row with that
     * LRD_NUM. Lines whose label matches no rubric keep a null rubric. The closing alert appears
     * whether or not any line matched.
     */
    public void correctionTypeRubrique() {
        int lrdNum = 0;
        String lrdLib = "";

        List<Integer> listeProprietaire = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement("SELECT LRG.LRD_NUM AS LRD_NUM, LRD_LIBELLE "
                    + " FROM T_LIGNEREDDITIONREGLEMENT_LRG LRG "
                    + " INNER JOIN T_LIGNEREDDITION_LRD LRD ON LRD.LRD_NUM = LRG.LRD_NUM "
                    + " WHERE RUB_NUM IS NULL ");
            ResultSet result = pstmt.executeQuery();
            while (result.next()) {
                lrdNum = result.getInt("LRD_NUM");
                lrdLib = result.getString("LRD_LIBELLE");
                // The whole rubric table is read again for every line without a rubric.
                PreparedStatement pstmt1 = connect.prepareStatement(" SELECT RUB_NUM, RUB_LIB "
                        + " FROM T_RUBRIQUE_RUB ");
                ResultSet result1 = pstmt1.executeQuery();
                while (result1.next()) {
                    // Case and surrounding spaces are ignored, so " Loyer " matches "LOYER". When
                    // several rubrics match, each match runs its UPDATE in turn and the last one
                    // stays.
                    if (lrdLib.trim().toLowerCase().equals(result1.getString("RUB_LIB").trim().toLowerCase())) {
                        PreparedStatement pstmt2 = connect.prepareStatement(" UPDATE T_LIGNEREDDITIONREGLEMENT_LRG "
                                + " SET RUB_NUM = ? "
                                + " WHERE LRD_NUM = ? ");
                        pstmt2.setInt(1, result1.getInt("RUB_NUM"));
                        pstmt2.setInt(2, lrdNum);
                        pstmt2.executeUpdate();
                    }
                }
            }
            MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Correction(s) effectuée(s) !", ButtonType.OK);
            alert.showAndWait();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Adds, once per database, the extra description fields, their combo-box values, field groups
     * and two rubric categories. A probe for description 1035 decides whether anything runs. When
     * it does, one script creates the group and combo-value tables, adds a combo-box field type,
     * puts fields 1 and 3 to 16 in group 1 and inserts most new fields. Each combo-box field is
     * then inserted with its value list, one try block per step, so a failing step is shown and
     * the next still runs.
     */
    public void exportTier() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        Connection connect = connexionH2.getConnection("metier");
        PreparedStatement pstmt1 = null;
        // Each default equals the DES_NUM inserted for that field further down (1000 for type de
        // bien, 1012 for the charge modalities, and so on). If getGeneratedKeys returns no row,
        // the value lists still point at the right description.
        int numTypeBien = 1000;
        int numSousTypeBien = 1001;
        int numEtage = 1002;
        int numTypeChauffage = 1003;
        int numTypeCuisine = 1004;
        int numOrientation = 1005;
        int numSituation = 1006;
        int numModalite = 1012;
        boolean verif = false;

        //Pour vérifier si les champs ont déjà été créés ou pas
        try {
            // verif becomes true only when no description row 1035 exists. A failed probe leaves
            // it false, so nothing is added and the else branch at the end closes the connection.
            pstmt1 = connect.prepareStatement(" SELECT * "
                    + " FROM T_DESCRIPTION_DES "
                    + " WHERE DES_NUM = '1035' ");
            ResultSet result = pstmt1.executeQuery();
            if (!result.next()) {
                verif = true;
            }
        } catch (SQLException sqlE) {
            ExceptionManager.showException(sqlE);
        }

        if (verif) {
            try {
                // The literal group numbers in this script are TGC_NUM_PRINCIPAL 2 on the third
                // group and DES_TGC_NUM 1, 2 and 3 on descriptions. They match the order of the
                // three group inserts only when T_GROUPECHAMP_TGC starts empty with its
                // auto_increment at 1.
                pstmt1 = connect.prepareStatement("CREATE TABLE IF NOT EXISTS T_GROUPECHAMP_TGC (TGC_NUM INTEGER NOT NULL PRIMARY KEY auto_increment,"
                        + "TGC_Libelle VARCHAR(250),TGC_NUM_PRINCIPAL INTEGER);"
                        + "INSERT INTO T_GROUPECHAMP_TGC (TGC_LIBELLE) VALUES ('INFORMATIONS DETAILLES');"
                        + "INSERT INTO T_GROUPECHAMP_TGC (TGC_LIBELLE) VALUES ('INFORMATIONS SELOGER');"
                        + "INSERT INTO T_GROUPECHAMP_TGC (TGC_LIBELLE,TGC_NUM_PRINCIPAL) VALUES ('MEUBLÉ',2);"
                        + "CREATE TABLE IF NOT EXISTS T_VALCOMBOBOX_TVC (TVC_NUM INTEGER NOT NULL PRIMARY KEY auto_increment,TVC_NUM_ELEMENT INTEGER NOT NULL,TVC_LIBELLE VARCHAR(250),TVC_VALEUR VARCHAR(250),TVC_NUM_PRINCIPAL INTEGER);"
                        + "INSERT INTO T_TYPECHAMPDES_TCD (TCD_LIB) VALUES ('ComboBox') ;"
                        + "UPDATE T_DESCRIPTION_DES SET DES_TGC_NUM=1 WHERE DES_NUM=1;"
                        + "UPDATE T_DESCRIPTION_DES SET DES_TGC_NUM=1 WHERE DES_NUM=3;"
                        + "UPDATE T_DESCRIPTION_DES SET DES_TGC_NUM=1 WHERE DES_NUM=4;"
                        + "UPDATE T_DESCRIPTION_DES SET DES_TGC_NUM=1 WHERE DES_NUM=5;"
                        + "UPDATE T_DESCRIPTION_DES SET DES_TGC_NUM=1 WHERE DES_NUM=6;"
                        + "UPDATE T_DESCRIPTION_DES SET DES_TGC_NUM=1 WHERE DES_NUM=7;"
                        + "UPDATE T_DESCRIPTION_DES SET DES_TGC_NUM=1 WHERE DES_NUM=8;"
                        + "UPDATE T_DESCRIPTION_DES SET DES_TGC_NUM=1 WHERE DES_NUM=9;"
                        + "UPDATE T_DESCRIPTION_DES SET DES_TGC_NUM=1 WHERE DES_NUM=10;"
                        + "UPDATE T_DESCRIPTION_DES SET DES_TGC_NUM=1 WHERE DES_NUM=11;"
                        + "UPDATE T_DESCRIPTION_DES SET DES_TGC_NUM=1 WHERE DES_NUM=12;"
                        + "UPDATE T_DESCRIPTION_DES SET DES_TGC_NUM=1 WHERE DES_NUM=13;"
                        + "UPDATE T_DESCRIPTION_DES SET DES_TGC_NUM=1 WHERE DES_NUM=14;"
                        + "UPDATE T_DESCRIPTION_DES SET DES_TGC_NUM=1 WHERE DES_NUM=15;"
                        + "UPDATE T_DESCRIPTION_DES SET DES_TGC_NUM=1 WHERE DES_NUM=16;"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1035, 'Surface (m²)', 1, 3, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1036, 'Surface Terrain (m²)', 1, 4, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1007, 'Nombre de pièces *', 1, 5, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1009, 'Loyer avec charges et complément (€) *', 1, 81, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1010, 'Honoraires à la charge du locataire (€) *', 1, 82, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1011, 'Montant des charges pour le locataire (€) *', 1, 83, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1013, 'Part honoraire état des lieux (€) *', 1, 84, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1014, 'Libellé de l''annonce *', 1, 85, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1015, 'Descriptif de l''annonce *', 4, 8, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1016, 'Nombre de chambres', 1, 6, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1017, 'Date de disponibilité', 3, 9, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1018, 'Nombre d''Etages', 1, 11, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1019, 'Refait à neuf', 2, 12, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1020, 'Nombre de salles de bain', 1, 13, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1021, 'Nombre de salles d''eau', 1, 14, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1022, 'Nombre de WC', 1, 15, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1023, 'WC séparé', 2, 16, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1024, 'Nombre de balcons', 1, 20, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1025, 'Surface (m²) Balcon', 1, 21, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1026, 'Ascenseur', 2, 22, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1027, 'Cave', 2, 23, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1028, 'Nombre de parking', 1, 24, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1029, 'Nombre de boxes', 1, 25, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1030, 'Digicode', 2, 26, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1031, 'Interphone', 2, 27, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1032, 'Gardien', 2, 28, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1033, 'Terrasse', 2, 29, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1034, 'Alarme', 2, 31, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1037, 'Câble TV', 2, 32, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1038, 'Calme', 2, 33, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1039, 'Climatisation', 2, 34, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1040, 'Piscine', 2, 35, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1041, 'Aménagement pour handicapés', 2, 36, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1042, 'Animaux acceptés', 2, 37, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1043, 'Cheminée', 2, 38, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1044, 'Proche Lac', 2, 39, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1045, 'Proche Tennis', 2, 40, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1046, 'Proche pistes de ski', 2, 41, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1047, 'Vue dégagée', 2, 42, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1048, 'Longueur façade (m)', 1, 43, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1049, 'Duplex', 2, 44, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1050, 'Mandat en exclusivité', 2, 45, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1051, 'Coup de coeur', 2, 46, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1052, 'Récent', 2, 47, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1053, 'Entrée', 2, 48, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1054, 'Parquet', 2, 49, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1055, 'Transport ligne', 1, 50, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1056, 'Transport Station', 1, 51, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1057, 'Séjour', 2, 52, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1058, 'Surface séjour', 1, 53, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1059, 'Connexion internet', 2, 54, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1060, 'Nature de bail', 1, 55, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1061, 'Salle à manger', 2, 56, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1062, 'Surface salle à manger', 1, 57, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1063, 'Meublé', 2, 59, 2);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1064, 'Nombre de couverts', 1,60 , 3);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1065, 'Nombre de lits doubles', 1, 61, 3);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1066, 'Nombre de lits simples', 1, 62, 3);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1067, 'Congélateur', 2, 63, 3);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1068, 'Four', 2, 64, 3);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1069, 'Micro-ondes', 2, 65, 3);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1070, 'Placards', 2, 66, 3);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1071, 'Téléphone', 2, 67, 3);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1072, 'Lave-linge', 2, 69, 3);"
                        + "INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) VALUES (1073, 'Sèche-linge', 2, 70, 3);");
                // The whole script goes through this one statement. If it fails, the exception is
                // shown and the per-field blocks below still run.
                pstmt1.executeUpdate();
                pstmt1.close();
            } catch (SQLException sqlE) {
                ExceptionManager.showException(sqlE);
            }

            try {
                // Each combo-box field is inserted with an explicit DES_NUM and its generated key
                // is read back; the values that follow are tied to it through TVC_NUM_ELEMENT.
                pstmt1 = connect.prepareStatement("INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) "
                        + "VALUES (1012, 'Modalités charges locataire *', 5, 58, 2);", Statement.RETURN_GENERATED_KEYS);
                pstmt1.executeUpdate();
                ResultSet result = pstmt1.getGeneratedKeys();
                if (result.next()) {
                    numModalite = result.getInt(1);
                }
                // The description number is spliced into the SQL text. Here TVC_VALEUR 1, 2 and 3
                // are the stored codes of the three modalities.
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numModalite + ",'Forfait Mensuelles', 1);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numModalite + ",'Prévisionnelles Mensuelles avec Régulation annuelle', 2);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numModalite + ",'Remboursement annuel par le locataire', 3);");
                pstmt1.executeUpdate();
                pstmt1.close();
            } catch (SQLException sqlE) {
                ExceptionManager.showException(sqlE);
            }

            try {
                pstmt1 = connect.prepareStatement("INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) "
                        + "VALUES (1006,'Situation', 5, 30, 2);", Statement.RETURN_GENERATED_KEYS);
                pstmt1.executeUpdate();
                ResultSet result = pstmt1.getGeneratedKeys();
                if (result.next()) {
                    numSituation = result.getInt(1);
                }
                // Same pattern for the situation field, except that TVC_VALEUR holds lowercase
                // text rather than a number.
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numSituation + ",'Montage', 'montage');"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numSituation + ",'Mer', 'mer');"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numSituation + ",'Campagne', 'campagne');"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numSituation + ",'Ville', 'ville');");
                pstmt1.executeUpdate();
                pstmt1.close();
            } catch (SQLException sqlE) {
                ExceptionManager.showException(sqlE);
            }

            try {
                pstmt1 = connect.prepareStatement("INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) "
                        + "VALUES (1005, 'Orientation', 5, 19, 2);", Statement.RETURN_GENERATED_KEYS);
                pstmt1.executeUpdate();
                ResultSet result = pstmt1.getGeneratedKeys();
                if (result.next()) {
                    numOrientation = result.getInt(1);
                }
                // Orientation values store uppercase text as TVC_VALEUR.
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numOrientation + ",'Nord', 'NORD');"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numOrientation + ",'Sud', 'SUD');"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numOrientation + ",'Est', 'EST');"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numOrientation + ",'Ouest', 'OUEST');");
                pstmt1.executeUpdate();
                pstmt1.close();
            } catch (SQLException sqlE) {
                ExceptionManager.showException(sqlE);
            }

            try {
                pstmt1 = connect.prepareStatement("INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) "
                        + "VALUES (1004,  'Type de cuisine *', 5, 18, 2);", Statement.RETURN_GENERATED_KEYS);
                pstmt1.executeUpdate();
                ResultSet result = pstmt1.getGeneratedKeys();
                if (result.next()) {
                    numTypeCuisine = result.getInt(1);
                }
                // Kitchen types take TVC_VALEUR 1 to 9 in list order.
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeCuisine + ",'aucune', 1);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeCuisine + ",'américaine', 2);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeCuisine + ",'séparée', 3);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeCuisine + ",'industrielle', 4);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeCuisine + ",'coin cuisine', 5);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeCuisine + ",'américain équipée', 6);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeCuisine + ",'séparée équipée', 7);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeCuisine + ",'coin cuisine équipé', 8);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeCuisine + ",'équipée', 9);");
                pstmt1.executeUpdate();
                pstmt1.close();
            } catch (SQLException sqlE) {
                ExceptionManager.showException(sqlE);
            }

            try {
                pstmt1 = connect.prepareStatement("INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) "
                        + "VALUES (1003,  'Type de chauffage *', 5, 17, 2);", Statement.RETURN_GENERATED_KEYS);
                pstmt1.executeUpdate();
                ResultSet result = pstmt1.getGeneratedKeys();
                if (result.next()) {
                    numTypeChauffage = result.getInt(1);
                }
                // The heating values are stored exactly as written; nothing in this class reads or
                // combines them.
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'Radiateur', 128);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'sol', 256);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'mixte', 384);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'gaz', 512);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'gaz radiateur', 640);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'gaz sol', 896);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'fuel', 1024);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'fuel radiateur', 1152);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'fuel sol', 1280);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'fuel mixte', 1408);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'électrique', 2048);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'électrique radiateur', 2176);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'électrique sol', 2304);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'électrique mixte', 2432);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'collectif', 4096);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'collectif radiateur', 4224);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'collectif sol', 4352);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'collectif mixte', 4480);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'collectif gaz', 4608);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'collectif gaz radiateur', 4736);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'collectif gaz sol', 4864);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'collectif gaz mixte', 4992);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'collectif fuel', 5120);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'collectif fuel radiateur', 5248);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'collectif fuel sol', 5376);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'collectif fuel mixte', 5504);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'collectif électrique', 6144);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'collectif életrique radiateur', 6272);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'collectif életrique sol', 6400);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'collectif électrique mixte', 6528);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'individuel', 8192);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'individuel radiateur', 8320);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'individuel sol', 8448);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'individuel mixte', 8576);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'individuel gaz', 8704);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'individuel gaz radiateur', 8832);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'individuel gaz sol', 8960);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'individuel gaz mixte', 9088);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'individuel fuel', 9216);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'individuel fuel radiateur', 9344);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'individuel fuel sol', 9472);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'individuel fuel mixte', 9600);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'individuel électrique', 10240);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'individuel électrique radiateur', 10368);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'individuel électrique sol', 10496);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'individuel électrique mixte', 10624);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'climatisation réversible', 16384);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'climatisation réversible centrale', 20480);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeChauffage + ",'climatisation réversible individuel', 24576);");
                pstmt1.executeUpdate();
                pstmt1.close();
            } catch (SQLException sqlE) {
                ExceptionManager.showException(sqlE);
            }

            try {
                pstmt1 = connect.prepareStatement("INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) "
                        + "VALUES (1002,  'Etage *', 5, 10, 2);", Statement.RETURN_GENERATED_KEYS);
                pstmt1.executeUpdate();
                ResultSet result = pstmt1.getGeneratedKeys();
                if (result.next()) {
                    numEtage = result.getInt(1);
                }
                // Floor values run from 0 to 20. The label for 0 is spelled out, and every other
                // label equals its number.
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numEtage + ",'\"0\" Rez-de-chaussée / Rez-de-jardin', 0);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numEtage + ",'1', 1);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numEtage + ",'2', 2);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numEtage + ",'3', 3);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numEtage + ",'4', 4);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numEtage + ",'5', 5);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numEtage + ",'6', 6);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numEtage + ",'7', 7);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numEtage + ",'8', 8);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numEtage + ",'9', 9);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numEtage + ",'10', 10);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numEtage + ",'11', 11);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numEtage + ",'12', 12);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numEtage + ",'13', 13);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numEtage + ",'14', 14);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numEtage + ",'15', 15);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numEtage + ",'16', 16);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numEtage + ",'17', 17);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numEtage + ",'18', 18);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numEtage + ",'19', 19);"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numEtage + ",'20', 20);");
                pstmt1.executeUpdate();
                pstmt1.close();
            } catch (SQLException sqlE) {
                ExceptionManager.showException(sqlE);
            }

            try {
                // The sub-type field is inserted before the type field and before any type value,
                // so numSousTypeBien is ready for the sub-type rows attached below. It gets no
                // value list of its own; its values are added only as children of type values.
                pstmt1 = connect.prepareStatement("INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) "
                        + "VALUES (1001,  'Sous-Type de bien', 5, 2, 2);", Statement.RETURN_GENERATED_KEYS);
                pstmt1.executeUpdate();
                ResultSet result = pstmt1.getGeneratedKeys();
                if (result.next()) {
                    numSousTypeBien = result.getInt(1);
                }
                pstmt1.close();
            } catch (SQLException sqlE) {
                ExceptionManager.showException(sqlE);
            }

            try {
                // Type de bien gets only its generated key here; its values follow, one per try
                // block.
                pstmt1 = connect.prepareStatement("INSERT INTO T_DESCRIPTION_DES (DES_NUM, DES_LIB, TCD_NUM, DES_ORDRE, DES_TGC_NUM) "
                        + "VALUES (1000, 'Type de bien *', 5, 1, 2);", Statement.RETURN_GENERATED_KEYS);
                pstmt1.executeUpdate();
                ResultSet result = pstmt1.getGeneratedKeys();
                if (result.next()) {
                    numTypeBien = result.getInt(1);
                }
                pstmt1.close();
            } catch (SQLException sqlE) {
                ExceptionManager.showException(sqlE);
            }

            try {
                // Type values with no sub-types are plain inserts; the ones with sub-types ask for
                // their generated key, as Boutique does below.
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeBien + ",'Appartement',1);");
                pstmt1.executeUpdate();
                pstmt1.close();
            } catch (SQLException sqlE) {
                ExceptionManager.showException(sqlE);
            }
            try {
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeBien + ",'Bâtiment',2);");
                pstmt1.executeUpdate();
                pstmt1.close();
            } catch (SQLException sqlE) {
                ExceptionManager.showException(sqlE);
            }
            try {
                // Boutique's own TVC_NUM, read back from the insert, becomes TVC_NUM_PRINCIPAL of
                // the sub-type Restauration, which is filed under numSousTypeBien. If no key comes
                // back, num stays 0 and the sub-type points at 0. Château, Immeuble, Local, Loft,
                // Maison, Terrain and inconnu follow the same parent-then-children order.
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeBien + ",'Boutique',3);", Statement.RETURN_GENERATED_KEYS);
                pstmt1.executeUpdate();
                ResultSet result = pstmt1.getGeneratedKeys();
                int num = 0;
                if (result.next()) {
                    num = result.getInt(1);
                }
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Restauration',3," + num + ");");
                pstmt1.executeUpdate();
                pstmt1.close();
            } catch (SQLException sqlE) {
                ExceptionManager.showException(sqlE);
            }
            try {
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeBien + ",'Bureaux',4);");
                pstmt1.executeUpdate();
                pstmt1.close();
            } catch (SQLException sqlE) {
                ExceptionManager.showException(sqlE);
            }
            try {
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeBien + ",'Château',5);", Statement.RETURN_GENERATED_KEYS);
                pstmt1.executeUpdate();
                ResultSet result = pstmt1.getGeneratedKeys();
                int num = 0;
                if (result.next()) {
                    num = result.getInt(1);
                }
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'domaine',4," + num + ");");
                pstmt1.executeUpdate();
                pstmt1.close();
            } catch (SQLException sqlE) {
                ExceptionManager.showException(sqlE);
            }
            try {
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeBien + ",'Hôtel particulier',7);");
                pstmt1.executeUpdate();
                pstmt1.close();
            } catch (SQLException sqlE) {
                ExceptionManager.showException(sqlE);
            }
            try {
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeBien + ",'Immeuble',8);", Statement.RETURN_GENERATED_KEYS);
                pstmt1.executeUpdate();
                ResultSet result = pstmt1.getGeneratedKeys();
                int num = 0;
                if (result.next()) {
                    num = result.getInt(1);
                }
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Immeuble commercial',6," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Immeuble de bureaux',6," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Immeuble mixte',6," + num + ");");
                pstmt1.executeUpdate();
                pstmt1.close();
            } catch (SQLException sqlE) {
                ExceptionManager.showException(sqlE);
            }
            try {
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeBien + ",'Local',9);", Statement.RETURN_GENERATED_KEYS);
                pstmt1.executeUpdate();
                ResultSet result = pstmt1.getGeneratedKeys();
                int num = 0;
                if (result.next()) {
                    num = result.getInt(1);
                }
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Local d''activités',7," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Local de stockage',7," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Entrepôt',3," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Programme',9," + num + ");");
                pstmt1.executeUpdate();
                pstmt1.close();
            } catch (SQLException sqlE) {
                ExceptionManager.showException(sqlE);
            }
            try {
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeBien + ",'Loft/atelier/surface',10);", Statement.RETURN_GENERATED_KEYS);
                pstmt1.executeUpdate();
                ResultSet result = pstmt1.getGeneratedKeys();
                int num = 0;
                if (result.next()) {
                    num = result.getInt(1);
                }
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Triplex',2," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Studette',2," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Loft',2," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Duplex',2," + num + ");");
                pstmt1.executeUpdate();
                pstmt1.close();
            } catch (SQLException sqlE) {
                ExceptionManager.showException(sqlE);
            }
            try {
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeBien + ",'Maison/villa',11);", Statement.RETURN_GENERATED_KEYS);
                pstmt1.executeUpdate();
                ResultSet result = pstmt1.getGeneratedKeys();
                int num = 0;
                if (result.next()) {
                    num = result.getInt(1);
                }
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'bastide',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'bastidon',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'bergerie',9," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'cabanon',9," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Chalet',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'corps de ferme',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'demeure',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'échoppe',3," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'maison ancienne',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'maison basque',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'maison charentaise',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'maison contemporaine',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'maison d''architecte',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Maison d''hôte',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Maison de loisirs',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'maison de maître',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'maison de village',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'maison de ville',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Maison en pierre',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'maison jumelée',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'maison landaise',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'maison longère',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Maison provençale',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Maison traditionnelle',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'manoir',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'mas',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'mazet',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'pavillon',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Riad',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'toulousaine',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'villa',1," + num + ");");
                pstmt1.executeUpdate();
                pstmt1.close();
            } catch (SQLException sqlE) {
                ExceptionManager.showException(sqlE);
            }
            try {
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeBien + ",'Parking/box',12);");
                pstmt1.executeUpdate();
                pstmt1.close();
            } catch (SQLException sqlE) {
                ExceptionManager.showException(sqlE);
            }
            try {
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeBien + ",'Terrain',13);", Statement.RETURN_GENERATED_KEYS);
                pstmt1.executeUpdate();
                ResultSet result = pstmt1.getGeneratedKeys();
                int num = 0;
                if (result.next()) {
                    num = result.getInt(1);
                }
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Projet (uniquement pour Construire)',9," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'propriété',9," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Terrain agricole',5," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Terrain commercial',5," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Terrain de loisirs',5," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Terrain industriel',5," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Terrain viticole',5," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Lotissement',9," + num + ");");
                pstmt1.executeUpdate();
                pstmt1.close();
            } catch (SQLException sqlE) {
                ExceptionManager.showException(sqlE);
            }
            try {
                // inconnu takes TVC_VALEUR 6, the number left free between Château and Hôtel
                // particulier, and carries the farm and estate sub-types.
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeBien + ",'inconnu',6);", Statement.RETURN_GENERATED_KEYS);
                pstmt1.executeUpdate();
                ResultSet result = pstmt1.getGeneratedKeys();
                int num = 0;
                if (result.next()) {
                    num = result.getInt(1);
                }
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Exploitation agricole',5," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Exploitation viticole',5," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'ferme',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Fermette',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'grange',1," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Île',9," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'moulin',9," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Propriété de chasse',9," + num + ");"
                        + "INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR, TVC_NUM_PRINCIPAL) VALUES (" + numSousTypeBien + ",'Propriété équestre',9," + num + ");");
                pstmt1.executeUpdate();
                pstmt1.close();
            } catch (SQLException sqlE) {
                ExceptionManager.showException(sqlE);
            }
            try {
                pstmt1 = connect.prepareStatement("INSERT INTO T_VALCOMBOBOX_TVC  (TVC_NUM_ELEMENT, TVC_LIBELLE,TVC_VALEUR) VALUES (" + numTypeBien + ",'Maison avec terrain',14);");
                pstmt1.executeUpdate();
                pstmt1.close();
            } catch (SQLException sqlE) {
                ExceptionManager.showException(sqlE);
            }

            try {
                // Each new rubric category is linked to a fixed existing rubric number and marked
                // as that category's favourite; the category number comes from the generated key.
                pstmt1 = connect.prepareStatement("INSERT INTO T_CATEGORIERUBRIQUE_CRU (CRU_LIB) VALUES ('Part honoraires état des lieux');", Statement.RETURN_GENERATED_KEYS);
                pstmt1.executeUpdate();
                ResultSet result = pstmt1.getGeneratedKeys();
                int num = 0;
                if (result.next()) {
                    num = result.getInt(1);
                }
                pstmt1 = connect.prepareStatement("INSERT INTO T_LIAISONCATEGORIERUBRIQUE_LCR (CRU_NUM, RUB_NUM, LCR_FAVORI) VALUES (" + num + ", 21, true);");
                pstmt1.executeUpdate();
                pstmt1.close();
            } catch (SQLException sqlE) {
                ExceptionManager.showException(sqlE);
            }

            try {
                pstmt1 = connect.prepareStatement("INSERT INTO T_CATEGORIERUBRIQUE_CRU ( CRU_LIB) VALUES ('Honoraires à la charges du locataire');", Statement.RETURN_GENERATED_KEYS);
                pstmt1.executeUpdate();
                ResultSet result = pstmt1.getGeneratedKeys();
                int num = 0;
                if (result.next()) {
                    num = result.getInt(1);
                }
                pstmt1 = connect.prepareStatement("INSERT INTO T_LIAISONCATEGORIERUBRIQUE_LCR (CRU_NUM, RUB_NUM, LCR_FAVORI) VALUES (" + num + ", 20, true);");
                pstmt1.executeUpdate();
                pstmt1.close();
                // On success the connection is closed here, at the end of the last block.
                connect.close();

                connexionH2.closeConnection();
            } catch (SQLException sqlE) {
                ExceptionManager.showException(sqlE);
                // On a failure in this last block, the connection is closed here instead.
                connexionH2.closeConnection();
            }

            // The alert appears whenever the adding branch ran, even if some of the blocks above
            // failed.
            MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Champs ajoutés !", ButtonType.OK);
            alert.showAndWait();
        } else {
            // Reached when the fields already exist or the probe failed: only the connection is
            // closed, with no message.
            connexionH2.closeConnection();
        }
    }

    /**
     * Imports a FEC file exported as semicolon-separated CSV into the accounting, inside a
     * background Task. Every data line after the header becomes one ledger line; its journal,
     * account and écriture are looked up first and created when missing. Écritures are matched by
     * label, so lines sharing a label end up under one écriture. An exception stops the import at
     * that line, lines already written are not undone here, and the task returns true either way.
     */
    public void importFichierFec() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Chemin fichier FEC");
        //pour récupérer que les fichiers de extension .csv
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Fichiers CSV (*.csv)", "*.csv");
        fileChooser.getExtensionFilters().add(extFilter);
        File file = fileChooser.showOpenDialog(new Stage());
        if (file != null) {
            Task task = new Task() {

                @Override
                protected Object call() throws Exception {
                    updateMessage("Choix du fichier...");
                    updateMessage("Lecture du fichier");
                    // All lines are read into memory before the import starts, so the progress
                    // total is known from the first line.
                    List<String[]> lignes = new ArrayList<>();
                    try {
                        BufferedReader br = null;
                        FileReader fr1 = null;
                        // FileReader decodes with the platform default charset, so a file saved in
                        // another encoding can garble accented labels.
                        fr1 = new FileReader(file);
                        br = new BufferedReader(fr1);
                        String ligneFichier = "";
                        try {
                            //Ce readline ne prendra pas les en-têtes du fichier csv
                            br.readLine();
                            while ((ligneFichier = br.readLine()) != null) {
                                // String.split drops trailing empty fields, so a line ending in
                                // empty columns gives Fec.readObject a shorter array.
                                lignes.add(ligneFichier.split(";"));
                            }
                        } finally {
                            br.close();
                        }
                        updateMessage("Import en cours");
                        int i = 1;
                        for (String[] ligne : lignes) {
                            // Progress counts lines from 1 to the total; for example, it reads 3
                            // of 120 when the third line starts.
                            updateProgress(i, lignes.size());
                            Fec fec = new Fec();
                            fec.readObject(ligne);
                            // Journals are looked up by code. A missing journal, or one numbered
                            // 0, is created from the line's journal code and label.
                            Journal journal = DAOFactory.getJournalDAO().find(fec.getCodeJournal());
                            if (journal == null || journal.getNum() == 0) {
                                journal = new Journal();
                                journal.setCode(fec.getCodeJournal());
                                journal.setLib(fec.getLibelleJournal());
                                updateMessage("Création du journal " + journal.getCode());
                                DAOFactory.getJournalDAO().create(journal);
                            }
                            // An account missing for this general and auxiliary pair is created as
                            // type "A", labelled with the auxiliary label and linked to person 0.
                            // Its general account, with auxiliary "00000000" and type "C", is
                            // created beside it only if that pair does not exist yet.
                            PlanComptable pco = DAOFactory.getPlanComptableDAO().find(fec.getNumCompte(), fec.getNumCompteAuxiliaire());
                            if (pco == null || pco.getNumPlanComptable() == 0) {
                                pco = new PlanComptable();
                                PlanComptable pcoGeneral = new PlanComptable();
                                pco.setNumCompteAuxiliaire(fec.getNumCompteAuxiliaire());
                                pcoGeneral.setNumCompteAuxiliaire("00000000");
                                pco.setNumCompteGeneral(fec.getNumCompte());
                                pcoGeneral.setNumCompteGeneral(fec.getNumCompte());
                                pco.setLib(fec.getLibelleCompteAuxiliaire());
                                pcoGeneral.setLib(fec.getLibelleCompte());
                                Personne per = new Personne();
                                per.setNum(0);
                                pco.setLaPersonne(per);
                                pcoGeneral.setLaPersonne(per);
                                pco.setType("A");
                                pcoGeneral.setType("C");
                                if (DAOFactory.getPlanComptableDAO().find(pcoGeneral.getNumCompteGeneral(), pcoGeneral.getNumCompteAuxiliaire()) == null) {
                                    DAOFactory.getPlanComptableDAO().create(pcoGeneral);
                                }
                                updateMessage("Création du compte " + pco.getNumCompteGeneral() + " " + pco.getNumCompteAuxiliaire());
                                DAOFactory.getPlanComptableDAO().create(pco);
                            }
                            // The écriture is looked up by label in the whole accounting, so a
                            // line can join an écriture created outside this import. The first
                            // line with a new label creates the écriture, and its date and journal
                            // then hold for every later line with that label.
                            Ecriture ecr = DAOFactory.getEcritureDAO().findByLib(fec.getLibelleEcriture());
                            if (ecr == null || ecr.getNum() == 0) {
                                ecr = new Ecriture();
                                // Characters 0-3, 4-5 and 6-7 of the line's date are read as year,
                                // month and day, and the result serves as both entry and écriture
                                // date. A date not in that eight-digit form throws here and stops
                                // the import.
                                int year = Integer.valueOf(fec.getDateEcriture().substring(0, 4));
                                int month = Integer.valueOf(fec.getDateEcriture().substring(4, 6));
                                int day = Integer.valueOf(fec.getDateEcriture().substring(6, 8));
                                LocalDate date = LocalDate.of(year, month, day);
                                ecr.setDateEcriture(date);
                                ecr.setDateSaisie(date);
                                ecr.setLeJournal(journal);
                                ecr.setAction("");
                                ecr.setLettrage(fec.getLettrageEcriture());
                                ecr.setLib(fec.getLibelleEcriture());
                                updateMessage("Création de l'écriture " + ecr.getLib());
                                // The object returned by create, not the one built above, is
                                // attached to the ledger line.
                                ecr = DAOFactory.getEcritureDAO().create(ecr);
                            }
                            LigneEcritureDetaillee lcr = new LigneEcritureDetaillee();
                            lcr.setLecriture(ecr);
                            lcr.setLePlanComptable(pco);
                            // Amounts may use a decimal comma, which is replaced by a dot before
                            // parsing, so "1234,56" becomes 1234.56.
                            lcr.setMontantDebit(new BigDecimalCompta(fec.getMontantDebit().replace(",", ".")));
                            lcr.setMontantCredit(new BigDecimalCompta(fec.getMontantCredit().replace(",", ".")));
                            lcr.setLib(fec.getLibelleEcriture());
                            // The tenant is attached by code only, taken from the line's
                            // supporting-document reference.
                            Locataire locataire = new Locataire();
                            locataire.setCode(fec.getReferencePieceJustificative());
                            lcr.setLeLocataire(locataire);
                            DAOFactory.getLigneEcritureDAO().create(lcr);
                            i++;
                        }
                    } catch (Exception e) {
                        // Any failure, from reading the file to a single bad line, is shown once,
                        // and the lines after it are not imported.
                        ExceptionManager.showException(e);
                    }
                    return true;
                }
            };
            Tache.pleaseWait(task);
        }
    }

    /**
     * Swaps the rubric of validated, selected reddition lines whose amount is on the wrong side
     * for the rubric's sign. A rubric whose type contains "-" on a line with a receipt above 0 is
     * replaced by the rubric with the same label and a type ending in "+". The reverse happens for
     * "+" with an expense above 0. Lines with no rubric of the opposite sign under that label keep
     * theirs, and nothing is shown when the run ends.
     */
    public void rubriquesRedditions() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        Connection connect = connexionH2.getConnection("metier");
        try {
            PreparedStatement pstmt = connect.prepareStatement("SELECT LRD.LRD_NUM,RUB.RUB_NUM,LRD_MONTANTDEPENSE,LRD_MONTANTRECETTE,RUB_TYPE,RUB_LIB "
                    + "FROM T_LIGNEREDDITIONREGLEMENT_LRG LRG INNER JOIN T_LIGNEREDDITION_LRD LRD ON LRG.LRD_NUM=LRD.LRD_NUM INNER JOIN T_REGLEMENTLOCATAIRE_REG REG ON LRG.REG_NUM=REG.REG_NUM "
                    + "INNER JOIN T_DETAILLOCREDDITION_DLO DLO ON LRG.DLO_NUM=DLO.DLO_NUM INNER JOIN T_DETAILLOTREDDITION_DLL DLL ON DLO.DLL_NUM=DLL.DLL_NUM "
                    + "INNER JOIN T_REDDITION_RED RED ON DLL.RED_NUM=RED.RED_NUM INNER JOIN T_RUBRIQUE_RUB RUB ON LRG.RUB_NUM=RUB.RUB_NUM "
                    + "WHERE RED_SELECTED=TRUE AND RED_VALIDE=TRUE ");
            // The two lookups and the UPDATE are prepared once and reused for every row, with only
            // their parameters changing.
            PreparedStatement pstmtRubriqueNegative = connect.prepareStatement("SELECT RUB_NUM FROM T_RUBRIQUE_RUB WHERE RUB_TYPE LIKE '%-' AND RUB_LIB=?");
            PreparedStatement pstmtRubriquePositive = connect.prepareStatement("SELECT RUB_NUM FROM T_RUBRIQUE_RUB WHERE RUB_TYPE LIKE '%+' AND RUB_LIB=?");
            PreparedStatement pstmtUpdate = connect.prepareStatement("UPDATE T_LIGNEREDDITIONREGLEMENT_LRG SET RUB_NUM=? WHERE LRD_NUM=?");
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                int numLigne = rs.getInt("LRD_NUM");
                Rubrique rub = new Rubrique();
                rub.setNumProp(rs.getInt("RUB_NUM"));
                rub.setLibProp(rs.getString("RUB_LIB"));
                rub.setTypeProp(rs.getString("RUB_TYPE"));
                BigDecimalCompta montantDepense = new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTDEPENSE"));
                BigDecimalCompta montantRecette = new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTRECETTE"));
                // For example, a line with expense 0 and receipt 80 on a rubric typed with "-"
                // qualifies, while the same line on a "+" rubric does not.
                if ((rub.getTypeProp().contains("-") && (montantRecette.compareTo(BigDecimal.ZERO) == 1))
                        || (rub.getTypeProp().contains("+") && (montantDepense.compareTo(BigDecimal.ZERO) == 1))) {
                    if (rub.getTypeProp().contains("-")) {
                        pstmtRubriquePositive.setString(1, rub.getLibProp());
                        ResultSet rsRub = pstmtRubriquePositive.executeQuery();
                        // If several rubrics share the label and the opposite sign, each is
                        // written in turn and the last one stays.
                        while (rsRub.next()) {
                            pstmtUpdate.setInt(1, rsRub.getInt("RUB_NUM"));
                            pstmtUpdate.setInt(2, numLigne);
                            pstmtUpdate.executeUpdate();
                        }
                    } else {
                        pstmtRubriqueNegative.setString(1, rub.getLibProp());
                        ResultSet rsRub = pstmtRubriqueNegative.executeQuery();
                        while (rsRub.next()) {
                            pstmtUpdate.setInt(1, rsRub.getInt("RUB_NUM"));
                            pstmtUpdate.setInt(2, numLigne);
                            pstmtUpdate.executeUpdate();
                        }
                    }
                }
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Recomputes the paid status of every quittance from its tenant payment lines. The payments on
     * a quittance's lines are summed, with "+" rubrics counting positive and "-" rubrics negative,
     * judged by the second character of RUB_TYPE. QUI_ESTREGLEE becomes 2 when that sum reaches
     * the quittance amount, 1 when it is above 0 but short, and 0 otherwise. Quittances with no
     * lines keep their status.
     */
    public void appelsRegles() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        Connection connect = connexionH2.getConnection("metier");
        try {
            PreparedStatement pstmt = connect.prepareStatement(" SELECT QUI_NUM, QUI_MONTANT "
                    + " FROM T_QUITTANCE_QUI ");
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                int quiNum = rs.getInt("QUI_NUM");
                BigDecimalCompta quiMontant = new BigDecimalCompta(rs.getBigDecimal("QUI_MONTANT"));
                String lquNum = "";
                BigDecimalCompta lreMontant = new BigDecimalCompta(0.0);
                String in = "";
                PreparedStatement pstmt1 = connect.prepareStatement(" SELECT LQU_NUM, LQU_MONTANT "
                        + " FROM T_LIGNEQUITTANCE_LQU "
                        + " WHERE QUI_NUM = ? ");
                pstmt1.setInt(1, quiNum);
                ResultSet rs1 = pstmt1.executeQuery();
                while (rs1.next()) {
                    lquNum += rs1.getInt("LQU_NUM") + ", ";
                }
                if (!lquNum.isEmpty()) {
                    in = lquNum.substring(0, lquNum.length() - 2);
                    PreparedStatement pstmt2 = connect.prepareStatement(" SELECT SUM(CASE SUBSTR(RUB_TYPE, 2, 1) "
                            + "WHEN '+' THEN CASE WHEN LRE_MONTANTPAYE IS NULL THEN 0 ELSE LRE_MONTANTPAYE END "
                            + "ELSE 0 END) - "
                            + " SUM(CASE SUBSTR(RUB_TYPE, 2, 1) WHEN '-' THEN LRE_MONTANTPAYE ELSE 0 END) AS MONTANT "
                            + " FROM T_LIGNEREGLEMENTLOCATAIRE_LRE LRE "
                            + " INNER JOIN T_LIGNEQUITTANCE_LQU LQU ON LQU.LQU_NUM = LRE.LQU_NUM "
                            + " INNER JOIN T_RUBRIQUE_RUB RUB ON LQU.RUB_NUM = RUB.RUB_NUM "
                            + " WHERE LRE.LQU_NUM IN ( " + in + " ) ");
                    ResultSet rs2 = pstmt2.executeQuery();
                    if (rs2.next()) {
                        lreMontant = new BigDecimalCompta(rs2.getBigDecimal("MONTANT"));
                        // For a quittance of 600, paid 600 or 650 gives 2, paid 250 gives 1, and
                        // paid 0 or a negative net gives 0.
                        if (quiMontant.compareTo(lreMontant) == 0 || quiMontant.compareTo(lreMontant) == -1) {
                            PreparedStatement pstmt3 = connect.prepareStatement(" UPDATE T_QUITTANCE_QUI "
                                    + " SET QUI_ESTREGLEE = 2 "
                                    + " WHERE QUI_NUM = ? ");
                            pstmt3.setInt(1, quiNum);
                            pstmt3.executeUpdate();
                        } else if (lreMontant.compareTo(new BigDecimalCompta(0.0)) == 1 && lreMontant.compareTo(quiMontant) == -1) {
                            PreparedStatement pstmt3 = connect.prepareStatement(" UPDATE T_QUITTANCE_QUI "
                                    + " SET QUI_ESTREGLEE = 1 "
                                    + " WHERE QUI_NUM = ? ");
                            pstmt3.setInt(1, quiNum);
                            pstmt3.executeUpdate();
                        } else {
                            PreparedStatement pstmt3 = connect.prepareStatement(" UPDATE T_QUITTANCE_QUI "
                                    + " SET QUI_ESTREGLEE = 0 "
                                    + " WHERE QUI_NUM = ? ");
                            pstmt3.setInt(1, quiNum);
                            pstmt3.executeUpdate();
                        }
                    }
                }
            }
            MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Vérifications effectuées !", ButtonType.OK);
            alert.showAndWait();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Opens the bank reconciliation deletion screen in its own new Stage with a 400 by 250 minimum
     * size, then fills its lists through majComboBox.
     */
    public void supprimerRappro() {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/app/maintenance/supprimerRappro.fxml"));
        GridPane view = new GridPane();
        try {
            view = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        SupprimerRapproController srbController = loader.getController();

        Stage stage = new Stage();
        stage.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
        Scene scene = new Scene(view);
        stage.setScene(scene);
        stage.setTitle("Suppression rapprochement bancaire");
        stage.toFront();
        stage.setFullScreen(false);
        stage.setResizable(true);
        stage.setMinHeight(250);
        stage.setMinWidth(400);
        stage.show();
        srbController.majComboBox();
    }


    /**
     * Lists the tenant payments that have no écriture in a screen where the user can pick some to
     * rebuild. The FXML is loaded and the shared stage prepared at once, but the stage is shown
     * only when the search ends. The Task checks every payment with findEcrReglement and adds
     * those without an écriture to the controller's regDAO list. It then fills the table and shows
     * the window on the JavaFX thread.
     */
    public void recreerComptaReg() {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/app/maintenance/RecreerComptaReglement.fxml"));
        GridPane view = new GridPane();
        try {
            view = (GridPane) loader.load();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        }
        RecreerComptaReglementController rcrController = loader.getController();
        // This uses the instance-level stage, so opening this screen replaces whatever scene that
        // stage held from suppReddition or recreerComptaRed.
        stage.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
        Scene scene = new Scene(view);
        stage.setScene(scene);
        stage.setTitle("Sélection de reglements");
        stage.toFront();
        stage.setFullScreen(false);
        stage.setResizable(false);
        stage.setHeight(700);
        stage.setWidth(1000);

        Task task = new Task() {
            @Override
            protected Object call() throws Exception {
                try {
                    updateMessage("Recherche...");
                    List<ReglementLocataire> liste = DAOFactory.getReglementLocataireDAO().getListeObj();
                    for (ReglementLocataire reg : liste) {
                        if (!DAOFactory.getEcritureDAO().findEcrReglement(reg)) {
                            // regDAO is filled from inside the Task before the table is
                            // initialized, so the table starts with the full list.
                            rcrController.regDAO.add(reg);
                        }
                    }
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            // The table is built and the window shown together on the JavaFX
                            // application thread, so the screen opens with the list already
                            // loaded.
                            rcrController.initializeTvReglement();
                            stage.show();
                        }
                    });

                } catch (Exception ex) {
                    ExceptionManager.showException(ex);
                }
                return true;
            }
        };
        // The back-reference is set before the Task is handed over, so it is in place by the time
        // the window can be used.
        rcrController.methodesUtilitaires = this;
        Tache.pleaseWait(task);
    }

    /**
     * Opens the reddition deletion screen on the shared stage. Unlike recreerComptaRed, it shows
     * the window and fills the table at once on the calling thread, then gives the controller its
     * back-reference.
     */
    public void suppReddition() {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/app/maintenance/SuppReddition.fxml"));
        GridPane view = new GridPane();
        try {
            view = (GridPane) loader.load();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        }
        SuppRedditionController srController = loader.getController();
        stage.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
        Scene scene = new Scene(view);
        stage.setScene(scene);
        stage.setTitle("Sélection de redditions");
        stage.toFront();
        stage.setFullScreen(false);
        stage.setResizable(false);
        stage.setHeight(700);
        stage.setWidth(1000);
        stage.show();
        srController.initializeTvReddition();
        srController.methodesUtilitaires = this;
    }

    /**
     * Same flow as recreerComptaReg, for redditions. The list comes from findRedditionLeger(true),
     * and each reddition without an écriture is added to the controller's redDAO list. The table
     * is then filled and the shared stage shown through Platform.runLater.
     */
    public void recreerComptaRed() {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/app/maintenance/RecreerComptaReddition.fxml"));
        GridPane view = new GridPane();
        try {
            view = (GridPane) loader.load();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        }
        RecreerComptaRedditionController rcrController = loader.getController();
        stage.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
        Scene scene = new Scene(view);
        stage.setScene(scene);
        stage.setTitle("Sélection de redditions");
        stage.toFront();
        stage.setFullScreen(false);
        stage.setResizable(false);
        stage.setHeight(700);
        stage.setWidth(1000);

        Task task = new Task() {
            @Override
            protected Object call() throws Exception {
                try {
                    updateMessage("Recherche...");
                    List<newReddition> listeTemp = DAOFactory.getPreparationRedditionDAO().findRedditionLeger(true);
                    for (newReddition red : listeTemp) {
                        if (!DAOFactory.getEcritureDAO().findEcrReddition(red)) {
                            rcrController.redDAO.add(red);
                        }
                    }
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            rcrController.initializeTvReddition();
                            stage.show();
                        }
                    });

                } catch (Exception ex) {
                    ExceptionManager.showException(ex);
                }
                return true;
            }
        };
        rcrController.methodesUtilitaires = this;
        Tache.pleaseWait(task);
    }

    /**
     * Opens the insurance preparation deletion screen in its own new Stage, sized at least 400 by
     * 250, and calls majComboBox once it is shown.
     */
    public void supprimerPreparationAssurance() {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/app/maintenance/supprimerPreparationAssurance.fxml"));
        GridPane view = new GridPane();
        try {
            view = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        SupprimerPreparationAssuranceController srbController = loader.getController();

        Stage stage = new Stage();
        stage.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
        Scene scene = new Scene(view);
        stage.setScene(scene);
        stage.setTitle("Suppression Préparation Assurance");
        stage.toFront();
        stage.setFullScreen(false);
        stage.setResizable(true);
        stage.setMinHeight(250);
        stage.setMinWidth(400);
        stage.show();
        srbController.majComboBox();
    }

    /**
     * Stores in each active tenant's LOC_DEPOTGARANTIEPRO the total paid on the favourite rubric
     * of the DEPOTDEGARANTIEREVERSE category. The column is first set to 0 for every tenant, so
     * tenants with no such payment end at 0 instead of keeping an earlier figure. For example,
     * payments of 300 and 200 on that rubric give 500.
     */
    public void updateDGReverse() {
        Rubrique rub = DAOFactory.getCategorieRubriqueDAO().findRubriqueFavorieByCategorie(ListeCategorieRubrique.DEPOTDEGARANTIEREVERSE);
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // The payment tables are LEFT JOINed, but the condition on RUB_NUM keeps only rows
            // that reached a payment line on that rubric, so a tenant without one produces no row.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT LOC.PER_NUM, SUM(LRE_MONTANTPAYE) LRE_MONTANTPAYE  "
                    + "FROM T_LOCATAIRE_LOC LOC  "
                    + "INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = LOC.PER_NUM  "
                    + "LEFT JOIN T_REGLEMENTLOCATAIRE_REG REG ON REG.PER_NUM = LOC.PER_NUM  "
                    + "LEFT JOIN T_LIGNEREGLEMENTLOCATAIRE_LRE LRE ON LRE.REG_NUM = REG.REG_NUM  "
                    + "LEFT JOIN T_LIGNEQUITTANCE_LQU LQU ON LRE.LQU_NUM = LQU.LQU_NUM  "
                    + "WHERE PER_ACTIF = TRUE  "
                    + "AND RUB_NUM = ?  "
                    + "GROUP BY LOC.PER_NUM ");
            pstmt.setInt(1, rub.getNumProp());
            ResultSet rs = pstmt.executeQuery();
            // The reset runs after the query has executed but before its rows are read, and on the
            // same connection.
            PreparedStatement pstmt3 = connect.prepareStatement(" UPDATE T_LOCATAIRE_LOC "
                    + "SET  LOC_DEPOTGARANTIEPRO = 0.00 ");
            pstmt3.executeUpdate();
            PreparedStatement pstmt2 = connect.prepareStatement(" UPDATE T_LOCATAIRE_LOC "
                    + "SET  LOC_DEPOTGARANTIEPRO = ? "
                    + " WHERE PER_NUM = ? ");
            while (rs.next()) {
                pstmt2.setBigDecimal(1, rs.getBigDecimal("LRE_MONTANTPAYE"));
                pstmt2.setInt(2, rs.getInt("PER_NUM"));
                pstmt2.executeUpdate();
            }
            MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Informations mises à jour", ButtonType.OK);
            alert.showAndWait();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Creates a mailing folder for every tenant, owner and lot, all under the company's
     * "Proprietaires" folder. Tenants get Publipostage_Locataires, owners
     * Publipostage_Proprietaires and lots Publipostage_Lots, each inside the folder named by the
     * record's PER_DOSSIER or LOT_DOSSIER. majCheminsDossiers runs first, with its own company
     * check and confirmation, and this method goes on to create the folders whatever the answer.
     */
    public void creerDossierPublipostageLocataire() {
        majCheminsDossiers();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmtLocataires = connect.prepareStatement(" SELECT PER.PER_NUM, PER_DOSSIER  "
                    + "FROM T_PERSONNE_PER PER  "
                    + "INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = PER.PER_NUM ");
            ResultSet rsLocataires = pstmtLocataires.executeQuery();
            while (rsLocataires.next()) {
                // For example, documents root D, company folder S and person folder P give
                // D/S/Proprietaires/P/Publipostage_Locataires, joined with the platform separator.
                DirTools.Create(Parametre.getMyInstance().getCheminDocuments()
                        + File.separator + SocieteController.getMySociete().getCheminDoc()
                        + File.separator + "Proprietaires"
                        + File.separator + rsLocataires.getString("PER_DOSSIER")
                        + File.separator + "Publipostage_Locataires");
            }

            PreparedStatement pstmtProprietaires = connect.prepareStatement(" SELECT PER.PER_NUM, PER_DOSSIER  "
                    + "FROM T_PERSONNE_PER PER  "
                    + "INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = PER.PER_NUM ");
            ResultSet rsProprietaires = pstmtProprietaires.executeQuery();
            while (rsProprietaires.next()) {
                DirTools.Create(Parametre.getMyInstance().getCheminDocuments()
                        + File.separator + SocieteController.getMySociete().getCheminDoc()
                        + File.separator + "Proprietaires"
                        + File.separator + rsProprietaires.getString("PER_DOSSIER")
                        + File.separator + "Publipostage_Proprietaires");
            }
            PreparedStatement pstmtLots = connect.prepareStatement(" SELECT LOT_DOSSIER  "
                    + "FROM T_LOT_LOT ");
            ResultSet rsLots = pstmtLots.executeQuery();
            while (rsLots.next()) {
                DirTools.Create(Parametre.getMyInstance().getCheminDocuments()
                        + File.separator + SocieteController.getMySociete().getCheminDoc()
                        + File.separator + "Proprietaires"
                        + File.separator + rsLots.getString("LOT_DOSSIER")
                        + File.separator + "Publipostage_Lots");
            }
            MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Dossiers créés", ButtonType.OK);
            alert.showAndWait();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Opens the organisme transfer preparation screen in its own new Stage, not resizable and with
     * a 500 by 250 minimum size, then fills its lists through majComboBox.
     */
    public void gererPrepaVirementOrg() {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/app/maintenance/gererPrepaVirementOrg.fxml"));
        GridPane view = new GridPane();
        try {
            view = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        GererPrepaVirementOrgController gererPrepaVirementOrg = loader.getController();
        Stage stage = new Stage();
        stage.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
        Scene scene = new Scene(view);
        stage.setScene(scene);
        stage.setTitle("Gérer préparation virement organisme");
        stage.toFront();
        stage.setFullScreen(false);
        stage.setResizable(false);
        stage.setMinHeight(250);
        stage.setMinWidth(500);
        stage.show();
        gererPrepaVirementOrg.majComboBox();
    }

    /**
     * Opens the insurance preparation accounting screen the same way as gererPrepaVirementOrg,
     * with a non-resizable window and majComboBox called after show().
     */
    public void refaireComptaPrepaAss() {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/app/maintenance/refaireComptaPrepaAss.fxml"));
        GridPane view = new GridPane();
        try {
            view = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        RefaireComptaPrepaAssController refaireComptaPrepaAssController = loader.getController();
        Stage stage = new Stage();
        stage.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
        Scene scene = new Scene(view);
        stage.setScene(scene);
        stage.setTitle("Compta préparation assurance");
        stage.toFront();
        stage.setFullScreen(false);
        stage.setResizable(false);
        stage.setMinHeight(250);
        stage.setMinWidth(500);
        stage.show();
        refaireComptaPrepaAssController.majComboBox();
    }

    /**
     * Sets each tenant's agency AGE_NUM to that of the owner of a lot the tenant inhabits, found
     * through T_HABITER_HAB, T_LOT_LOT and T_PROPRIETAIRE_PRO. Tenants with no inhabited lot keep
     * their agency, and no message is shown at the end.
     */
    public void affecterAgenceLocataire() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmtLocataires = connect.prepareStatement(" SELECT PER.PER_NUM  "
                    + "FROM T_PERSONNE_PER PER  "
                    + "INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = PER.PER_NUM ");
            ResultSet rsLocataires = pstmtLocataires.executeQuery();
            while (rsLocataires.next()) {
                PreparedStatement pstmtProprietaire = connect.prepareStatement("SELECT AGE_NUM FROM T_PERSONNE_PER PER INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM=PER.PER_NUM "
                        + "INNER JOIN T_LOT_LOT LOT ON LOT.PER_NUM=PRO.PER_NUM INNER JOIN T_HABITER_HAB HAB ON LOT.LOT_NUM=HAB.LOT_NUM WHERE HAB.PER_NUM=? ");
                pstmtProprietaire.setInt(1, rsLocataires.getInt("PER_NUM"));
                ResultSet rsProprietaire = pstmtProprietaire.executeQuery();
                // When a tenant inhabits lots of several owners, each matching row runs its UPDATE
                // in turn and the last one read stays.
                while (rsProprietaire.next()) {
                    PreparedStatement pstmtUpdate = connect.prepareStatement("UPDATE T_PERSONNE_PER SET AGE_NUM=? WHERE PER_NUM=?");
                    pstmtUpdate.setInt(1, rsProprietaire.getInt("AGE_NUM"));
                    pstmtUpdate.setInt(2, rsLocataires.getInt("PER_NUM"));
                    pstmtUpdate.executeUpdate();
                }
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }
}
