/*
 * Drives the JavaFX screen that prints and mails rent calls for one month. refresh turns the
 * chosen month, year and option boxes into a filter and loads the matching calls into a table of
 * check boxes. determinerPDF and determinerListeAppels then fill shared fields: the report
 * parameters, the document name, the call type and the lists of selected calls. exportPDF and the
 * mail path both read those fields, so determinerPDF runs first in each path. On the mail path,
 * envoiMail opens the inherited mail controller, and okFromMailController builds one PDF per
 * tenant in a background Task before sending. Two static dialogs print list reports over a chosen
 * date range.
 */
package fr.evlanex.gestion.editionDesAppels;

import fr.evlanex.app.champDeFusion.Fusion;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.mail.EnvoiMail;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.mail.PieceJointe;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.reporting.PDF;
import fr.evlanex.app.texte.Texte;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.appelLoyer.Appel;
import fr.evlanex.gestion.appelLoyer.AvisQuittance;
import fr.evlanex.gestion.appelLoyer.TypeAppel;
import fr.evlanex.gestion.parametre.Periodicite;
import fr.evlanex.gestion.periode.Periode;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Date;
import java.text.DateFormatSymbols;
import java.time.LocalDate;
import java.time.Year;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javafx.animation.FadeTransition;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import javafx.util.Duration;

/**
 * FXML de l'édition des avis et quittances des loyers
 */
public class EditionDesAppelsController extends FicheController
{
    /**
     * Read by refresh as the filter's CAF flag. When checked, determinerListeAppels subtracts the
     * tenant's getMontantVerseParOrga from each amount, and determinerPDF passes it as "AvecCAF",
     * except for quittances.
     */
    @FXML
    private CheckBox chkCaf;
    
    @FXML
    private ToggleGroup typeAppel;

    @FXML
    private ToggleGroup typeEnvoi;

    @FXML
    private GridPane gpFiche, gpEditionDesAppels;

    @FXML
    private Label lblDateDebut, lblPeriode;

    @FXML
    private ComboBox<String> cbxMoisDebut;

    @FXML
    private TextFieldLimited tfAnneeDebut;

    @FXML
    private ComboBox<Periodicite> cbxPeriode;

    @FXML
    private RadioButton rbAvis, rbQuittance, rbAutre, rbAvisQuittance;

    @FXML
    private TextFieldLimited tfAutre;

    /**
     * Only chkMail and chkCourrier are read, as the mail-only and post-only flags of the filter.
     * With chkTous selected, both flags are false.
     */
    @FXML
    private RadioButton chkTous, chkMail, chkCourrier;

    /**
     * Toggles the visibility of lblAu and dpSoldeAnteAu through showDateSolde. When checked, the
     * tenant's account balance is added to each avis amount, and the "AvecSolde" report parameter
     * is set.
     */
    @FXML
    private CheckBox cbSoldeAnterieur;

    @FXML
    private Label lblAu;

    /**
     * Date at which each tenant's ledger balance is read in determinerListeAppels. refresh
     * overwrites it with the last day of the month before the chosen month.
     */
    @FXML
    private DatePickerSmart dpSoldeAnteAu;

    @FXML
    private Label lblDateImpression;

    /**
     * Stamped with setDateImpression on every selected call that is copied for printing.
     */
    @FXML
    private DatePickerSmart dpDateImpression;

    @FXML
    private TableView<Appel> tvAppelsTrouves;

    @FXML
    private TableColumn<Appel, Boolean> colSelect;

    @FXML
    private TableColumn<Appel, String> colLocataire;

    @FXML
    private TableColumn<Appel, String> colLot;

    @FXML
    private TableColumn<Appel, String> colQuittance;

    @FXML
    private GridPane gpToolBar;

    /**
     * Its id string, "expanded" or "notExpanded", is the only state the toolbar show and hide
     * handlers check.
     */
    @FXML
    private VBox vbToolBarEdition;

    @FXML
    private Button btnExportPDF;

    @FXML
    private ImageView imgvPDF;

    @FXML
    private Button btnEnvoiMail;

    @FXML
    private ImageView imgvMail;

    @FXML
    private TextField tfRecherche;

    /**
     * Set by determinerListeAppels from the radio buttons. envoiMail, exportPDF and the attachment
     * task all branch on it, and it stays null until the first determination.
     */
    private TypeAppel typeApp;

    /**
     * Starts true, so the first click on the column header deselects every row. Each click after
     * that flips it again.
     */
    private boolean selectAll = true;

    @FXML
    private Button btnRefresh;

    /**
     * Year of the last refresh, parsed from tfAnneeDebut. determinerListeAppels parses it again in
     * the avis-and-quittance case, and it goes into doc and the export titles.
     */
    private int anneeQuittancement;

    /**
     * Month from 1 to 12, which is the combo box index plus one. January, at index 0, gives 1.
     */
    private int moisQuittancement;

    /**
     * Copies of the checked calls for the avis, quittance and other types. A new list is built on
     * every determination, so earlier runs leave nothing behind.
     */
    private List<Appel> listeAppelsAImprimer;

    /**
     * Always set to PDF.getMyInstance().getAppel() by determinerPDF. Only the attachment task
     * reads it, for the types other than avis-and-quittance.
     */
    private String typeDoc;

    /**
     * Type label chosen by determinerPDF: "AvisEcheance" by default, "Quittance", "AvisQuittance",
     * or the text typed for the other type. It is used in file names and as the printed libelle of
     * the other type.
     */
    private String nomDoc;

    /**
     * Report parameters for ExportPDF, rebuilt from scratch by each determinerPDF call.
     */
    private HashMap parametres;

    /**
     * Base file name with the pattern nomDoc_year_month and no zero padding. For example, a
     * quittance for month 3 of year Y gives "Quittance_Y_3". The attachment task splits the
     * returned PDF paths on this string.
     */
    private String doc;

    /**
     * Avis paired with a fully settled quittance from the previous month, where the tenant has no
     * positive balance. They are printed with the avis-and-quittance report.
     */
    private List<AvisQuittance> listeAvisQuittancesAImprimer;

    /**
     * Avis of the avis-and-quittance mode whose previous quittance is missing or not fully
     * settled, or whose tenant has a positive balance. They are printed with the
     * avis-without-quittance report.
     */
    private List<AvisQuittance> listeAvisSansQuittancesAImprimer;

    private List<Appel> listeAppelsMail;

    private List<AvisQuittance> listeAvisMail;

    /**
     * Mail template chosen in envoiMail. The attachment task replaces its type's object list for
     * each recipient before merging, so it must be set before okFromMailController runs.
     */
    private Texte txt;

    /**
     * Full result of the last refresh. rechercher always filters from this list, never from the
     * table's current items.
     */
    private List<Appel> listeAppels;

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        // The order matters: refresh reads the month selection and the year text, so majComboBox
        // and initControls must run before it. The cell factories must be installed before rows
        // arrive, and ftToolBar only exists once animation has run.
        super.initialize(url, rb);
        addGridPanesToClear();
        dynamicController();
        factoryDAO();
        majComboBox();
        initControls();
        initTvAppelsTrouves();
        refresh(null);
        animation();
    }

    @Override
    protected void addGridPanesToClear()
    {
        // Registers the edition grid in the inherited listGp list.
        listGp.add(gpEditionDesAppels);
    }

    @Override
    protected void factoryDAO()
    {
        //si l'on souhaite des tables spécifiques
    }

    @Override
    protected void majComboBox()
    {
        // Only the first twelve entries of the default locale's month names are used, because
        // DateFormatSymbols also holds a thirteenth, empty slot. The names are upper-cased, and
        // setMois relies on that form.
        for (int i = 0; i < 12; i++)
            cbxMoisDebut.getItems().add(DateFormatSymbols.getInstance().getMonths()[i].toUpperCase());
        // Calendar.MONTH is 0-based, like the combo box index, so the current month is preselected
        // and refresh always finds a valid index.
        cbxMoisDebut.getSelectionModel().select(Calendar.getInstance().get(Calendar.MONTH));
        updateCbxWithObj(cbxPeriode, DAOFactory.getPeriodiciteDAO());
        // A "Toutes" entry is inserted at index 0 and selected by default. No shown code reads
        // cbxPeriode afterwards.
        cbxPeriode.getItems().add(0, new Periodicite("Toutes"));
        cbxPeriode.getSelectionModel().selectFirst();
    }

    @Override
    protected void dynamicController()
    {
        // Setting the preferred width to the largest double lets both combo boxes stretch to fill
        // their grid cells.
        cbxMoisDebut.setPrefWidth(Double.MAX_VALUE);
        cbxPeriode.setPrefWidth(Double.MAX_VALUE);
    }

    @FXML
    private void envoiMail(ActionEvent event)
    {
        // determinerPDF fills doc, which names the displayed attachment, and parametres.
        // determinerListeAppels then sets typeApp and the lists that the recipient loops below
        // read.
        determinerPDF();
        boolean listeAppelVide = determinerListeAppels(nomDoc);
        // Nothing opens when no row is checked, or when a mail controller is already open because
        // mailC is not null. super.envoiMail is expected to assign mailC.
        if (!listeAppelVide && mailC == null)
        {
            super.envoiMail(this, "Edition des appels");
            mailC.setListeDestinataires(new ArrayList<>());
            // Only the shared name doc.pdf is shown here. The real per-tenant PDFs are built
            // later, in okFromMailController.
            mailC.addFaussePieceJointe(doc + ".pdf");
            mailC.setModeIndividuel();
            mailC.setWaitingForResponse(true);
            mailC.tfObjet.setText("Appel de loyer");
            if (typeApp.equals(TypeAppel.AVISQUITTANCE))
            {
                for (AvisQuittance avisQuittance : listeAvisQuittancesAImprimer)
                    mailC.addDestinataire(avisQuittance.getAvis().getLocataire());
                // In avis-and-quittance mode, tenants in both lists become recipients, because
                // each tenant falls into exactly one of the two.
                if (!listeAvisSansQuittancesAImprimer.isEmpty())
                    for (AvisQuittance avisQuittance : listeAvisSansQuittancesAImprimer)
                        mailC.addDestinataire(avisQuittance.getAvis().getLocataire());
                // The template is picked by its type number; the other-type branch uses an empty
                // Texte instead. okFromMailController needs txt to be set.
                txt = DAOFactory.getTexteDAO().getTexteByType(12);
            }
            else
            {
                if (typeApp.equals(TypeAppel.QUITTANCE))
                {
                    for (Appel appelAEnvoyer : listeAppelsAImprimer)
                        mailC.addDestinataire(appelAEnvoyer.getLocataire());
                    txt = DAOFactory.getTexteDAO().getTexteByType(11);
                }
                else
                    if (typeApp.equals(TypeAppel.AVIS))
                    {
                        for (Appel avisQuittance : listeAppelsAImprimer)
                            mailC.addDestinataire(avisQuittance.getLocataire());
                        txt = DAOFactory.getTexteDAO().getTexteByType(10);
                    }
                    else
                    {
                        for (Appel avisQuittance : listeAppelsAImprimer)
                            mailC.addDestinataire(avisQuittance.getLocataire());
                        txt = new Texte();
                    }
            }
            // Puts the template's text in front of whatever HTML the editor already holds,
            // separated by a line break.
            mailC.htmlEdMessage.setHtmlText(txt.getTexte() + "<br>" + mailC.htmlEdMessage.getHtmlText());
            mailC.details((Mail) null);
        }
    }

    /**
     * Callback from the mail controller once the user confirms. mailPartiel carries the common
     * fields, and each generated Mail is a clone of it with its own recipient, merged message and
     * attachment.
     */
    @Override
    public void okFromMailController(Mail mailPartiel, ProgressIndicator indicatorControl, Label lblProgress)
    {
        final List<Mail> mailsAEnvoyer = new ArrayList<>();
        // Unbinds the progress bar and label before setting them, because bound properties cannot
        // be set directly. -1 puts the indicator into indeterminate mode.
        indicatorControl.progressProperty().unbind();
        lblProgress.textProperty().unbind();
        indicatorControl.setProgress(-1);
        lblProgress.setText("Création des pièces jointes...");
        Task pieceJointeTask = tachePieceJointe(mailPartiel, indicatorControl, lblProgress, mailsAEnvoyer);
        // The task is started before the bindings are made. The bindings still follow its progress
        // and messages from that point on.
        new Thread(pieceJointeTask).start();
        indicatorControl.progressProperty().bind(pieceJointeTask.progressProperty());
        lblProgress.textProperty().bind(pieceJointeTask.messageProperty());
        // On failure, the display is unbound and reset to 0 with an error text, and the task's
        // exception is wrapped and shown. No mail is sent.
        pieceJointeTask.setOnFailed(new EventHandler()
        {
            @Override
            public void handle(Event event)
            {
                indicatorControl.progressProperty().unbind();
                lblProgress.textProperty().unbind();
                indicatorControl.setProgress(0);
                lblProgress.setText("Erreur lors de la création des pièces jointes.");
                ExceptionManager.showException(new Exception(pieceJointeTask.getException()));
            }
        });
        pieceJointeTask.setOnSucceeded(new EventHandler()
        {
            @Override
            public void handle(Event event)
            {
                // Sending starts only after every attachment exists, because mailsAEnvoyer is
                // filled inside the first task. The indicators are rebound from the finished task
                // to the send task.
                Task envoiMail = EnvoiMail.envoyerHTML(mailsAEnvoyer);
                indicatorControl.progressProperty().unbind();
                lblProgress.textProperty().unbind();
                indicatorControl.progressProperty().bind(envoiMail.progressProperty());
                lblProgress.textProperty().bind(envoiMail.messageProperty());
                new Thread(envoiMail).start();
            }
        });

    }

    @FXML
    public void toolBarEditionDetailsShow()
    {
        // Acts only in the collapsed state, so repeated calls do not replay the fade. ftToolBar
        // must already exist, which means animation has run.
        if (vbToolBarEdition.getId().equals("notExpanded"))
        {
            ftToolBar.play();
            vbToolBarEdition.setId("expanded");
            btnExportPDF.setDisable(false);
            btnEnvoiMail.setDisable(false);
        }
    }

    @FXML
    public void toolBarEditionDetailsHide()
    {
        // Reverses toolBarEditionDetailsShow: it replays the same fade, marks the toolbar
        // collapsed and disables both action buttons.
        if (vbToolBarEdition.getId().equals("expanded"))
        {
            ftToolBar.play();
            vbToolBarEdition.setId("notExpanded");
            btnExportPDF.setDisable(true);
            btnEnvoiMail.setDisable(true);
        }
    }

    private void animation()
    {
        // A single 400 ms fade of the toolbar grid from half to full opacity, played on each
        // expand or collapse.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1.0);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }

    @FXML
    private void exportPDF(ActionEvent event)
    {
        // Everything, including determinerPDF and determinerListeAppels, runs inside the Task that
        // is handed to Tache.pleaseWaitPDF. The final message carries the path of the main PDF.
        Task taskPDF = new Task()
        {
            @Override
            protected Object call() throws Exception
            {
                updateMessage("Préparation du PDF...");
                determinerPDF();
                determinerListeAppels(nomDoc);
                String nomPdf = "";
                String nomPdf2 = "";
                String dir = DirDocGeneraux.Appels.name();
                if (typeApp.equals(TypeAppel.AVISQUITTANCE))
                {
                    // Titles combine nomDoc, the month number and the year. For example, month 3
                    // of year Y gives "AvisQuittances de 3 Y".
                    nomPdf = ExportPDF.makePDF(PDF.getMyInstance().getAvisQuittance(), nomDoc + "s de " + moisQuittancement + " " + anneeQuittancement, dir, listeAvisQuittancesAImprimer, parametres);
                    // The second report, avis without quittance, is built only when that list has
                    // entries. It is opened right away with Tache.executePDF, while the main PDF's
                    // path goes out through the task message.
                    if (!listeAvisSansQuittancesAImprimer.isEmpty())
                    {
                        nomPdf2 = ExportPDF.makePDF(PDF.getMyInstance().getAvisSansQuittance(), "AvisSQuitances de " + moisQuittancement + " " + anneeQuittancement + "", dir, listeAvisSansQuittancesAImprimer, parametres);
                        Tache.executePDF(nomPdf2);
                    }
                }
                else
                    nomPdf = ExportPDF.makePDF(PDF.getMyInstance().getAppel(), nomDoc + "s de" + moisQuittancement + " " + anneeQuittancement, dir, listeAppelsAImprimer, parametres);
                updateMessage(nomPdf);
                return true;
            }
        };
        Tache.pleaseWaitPDF(taskPDF);

    }

    @FXML
    private void showDateSolde(ActionEvent event)
    {
        // Both the label and the picker follow the check box, so the balance date only appears
        // when the balance is wanted.
        lblAu.setVisible(cbSoldeAnterieur.isSelected());
        dpSoldeAnteAu.setVisible(cbSoldeAnterieur.isSelected());
    }

    private void initControls()
    {
        // The year starts at the current year and both pickers start at today. refresh, which runs
        // next in initialize, then moves dpSoldeAnteAu.
        tfAnneeDebut.setText(Integer.toString(LocalDate.now().getYear()));
        dpDateImpression.setValue(LocalDate.now());
        dpSoldeAnteAu.setValue(LocalDate.now());
    }

    @FXML
    public void refresh(ActionEvent event)
    {
        // The index plus one is a 1-based month number. refresh depends on majComboBox having
        // selected a month, because an index of -1 would give month 0 and LocalDate.of would
        // reject it.
        moisQuittancement = cbxMoisDebut.getSelectionModel().getSelectedIndex() + 1;
        anneeQuittancement = UtilForm.convertTextToInt(tfAnneeDebut.getText());
        FiltreEditionAppel parametresEdition = new FiltreEditionAppel();
        parametresEdition.setAnneeQuittancement(anneeQuittancement);
        parametresEdition.setMoisQuittancement(moisQuittancement);
        // The period is always monthly here, whatever cbxPeriode shows.
        parametresEdition.setLaPeriodeQuittancement(Periode.MENSUEL);
        parametresEdition.setSoldeAnterieur(cbSoldeAnterieur.isSelected());
        parametresEdition.setCaf(chkCaf.isSelected());
        // The picker's value is read before it is reset a few lines below, so the filter receives
        // the date the picker held before this refresh.
        parametresEdition.setDateSoldeAnterieur(dpSoldeAnteAu.getValue());
        parametresEdition.setUniquementParMail(chkMail.isSelected());
        parametresEdition.setUniquementParCourrier(chkCourrier.isSelected());
        int mois = cbxMoisDebut.getSelectionModel().getSelectedIndex() + 1;
        // Works out the last day of the previous month. Month 1 steps back to 1 December of the
        // year before, and lengthOfMonth gives 31. Choosing March gives 28 or 29 February,
        // depending on the year.
        LocalDate date = LocalDate.of(anneeQuittancement, mois, 1);
        date = date.minus(1, ChronoUnit.MONTHS);
        date = date.withDayOfMonth(date.lengthOfMonth());
        dpSoldeAnteAu.setValue(date);
        listeAppels = EditionDesAppelsDAO.getListeAppelByEditionAppels(parametresEdition);
        // Rows whose tenant has neither automatic quittance printing nor mail sending are
        // unchecked. Every other row keeps the selection state it came with.
        for (Appel appel : listeAppels)
            if (!appel.getLocataire().isEditionQuittanceAuto() && !appel.getLocataire().isEnvoiQuittancesAvisMail())
                appel.setSelected(false);
        tvAppelsTrouves.refresh();
        tvAppelsTrouves.getItems().clear();
        tvAppelsTrouves.getItems().removeAll();
        tvAppelsTrouves.refresh();
        // The table gets a fresh observable copy of listeAppels, so later filtering in rechercher
        // never changes listeAppels itself.
        tvAppelsTrouves.setItems(FXCollections.observableArrayList(listeAppels));
    }

    private void determinerPDF()
    {
        // A new map is built on each call, so options changed since the last export never linger
        // in it.
        parametres = new HashMap();
        parametres.put("Societe", SocieteController.getMySociete());
        parametres.put("Agence", SocieteController.getMyAgence());
        parametres.put("AvecNbPages", false);
        parametres.put("AvecCAF", chkCaf.isSelected());
        parametres.put("AvecSolde", cbSoldeAnterieur.isSelected());
        typeDoc = PDF.getMyInstance().getAppel();
        nomDoc = "AvisEcheance";
        // Quittances always print without balance or CAF, whatever the check boxes say. Because
        // the checks are chained, the avis button keeps the default "AvisEcheance".
        if (rbQuittance.isSelected())
        {
            parametres.put("AvecSolde", false);
            parametres.put("AvecCAF", false);
            nomDoc = "Quittance";
        }
        else
            if (rbAvisQuittance.isSelected())
                nomDoc = "AvisQuittance";
            else
                if (rbAutre.isSelected())
                {
                    // A blank text for the other type falls back to "Autre Type". Otherwise the
                    // raw, untrimmed text is used.
                    if (tfAutre.getText().trim().isEmpty())

                        nomDoc = "Autre Type";
                    else
                        nomDoc = tfAutre.getText();
                }
        // Uses the year and month left by the last refresh, since this runs before
        // determinerListeAppels.
        doc = nomDoc + "_" + anneeQuittancement + "_" + moisQuittancement;
    }

    private boolean determinerListeAppels(String nomDoc)
    {
        // The method returns true only when no row is checked. envoiMail treats true as nothing to
        // send.
        boolean listeAppelVide = true;

        try
        {
            // All three lists are cleared first, so only the current selection is exported or
            // mailed.
            listeAppelsAImprimer = new ArrayList<>();
            listeAvisQuittancesAImprimer = new ArrayList<>();
            listeAvisSansQuittancesAImprimer = new ArrayList<>();
            PlanComptable pco = new PlanComptable();
            BigDecimalCompta solde = new BigDecimalCompta(BigDecimal.ZERO);
            //le type d'appel souhaité
            if (rbAutre.isSelected())
                typeApp = TypeAppel.AUTRE;
            else
                if (rbAvis.isSelected())
                    typeApp = TypeAppel.AVIS;
                else
                    if (rbQuittance.isSelected())
                        typeApp = TypeAppel.QUITTANCE;
                    else
                        typeApp = TypeAppel.AVISQUITTANCE;
            // Walks the table's current items. After a search, only the visible rows count, even
            // if hidden rows are still checked.
            for (Appel appel : tvAppelsTrouves.getItems())
            {
                if (appel.isSelected())
                {
                    // Each checked row is replaced by appel.clone() before any setter runs, so the
                    // changes below act on the returned object and not on the row instance.
                    appel = appel.clone();
                    listeAppelVide = false;
                    appel.setDateImpression(dpDateImpression.getValue());
                    // The libelle is left unchanged in the avis-and-quittance type, because none
                    // of the three branches applies to it.
                    if (rbAutre.isSelected())
                        appel.setLibelle(nomDoc);
                    else
                        if (rbAvis.isSelected())
                            appel.setLibelle("Avis d'échéance");
                        else
                            if (rbQuittance.isSelected())
                                appel.setLibelle("Quittance");
                    appel.setDateSoldeAnterieur(dpSoldeAnteAu.getValue());
                    //solde antérieur
                    pco = DAOFactory.getPlanComptableDAO().find(appel.getLocataire());
                    solde = DAOFactory.getLigneEcritureDAO().getSoldeCompte(pco.getNumPlanComptable(), dpSoldeAnteAu.getValue());
                    appel.setMontantSoldeAnterieur(solde);
                    if (typeApp.equals(TypeAppel.AVISQUITTANCE))
                    {
                        // Month and year are parsed again for every checked row. The values are
                        // the same as the ones refresh stored, unless the controls were changed
                        // since.
                        moisQuittancement = cbxMoisDebut.getSelectionModel().getSelectedIndex() + 1;
                        anneeQuittancement = UtilForm.convertTextToInt(tfAnneeDebut.getText());
                        LocalDate dateDebutEdition = LocalDate.of(anneeQuittancement, moisQuittancement, 1);
                        List<MyIdentifiant> listeAppel = EditionDesAppelsDAO.getListeAvisQuittanceParLocataire(appel.getLocataire().getNum(), dateDebutEdition);
                        // A tenant is added to neither list when the lookup from the first of the
                        // month returns no entries.
                        if (listeAppel.size() > 0)
                        {
                            Appel myQuittance = DAOFactory.getAppelDAO().findQuittanceMoisPrecedent(dateDebutEdition, appel.getLocataire());
                            AvisQuittance myAvisQuittance = new AvisQuittance(appel, myQuittance);
                            // First the organism's payment is subtracted, then the balance is
                            // added. For example, 600 minus 200, plus a balance of 50, gives 450.
                            if (chkCaf.isSelected())
                                myAvisQuittance.getAvis().setMontant(myAvisQuittance.getAvis().getMontant().subtract(myAvisQuittance.getAvis().getLocataire().getMontantVerseParOrga()));
                            if (cbSoldeAnterieur.isSelected())
                                myAvisQuittance.getAvis().setMontant(myAvisQuittance.getAvis().getMontant().add(solde));
                            // 2 : quittance entièrement réglée
                            if (myQuittance == null || myQuittance.isEstReglee() != 2 || solde.compareTo(BigDecimal.ZERO) > 0)
                                listeAvisSansQuittancesAImprimer.add(myAvisQuittance);
                            else

                            {
                                // The previous quittance is stamped with today's date, not the
                                // chosen print date, and its lines are loaded by its number before
                                // it is printed.
                                myQuittance.setDateImpression(LocalDate.now());
                                myQuittance.setLesLignesAppel(new ArrayList<>(DAOFactory.getLigneAppelDAO().getListeObjBy(myQuittance.getNum())));
                                listeAvisQuittancesAImprimer.add(myAvisQuittance);
                            }
                        }
                    }
                    else
                        if (typeApp.equals(TypeAppel.QUITTANCE))
                        {
                            // In quittance mode, only calls with settlement status 2 are kept. The
                            // others are skipped with continue.
                            if (appel.isEstReglee() != 2)
                                continue;
                            listeAppelsAImprimer.add(appel);
                        }
                        else
                        {
                            // The avis and other types get the same CAF and balance adjustments as
                            // the avis-and-quittance branch, applied directly to the copied call.
                            if (chkCaf.isSelected())
                                appel.setMontant(appel.getMontant().subtract(appel.getLocataire().getMontantVerseParOrga()));
                            if (cbSoldeAnterieur.isSelected())
                                appel.setMontant(appel.getMontant().add(solde));
                            listeAppelsAImprimer.add(appel);
                        }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception stops the loop with the stack trace printed, and the lists stay partly
            // filled. The return value then reflects only the rows processed before the failure.
            e.printStackTrace();
        }
        return listeAppelVide;
    }

    /**
     * Builds one Mail per selected entry. Each one clones mailPartiel and has a single recipient,
     * a message merged for that tenant and a one-document PDF attachment. The results are appended
     * to mailsAEnvoyer for the sending task.
     */
    private Task tachePieceJointe(Mail mailPartiel, ProgressIndicator indicatorControl, Label lblProgress, final List<Mail> mailsAEnvoyer)
    {
        return new Task()
        {
            @Override
            protected Object call() throws Exception
            {
                // In avis-and-quittance mode, the progress count restarts at 1 for the second
                // loop, so the bar goes through two passes.
                if (typeApp.equals(TypeAppel.AVISQUITTANCE))
                {
                    for (int i = 0; i < listeAvisQuittancesAImprimer.size(); i++)
                    {
                        Appel appelAEnvoyer = listeAvisQuittancesAImprimer.get(i).getAvis();
                        AvisQuittance avisQuittanceAEnvoyer = listeAvisQuittancesAImprimer.get(i);
                        updateMessage("Préparation de la pièce jointe : " + appelAEnvoyer.getLocataire().getNomQuittan() + " " + appelAEnvoyer.getLocataire().getPrenomQuittan() + File.separator + doc + ".pdf");
                        updateProgress(i + 1, listeAvisQuittancesAImprimer.size());
                        List<AvisQuittance> avisQuittance = new ArrayList<>();
                        avisQuittance.add(avisQuittanceAEnvoyer);
                        List<Object> listeObjets = new ArrayList();
                        listeObjets.add(avisQuittanceAEnvoyer);
                        listeObjets.add(avisQuittanceAEnvoyer.getAvis().getLocataire());
                        listeObjets.add(avisQuittanceAEnvoyer.getAvis().getLot());
                        // The shared template's object list is replaced with this entry, its
                        // tenant and its lot right before fusionner merges the editor's HTML. The
                        // order of these two steps is what keeps each message specific to one
                        // tenant.
                        txt.getTypeTexte().setObjets(listeObjets);
                        Mail mail = mailPartiel.clone();
                        mail.setMessage(Fusion.fusionner(txt, mailC.htmlEdMessage.getHtmlText()));
                        // The file is written under a folder named "Proprietaires" followed by the
                        // tenant's getDossier value.
                        String nomPdf = ExportPDF.makePDF(PDF.getMyInstance().getAvisQuittance(), doc, "Proprietaires" + appelAEnvoyer.getLocataire().getDossier(), avisQuittance, parametres);
                        List<Personne> listeDestinataires = new ArrayList<>();
                        listeDestinataires.add(appelAEnvoyer.getLocataire());
                        mail.setListeDestinataire(listeDestinataires);
                        List<PieceJointe> listePiecesJointes = new ArrayList<>();
                        // The returned path is split on doc, quoted as a literal pattern. The text
                        // before doc becomes the path, and doc plus the following piece becomes
                        // the file name. For example, the string X/Quittance_Y_3.pdf gives the
                        // path "X/" and the name "Quittance_Y_3.pdf".
                        String[] tab = nomPdf.split(Pattern.quote(doc));
                        String nom = doc + tab[1];
                        String chemin = tab[0];
                        listePiecesJointes.add(new PieceJointe(chemin, nom));
                        mail.setListePiecesJointes(listePiecesJointes);
                        mailsAEnvoyer.add(mail);
                    }
                    for (int i = 0; i < listeAvisSansQuittancesAImprimer.size(); i++)
                    {
                        Appel appelAEnvoyer = listeAvisSansQuittancesAImprimer.get(i).getAvis();
                        AvisQuittance avisSansQuittanceAEnvoyer = listeAvisSansQuittancesAImprimer.get(i);
                        updateMessage("Préparation de la pièce jointe : " + appelAEnvoyer.getLocataire().getNomQuittan() + " " + appelAEnvoyer.getLocataire().getPrenomQuittan() + File.separator + doc + ".pdf");
                        updateProgress(i + 1, listeAvisSansQuittancesAImprimer.size());
                        List<AvisQuittance> avisSansQuittance = new ArrayList<>();
                        avisSansQuittance.add(avisSansQuittanceAEnvoyer);
                        List<Object> listeObjets = new ArrayList();
                        listeObjets.add(avisSansQuittanceAEnvoyer);
                        listeObjets.add(avisSansQuittanceAEnvoyer.getAvis().getLocataire());
                        listeObjets.add(avisSansQuittanceAEnvoyer.getAvis().getLot());
                        txt.getTypeTexte().setObjets(listeObjets);
                        Mail mail = mailPartiel.clone();
                        mail.setMessage(Fusion.fusionner(txt, mailC.htmlEdMessage.getHtmlText()));
                        // Here the file base name is the fixed "AvisSQuittances" instead of doc,
                        // so the split below uses that same word to cut the returned path.
                        String nomPdf = ExportPDF.makePDF(PDF.getMyInstance().getAvisSansQuittance(), "AvisSQuittances", "Proprietaires" + appelAEnvoyer.getLocataire().getDossier(), avisSansQuittance, parametres);
                        List<Personne> listeDestinataires = new ArrayList<>();
                        listeDestinataires.add(appelAEnvoyer.getLocataire());
                        mail.setListeDestinataire(listeDestinataires);
                        List<PieceJointe> listePiecesJointes = new ArrayList<>();
                        String[] tab = nomPdf.split("AvisSQuittances");
                        String nom = "AvisSQuittances" + tab[1];
                        String chemin = tab[0];
                        listePiecesJointes.add(new PieceJointe(chemin, nom));
                        mail.setListePiecesJointes(listePiecesJointes);
                        mailsAEnvoyer.add(mail);
                    }
                }
                else
                    for (int i = 0; i < listeAppelsAImprimer.size(); i++)
                    {
                        Appel appelAEnvoyer = listeAppelsAImprimer.get(i);
                        updateMessage("Préparation de la pièce jointe : " + appelAEnvoyer.getLocataire().getNomQuittan() + " " + appelAEnvoyer.getLocataire().getPrenomQuittan() + File.separator + doc + ".pdf");
                        updateProgress(i + 1, listeAppelsAImprimer.size());
                        List<Appel> appel = new ArrayList<>();
                        appel.add(appelAEnvoyer);
                        List<Object> listeObjets = new ArrayList();
                        listeObjets.add(appelAEnvoyer);
                        listeObjets.add(appelAEnvoyer.getLocataire());
                        listeObjets.add(appelAEnvoyer.getLot());
                        txt.getTypeTexte().setObjets(listeObjets);
                        Mail mail = mailPartiel.clone();
                        mail.setMessage(Fusion.fusionner(txt, mailC.htmlEdMessage.getHtmlText()));
                        String nomPdf = ExportPDF.makePDF(typeDoc, doc, "Proprietaires" + appelAEnvoyer.getLocataire().getDossier(), appel, parametres);
                        List<Personne> listeDestinataires = new ArrayList<>();
                        listeDestinataires.add(appelAEnvoyer.getLocataire());
                        mail.setListeDestinataire(listeDestinataires);
                        List<PieceJointe> listePiecesJointes = new ArrayList<>();
                        String[] tab = nomPdf.split(Pattern.quote(doc));
                        String nom = doc + tab[1];
                        String chemin = tab[0];
                        listePiecesJointes.add(new PieceJointe(chemin, nom));
                        mail.setListePiecesJointes(listePiecesJointes);
                        mailsAEnvoyer.add(mail);
                    }
                return "";
            }
        };
    }

    private void initTvAppelsTrouves()
    {
        // Column widths are constrained to the table's width, so no horizontal scrolling occurs.
        tvAppelsTrouves.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // Shows the tenant's quittance name and first name, then the first e-mail in parentheses
        // only when it is not blank after trimming.
        colLocataire.setCellValueFactory((TableColumn.CellDataFeatures<Appel, String> cellData) ->
                new ReadOnlyObjectWrapper<>(
                        cellData.getValue().getLocataire().getNomQuittan() + " " + cellData.getValue().getLocataire().getPrenomQuittan() + (cellData.getValue().getLocataire().getEmail1().trim().isEmpty() ? "" : " (" + cellData.getValue().getLocataire().getEmail1() + ")")
        )

        );
        colLot.setCellValueFactory((TableColumn.CellDataFeatures<Appel, String> cellData) ->
                new ReadOnlyObjectWrapper<>(
                        cellData.getValue().getLot().getAdresse1() + " - " + cellData.getValue().getLot().getCP() + " " + cellData.getValue().getLot().getVille())
        );
        colQuittance.setCellValueFactory((TableColumn.CellDataFeatures<Appel, String> cellData) ->

                new ReadOnlyStringWrapper(
                        "N°" + cellData.getValue().getNum() + " du " + cellData.getValue().getDateDebutString() + " au " + cellData.getValue().getDateFinString()
                )
        );
        // The checkbox cells bind to the row's selectedProperty through the index callback below.
        // Ticking a box writes straight into the Appel that is currently at that index in the
        // table's items.
        colSelect.setCellValueFactory((TableColumn.CellDataFeatures<Appel, Boolean> p) ->
        {
            return new ReadOnlyObjectWrapper<>(p.getValue().isSelected());
        });
        colSelect.setCellFactory(new Callback<TableColumn<Appel, Boolean>, TableCell<Appel, Boolean>>() {
            
            @Override
            public TableCell<Appel, Boolean> call(TableColumn<Appel, Boolean> column) {
                CheckBoxTableCell<Appel, Boolean> ctCell = new CheckBoxTableCell<>();
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    
                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        return tvAppelsTrouves.getItems().get(index).selectedProperty();
                    }
                });
                return ctCell;
            }
        });
        Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        ImageView imgvSelectDeselectAll = new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAll);
        Label lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new Insets(2));
        // Clicking the header's icon flips selectAll and applies the new value to every row
        // currently shown, which after a search means the filtered rows only.
        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            
            @Override
            public void handle(MouseEvent event) {
                selectAll = !selectAll;
                for (Appel currentItem : tvAppelsTrouves.getItems())
                    currentItem.setSelected(selectAll);
            }
        });
        colSelect.setGraphic(lblSelectDeselectAll);
    }

    /**
     * Calling this form hook, or eventForm, historiqueUtilisateur or updateOrCreate, throws
     * UnsupportedOperationException.
     */
    @Override
    protected void validator()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void eventForm()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void historiqueUtilisateur()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void updateOrCreate()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setMois(String value)
    {
        // The value must match one of the upper-cased month names added in majComboBox, otherwise
        // the selection stays as it was.
        cbxMoisDebut.getSelectionModel().select(value);
    }

    /**
     * Static dialog that defaults to the first and last day of the current month. The report runs
     * only when YES is chosen, through makePDFWithConnection, and its file name carries both ISO
     * dates.
     */
    public static void listeLoyersAppeles()
    {
        MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Liste des loyers appelés", ButtonType.YES, ButtonType.NO);
        myAlert.setHeaderText("Période à imprimer :");
        DatePickerSmart dateDebut = new DatePickerSmart(LocalDate.now().withDayOfMonth(1));
        DatePickerSmart dateFin = new DatePickerSmart(LocalDate.now().withDayOfMonth(LocalDate.now().lengthOfMonth()));
        dateDebut.setTypeConverter("string");
        dateFin.setTypeConverter("string");
        Label lblDateDebut = new Label("Date début");
        Label lblDateFin = new Label("Date fin");

        GridPane gp = new GridPane();
        gp.add(dateDebut, 1, 1);
        gp.add(dateFin, 1, 2);
        gp.add(lblDateDebut, 0, 1);
        gp.add(lblDateFin, 0, 2);

        myAlert.setGridPaneContent(gp, false);
        myAlert.showAndWait();
        if (myAlert.getResult().equals(ButtonType.YES))
        {
            HashMap parametres = new HashMap();
            parametres.put("Societe", SocieteController.getMySociete());
            parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
            parametres.put("Agence", SocieteController.getMyAgence());
            // Date.valueOf turns each LocalDate into the java.sql.Date that the report parameters
            // hold.
            parametres.put("DateDebut", Date.valueOf(dateDebut.getValue()));
            parametres.put("DateFin", Date.valueOf(dateFin.getValue()));

            String dir = DirDocGeneraux.Listes.name();
            String msg = ExportPDF.makePDFWithConnection("ListeLoyersAppeles", "ListeLoyersAppeles_" + dateDebut.getValue() + "_" + dateFin.getValue(), dir, parametres);
            Tache.executePDF(msg);
        }

    }

    public static void listeLoyersAppelesParMois()
    {
        MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Liste des loyers appelés par mois", ButtonType.YES, ButtonType.NO);
        myAlert.setHeaderText("Période à imprimer :");

        // Defaults to the whole current year, from the first day of the year to 31 December.
        DatePickerSmart dateDebut = new DatePickerSmart(LocalDate.now().withDayOfYear(1));
        DatePickerSmart dateFin = new DatePickerSmart(LocalDate.of(Year.now().getValue(), 12, 31));
        dateDebut.setTypeConverter("string");
        dateFin.setTypeConverter("string");
        Label lblDateDebut = new Label("Date début");
        Label lblDateFin = new Label("Date fin");

        GridPane gp = new GridPane();
        gp.add(dateDebut, 1, 1);
        gp.add(dateFin, 1, 2);
        gp.add(lblDateDebut, 0, 1);
        gp.add(lblDateFin, 0, 2);

        myAlert.setGridPaneContent(gp, false);
        myAlert.showAndWait();
        List<LoyersAppelesParMois> listePDF = new ArrayList<>();
        // Both queries run right after the dialog closes, before the answer is checked, whatever
        // button was pressed.
        listePDF = DAOFactory.getEditionDesAppelsDAO().getListeLoyersAppelesParMois(dateDebut.getValue(), dateFin.getValue());
        int nombreQuittance = DAOFactory.getEditionDesAppelsDAO().getNombreQuittance(dateDebut.getValue(), dateFin.getValue());
        if (myAlert.getResult().equals(ButtonType.YES))
        {
            HashMap parametres = new HashMap();
            parametres.put("Societe", SocieteController.getMySociete());
            parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
            parametres.put("Agence", SocieteController.getMyAgence());
            parametres.put("DateDebut", Date.valueOf(dateDebut.getValue()));
            parametres.put("DateFin", Date.valueOf(dateFin.getValue()));
            parametres.put("NombreQuittance", nombreQuittance);

            String dir = DirDocGeneraux.Listes.name();
            String msg = ExportPDF.makePDF("ListeLoyersAppelesParMois", "ListeLoyersAppelesParMois_" + dateDebut.getValue() + "_" + dateFin.getValue(), dir, listePDF, parametres);
            Tache.executePDF(msg);
        }

    }

    /**
     * Permet la recherche instantanée sur la TableView
     *
     * @param keyEvent
     */
    @FXML
    public void rechercher(KeyEvent keyEvent)
    {
        // Returns without doing anything until a refresh has loaded at least one call.
        if (listeAppels != null && !listeAppels.isEmpty())
        {
            SortedList<Appel> sortedList = new SortedList<>(
                    FXCollections
                            .observableArrayList(listeAppels)
                            .filtered(new Predicate<Appel>()
                            {
                                @Override
                                public boolean test(Appel appel)
                                {
                                    String recherche = tfRecherche.getText();
                                    boolean valid = true;
                                    if (!recherche.isEmpty())
                                    {
                                        // The text is split on single spaces. A row passes only if
                                        // every keyword appears, ignoring case, in the quittance
                                        // name, first name or first e-mail. The loop breaks at the
                                        // keyword after the first one that fails, which leaves
                                        // valid false. Empty pieces from doubled spaces match
                                        // everything.
                                        String[] motsCles = recherche.split(" ");
                                        for (String motCle : motsCles)
                                        {
                                            //Si pour un mot il n'est pas valide, alors ça ne peut être la ligne attendue
                                            if (!valid)
                                                break;
                                            //valid est initialisé puis ajouté à chaque fois pour les autres mots clés
                                            valid = appel.getLocataire().getNomQuittan().toLowerCase().contains(motCle.toLowerCase());
                                            valid |= appel.getLocataire().getPrenomQuittan().toLowerCase().contains(motCle.toLowerCase());
                                            valid |= appel.getLocataire().getEmail1().toLowerCase().contains(motCle.toLowerCase());
                                        }
                                    }

                                    return valid;
                                }
                            })
            );
            // The sorted view follows the table's current sort. It is then copied into a new list,
            // so the table shows the rows in the order they had when the list was built.
            sortedList.comparatorProperty().bind(tvAppelsTrouves.comparatorProperty());
            tvAppelsTrouves.setItems(FXCollections.observableArrayList(sortedList));
            tvAppelsTrouves.refresh();
        }
    }
}
