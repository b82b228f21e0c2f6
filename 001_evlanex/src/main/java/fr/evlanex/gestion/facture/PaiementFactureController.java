/*
 * Drives a JavaFX screen for paying supplier invoices. It loads the invoices still to pay into an
 * embedded selection controller and filters them by supplier payment type. From the rows shown it
 * can do four things: mark the selected invoices paid and post a balanced bank journal entry,
 * write a SEPA transfer file, export a settlement PDF, or build a mail-merge CSV. For suppliers of
 * payment type 2, it can also email each one a PDF attachment. Two pieces of state link the steps:
 * valider fills listeAPayer before posting, and envoiMail loads the text template txt that the
 * attachment task later merges.
 */
package fr.evlanex.gestion.facture;

import fr.evlanex.app.champDeFusion.Fusion;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.exception.EVLANEXException;
import fr.evlanex.app.mail.EnvoiMail;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.mail.PieceJointe;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.sepa.SepaUtils03;
import fr.evlanex.app.sepa.SepaUtils07;
import fr.evlanex.app.texte.Texte;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.CMDTools;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.fournisseur.Fournisseur;
import fr.evlanex.gestion.fournisseur.FournisseurPDF;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcriture;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.animation.FadeTransition;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * Several base-class hooks are left empty. The work lives in the FXML handlers and in the
 * overrides for combo filling, mail merging and mail sending.
 */
public class PaiementFactureController extends FicheController {

    /**
     * Embedded table controller that owns the invoice rows and their selection flags. initialize
     * gives it a back-reference to this controller.
     */
    public SelectionFactureController selectionFactureController;
    public ComboBox<Journal>       cbxJournal;
    @FXML
    private ComboBox<TypePaiement> cbxTypePaiement;
    public DatePickerSmart         dpDate;
    public GridPane                gpToolBar;
    public VBox                    vbToolBarEdition;
    public Button                  btnExportDOC;
    public Button                  btnExportPDF;
    public GridPane                gpFiche;
    public Button                  btnGenererSepa;

    /**
     * Filled only by valider and read by genererEcritureComptable, so posting must follow valider.
     */
    private List<Facture> listeAPayer;
    private List<Facture> listeAPayerVirement;

    private Mail  myMail;
    /**
     * Set by envoiMail to the type 16 text. The attachment task merges it once per supplier, so
     * envoiMail must run before okFromMailController.
     */
    private Texte txt;

    /**
     * Rebuilt by envoiMail with the suppliers added as recipients. exportPdf and the attachment
     * task use local lists of the same name instead.
     */
    List<Fournisseur>  listeFournisseur  = new ArrayList<>();
    /**
     * Grows only through majComboBox. The contains check keeps each payment type once, relying on
     * TypePaiement equality.
     */
    List<TypePaiement> listeTypePaiement = new ArrayList<>();

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        majComboBox();
        dpDate.setValue(LocalDate.now());
        // Set before init() and fill() run, so the embedded controller already holds this
        // reference during those calls.
        selectionFactureController.paiementFactureController = this;
        selectionFactureController.init();
        // Loads the DAO's list of invoices to pay. The visible column lets rows be ticked for
        // payment.
        selectionFactureController.fill(DAOFactory.getFactureDAO().getListeObjAPayer());
        selectionFactureController.colPayable.setVisible(true);
        animation();
        dynamicController();
    }

    /**
     * Paramètre l'animation de la toolbar
     */
    private void animation() {
        // ftToolBar comes from the base class. The fade lifts the toolbar from half to full
        // opacity in 400 ms and is played by toolBarEditionDetailsShow.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1.0);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }

    @Override
    protected void majComboBox() {
        cbxJournal.setItems(FXCollections.observableArrayList(DAOFactory.getJournalDAO().getListeJournauxBanque()));
        // Preselects the favourite journal of the default bank category, so a journal is chosen
        // before any posting or SEPA export.
        Journal jou = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.BANQUEPARDEFAUT);
        cbxJournal.getSelectionModel().select(jou);

        // Synthetic entry with number 0. refresh treats number 0 as no filter.
        TypePaiement typePaiement = new TypePaiement();
        typePaiement.setNum(0);
        typePaiement.setLib("Tous");
        // Keeps the first-seen order of distinct supplier payment types. For example, invoices
        // whose suppliers have types 2, 1, 2 give [2, 1], and the insert below turns it into
        // [Tous, 2, 1].
        for (Facture facture : DAOFactory.getFactureDAO().getListeObjAPayer()) {
            if (!listeTypePaiement.contains(facture.getFournisseur().getTypePaiement())) {
                listeTypePaiement.add(facture.getFournisseur().getTypePaiement());
            }
        }
        cbxTypePaiement.setItems(FXCollections.observableArrayList(listeTypePaiement));
        // Inserted at index 0 after setItems so that selectFirst picks Tous and the table starts
        // unfiltered.
        cbxTypePaiement.getItems().add(0, typePaiement);
        cbxTypePaiement.getSelectionModel().selectFirst();
    }

    @Override
    protected void factoryDAO() {

    }

    @Override
    protected void validator() {

    }

    @Override
    protected void addGridPanesToClear() {


    }

    @Override
    protected void dynamicController() {
        // Gives the journal combo, the type combo and the date picker the same 250 px width.
        cbxJournal.setPrefWidth(250);
        cbxTypePaiement.setPrefWidth(250);
        dpDate.setPrefWidth(250);
    }

    /**
     * Marquer en base de données les factures qui viennent d'être payées
     */
    public void valider() {
        // The automatic backup runs before any invoice is updated, so the saved state is the one
        // before payment.
        SauvegardeController.doSvgAutoMetierCompta("SAUVEGARDE AUTO PAIEMENT FACTURE");
        listeAPayer = new ArrayList<>();
        // Only the rows the table currently shows are read. After a type filter in refresh,
        // selected invoices that are hidden are neither paid nor posted.
        for (Facture fac : selectionFactureController.tvFactures.getItems()) {
            if (fac.getSelected()) {
                fac.setPayee(true);
                listeAPayer.add(fac);
                DAOFactory.getFactureDAO().update(fac);
            }
        }
        // No entry is posted when nothing was selected. The confirmation and the table reload
        // still happen.
        if (!listeAPayer.isEmpty()) genererEcritureComptable();

        MyAlert myAlert = new MyAlert(Alert.AlertType.CONFIRMATION, "Factures payées", ButtonType.OK);
        myAlert.showAndWait();
        // Refills the table from the DAO's list of invoices to pay.
        selectionFactureController.fill(DAOFactory.getFactureDAO().getListeObjAPayer());
    }

    /**
     * Posts one Ecriture on the chosen journal, dated with the date picker. Invoices of payment
     * type 2 are summed per supplier: each supplier gets one debit line and the bank account gets
     * one credit line for the total. Other invoices are grouped by supplier and cheque number, and
     * each group gets a matching supplier debit and bank credit. Every debit is matched by
     * credits, so the entry balances.
     */
    public void genererEcritureComptable() {
        Ecriture ecr = new Ecriture();
        ecr.setDateSaisie(LocalDate.now());
        // The bank side always uses the counterpart account of the selected journal, so a journal
        // must be selected.
        PlanComptable pcoBanque = cbxJournal.getValue().getCompteDeContrepartie();

        ecr.setAction("PFAC");
        ecr.setLeJournal(cbxJournal.getValue());
        ecr.setLib("Paiement factures");
        ecr.setDateEcriture(dpDate.getValue());
        // The header is created before any line, so each LigneEcriture can point to a stored
        // Ecriture.
        DAOFactory.getEcritureDAO().create(ecr);

        BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);

        HashMap<Fournisseur, BigDecimalCompta> fournisseursAPayer = new HashMap<>();
        List<Facture> listeCheque = new ArrayList<>();

        for (Facture fac : listeAPayer) {
            if (fac.getFournisseur().getTypePaiement().getNum() == 2) {
                // A supplier seen for the first time starts at zero. add returns the sum, which
                // replace stores back, so invoices of 100 and 50 for one supplier go 0, 100, 150.
                if (!fournisseursAPayer.containsKey(fac.getFournisseur())) fournisseursAPayer.put(fac.getFournisseur(), new BigDecimalCompta(BigDecimal.ZERO));
                BigDecimalCompta montant = fournisseursAPayer.get(fac.getFournisseur());
                montant = montant.add(fac.getMontant());
                fournisseursAPayer.replace(fac.getFournisseur(), montant);
            } else listeCheque.add(fac);
        }

        // Grouping below merges only neighbouring invoices, so invoices sharing a supplier and a
        // cheque number must be adjacent first. For example, cheques "12", "15", "12" for one supplier become
        // "12", "12", "15" and give two groups instead of three.
        listeCheque.sort(new Comparator<Facture>() {
            @Override
            public int compare(Facture o1, Facture o2) {
                // Cheque numbers compare as strings, so "100" sorts before "12". Ties are ordered
                // by supplier hash code, which only serves to keep one supplier's invoices next to
                // each other.
                int c = o1.getNumCheque().compareTo(o2.getNumCheque());
                if (c != 0) return c;
                return Integer.compare(o1.getFournisseur().hashCode(), o2.getFournisseur().hashCode());
            }
        });

        // Run grouping: a new group starts whenever the supplier or the cheque number differs from
        // the current group. For example, (A, 12, 40), (A, 12, 60), (B, 12, 30) give A/12 = 100
        // and B/12 = 30.
        List<FactureCumulee> listeFactureCumulees = new ArrayList<>();
        FactureCumulee factureCumulee = null;
        for (Facture fac : listeCheque) {
            if (factureCumulee == null || (!factureCumulee.getFournisseur().equals(fac.getFournisseur()) || !factureCumulee.getNumCheque().equals(fac.getNumCheque()))) {
                if (factureCumulee != null) listeFactureCumulees.add(factureCumulee);
                factureCumulee = new FactureCumulee();
                factureCumulee.setFournisseur(fac.getFournisseur());
                factureCumulee.setNumCheque(fac.getNumCheque());
            }
            factureCumulee.addMontant(fac.getMontant());
        }
        // Flushes the last open group. The null check covers a posting with no non-type-2
        // invoices.
        if (factureCumulee != null) listeFactureCumulees.add(factureCumulee);

        // Each cheque group gives two lines for the same amount: a debit on the supplier account
        // and a credit on the bank account.
        for (FactureCumulee fac : listeFactureCumulees) {
            PlanComptable pcoFournisseur = DAOFactory.getPlanComptableDAO().find(fac.getFournisseur());
            genererEcriture("Paiement factures chèque N°" + fac.getNumCheque(), ecr, pcoFournisseur, fac.getMontant(), new BigDecimalCompta(BigDecimal.ZERO));
            genererEcriture("Paiement factures chèque N°" + fac.getNumCheque(), ecr, pcoBanque, new BigDecimalCompta(BigDecimal.ZERO), fac.getMontant());
        }

        // Iteration follows HashMap order, so the order of supplier lines is not tied to table
        // order.
        for (Fournisseur fou : fournisseursAPayer.keySet()) {
            PlanComptable pcoFournisseur = DAOFactory.getPlanComptableDAO().find(fou);

            genererEcriture(ecr.getLib(), ecr, pcoFournisseur, fournisseursAPayer.get(fou), new BigDecimalCompta(BigDecimal.ZERO));
            total = total.add(fournisseursAPayer.get(fou));
        }
        // The single bank credit balances all supplier debits, for example 150 + 50 gives a credit
        // of 200. It is written only for a positive total, so no zero line appears when there are
        // no type 2 invoices.
        if (total.compareTo(new BigDecimalCompta(0.0)) > 0) genererEcriture(ecr.getLib(), ecr, pcoBanque, new BigDecimalCompta(BigDecimal.ZERO), total);
    }

    /**
     * Reverses one invoice's payment on the given journal, dated today. The sides are swapped
     * compared with a cheque group: the supplier account is credited and the bank account is
     * debited by the invoice amount.
     */
    public void genererEcritureComptableInverse(Facture fac, Journal journal) {
        Ecriture ecr = new Ecriture();
        ecr.setDateSaisie(LocalDate.now());
        PlanComptable pcoBanque = journal.getCompteDeContrepartie();

        ecr.setAction("PFAC");
        ecr.setLeJournal(journal);
        ecr.setLib("SUPPRESSION - Paiement factures");
        ecr.setDateEcriture(LocalDate.now());
        DAOFactory.getEcritureDAO().create(ecr);

        PlanComptable pcoFournisseur = DAOFactory.getPlanComptableDAO().find(fac.getFournisseur());
        genererEcriture("Paiement facture " + fac.getLibelle() + " chèque N°" + fac.getNumCheque(), ecr, pcoFournisseur, new BigDecimalCompta(BigDecimal.ZERO), fac.getMontant());
        genererEcriture("Paiement facture " + fac.getLibelle() + " chèque N°" + fac.getNumCheque(), ecr, pcoBanque, fac.getMontant(), new BigDecimalCompta(BigDecimal.ZERO));
    }

    /**
     * Creates and stores one line linked to ecr. Callers pass a zero BigDecimalCompta for the side
     * that is not used.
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
     * Lors de la sélection d'un type de paiement dans la cbxtypePaiement
     */
    @FXML
    private void refresh() {

        // Filters a fresh copy of the full listeFacture rather than the current rows, so each type
        // change starts again from all invoices. The predicate reads the combo value at test time,
        // and number 0 (Tous) lets every invoice through.
        SortedList<Facture> sortedListFacture = new SortedList(
                FXCollections.observableArrayList(selectionFactureController.listeFacture)
                             .filtered(new Predicate<Facture>() {
                                 @Override
                                 public boolean test(Facture facture) {
                                     return facture.getFournisseur().getTypePaiement().getNum() == cbxTypePaiement.getValue().getNum() ||
                                             cbxTypePaiement.getValue().getNum() == 0;
                                 }
                             })
        );
        // Binding to the table's comparator keeps header-click sorting working on the new list.
        // Without it the SortedList would keep the filter order.
        sortedListFacture.comparatorProperty().bind(selectionFactureController.tvFactures.comparatorProperty());
        selectionFactureController.tvFactures.setItems(sortedListFacture);
        // The total is recalculated after the rows change so that it follows the filtered rows.
        selectionFactureController.calculMontantTotal();
    }

    /**
     * Générer l'alert à la suite de la création d'un fichier SEPA
     *
     * @param nomXml nom du fichier créé
     */
    private void gestionAlert(String nomXml, Societe mySociete) {
        MyAlert myAlertSepa = new MyAlert(Alert.AlertType.INFORMATION);
        GridPane gpAlertSepa = new GridPane();
        Button btnOpenFolder = new Button();
        btnOpenFolder.getStyleClass().add("btnOk");
        btnOpenFolder.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/open-folder.png"));
        btnOpenFolder.setPrefSize(50, 50);
        btnOpenFolder.setTooltip(new Tooltip("Ouvrir le dossier"));

        myAlertSepa.setHeaderText("Le fichier SEPA a été généré.");
        myAlertSepa.setTitle("Fichier SEPA");
        Label lblMessage = new Label("Ce dernier est disponible sous le nom ");
        Label lblMessage2 = new Label(nomXml + ".xml");
        // Both labels sit in column 2, rows 1 and 2. The folder button sits in column 1 and spans
        // those two rows.
        gpAlertSepa.add(lblMessage, 2, 1);
        gpAlertSepa.add(lblMessage2, 2, 2);
        gpAlertSepa.add(btnOpenFolder, 1, 1, 1, 2);
        //Gestion des espacements :
        gpAlertSepa.setHgap(20);
        gpAlertSepa.setVgap(20);
        //Mise en page
        myAlertSepa.setGridPaneContent(gpAlertSepa, false);

        // The explorer command runs in a Task on its own thread, so the button handler returns at
        // once. The alert itself is opened with show(), not showAndWait().
        btnOpenFolder.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                Task taskExplorer = new Task() {
                    @Override
                    protected Object call() {
                        // Builds documents path, then the company's document folder, then SEPA.
                        // The quotes keep paths with spaces together.
                        CMDTools.executeCommand("explorer.exe \"" + Parametre.getMyInstance().getCheminDocuments() + "\\" + mySociete.getCheminDoc() + "\\SEPA\\\" ");
                        return true;
                    }
                };
                new Thread(taskExplorer).start();
            }
        });
        myAlertSepa.show();
    }

    public void toolBarEditionDetailsShow(MouseEvent mouseEvent) {
        ftToolBar.play();
    }

    @FXML
    private void exportPdf(ActionEvent event) {
        List<Facture> listeFacture = new ArrayList<>();
        List<Fournisseur> listeFournisseur = new ArrayList<>();
        BigDecimalCompta total = new BigDecimalCompta(0.0);
        for (Facture facture : selectionFactureController.tvFactures.getItems()) {
            if (facture.getSelected() && facture.getFournisseur().getTypePaiement().getNum() == 2) {
                listeFacture.add(facture);
                if (!listeFournisseur.contains(facture.getFournisseur())) {
                    listeFournisseur.add(facture.getFournisseur());
                }
            }
        }
        if (listeFacture.size() > 0) {
            List<FournisseurPDF> list = new ArrayList<>();
            for (Fournisseur fournisseur : listeFournisseur) {
                FournisseurPDF fournisseurPDF = new FournisseurPDF();
                fournisseurPDF.setFournisseur(fournisseur);
                fournisseurPDF.setListFacture(DAOFactory.getFactureDAO().getListeObjAPayer(fournisseur));
                total = new BigDecimalCompta(0.0);
                // The DAO is queried a second time, only to sum the amounts for the supplier
                // total.
                for (Facture facture : DAOFactory.getFactureDAO().getListeObjAPayer(fournisseur)) {
                    total = total.add(facture.getMontant());
                }
                fournisseurPDF.setTotal(total);
                list.add(fournisseurPDF);
            }

            Task taskPDF = new Task() {
                @Override
                protected Object call() throws Exception {

                    updateMessage("Préparation du PDF...");
                    HashMap parametres = new HashMap();
                    parametres.put("Societe", SocieteController.getMySociete());
                    parametres.put("Agence", SocieteController.getMyAgence());
                    parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
                    // The date is read from the picker inside the task's call(), on the worker
                    // thread. The Journal parameter is the default favourite bank journal, not the
                    // combo's choice.
                    parametres.put("Date", dpDate.getValue());
                    parametres.put("Journal",
                                   DAOFactory
                                           .getCategorieJournalDAO()
                                           .findJournalFavoriByCategorie(ListeCategorieJournal.BANQUEPARDEFAUT)
                    );

                    String dir = DirDocGeneraux.Proprietaires.name();
                    String msg = ExportPDF.makePDF("BordereauReglement", "BordereauReglement", dir, list, parametres);
                    updateMessage(msg);
                    return true;
                }

            };
            // Tache.pleaseWaitPDF runs the PDF task.
            Tache.pleaseWaitPDF(taskPDF);
        }
    }

    /**
     * Builds a SEPA credit-transfer file for the selected type 2 invoices with a positive amount
     * and a supplier IBAN and BIC that are not blank. It sums those invoices per supplier and
     * overall. Any problem found on an invoice or on the journal's bank details blocks the whole
     * file. No invoice is marked paid and no entry is posted here.
     */
    public void genererSepa(ActionEvent actionEvent) {
        listeAPayerVirement = new ArrayList<>();
        BigDecimalCompta montantTotalVirement = new BigDecimalCompta(BigDecimal.ZERO);
        HashMap<Fournisseur, BigDecimalCompta> fournisseursAPayer = new HashMap<>();
        String msg = "";
        for (Facture fac : selectionFactureController.tvFactures.getItems()) {
            if (fac.getSelected() &&
                    fac.getFournisseur().getTypePaiement().getNum() == 2 &&
                    !fac.getFournisseur().getCompteBancaire().getIBAN().trim().isEmpty() &&
                    !fac.getFournisseur().getCompteBancaire().getBIC().trim().isEmpty() &&
                    (fac.getMontant().compareTo(new BigDecimalCompta(0.0)) == 1)
            ) {
                // Same per-supplier accumulation as in genererEcritureComptable. For example, two
                // invoices of 200 and 100 for one supplier give one transfer of 300, and the
                // overall total also goes up by 300.
                if (!fournisseursAPayer.containsKey(fac.getFournisseur())) fournisseursAPayer.put(fac.getFournisseur(), new BigDecimalCompta(BigDecimal.ZERO));
                BigDecimalCompta montant = fournisseursAPayer.get(fac.getFournisseur());
                montant = montant.add(fac.getMontant());
                fournisseursAPayer.replace(fac.getFournisseur(), montant);
                montantTotalVirement = montantTotalVirement.add(fac.getMontant());
            } else {
                // A selected invoice with a zero or negative amount is reported only for the
                // amount. IBAN and BIC are checked only once the amount is positive. A selected
                // invoice of another payment type with a positive amount falls
                // here too, but adds no message and is left out.
                if (fac.getSelected() && fac.getMontant().compareTo(new BigDecimalCompta(0.0)) != 1) msg += "Montant nul ou négatif " + fac.getFournisseur().getNom() + " " + fac.getFournisseur().getPrenom() + " \n";
                else if (fac.getFournisseur().getTypePaiement().getNum() == 2) {
                    // Missing IBAN or BIC is reported only for selected rows whose supplier has
                    // payment type 2.
                    if (fac.getSelected() && fac.getFournisseur().getCompteBancaire().getIBAN().trim().isEmpty()) msg += "IBAN du fournisseur " + fac.getFournisseur().getNom() + " \n";
                    if (fac.getSelected() && fac.getFournisseur().getCompteBancaire().getBIC().trim().isEmpty()) msg += "BIC du fournisseur " + fac.getFournisseur().getNom() + " \n";
                }
            }
        }
        // The journal's bank details are checked whatever rows were selected, because the journal
        // is the debtor account passed to the generator.
        if (cbxJournal.getValue().getCodeBIC().trim().isEmpty()) msg += "BIC du journal \n";
        if (cbxJournal.getValue().getCodeIBAN().trim().isEmpty()) msg += "IBAN du journal \n";
        if (cbxJournal.getValue().getDomiciliationBanque().trim().isEmpty()) msg += "Banque du journal \n";

        // All or nothing: a single message stops the file even when other invoices are valid.
        if (!msg.isEmpty()) {
            //Informations bancaires manquantes
            MyAlert alert = new MyAlert(Alert.AlertType.WARNING, "Informations bancaires manquantes : \n" + msg + "\nValidation impossible", ButtonType.OK);
            alert.showAndWait();
        } else {
            LocalDateTime now = LocalDateTime.now();
            // Each part is padded to two digits and the year keeps its four, so the name reads
            // SEPA-Factures-YYYY_MM_DD_HH_MM_SS. For example, minute 9 becomes "09".
            String dateSauv = String.format("%02d", now.getYear()) + "_" +
                    String.format("%02d", now.getMonthValue()) + "_" +
                    String.format("%02d", now.getDayOfMonth()) + "_" +
                    String.format("%02d", now.getHour()) + "_" +
                    String.format("%02d", now.getMinute()) + "_" +
                    String.format("%02d", now.getSecond());
            String nomXml = "SEPA-Factures-" + dateSauv;
            Societe mySociete = SocieteController.getMySociete();

            try {
                // The parameter chooses between the 07 and 03 generators. Both receive the same
                // arguments, with the execution date-time being the picker's date at the current
                // clock time.
                if (Parametre.getMyInstance().isSepa07()) {
                    SepaUtils07.genererSepa07Facture(
                            nomXml,
                            dpDate.getValue().atTime(LocalTime.now()),
                            "Paiement virements " + dpDate.getValue(),
                            mySociete,
                            cbxJournal.getValue(),
                            fournisseursAPayer,
                            montantTotalVirement
                    );
                } else {
                    SepaUtils03.genererSepa03Facture(
                            nomXml,
                            dpDate.getValue().atTime(LocalTime.now()),
                            "Paiement virements " + dpDate.getValue(),
                            mySociete,
                            cbxJournal.getValue(),
                            fournisseursAPayer,
                            montantTotalVirement
                    );
                }
                // The success alert is reached only if generation threw nothing.
                gestionAlert(nomXml, mySociete);
            } catch (Exception ex) {
                // Wraps the message and the cause, not the exception itself, before showing it.
                // The stack trace is also printed.
                EVLANEXException e = new EVLANEXException(ex.getMessage(), ex.getCause());
                ExceptionManager.showException(e);
                ex.printStackTrace();
            }
        }
    }

    public void publipostage(ActionEvent actionEvent) {
        // Hands this controller and the template name "Publipostage_Fournisseurs" to the base
        // mail-merge routine.
        super.publipostage(this, "Publipostage_Fournisseurs", "");
    }

    @Override
    public void makeMailMerging(String pathDoc) {
        // Swaps the last three characters of the document path for "csv", so "lettre.doc" gives
        // "lettre.csv".
        String pathCSV = pathDoc.substring(0, pathDoc.length() - 3) + "csv";

        // Takes every selected visible row, whatever its payment type.
        List<Facture> listePublipostage = new ArrayList<>(
                selectionFactureController.tvFactures.getItems()
                                                    .stream()
                                                    .filter(Facture::getSelected)
                                                    .collect(Collectors.toList())
        );

        // Groups invoices into one LettreCheque per supplier. HashMap order sets the CSV row
        // order.
        HashMap<Fournisseur, LettreCheque> fournisseurGroupes = new HashMap<>();
        for (Facture facture : listePublipostage) {
            if (!fournisseurGroupes.containsKey(facture.getFournisseur())) {
                LettreCheque lettreCheque = new LettreCheque();
                lettreCheque.setFournisseur(facture.getFournisseur());
                lettreCheque.getFactures().add(facture);
                fournisseurGroupes.put(facture.getFournisseur(), lettreCheque);
            } else {
                LettreCheque lettreCheque = fournisseurGroupes.get(facture.getFournisseur());
                lettreCheque.getFactures().add(facture);
            }
        }

        List<Object> listChampPublipostage = new ArrayList<>();
        listChampPublipostage.addAll(Societe.getListChampPublipostage(""));

        int currentTailleMaxLettreCheque = 0;
        for (LettreCheque lettreCheque : fournisseurGroupes.values()) {
            // Every CSV row needs the same column count, so the widest group sets how many invoice
            // blocks each row gets. The + 1 adds one spare block: groups of 3 and 1 invoices give
            // 4 blocks.
            if (currentTailleMaxLettreCheque < lettreCheque.getFactures().size() + 1) {
                currentTailleMaxLettreCheque = lettreCheque.getFactures().size() + 1;
            }
        }

        listChampPublipostage.addAll(LettreCheque.getListChampPublipostage(""));
        for (int i = 0; i < currentTailleMaxLettreCheque; i++) {
            listChampPublipostage.addAll(Facture.getListChampPublipostage(""));
        }

        // The header is written before any row, and its order (company, letter, invoice blocks)
        // must match how rows are assembled below.
        publipostageC.initCSVPrinter(pathCSV, listChampPublipostage);

        for (LettreCheque lettreCheque : fournisseurGroupes.values()) {
            List<Object> listCSV = new ArrayList<>();
            listCSV.addAll(SocieteController.getMySociete().getListPublipostage());
            listCSV.addAll(lettreCheque.getListPublipostage());

            for (int i = 0; i < currentTailleMaxLettreCheque; i++) {
                // Missing positions are padded with a placeholder invoice labelled " - " with a
                // zero amount. With 4 blocks, a group of 1 gets 1 real block and 3 placeholders.
                if (i >= lettreCheque.getFactures().size()) {
                    Facture facture = new Facture();
                    facture.setLibelle(" - ");
                    facture.setMontant(new BigDecimalCompta(BigDecimal.ZERO));
                    listCSV.addAll(facture.getListPublipostage());
                } else {
                    Facture facture = lettreCheque.getFactures().get(i);
                    listCSV.addAll(facture.getListPublipostage());
                }
            }
            publipostageC.writeCsvFile(listCSV);
        }

        // Closing the writer after the last row ends the CSV.
        publipostageC.closeCsvWriter();
    }

    @FXML
    private void envoiMail(ActionEvent event) {
        // The base class sets up mailC. Recipients are then reset, individual mode is set, and the
        // type 16 text is placed before any existing editor content.
        super.envoiMail(this, "Paiement facture");
        mailC.setListeDestinataires(new ArrayList<>());
        mailC.setModeIndividuel();
        mailC.setWaitingForResponse(true);
        mailC.tfObjet.setText("Facture fournisseur");
        txt = DAOFactory.getTexteDAO().getTexteByType(16);
        mailC.htmlEdMessage.setHtmlText(txt.getTexte() + "<br>" + mailC.htmlEdMessage.getHtmlText());
        listeFournisseur =  new ArrayList<>();
        for (Facture facture : selectionFactureController.tvFactures.getItems()) {
            // Adds each distinct supplier of a selected type 2 row once, and only if its first
            // email is not empty. This is the same filter the attachment task applies later.
            if (facture.getSelected() &&
                    facture.getFournisseur().getTypePaiement().getNum() == 2 &&
                    !listeFournisseur.contains(facture.getFournisseur()) && !facture.getFournisseur().getEmail1().equals("")) {
                mailC.addDestinataire(facture.getFournisseur());
                listeFournisseur.add(facture.getFournisseur());
            }
        }
        // The editor is opened with no existing mail, using the recipients and text set up above.
        mailC.details((Mail) null);
    }

    @Override
    public void okFromMailController(Mail mailPartiel, ProgressIndicator indicatorControl, Label lblProgress) {
        List<Mail> mailsAEnvoyer = new ArrayList<>();

        // A bound JavaFX property throws if set directly, so the bindings are removed before
        // setProgress and setText.
        indicatorControl.progressProperty().unbind();
        lblProgress.textProperty().unbind();
        indicatorControl.setProgress(-1);
        lblProgress.setText("Création des pièces jointes...");

        Task pieceJointeTask = tachePieceJointe(mailPartiel, indicatorControl, lblProgress, mailsAEnvoyer);
        // The handlers below are attached after start but still in time, because a Task reports
        // state changes on the FX thread, which is busy in this method.
        new Thread(pieceJointeTask).start();

        indicatorControl.progressProperty().bind(pieceJointeTask.progressProperty());
        lblProgress.textProperty().bind(pieceJointeTask.messageProperty());
        pieceJointeTask.setOnFailed(new EventHandler() {
            @Override
            public void handle(Event event) {
                indicatorControl.progressProperty().unbind();
                lblProgress.textProperty().unbind();
                indicatorControl.setProgress(0);
                lblProgress.setText("Erreur lors de la création des pièces jointes.");
                // On failure, both bindings are removed and the progress is reset before the
                // task's exception is shown.
                ExceptionManager.showException(new Exception(pieceJointeTask.getException()));
            }
        });

        pieceJointeTask.setOnSucceeded(
                new EventHandler() {
                    @Override
                    public void handle(Event event) {

                        // mailsAEnvoyer is complete only once the attachment task has succeeded,
                        // so the send task is created here and not earlier.
                        Task envoiMail = EnvoiMail.envoyerHTML(mailsAEnvoyer);

                        indicatorControl.progressProperty().unbind();
                        lblProgress.textProperty().unbind();
                        indicatorControl.progressProperty().bind(envoiMail.progressProperty());
                        lblProgress.textProperty().bind(envoiMail.messageProperty());

                        new Thread(envoiMail).start();
                    }
                });
    }

    /**
     * For each supplier it builds a FournisseurPDF from the DAO's pending invoices and their sum.
     * It merges txt with the supplier and the first invoice, renders the PDF, and adds a mail with
     * that attachment to the shared list. It runs off the FX thread and reads the table and date
     * picker from there.
     */
    private Task tachePieceJointe(Mail mailPartiel, ProgressIndicator indicatorControl, Label lblProgress, List<Mail> mailsAEnvoyer) {
        return new Task() {
            @Override
            protected Object call() throws Exception {
                String doc = "Facture";
                int i = 0;

                List<Fournisseur> listeFournisseur = new ArrayList<>();
                BigDecimalCompta total = new BigDecimalCompta(0.0);

                for (Facture facture : selectionFactureController.tvFactures.getItems()) {
                    if (facture.getSelected() && facture.getFournisseur().getTypePaiement().getNum() == 2 && !facture.getFournisseur().getEmail1().equals("") && !listeFournisseur.contains(facture.getFournisseur())) {
                        listeFournisseur.add(facture.getFournisseur());
                    }
                }

                HashMap parametres = new HashMap();
                parametres.put("Societe", SocieteController.getMySociete());
                parametres.put("Agence", SocieteController.getMyAgence());
                parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
                parametres.put("Date", dpDate.getValue());
                parametres.put("Journal",
                               DAOFactory
                                       .getCategorieJournalDAO()
                                       .findJournalFavoriByCategorie(ListeCategorieJournal.BANQUEPARDEFAUT)
                );

                for (Fournisseur fournisseur : listeFournisseur) {
                    i++;
                    updateMessage("Préparation de la pièce jointe : " + fournisseur.getDossier() + File.separator + doc + ".pdf");
                    // Progress counts suppliers, so the second of five suppliers shows 2 of 5.
                    updateProgress(i, listeFournisseur.size());
                    List<FournisseurPDF> liste = new ArrayList<>();

                    FournisseurPDF fournisseurPDF = new FournisseurPDF();
                    fournisseurPDF.setFournisseur(fournisseur);
                    fournisseurPDF.setListFacture(DAOFactory.getFactureDAO().getListeObjAPayer(fournisseur));
                    total = new BigDecimalCompta(0.0);

                    for (Facture facture : DAOFactory.getFactureDAO().getListeObjAPayer(fournisseur)) {
                        total = total.add(facture.getMontant());
                    }
                    fournisseurPDF.setTotal(total);
                    liste.add(fournisseurPDF);

                    List<Object> listeObjets = new ArrayList<>();
                    listeObjets.add(fournisseurPDF.getFournisseur());
                    // Needs at least one pending invoice for the supplier. The text type's objects
                    // are replaced on each pass, so each merge sees the current supplier.
                    listeObjets.add(fournisseurPDF.getListFacture().get(0));
                    txt.getTypeTexte().setObjets(listeObjets);

                    // Each supplier gets its own Mail from mailPartiel.clone(), with its message,
                    // recipients and attachments then set separately.
                    Mail mail = mailPartiel.clone();
                    mail.setMessage(Fusion.fusionner(txt));
                    // liste holds one supplier here, so the value put is always 1.
                    parametres.put("NbRedditions", liste.size());

                    String nomPdf = ExportPDF.makePDF("BordereauReglement", doc, "Fournisseur" + fournisseur.getDossier(), liste, parametres);

                    List<Personne> listeDestinataires = new ArrayList<>();
                    listeDestinataires.add(fournisseur);
                    mail.setListeDestinataire(listeDestinataires);

                    List<PieceJointe> listePiecesJointes = new ArrayList<>();
                    // Splits the returned PDF path at the document name. For
                    // "dossier/Facture.pdf", the path part is "dossier/" and the name is rebuilt
                    // as "Facture.pdf".
                    String[] tab = nomPdf.split(doc);
                    String nom = doc + tab[1];
                    String chemin = tab[0];

                    listePiecesJointes.add(new PieceJointe(chemin, nom));
                    mail.setListePiecesJointes(listePiecesJointes);

                    mailsAEnvoyer.add(mail);
                }

                // The result is not used. Callers read mailsAEnvoyer instead.
                return "";
            }
        };
    }

    /**
     * Accumulates one cheque group for posting. Equality and hash use only the supplier and the
     * cheque number, not the amount. The grouping loop compares fields directly rather than
     * calling equals.
     */
    private class FactureCumulee {
        private Fournisseur       fournisseur;
        private String            numCheque;
        private BigDecimalCompta montant = new BigDecimalCompta(0.0);

        public FactureCumulee() {
        }

        public Fournisseur getFournisseur() {
            return fournisseur;
        }

        public void setFournisseur(Fournisseur fournisseur) {
            this.fournisseur = fournisseur;
        }

        public String getNumCheque() {
            return numCheque;
        }

        public void setNumCheque(String numCheque) {
            this.numCheque = numCheque;
        }

        public BigDecimalCompta getMontant() {
            return montant;
        }

        public void setMontant(BigDecimalCompta montant) {
            this.montant = montant;
        }

        /**
         * add returns the sum, which is stored back, so repeated calls accumulate: 40 then 60
         * gives 100.
         */
        public void addMontant(BigDecimalCompta montantAjouter) {
            this.montant = montant.add(montantAjouter);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FactureCumulee that = (FactureCumulee) o;

            // Two groups with the same supplier and cheque number are equal whatever their
            // amounts.
            if (!fournisseur.equals(that.fournisseur)) return false;
            return numCheque.equals(that.numCheque);
        }

        @Override
        public int hashCode() {
            // Combines the same two fields as equals with the usual 31 multiplier, keeping
            // hashCode consistent with equals.
            int result = fournisseur.hashCode();
            result = 31 * result + numCheque.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "FactureCumulee{" +
                    "fournisseur=" + fournisseur +
                    ", numCheque='" + numCheque + '\'' +
                    ", montant=" + montant +
                    '}';
        }
    }

    /**
     * Like the other empty overrides, this base-class hook does no work on this screen.
     */
    @Override
    protected void eventForm() {

    }

    @Override
    protected void updateOrCreate() {

    }

    @Override
    protected void historiqueUtilisateur() {

    }

}
