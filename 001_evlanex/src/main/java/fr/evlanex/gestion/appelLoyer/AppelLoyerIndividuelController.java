/*
 * Backs the screen for one Locataire's Appel: picking a Locataire fills the Appel combo, and
 * picking an Appel loads it and its LigneAppel rows into the nested appelController and
 * rubriqueController. Creation starts in ajouter, a looping dialog for the Locataire, the period
 * and an optional prorated matrix, and continues through detailsAppel. valider runs majObjAppel
 * and then updateOrCreate, which writes the Appel, its lines, its accounting Ecriture records and
 * a history line. The collapsible toolbar drives PDF output through determinerTypePDF and
 * genererPDF, and envoiMail attaches that PDF to a merged mail. Fields such as myAppel,
 * myOldAppel, montantRegle and action carry state between these calls, so details or ajouter must
 * run before validating, printing or mailing.
 */
package fr.evlanex.gestion.appelLoyer;

import fr.evlanex.app.champDeFusion.Fusion;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.mail.PieceJointe;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.reporting.PDF;
import fr.evlanex.app.texte.Texte;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.assurance.LignePreparationAssurance;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.editionDesAppels.EditionDesAppelsDAO;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.operationComptable.OperationComptable;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.rubrique.ModuleRubriqueController;
import fr.evlanex.gestion.rubrique.Rubrique;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javafx.animation.FadeTransition;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

public class AppelLoyerIndividuelController extends FicheController {

    /**
     * Nested controller that owns the table of LigneAppel rows, the running total, the prorata and
     * the pending add, delete and update lists that modifierAppel replays against the database.
     */
    @FXML
    private AppelController appelController;

    /**
     * Nested controller listing the Rubrique entries that can be added; it is refilled from the
     * current lines after each add or delete so its list stays in step with the table.
     */
    @FXML
    private ModuleRubriqueController rubriqueController;

    @FXML
    public Label lblLocataire;

    @FXML
    private GridPane gpAppelIndividuel;

    @FXML
    private GridPane gpDetails, gpToolBar, gpInformations;

    @FXML
    public ComboBox<MyIdentifiant> cbxListeLoc;

    @FXML
    public ComboBox<MyIdentifiant> cbxListeApp;

    @FXML
    private CheckBox ckxSoldeAnterieur, ckxCAF;

    @FXML
    private Button btnPdfAppels, btnEnvoieMail;

    @FXML
    private Label lblAppel, lblDateSoldeAnterieur, lblDateImpression, lblAppelRegle,
            lblProprio, lblCodeProprio, lblLot, lblCodeLot;

    @FXML
    private DatePickerSmart dpDebutAppel, dpFinAppel;

    @FXML
    private VBox vbToolBarEdition, vbDetailsExportPDF;

    @FXML
    private HBox hbExportPDF, hbPDF;

    @FXML
    private TextFieldLimited tfLibelleAutre;

    @FXML
    private DatePicker dpDateSoldeAnterieur, dpDateImpression;

    @FXML
    private RadioButton rdbAvis, rdbAutre, rdbQuittance, rdbAvisQuittance;

    @FXML
    private Button btnSupprimer;

    //Objets divers
    private BigDecimalCompta montantRegle;
    /**
     * Identifier last chosen in either combo. getAppelByLoc reads num, falling back to perNum, and
     * details reads quiNum from it.
     */
    private MyIdentifiant identifiantSelect;
    /**
     * Locataire numbers returned by getListeLocatairesSansAppel. The creation dialog checks this
     * list to preselect the matrix and the lease start date. It starts empty and is only refilled
     * by majListeLocSansAppel, which this class calls after each validation.
     */
    private ArrayList<Integer> listeLocSansAppel;
    /**
     * Appels handed to ExportPDF.makePDF for every type except a real Avis plus Quittance;
     * genererPDF rebuilds it on each call.
     */
    private List<Appel> listeAppelsAImprimer;
    /**
     * Single AvisQuittance pairing passed to makePDF when genererPDF finds an earlier Quittance to
     * join with the current Appel.
     */
    private List<AvisQuittance> listeAvisQuittancesAImprimer;
    private final String tablePrincipaleAffectee = "Appel individuel";
    private Mail myMail;

    //Objets Modèle
    private MyIdentifiant ident = new MyIdentifiant();
    /**
     * myAppel is the Appel being shown or edited. myOldAppel is a snapshot taken by
     * UpdateOldAppel, and majObjAppel compares against it to decide whether anything changed.
     */
    private Appel myAppel, myOldAppel;
    private TypeAppel typeAppel;
    private Locataire myLocataire;
    private Habiter myHabiter;
    private Lot myLot;
    /**
     * Read-only view filled by the DAO detailsAppel or detailsNouvelAppel. The toolbar reads its
     * dates and libellé when it expands.
     */
    private AppelDetaille myAppelDetaille;
    private LigneHistorique myLigneHistorique;
    /**
     * Refreshed from appelController after each add or delete, so it mirrors the table's current
     * lines rather than the stored ones.
     */
    private ObservableList<LigneAppel> appelData;
    private AppelLoyerComptaController myAppelLoyerComptaC;
    private AutoCompleteComboBoxListener autoCbxListeAppels, autoCbxListeLoc, autoCbxAjouter;
    private Texte txt;
    /**
     * Kept in a field so toolBarEditionDetailsShow can remove the previous listener before adding
     * a new one; without that, each expansion would stack another listener on the check box.
     */
    private ChangeListener detecterSelectionSoldeAnterieur;

    /**
     * Background job that writes accounting entries for every Quittance returned by
     * getQuittanceSansEcriture. Each entry pairs a detailed line on the Locataire's centralising
     * account with a line on the quittances-to-recover account for the same amount. A JavaFX Task
     * runs only once, so this shared static instance serves a single execution.
     */
    public static Task task = new Task() {
        @Override
        protected Object call() throws Exception {

            List<Appel> lsAppel = DAOFactory.getAppelDAO().getQuittanceSansEcriture();

            // Each Appel gets its own Ecriture; the favourite journal of the QUITTANCES category
            // is looked up again on every pass.
            for (Appel appel : lsAppel) {

                Journal myJournalQuittances = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.QUITTANCES);

                // The entry code is "QU" followed by the Appel number; supprimer and modifierAppel
                // later find the entry to reverse through findLast with that same code. For Appel
                // 42 the code is "QU42".
                Ecriture myEcriture = OperationComptable.genererEcriture(myJournalQuittances,
                        "QU" + appel.getNum(),
                        "Appel n°" + appel.getNum() + " du " + UtilForm.convertDateToStringStandardFormat(appel.getDateDebut()) + " (" + appel.getLocataire().getNom() + ")",
                        appel.getDateDebut());

                List<Rubrique> listeRubriques = new ArrayList<>();

                for (LigneAppel ligne : appel.getLesLignesAppel()) {
                    listeRubriques.add(ligne.getRubriqueProp());
                }

                //Compte Locataire
                PlanComptable planComptableLoc = DAOFactory.getPlanComptableDAO().find(DAOFactory.getCategorieCompteDAO()
                        .findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURLOCATAIRE).getNumCompteGeneral(), appel.getLocataire().getCode());

                // Detailed line on the Locataire's account, carrying every Rubrique of the Appel's
                // lines. The last argument is false here and true on the counter-line below, so
                // the two lines take opposite sides with the same amount.
                OperationComptable.genererLigneEcritureDetaillee(myEcriture, appel.getMontant(),
                        "Appel n°" + appel.getNum() + " du " + UtilForm.convertDateToStringStandardFormat(appel.getDateDebut()),
                        planComptableLoc, appel.getLocataire(), false, listeRubriques);

                //Compte des quittances à recouvrer
                PlanComptable planComptableQuittance = DAOFactory.getCategorieCompteDAO().
                        findPlanComptableFavoriByCategorie(ListeCategorieCompte.QUITTANCESARECOUVRER);

                // Counter-line on the favourite "quittances à recouvrer" account for the full
                // Appel amount, so the entry balances against the detailed line above.
                OperationComptable.genererLigneEcriture(myEcriture,
                        appel.getMontant(),
                        "Appel n°" + appel.getNum() + " du " + UtilForm.convertDateToStringStandardFormat(appel.getDateDebut()),
                        planComptableQuittance,
                        true);
            }

            return true;
        }
    };

    /**
     * Model objects and the controls built in code must exist before the helper calls below run,
     * because initToolBar fills vbDetailsExportPDF and uses tfLibelleAutre and
     * dpDateSoldeAnterieur.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        //Objets modèle
        myAppelDetaille = new AppelDetaille();
        myHabiter = new Habiter();
        myLocataire = new Locataire();
        appelData = FXCollections.observableArrayList();
        myAppelLoyerComptaC = new AppelLoyerComptaController();
        myLot = new Lot();

        //Listes
        listeLocSansAppel = new ArrayList<>();

        //Objets divers
        montantRegle = new BigDecimalCompta(BigDecimal.ZERO);

        // These four are created here rather than taken from the FXML; initToolBar then places
        // them in the export panel, and the toolbar methods add or remove that panel from
        // hbExportPDF.
        vbDetailsExportPDF = new VBox();
        tfLibelleAutre = new TextFieldLimited();
        dpDateSoldeAnterieur = new DatePicker();
        identifiantSelect = new MyIdentifiant();

        // Order matters: the history template must exist before any save. The Locataire combo is
        // filled before eventForm attaches autocompletion to it. ftToolBar is created in animation
        // before the toolbar can be expanded and played.
        historiqueUtilisateur();

        addGridPanesToClear();

        factoryDAO();

        majComboBox();

        eventForm();

        dynamicController();

        animation();

        initToolBar();

    }

    /**
     * Adds the Rubrique entries selected in rubriqueController as new lines of myAppel.
     * verifierAjoutLigneOk refuses any addition once the Appel is fully settled (status 2), and
     * the nested controller list is resynchronised afterwards.
     */
    @FXML
    public void addListeLignesAppel(ActionEvent event) {

        if (verifierAjoutLigneOk()) {

            ObservableList<Rubrique> appelListeRubriques = rubriqueController.getSelectedRubriques();

            // Removals go to this copy while the loop walks the original selection, so the
            // selection list is never modified during iteration.
            ArrayList<Rubrique> listeRubriquesAAjouter = new ArrayList<>(appelListeRubriques);

            if (appelListeRubriques != null) {
                Iterator<Rubrique> itrRub = appelListeRubriques.iterator();

                while (itrRub.hasNext()) {
                    Rubrique rubrique = itrRub.next();

                    //vérifier si rubrique -
                    if (myAppel.isEstReglee() == 2 && (rubrique.getTypeProp().equals("G-")
                            || rubrique.getTypeProp().equals("P-"))) {
                        MyAlert alertInfo = new MyAlert(Alert.AlertType.ERROR);
                        alertInfo.setTitle("Fenêtre d'erreur");
                        alertInfo.setContentText("Il n'est pas possible d'ajouter une rubrique négative à un appel entièrement réglé.");
                        alertInfo.showAndWait();

                        listeRubriquesAAjouter.remove(rubrique);
                    }
                }

                // Lines are only sent to appelController when at least one Rubrique survived the
                // check, which avoids a needless table and Rubrique-list refresh.
                if (listeRubriquesAAjouter.size() > 0) {
                    appelController.addNewLignesAppel(listeRubriquesAAjouter, myAppel);

                    //Update listeLignesAppel
                    appelData = appelController.getAppelData();
                    rubriqueController.updateModuleRubriqueByAppel(appelData);
                }

            } else {
                MyAlert alertInfo = new MyAlert(Alert.AlertType.INFORMATION);
                alertInfo.setTitle("Fenêtre d'information");
                alertInfo.setContentText("Veuillez sélectionner une ou plusieurs rubriques.");
                alertInfo.showAndWait();
            }

        } else {
            MyAlert alertInfo = new MyAlert(Alert.AlertType.INFORMATION);
            alertInfo.setTitle("Fenêtre d'information");
            alertInfo.setContentText("Vous ne pouvez pas ajouter de ligne à cet appel.");
            alertInfo.showAndWait();
        }
    }

    /**
     * Deletes the selected lines, first dropping from the selection any line that must stay. A
     * line whose number is still 0 can always go. If the Appel is fully settled, every stored line
     * stays. If it is partly settled, a G+ or P+ line with status 1 or 2 stays and its libellé is
     * named in a message.
     */
    @FXML
    public void deleteListeLignesAppel(ActionEvent event) {

        ArrayList<LigneAppel> appelListeLignes = appelController.getSelectedLignes();

        if (appelListeLignes != null) {
            Iterator<LigneAppel> itrLqu = appelListeLignes.iterator();
            while (itrLqu.hasNext()) {
                LigneAppel lqu = itrLqu.next();
                boolean suppression = false;

                // A line number of 0 marks a line not yet stored, so the settlement checks below
                // only apply to stored lines.
                if (lqu.getNumLigneAppel() != 0) {
                    //Si l'appel est entièrement réglé, impossible de détailler le compte en supprimant une rubrique
                    if (myAppel.isEstReglee() == 2) {
                        MyAlert alertInfo = new MyAlert(Alert.AlertType.INFORMATION);
                        alertInfo.setTitle("Fenêtre d'information");
                        alertInfo.setContentText("Il n'est pas possible de supprimer une rubrique d'un appel entièrement réglé.");
                        alertInfo.showAndWait();
                        suppression = true;
                    } //ET seulement si les rubriques en G+ / P+ sont encore soldées à 0
                    else if (myAppel.isEstReglee() == 1) {

                        String typeRubrique = lqu.getRubriqueProp().getTypeProp();

                        if (typeRubrique.equals("G+") || typeRubrique.equals("P+")) {
                            int statut = lqu.getEstReglee();

                            if (statut == 1 || statut == 2) {
                                MyAlert alertInfo = new MyAlert(Alert.AlertType.INFORMATION);
                                alertInfo.setTitle("Fenêtre d'information");
                                alertInfo.setContentText("La rubrique " + lqu.getRubriqueProp().getLibProp() + " ne peut pas être supprimée car elle est partiellement ou entièrement réglée.");
                                alertInfo.showAndWait();
                                suppression = true;
                            }
                        }
                    }
                }

                // Removal goes through the iterator so the list can shrink while it is being
                // walked; what remains is the set actually deleted.
                if (suppression) {
                    itrLqu.remove();
                }
            }

            // If every selected line was protected, the list is now empty and nothing is deleted
            // or refreshed.
            if (appelListeLignes.size() > 0) {
                appelController.deleteLignesAppel(appelListeLignes);
                appelData = appelController.getAppelData();
                rubriqueController.updateModuleRubriqueByAppel(appelData);
            }
        } else {
            MyAlert alertInfo = new MyAlert(Alert.AlertType.INFORMATION);
            alertInfo.setTitle("Fenêtre d'information");
            alertInfo.setContentText("Veuillez sélectionner une ou plusieurs ligne(s) de l'appel.");
            alertInfo.showAndWait();
        }
    }

    /**
     * Starts a new Appel: the form is cleared, the Appel combo locked, and a dialog collects the
     * Locataire, the period and whether to apply the matrix. The dialog reappears until it yields
     * valid input or is cancelled. On success detailsAppel shows the unsaved Appel with action set
     * to "create".
     */
    @FXML
    public void ajouter() {

        super.ajouter(gpDetails);

        reinitialiserFiche();

        myAppel = new Appel();
        cbxListeApp.setDisable(true);

        //Fenêtre contextuelle pour choisir le locataire et la période
        MyAlert alertAddQui = new MyAlert(Alert.AlertType.CONFIRMATION, "", ButtonType.OK, ButtonType.CANCEL);
        alertAddQui.setTitle("Création");
        alertAddQui.setHeaderText("Création d'un appel individuel");

        ComboBox<MyIdentifiant> cbxLocataire = new ComboBox();
        updateCbx(cbxLocataire, DAOFactory.getLocataireDAO());
        autoCbxAjouter = new AutoCompleteComboBoxListener(cbxLocataire);
        resetCbx(cbxLocataire);

        Label lblCbxLocataire = new Label("Locataire :");
        Label lblDebutAppelAlert = new Label("Du :");
        Label lblFinAppelAlert = new Label("Au :");
        Label lblMatriceAlert = new Label("Avec la matrice :");
        Label lblErrorAlert = new Label("");
        lblErrorAlert.getStyleClass().add("lblError");

        // The proposed period defaults to the current calendar month, for example 1 to 30 April
        // when opened on any day in April.
        LocalDate debutMois = LocalDate.now().withDayOfMonth(1);
        LocalDate finMois = LocalDate.now().withDayOfMonth(LocalDate.now().lengthOfMonth());

        //Création DatePickers pour la période du prochain appel
        DatePicker dpDebutAppelAlert = new DatePicker(debutMois);
        DatePicker dpFinAppelAlert = new DatePicker(finMois);
        CheckBox chkAvecMatrice = new CheckBox();

        dpDebutAppelAlert.setId("dividedBy2");
        dpFinAppelAlert.setId("dividedBy2");

        GridPane gpAddAppelAlert = new GridPane();
        gpAddAppelAlert.add(lblErrorAlert, 0, 5);
        gpAddAppelAlert.add(lblCbxLocataire, 0, 1);
        gpAddAppelAlert.add(cbxLocataire, 1, 1);
        gpAddAppelAlert.add(lblDebutAppelAlert, 0, 2);
        gpAddAppelAlert.add(dpDebutAppelAlert, 1, 2);
        gpAddAppelAlert.add(lblFinAppelAlert, 0, 3);
        gpAddAppelAlert.add(dpFinAppelAlert, 1, 3);
        gpAddAppelAlert.add(lblMatriceAlert, 0, 4);
        gpAddAppelAlert.add(chkAvecMatrice, 1, 4);

        lblMatriceAlert.setVisible(false);
        chkAvecMatrice.setVisible(false);

        //Si changement de locataire, mettre à jour le locataire, son bail et la période proposée
        ChangeListener verifierSiDejaAppel = (observable, oldValue, newValue) -> {
            // Selecting a Locataire reloads myLocataire and myHabiter and reveals the matrix check
            // box. It may then replace the proposed period with the lease start or the exit date.
            // The outer check skips the -1 index seen while the combo is cleared or typed into.
            if (cbxLocataire.getSelectionModel().getSelectedIndex() != -1) {
                if (cbxLocataire.getSelectionModel().getSelectedItem() instanceof MyIdentifiant) {

                    ident = cbxLocataire.getSelectionModel().getSelectedItem();

                    // perNum is the fallback key; a non-zero num takes precedence for the
                    // Locataire lookup.
                    int numLoc = ident.getPerNum();

                    //Mettre à jour l'objet Locataire
                    if (ident.getNum() != 0) {
                        numLoc = ident.getNum();
                    }

                    if (numLoc != 0) {
                        //getLocataire
                        myLocataire = DAOFactory.getLocataireDAO().find(numLoc);

                    } else {
                        myLocataire = DAOFactory.getLocataireDAO().find(numLoc);
                    }

                    lblMatriceAlert.setVisible(true);
                    chkAvecMatrice.setVisible(true);

                    myHabiter = DAOFactory.getHabiterDAO().find(numLoc);

                    // A Locataire with no Appel yet starts at the lease's start date and ends on
                    // the last day of that month, with the matrix preselected. A lease starting 10
                    // May proposes 10 May to 31 May.
                    if (listeLocSansAppel.contains(numLoc)) {
                        chkAvecMatrice.setSelected(true);
                        dpDebutAppelAlert.setValue(myHabiter.getLeBail().getDateDebut());
                        dpFinAppelAlert.setValue(myHabiter.getLeBail().getDateDebut().withDayOfMonth(myHabiter.getLeBail().getDateDebut().lengthOfMonth()));

                        LocalDate nouvelleDate = LocalDate.now().withDayOfMonth(LocalDate.now().lengthOfMonth());

                    }

                    // UtilForm.DATEMAX stands for "no exit date". Any other exit date becomes the
                    // proposed end, which overrides the month-end chosen above.
                    if (!myHabiter.getDateSortie().equals(UtilForm.DATEMAX)) {
                        dpFinAppelAlert.setValue(myHabiter.getDateSortie());
                    }
                }
            }
        };

        cbxLocataire.getSelectionModel().selectedIndexProperty().addListener(verifierSiDejaAppel);

        // Changing the start date snaps the end to the last day of that start month, so picking 12
        // March sets the end to 31 March.
        dpDebutAppelAlert.setOnAction((event) -> {
            LocalDate date = dpDebutAppelAlert.getValue();

            //Initialiser la valeur du dp Fin au dernier jour du mois
            dpFinAppelAlert.setValue(date.withDayOfMonth(date.lengthOfMonth()));
        });

        //Remplir la fenêtre alert
        alertAddQui.setGridPaneContent(gpAddAppelAlert, false);

        boolean error = true;

        // The dialog is shown again until it reaches a valid OK or any other button; errors are
        // reported in lblErrorAlert, which stays in the reopened dialog.
        while (error) {

            alertAddQui.showAndWait();

            ButtonType result = alertAddQui.getResult();

            // The result is identified by its button text; any result other than "OK" ends the
            // loop without creating anything.
            if (result.getText().equals("OK")) {

                if (dpDebutAppelAlert.getValue() == null || dpFinAppelAlert.getValue() == null) {
                    lblErrorAlert.setText("Sélectionnez une date de début et de fin.");
                } else {

                    if (cbxLocataire.getSelectionModel().getSelectedIndex() == -1 || myLocataire == null) {
                        lblErrorAlert.setText("Sélectionnez un locataire.");
                    } else {

                        myAppel = new Appel();

                        LocalDate dateDebut = dpDebutAppelAlert.getValue();
                        LocalDate dateFin = dpFinAppelAlert.getValue();

                        myHabiter = DAOFactory.getHabiterDAO().find(myLocataire.getNum());
                        myLot = myHabiter.getLeLot();

                        error = false;

                        myAppel.setDateDebut(dateDebut);
                        myAppel.setDateFin(dateFin);
                        myAppel.setLocataire(myLocataire);
                        myAppel.setLot(myLot);

                        // With the matrix, lines are prefilled from the Locataire's setup and
                        // scaled by calculerProrataTemporis. For 16 to 31 January the prorata is
                        // 16 / 31, about 0.516.
                        if (chkAvecMatrice.isSelected()) {
                            double prorata = calculerProrataTemporis(dateDebut, dateFin);

                            // Only a lease whose periodeQuittancement is "Mensuel" keeps a
                            // partial-month prorata; any other period forces 1, that is, full
                            // amounts.
                            if (!myHabiter.getLeBail().getLeTypeBail().getPeriodeQuittancement().equals("Mensuel")) {
                                prorata = 1;
                            }

                            appelController.setProrata(prorata);
                            detailsAppel(myAppel, true);

                        } else {
                            detailsAppel(myAppel, false);
                        }
                    }
                }
            } else {
                error = false;
            }
        }
    }

    /**
     * Discards the current edit through the base class and restores the empty form, unlocking the
     * Appel combo that ajouter locked.
     */
    @FXML
    public void annuler() {

        super.annuler(gpDetails, listGp);
        reinitialiserFiche();
        cbxListeApp.setDisable(false);
    }

    /**
     * Deletes myAppel only when it is not settled at all (status 0). The linked insurance
     * preparation is read before the base deletion runs, and its reversal and the other follow-up
     * steps run only after that deletion succeeds.
     */
    @FXML
    public void supprimer() {

        // myLocataire is taken from the Appel so the history text and any later mail refer to the
        // owner of the deleted Appel.
        myLocataire = myAppel.getLocataire();

        //Vérifier qu'aucune ligne d'appel n'est réglée
        if (myAppel.isEstReglee() == 0) {
            //Vérifier si une préparation d'assurance liée à cet appel a été faite
            LignePreparationAssurance lpa = DAOFactory.getPreparationAssuranceDAO().getLigneAssurance(myAppel);

            // The reversal of a linked insurance preparation, the lines, the reversal of the "QU"
            // entry and the history record follow only when the base deletion reports success.
            if (super.supprimer(DAOFactory.getAppelDAO(), myAppel, gpDetails, listGp)) {

                if (lpa != null) {
                    genererEcritureInverse(lpa);
                }

                // The lines are removed after the Appel itself; the base deletion only receives
                // myAppel.
                DAOFactory.getLigneAppelDAO().deleteListeLignesBy(myAppel);

                // The most recent entry coded "QU" plus the number is reversed with the label
                // "Annulation", so the Locataire's account no longer carries the deleted amount.
                Ecriture ancienneEcriture = DAOFactory.getEcritureDAO().findLast("QU" + myAppel.getNum());
                myAppelLoyerComptaC.genererEcritureComptableInverse(ancienneEcriture, "Annulation");

                reinitialiserFiche();
                autoCbxListeAppels.majData(cbxListeApp.getItems());
                myLigneHistorique.setDateNow();
                myLigneHistorique.setActionProp("Suppression d'un appel");
                myLigneHistorique.setIdObjetProp(Integer.toString(myAppel.getNum()));
                myLigneHistorique.setContenuProp("Suppression de l'appel n°" + myAppel.getNum()
                        + " - " + myAppel.getLocataire().getNom() + " "
                        + UtilForm.convertDateToStringStandardFormat(myAppel.getDateDebut())
                        + " / " + UtilForm.convertDateToStringStandardFormat(myAppel.getDateFin()));
                myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);
            }
        } else {
            MyAlert alertInfo = new MyAlert(Alert.AlertType.ERROR);
            alertInfo.setTitle("Fenêtre d'erreur");
            alertInfo.setContentText("Il n'est pas possible de supprimer un appel réglé partiellement ou entièrement.");
            alertInfo.showAndWait();
        }
    }

    /**
     * Writes a reversing entry for the insurance preparation tied to myAppel. The assurer account
     * is debited with the assurer amount and the owner account is credited with the owner amount.
     * Any gap goes to the favourite insurance-fees account, so the entry balances. It then removes
     * the preparation line tied to myAppel, which must therefore still be the Appel being deleted.
     */
    public void genererEcritureInverse(LignePreparationAssurance lpa) {

        PlanComptable planAssureur = DAOFactory.getPlanComptableDAO().find(lpa.getPreparationAssurance().getContrat().getAssureur());
        Journal journal = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.AGL);
        Ecriture ecriture = new Ecriture();

        //On génère l'opération comptable
        ecriture.setLib("Annulation " + lpa.getPreparationAssurance().getContrat().getTypeContrat().getLibelle());
        ecriture.setDateEcriture(LocalDate.now());
        ecriture.setDateSaisie(LocalDate.now());
        ecriture.setLeJournal(journal);
        ecriture.setAction("OPC");
        DAOFactory.getEcritureDAO().create(ecriture);

        List<Rubrique> listeRubrique = new ArrayList<>();
        if (lpa.getPreparationAssurance().getContrat().getTypeContrat().getRubrique() != null) {
            listeRubrique.add(lpa.getPreparationAssurance().getContrat().getTypeContrat().getRubrique());
        }

        PlanComptable planProprio = DAOFactory.getPlanComptableDAO().find(lpa.getProprietaire());

        //On génère et insère les lignes d'écritures
        LigneEcritureDetaillee ledAssureur = new LigneEcritureDetaillee();
        ledAssureur.setLePlanComptable(planAssureur);
        ledAssureur.setMontantDebit(lpa.getMontantAssureur());
        ledAssureur.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
        ledAssureur.setLib(ecriture.getLib());
        ledAssureur.setLesRubriques(listeRubrique);
        ledAssureur.setLecriture(ecriture);
        ledAssureur.setNumCopro(lpa.getLot().getNumeroCopro());

        LigneEcritureDetaillee ledProprietaire = new LigneEcritureDetaillee();
        ledProprietaire.setLePlanComptable(planProprio);
        ledProprietaire.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
        ledProprietaire.setMontantCredit(lpa.getMontantProprietaire());
        ledProprietaire.setLib(ecriture.getLib());
        ledProprietaire.setLesRubriques(listeRubrique);
        ledProprietaire.setLecriture(ecriture);
        ledProprietaire.setNumCopro(lpa.getLot().getNumeroCopro());

        // Both lines point to the Ecriture stored just above and share its libellé, Rubrique list
        // and the lot's copro number.
        DAOFactory.getLigneEcritureDAO().create(ledAssureur);
        DAOFactory.getLigneEcritureDAO().create(ledProprietaire);

        //Pondération entre le compte assureur et le compte d'honoraires assurances
        LigneEcritureDetaillee ligneEcritureHono = new LigneEcritureDetaillee();
        // The fee line balances the entry. With an owner amount of 100 and an assurer amount of
        // 90, the fee line debits 10, giving 90 + 10 debit against 100 credit. With 90 and 100 it
        // credits 10. When the two are equal no fee line is written.
        ligneEcritureHono.setLecriture(ecriture);
        ligneEcritureHono.setLePlanComptable(DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.HONORAIRESASSURANCES));
        ligneEcritureHono.setLesRubriques(listeRubrique);
        ligneEcritureHono.setLib(ecriture.getLib() + " Honoraires Assurances ");

        //Écart entre le montant propriétaire et le montant assureur
        if (lpa.getMontantProprietaire().compareTo(lpa.getMontantAssureur()) == 1) {
            ligneEcritureHono.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
            ligneEcritureHono.setMontantDebit(lpa.getMontantProprietaire().subtract(lpa.getMontantAssureur()));
            DAOFactory.getLigneEcritureDAO().create(ligneEcritureHono);
        } else if (lpa.getMontantProprietaire().compareTo(lpa.getMontantAssureur()) == -1) {
            ligneEcritureHono.setMontantCredit(new BigDecimalCompta(lpa.getMontantProprietaire().subtract(lpa.getMontantAssureur()).abs()));
            ligneEcritureHono.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
            DAOFactory.getLigneEcritureDAO().create(ligneEcritureHono);
        }

        // The preparation line is removed only after all reversing lines are stored.
        DAOFactory.getPreparationAssuranceDAO().deleteLigneAssurance(myAppel);
    }

    /**
     * Saves only when lblError is empty, so an Appel flagged by details as tied to a reddition
     * cannot be validated either. It also saves only when majObjAppel reports a real change. After
     * saving, the list of Locataires without an Appel is refreshed and the pending line lists are
     * cleared.
     */
    @FXML
    public void valider() {

        // lblError is the inherited error label; any text in it, whether from details or
        // elsewhere, blocks the save.
        if (lblError.getText().equals("")) {
            if (majObjAppel()) {
                updateOrCreate();
                majListeLocSansAppel();

                super.valider(gpDetails, listGp);
                appelController.clearAllList();
                cbxListeApp.setDisable(false);
                cbxListeLoc.setValue(null);
            }
        }
    }

    /**
     * PDF generation runs inside a Task; the file path returned by determinerTypePDF is published
     * as the task's final message for Tache.pleaseWaitPDFPath.
     */
    @FXML
    private void ouvrirPdfAppel() {
        Task taskPDF = new Task() {
            @Override
            protected Object call() throws Exception {
                updateMessage("Préparation du PDF...");
                String chemin = "";

                //tache longue
                chemin = determinerTypePDF();

                updateMessage(chemin);
                return true;
            }
        };

        Tache.pleaseWaitPDFPath(taskPDF);
    }

    /**
     * Clears and reselects the current Locataire index, which re-issues the selection so handlers
     * bound to it run again with the same Locataire.
     */
    public void updateCbxAppels() {

        cbxListeLoc.getSelectionModel().clearAndSelect(cbxListeLoc.getSelectionModel().getSelectedIndex());
    }

    //Charger la liste des appels du locataire sélectionné
    @FXML
    public void getAppelByLoc() {

        // Loads the selected Locataire's Appels into the Appel combo and selects the first. The
        // edit toolbar is shown only when that list is non-empty; an empty list also clears the
        // details form and the status label.
        if (cbxListeLoc.getSelectionModel().getSelectedItem() != null) {
            if (cbxListeLoc.getSelectionModel().getSelectedItem() instanceof MyIdentifiant) {

                identifiantSelect = cbxListeLoc.getSelectionModel().getSelectedItem();

                // A non-zero num identifies the Locataire; otherwise perNum is used, the same
                // fallback as in the creation dialog.
                if (identifiantSelect.getNum() != 0) {
                    myLocataire = DAOFactory.getLocataireDAO().find(identifiantSelect.getNum());
                } else {
                    myLocataire = DAOFactory.getLocataireDAO().find(identifiantSelect.getPerNum());
                }

                super.updateCbxLinked(cbxListeApp, DAOFactory.getAppelDAO(), myLocataire.getNum());
                autoCbxListeAppels.majData(cbxListeApp.getItems());
                cbxListeApp.getSelectionModel().selectFirst();
                cbxListeApp.setDisable(false);

                // With no Appel to show, the form is cleared through the base annuler so no stale
                // Appel stays on screen.
                if (cbxListeApp.getItems().isEmpty()) {
                    super.annuler(gpDetails, listGp);
                    vbToolBarEdition.setVisible(false);
                    lblAppelRegle.setText("");
                } else {
                    vbToolBarEdition.setVisible(true);
                }
            }
        }
    }

    /**
     * Builds a mail for myLocataire with the current Appel's PDF attached. The lot is reloaded
     * first because creerMailAppel uses it as a merge object.
     */
    @FXML
    private void envoiMail() throws IOException {

        myLot = DAOFactory.getHabiterDAO().find(myLocataire.getNum()).getLeLot();

        // creerMailAppel reads and fills mailC, so it runs after the inherited envoiMail and
        // before mailC.details displays myMail.
        super.envoiMail(this, "Appel de Loyer");
        creerMailAppel();

        mailC.details(myMail);
    }

    @Override
    protected void factoryDAO() {
    }

    public void updateListeAppelsIndiv() {
        if (cbxListeLoc.getSelectionModel().getSelectedItem() != null) {
            if (cbxListeLoc.getSelectionModel().getSelectedItem() instanceof MyIdentifiant) {
            }
        }
    }

    /**
     * Loads the Appel chosen in the combo by quiNum, together with its lines and paid amount. It
     * takes a snapshot for change detection, then shows it through detailsAppel without the
     * matrix.
     */
    @FXML
    public void details() {

        if (cbxListeApp.getSelectionModel().getSelectedItem() != null) {
            if (cbxListeApp.getSelectionModel().getSelectedItem() instanceof MyIdentifiant) {
                gpToolBar.setVisible(true);
                identifiantSelect = cbxListeApp.getSelectionModel().getSelectedItem();
                myAppel = DAOFactory.getAppelDAO().find(identifiantSelect.getQuiNum());

                //Bloquer la suppression d'un appel si une préparation d'assurance liée est passée en reddition
                btnSupprimer.setDisable(DAOFactory.getLigneAppelDAO().isEnRedd(myAppel));

                // When a linked insurance preparation is in reddition, the delete button is
                // disabled and a message is placed in lblError; the message also stops valider
                // from saving.
                if (btnSupprimer.isDisable()) {
                    lblError.setText("Une préparation d'assurance liée à cet appel est passée en reddition. Suppression impossible.");
                } else {
                    lblError.setText("");
                }

                // The lines are loaded separately and set before the snapshot, so myOldAppel holds
                // them when majObjAppel compares.
                myAppel.setLesLignesAppel(new ArrayList<>(DAOFactory.getLigneAppelDAO().getListeObjBy(myAppel.getNum())));

                // The snapshot must follow loading and precede any edit, since majObjAppel saves
                // only when myAppel no longer equals it.
                UpdateOldAppel();

                // The amount already paid sets the floor that majObjAppel enforces on a new total,
                // and appelController also receives it for the table.
                montantRegle = DAOFactory.getAppelDAO().getMontantRegle(myAppel);

                appelController.setMontantRegle(montantRegle);
                appelController.initializeTvAppel();

                detailsAppel(myAppel, false);

                // Pending add, delete and update lists are emptied so edits from a previously
                // shown Appel are not replayed on this one.
                appelController.clearAllList();

            }
        }
    }

    /**
     * Fills the form from an Appel. A non-zero number means a stored Appel loaded through the DAO
     * detailsAppel, with action set to "update". Zero means a new one prepared by
     * detailsNouvelAppel, with action set to "create". The table and Rubrique list are filled with
     * or without the matrix.
     */
    public void detailsAppel(Appel appel, boolean avecMatrice) {

        super.details(gpDetails);

        if (appel.getNum() != 0) {
            action = "update";
        } else {
            action = "create";
        }

        //Le vieil appel sert à comparer l'ancien avec le nouveau
        myOldAppel = new Appel();

        myAppel = new Appel();
        myLocataire = new Locataire();

        myAppel = appel;
        myLocataire = myAppel.getLocataire();

        // Status 2 shows in green as settled, 1 in orange as partly settled, and any other value
        // in red as due.
        if (myAppel.isEstReglee() == 2) {
            lblAppelRegle.setStyle("-fx-text-fill:#87b402ff;");
            lblAppelRegle.setText("Réglé.");
        } else if (myAppel.isEstReglee() == 1) {
            lblAppelRegle.setStyle("-fx-text-fill:#FFA500ff;");
            lblAppelRegle.setText("Partiellement réglé.");
        } else {
            lblAppelRegle.setStyle("-fx-text-fill:#e90909ff;");
            lblAppelRegle.setText("A régler.");
        }

        // Once any amount is paid (status 1 or 2), the period can no longer be changed.
        if (myAppel.isEstReglee() == 2 || myAppel.isEstReglee() == 1) {
            dpDebutAppel.setDisable(true);
            dpFinAppel.setDisable(true);
        } else {
            dpDebutAppel.setDisable(false);
            dpFinAppel.setDisable(false);
        }

        // **********
        //
        //          CAS D'UN APPEL
        //
        // **********
        //Si l'appel a déjà été créé, appeler la méthode detailsAppel qui charge les données dans AppelDetaille
        if (myAppel.getNum() != 0) {
            // For a stored Appel, every displayed value comes from the DAO view rather than from
            // the passed object.
            myAppelDetaille = DAOFactory.getAppelDAO().detailsAppel(myAppel);

            // ***********************
            //
            //      CAS D'UN NOUVEL APPEL
            //
            // ***********************
            // Sinon, rappeler les précedents appels de la localisation pour préparer le solde antérieur
        } else {
            // A new Appel takes the Locataire's current lot from the residence record.
            myHabiter = DAOFactory.getHabiterDAO().find(myAppel.getLocataire().getNum());
            myAppel.setLot(myHabiter.getLeLot());

            // The prior-balance date defaults to the day before the start; a start of 1 March 2024
            // gives 29 February 2024.
            myAppel.setDateSoldeAnterieur(myAppel.getDateDebut().minusDays(1));

            myAppelDetaille = DAOFactory.getAppelDAO().detailsNouvelAppel(myAppel);
        }

        // ***********************
        //
        //      CAS UNIVERSELS
        //
        // ***********************
        lblAppel.setText(Integer.toString(myAppelDetaille.getNum()));
        lblProprio.setText(myAppelDetaille.getProprietaire().getNom()
                + " " + myAppelDetaille.getProprietaire().getPrenom());
        lblCodeProprio.setText(myAppelDetaille.getProprietaire().getCode());
        lblLot.setText(myAppelDetaille.getLot().getAdresse1() + " "
                + myAppelDetaille.getLot().getAdresse2() + " " + myAppelDetaille.getLot().getAdresse3()
                + " " + myAppelDetaille.getLot().getCP() + " " + myAppelDetaille.getLot().getVille());
        lblLocataire.setText(myAppelDetaille.getLocataire().toString());
        lblCodeLot.setText(myAppelDetaille.getLot().getCode());

        dpDebutAppel.setValue(myAppelDetaille.getDateDebut());
        dpFinAppel.setValue(myAppelDetaille.getDateFin());

        //ToolBar
        tfLibelleAutre.setText(myAppelDetaille.getLibelle());

        dpDateSoldeAnterieur.setValue(myAppelDetaille.getDateSoldeAnterieur());

        // Both nested controllers receive the same Appel and matrix flag, so the line table and
        // the Rubrique list start from the same data.
        appelController.fillTvAppel(myAppel, avecMatrice);
        rubriqueController.fillTvRubrique(myAppel, avecMatrice);

        btnValider.setDisable(false);
    }

    /**
     * Rebuilds myOldAppel from the current field values of myAppel, including the line list, for
     * the equals check in majObjAppel.
     */
    private void UpdateOldAppel() {
        //Update de l'ancien Appel au cas où il y a une modification ou supression de lignes

        myOldAppel = new Appel(myAppel.getNum(), myAppel.getLocataire(),
                myAppel.getDateDebut(), myAppel.getDateFin(),
                myAppel.isEstReviseAuto(), myAppel.isEstReglee(),
                myAppel.getMontant(), myAppel.getDateSoldeAnterieur(),
                myAppel.getMontantSoldeAnterieur(), myAppel.getMontantSoldeApresAppel(),
                myAppel.getDateImpression(), myAppel.getLibelle(),
                myAppel.getLot(), myAppel.getLesLignesAppel());

    }

    /**
     * Copies the form into myAppel and returns true only when the result differs from the
     * snapshot. A negative total, or a total below montantRegle, shows an error and returns false.
     * For example, with 500 already paid a total of 450 is refused. On success the snapshot is
     * updated so a second call without edits returns false.
     */
    private boolean majObjAppel() {

        boolean majOK = false;

        BigDecimalCompta nouveauTotal = appelController.getTotal();

        //contrôle du montant nouveau total
        if (nouveauTotal.compareTo(BigDecimal.ZERO) == -1) {
            MyAlert alertInfo = new MyAlert(Alert.AlertType.ERROR);
            alertInfo.setTitle("Fenêtre d'erreur");
            alertInfo.setContentText("Il n'est pas possible d'avoir un montant total inférieur à 0.");
            alertInfo.showAndWait();
        } else if (montantRegle != null && nouveauTotal.compareTo(montantRegle) == -1) {

            // montantRegle is reset to 0 by reinitialiserFiche, so for a new Appel only the
            // negative check applies.
            MyAlert alertInfo = new MyAlert(Alert.AlertType.ERROR);
            alertInfo.setTitle("Fenêtre d'erreur");
            alertInfo.setContentText("Le nouveau total ne peut pas être inférieur au montant déjà payé pour cet appel.");
            alertInfo.showAndWait();
        } else {

            // The toolbar's id works as a state flag. When it is "expanded", the libellé and the
            // two dates come from the toolbar controls; otherwise the libellé is left as it is.
            if (vbToolBarEdition.getId().equals("expanded")) {

                if (rdbAutre.isSelected()) {
                    myAppel.setLibelle(tfLibelleAutre.getText());
                } else if (rdbAvis.isSelected()) {
                    myAppel.setLibelle("Avis d'échéance");
                } else {
                    myAppel.setLibelle("Quittance");
                }
                //ToolBar
                myAppel.setDateSoldeAnterieur(dpDateSoldeAnterieur.getValue());
                myAppel.setDateImpression(dpDateImpression.getValue());
            } else {
                // Collapsed toolbar defaults: the prior balance is taken the day before the start,
                // and the print date is today.
                myAppel.setDateSoldeAnterieur(myAppel.getDateDebut().minusDays(1));
                myAppel.setDateImpression(LocalDate.now());
            }

            myAppel.setLocataire(myLocataire);
            myHabiter = DAOFactory.getHabiterDAO().find(myLocataire.getNum());

            myAppel.setDateDebut(dpDebutAppel.getValue());
            myAppel.setDateFin(dpFinAppel.getValue());
            myAppel.setEstReviseAuto(false);
            myAppel.setMontant(nouveauTotal);
            // The prior balance is the Locataire's balance on the favourite centralising account
            // at the prior-balance date.
            myAppel.setMontantSoldeAnterieur(OperationComptable.getSoldeAnterieur(
                    DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(
                            ListeCategorieCompte.CENTRALISATEURLOCATAIRE).getNumCompteGeneral(),
                    myAppel.getLocataire().getCode(), myAppel.getDateSoldeAnterieur()));
            // The balance after the Appel is the balance on the same account at the start date
            // plus the new total. A balance of 120 and a total of 650 give 770.
            myAppel.setMontantSoldeApresAppel(OperationComptable.getSoldeAnterieur(
                    DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(
                            ListeCategorieCompte.CENTRALISATEURLOCATAIRE).getNumCompteGeneral(),
                    myAppel.getLocataire().getCode(), myAppel.getDateDebut()).add(myAppel.getMontant()));
            myAppel.setLot(myHabiter.getLeLot());
            myAppel.setEstReglee(determinerStatutAppel());
            myAppel.setLesLignesAppel(new ArrayList<>(appelController.getAppelData()));

            // Nothing is marked to save unless some field differs from the snapshot; an unchanged
            // form returns false and valider does nothing.
            if (!myAppel.equals(myOldAppel)) {

                UpdateOldAppel();

                majOK = true;
            }

        }

        return majOK;
    }

    /**
     * Combines the line statuses (0 none, 1 partial, 2 full) into one Appel status. Lines that are
     * all 2 give 2, and all 0 or no lines give 0. Any mix, or any 1, gives 1. For example,
     * statuses [0, 2] stay "nonReglee" on the first line and turn "partiel" on the second, giving
     * 1. Statuses [2, 0] go "reglee" then "partiel".
     */
    private int determinerStatutAppel() {
        String statutStr = "nonReglee";
        int statut = 0;
        int compteur = 0;

        for (LigneAppel lqu : appelController.getAppelData()) {
            int statutLqu = lqu.getEstReglee();

            switch (statutLqu) {
                case 0:
                    //0:non réglé 1:partiellement 2:entièrement
                    if (!statutStr.equals("nonReglee")) {
                        statutStr = "partiel";
                    }
                    break;
                case 1:
                    statutStr = "partiel";
                    break;
                case 2:
                    if (compteur == 0) {
                        statutStr = "reglee";
                    } else if (!statutStr.equals("reglee")) {
                        statutStr = "partiel";
                    }
                    break;
                default:
                    break;
            }

            compteur++;
        }

        // Maps the text state back to the 0, 1 or 2 code stored by setEstReglee.
        switch (statutStr) {
            case "nonReglee":
                statut = 0;
                break;
            case "partiel":
                statut = 1;
                break;
            case "reglee":
                statut = 2;
                break;
            default:
                break;
        }

        return statut;
    }

    /**
     * Builds the report parameters and the list to print, composes the file name, and returns the
     * path from ExportPDF.makePDF. It sets this.typeAppel, which creerMailAppel later reads to
     * pick the mail title and template.
     */
    public String genererPDF(TypeAppel typeAppel, Appel myAppelAGenerer, boolean avecSoldeAnterieur, boolean avecCAF) throws IOException {

        this.typeAppel = typeAppel;
        HashMap parametres = new HashMap();
        String chemin = "";

        parametres.put("AvecSolde", avecSoldeAnterieur);
        parametres.put("AvecCAF", avecCAF);
        parametres.put("Societe", SocieteController.getMySociete());
        parametres.put("Agence", SocieteController.getMyAgence());
        parametres.put("AvecNbPages", true);

        // These adjustments change the Appel passed in: without the prior balance its
        // montantSoldeAnterieur is set to 0, and with CAF its amount is reduced.
        if (!avecSoldeAnterieur) {
            myAppelAGenerer.montantSoldeAnterieur = new BigDecimalCompta(BigDecimal.ZERO);
        }

        // With CAF, the Locataire's getMontantVerseParOrga is subtracted from the amount; an Appel
        // of 600 with 200 paid by the organisation prints 400.
        if (avecCAF) {
            myAppelAGenerer.setMontant(myAppelAGenerer.getMontant().subtract(myAppelAGenerer.getLocataire().getMontantVerseParOrga()));
        }

        // For Avis plus Quittance, the search window starts one month before the start date shown
        // in dpDebutAppel, not the Appel's own start date.
        if (this.typeAppel.equals(TypeAppel.AVISQUITTANCE)) {

            //On initialise la date d'édition de l'avis quittance par rapport à la date de début de période de l'appel.
            LocalDate dateDebutEdition = dpDebutAppel.getValue().minusMonths(1);
            //On récupère la liste des appels pour le locataire sur lequel l'appel Avis Quittance est demandée.

            List<MyIdentifiant> listeAppel = EditionDesAppelsDAO.getListeAvisQuittanceParLocataire(myAppelAGenerer.getLocataire().getNum(), dateDebutEdition);

            // With more than one Appel found, the last one in the list is loaded as the Quittance
            // and paired with the current Appel; its print date is set to today.
            if (listeAppel.size() > 1) {

                //Récupérer la dernière quittance du locataire figurant dans la liste.
                Appel myQuittance = DAOFactory.getAppelDAO().find(listeAppel.get(listeAppel.size() - 1).getQuiNum());
                myQuittance.setLesLignesAppel(new ArrayList<>(DAOFactory.getLigneAppelDAO().getListeObjBy(myQuittance.getNum())));
                myQuittance.setDateImpression(LocalDate.now());
                AvisQuittance myAvisQuittance = new AvisQuittance(myAppelAGenerer, myQuittance);

                listeAvisQuittancesAImprimer = new ArrayList<>();
                listeAvisQuittancesAImprimer.add(myAvisQuittance);

            } else {

                // With one or no earlier Appel, the output falls back to a plain Avis d'échéance,
                // and typeAppel is changed so the file name and mail use the Avis form.
                listeAppelsAImprimer = new ArrayList<>();
                myAppelAGenerer.setLibelle("Avis d'échéance");
                listeAppelsAImprimer.add(myAppelAGenerer);
                this.typeAppel = TypeAppel.AVIS;

            }

        } else {
            listeAppelsAImprimer = new ArrayList<>();
            listeAppelsAImprimer.add(myAppelAGenerer);
        }

        //Récupération de la date de début composition du nom du fichier
        Date dateDebut = Date.from(myAppelAGenerer.getDateDebut().atStartOfDay(ZoneId.systemDefault()).toInstant());
        // Calendar.MONTH counts from 0, hence the +1 below; the date goes through java.util.Date
        // only to read its parts.
        Calendar myCalDebut = new GregorianCalendar();
        myCalDebut.setTime(dateDebut);
        int jourDebut = myCalDebut.get(Calendar.DAY_OF_MONTH);
        int moisDebut = myCalDebut.get(Calendar.MONTH) + 1;
        int anneeDebut = myCalDebut.get(Calendar.YEAR);

        // Day and month each go through ajouterZeros with width 2 before the year is appended, so
        // the date part has no separators.
        String dateDebutStr = DAOFactory.getToolsDAO().ajouterZeros(2, String.valueOf(jourDebut))
                + DAOFactory.getToolsDAO().ajouterZeros(2, String.valueOf(moisDebut))
                + anneeDebut;

        //Récupération de la date de fin composition du nom du fichier
        Date dateFin = Date.from(myAppelAGenerer.getDateFin().atStartOfDay(ZoneId.systemDefault()).toInstant());
        Calendar myCalFin = new GregorianCalendar();
        myCalFin.setTime(dateFin);
        int jourFin = myCalFin.get(Calendar.DAY_OF_MONTH);
        int moisFin = myCalFin.get(Calendar.MONTH) + 1;
        int anneeFin = myCalFin.get(Calendar.YEAR);

        String dateFinStr = DAOFactory.getToolsDAO().ajouterZeros(2, String.valueOf(jourFin))
                + DAOFactory.getToolsDAO().ajouterZeros(2, String.valueOf(moisFin))
                + anneeFin;

        String type = "";
        // The Appel report layout is the default; only the Avis plus Quittance case switches to
        // the dedicated layout.
        String typeJasper = PDF.getMyInstance().getAppel();

        switch (this.typeAppel) {
            case AVIS:
                type = "AvisEcheance";
                break;
            case QUITTANCE:
                type = "Quittance";
                break;
            case AVISQUITTANCE:
                type = "AvisQuittance";
                typeJasper = PDF.getMyInstance().getAvisQuittance();
                break;
            case AUTRE:
                type = "AutreType";
                break;
            default:
                break;
        }

        // The name joins the type word, the Appel number, both dates and the Locataire's name,
        // with the first name upper-cased.
        String nomFichier = type + myAppelAGenerer.getNum() + " du " + dateDebutStr + " au " + dateFinStr + " - "
                + myAppelAGenerer.getLocataire().getNom() + " " + myAppelAGenerer.getLocataire().getPrenom().toUpperCase();

        // The two branches differ in their data list and in the folder argument: the Avis plus
        // Quittance path starts with File.separator, and the other does not.
        if (this.typeAppel.equals(TypeAppel.AVISQUITTANCE)) {
            nomFichier = ExportPDF.makePDF(typeJasper, nomFichier, File.separator + "Proprietaires" + myAppelAGenerer.getLocataire().getDossier(), listeAvisQuittancesAImprimer, parametres);
        } else {
            nomFichier = ExportPDF.makePDF(typeJasper, nomFichier, "Proprietaires" + myAppelAGenerer.getLocataire().getDossier(), listeAppelsAImprimer, parametres);
        }

        return nomFichier;
    }

    /**
     * Chooses the PDF type from the toolbar radio buttons and delegates to genererPDF with the two
     * check boxes. When no button is selected, the previous typeAppel is reused.
     */
    private String determinerTypePDF() throws IOException {

        // Called for its effect of copying the form into myAppel before printing; its return value
        // is ignored and the snapshot is kept so a later validation still sees the edits.
        Appel ancienAppel = myOldAppel;
        majObjAppel();
        myOldAppel = ancienAppel;

        // The buttons share one ToggleGroup, so at most one of these tests matches.
        if (rdbAutre.isSelected()) {
            typeAppel = TypeAppel.AUTRE;
        }
        if (rdbAvis.isSelected()) {
            typeAppel = TypeAppel.AVIS;
        }
        if (rdbQuittance.isSelected()) {
            typeAppel = TypeAppel.QUITTANCE;
        }
        if (rdbAvisQuittance.isSelected()) {
            typeAppel = TypeAppel.AVISQUITTANCE;
        }

        return genererPDF(typeAppel, myAppel, ckxSoldeAnterieur.isSelected(),
                ckxCAF.isSelected());
    }

    /**
     * Saves an edited Appel and replays the pending line changes from appelController as creates,
     * then deletes, then updates. If any lines changed and the Appel is not fully settled, the
     * last "QU" entry is reversed and new entries are generated.
     */
    private void modifierAppel() {

        //Mettre à jour les données de l'appel
        myAppel = DAOFactory.getAppelDAO().update(myAppel);

        //Mettre à jour les lignes de l'appel
        //Si liste d'ajout de lignes non vide, ajouter toutes les lignes de la liste
        boolean comptaChange = false;
        // Each list is checked on its own, and any non-empty list sets comptaChange.
        if (appelController.getListeLignesToAdd().size() > 0) {
            appelController.getListeLignesToAdd().stream().forEach((lq) -> {
                DAOFactory.getLigneAppelDAO().create(lq);
            });
            comptaChange = true;
        }

        //Si liste de suppression de lignes non vide, supprimer toutes les lignes de la liste
        if (appelController.getListeLignesToDelete().size() > 0) {
            appelController.getListeLignesToDelete().stream().forEach((lq) -> {
                DAOFactory.getLigneAppelDAO().delete(lq);
            });
            comptaChange = true;

        }

        //Si liste d'update de lignes non vide, update toutes les lignes de la liste
        if (appelController.getListeLignesToUpdate().size() > 0) {
            appelController.getListeLignesToUpdate().stream().forEach((lq) -> {
                DAOFactory.getLigneAppelDAO().update(lq);
            });
            comptaChange = true;
        }

        // The reversal comes before the new entries so the account carries only the amounts of the
        // modified Appel; a fully settled Appel keeps its entries.
        if (comptaChange && myAppel.isEstReglee() != 2) {

            Ecriture ancienneEcriture = DAOFactory.getEcritureDAO().findLast("QU" + myAppel.getNum());
            myAppelLoyerComptaC.genererEcritureComptableInverse(ancienneEcriture, "Annulation");
            myAppelLoyerComptaC.genererEcritureComptableModification(myAppel);
            myAppelLoyerComptaC.genererEcritureComptableModificationLigne(myAppel, myLocataire);

        }

    }

    /**
     * Returns the form to its empty state: the Locataire combo is reloaded, the Appel combo is
     * emptied, labels and dates are cleared, and both nested controllers are reset.
     */
    private void reinitialiserFiche() {

        majComboBox();
        cbxListeApp.getItems().clear();
        resetCbx(cbxListeApp);

        lblError.setText("");
        lblAppel.setText("");
        lblCodeLot.setText("");
        lblCodeProprio.setText("");
        lblLot.setText("");
        lblLocataire.setText("");

        dpDebutAppel.setValue(null);
        dpFinAppel.setValue(null);

        appelController.reinitialiser();
        rubriqueController.reinitialiser();
        lblAppelRegle.setText("");

        gpToolBar.setVisible(false);

        // Resetting the paid amount keeps a previous Appel's floor from applying to the next new
        // Appel.
        montantRegle = new BigDecimalCompta(BigDecimal.ZERO);

    }

    /**
     * Builds the export panel in code: four radio buttons in one ToggleGroup, the free-label
     * field, the two check boxes and the two date pickers. Avis d'échéance is preselected, and the
     * print date defaults to today.
     */
    private void initToolBar() {
        vbDetailsExportPDF.setAlignment(Pos.CENTER_LEFT);
        vbDetailsExportPDF.setSpacing(15);

        ToggleGroup choixImpression = new ToggleGroup();

        // These assignments replace the radio buttons and check boxes declared as FXML fields;
        // every later read of rdbAvis and the others sees these instances.
        rdbAvis = new RadioButton("Avis d'échéance");
        rdbAvis.setId("rdbAvis");
        rdbAvis.setToggleGroup(choixImpression);

        rdbQuittance = new RadioButton("Quittance");
        rdbQuittance.setId("rdbQuittance");
        rdbQuittance.setToggleGroup(choixImpression);

        rdbAutre = new RadioButton("Autre");
        rdbAutre.setId("rdbAutre");
        ckxCAF = new CheckBox("CAF");
        rdbAutre.setToggleGroup(choixImpression);

        rdbAvisQuittance = new RadioButton("Avis + Quittance");
        rdbAvisQuittance.setId("rdbAvisQuittance");
        rdbAvisQuittance.setToggleGroup(choixImpression);

        // The prior-balance check box starts disabled, and toolBarEditionDetailsShow leaves it
        // unchecked each time the toolbar expands.
        ckxSoldeAnterieur = new CheckBox("Solde antérieur");
        ckxSoldeAnterieur.setDisable(true);

        tfLibelleAutre.setVisible(false);

        //Afficher le libellé libre uniquement si "Autre" est sélectionné
        ChangeListener detecterChangementToggleGroup = (observable, oldValue, newValue) -> {

            // The free-label field is shown only while Autre is the selected toggle; a null new
            // value, during a deselection, leaves it as it is.
            if (newValue != null) {
                tfLibelleAutre.setVisible(rdbAutre.isSelected());
            }
        };

        choixImpression.selectedToggleProperty().addListener(detecterChangementToggleGroup);

        lblDateImpression = new Label("Date d'impression");

        dpDateImpression = new DatePicker();
        dpDateImpression.setValue(LocalDate.now());
        lblDateSoldeAnterieur = new Label("Date du solde antérieur");

        // The prior-balance picker cannot be typed into, so its value comes only from the calendar
        // or from code.
        dpDateSoldeAnterieur.setEditable(false);

        rdbAvis.setSelected(true);
        rdbAvis.setToggleGroup(choixImpression);
        rdbQuittance.setToggleGroup(choixImpression);
        rdbAutre.setToggleGroup(choixImpression);
        rdbAvisQuittance.setToggleGroup(choixImpression);

        ckxSoldeAnterieur.getStyleClass().add("rbExport");
        ckxCAF.getStyleClass().add("rbExport");
        lblDateImpression.getStyleClass().add("rbExport");
        lblDateSoldeAnterieur.getStyleClass().add("rbExport");
        rdbAvis.getStyleClass().add("rbExport");
        rdbQuittance.getStyleClass().add("rbExport");
        rdbAutre.getStyleClass().add("rbExport");
        rdbAvisQuittance.getStyleClass().add("rbExport");

        // The panel is filled once here and is only added to or removed from hbExportPDF when the
        // toolbar expands or collapses.
        vbDetailsExportPDF.getChildren().addAll(rdbAvis, rdbQuittance, rdbAutre, rdbAvisQuittance, tfLibelleAutre,
                ckxSoldeAnterieur, ckxCAF, lblDateSoldeAnterieur,
                dpDateSoldeAnterieur, lblDateImpression, dpDateImpression);
    }

    /**
     * Expands the edit toolbar: it moves to column 4 spanning two columns, enables the PDF and
     * mail buttons, and loads the toolbar values from myAppelDetaille. Calling it when the toolbar
     * is already expanded does nothing.
     */
    @FXML
    public void toolBarEditionDetailsShow() {
        if (vbToolBarEdition.getId().equals("notExpanded")) {

            ftToolBar.play();

            //déplacement toolBar si ToolBar étendue
            gpAppelIndividuel.getChildren().remove(gpToolBar);
            gpAppelIndividuel.add(gpToolBar, 4, 0, 2, 3);

            btnPdfAppels.setDisable(false);
            btnEnvoieMail.setDisable(false);

            // CAF is pre-checked whenever the Locataire is linked to an organisme, meaning its
            // number is not 0.
            ckxCAF.setSelected(myLocataire.getOrganisme().getNum() != 0);

            dpDateSoldeAnterieur.setValue(myAppelDetaille.getDateSoldeAnterieur());
            tfLibelleAutre.setText(myAppelDetaille.getLibelle());

            //Afficher la date du solde antérieur uniquement si la case est cochée
            if (detecterSelectionSoldeAnterieur != null) {
                ckxSoldeAnterieur.selectedProperty().removeListener(detecterSelectionSoldeAnterieur);
            }
            // Checking the box shows the date and restores the stored prior-balance date.
            // Unchecking hides it and sets UtilForm.DATEMIN, which majObjAppel then saves while
            // the toolbar is expanded.
            detecterSelectionSoldeAnterieur = (observable, oldValue, newValue) -> {

                if ((boolean) newValue) {
                    lblDateSoldeAnterieur.setVisible(true);
                    dpDateSoldeAnterieur.setValue(myAppelDetaille.getDateSoldeAnterieur());
                    dpDateSoldeAnterieur.setVisible(true);

                } else {
                    lblDateSoldeAnterieur.setVisible(false);

                    dpDateSoldeAnterieur.setValue(UtilForm.DATEMIN);

                    dpDateSoldeAnterieur.setVisible(false);

                }
            };

            ckxSoldeAnterieur.selectedProperty().addListener(detecterSelectionSoldeAnterieur);

            // Both branches leave the box unchecked; when the date already equals DATEMIN the
            // label and picker are also hidden.
            if (!dpDateSoldeAnterieur.getValue().equals(UtilForm.DATEMIN)) {
                ckxSoldeAnterieur.setSelected(false);

            } else {
                lblDateSoldeAnterieur.setVisible(false);
                dpDateSoldeAnterieur.setVisible(false);
                ckxSoldeAnterieur.setSelected(false);

            }

            // Switching the id to "expanded" is what later makes majObjAppel read the toolbar
            // values.
            vbToolBarEdition.setId("expanded");
            hbExportPDF.getChildren().add(vbDetailsExportPDF);
        }
    }

    /**
     * Collapses the toolbar back to column 5 with a single column span, removes the export panel
     * and disables PDF and mail; it acts only when the id is "expanded".
     */
    @FXML
    public void toolBarEditionDetailsHide() {
        if (vbToolBarEdition.getId().equals("expanded")) {

            ftToolBar.play();

            hbExportPDF.getChildren().remove(vbDetailsExportPDF);

            gpAppelIndividuel.getChildren().remove(gpToolBar);
            gpAppelIndividuel.add(gpToolBar, 5, 0, 1, 3);

            vbToolBarEdition.setId("notExpanded");
            btnPdfAppels.setDisable(true);
            btnEnvoieMail.setDisable(true);
        }
    }

    /**
     * Fade from half to full opacity in 400 ms, played once on each expand and collapse.
     */
    private void animation() {
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1.0);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);

    }

    /**
     * The two autocompletion listeners must exist before getAppelByLoc, supprimer or
     * updateOrCreate call majData on autoCbxListeAppels.
     */
    @Override
    protected void eventForm() {

        autoCbxListeLoc = new AutoCompleteComboBoxListener(cbxListeLoc);
        autoCbxListeAppels = new AutoCompleteComboBoxListener(cbxListeApp);

    }

    /**
     * Routes to genererAppelIndiv or modifierAppel according to action, and records a history line
     * for either. Afterwards action is set to "update" and the form is cleared.
     */
    @Override
    protected void updateOrCreate() {
        if (action.equals("create")) {
            genererAppelIndiv();

            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Creation d'un appel");
            myLigneHistorique.setIdObjetProp(Integer.toString(myAppel.getNum()));
            myLigneHistorique.setContenuProp("Création de l'appel n°" + myAppel.getNum()
                    + " - Locataire " + myAppel.getLocataire().getNom() + " "
                    + myAppel.getLocataire().getPrenom()
                    + " - " + myAppel.getLocataire().getCode());

        } else { //If action = "update"
            modifierAppel();

            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Modification d'un appel");
            myLigneHistorique.setIdObjetProp(Integer.toString(myAppel.getNum()));
            myLigneHistorique.setContenuProp("Modification de l'appel n°" + myAppel.getNum()
                    + " - Locataire " + myAppel.getLocataire().getNom() + " "
                    + myAppel.getLocataire().getPrenom()
                    + " - " + myAppel.getLocataire().getCode());
        }

        // Forcing "update" means a later save of the same Appel takes the modification path
        // instead of creating a second one.
        action = "update";
        autoCbxListeAppels.majData(cbxListeApp.getItems());
        // The line returned by the insert replaces the template, and later saves set new values on
        // it before inserting.
        myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);
        reinitialiserFiche();
    }

    /**
     * Creates a new Appel, its lines and its opening entries, in that order. myAppel is replaced
     * by the object returned from create before the entries are generated for it.
     */
    private void genererAppelIndiv() {

        //Création initiale de l'appel
        myAppel = DAOFactory.getAppelDAO().create(myAppel);
        // Every line currently in the table is created, not only those in the pending add list.
        appelData = appelController.getAppelData();

        //Créer les lignes de l'appel
        appelData.stream().forEach((lq) -> {
            DAOFactory.getLigneAppelDAO().create(lq);
        });

        //Générer les écritures comptables
        myAppelLoyerComptaC.genererEcritureComptableCreation(myAppel);
        myAppelLoyerComptaC.genererEcritureComptableCreationLigne(myAppel, myLocataire);

    }

    /**
     * Refreshes the list of Locataires with no Appel, which the creation dialog uses to preselect
     * the matrix and the lease start.
     */
    public void majListeLocSansAppel() {

        //liste des locataires qui n'ont pas encore été appelés.
        listeLocSansAppel = new ArrayList<>();

        listeLocSansAppel = DAOFactory.getLocataireDAO().getListeLocatairesSansAppel();
    }

    /**
     * Returns the share of a month covered by the period, with both ends counted. 1 to 30 June
     * gives 30 / 30 = 1. 16 to 31 January gives 16 / 31. A period spanning months, such as 15
     * January to 14 February 2023, gives 31 / 28, which is above 1.
     */
    public double calculerProrataTemporis(LocalDate dateDebut, LocalDate dateFin) {

        //Récupérer la période d'appel pour calculer le prorata temporis dans le cas où l'appel ne se calcule pas sur un mois complet
        //calcul du nb de jours par rapport au mois complet
        double periodeAppel = ChronoUnit.DAYS.between(dateDebut, dateFin) + 1;

        // The month length is taken from the end date, so the divisor is the length of the
        // period's last month.
        return periodeAppel / dateFin.lengthOfMonth();
    }

    /**
     * Hands the prorata straight to appelController, which applies it to the lines.
     */
    public void setAppelProrata(double prorata) {

        appelController.setProrata(prorata);
    }

    /**
     * Only gpDetails is registered, so the base annuler, valider and supprimer clear that grid and
     * nothing else.
     */
    @Override
    public void addGridPanesToClear() {
        listGp.add(gpDetails);
    }

    /**
     * One history line is prepared for the "Appel individuel" table, tied to the Historique
     * singleton; each save fills and inserts it.
     */
    @Override
    protected void historiqueUtilisateur() {
        //On initialise le contrôleur du module historique en ajoutant l'object singleton de l'historique
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp("Appel individuel");
    }

    @Override
    protected void dynamicController() {

        AppelLoyerDynamicController appelDC = new AppelLoyerDynamicController();

        appelDC.resizeForm(cbxListeLoc, cbxListeApp, gpAppelIndividuel, gpDetails, listGp);
    }

    /**
     * Reloads every Locataire into the combo and clears its selection; reinitialiserFiche calls
     * this too, so the list is refreshed after each save or cancel.
     */
    @Override
    protected void majComboBox() {
        updateCbx(cbxListeLoc, DAOFactory.getLocataireDAO());
        resetCbx(cbxListeLoc);
    }

    @Override
    protected void validator() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Fills mailC and myMail for the current Appel. The PDF is generated through
     * determinerTypePDF, a subject and template are chosen from the resulting typeAppel, the
     * template is merged with the Locataire, the Appel and the lot, and the file is attached.
     */
    private void creerMailAppel() throws IOException {

        mailC.setListeDestinataires(new ArrayList<>());
        // The Locataire is added as a recipient only when its first email address is not blank;
        // otherwise the list stays empty.
        if (!myLocataire.getEmail1().trim().isEmpty()) {
            mailC.addDestinataire(myLocataire);
        }

        this.myMail = new Mail();

        // The PDF must be generated first, because genererPDF may change typeAppel from Avis plus
        // Quittance to Avis, and the switch below reads it.
        String chemin = determinerTypePDF();
        String intitule = "";

        // Each standard type loads a stored template by getTexteByType with its own code, while
        // Autre uses the Appel's libellé as the title and a new, empty Texte.
        switch (typeAppel) {
            case AVIS:
                intitule = "Avis d'échéance";
                txt = DAOFactory.getTexteDAO().getTexteByType(10);
                break;
            case QUITTANCE:
                intitule = "Quittance";
                txt = DAOFactory.getTexteDAO().getTexteByType(11);
                break;
            case AVISQUITTANCE:
                intitule = "Avis / Quittance";
                txt = DAOFactory.getTexteDAO().getTexteByType(12);
                break;
            case AUTRE:
                intitule = myAppel.getLibelle();
                txt = new Texte();
                break;
            default:
                break;
        }

        //Précharger le message avec le texte type paramétré par défaut
        List<Object> listeObjets = new ArrayList<>();
        listeObjets.add(myLocataire);
        listeObjets.add(myAppel);
        listeObjets.add(myLot);

        // When a template text exists, it is prepended to the editor's current HTML and the
        // combined text is merged through Fusion.fusionner, with the three objects set on the
        // template's type.
        if (txt.getTexte() != null) {
            txt.getTypeTexte().setObjets(listeObjets);        //On ajoute les objets de fusion au type de texte
            mailC.htmlEdMessage.setHtmlText(txt.getTexte() + "<br>" + mailC.htmlEdMessage.getHtmlText());
            myMail.setMessage(Fusion.fusionner(txt, mailC.htmlEdMessage.getHtmlText()));
        }

        String objet = intitule + " - Période du "
                + myAppel.getDateDebutString()
                + " au " + myAppel.getDateFinString();

        myMail.setObjet(objet);

        // The path is split into folder and file name. Splitting on the quoted file name leaves
        // the folder with its trailing separator, so "/a/b/Avis.pdf" gives "/a/b/" and "Avis.pdf".
        Path p = Paths.get(chemin);
        String fileName = p.getFileName().toString();
        chemin = chemin.split(Pattern.quote(fileName))[0];
        PieceJointe pieceJointe = new PieceJointe(chemin, fileName);
        myMail.getListePiecesJointes().add(pieceJointe);
    }

    /**
     * Lines may be added unless the Appel is fully settled, that is, unless isEstReglee returns 2.
     */
    private boolean verifierAjoutLigneOk() {

        boolean retour = false;

        if (myAppel.isEstReglee() != 2) {
            retour = true;
        }

        return retour;

    }
}
