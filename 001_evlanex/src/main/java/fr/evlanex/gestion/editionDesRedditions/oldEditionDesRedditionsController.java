/*
 * Lists validated owner settlements (RedditionOld) for a chosen day or month, owner range and
 * payment type. The user ticks rows and sees their count and summed amount, then prints the ticked
 * ones into one PDF or emails each owner a PDF of their own. refresh loads listRedd from
 * oldEditionDesRedditionsDAO and hands the same objects to the table, so ticks made in the table
 * are the flags read later from listRedd. exportPDF and envoiMail each reload the ticked rows into
 * listToPrint. The mail path then waits for the mail controller to call okFromMailController,
 * which builds one attachment per entry of listToPrint and sends the mails on background threads.
 */
package fr.evlanex.gestion.editionDesRedditions;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.mail.EnvoiMail;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.mail.PieceJointe;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.reporting.PDF;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.ToolsDynamicController;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.preparationReddition.oldPreparationReddition;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.reddition.RedditionOld;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.text.DateFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.animation.FadeTransition;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.RadioButton;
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
import javafx.util.Duration;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Screen controller built on FicheController, which supplies the shared fields used here such as
 * listGp, ftToolBar and mailC, and the base mail-opening logic.
 */
public class oldEditionDesRedditionsController extends FicheController {

    @FXML
    private RadioButton rbJourValidation;

    @FXML
    private RadioButton rbMoisValidation;

    @FXML
    private TableColumn<RedditionOld, Integer> colNum;

    @FXML
    private Label lblNbRedditions;

    @FXML
    private Label lblNbRedditionsSelectionnes;

    @FXML
    private ComboBox<Proprietaire> cbxMoisProprietaireDu;

    @FXML
    private ComboBox<Proprietaire> cbxMoisProprietaireAu;

    @FXML
    private GridPane gpFiche;

    @FXML
    private GridPane gpEditionDesRedditions;

    @FXML
    private GridPane gpToolBar;

    @FXML
    private ComboBox cbxMoisValidation;

    @FXML
    private TextFieldLimited tfAnneeValidation;

    @FXML
    private DatePickerSmart dpJourValidation;

    @FXML
    private ComboBox<TypePaiement> cbxTypePaiement;

    @FXML
    private TableView<RedditionOld> tvRedditionsTrouvees;

    @FXML
    private TableColumn<RedditionOld, Boolean> colSelect;

    @FXML
    private TableColumn<RedditionOld, Boolean> colEnvoiMail;

    @FXML
    private TableColumn<RedditionOld, String> colProprietaire;

    @FXML
    private TableColumn<RedditionOld, String> colDate;

    @FXML
    private TableColumn<RedditionOld, String> colTypePaiement;

    @FXML
    private TableColumn<RedditionOld, String> colMail;

    @FXML
    private TableColumn<RedditionOld, BigDecimalCompta> colMontant;

    @FXML
    private VBox vbToolBarEdition;

    @FXML
    private Button btnExportDOC;

    @FXML
    private Button btnExportPDF;

    @FXML
    private Button btnEnvoiMail;

    @FXML
    private TextField tfMontantTotal;

    /**
     * DAOs set by factoryDAO; majComboBox reads both, so factoryDAO must run first.
     */
    private DAO<TypePaiement> myTypePaiementDao;
    private DAO<Proprietaire> myProprioDao;

    /**
     * State of the select/deselect-all header toggle. It starts true, so the first click flips it
     * to false and unticks every row.
     */
    private boolean selectAll = true;
    private ImageView imgvSelectDeselectAll;
    private Label lblSelectDeselectAll;

    /**
     * Rows found by the last refresh; the table shows these same objects, so their selected flags
     * follow the checkboxes.
     */
    private List<RedditionOld> listRedd;
    /**
     * Rows reloaded from the DAO for the ticked numbers, shared by exportPDF, envoiMail and the
     * attachment task, which reads whatever the last of those calls stored.
     */
    private List<RedditionOld> listToPrint;

    public void initialize(URL url, ResourceBundle rb) {
        // The order matters: DAOs before combo boxes, cell factories before rows are set, and
        // initControls before refresh so that the first load runs in month mode for the current
        // month and year.
        super.initialize(url, rb);
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        dynamicController();
        validator();
        historiqueUtilisateur();
        animation();
        initTV();
        initControls();
        refresh(null);
    }

    private void initControls() {
        // Setting the radio button does not fire its action, so disableJourValidation is called by
        // hand to put the controls into month mode.
        rbMoisValidation.setSelected(true);
        disableJourValidation(null);
    }

    private void initTV() {
        // Each cell value is a read-only wrapper built from the row, so these columns only display
        // data; owner name, mail and payment type are read through getLeProprietaire.
        colNum.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getNum()));
        colProprietaire.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLeProprietaire().getNom() + " " + cellData.getValue().getLeProprietaire().getPrenom()));
        colMail.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLeProprietaire().getEmail1()));
        colDate.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(UtilForm.convertDateToStringStandardFormat(cellData.getValue().getDateValidation())));
        colMontant.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getMontantValide()));
        colTypePaiement.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLeProprietaire().getTypePaiement().getLib()));
        
        // One shared listener recounts ticked rows in listRedd and recomputes the total whenever
        // any row's selected flag changes.
        final ChangeListener<Boolean> selectionListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                lblNbRedditionsSelectionnes.setText(Integer.toString(listRedd.stream().filter(oldPreparationReddition::getSelected).collect(Collectors.toList()).size()));
                recalculDeSomme();
            }
        };
        colSelect.setCellFactory(new Callback<TableColumn<RedditionOld, Boolean>, TableCell<RedditionOld, Boolean>>() {
            @Override
            public TableCell<RedditionOld, Boolean> call(TableColumn<RedditionOld, Boolean> column) {
                CheckBoxTableCell<RedditionOld, Boolean> ctCell = new CheckBoxTableCell<RedditionOld, Boolean>();
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        
                        // The cell callback can be called many times for the same row as cells are
                        // reused; removing the listener before adding it keeps exactly one copy
                        // per row, so the count and total are not recomputed several times per
                        // click.
                        tvRedditionsTrouvees.getItems().get(index).selectedProperty().removeListener(selectionListener);
                        tvRedditionsTrouvees.getItems().get(index).selectedProperty().addListener(selectionListener);
                        // Returning the row's own property binds the checkbox both ways, so a
                        // click writes straight into the RedditionOld object.
                        return tvRedditionsTrouvees.getItems().get(index).selectedProperty();
                    }
                   
                });
                return ctCell;
            }
        });

        colEnvoiMail.setCellFactory(new Callback<TableColumn<RedditionOld, Boolean>, TableCell<RedditionOld, Boolean>>() {
            @Override
            public TableCell<RedditionOld, Boolean> call(TableColumn<RedditionOld, Boolean> column) {
                CheckBoxTableCell<RedditionOld, Boolean> ctCell = new CheckBoxTableCell<RedditionOld, Boolean>();
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
					@Override
					public ObservableValue<Boolean> call(Integer index) {
						// A fresh SimpleBooleanProperty is a copy of the owner's mail flag, so
						// this column shows the flag but ticking it could never change the owner;
						// the column is also made non-editable below.
						return new SimpleBooleanProperty(tvRedditionsTrouvees.getItems().get(index)
								.getLeProprietaire().isRedditionMail());
                    }
				});
                return ctCell;
            }
        });
        colEnvoiMail.setEditable(false);

        Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAll = new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAll);
        lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new Insets(2.0));
        // The header label acts as a toggle: each click sets every visible row to the new
        // selectAll value, then refreshes the count and total by hand as well.
        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                selectAll = !selectAll;
                for (RedditionOld currentItem : tvRedditionsTrouvees.getItems()) {
                    currentItem.setSelected(selectAll);
                }
                lblNbRedditionsSelectionnes.setText(Integer.toString(listRedd.stream().filter(oldPreparationReddition::getSelected).collect(Collectors.toList()).size()));
                recalculDeSomme();
            }
        });
        colSelect.setGraphic(lblSelectDeselectAll);
        tvRedditionsTrouvees.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    /**
     * Sums getMontantValide over the ticked rows of the table; for ticked amounts 100.00 and 25.50
     * the field shows the formatted 125.50, and with nothing ticked it shows the formatted zero.
     */
    private void recalculDeSomme() {
    	
        // Left alignment is set while the text is replaced and right alignment afterwards, so the
        // final display is right-aligned.
        tfMontantTotal.setAlignment(Pos.CENTER_LEFT);
        BigDecimalCompta somme = new BigDecimalCompta(BigDecimal.ZERO);
        for (RedditionOld reddition : tvRedditionsTrouvees.getItems()) {
            if (reddition.getSelected()) {
                somme = somme.add(reddition.getMontantValide());
            }
        }
        tfMontantTotal.setText(UtilForm.convertBigDecimalComptaToString(somme));
        tfMontantTotal.setAlignment(Pos.CENTER_RIGHT);
    }

    protected void factoryDAO() {
        myTypePaiementDao = DAOFactory.getTypePaiementDAO();
        myProprioDao = DAOFactory.getProprietaireDAO();
    }

    protected void majComboBox() {
        // Index 0 is "TOUS" and indexes 1 to 12 hold the locale's month names, so a combo index
        // equals the month number used by refresh.
        cbxMoisValidation.getItems().add("TOUS");

        for (int i = 0; i < 12; i++) {
            cbxMoisValidation.getItems().add(DateFormatSymbols.getInstance().getMonths()[i].toUpperCase());
        }
        // Calendar.MONTH counts from 0, so adding 1 lands on the matching combo index; in March
        // MONTH is 2 and index 3 is selected.
        cbxMoisValidation.getSelectionModel().select(Calendar.getInstance().get(Calendar.MONTH) + 1);

        tfAnneeValidation.setText(Integer.toString(LocalDate.now().getYear()));

        // A catch-all entry is put first, then all DAO types, and the list is filtered to types
        // whose type code contains "P"; the catch-all itself uses "P", so it survives the filter.
        cbxTypePaiement.getItems().add(new TypePaiement("Tous types de paiement", "P"));
        cbxTypePaiement.getItems().addAll(myTypePaiementDao.getListeObj());
        cbxTypePaiement.setItems(cbxTypePaiement.getItems().filtered(new Predicate<TypePaiement>() {
            @Override
            public boolean test(TypePaiement t) {
                return t.getType().contains("P");
            }
        }));
        cbxTypePaiement.getSelectionModel().selectFirst();

        // Selecting the first owner in "Du" and the last in "Au" makes the default owner range
        // cover the whole list.
        updateCbxWithObj(cbxMoisProprietaireDu, myProprioDao);
        cbxMoisProprietaireDu.getSelectionModel().selectFirst();
        updateCbxWithObj(cbxMoisProprietaireAu, myProprioDao);
        cbxMoisProprietaireAu.getSelectionModel().selectLast();
    }

    @Override
    protected void dynamicController() {
        ToolsDynamicController editionDesRedditionsDC = new ToolsDynamicController();
        editionDesRedditionsDC.resizeForm(gpFiche, listGp);
    }

    @FXML
    private void exportPDF(ActionEvent event) {
        // The body runs off the UI thread: it reloads the ticked rows, passes company, agency and
        // row count as report parameters, and reports the text returned by makePDF as the task
        // message.
        Task taskPDF = new Task() {
            @Override
            protected Object call() throws Exception {
                updateMessage("Préparation du PDF...");
                LocalDateTime now = LocalDateTime.now();
                HashMap parametres = new HashMap();
                parametres.put("Societe", SocieteController.getMySociete());
                parametres.put("Agence", SocieteController.getMyAgence());

                feedListToPrint();

                // Le nombre de redditions à imprimer
                parametres.put("NbRedditions", listToPrint.size());

                String dir = DirDocGeneraux.Redditions.name();
                String msg = ExportPDF.makePDF(PDF.getMyInstance().getReddition(), "Redditions", dir, listToPrint, parametres);
                updateMessage(msg);
                return true;
            }
        };

        Tache.pleaseWaitPDF(taskPDF);
    }

    /**
     * Collects the numbers of ticked rows in listRedd and asks the DAO for those settlements, so
     * the PDF uses freshly loaded data rather than the table's objects.
     */
    private void feedListToPrint() {
        // Récup des numéros des redditions sélectionnées à imprimer
        List<Integer> numsReddition = new ArrayList<>();
        for (RedditionOld reddition : listRedd) {
            if (reddition.getSelected()) {
                numsReddition.add(reddition.getNum());
            }
        }
        listToPrint = oldEditionDesRedditionsDAO.getListeObjBy(numsReddition);
    }

    @FXML
    public void toolBarEditionDetailsShow() {
        // The VBox id doubles as the toolbar state flag; when it is "notExpanded", the toolbar
        // grid moves from column 2 to column 1 spanning two columns, and the PDF and mail buttons
        // are enabled.
        if (vbToolBarEdition.getId().equals("notExpanded")) {
            ftToolBar.play();
            gpFiche.getChildren().remove(gpToolBar);
            gpFiche.add(gpToolBar, 1, 0, 2, 1);
            vbToolBarEdition.setId("expanded");
            btnExportPDF.setDisable(false);
            btnEnvoiMail.setDisable(false);
        }
    }

    @FXML
    public void toolBarEditionDetailsHide() {
        // Reverses the show step: the toolbar returns to column 2 with a span of 1, and the export
        // buttons are disabled again, so they can only be used while the toolbar is expanded.
        if (vbToolBarEdition.getId().equals("expanded")) {
            ftToolBar.play();
            gpFiche.getChildren().remove(gpToolBar);
            gpFiche.add(gpToolBar, 2, 0, 1, 1);
            vbToolBarEdition.setId("notExpanded");
            btnExportPDF.setDisable(true);
            btnEnvoiMail.setDisable(true);
        }
    }

    private void animation() {
        // A 400 ms fade from half to full opacity, played each time the toolbar is shown or
        // hidden; it must exist before either handler runs, which initialize ensures.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }

    protected void addGridPanesToClear() {
        listGp.add(gpEditionDesRedditions);
    }

    @Override
    protected void validator() {

    }

    @Override
    protected void eventForm() {

    }

    public void historiqueUtilisateur() {

    }

    @Override
    protected void updateOrCreate() {

    }

    @FXML
    private void annuler(ActionEvent event) {

    }

    @FXML
    private void exportDOC(ActionEvent event) {

    }

    @FXML
    private void supprimer(ActionEvent event) {

    }

    @FXML
    private void valider(ActionEvent event) {

    }

    @Override
    public void makeMailMerging(String docName) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    public void envoiMail(ActionEvent actionEvent) {
        // Je prépare donc la liste à envoyer
        List<Integer> numsReddition = new ArrayList<>();
        for (RedditionOld reddition : listRedd) {
            if (reddition.getSelected() && reddition.getLeProprietaire().isRedditionMail()) {
                numsReddition.add(reddition.getNum());
            }
        }
        listToPrint = oldEditionDesRedditionsDAO.getListeObjBy(numsReddition);

        if (listToPrint != null && !listToPrint.isEmpty()) {
            // The mail window is only opened when no mail controller is active, so a second click
            // while it is open does nothing.
            if (mailC == null) {
                super.envoiMail(this, "Edition des redditions");

                mailC.setListeDestinataires(new ArrayList<Personne>());
                // The generic attachment name only stands for the per-owner PDFs that
                // okFromMailController builds later, once the user confirms the mail.
                mailC.addFaussePieceJointe("Redditions.pdf"); // Nom générique
                mailC.setModeIndividuel();
                // Waiting for a response makes the mail controller call back okFromMailController
                // instead of sending by itself.
                mailC.setWaitingForResponse(true); // Attention ! On attend une réponse du controller du mail

                List<Proprietaire> proprietairesSansMail = new ArrayList<>();
                StringBuilder messageAlert = new StringBuilder("Aucune adresse email 1 associée pour : ");

                // On ajoute les destinataires du mail à la list et on les refresh parce que s'ils ont modifié le mail entre-temps, je veux la mise à jour
                for (RedditionOld reddition : listToPrint) {
                    // Each owner is reloaded by number so that a mail address or mail flag changed
                    // since the search is taken into account; owners whose reloaded flag is now
                    // off are skipped silently.
                    Proprietaire proprietaire = DAOFactory.getProprietaireDAO().find(reddition.getLeProprietaire().getNum());
                    if (proprietaire.isRedditionMail()) {
                        if (!proprietaire.getEmail1().trim().isEmpty()) {
                            mailC.addDestinataire(proprietaire);
                        } else {
                            messageAlert.append(" \n");
                            messageAlert.append(proprietaire);
                            proprietairesSansMail.add(proprietaire);
                        }
                    }
                }
                mailC.details((Mail) null);
                // Owners with a blank first email address are reported in an error alert, and the
                // same text is written to tmp/ErreurEnvoiRedditions followed by today's date and
                // .txt under the application's main directory.
                if (!proprietairesSansMail.isEmpty()) {
                    MyAlert alertMail = new MyAlert(Alert.AlertType.ERROR, messageAlert.toString(), ButtonType.OK);
                    alertMail.show();
                    try {
                        FileUtils.writeStringToFile(new File(InitLogiciel.mainDir + File.separator + "tmp" + File.separator + "ErreurEnvoiRedditions" + LocalDate.now() + ".txt"), messageAlert.toString());
                    } catch (Exception e) {
                        ExceptionManager.showException(e);
                    }
                }
            }
        }
    }

    @Override
    public void okFromMailController(Mail mailPartiel, ProgressIndicator indicatorControl, Label lblProgress) {
        List<Mail> mailsAEnvoyer = new ArrayList<>();
        // Any earlier bindings are dropped so the progress can be set by hand; -1 shows an
        // indeterminate indicator until the attachment task is bound.
        indicatorControl.progressProperty().unbind();
        lblProgress.textProperty().unbind();
        indicatorControl.setProgress(-1);
        lblProgress.setText("Création des pièces jointes...");

        // The attachment task fills mailsAEnvoyer on its own thread; the list is only handed to
        // EnvoiMail in the success handler, after the task has finished writing it.
        Task pieceJointeTask = tachePieceJointe(mailPartiel, indicatorControl, lblProgress, mailsAEnvoyer);
        new Thread(pieceJointeTask).start();

        indicatorControl.progressProperty().bind(pieceJointeTask.progressProperty());
        lblProgress.textProperty().bind(pieceJointeTask.messageProperty());
        // Task event handlers run on the JavaFX thread, so they may unbind and update the
        // indicator and label directly.
        pieceJointeTask.setOnFailed(new EventHandler() {
            @Override
            public void handle(Event event) {
                indicatorControl.progressProperty().unbind();
                lblProgress.textProperty().unbind();
                indicatorControl.setProgress(0);
                lblProgress.setText("Erreur lors de la création des pièces jointes.");
                ExceptionManager.showException(new Exception(pieceJointeTask.getException()));
            }
        });
        pieceJointeTask.setOnSucceeded(new EventHandler() {
            @Override
            public void handle(Event event) {
                // The send task starts only after every attachment is built, and the indicator is
                // rebound to it before its thread starts.
                Task envoiMail = EnvoiMail.envoyerHTML(mailsAEnvoyer);
                indicatorControl.progressProperty().unbind();
                lblProgress.textProperty().unbind();
                indicatorControl.progressProperty().bind(envoiMail.progressProperty());
                lblProgress.textProperty().bind(envoiMail.messageProperty());
                new Thread(envoiMail).start();
            }
        });
    }

    private Task tachePieceJointe(Mail mailPartiel, ProgressIndicator indicatorControl, Label lblProgress, List<Mail> mailsAEnvoyer) {
        return new Task() {
            @Override
            protected Object call() throws Exception {
                // Pour chaque propriétaire de la liste à envoyer, je génère le document 1 FOIS en version PDF.
                // Le tout est de le stocker.
                for (int i = 0; i < listToPrint.size(); i++) {
                    // Grossièrement : 1 Personne = 1 document.
                    HashMap parametres = new HashMap();
                    parametres.put("Societe", SocieteController.getMySociete());
                    parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
                    parametres.put("Agence", SocieteController.getMyAgence());

                    RedditionOld reddition = listToPrint.get(i);
                    Proprietaire proprietaire = DAOFactory.getProprietaireDAO().find(reddition.getLeProprietaire().getNum());
                    updateMessage("Préparation de la pièce jointe : " + proprietaire.getNom() + " " + proprietaire.getPrenom() + " " + File.separator + " RedditionOld.pdf");
                    // Progress counts from 1, so with 4 settlements the bar reads 1/4 after the
                    // first file is started and 4/4 on the last.
                    updateProgress(i + 1, listToPrint.size());
                    // Document au format PDF que je stock en local car il est utilisé plus bas en pièce jointe
                    String nomFichier = StringUtils.stripAccents("RedditionOld" + reddition.getNum() + " - " + proprietaire.getNom() + " " + proprietaire.getPrenom().toUpperCase());
                    List<RedditionOld> listRedditionToSend = new ArrayList<>();
                    listRedditionToSend.add(reddition);
                    String nomPdf = ExportPDF.makePDF(PDF.getMyInstance().getReddition(), nomFichier, "Proprietaires" + proprietaire.getDossier(), listRedditionToSend, parametres);

                    // On ajoute le propriétaire dans la liste des destinataires, ainsi que le pdf en question dans les pièces jointes.
                    List<Personne> listeDestinataires = new ArrayList<>();
                    listeDestinataires.add(proprietaire);
                    mailPartiel.setListeDestinataire(listeDestinataires);
                    // The text returned by makePDF is split around the file name, which is quoted
                    // so characters such as "." or "(" in names are taken literally; tab[0] is
                    // taken as the folder and tab[1] as what follows the name, for example
                    // splitting "dir/X.pdf" on "X" gives "dir/" and ".pdf".
                    String[] tab = nomPdf.split(Pattern.quote(nomFichier));
                    String chemin = tab[0];

                    List<PieceJointe> listePiecesJointes = new ArrayList<>();
                    listePiecesJointes.add(new PieceJointe(chemin, nomFichier + tab[1]));
                    mailPartiel.setListePiecesJointes(listePiecesJointes);

                    // On ajoute le mail en tant qu'élément de la liste qui sera envoyée par la fonction envoyerHTML() juste après.
                    mailsAEnvoyer.add(mailPartiel.clone());
                }
                return "";
            }
        };
    }

    @FXML
    private void refresh(ActionEvent actionEvent) {
        // Si le type de paiement est celui par défaut, je le mets à null.
        TypePaiement typePaiement = null;
        // A payment type numbered 0 is sent to the DAO as null, so no payment-type filter is
        // applied.
        if (cbxTypePaiement.getValue().getNum() != 0) {
            typePaiement = cbxTypePaiement.getValue();
        }

        // The date picker is enabled only in day mode, so its state selects the query: true with
        // the chosen day, otherwise false with the first day of the chosen month.
        if (!dpJourValidation.isDisable()) {
            listRedd = oldEditionDesRedditionsDAO.getListeDuplicataReddition(true, dpJourValidation.getValue(), cbxMoisProprietaireDu.getValue(), cbxMoisProprietaireAu.getValue(), typePaiement);
        } else {
            try {
                int anneeValidation = Integer.parseInt(tfAnneeValidation.getText());
                LocalDate moisValidation = null;
                // Combo index 0 ("TOUS") leaves the month null, so the query gets no month; index
                // 5 with year 2024 gives 1 May 2024.
                if (cbxMoisValidation.getSelectionModel().getSelectedIndex() != 0) {
                    moisValidation = LocalDate.of(anneeValidation, cbxMoisValidation.getSelectionModel().getSelectedIndex(), 1);
                }
                listRedd = oldEditionDesRedditionsDAO.getListeDuplicataReddition(false, moisValidation, cbxMoisProprietaireDu.getValue(), cbxMoisProprietaireAu.getValue(), typePaiement);
            } catch (Exception e) {
                listRedd = new ArrayList<>();
                Exception ex = new Exception("L'année de validation n'est pas valide.");
                ExceptionManager.showException(ex);
            }
        }
        
        // The observable list copies listRedd's references, not the rows, so ticking in the table
        // changes the objects in listRedd.
        tvRedditionsTrouvees.setItems(FXCollections.observableArrayList(listRedd));
        lblNbRedditions.setText(Integer.toString(listRedd.size()));
        // The selected count is set to the full result size without reading each row's flag, and
        // is corrected by the listener on the next tick change.
        lblNbRedditionsSelectionnes.setText(Integer.toString(listRedd.size()));
        tvRedditionsTrouvees.refresh();
        recalculDeSomme();
    }

    /**
     * Switches to month mode: the day is cleared and locked, and the month and year are reset to
     * the current month, as majComboBox does.
     */
    public void disableJourValidation(ActionEvent actionEvent) {
        dpJourValidation.setValue(null);
        dpJourValidation.setDisable(true);
        cbxMoisValidation.setDisable(false);
        tfAnneeValidation.setDisable(false);
        cbxMoisValidation.getSelectionModel().select(Calendar.getInstance().get(Calendar.MONTH) + 1);
        tfAnneeValidation.setText(Integer.toString(LocalDate.now().getYear()));
    }

    /**
     * Switches to day mode: the month is set to "TOUS", the year to a fixed value, and both are
     * locked, so refresh takes the day branch.
     */
    public void disableMoisValidation(ActionEvent actionEvent) {
        tfAnneeValidation.setText("2016");
        cbxMoisValidation.getSelectionModel().selectFirst();
        cbxMoisValidation.setDisable(true);
        tfAnneeValidation.setDisable(true);
        dpJourValidation.setDisable(false);
    }
}
