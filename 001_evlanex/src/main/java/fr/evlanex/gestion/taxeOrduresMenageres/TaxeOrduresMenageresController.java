/*
 * Spreads one yearly amount over the tenants of an owner's lot, in proportion to the days each
 * tenant was present in the chosen year. Each share can then become a billing call with accounting
 * entries, a PDF, or an individual mail. Picking an owner (getLot) loads that owner's lots,
 * details records the lot, resets the amount and reloads the tenants, and montant sets the amount
 * to spread. The prorata column recalculates every share through getDuree whenever it is drawn.
 * myLot, myProprietaire, listeLocataires and txt are shared between the handlers, so details runs
 * before valider, genererPdf and envoyerMail, and envoyerMail runs before okFromMailController.
 */
package fr.evlanex.gestion.taxeOrduresMenageres;

import fr.evlanex.app.champDeFusion.Fusion;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.mail.EnvoiMail;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tableview.BigDecimalComptaCellFactory;
import fr.evlanex.app.texte.Texte;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextAreaLimited;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.appelLoyer.Appel;
import fr.evlanex.gestion.appelLoyer.AppelLoyerComptaController;
import fr.evlanex.gestion.appelLoyer.LigneAppel;
import fr.evlanex.gestion.categorieRubrique.ListeCategorieRubrique;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.SocieteController;

import java.math.RoundingMode;
import java.net.URL;
import java.time.LocalDate;
import java.time.Year;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.layout.GridPane;

import org.controlsfx.control.ToggleSwitch;

public class TaxeOrduresMenageresController extends FicheController {

    @FXML
    private ComboBox<Proprietaire> cbxListeProprietaire;
    @FXML
    private ComboBox<Lot> cbxListeLot;
    @FXML
    private ComboBox<Year> cbxListeAnnee;
    @FXML
    private DatePickerSmart dpsDateDebut;
    @FXML
    private DatePickerSmart dpsDateFin;
    @FXML
    private DatePickerSmart dpsDateComptabilisation;
    @FXML
    private TextFieldLimited tfMontant;
    @FXML
    private TableView<Locataire> tvTaxes;
    @FXML
    private TableColumn<Locataire, Locataire> colLocataire;
    @FXML
    private TableColumn<Locataire, String> colProrata;
    @FXML
    private TableColumn<Locataire, BigDecimalCompta> colMontant;
    @FXML
    private Button btnSupprimer;
    @FXML
    private Button btnAnnuler;
    @FXML
    private Button btnValider;
    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpDetails;
    @FXML
    private ToggleSwitch tgsReset;
    @FXML
    private Button btnExportPDF;
    @FXML
    private Button btnMail;
    @FXML
    private TextAreaLimited taCommReddition;

    /**
     * Owner reloaded from the DAO by getLot. valider writes its reddition comment back through an
     * update.
     */
    private Proprietaire myProprietaire;

    /**
     * Lot captured by details. genererAppel, genererPdf and the mail merge read it, so it can
     * differ from the lot currently shown in the combo box.
     */
    private Lot myLot;
    private int indexCbxLot = 0;

    private AutoCompleteComboBoxListener autoCbxListeProprietaire;

    /**
     * Tenants of the current lot and year. getDuree updates them in place, and envoyerMail
     * replaces the list with only the tenants who have an email address.
     */
    private List<Locataire> listeLocataires = new ArrayList<>();
    /**
     * Yearly amount to spread, parsed from tfMontant by montant().
     */
    private BigDecimalCompta montant = new BigDecimalCompta(0.0);

    /**
     * Merge template loaded by genererPdf and envoyerMail. okFromMailController reuses the one
     * that envoyerMail loaded.
     */
    private Texte txt;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The parent initialisation runs first because addGridPanesToClear fills the inherited
        // listGp.
        super.initialize(url, rb);

        addGridPanesToClear();

        // This runs before initializeTvTaxes, so its refreshDPS call fills the table before any
        // column factories exist. Because no lot is selected yet, fillTvTaxes only clears the
        // table at this point.
        majComboBox();

        initializeTvTaxes();
    }

    @Override
    public void addGridPanesToClear() {
        listGp.add(gpDetails);
    }

    @Override
    protected void majComboBox() {
        cbxListeProprietaire.setPrefWidth(Double.MAX_VALUE);
        cbxListeLot.setPrefWidth(Double.MAX_VALUE);
        cbxListeAnnee.setPrefWidth(Double.MAX_VALUE);
        cbxListeProprietaire.setItems(FXCollections.observableArrayList(DAOFactory.getProprietaireDAO().getListeObj()));
        autoCbxListeProprietaire = new AutoCompleteComboBoxListener<>(cbxListeProprietaire);

        // The year list covers nbAnnees years on each side of the current one plus the current
        // year, so 10 gives 21 entries.
        int nbAnnees = 10;

        for (int i = Year.now().getValue() - nbAnnees; i < Year.now().getValue() + nbAnnees + 1; i++) {
            cbxListeAnnee.getItems().add(Year.of(i));
        }
        cbxListeAnnee.getSelectionModel().select(Year.now());

        dpsDateComptabilisation.setValue(LocalDate.now());

        // Starts at zero so that montant() can parse the field before the user types anything.
        tfMontant.setText("0");
        refreshDPS();
    }

    public void initializeTvTaxes() {
        tvTaxes.setEditable(true);
        // =========================COLONNES===============================
        colLocataire.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue()));
        // getDuree recalculates every tenant's presence and share each time a prorata cell is
        // evaluated. This is why fillTvTaxes ends with refresh().
        colProrata.setCellValueFactory(param -> {
            String duree = getDuree();
            return new ReadOnlyStringWrapper(param.getValue().getPresenceLot() + duree);
        });
        // Shows the share that getDuree stored on the tenant, or a value the user edited.
        colMontant.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().getProrataLot()));
        //==================================================================
        //*********EDITION COLONNE MONTANT==================================
        BigDecimalComptaCellFactory colMonCellFactory = new BigDecimalComptaCellFactory();
        colMontant.setCellFactory(colMonCellFactory);
        // The edited amount is written onto the tenant, and genererAppel later reads it from
        // there.
        colMontant.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<Locataire, BigDecimalCompta>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<Locataire, BigDecimalCompta> t) {
                t.getTableView().getItems().get(
                        t.getTablePosition().getRow()).setProrataLot(t.getNewValue());

            }
        }
        );
        //===========click droit affichage locataire=========
        tvTaxes.setRowFactory(tv -> {
            // Each row gets its own context menu, and the handler reads the row's current item
            // when it fires.
            TableRow<Locataire> row = new TableRow<>();
            ContextMenu contextMenu = new ContextMenu();
            MenuItem myLoc = new MenuItem();
            myLoc.textProperty().bind(Bindings.format("Afficher le locataire"));
            myLoc.setOnAction(event -> {
                int item = row.getItem().getNum();
                // A tenant number of 0 is not opened.
                if (item != 0) {
                    sidebarC.afficherFicheLocataire(null);
                    SidebarController.getMyInstance().locataireC.selectCbxListeLocataire(item);
                }
            });
            
            contextMenu.getItems().addAll(myLoc);
            // Set context menu on row, only for non-empty rows:
            row.emptyProperty().addListener((obs, wasEmpty, isNowEmpty) -> {
                if (isNowEmpty) {
                    row.setContextMenu(null);
                } else {
                    row.setContextMenu(contextMenu);
                    row.textProperty().bind(row.getItem().affichageProperty());
                }
            });
            return row;
        });	

        // ===========================================================
        tvTaxes.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    @FXML
    private void getLot() {
        // When no owner is selected, the lot list and the comment field are left as they were.
        if (cbxListeProprietaire.getSelectionModel().getSelectedItem() != null
                && cbxListeProprietaire.getSelectionModel().getSelectedItem() instanceof Proprietaire) {
            myProprietaire = cbxListeProprietaire.getSelectionModel().getSelectedItem();
            // If the selected owner has a principal person, the owner record is reloaded under
            // that person's number; otherwise it is reloaded under its own number.
            if (myProprietaire.getPersonnePrincipale() != null) {
                myProprietaire = DAOFactory.getProprietaireDAO().find(myProprietaire.getPersonnePrincipale().getNum());
            } else {
                myProprietaire = DAOFactory.getProprietaireDAO().find(myProprietaire.getNum());
            }
            cbxListeLot.setItems(FXCollections.observableArrayList(DAOFactory.getLotDAO().getListeObjBy(myProprietaire)));
            // Selects the first lot, which may be null when the owner has no lots.
            cbxListeLot.getSelectionModel().selectFirst();
            taCommReddition.setText(myProprietaire.getCommReddition());
        }
    }

    @FXML
    private void refreshDPS() {
        // The billing period becomes the whole calendar year selected in cbxListeAnnee.
        dpsDateDebut.setValue(LocalDate.of((cbxListeAnnee.getValue()).getValue(), 1, 1));
        dpsDateFin.setValue(LocalDate.of((cbxListeAnnee.getValue()).getValue(), 12, 31));
        fillTvTaxes();
    }

    @FXML
    private void refreshDuree() {
        fillTvTaxes();
    }

    private void fillTvTaxes() {
        // The table is cleared first, so it stays empty when no lot is selected or the query
        // returns no tenants.
        tvTaxes.getItems().clear();
        if (cbxListeLot.getValue() != null) {
            listeLocataires = DAOFactory.getLocataireDAO().
                    getTaxe(cbxListeLot.getValue().getNum(), (cbxListeAnnee.getValue()).getValue());
            if (listeLocataires.size() > 0) {
                // Sorts by tenant code so that the table, the PDF and the calls all use the same
                // order.
                listeLocataires.sort(Comparator.comparing(Locataire::getCode));
                tvTaxes.setItems(FXCollections.observableList(listeLocataires));
            }
        }
        // Redraws the cells, which makes the prorata column run getDuree on the newly loaded list.
        tvTaxes.refresh();
    }

    /**
     * Recomputes presence days and the prorated tax for every tenant in listeLocataires as a side
     * effect, then returns only the " / days-in-year" suffix. Example for 2024 (366 days), amount
     * 300, lease start 2024-03-01 and exit 2024-12-01: nb1 = 60, nb2 = 30, presence = 276, prorata
     * = 300 × 276 / 366 = 226.229508.
     */
    private String getDuree() {
        int nb1;
        int nb2;
        int dureeAnnee = Year.of((cbxListeAnnee.getValue()).getValue()).length();
        for (Locataire locataire : listeLocataires) {
            nb1 = 0;
            nb2 = 0;
            // Uses the occupancy record found under the tenant number, and expects it and its exit
            // date to be non-null. A lease that starts on or before 1 January leaves nb1 at 0.
            Habiter habiter = DAOFactory.getHabiterDAO().find(locataire.getNum());
            if (habiter.getLeBail().getDateDebut().isAfter(LocalDate.of((cbxListeAnnee.getValue()).getValue(), 1, 1))) {
                // Counts the days from 1 January up to the lease start, so the start day itself
                // stays in the presence count.
                nb1 = Math.toIntExact(ChronoUnit.DAYS.between(LocalDate.of((cbxListeAnnee.getValue()).getValue(), 1, 1), habiter.getLeBail().getDateDebut()));
            }
            // Counts the days after the exit date up to 31 December, so the exit day itself stays
            // in the presence count; an exit on or after 31 December leaves nb2 at 0.
            if (habiter.getDateSortie().isBefore(LocalDate.of((cbxListeAnnee.getValue()).getValue(), 12, 31))) {
                nb2 = Math.toIntExact(ChronoUnit.DAYS.between(habiter.getDateSortie(), LocalDate.of((cbxListeAnnee.getValue()).getValue(), 12, 31)));
            }
            // The code multiplies before dividing, and the division keeps 6 decimals with HALF_UP,
            // so the share is rounded only once.
            BigDecimalCompta montantProrata = (new BigDecimalCompta(dureeAnnee - nb1 - nb2)).multiply(montant);
            montantProrata = montantProrata.divide(new BigDecimalCompta(dureeAnnee), 6, RoundingMode.HALF_UP);
            locataire.setMontantTaxe(montant);
            locataire.setProrataLot(montantProrata);
            locataire.setPresenceLot(dureeAnnee - nb1 - nb2);
        }
        return " / " + dureeAnnee;
    }

    @FXML
    private void details() {
        // Resets the amount to 0 for each newly chosen lot, so shares show as zero until an amount
        // is entered.
        tfMontant.setText("0");
        montant();
        myLot = cbxListeLot.getSelectionModel().getSelectedItem();
        indexCbxLot = cbxListeLot.getSelectionModel().getSelectedIndex();
        fillTvTaxes();
        // The export, mail and validation buttons are enabled only when the lot has tenants for
        // the year.
        if (tvTaxes.getItems().size() != 0) {
            btnExportPDF.setDisable(false);
            btnMail.setDisable(false);
            btnValider.setDisable(false);
        } else {
            btnExportPDF.setDisable(true);
            btnMail.setDisable(true);
            btnValider.setDisable(true);
        }
    }

    @FXML
    private void montant() {
        // If the text is not numeric, Double.valueOf throws NumberFormatException and the previous
        // amount is kept.
        montant = new BigDecimalCompta(Double.valueOf(tfMontant.getText()).doubleValue());
        fillTvTaxes();
    }

    @FXML
    private void supprimer() {
    }

    @FXML
    private void annuler() {
    }

    @FXML
    private void valider() {
        MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Confirmer validation ?", ButtonType.YES, ButtonType.NO);
        myAlert.showAndWait();
        if (myAlert.getResult().equals(ButtonType.YES)) {
            //sauvegarde de la base
            int id = cbxListeLot.getSelectionModel().getSelectedIndex();
            for (final Locataire locataire : tvTaxes.getItems()) {
                // A backup is requested before each tenant's call is generated, so there is one
                // backup per tenant.
                SauvegardeController.doSvgAutoMetierCompta("VALIDATION TAXE ORDURES MEN.");

                //création de l'appel
                try {
                    genererAppel(locataire);
                    myProprietaire.setCommReddition(taCommReddition.getText());
                    DAOFactory.getProprietaireDAO().update(myProprietaire);
                } catch (Exception e) {
                    ExceptionManager.showException(e);
                }
            }
            cbxListeProprietaire.getSelectionModel().select(myProprietaire);
            // Moves on to the next lot of the same owner. When the lot was the last one, the index
            // stays the same, and the code then selects the next owner instead.
            cbxListeLot.getSelectionModel().selectNext();
            if (tgsReset.isSelected()) {
                dpsDateComptabilisation.setValue(LocalDate.now());
                dpsDateDebut.setValue(LocalDate.of((cbxListeAnnee.getValue()).getValue(), 1, 1));
                dpsDateFin.setValue(LocalDate.of((cbxListeAnnee.getValue()).getValue(), 12, 31));
            }
            if (cbxListeLot.getSelectionModel().getSelectedIndex() == id) {
                cbxListeProprietaire.getSelectionModel().selectNext();
            }
        }
    }

    /**
     * Builds one unpaid call per tenant for the chosen period, with a single line, and then
     * creates its accounting entries.
     */
    public void genererAppel(Locataire locataire) {
        //création appel
        Appel appel = new Appel();
        appel.setLocataire(locataire);
        appel.setEstReglee(0);
        appel.setDateDebut(dpsDateDebut.getValue());
        appel.setDateFin(dpsDateFin.getValue());
        appel.setLibelle("Taxe ordures ménagères");
        appel.setLot(myLot);
        appel.setDateImpression(LocalDate.now());
        appel.setDateSoldeAnterieur(UtilForm.DATEMIN);
        // Bills the absolute value of the share, so a negative edited amount is billed as a
        // positive one.
        appel.setMontant(new BigDecimalCompta(locataire.getProrataLot().abs()));
        appel.setMontantSoldeAnterieur(new BigDecimalCompta(0.0));
        appel.setMontantSoldeApresAppel(new BigDecimalCompta(0.0));
        DAOFactory.getAppelDAO().create(appel);

        LigneAppel ligneAppel = new LigneAppel();
        ligneAppel.setAppel(appel);
        ligneAppel.setMontantProp(new BigDecimalCompta(locataire.getProrataLot().abs()));
        ligneAppel.setDateDebutProp(dpsDateDebut.getValue());
        ligneAppel.setDateFinProp(dpsDateFin.getValue());
        // The line is booked under the favourite rubric of the household-waste tax category.
        ligneAppel.setRubriqueProp(DAOFactory.getCategorieRubriqueDAO().findRubriqueFavorieByCategorie(ListeCategorieRubrique.TAXESORDURESMENAGERES));
        DAOFactory.getLigneAppelDAO().create(ligneAppel);
        //création des lignes écritures comptables

        AppelLoyerComptaController appelLoyerComptaController = new AppelLoyerComptaController();
        // The call and its line are already saved with the period start. The start is then
        // overwritten in memory only, so the accounting entries are dated with the accounting date
        // instead.
        appel.setDateDebut(dpsDateComptabilisation.getValue());
        appelLoyerComptaController.genererEcritureComptableCreation(appel);
        appelLoyerComptaController.genererEcritureComptableCreationLigne(appel, locataire);

    }

    @FXML
    private void genererPdf(ActionEvent event) {
        // The PDF is built inside a Task handed to Tache.pleaseWaitPDF rather than in the event
        // handler itself.
        Task taskPDF = new Task() {
            @Override
            protected Object call() throws Exception {
                updateMessage("Préparation du PDF...");
                // An error is shown to the user and fails the task, so no PDF is opened. On
                // success, the message becomes the value returned by genererPdf.
                try {
                    updateMessage(genererPdf());
                } catch (Exception e) {
                    ExceptionManager.showException(e);
                    throw e;
                }
                return true;
            }
        };
        Tache.pleaseWaitPDF(taskPDF);
    }

    public String genererPdf() {
        // =======Lancement générateur PDF==========
        HashMap parametres = new HashMap();
        // Values passed to the report alongside the tenant list.
        parametres.put("Societe", SocieteController.getMySociete());
        parametres.put("Agence", SocieteController.getMyAgence());
        parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
        parametres.put("Lot", myLot);

        txt = DAOFactory.getTexteDAO().getTexteByType(15);
        final List<Locataire> listeLoc = new ArrayList<>();
        for (final Locataire locataire : tvTaxes.getItems()) {
            List<Object> listeObjets = new ArrayList<>();
            listeObjets.add(myLot);
            listeObjets.add(locataire);
            listeObjets.add(SocieteController.getMyAgence());
            // The single template object is re-targeted at each tenant, and the merge runs
            // straight away, before the next tenant overwrites its objects.
            txt.getTypeTexte().setObjets(listeObjets);
            locataire.setTextePDF(Fusion.fusionner(txt));
            listeLoc.add(locataire);
        }

        // The PDF is written to the lot's folder, and the method returns what ExportPDF.makePDF
        // returns.
        String dir = myLot.getDossier();

        return ExportPDF.makePDF("TaxeOrduresMenageres", "TaxeOrduresMenageres", dir, listeLoc, parametres);
    }

    @FXML
    private void envoyerMail(ActionEvent event) {
        if (tvTaxes.getItems().size() != 0) {
            super.envoiMail(this, "Mailing taxe ordures ménagères");
            // The recipient list starts empty and is filled below with one entry per tenant who
            // has an email address.
            mailC.setListeDestinataires(new ArrayList<>());
            mailC.setModeIndividuel();
            mailC.setWaitingForResponse(true);
            mailC.tfObjet.setText("Taxe ordures ménagères");
            txt = DAOFactory.getTexteDAO().getTexteByType(15);
            // Puts the template text in front of the HTML that is already in the editor.
            mailC.htmlEdMessage.setHtmlText(txt.getTexte() + "<br>" + mailC.htmlEdMessage.getHtmlText());
            listeLocataires = new ArrayList<>();
            for (final Locataire locataire : tvTaxes.getItems()) {
                // Only tenants whose first email address is non-blank become recipients and stay
                // in listeLocataires.
                if (!locataire.getEmail1().trim().isEmpty()) {
                    mailC.addDestinataire(locataire);
                    listeLocataires.add(locataire);
                }
            }
            mailC.details((Mail) null);
        }
    }

    @Override
    public void okFromMailController(Mail mailPartiel, ProgressIndicator indicatorControl, Label lblProgress) {
        try {
            List<Mail> mailsAEnvoyer = new ArrayList<>();
            lblProgress.textProperty().unbind();
            indicatorControl.setProgress(-1);
            // Builds one mail per recipient: it clones the common mail, merges the template with
            // the edited message for that tenant, and makes the tenant the only recipient.
            for (final Locataire locataire : listeLocataires) {
                List<Object> listeObjets = new ArrayList<>();
                listeObjets.add(myLot);
                listeObjets.add(locataire);
                listeObjets.add(SocieteController.getMyAgence());
                txt.getTypeTexte().setObjets(listeObjets);
                Mail mail = mailPartiel.clone();
                mail.setMessage(Fusion.fusionner(txt, mailC.htmlEdMessage.getHtmlText()));
                List<Personne> listeDestinataires = new ArrayList<>();
                listeDestinataires.add(locataire);
                mail.setListeDestinataire(listeDestinataires);
                mailsAEnvoyer.add(mail);
            }
            // Sending runs on a new thread, and its progress and message are bound to the dialog's
            // indicator and label.
            Task envoiMail = EnvoiMail.envoyerHTML(mailsAEnvoyer);
            indicatorControl.progressProperty().bind(envoiMail.progressProperty());
            lblProgress.textProperty().bind(envoiMail.messageProperty());
            new Thread(envoiMail).start();
        } catch (Exception ex) {
            // The error is rewrapped with the mail in its message, and the original stack trace is
            // copied over before it is shown.
            Exception e = new Exception("Erreur lors de l'envoi du mail." + mailPartiel);
            e.setStackTrace(ex.getStackTrace());
            ExceptionManager.showException(e);
        }
    }

    /**
     * The remaining FicheController hooks do nothing here; this screen works through the FXML
     * handlers above.
     */
    @Override
    protected void dynamicController() {
    }

    @Override
    protected void validator() {
    }

    @Override
    protected void eventForm() {
    }

    @Override
    protected void factoryDAO() {
    }

    @Override
    protected void historiqueUtilisateur() {
    }

    @Override
    protected void updateOrCreate() {

    }

}
