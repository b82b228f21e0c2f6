/*
 * Runs a JavaFX screen that lists owner redditions of two kinds: newReddition records and older
 * RedditionOld duplicates. Each record is wrapped in a ConteneurReddition row and filtered by day,
 * month, year, payment type and sending mode. fillTv loads both kinds, rechercher narrows the
 * shown rows by keywords, and check boxes with a select-all header keep a running total of the
 * selected amounts. Selected rows go either to one batch PDF through genererPDF, or to a per-owner
 * mailing: envoiMail opens the mail form, then okFromMailController builds one PDF and one mail
 * per reddition on a worker thread before sending. The fields txt, listeNewRedditions and
 * listeOldRedditions carry state from one step to the next.
 */
package fr.evlanex.gestion.editionDesRedditions;

import fr.evlanex.app.champDeFusion.Fusion;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.mail.EnvoiMail;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.mail.PieceJointe;
import fr.evlanex.app.maintenance.MethodesUtilitaires;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.reporting.PDF;
import fr.evlanex.app.texte.Texte;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.preparationReddition.newReddition;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.reddition.RedditionOld;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.Year;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.animation.FadeTransition;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import javafx.util.Duration;

public class EditionRedditionController extends FicheController
{

    public ComboBox<String> cbxJours;

    public ComboBox<MyIdentifiant> cbxMois;

    public ComboBox<String> cbxEnvoi;

    public ComboBox<MyIdentifiant> cbxAnnee;

    public ComboBox<TypePaiement> cbxTypePaiement;

    public Button btnRechercheReddition;

    public TextField tfRecherche;

    public TableView<ConteneurReddition> tvReddition;

    public TableColumn<ConteneurReddition, Boolean> colSelect;

    public TableColumn<ConteneurReddition, String> colProprietaire;

    public TableColumn<ConteneurReddition, String> colRegroupement;

    public TableColumn<ConteneurReddition, String> colTypePaiement;

    public TableColumn<ConteneurReddition, String> colDate;

    public TableColumn<ConteneurReddition, BigDecimalCompta> colMontant;

    public TextField tfTotal;

    public GridPane gpToolBar;

    public Button btnExportPDF;

    public VBox vbToolBarEdition;

    public GridPane gpFiche;

    public Button btnEnvoiMail;

    private ImageView imgvSelectDeselectAllSelect;

    private Label lblSelectDeselectAllSelect;

    /**
     * Flipped before use by the select-all header, so because it starts true, the first click
     * clears every check box and the second click checks them all.
     */
    private Boolean selectAllSelect = true;

    /**
     * Holds every row loaded by fillTv, unaffected by the search filter. genererPDF reads
     * selection from it.
     */
    private List<ConteneurReddition> listeConteneurRedditions;

    /**
     * Reassigned by genererPDF and by the mail attachment task; it only lives for the duration of
     * one export or mailing.
     */
    private List<newReddition> listeNewRedditions;

    /**
     * Shared by findOldRedditions, genererPDF and the attachment task, each of which replaces it.
     * The tasks reassign it from a worker thread after reloading from the DAO.
     */
    private List<RedditionOld> listeOldRedditions;

    /**
     * Merge text loaded in envoiMail and reused by the attachment task, so envoiMail must run
     * before okFromMailController.
     */
    private Texte txt;

    /**
     * Attached to each row's selectedProperty so that any change of a check box, including those
     * made by the select-all header, recomputes the total.
     */
    private final ChangeListener<Boolean> ecouteurSelection = (observable, oldValue, newValue) -> calculTotal();

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        // Order matters: combo boxes must be filled before anything reads their values, and the
        // fade is created before the toolbar handlers can play it.
        super.initialize(url, rb);
        initializeComboxBox();
        animation();
        dynamicController();
        initializeTV();
        MethodesUtilitaires.getInstance().correctionTypeRubrique();
    }

    public void initializeComboxBox()
    {
        // A "Tous" entry comes first so that selectFirst leaves the payment-type filter on that
        // entry.
        cbxTypePaiement.getItems().addAll(new TypePaiement("Tous", "P"));
        cbxTypePaiement.getItems().addAll(FXCollections.observableList(DAOFactory.getTypePaiementDAO().getListeObj()));
        cbxTypePaiement.getSelectionModel().selectFirst();
        MyIdentifiant tous = new MyIdentifiant();
        tous.setNum(0);
        tous.setAffichage("Tous");
        cbxJours.getItems().add("Tous");
        for (int i = 1; i <= 31; i++)
        {
            cbxJours.getItems().add(Integer.toString(i));
        }
        cbxJours.getSelectionModel().selectFirst();
        cbxMois.getItems().add(tous);
        for (Month mois : Month.values())
        {
            MyIdentifiant ident = new MyIdentifiant();
            ident.setNum(mois.getValue());
            ident.setAffichage(mois.getDisplayName(TextStyle.FULL, Locale.FRENCH).toUpperCase());
            cbxMois.getItems().add(ident);
        }
        // Index 0 holds "Tous", so the month value used as an index lands on that month's entry;
        // for example, month 3 selects index 3, which is the third month.
        cbxMois.getSelectionModel().select(LocalDate.now().getMonth().getValue());
        cbxEnvoi.getItems().add("Tous");
        cbxEnvoi.getItems().add("Uniquement par mail");
        cbxEnvoi.getItems().add("Uniquement par courrier");
        cbxEnvoi.getSelectionModel().selectFirst();
        cbxAnnee.getItems().add(tous);
        int nbAnnees = 10;
        // Covers twenty years, from ten years back up to nine years ahead, placed after "Tous" at
        // index 0.
        for (int i = Year.now().getValue() - nbAnnees; i < Year.now().getValue() + nbAnnees; i++)
        {
            MyIdentifiant ident = new MyIdentifiant();
            ident.setNum(Year.of(i).getValue());
            ident.setAffichage(Year.of(i).toString());
            cbxAnnee.getItems().add(ident);
        }
        // This works out to index 11. Index 1 holds the year ten years back, so index 11 holds the
        // current year.
        cbxAnnee.getSelectionModel().select(Year.now().getValue() - (Year.now().getValue() - (nbAnnees + 1)));
    }

    public void initializeTV()
    {
        tvReddition.setEditable(false);
        colSelect.setCellFactory(new Callback<TableColumn<ConteneurReddition, Boolean>, TableCell<ConteneurReddition, Boolean>>()
        {
            @Override
            public TableCell<ConteneurReddition, Boolean> call(TableColumn<ConteneurReddition, Boolean> column)
            {
                // Raw cell type, because its selected state comes from the callback below rather
                // than from the column's value factory.
                @SuppressWarnings("rawtypes")
				CheckBoxTableCell ctCell = new CheckBoxTableCell();
                ctCell.setOnMouseClicked(new EventHandler<MouseEvent>()
                {
                    @Override
                    public void handle(javafx.scene.input.MouseEvent event)
                    {
                        // Acts on the table's selected row, not on the clicked cell's own row.
                        // When no row is selected, the click does nothing.
                        ConteneurReddition red = tvReddition.getSelectionModel().getSelectedItem();
                        if (red == null)
                        {
                            return;
                        }
                        red.setSelected(!(red.getSelected()));
                        calculTotal();
                    }
                });
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>()
                {

                    public ObservableValue<Boolean> call(Integer index)
                    {
                        final ConteneurReddition red = tvReddition.getItems().get(index);
                        if (red != null)
                        {
                            // The callback runs again each time a cell is reused. Removing before
                            // adding leaves at most one copy of ecouteurSelection per row, so one
                            // toggle does not recompute the total several times.
                            red.selectedProperty().removeListener(ecouteurSelection);
                            red.selectedProperty().addListener(ecouteurSelection);
                        }
                        return tvReddition.getItems().get(index).selectedProperty();
                    }

                });
                return ctCell;
            }
        });
        colProprietaire.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getProprietaire()));
        colRegroupement.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getRegroupement()));
        colTypePaiement.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getTypePaiement()));
        colDate.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(UtilForm.convertDateToStringStandardFormat(cellData.getValue().getDate())));
        colMontant.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<BigDecimalCompta>(cellData.getValue().getMontant()));
        tvReddition.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        tvReddition.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        Image imgSelectDeselectAllSelect = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAllSelect = new ImageView();
        imgvSelectDeselectAllSelect.setImage(imgSelectDeselectAllSelect);
        lblSelectDeselectAllSelect = new Label("", imgvSelectDeselectAllSelect);
        lblSelectDeselectAllSelect.setPadding(new Insets(2));
        lblSelectDeselectAllSelect.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                // Only the rows currently shown are changed. Rows hidden by the search keep their
                // state. The total follows through ecouteurSelection on each changed row.
                selectAllSelect = !selectAllSelect;
                for (ConteneurReddition currentItem : tvReddition.getItems())
                {
                    currentItem.setSelected(selectAllSelect);
                }
            }
        });
        colSelect.setGraphic(lblSelectDeselectAllSelect);
    }

    private void animation()
    {
        // Fades the toolbar from half to full opacity in 400 ms. Both toolbar handlers replay it.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1.0);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }

    @Override
    protected void dynamicController()
    {
        cbxTypePaiement.setPrefWidth(Double.MAX_VALUE);
        cbxAnnee.setPrefWidth(Double.MAX_VALUE);
        cbxMois.setPrefWidth(Double.MAX_VALUE);
    }

    /**
     * Rebuilds the table from the DAOs using the current filter values. New redditions come first,
     * then old duplicates. The search field is not applied here.
     */
    public void fillTv()
    {
        tvReddition.refresh();
        tvReddition.getItems().removeAll();
        tvReddition.getItems().clear();
        listeConteneurRedditions = new ArrayList<ConteneurReddition>();
        // Both kinds of rows land in listeConteneurRedditions, which later serves rechercher and
        // genererPDF after the table has been filtered.
        List<newReddition> listeRedditions = DAOFactory.getPreparationRedditionDAO().findReddition(true, false, cbxTypePaiement.getValue(), cbxJours.getValue(), cbxMois.getValue(), cbxEnvoi.getValue(), cbxAnnee.getValue());
        for (newReddition newRed : listeRedditions)
        {
            listeConteneurRedditions.add(new ConteneurReddition(newRed));
        }
        findOldRedditions();
        for (RedditionOld reddition : listeOldRedditions)
        {
            listeConteneurRedditions.add(new ConteneurReddition(reddition));
        }
        tvReddition.refresh();
        // The table gets a copy of the list, so rows removed by rechercher remain in
        // listeConteneurRedditions.
        tvReddition.setItems(FXCollections.observableArrayList(listeConteneurRedditions));
        tvReddition.refresh();
        calculTotal();
    }

    /**
     * Turns the combo values into the arguments for the old-duplicate DAO and stores the result in
     * listeOldRedditions.
     */
    public void findOldRedditions()
    {
        TypePaiement typePaiement = null;
        // A payment type whose num is 0 is sent as null.
        if (cbxTypePaiement.getValue().getNum() != 0)
        {
            typePaiement = cbxTypePaiement.getValue();
        }
        int anneeValidation = cbxAnnee.getValue().getNum();
        LocalDate moisValidation = null;
        // A month filter is built only when both a month and a year are chosen. The index equals
        // the month number because "Tous" sits at index 0. For example, index 5 with year Y gives
        // the first day of month 5 of Y. A year chosen without a month does not reach the DAO
        // call.
        if (cbxMois.getSelectionModel().getSelectedIndex() != 0 && anneeValidation != 0)
        {
            moisValidation = LocalDate.of(anneeValidation, cbxMois.getSelectionModel().getSelectedIndex(), 1);
        }
        listeOldRedditions = oldEditionDesRedditionsDAO.getListeDuplicataReddition(false, cbxJours.getValue(), moisValidation, cbxEnvoi.getValue(), typePaiement);
    }

    /**
     * Runs on each key event of the search field. Before the first fillTv, or when the list is
     * empty, it does nothing.
     */
    public void rechercher(KeyEvent keyEvent)
    {
        if (listeConteneurRedditions != null && !listeConteneurRedditions.isEmpty())
        {
            // Always filters the full listeConteneurRedditions rather than the shown rows, so
            // deleting characters brings back rows that had been hidden.
            SortedList<ConteneurReddition> sortedList = new SortedList<ConteneurReddition>(FXCollections.observableArrayList(listeConteneurRedditions).filtered(new Predicate<ConteneurReddition>()
            {

                @Override
                public boolean test(ConteneurReddition reddition)
                {
                    String recherche = tfRecherche.getText();
                    boolean valid = true;
                    if (!recherche.isEmpty())
                    {
                        // Words are combined with AND, and the fields within one word with OR. For
                        // example, "dupont 150" keeps a row only if "dupont" appears in one of the
                        // four fields and "150" appears in one of them too. Two spaces in a row
                        // produce an empty word, which every field contains.
                        String[] motsCles = recherche.split(" ");
                        for (String motCle : motsCles)
                        {
                            // Stops at the first word that matched no field, so later words cannot
                            // set valid back to true.
                            if (!valid)
                            {
                                return valid;
                            }
                            valid = reddition.getProprietaire().toLowerCase().contains(motCle.toLowerCase());
                            valid |= reddition.getMontant().toString().toLowerCase().contains(motCle.toLowerCase());
                            valid |= reddition.getTypePaiement().toLowerCase().contains(motCle.toLowerCase());
                            valid |= reddition.getRegroupement().toLowerCase().contains(motCle.toLowerCase());
                        }
                    }
                    return valid;
                }

            }));
            // The table's sort order is applied to the SortedList, but the table then receives a
            // plain copy of its current contents.
            sortedList.comparatorProperty().bind(tvReddition.comparatorProperty());
            tvReddition.setItems(FXCollections.observableArrayList(sortedList));
            tvReddition.refresh();
        }
    }

    /**
     * Adds up only the checked rows among those currently shown. Rows hidden by the search count
     * for nothing, even if they are checked.
     */
    public void calculTotal()
    {
        BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
        for (ConteneurReddition redd : tvReddition.getItems())
        {
            if (redd.getSelected())
            {
                total = total.add(redd.getMontant());
            }
        }
        tfTotal.setText(UtilForm.convertBigDecimalComptaToString(total));
    }

    @FXML
    public void toolBarEditionDetailsShow()
    {
        // The VBox id acts as the toolbar's expanded or collapsed flag. The same id value also
        // guards the hide handler.
        if (vbToolBarEdition.getId().equals("notExpanded"))
        {
            ftToolBar.play();
            // The grid rejects a child added twice, so the toolbar is removed first and then put
            // back at column 1, row 0.
            gpFiche.getChildren().remove(gpToolBar);
            gpFiche.add(gpToolBar, 1, 0, 1, 1);
            vbToolBarEdition.setId("expanded");
            btnExportPDF.setDisable(false);
            btnEnvoiMail.setDisable(false);
        }
    }

    @FXML
    public void toolBarEditionDetailsHide()
    {
        // Reverses the show handler: it replays the same fade, moves the toolbar again, and
        // disables the export and mail buttons.
        if (vbToolBarEdition.getId().equals("expanded"))
        {
            ftToolBar.play();
            gpFiche.getChildren().remove(gpToolBar);
            gpFiche.add(gpToolBar, 1, 0, 1, 1);
            vbToolBarEdition.setId("notExpanded");
            btnExportPDF.setDisable(true);
            btnEnvoiMail.setDisable(true);
        }
    }

    /**
     * Reads the check boxes on the full listeConteneurRedditions, so checked rows hidden by the
     * search are exported too. A row with no newReddition is treated as an old duplicate.
     */
    public void genererPDF(ActionEvent actionEvent)
    {
        listeNewRedditions = new ArrayList<newReddition>();
        listeOldRedditions = new ArrayList<RedditionOld>();
        for (ConteneurReddition conteneur : listeConteneurRedditions)
        {
            if (conteneur.getSelected())
            {
                if (conteneur.getReddition() != null)
                {
                    listeNewRedditions.add(conteneur.getReddition());
                }
                else
                {
                    listeOldRedditions.add(conteneur.getRedditionOld());
                }
            }
        }
        Task taskPDF = new Task()
        {

            @Override
            protected Object call() throws Exception
            {
                // All new redditions go into a single PDF named "Redditions", with Societe, Agence
                // and their count as report parameters, and the result goes through
                // Tache.executePDF.
                if (listeNewRedditions.size() > 0)
                {
                    updateMessage("Préparation du nouveau PDF...");
                    HashMap parametres = new HashMap();
                    parametres.put("Societe", SocieteController.getMySociete());
                    parametres.put("Agence", SocieteController.getMyAgence());
                    String dirName = DirDocGeneraux.Redditions.name();
                    parametres.put("NbRedditions", listeNewRedditions.size());
                    String msg = ExportPDF.makePDF(PDF.getMyInstance().getReddition(), "Redditions", dirName, listeNewRedditions, parametres);
                    Tache.executePDF(msg);
                    updateMessage(msg);
                }
                if (listeOldRedditions.size() > 0)
                {
                    updateMessage("Préparation du PDF...");
                    LocalDateTime now = LocalDateTime.now();
                    HashMap parametres = new HashMap();
                    parametres.put("Societe", SocieteController.getMySociete());
                    parametres.put("Agence", SocieteController.getMyAgence());
                    // Keeps only old redditions whose own selected flag is set, then reloads them
                    // by num before the second PDF, named "_Redditions". This replaces
                    // listeOldRedditions from inside the task.
                    List<Integer> numsReddition = new ArrayList<Integer>();
                    for (RedditionOld reddition : listeOldRedditions)
                    {
                        if (reddition.getSelected())
                        {
                            numsReddition.add(reddition.getNum());
                        }
                    }
                    listeOldRedditions = oldEditionDesRedditionsDAO.getListeObjBy(numsReddition);
                    parametres.put("NbRedditions", listeOldRedditions.size());
                    String dir = DirDocGeneraux.Redditions.name();
                    String msg = ExportPDF.makePDF(PDF.getMyInstance().getOldReddition(), "_Redditions", dir, listeOldRedditions, parametres);
                    updateMessage(msg);
                    return true;
                }
                // If nothing is selected, both branches are skipped and the task produces no PDF.
                return true;
            }

        };
        Tache.pleaseWaitPDF(taskPDF);
    }

    /**
     * Builds the mail form only once per screen: while mailC is set, a second click does nothing
     * here.
     */
    public void envoiMail(ActionEvent actionEvent)
    {
        if (mailC == null)
        {
            super.envoiMail(this, "Edition des redditions");
            mailC.setListeDestinataires(new ArrayList<>());
            mailC.addFaussePieceJointe("reddition.pdf");
            mailC.tfObjet.setText("Reddition");
            // The stored text of type 9 is placed above the editor's existing HTML and kept in txt
            // for the merge step later.
            txt = DAOFactory.getTexteDAO().getTexteByType(9);
            mailC.htmlEdMessage.setHtmlText(txt.getTexte() + "<br>" + mailC.htmlEdMessage.getHtmlText());
            mailC.setModeIndividuel();
            mailC.setWaitingForResponse(true);
            // Recipients come from the checked rows currently shown, and only for owners with the
            // reddition-by-mail flag and a non-blank first email.
            for (ConteneurReddition conteneur : tvReddition.getItems())
            {
                if (conteneur.getSelected())
                {
                    if (conteneur.getReddition() != null)
                    {
                        if (conteneur.getReddition().getProprietaire().isRedditionMail() && !conteneur.getReddition().getProprietaire().getEmail1().trim().isEmpty())
                        {
                            mailC.addDestinataire(conteneur.getReddition().getProprietaire());
                        }
                    }
                    else
                    {
                        if (conteneur.getRedditionOld().getLeProprietaire().isRedditionMail() && !conteneur.getRedditionOld().getLeProprietaire().getEmail1().trim().isEmpty())
                        {
                            mailC.addDestinataire(conteneur.getRedditionOld().getLeProprietaire());
                        }
                    }
                }
            }
            mailC.details((Mail) null);
        }
    }

    /**
     * Callback from the mail form. Builds the attachments first, then, once that task succeeds,
     * sends everything that was collected in mailsAEnvoyer.
     */
    @Override
    public void okFromMailController(final Mail mailPartiel, final ProgressIndicator indicatorControl, final Label lblProgress)
    {
        final List<Mail> mailsAEnvoyer = new ArrayList<Mail>();
        // Bound properties cannot be set directly, so they are unbound before the indeterminate
        // spinner and the text are written.
        indicatorControl.progressProperty().unbind();
        lblProgress.textProperty().unbind();
        indicatorControl.setProgress(-1);
        lblProgress.setText("Création des pièces jointes...");
        final Task pieceJointeTask = tachePieceJointe(mailPartiel, indicatorControl, lblProgress, mailsAEnvoyer);
        new Thread(pieceJointeTask).start();
        // The binding is made after the thread starts. The progress then reflects the task's state
        // from that point on.
        indicatorControl.progressProperty().bind(pieceJointeTask.progressProperty());
        lblProgress.textProperty().bind(pieceJointeTask.messageProperty());
        // onSucceeded runs on the JavaFX thread after call has returned, so mailsAEnvoyer is
        // complete by the time the sending task reads it.
        pieceJointeTask.setOnSucceeded(new EventHandler()
        {
            public void handle(Event event)
            {
                final Task envoiMail = EnvoiMail.envoyerHTML(mailsAEnvoyer);
                indicatorControl.progressProperty().unbind();
                lblProgress.textProperty().unbind();
                indicatorControl.progressProperty().bind(envoiMail.progressProperty());
                lblProgress.textProperty().bind(envoiMail.messageProperty());
                new Thread(envoiMail).start();
            }
        });
    }

    /**
     * Creates the task that produces one PDF and one cloned mail per reddition to be sent by mail,
     * adding each one to mailsAEnvoyer.
     */
    private Task tachePieceJointe(final Mail mailPartiel, final ProgressIndicator indicatorControl, final Label lblProgress, List<Mail> mailsAEnvoyer)
    {
        // The shown rows and the editor HTML are copied here, on the JavaFX thread, before the
        // task reads them from its worker thread.
        final List<ConteneurReddition> conteneursAffiches = new ArrayList<ConteneurReddition>(tvReddition.getItems());
        final String messageHtml = mailC.htmlEdMessage.getHtmlText();
        return new Task()
        {
            @Override
            protected Object call() throws Exception
            {
                try
                {
                    String doc = "Reddition";
                    int i = 0;
                    listeNewRedditions = new ArrayList<newReddition>();
                    listeOldRedditions = new ArrayList<RedditionOld>();
                    for (ConteneurReddition conteneur : conteneursAffiches)
                    {
                        if (conteneur.getSelected())
                        {
                            if (conteneur.getReddition() != null)
                            {
                                // Applies the same owner filter as envoiMail: the
                                // reddition-by-mail flag and a non-blank first email.
                                if (conteneur.getReddition().getProprietaire().isRedditionMail() && !conteneur.getReddition().getProprietaire().getEmail1().trim().isEmpty())
                                {
                                    listeNewRedditions.add(conteneur.getReddition());
                                }
                            }
                            else
                            {
                                if (conteneur.getRedditionOld().getLeProprietaire().isRedditionMail() && !conteneur.getRedditionOld().getLeProprietaire().getEmail1().trim().isEmpty())
                                {
                                    listeOldRedditions.add(conteneur.getRedditionOld());
                                }
                            }
                        }
                    }
                    HashMap parametres = new HashMap();
                    parametres.put("Societe", SocieteController.getMySociete());
                    parametres.put("Agence", SocieteController.getMyAgence());
                    for (newReddition red : listeNewRedditions)
                    {
                        i++;
                        updateMessage("Préparation de la pièce jointe : " + red.getProprietaire().getDossier() + File.separator + doc + red.getNum() + ".pdf");
                        updateProgress(i, listeNewRedditions.size());
                        List<newReddition> liste = new ArrayList<newReddition>();
                        liste.add(red);
                        List<Object> listeObjets = new ArrayList<Object>();
                        listeObjets.add(red.getProprietaire());
                        listeObjets.add(red);
                        // Each merge sees only the current owner and reddition. Because txt is
                        // shared, the mails are built one after another.
                        txt.getTypeTexte().setObjets(listeObjets);
                        Mail mail = mailPartiel.clone();
                        // New redditions merge against the editor's HTML: the stored text
                        // prepended at 462 plus any user edits. Old ones merge the same HTML.
                        mail.setMessage(Fusion.fusionner(txt, messageHtml));
                        parametres.put("NbRedditions", liste.size());
                        // One PDF per reddition, named "Reddition" plus its num, in a folder named
                        // "Proprietaires" plus the owner's dossier.
                        String nomPdf = ExportPDF.makePDF(PDF.getMyInstance().getReddition(), doc + red.getNum(), "Proprietaires" + red.getProprietaire().getDossier(), liste, parametres);
                        List<Personne> listeDestinataires = new ArrayList<Personne>();
                        listeDestinataires.add(red.getProprietaire());
                        mail.setListeDestinataire(listeDestinataires);
                        List<PieceJointe> listePiecesJointes = new ArrayList<PieceJointe>();
                        // Splits the returned text at the first "Reddition": what comes before is
                        // the folder, and the name is rebuilt from what comes after. For example,
                        // ".../P7/Reddition42.pdf" gives ".../P7/" and "Reddition42.pdf". If
                        // "Reddition" appears earlier in the text, only the part up to its next
                        // occurrence becomes the name.
                        String[] tab = nomPdf.split(doc);
                        String nom = doc + tab[1];
                        String chemin = tab[0];
                        listePiecesJointes.add(new PieceJointe(chemin, nom));
                        mail.setListePiecesJointes(listePiecesJointes);
                        mailsAEnvoyer.add(mail);
                    }
                    List<Integer> numsReddition = new ArrayList<Integer>();
                    for (RedditionOld reddition : listeOldRedditions)
                    {
                        if (reddition.getSelected())
                        {
                            numsReddition.add(reddition.getNum());
                        }
                    }
                    // Old redditions are reloaded by num, keeping only those whose own selected
                    // flag is set.
                    listeOldRedditions = oldEditionDesRedditionsDAO.getListeObjBy(numsReddition);
                    for (RedditionOld red : listeOldRedditions)
                    {
                        List<RedditionOld> liste = new ArrayList<RedditionOld>();
                        liste.add(red);
                        // The owner is fetched again through the DAO for the folder name and the
                        // recipient, while the merge objects use the owner attached to the
                        // reddition.
                        Proprietaire proprietaire = DAOFactory.getProprietaireDAO().find(red.getLeProprietaire().getNum());
                        List<Object> listeObjets = new ArrayList<Object>();
                        listeObjets.add(red.getLeProprietaire());
                        listeObjets.add(red);
                        txt.getTypeTexte().setObjets(listeObjets);
                        Mail mail = mailPartiel.clone();
                        mail.setMessage(Fusion.fusionner(txt, messageHtml));
                        parametres.put("NbRedditions", 1);
                        String nomPdf = ExportPDF.makePDF(PDF.getMyInstance().getOldReddition(), "Reddition" + red.getNum(), "Proprietaires" + proprietaire.getDossier(), liste, parametres);
                        updateMessage(nomPdf);
                        List<Personne> listeDestinataires = new ArrayList<Personne>();
                        listeDestinataires.add(proprietaire);
                        mail.setListeDestinataire(listeDestinataires);
                        List<PieceJointe> listePiecesJointes = new ArrayList<PieceJointe>();
                        String[] tab = nomPdf.split(doc);
                        String nom = doc + tab[1];
                        String chemin = tab[0];
                        listePiecesJointes.add(new PieceJointe(chemin, nom));
                        mail.setListePiecesJointes(listePiecesJointes);
                        mailsAEnvoyer.add(mail);
                        updateMessage(nom);
                    }
                }
                catch (Exception e)
                {
                    // Any exception is shown and the task still returns true. onSucceeded
                    // therefore sends the mails that were built before the failure.
                    ExceptionManager.showException(e);
                }
                return true;
            }

        };
    }

    /**
     * The hooks below are inherited from FicheController and have empty bodies here, so calls to
     * them do nothing on this screen.
     */
    @Override
    protected void addGridPanesToClear()
    {
    }

    @Override
    protected void factoryDAO()
    {
    }

    @Override
    protected void majComboBox()
    {
    }

    @Override
    protected void validator()
    {
    }

    @Override
    protected void eventForm()
    {
    }

    @Override
    protected void historiqueUtilisateur()
    {
    }

    @Override
    protected void updateOrCreate()
    {
    }
}
