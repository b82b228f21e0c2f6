/*
 * Drives a JavaFX screen that lists tenants with unpaid amounts up to a chosen date and acts on
 * the rows the user ticks. Refresh runs the DAO query in a background task, using the date, the
 * amount threshold, the owner, the GLI choice and the departed-tenant checkbox. It then fills the
 * table and recomputes the total of the ticked rows, and any checkbox change recomputes that total
 * too. The ticked rows feed three outputs: a PDF report, a mail-merge CSV with one column block
 * per unpaid call, and one personalised mail per tenant. envoiMail must run before
 * okFromMailController, because it fills listeImpayesMail and loads the text template that
 * okFromMailController merges.
 */
package fr.evlanex.gestion.impayesLocataires;

import fr.evlanex.app.champDeFusion.Fusion;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.mail.EnvoiMail;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.texte.Texte;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

public class ImpayesLocatairesController extends FicheController {

    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpFiltre;
    @FXML
    private GridPane gpDetails;
    @FXML
    private GridPane gpToolBar;
    @FXML
    private Button btnRefresh;
    @FXML
    private Button btnExportDOC;
    @FXML
    private Button btnEnvoiMail;
    @FXML
    private Button btnExportPDF;
    @FXML
    private TableView<Impaye> tvImpayesLocataires;
    @FXML
    private TableColumn<Impaye, Boolean> colSelect;
    @FXML
    private TableColumn<Impaye, String> colNom;
    @FXML
    private TableColumn<Impaye, BigDecimalCompta> colMontant;
    @FXML
    private TableColumn<Impaye, BigDecimalCompta> colPourcMontantImpaye;
    @FXML
    private VBox vbToolBarEdition;
    @FXML
    private ImageView imgvDoc;
    @FXML
    private ImageView imgvMail;
    @FXML
    private ImageView imgvPDF;


    //Partie suprieure
    @FXML
    private TextField tfTotal;
    @FXML
    private DatePickerSmart dpDateAppelAu;

    //widget filtre
    @FXML
    private TextFieldLimited tfSeuilMontantImpaye;
    @FXML
    public ComboBox<Proprietaire> cbxProprietaire;
    @FXML
    public ComboBox<String> cbxGLI;
    @FXML
    public CheckBox chkLocParti;

    /**
     * The header click flips this value before applying it, so starting at true makes the first
     * click untick every row.
     */
    private boolean selectAll = true;
    private List<Impaye> listeImpayes;
    //liste intermédiaire pour l'envoi des mails
    List<Impaye> listeImpayesMail = new ArrayList<>();
    /**
     * Holds the text template of type 7 that envoiMail loads; okFromMailController sets its merge
     * objects once per tenant, and the field stays null until envoiMail has been called.
     */
    private Texte txt;

    /**
     * Owner filter passed to the DAO; it starts as the "Tous" placeholder with number 0 and then
     * follows the combo box selection.
     */
    private Proprietaire myProprio;

    // Shared by every row so that a row never holds more than one copy of it.
    private final ChangeListener<Boolean> selectionListener = (observable, oldValue, newValue) -> calculTotalImpayesLocataires();

    /**
     * Order matters here: the grid panes are registered before dynamicController resizes them, and
     * eventForm attaches the owner listener last, so the initial selectFirst in majComboBox does
     * not go through that listener.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        addGridPanesToClear();
        historiqueUtilisateur();
        dynamicController();
        initTvImpayesLocataires();
        initComboBoxAndDatePicker();
        majComboBox();
        eventForm();

    }

    private void initComboBoxAndDatePicker() {
        tfTotal.setAlignment(Pos.CENTER);
        // The call date defaults to the end of the company's accounting year.
        dpDateAppelAu.setValue(SocieteController.getMySociete().getFinExerciceComptable());

        // Deferred with runLater so the focus request runs after initialization has finished.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                tfSeuilMontantImpaye.requestFocus();
            }
        });
    }

    @Override
    protected void addGridPanesToClear() {
        // Registers the filter and details panes in the inherited listGp, which dynamicController
        // then hands to the resize helper.
        listGp.add(gpFiltre);
        listGp.add(gpDetails);
    }

    @Override
    protected void dynamicController() {
        ImpayesLocatairesDynamicController impayesLocatairesDC = new ImpayesLocatairesDynamicController();
        impayesLocatairesDC.resizeForm(gpFiche, listGp);
        //permet de fixer dans les colonnes les pourcentages/
        tvImpayesLocataires.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    @Override
    protected void factoryDAO() {
    }

    @Override
    protected void validator() {
    }

    @Override
    protected void historiqueUtilisateur() {
    }

    private void initTvImpayesLocataires() {

        colNom.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getLocataire().getNom() + " " + cellData.getValue().getLocataire().getPrenom()));
        colSelect.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().isSelected()));
        // The custom cell factory binds each checkbox directly to the row's selectedProperty, so
        // ticking a box writes straight into the Impaye instead of into the read-only wrapper used
        // as the cell value.
        colSelect.setCellFactory(new Callback<TableColumn<Impaye, Boolean>, TableCell<Impaye, Boolean>>() {
            @Override
            public TableCell<Impaye, Boolean> call(TableColumn<Impaye, Boolean> p) {
                CheckBoxTableCell<Impaye, Boolean> ctCell = new CheckBoxTableCell<>();
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        Impaye currentImpaye = tvImpayesLocataires.getItems().get(index);
                        // This callback can run many times for the same row as cells are reused,
                        // so the listener is removed before being added again; without the
                        // removal, a single tick would recompute the total once per duplicate
                        // listener.
                        currentImpaye.selectedProperty().removeListener(selectionListener);
                        currentImpaye.selectedProperty().addListener(selectionListener);
                        return tvImpayesLocataires.getItems().get(index).selectedProperty();
                    }
                });
                return ctCell;
            }
        });

        colMontant.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getMontantImpaye()));
        colPourcMontantImpaye.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getPourcMontantImpaye()));

        //gyph all none
        Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        ImageView imgvSelectDeselectAll = new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAll);

        Label lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new Insets(2));
        // Each click flips selectAll, applies the new value to every row, then recomputes the
        // total.
        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                selectAll = !selectAll;
                for (Impaye currentItem : tvImpayesLocataires.getItems()) {
                    currentItem.setSelected(selectAll);
                }
                calculTotalImpayesLocataires();
            }
        });
        colSelect.setGraphic(lblSelectDeselectAll);

    }

    @Override
    protected void updateOrCreate() {
    }

    @Override
    protected void majComboBox() {
        // A placeholder owner with number 0 named "Tous" is put first, so the default filter is
        // this placeholder until the user picks a real owner.
        Proprietaire pro = new Proprietaire();
        pro.setNum(0);
        pro.setNom("Tous");
        pro.setCode("");
        cbxProprietaire.getItems().add(pro);
        cbxProprietaire.getItems().addAll(DAOFactory.getProprietaireDAO().getListeObjPrincipaux());
        // Attaches the auto-complete listener to the owner combo box.
        new AutoCompleteComboBoxListener<>(cbxProprietaire);
        cbxProprietaire.getSelectionModel().selectFirst();
        // Set directly because the selection listener is only attached later, in eventForm.
        myProprio = cbxProprietaire.getValue();

        // GLI filter choices; the selected string itself is passed to the DAO.
        cbxGLI.getItems().add("Tous");
        cbxGLI.getItems().add("Oui");
        cbxGLI.getItems().add("Non");
        cbxGLI.getSelectionModel().selectFirst();
    }

    @FXML
    private void clearSeuilMontantImpaye(MouseEvent event) {
        tfSeuilMontantImpaye.clear();
    }

    private void calculTotalImpayesLocataires() {
        // Sums only the ticked rows, starting from zero, so an empty table or no ticked row shows
        // zero; for example, ticked rows of 120.00 and 80.50 give 200.50 before formatting.
        BigDecimalCompta montantTotal = new BigDecimalCompta(BigDecimal.ZERO);
        for (Impaye currentImpaye : tvImpayesLocataires.getItems()) {
            if (currentImpaye.isSelected()) {
                montantTotal = montantTotal.add(currentImpaye.getMontantImpaye());
            }
        }
        tfTotal.setText(UtilForm.convertBigDecimalComptaToString(montantTotal));
    }

    @FXML
    public void refresh(ActionEvent event) {

        // The query runs inside a Task shown through Tache.pleaseWait, which displays the progress
        // message while the unpaid amounts are computed.
        Task task = new Task() {
            @Override
            protected Object call() throws Exception {

                // Nothing is loaded when no owner is set, and the table then keeps its previous
                // rows.
                if (myProprio != null && myProprio instanceof Proprietaire) {
                    updateMessage("Calcul des impayés en cours");
                    // The threshold text is converted to an amount before the call; the filters
                    // are the date, the threshold, the departed-tenant flag, the owner and the GLI
                    // choice.
                    listeImpayes = DAOFactory.getImpayesLocatairesDAO().getListeObj(dpDateAppelAu.getValue(), UtilForm.convertStringToBigDecimalCompta(tfSeuilMontantImpaye.getText()), chkLocParti.isSelected(), myProprio, cbxGLI.getValue());
                    // The loaded list is captured in a final local so the runLater lambda can use
                    // it; the table and total updates are posted to the JavaFX application thread.
                    final List<Impaye> listeChargee = listeImpayes;
                    Platform.runLater(() -> {
                        tvImpayesLocataires.setItems(FXCollections.observableArrayList(listeChargee));
                        calculTotalImpayesLocataires();
                    });
                }

                return true;

            }
        };

        Tache.pleaseWait(task);

    }

    @FXML
    public void toolBarEditionDetailsShow() {
    }

    @FXML
    public void toolBarEditionDetailsHide() {
    }

    @Override
    protected void eventForm() {
        cbxProprietaire.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue ov, Object t, Object t1) {

                // Only non-null Proprietaire selections update myProprio, so a null selection
                // keeps the last owner.
                if (t1 != null && t1 instanceof Proprietaire) {
                    myProprio = (Proprietaire) t1;
                }

            }
        });
    }

    /**
     * Collects the ticked rows in table order; both the PDF export and the mail merge use it, so
     * they act on the same rows.
     */
    private List<Impaye> feedListForReport(){
        List<Impaye> listToPrint = new ArrayList<>();
        for (Impaye currentImpaye : tvImpayesLocataires.getItems()) {
            if (currentImpaye.isSelected()) {
                listToPrint.add(currentImpaye);
            }
        }
        
        return listToPrint;
    }
    @FXML
    private void exportPDF(ActionEvent event) {
        Task taskPDF = new Task() {
            @Override
            protected Object call() throws Exception {
                updateMessage("Préparation du PDF...");


                //récupération des listes des impayés.
                List<Impaye> listToPrint = feedListForReport();

                // Report parameters are the company, the agency and the application version,
                // passed to ExportPDF along with the ticked rows.
                HashMap parametres = new HashMap();
                parametres.put("Societe", SocieteController.getMySociete());
                parametres.put("Agence", SocieteController.getMyAgence());
                parametres.put("Version", Parametre.getMyInstance().getVersionAppli());

                // The output folder is the name of the Impayes constant of DirDocGeneraux.
                String dir = DirDocGeneraux.Impayes.name();

                // makePDF receives the two report names, the folder, the rows and the parameters;
                // its returned message becomes the task's final message.
                String msg = ExportPDF.makePDF("ListeLocatairesImpayes", "LocatairesImpayes", dir, listToPrint, parametres);
                updateMessage(msg);

                return true;
            }
        };

        Tache.pleaseWaitPDF(taskPDF);
    }

    @FXML
    private void publipostage(ActionEvent event) {
        // Passes this controller and the document label to the inherited mail-merge flow.
        super.publipostage(this, "Publipostage_Impayés locataires", "");
    }

    @Override
    public void makeMailMerging(String pathDoc) {

        // Replaces the last three characters of the document path with csv, so "/doc/lettre.odt"
        // becomes "/doc/lettre.csv"; this relies on a three-letter extension.
        String pathCSV = pathDoc.substring(0, pathDoc.length() - 3) + "csv";

        //récupération des listes des impayés.
        List<Impaye> listToPrint = feedListForReport();

        // The header is built in this order: company fields, then tenant-row fields, then one
        // block of call fields per call column; each data row below must add its values in the
        // same order.
        List<Object> listChampPublipostage = new ArrayList();
        listChampPublipostage.addAll(Societe.getListChampPublipostage(""));

        listChampPublipostage.addAll(Impaye.getListChampPublipostage(""));

        //Pour le publipostage sous open office, il faut un champ unique peu importe la taille d'une colonne
        //du tableau. Les éléments manquants seront remplacé par des info "vides".
        int tailleMaxLigneImpaye = 12;
        int currentTailleMaxLigneImpaye = 0;

        // Loads each ticked tenant's unpaid calls up to the chosen date and stores them on the
        // row, so the second loop can reuse them; the block count is the largest list size but
        // never below 12, so tenants with 5 and 15 calls give 15 blocks.
        for (Impaye currentImpaye : listToPrint) {
            currentImpaye.setLesAppelsImpayes(DAOFactory.getImpayesLocatairesDAO().getListeAppelsImpayesParLocataire(dpDateAppelAu.getValue(), currentImpaye.getLocataire().getNum()));

            currentTailleMaxLigneImpaye = currentImpaye.getLesAppelsImpayes().size();

            if (currentTailleMaxLigneImpaye > tailleMaxLigneImpaye) {
                tailleMaxLigneImpaye = currentTailleMaxLigneImpaye;
            }
        }

        // The same six call field names are repeated for every block, because the prefix is always
        // empty.
        for (int i = 0; i < tailleMaxLigneImpaye; i++) {
            listChampPublipostage.addAll(LigneImpaye.getListChampPublipostage(""));
        }

        // The CSV writer is opened with the header before any data row is written, and it is
        // closed after the last row.
        publipostageC.initCSVPrinter(pathCSV, listChampPublipostage);

        for (Impaye currentImpaye : listToPrint) {
            List<Object> listCSV = new ArrayList();
            listCSV.addAll(SocieteController.getMySociete().getListPublipostage());
            listCSV.addAll(currentImpaye.getListPublipostage());

            //une fois l'entete fait, il faut remplir les cellules, autant de fois qu'il y a d'appel.
            //Autant de fois que tailleMaxLigneImpaye
            for (int i = 0; i < tailleMaxLigneImpaye; i++) {
                // Rows with fewer calls than the block count are padded with empty LigneImpaye
                // values; with 15 blocks, a tenant with 5 calls gets 10 padded blocks.
                if (i >= currentImpaye.getLesAppelsImpayes().size()) {
                    listCSV.addAll((new LigneImpaye()).getListPublipostage());
                } else {
                    LigneImpaye ligneImpaye = currentImpaye.getLesAppelsImpayes().get(i);
                    listCSV.addAll(ligneImpaye.getListPublipostage());

                }
            }

            publipostageC.writeCsvFile(listCSV);

        }
        publipostageC.closeCsvWriter();

    }

    @FXML
    private void envoiMail(ActionEvent event) {

        // Opens the inherited mail dialog, then clears its recipients and switches it to
        // individual mode.
        super.envoiMail(this, "Mailing impayés locataires");

        mailC.setListeDestinataires(new ArrayList()); //On clear les destinataire existant
        mailC.setModeIndividuel();
        mailC.setWaitingForResponse(true);
        mailC.tfObjet.setText("Impayés");
        // Loads the text template of type 7 and places its content before whatever the editor
        // already holds, separated by a line break.
        txt = DAOFactory.getTexteDAO().getTexteByType(7);
        mailC.htmlEdMessage.setHtmlText(txt.getTexte() + "<br>" + mailC.htmlEdMessage.getHtmlText());

        listeImpayesMail = new ArrayList<>();
        for (Impaye currentImpaye : tvImpayesLocataires.getItems()) {
            // Only ticked tenants with a non-blank first email become recipients, and each one's
            // row is kept in listeImpayesMail for the per-tenant merge.
            if (currentImpaye.isSelected() && !currentImpaye.getLocataire().getEmail1().trim().isEmpty()) {
                mailC.addDestinataire(currentImpaye.getLocataire());
                listeImpayesMail.add(currentImpaye);
            }
        }
        // The cast selects the Mail overload of details while passing null.
        mailC.details((Mail) null);
    }

    @Override
    public void okFromMailController(Mail mailPartiel, ProgressIndicator indicatorControl, Label lblProgress) {

        try {

            List<Mail> mailsAEnvoyer = new ArrayList();

            // The label is unbound first so it can later be rebound to the send task's message,
            // and the indicator turns indeterminate while the mails are built.
            lblProgress.textProperty().unbind();
            indicatorControl.setProgress(-1);

            for (Impaye currentImpaye : listeImpayesMail) {

                List<Object> listeObjets = new ArrayList();
                listeObjets.add(currentImpaye.getLocataire());
                listeObjets.add(currentImpaye);
                listeObjets.add(SocieteController.getMyAgence());

                // The merge objects are the tenant, the unpaid row and the agency; they are set on
                // the shared template just before each merge, so each mail gets its own tenant's
                // values.
                txt.getTypeTexte().setObjets(listeObjets);

                // Each mail is a clone of the partial mail from the dialog, with the merged editor
                // HTML as its body and exactly one recipient.
                Mail mail = mailPartiel.clone();
                mail.setMessage(Fusion.fusionner(txt, mailC.htmlEdMessage.getHtmlText()));

                List<Personne> listeDestinataires = new ArrayList();
                listeDestinataires.add(currentImpaye.getLocataire());

                mail.setListeDestinataire(listeDestinataires);

                mailsAEnvoyer.add(mail);

            }

            //envoi des mails
            Task envoiMail = EnvoiMail.envoyerHTML(mailsAEnvoyer);
            // Binds the progress indicator and the label to the send task, which then runs on a
            // new thread.
            indicatorControl.progressProperty().bind(envoiMail.progressProperty());
            lblProgress.textProperty().bind(envoiMail.messageProperty());

            new Thread(envoiMail).start();

        } catch (Exception ex) {
            // Any failure while building or starting the send is wrapped in a new exception that
            // carries the original stack trace, and it is shown to the user.
            Exception e = new Exception("Erreur lors de l'envoi du mail." + mailPartiel);
            e.setStackTrace(ex.getStackTrace());
            ExceptionManager.showException(e);
        }
    }

}
