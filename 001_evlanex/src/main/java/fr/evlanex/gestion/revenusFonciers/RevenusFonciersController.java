/*
 * Builds rental-income statements and per-lot reddition histories for owners ticked in a table, as
 * PDFs or as individual e-mails. Owners are loaded once into listePro, and the search box filters
 * that list. Each owner's selected flag is the shared state that the PDF, mail and tick-all
 * actions all read. For a chosen date range, a DAO computes one RevenusFonciers per lot. A text
 * template is then merged per owner, entries can be merged by copro number and owner, and the
 * lists go to ExportPDF. Mailing runs in order: envoyerMail opens the mail dialog,
 * okFromMailController builds the attachments on one thread, and only when that succeeds does it
 * start the send task.
 */
package fr.evlanex.gestion.revenusFonciers;

import fr.evlanex.app.champDeFusion.Fusion;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.mail.EnvoiMail;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.mail.PieceJointe;
import fr.evlanex.app.maintenance.MethodesUtilitaires;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.texte.Texte;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.net.URL;
import java.time.LocalDate;
import java.time.Year;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import javafx.animation.FadeTransition;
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
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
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

import org.jsoup.Jsoup;

/**
 * Screen controller for this feature; the edit and validation hooks inherited from FicheController
 * are left empty because the screen only reads owners and exports documents.
 */
public class RevenusFonciersController extends FicheController {

    public DatePicker dpDebut;
    public DatePicker dpFin;
    public CheckBox chkNonSoumises;
    public TextField tfRechercheProprio;
    public TableView<Proprietaire> tvProprio;
    public TableColumn<Proprietaire,Boolean> colSelect;
    public TableColumn<Proprietaire, String> colNom;
    public GridPane gpToolBar;
    public VBox vbToolBarEdition;
    public Button btnExportPDFRevenusFonciers;
    public GridPane gpFiche;
    public CheckBox chk2072;
    public Button btnMail;
    public CheckBox chkRegrouper;
    public Button btnExportPDFHistorique;
    public CheckBox chkEnvoiParMail;
    public CheckBox chkFraisParLocal;
    public CheckBox chkRegrouperParRegroupement;

    //TABLE
    private ImageView imgvSelectDeselectAllSelect;
    private Label lblSelectDeselectAllSelect;
    /**
     * Tick-all state; the first click on the column header makes it true and ticks every visible
     * row, the second click makes it false and clears them.
     */
    private Boolean selectAllSelect=false;
    /**
     * Unfiltered owner list from the last load; searches always filter this list, not the table's
     * current items, so removing letters brings rows back.
     */
    private List<Proprietaire> listePro;
    /**
     * Owners that already have a selectedProperty listener; weak keys mean the set does not keep
     * owners alive once the table drops them.
     */
    private final Set<Proprietaire> proprioEcoutes=Collections.newSetFromMap(new WeakHashMap<>());


    /**
     * The order matters: the fade must exist before the toolbar can expand, and the cell factories
     * must be installed before fillTv fills the table. The dates default to 1 January through 31
     * December of the previous calendar year.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        dynamicController();
        animation();
        initTv();
        fillTv();
        dpDebut.setValue(LocalDate.of(Year.now().getValue()-1,1,1));
        dpFin.setValue(LocalDate.of(Year.now().getValue()-1,12,31));

        MethodesUtilitaires.getInstance().rubriquesRedditions();
    }

    @Override
    protected void dynamicController() {
        //GRIDPANE
        dpDebut.setPrefWidth(Double.MAX_VALUE); //Besoin du prefWidth pour que le gridpane le prenne en compte
        dpFin.setPrefWidth(Double.MAX_VALUE);
    }

    @Override
    protected void validator() {

    }

    @Override
    protected void eventForm() {

    }

    @Override
    protected void historiqueUtilisateur() {

    }

    @Override
    protected void updateOrCreate() {

    }

    @Override
    protected void factoryDAO() {

    }

    @Override
    protected void majComboBox() { }

    /**
     * Fades the toolbar from half to full opacity over 400 ms, once; toolBarEditionDetailsShow
     * plays it the first time the edit toolbar opens.
     */
    private void animation() {
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(.5);
        ftToolBar.setToValue(1.0);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }

    @Override
    protected void addGridPanesToClear() {

    }

    /**
     * Sets up the tick column and the name column, and the header label that ticks or clears all
     * rows; the tick state lives on each Proprietaire, not in the table.
     */
    private void initTv(){
        tvProprio.setEditable(false);
        colSelect.setCellFactory(new Callback<TableColumn<Proprietaire, Boolean>, TableCell<Proprietaire, Boolean>>() {
            @Override
            public TableCell<Proprietaire, Boolean> call(TableColumn<Proprietaire, Boolean> column) {
                CheckBoxTableCell<Proprietaire, Boolean> ctCell = new CheckBoxTableCell<>();
                // Clicking the cell flips the flag of the row selected in the table; the table is
                // single-selection, so at most one owner changes per click.
                ctCell.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        Proprietaire proprio=tvProprio.getSelectionModel().getSelectedItem();
                        if(proprio!=null)
                            proprio.setSelected(!proprio.isSelected());
                    }
                });
                // Binds the cell's checkbox to the owner's selectedProperty. Set.add returns true
                // only the first time an owner is seen, so each owner gets one listener however
                // many times its cell is rebuilt.
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        final Proprietaire proprio=tvProprio.getItems().get(index);
                        if(proprio!=null && proprioEcoutes.add(proprio))
                            proprio.selectedProperty().addListener(new ChangeListener<Boolean>() {
                                @Override
                                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                                    proprio.setSelected(newValue);
                                }
                            });
                        return tvProprio.getItems().get(index).selectedProperty();
                    }
                });
                return ctCell;
            }
        });

        // Shows nom and prenom joined by one space, in a read-only wrapper, so the column cannot
        // edit the owner.
        colNom.setCellValueFactory(
                cellData->new ReadOnlyStringWrapper(cellData.getValue().getNom()+" "+cellData.getValue().getPrenom()));

        tvProprio.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        tvProprio.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        //Icone de select/deselect all
        Image imgSelectDeselectAllSelect = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAllSelect = new ImageView();
        imgvSelectDeselectAllSelect.setImage(imgSelectDeselectAllSelect);
        lblSelectDeselectAllSelect = new Label("", imgvSelectDeselectAllSelect);
        lblSelectDeselectAllSelect.setPadding(new Insets(2));
        lblSelectDeselectAllSelect.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                selectAllSelect=!selectAllSelect;
                // Works on the current items, so after a search only the filtered owners are
                // ticked or cleared.
                for (Proprietaire currentItem : tvProprio.getItems()) {
                    currentItem.setSelected(selectAllSelect);
                }
            }
        });
        colSelect.setGraphic(lblSelectDeselectAllSelect);
    }

    /**
     * Resets the search and the mail filter, then reloads owners from the DAO. chk2072 picks which
     * owners are loaded, so this must run again after that box changes.
     */
    public void fillTv(){
        tfRechercheProprio.setText("");
        chkEnvoiParMail.setSelected(false);
        tvProprio.refresh();
        // removeAll with no arguments removes nothing; clear is what empties the table.
        tvProprio.getItems().removeAll();
        tvProprio.getItems().clear();
        tvProprio.refresh();

        listePro=DAOFactory.getProprietaireDAO().getListeObj(chk2072.isSelected());
        tvProprio.setItems(FXCollections.observableArrayList(listePro));
    }


    /**
     * Works out the statements for every ticked owner and exports them as one PDF. The template
     * text is type 6 when chk2072 is ticked and type 5 otherwise. Any exception is shown to the
     * user, and the task still returns true.
     */
    public void genererPDFRevenusFonciers(ActionEvent actionEvent) {
        Task task=new Task() {
            @Override
            protected Object call() throws Exception {
                try {
                    List<RevenusFonciers> listeRevenusFonciers=new ArrayList<>();
                    List<Proprietaire> listeProprietaires=new ArrayList<>();
                    int value=5;
                    if(chk2072.isSelected())
                        value=6;
                    Texte texte = DAOFactory.getTexteDAO().getTexteByType(value);
                    for (Proprietaire proprietaire:tvProprio.getItems()){
                        if(proprietaire.isSelected())
                            listeProprietaires.add(proprietaire);
                    }
                    // The estimate allows one second per owner, so 12 ticked owners show "temps
                    // estimé : 12s".
                    updateMessage("Calcul des revenus fonciers en cours pour "+
                            listeProprietaires.size()+" propriétaires sélectionnés\n    " +
                            "temps estimé : "+listeProprietaires.size()+"s");
                    listeRevenusFonciers=DAOFactory.getRevenusFonciersDAO().calculerRevenusFonciers(
                            listeProprietaires,dpDebut.getValue(),dpFin.getValue(),chkNonSoumises.isSelected(),chk2072.isSelected(),
                            chkRegrouper.isSelected(),chkFraisParLocal.isSelected());


                    // Gives each statement its own merged text: the lot's owner is the only merge
                    // object, Jsoup keeps only the plain text, and each ". " becomes a period plus
                    // a line break, so "A. B" turns into "A.\nB".
                    for(RevenusFonciers revenusFonciers:listeRevenusFonciers){
                        List<Object> listeObjets=new ArrayList<>();
                        listeObjets.add(revenusFonciers.getLot().getLeProprietaire());
                        // The template object is shared and its object list is replaced on each
                        // pass, so each merge must finish before the next entry changes it.
                        texte.getTypeTexte().setObjets(listeObjets);
                        revenusFonciers.setTexte(Jsoup.parse(Fusion.fusionner(texte)).text());
                        revenusFonciers.setTexte(revenusFonciers.getTexte().replaceAll("\\. ",".\n"));
                    }

                    updateMessage("Préparation du nouveau PDF...");
                    HashMap parametres = new HashMap();
                    parametres.put("Societe", SocieteController.getMySociete());
                    parametres.put("Agence",SocieteController.getMyAgence());

                    String dirName = DirDocGeneraux.RevenusFonciers.name();
                    String filename = "RevenusFonciers";

                    List<RevenusFonciers> listeFinale=null;
                    // Merging by regroupement switches to the report file "RevenusFonciers2". The
                    // template is passed along so each merged entry gets its owner's text.
                    if(chkRegrouperParRegroupement.isSelected()){
                        filename+="2";
                        listeFinale=regrouperParRegroupement(listeRevenusFonciers, texte,false);
                    }
                    else
                        listeFinale=listeRevenusFonciers;

                    // Counts entries after any merging, so two lots merged into one give 1.
                    parametres.put("NbRevenusFonciers",listeFinale.size());

                    String msg=ExportPDF.makePDF(filename, "RevenusFonciers", dirName, listeFinale, parametres);
                    updateMessage(msg);

                }catch (Exception e){
                    ExceptionManager.showException(e);
                }
                return true;
            }
        };
        Tache.pleaseWaitPDF(task);
    }

    /**
     * Builds the reddition history PDF for ticked owners. The computation never groups by tax code
     * here (false is passed), and lines are then split by code in getHistoriqueReddition instead.
     */
    public void genererPDFHistorique(ActionEvent actionEvent) {
        Task taskPDF2 = new Task() {
            @Override
            protected Object call() throws Exception {
                try {
                    List<RevenusFonciers> listeRevenusFonciersTemp=new ArrayList<>();
                    List<HistoriqueReddition> listeHistoriqueRedditions=new ArrayList<>();
                    List<Proprietaire> listeProprietaires=new ArrayList<>();
                    for (Proprietaire proprietaire:tvProprio.getItems()){
                        if(proprietaire.isSelected())
                            listeProprietaires.add(proprietaire);
                    }
                    updateMessage("Calcul des revenus fonciers en cours pour "+
                            listeProprietaires.size()+" propriétaires sélectionnés\n    " +
                            "temps estimé : "+listeProprietaires.size()+"s");
                    listeRevenusFonciersTemp=DAOFactory.getRevenusFonciersDAO().calculerRevenusFonciers(
                            listeProprietaires,dpDebut.getValue(),dpFin.getValue(),chkNonSoumises.isSelected(),chk2072.isSelected(),
                            false,chkFraisParLocal.isSelected());

                    List<RevenusFonciers> listeFinale=null;
                    // With historique set to true, the merge only joins lots and never calls
                    // grouperParCodeImpot; no template is needed, so null is passed.
                    if(chkRegrouperParRegroupement.isSelected())
                        listeFinale=regrouperParRegroupement(listeRevenusFonciersTemp,null,true);
                    else
                        listeFinale=listeRevenusFonciersTemp;

                    for (RevenusFonciers revenusFonciers:listeFinale){
                        HistoriqueReddition historiqueReddition = getHistoriqueReddition(revenusFonciers);
                        // Entries with no lines are left out, so a lot with no movements in the
                        // range does not appear in the PDF.
                        if(!historiqueReddition.getListeLigneHistoriqueRedditions().isEmpty())
                            listeHistoriqueRedditions.add(historiqueReddition);
                    }

                    updateMessage("Préparation du nouveau PDF...");
                    HashMap parametres = new HashMap();
                    parametres.put("Societe", SocieteController.getMySociete());
                    parametres.put("Agence",SocieteController.getMyAgence());
                    parametres.put("DateDebut",dpDebut.getValue());
                    parametres.put("DateFin",dpFin.getValue());

                    String dirName = DirDocGeneraux.RevenusFonciers.name();
                    String msg = ExportPDF.makePDF("HistoriqueReddition", "HistoriqueReddition", dirName, listeHistoriqueRedditions, parametres);
                    updateMessage(msg);


                } catch (Exception e) {
                    ExceptionManager.showException(e);
                }
                return true;
            }
        };
        Tache.pleaseWaitPDF(taskPDF2);
    }

    /**
     * Opens the mail dialog only if one is not already open; it relies on super.envoiMail setting
     * mailC before the next line uses it. The attachment names are only placeholders for the
     * dialog, because the real PDFs are made later, one owner at a time, in tachePieceJointe.
     */
    public void envoyerMail(ActionEvent actionEvent) {
        if(mailC==null) {
            super.envoiMail(this,"Edition des redditions");
            mailC.setListeDestinataires(new ArrayList<>());

            mailC.addFaussePieceJointe("revenusFonciers.pdf");
            mailC.addFaussePieceJointe("historiqueReddition.pdf");
            // The third placeholder name depends on chk2072; tachePieceJointe only builds the two
            // statement and history PDFs.
            if (chk2072.isSelected())
                mailC.addFaussePieceJointe("Cerfa2072.pdf");
            else
                mailC.addFaussePieceJointe("Cerfa2044.pdf");

            mailC.setModeIndividuel();
            mailC.setWaitingForResponse(true);
            // Only ticked owners with a non-blank email1 become recipients. email1 must not be
            // null, because trim is called on it.
            for (Proprietaire proprietaire : tvProprio.getItems()) {
                if (proprietaire.isSelected() && !proprietaire.getEmail1().trim().isEmpty())
                    mailC.getListeDestinataires().add(proprietaire);
            }
            mailC.details(null);
        }
    }

    /**
     * Called back by the mail dialog. A bound property cannot be set directly, so both progress
     * bindings are dropped before the spinner is set to -1 (indeterminate) and the status text is
     * written.
     */
    @Override
    public void okFromMailController(Mail mailPartiel, ProgressIndicator indicatorControl, Label lblProgress) {
        List<Mail> mailsAEnvoyer=new ArrayList<>();
        indicatorControl.progressProperty().unbind();
        lblProgress.textProperty().unbind();

        indicatorControl.setProgress(-1);
        lblProgress.setText("Création des pièces jointes...");

        Task pieceJointeTask=tachePieceJointe(mailPartiel,indicatorControl,lblProgress,mailsAEnvoyer);
        // The attachment task runs on its own thread. Its bindings are made right after start, and
        // the first update reaches the UI once it is posted to the FX thread.
        new Thread(pieceJointeTask).start();
        indicatorControl.progressProperty().bind(pieceJointeTask.progressProperty());
        lblProgress.textProperty().bind(pieceJointeTask.messageProperty());

        // The send task is started only after the attachment task succeeds, so it reads
        // mailsAEnvoyer once it is fully built. An exception inside the attachment task is caught,
        // so the task still succeeds and sends the mails made before the failure.
        pieceJointeTask.setOnSucceeded(new EventHandler() {
            @Override
            public void handle(Event event) {
                Task envoiMail=EnvoiMail.envoyerHTML(mailsAEnvoyer);
                indicatorControl.progressProperty().unbind();
                lblProgress.textProperty().unbind();
                indicatorControl.progressProperty().bind(envoiMail.progressProperty());
                lblProgress.textProperty().bind(envoiMail.messageProperty());
                new Thread(envoiMail).start();
            }
        });
    }

    /**
     * Builds one mail per ticked owner with an e-mail address. Each mail carries that owner's
     * statement PDF and history PDF, written to a directory named "Proprietaires" plus the owner's
     * dossier. Each mail is a clone of mailPartiel, which is changed again for every owner.
     */
    private Task tachePieceJointe(Mail mailPartiel,ProgressIndicator indicatorControl,Label lblProgress,List<Mail> mailsAEnvoyer){
        return new Task() {
            @Override
            protected Object call() throws Exception {
                try {
                    int i = 0;
                    HashMap parametres = new HashMap();
                    parametres.put("Societe", SocieteController.getMySociete());
                    parametres.put("Agence", SocieteController.getMyAgence());
                    parametres.put("DateDebut", dpDebut.getValue());
                    parametres.put("DateFin", dpFin.getValue());

                    int value=5;
                    if(chk2072.isSelected())
                        value=6;

                    Texte texte = DAOFactory.getTexteDAO().getTexteByType(value);
                    for(Proprietaire proprietaire:tvProprio.getItems()) {
                        if(proprietaire.isSelected() && !proprietaire.getEmail1().trim().isEmpty()) {

                            String doc1 = "RevenusFonciers";
                            String doc2 = "HistoriqueReddition";

                            i++;
                            updateMessage("Préparation de la pièce jointe : " + proprietaire.getDossier() + File.separator + doc1 + ".pdf");
                            // The total is every row in the table, not just the ticked ones, so
                            // with 3 eligible owners out of 10 rows the bar stops at 0.3.
                            updateProgress(i, tvProprio.getItems().size());
                            updateMessage("Calcul des revenus fonciers en cours ");
                            List<Proprietaire> listeProprietaires = new ArrayList<>();
                            listeProprietaires.add(proprietaire);
                            // Computed twice for the same owner: once with chkRegrouper for the
                            // statement, and once without it for the history, which is then split
                            // by tax code.
                            List<RevenusFonciers> listeRevenusFonciers = DAOFactory.getRevenusFonciersDAO().calculerRevenusFonciers(
                                    listeProprietaires, dpDebut.getValue(), dpFin.getValue(), chkNonSoumises.isSelected(), chk2072.isSelected(),
                                    chkRegrouper.isSelected(), chkFraisParLocal.isSelected());
                            List<RevenusFonciers> listeRevenusFonciersPourHistorique = DAOFactory.getRevenusFonciersDAO().calculerRevenusFonciers(
                                    listeProprietaires, dpDebut.getValue(), dpFin.getValue(), chkNonSoumises.isSelected(), chk2072.isSelected(),
                                    false, chkFraisParLocal.isSelected());

                            // Both lists are first merged in history mode, with no template and no
                            // tax-code grouping; only the statement list gets the template merge
                            // and the optional tax-code grouping at the second merge below.
                            if(chkRegrouperParRegroupement.isSelected()) {
                                listeRevenusFonciersPourHistorique=regrouperParRegroupement(listeRevenusFonciersPourHistorique,null,true);
                                listeRevenusFonciers=regrouperParRegroupement(listeRevenusFonciers,null,true);
                            }


                            List<HistoriqueReddition> listeHistoriqueRedditions = new ArrayList<>();
                            // The same per-owner text merge as the single-PDF export, done here on
                            // the statement list before its final merge.
                            for (RevenusFonciers revenusFonciers:listeRevenusFonciers){
                                List<Object> listeObjets = new ArrayList<>();
                                listeObjets.add(revenusFonciers.getLot().getLeProprietaire());
                                texte.getTypeTexte().setObjets(listeObjets);
                                revenusFonciers.setTexte(Jsoup.parse(Fusion.fusionner(texte)).text());
                                revenusFonciers.setTexte(revenusFonciers.getTexte().replaceAll("\\. ", ".\n"));
                            }
                            for (RevenusFonciers revenusFonciers : listeRevenusFonciersPourHistorique) {
                                HistoriqueReddition historiqueReddition = getHistoriqueReddition(revenusFonciers);
                                if (!historiqueReddition.getListeLigneHistoriqueRedditions().isEmpty())
                                    listeHistoriqueRedditions.add(historiqueReddition);
                            }

                            updateMessage("Préparation du nouveau PDF...");

                            // The list was already merged above, so each entry is unique by copro
                            // number and owner. This pass keeps one entry per group while it adds
                            // the template text and, when chkRegrouper is ticked, groups by tax
                            // code.
                            if(chkRegrouperParRegroupement.isSelected()){
                                doc1+="2";
                                listeRevenusFonciers=regrouperParRegroupement(listeRevenusFonciers,texte,false);
                            }
                            // parametres is shared by every owner in the loop, so this count is
                            // overwritten each time and must be set before each makePDF call.
                            parametres.put("NbRevenusFonciers",listeRevenusFonciers.size());

                            List<Personne> listeDestinataires=new ArrayList<>();
                            listeDestinataires.add(proprietaire);
                            // The shared partial mail is narrowed to this one owner; the clone
                            // below keeps that recipient and these attachments even after the next
                            // pass changes mailPartiel.
                            mailPartiel.setListeDestinataire(listeDestinataires);

                            String nomPdf1 = ExportPDF.makePDF(doc1, "RevenusFonciers",
                                    "Proprietaires" + proprietaire.getDossier(), listeRevenusFonciers, parametres);
                            updateMessage(nomPdf1);

                            String nomPdf2 = ExportPDF.makePDF(doc2, "HistoriqueReddition",
                                    "Proprietaires" + proprietaire.getDossier(), listeHistoriqueRedditions, parametres);
                            updateMessage(nomPdf2);

                            List<PieceJointe> listePiecesJointes = new ArrayList<>();
                            // Splits the returned string on the document name: the part before is
                            // the directory and the part after is the rest of the file name. For
                            // "dir/RevenusFonciers2_x.pdf" this gives "dir/" and
                            // "RevenusFonciers2_x.pdf". It relies on the name appearing in the
                            // string, otherwise index 1 is out of bounds.
                            String[] tab1 = nomPdf1.split("RevenusFonciers");
                            String[] tab2 = nomPdf2.split(doc2);
                            String nom1 = "RevenusFonciers" + tab1[1];
                            String nom2 = doc2 + tab2[1];
                            String chemin1 = tab1[0];
                            String chemin2 = tab2[0];

                            listePiecesJointes.add(new PieceJointe(chemin1, nom1));
                            listePiecesJointes.add(new PieceJointe(chemin2, nom2));

                            mailPartiel.setListePiecesJointes(listePiecesJointes);

                            mailsAEnvoyer.add(mailPartiel.clone());
                        }
                    }
                } catch (Exception e) {
                    ExceptionManager.showException(e);
                }
                return true;
            }
        };
    }

    /**
     * Refilters the full owner list on each key press. Each space-separated word must be found,
     * ignoring case, in the nom, the prenom or the non-null code, and every word must match. "dup
     * jean" keeps Dupont Jean but drops Dupont Marie. An empty search keeps everyone.
     */
    @FXML
    public void rechercherProprio(KeyEvent keyEvent) {
        if(listePro!=null && !listePro.isEmpty()) {
            //SortedList pour pouvoir bind le comparator de la SortedList avec le comparator du TableView
            SortedList<Proprietaire> sortedList=new SortedList<>(FXCollections.observableArrayList(listePro).filtered(new Predicate<Proprietaire>() {
                @Override
                public boolean test(Proprietaire proprietaire) {
                    String recherche=tfRechercheProprio.getText();

                    boolean valid=true;
                    if(!recherche.isEmpty()) {
                        String[] motsCles=recherche.split(" ");
                        for(String motCle:motsCles) {
                            // Checks the result of the previous word before testing the next one,
                            // so one word that fails rejects the owner; the last word's result is
                            // the one returned.
                            if(!valid)
                                return valid;
                            valid=proprietaire.getNom().toLowerCase().contains(motCle.toLowerCase());
                            valid|=proprietaire.getPrenom().toLowerCase().contains(motCle.toLowerCase());
                            if(proprietaire.getCode()!=null)
                                valid|=proprietaire.getCode().toLowerCase().contains(motCle.toLowerCase());
                        }
                    }
                    return valid;
                }
            }));
            sortedList.comparatorProperty().bind(tvProprio.comparatorProperty());
            // The table gets a copy of the sorted view, taken in the table's current sort order;
            // later changes to the column sort do not reach the filtered list.
            tvProprio.setItems(FXCollections.observableArrayList(sortedList));
            tvProprio.refresh();
        }
    }

    /**
     * Expands the edit toolbar only once. The id "notExpanded" acts as the state flag and becomes
     * "expanded", and nothing here changes it back. The three export and mail buttons are enabled
     * only after this runs.
     */
    @FXML
    public void toolBarEditionDetailsShow() {
        if(vbToolBarEdition.getId().equals("notExpanded")){
            ftToolBar.play();
            vbToolBarEdition.setId("expanded");
            btnExportPDFRevenusFonciers.setDisable(false);
            btnExportPDFHistorique.setDisable(false);
            btnMail.setDisable(false);

        }
    }

    /**
     * Replaces every visible row's tick. An owner stays ticked only if the box is checked, the
     * owner accepts reddition by mail and email1 is not blank; unchecking the box clears every
     * tick, including ones set by hand.
     */
    public void cocherProprietaireParMaiL(ActionEvent actionEvent) {
        for(Proprietaire proprietaire:tvProprio.getItems()){
            if(chkEnvoiParMail.isSelected() && proprietaire.isRedditionMail() && !proprietaire.getEmail1().trim().isEmpty())
                proprietaire.setSelected(true);
            else
                proprietaire.setSelected(false);
        }
        tvProprio.refresh();
    }

    /**
     * Turns one statement into a history, grouping lines that follow each other and share a tax
     * code. It relies on the lines already being ordered by code: codes A, A, B, A give three
     * groups, [A, A], [B] and [A]. A statement with no lines gives a history with an empty list,
     * which callers drop.
     */
    public HistoriqueReddition getHistoriqueReddition(RevenusFonciers revenusFonciers){
        HistoriqueReddition historiqueReddition=new HistoriqueReddition();
        historiqueReddition.setProprietaire(revenusFonciers.getLot().getLeProprietaire());
        // The label uses the copro number when entries were merged by regroupement, because a
        // merged lot's code is a " - " joined list.
        if(chkRegrouperParRegroupement.isSelected())
            historiqueReddition.setAffichage("Regroupement : "+revenusFonciers.getLot().getNumeroCopro());
        else
            historiqueReddition.setAffichage("Lot : "+revenusFonciers.getLot().getCode());
        LigneHistoriqueReddition ligneHistoriqueReddition=null;
        for (LigneRevenusFonciers ligne : revenusFonciers.getLignesRevenusFonciers()) {
            // Starts a new group on the first line or when the code changes; the group just closed
            // is saved first, and the final open group is added after the loop.
            if (ligneHistoriqueReddition == null ||
                    !ligneHistoriqueReddition.getCodeImpot().equals(ligne.getCodeImpot())) {
                if(ligneHistoriqueReddition!=null)
                    historiqueReddition.getListeLigneHistoriqueRedditions().add(ligneHistoriqueReddition);
                ligneHistoriqueReddition = new LigneHistoriqueReddition();
                ligneHistoriqueReddition.setCodeImpot(ligne.getCodeImpot());
            }
            ligneHistoriqueReddition.getListeLigneRevenusFonciers().add(ligne);
        }
        if(ligneHistoriqueReddition!=null)
            historiqueReddition.getListeLigneHistoriqueRedditions().add(ligneHistoriqueReddition);
        return historiqueReddition;
    }

    /**
     * Merges neighbouring statements that share the trimmed copro number and the owner num into
     * one new entry. Nothing is sorted here, so lots of a group that are not next to each other in
     * the input make separate groups. An empty input returns an empty list.
     */
    public List<RevenusFonciers> regrouperParRegroupement(List<RevenusFonciers> listeRevenusFonciers,Texte texte, Boolean historiqueReddition){

        List<RevenusFonciers> listeFinale=new ArrayList<>();
        RevenusFonciers temp=null;

        for(RevenusFonciers revenusFonciers:listeRevenusFonciers){
            // A change of copro number or owner closes the current group. The closed group is
            // sorted by trierListe, and it is grouped by tax code only outside history mode when
            // chkRegrouper is ticked.
            if(temp==null ||  !temp.getLot().getNumeroCopro().trim().equals(revenusFonciers.getLot().getNumeroCopro().trim())
                    || temp.getLot().getLeProprietaire().getNum() != revenusFonciers.getLot().getLeProprietaire().getNum()){
                if(temp!=null) {
                    temp=DAOFactory.getRevenusFonciersDAO().trierListe(temp);
                    if(!historiqueReddition && chkRegrouper.isSelected())
                        listeFinale.add(DAOFactory.getRevenusFonciersDAO().grouperParCodeImpot(temp));
                    else
                        listeFinale.add(temp);
                }
                // Each group gets a fresh Lot that copies only the copro number, the owner and the
                // address, so the merged entry never changes the source lots.
                temp=new RevenusFonciers();
                temp.setLot(new Lot());
                temp.getLot().setNumeroCopro(revenusFonciers.getLot().getNumeroCopro());
                temp.getLot().setLeProprietaire(revenusFonciers.getLot().getLeProprietaire());
                temp.getLot().setAdresse1(revenusFonciers.getLot().getAdresse1());
                temp.getLot().setAdresse2(revenusFonciers.getLot().getAdresse2());
                temp.getLot().setAdresse3(revenusFonciers.getLot().getAdresse3());
                temp.getLot().setCP(revenusFonciers.getLot().getCP());
                temp.getLot().setVille(revenusFonciers.getLot().getVille());
                if(texte!=null) {
                    List<Object> listeObjets = new ArrayList<>();
                    listeObjets.add(revenusFonciers.getLot().getLeProprietaire());
                    texte.getTypeTexte().setObjets(listeObjets);
                    temp.setTexte(Jsoup.parse(Fusion.fusionner(texte)).text());
                    temp.setTexte(revenusFonciers.getTexte().replaceAll("\\. ", ".\n"));
                }
            }
            // Tenants and lot codes pile up with " - " between them, so lots L1 and L2 of one
            // copro give the code "L1 - L2". This relies on a new entry starting with empty,
            // non-null values.
            if(!temp.getAffichageLocataires().isEmpty())
                temp.setAffichageLocataires(temp.getAffichageLocataires()+" - ");
            temp.setAffichageLocataires(temp.getAffichageLocataires()+revenusFonciers.getAffichageLocataires());
            temp.getLignesRevenusFonciers().addAll(revenusFonciers.getLignesRevenusFonciers());
            if(!temp.getLot().getCode().isEmpty())
                temp.getLot().setCode(temp.getLot().getCode()+" - ");
            temp.getLot().setCode(temp.getLot().getCode()+revenusFonciers.getLot().getCode());
        }
        // Closes the last group, which the loop never closes because no change follows it.
        if(temp!=null) {
            temp=DAOFactory.getRevenusFonciersDAO().trierListe(temp);
            if (!historiqueReddition && chkRegrouper.isSelected())
                listeFinale.add(DAOFactory.getRevenusFonciersDAO().grouperParCodeImpot(temp));
            else
                listeFinale.add(temp);
        }

        return listeFinale;
    }
}
