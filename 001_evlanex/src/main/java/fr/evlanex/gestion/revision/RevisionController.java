/*
 * Drives the rent-revision screen. All revisions are loaded, and three tables show them split up
 * by revision month, lease type, the tenant's "do not revise" flag and whether a later index
 * exists. For the selected rows, new rubric values are computed from the ratio between the new
 * index and the last one. Validation persists those values, prints a PDF list and logs a history
 * line. The same selection also feeds PDF export, a CSV mail merge and per-tenant mails.
 * listRevisionLocataire, listeIndices and listeLocRevises are shared by these paths, and
 * feedListForReport must refill listeLocRevises before any of them reads it.
 */
package fr.evlanex.gestion.revision;

import fr.evlanex.app.champDeFusion.Fusion;
import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.historique.LigneHistoriqueDAO;
import fr.evlanex.app.mail.EnvoiMail;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.texte.Texte;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.caution.Caution;
import fr.evlanex.gestion.indice.Indice;
import fr.evlanex.gestion.parametre.TypeBail;
import fr.evlanex.gestion.societe.SocieteController;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.animation.FadeTransition;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import javafx.util.Duration;

/**
 * Fills in the hooks of FicheController; initialize fixes the order in which they run.
 */
public class RevisionController extends FicheController {

    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpDetails;
    @FXML
    private ComboBox cbxMoisRevision;
    @FXML
    private ComboBox cbxTypeBail;
    @FXML
    private ComboBox cbxIndice;
    @FXML
    private TableView<Revision> tvLocatairesRevisables;
    @FXML
    private TableView<Revision> tvLocatairesNonRevisables;
    @FXML
    private TableView<Revision> tvLocatairesNePasReviser;

    /**
     * Set by factoryDAO, which must run before initList and majComboBox because both read through
     * these DAOs.
     */
    private DAO<TypeBail> myTypeBailDao;
    private DAO<Indice> myIndiceDao;
    private DAO<Revision> myRevisionDao;
    private LigneHistoriqueDAO myLigneHistoriqueDao;

    private TypeBail myTypeBail;
    private Indice myIndice;
    private Revision myRevision;

    /**
     * Every revision returned by the revision DAO, reloaded in majComboBox; all three tables hold
     * filtered copies of this list that share the same Revision objects.
     */
    private List<Revision> listRevisionLocataire;
    /**
     * All indices, loaded once in initList; the revisable-table filter searches it for a later
     * index of the same type and quarter.
     */
    private List<Indice> listeIndices;
    /**
     * Rebuilt on each feedListForReport call with the ticked rows and their computed values;
     * valider, exportPDF and makeMailMerging read it.
     */
    private List<Revision> listeLocRevises;
    /**
     * Created by historiqueUtilisateur; valider fills it in and then replaces it with the object
     * returned by the insert.
     */
    private LigneHistorique myLigneHistorique;
    /**
     * Scratch value of the revisable-table predicate, overwritten for each revision tested.
     */
    private Indice lastIndice;

    //ToolBar Edition
    @FXML
    private GridPane gpToolBar;
    @FXML
    private VBox vbToolBarEdition;
    @FXML
    private Button btnExportDOC;
    @FXML
    private Button btnMail;
    @FXML
    private ImageView imgvDoc;
    @FXML
    private Button btnExportPDF;
    @FXML
    private ImageView imgvPdf;
    @FXML
    private Label lblError;
    @FXML
    private Button btnSupprimer;
    @FXML
    private Button btnAnnuler;
    @FXML
    private Button btnValider;

    @FXML
    private HBox hbExportPDF;
    @FXML
    private ToggleGroup tgExportPDF;
    @FXML
    private VBox vbDetailsExportPDF;
    @FXML
    private RadioButton rbPDFLocatairesRevises;
    @FXML
    private RadioButton rbPDFLocatairesNonRevisables;

    //table view Locataire Revisable
    @FXML
    private TableColumn<Revision, Boolean> colSelect;
    @FXML
    private TableColumn<Revision, String> colCodeLot;
    @FXML
    private TableColumn<Revision, String> colLocataire;
    @FXML
    private TableColumn<Revision, String> colDateDebutBail;
    @FXML
    private TableColumn<Revision, String> colLibTypeBail;
    @FXML
    private TableColumn<Revision, String> colDernierIndice;
    @FXML
    private TableColumn<Revision, String> colNouvelIndice;
    //table view Locataire Non Revisable
    @FXML
    private TableColumn<Revision, Boolean> colSelectNonRev;
    @FXML
    private TableColumn<Revision, String> colCodeLotNonRev;
    @FXML
    private TableColumn<Revision, String> colLocataireNonRev;
    @FXML
    private TableColumn<Revision, String> colDateDebutBailNonRev;
    @FXML
    private TableColumn<Revision, String> colLibTypeBailNonRev;
    @FXML
    private TableColumn<Revision, String> colDernierIndiceNonRev;
    @FXML
    private TableColumn<Revision, String> colNouvelIndiceNonRev;
    //table view Locataire Ne Pas Reviser
    @FXML
    private TableColumn<Revision, Boolean> colSelectNePasReviser;
    @FXML
    private TableColumn<Revision, String> colCodeLotNePasReviser;
    @FXML
    private TableColumn<Revision, String> colLocataireNePasReviser;
    @FXML
    private TableColumn<Revision, String> colDateDebutBailNePasReviser;
    @FXML
    private TableColumn<Revision, String> colLibTypeBailNePasReviser;
    @FXML
    private TableColumn<Revision, String> colDernierIndiceNePasReviser;
    @FXML
    private TableColumn<Revision, String> colNouvelIndiceNePasReviser;

    /**
     * Revisions whose tenants were added as recipients in envoyerMail; okFromMailController builds
     * one mail per entry.
     */
    List<Revision> listeRevisionsMail = new ArrayList();
    /**
     * Template loaded in envoyerMail; okFromMailController reads it, so envoyerMail must run
     * first.
     */
    Texte texteMail;

    /**
     * The order matters: DAOs exist before lists and combos are loaded, listRevisionLocataire is
     * loaded by majComboBox before initTableView copies it, and animation creates the fade that
     * the toolbar show/hide methods play.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        addGridPanesToClear();
        factoryDAO();
        initList();
        majComboBox();
        dynamicController();
        validator();
        eventForm();
        historiqueUtilisateur();
        initTableView();
        majTableView();
        animation();
    }

    @FXML
    private void supprimer(ActionEvent event) {
    }

    @FXML
    private void annuler(ActionEvent event) {
    }

    @FXML
    private void valider(ActionEvent event) {
        // Only the ticked rows of the revisable table reach listeLocRevises, with their new values
        // already computed.
        feedListForReport(tvLocatairesRevisables.getItems());
        //Mise a jour de la table Revision
        if (!DAOFactory.getRevisionDAO().revisionLoyer(listeLocRevises)) {
            return;
        }
        //Création du PDF des Locataires Révisés
        HashMap parametres = new HashMap();
        parametres.put("Societe", SocieteController.getMySociete());
        parametres.put("Agence", SocieteController.getMyAgence());
        parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
        String dir = DirDocGeneraux.Listes.name();
        String doc = "ListeLocatairesRevises";
        String docD = "LocatairesRevises";
        // The string returned by makePDF is handed straight to Tache.executePDF.
        String msg = ExportPDF.makePDF(doc, docD, dir, listeLocRevises, parametres);
        Tache.executePDF(msg);
        //Insertion dans la table Ligne Historique
        myLigneHistorique.setDateNow();
        myLigneHistorique.setActionProp("Révision des loyers");
        myLigneHistorique.setIdObjetProp("");
        myLigneHistorique.setContenuProp(cbxMoisRevision.getValue() + " " + cbxTypeBail.getValue() + " " + cbxIndice.getValue());
        myLigneHistorique = myLigneHistoriqueDao.insertLigneHistorique(myLigneHistorique);
        //Mise a jour de la page
        majComboBox();
        majTableView();
    }

    /**
     * For each ticked revision, sets every rubric's new value. With no new index, the value stays
     * the same. Otherwise it is old value / last index (6 decimals, rounded up) × new index. For
     * example, 500 with indices 120 → 126 gives 4.166667 × 126 = 525.000042, which becomes 525.01
     * at 2 decimals rounded up, or 525 when whole-unit rounding is set. The last index value must
     * be non-zero, since divide throws ArithmeticException on zero.
     */
    private void feedListForReport(List<Revision> listeConcernee) {
        listeLocRevises = new ArrayList();
        // Multiplier used to flip signs; it only ever becomes -1 just before a flip.
        BigDecimalCompta negatifOuPositif = new BigDecimalCompta(BigDecimal.valueOf(1));
        for (Revision revision : listeConcernee) {
            if (revision.isSelected()) {
                listeLocRevises.add(revision);
                for (RubriqueRevisee rubrique : revision.getListeRubriquesRevisees()) {
                    // An empty label is what the revisable filter leaves when no later index of
                    // the same type and quarter exists.
                    if (revision.getLibNouvelIndice().equals("")) { //si aucun indice disponible on laisse à l'identique
                        String typeRub = rubrique.getTypeProp();
                        BigDecimalCompta ancienneValeur = rubrique.getValeurRub();
                        // Rubrics whose type contains "-" are kept negative: a strictly positive
                        // amount such as 80 becomes -80 and is written back as the old value too,
                        // while zero and negative amounts are left alone.
                        if (typeRub.contains("-") && rubrique.getValeurRub().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1) {
                            negatifOuPositif = new BigDecimalCompta(BigDecimal.valueOf(-1));
                            ancienneValeur = negatifOuPositif.multiply(ancienneValeur);
                            rubrique.setValeurRub(ancienneValeur);
                        }
                        rubrique.setNouvelleValeurRub(ancienneValeur);
                    } else {
                        // The revision kind must not be null, since a switch on a null String
                        // throws NullPointerException.
                        switch (rubrique.getTypeRevisionRub()) {
                            case "AReviser":
                                String typeRub = rubrique.getTypeProp();
                                BigDecimalCompta ancienneValeur = rubrique.getValeurRub();
                                if (typeRub.contains("-") && rubrique.getValeurRub().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1) {
                                    negatifOuPositif = new BigDecimalCompta(BigDecimal.valueOf(-1));
                                    ancienneValeur = negatifOuPositif.multiply(ancienneValeur);
                                    rubrique.setValeurRub(ancienneValeur);
                                }
                                // The rounding setting switches between whole units (half up) and
                                // cents (rounded up).
                                if (Parametre.getMyInstance().isArrondi()) {
                                    rubrique.setNouvelleValeurRub(new BigDecimalCompta(ancienneValeur.divide(revision.getValeurDernierIndice(), 6, BigDecimal.ROUND_UP).multiply(revision.getValeurNouvelIndice()).setScale(0, BigDecimal.ROUND_HALF_UP)));
                                } else {
                                    rubrique.setNouvelleValeurRub(new BigDecimalCompta(ancienneValeur.divide(revision.getValeurDernierIndice(), 6, BigDecimal.ROUND_UP).multiply(revision.getValeurNouvelIndice()).setScale(2, BigDecimal.ROUND_UP)));
                                }
                                break;
                            // Same index ratio as above, but always kept to cents whatever the
                            // rounding setting.
                            case "AReviserPourcent":
                                String typeRub2 = rubrique.getTypeProp();
                                BigDecimalCompta ancienneValeur2 = rubrique.getValeurRub();
                                if (typeRub2.contains("-") && rubrique.getValeurRub().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1) {
                                    negatifOuPositif = new BigDecimalCompta(BigDecimal.valueOf(-1));
                                    ancienneValeur2 = negatifOuPositif.multiply(ancienneValeur2);
                                    rubrique.setValeurRub(ancienneValeur2);
                                }
                                rubrique.setNouvelleValeurRub(new BigDecimalCompta(ancienneValeur2.divide(revision.getValeurDernierIndice(), 6, BigDecimal.ROUND_UP).multiply(revision.getValeurNouvelIndice()).setScale(2, BigDecimal.ROUND_UP)));
                                break;
                            // Only the sign rule applies; the new value equals the old one.
                            case "PasAReviser":
                                String typeRub3 = rubrique.getTypeProp();
                                BigDecimalCompta ancienneValeur3 = rubrique.getValeurRub();
                                if (typeRub3.contains("-") && rubrique.getValeurRub().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1) {
                                    negatifOuPositif = new BigDecimalCompta(BigDecimal.valueOf(-1));
                                    ancienneValeur3 = negatifOuPositif.multiply(ancienneValeur3);
                                    rubrique.setValeurRub(ancienneValeur3);
                                }
                                rubrique.setNouvelleValeurRub(ancienneValeur3);
                                break;
                            // Any other kind is a percentage of linked rubrics: the sum of each
                            // linked new value × (percentage / 100, 6 decimals rounded up). For
                            // example, linked values 525.01 and 100 at 10 % give 52.501 + 10 =
                            // 62.501, with no final rounding. Linked values are read as they stand
                            // at this moment in the loop.
                            default:
                                rubrique.setNouvelleValeurRub(new BigDecimalCompta(BigDecimal.ZERO));
                                for (RubriqueRevisee rubRev : rubrique.getListRubriquesPourPourcentage()) {
                                    rubrique.setNouvelleValeurRub(rubrique.getNouvelleValeurRub().add(rubRev.getNouvelleValeurRub().multiply(rubrique.getPourcentage().divide(BigDecimalCompta.valueOf(100), 6, BigDecimal.ROUND_UP))));
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void addGridPanesToClear() {
    }

    @Override
    protected void factoryDAO() {
        // Each DAO is obtained from DAOFactory once per screen.
        myTypeBailDao = DAOFactory.getTypeBailDAO();
        myIndiceDao = DAOFactory.getIndiceDAO();
        myRevisionDao = DAOFactory.getRevisionDAO();
        myLigneHistoriqueDao = DAOFactory.getLigneHistoriqueDAO();
    }

    @Override
    protected void majComboBox() {
        afficherMoisRevision();
        updateCbxWithObj(cbxTypeBail, myTypeBailDao);
        // A placeholder lease type is put first and selected. The filters treat index 0 (or no
        // selection) as "no lease-type filter", and afficherIndice recognises it by this exact
        // label.
        TypeBail allTypeBail = new TypeBail();
        allTypeBail.setLib("Tous les types de baux");
        cbxTypeBail.getItems().add(0, allTypeBail);
        cbxTypeBail.getSelectionModel().selectFirst();
        // Rebuilds the index combo for the placeholder, leaving only the "most recent" choice.
        afficherIndice(null);
        listRevisionLocataire = DAOFactory.getRevisionDAO().getListeObj();
    }

    @Override
    protected void dynamicController() {
        // Layout is handed to RevisionDynamicController, together with the inherited listGp.
        RevisionDynamicController revisionDC = new RevisionDynamicController();
        revisionDC.resizeForm(gpFiche, cbxMoisRevision, cbxTypeBail, cbxIndice, gpDetails,
                listGp, tvLocatairesNePasReviser, tvLocatairesNonRevisables, tvLocatairesRevisables);
    }

    @Override
    protected void validator() {
    }

    @Override
    protected void eventForm() {
    }

    @Override
    public void historiqueUtilisateur() {
        // Only the fixed parts are set here; valider fills date, action, id and content each time
        // it logs.
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp("RévisionLoyer");
    }

    public void initList() {
        // Within this class only initialize calls this, so a validation does not reload the
        // indices.
        listeIndices = myIndiceDao.getListeObj();
    }

    @Override
    protected void updateOrCreate() {

    }

    /**
     * List position is month number minus one. The labels must match the tenants' revision months
     * exactly, since the filters compare them with equals.
     */
    private void afficherMoisRevision() {
        List<String> listMoisRevision = new ArrayList();
        listMoisRevision.add("Janvier");
        listMoisRevision.add("Février");
        listMoisRevision.add("Mars");
        listMoisRevision.add("Avril");
        listMoisRevision.add("Mai");
        listMoisRevision.add("Juin");
        listMoisRevision.add("Juillet");
        listMoisRevision.add("Aout");
        listMoisRevision.add("Septembre");
        listMoisRevision.add("Octobre");
        listMoisRevision.add("Novembre");
        listMoisRevision.add("Décembre");
        ObservableList dataMoisRevision = FXCollections.observableArrayList(listMoisRevision);
        cbxMoisRevision.setItems(dataMoisRevision);
        // Preselects next month; in December plusMonths(1) gives January, value 1, index 0, so
        // "Janvier".
        cbxMoisRevision.getSelectionModel().select(LocalDate.now().plusMonths(1).getMonthValue() - 1);
    }

    //Menu toolBar
    @FXML
    private void exportPDF() {
        // "Revised" exports the ticked rows of the revisable table.
        if (rbPDFLocatairesRevises.isSelected()) {
            feedListForReport(tvLocatairesRevisables.getItems());
        }
        // The other choice merges the do-not-revise and non-revisable tables; only their ticked
        // rows are kept. If neither radio is selected, the list left by the previous
        // feedListForReport call is exported.
        if (rbPDFLocatairesNonRevisables.isSelected()) {
            List<Revision> listeNePasReviser = tvLocatairesNePasReviser.getItems();
            List<Revision> listeNonRevisables = tvLocatairesNonRevisables.getItems();
            List<Revision> listeNePasReviserNonRevisables = new ArrayList();
            listeNePasReviserNonRevisables.addAll(listeNePasReviser);
            listeNePasReviserNonRevisables.addAll(listeNonRevisables);
            feedListForReport(listeNePasReviserNonRevisables);
        }
        //Création du PDF des Locataires Révisés
        HashMap parametres = new HashMap();
        parametres.put("Societe", SocieteController.getMySociete());
        parametres.put("Agence", SocieteController.getMyAgence());
        parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
        String dir = DirDocGeneraux.Listes.name();
        String doc = "ListeLocatairesRevises";
        String docD = "LocatairesRevises";
        // The same report template and output name are used for either choice.
        String msg = ExportPDF.makePDF(doc, docD, dir, listeLocRevises, parametres);
        Tache.executePDF(msg);
    }

    @FXML
    private void publipostage(ActionEvent event) {
        // makeMailMerging reads listeLocRevises, so it is refilled from the ticked revisable rows
        // before the mail merge starts.
        feedListForReport(tvLocatairesRevisables.getItems());
        super.publipostage(this, "Publipostage_Revision des loyers", "");
    }

    @FXML
    private void afficherIndice(ActionEvent event) {
        if (cbxTypeBail.getSelectionModel().getSelectedItem() != null && !((TypeBail) cbxTypeBail.getSelectionModel().getSelectedItem()).getLib().equals("Tous les types de baux")) {
            myTypeBail = (TypeBail) cbxTypeBail.getSelectionModel().getSelectedItem();
            updateCbxLinkedWithObj(cbxIndice, myIndiceDao, myTypeBail.getLeTypeIndice().getNum());
            cbxIndice.getItems().add(0, "Le plus récent pour chaque trimestre");
            cbxIndice.getSelectionModel().selectFirst();
        } else {
            cbxIndice.getItems().clear();
            ObservableList dataIndice = cbxIndice.getItems();
            dataIndice.add("Le plus récent pour chaque trimestre");
            // With a single item, selecting the last one selects the "most recent" entry.
            cbxIndice.getSelectionModel().selectLast();
        }
    }

    @FXML
    private void majTableView() {
        filtrageTableViewLocatairesRevisables();
        filtrageTableViewLocatairesNonRevisables();
        filtrageTableViewLocatairesNePasReviser();
    }

    /**
     * Each table starts with its own copy of listRevisionLocataire; the filtering methods later
     * replace these items. The new-index column shows the label set by the revisable filter.
     */
    private void initTableView(TableView<Revision> tvRevision, TableColumn<Revision, String> colCodeLot, TableColumn<Revision, String> colLocataire, TableColumn<Revision, String> colDateDebutBail, TableColumn<Revision, String> colLibTypeBail, TableColumn<Revision, String> colDernierIndice, TableColumn<Revision, String> colNouvelIndice, TableColumn<Revision, Boolean> colSelect) {

        tvRevision.setItems(FXCollections.observableArrayList(listRevisionLocataire));
        tvRevision.setEditable(true);
        tvRevision.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        colCodeLot.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLeLot().getCode()));
        colLocataire.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLeLocataire().getNom() + " " + cellData.getValue().getLeLocataire().getPrenom()));
        colDateDebutBail.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getDateDebutBail().toString()));
        colLibTypeBail.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLibTypeBail()));
        colDernierIndice.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLibDernierIndice()));
        colNouvelIndice.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLibNouvelIndice()));

        colSelect.setCellFactory(new Callback<TableColumn<Revision, Boolean>, TableCell<Revision, Boolean>>() {

            @Override
            public TableCell<Revision, Boolean> call(TableColumn<Revision, Boolean> column) {
                CheckBoxTableCell<Revision, Boolean> ctCell = new CheckBoxTableCell<>();
                // Un clic à côté de la case inverse la sélection de la ligne cliquée ; un clic sur
                // la case elle-même est laissé à la case.
                ctCell.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        if (!ctCell.isEmpty() && ctCell.getGraphic() != null && !ctCell.getGraphic().isHover()) {
                            Revision revision = tvRevision.getItems().get(ctCell.getIndex());
                            revision.setSelected(!revision.isSelected());
                        }
                    }
                });

                // Ties each checkbox to Revision.selectedProperty, so ticks live in the shared
                // Revision objects that feedListForReport and envoyerMail read.
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    private Revision revisionEcoutee;
                    private ChangeListener<Boolean> ecouteur;

                    @Override
                    public ObservableValue<Boolean> call(Integer index) {

                        Revision revision = tvRevision.getItems().get(index);
                        // A cell is reused for other rows, so the listener attached for the row it
                        // showed before is removed before one is attached to the new row.
                        if (revisionEcoutee != null) {
                            revisionEcoutee.selectedProperty().removeListener(ecouteur);
                        }
                        if (revision != null) {
                            ecouteur = new ChangeListener<Boolean>() {
                                @Override
                                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                                    revision.setSelected(newValue);
                                }
                            };
                            revision.selectedProperty().addListener(ecouteur);
                        }
                        revisionEcoutee = revision;
                        // CheckBoxTableCell shows this value and, when it is a writable property,
                        // writes ticks back to it.
                        return tvRevision.getItems().get(index).selectedProperty();
                    }
                });
                return ctCell;
            }
        });
    }

    /**
     * Runs on every revision, not only the kept ones, and sets each one's new-index label (and,
     * when an index is found, its number and value), so rows in the other tables carry these too.
     */
    private void filtrageTableViewLocatairesRevisables() {
        tvLocatairesRevisables.setItems(FXCollections.observableArrayList(listRevisionLocataire).filtered(new Predicate<Revision>() {
            @Override
            public boolean test(Revision revision) {
                // Candidates share the revision's index type and quarter and come from a strictly
                // later year; the first one in DAO order is taken.
                ObservableList<Indice> listeIndicesByType = FXCollections.observableArrayList(listeIndices).filtered(new Predicate<Indice>() {
                    @Override
                    public boolean test(Indice indice) {
                        return indice.getLeTypeIndice().getNum() == revision.getNumTypeIndice() && indice.getTrimestre() == revision.getTrimestre() && indice.getAnnee() > revision.getAnnee();
                    }
                });
                lastIndice = new Indice();
                lastIndice.setLib("");
                revision.setLibNouvelIndice(lastIndice.getLib());

                if (listeIndicesByType.size() > 0) {
                    lastIndice = listeIndicesByType.get(0);
                    revision.setLibNouvelIndice(lastIndice.getLib() + " - " + lastIndice.getValeur());
                    revision.setNumNouvelIndice(lastIndice.getNum());
                    revision.setValeurNouvelIndice(lastIndice.getValeur());
                }

                // A forced index from the combo overrides the automatic one for every revision,
                // whatever its type or quarter.
                if (cbxIndice.getSelectionModel().getSelectedIndex() > 0) {
                    lastIndice = (Indice) cbxIndice.getSelectionModel().getSelectedItem();
                    revision.setLibNouvelIndice(lastIndice.getLib() + " - " + lastIndice.getValeur());
                    revision.setNumNouvelIndice(lastIndice.getNum());
                    revision.setValeurNouvelIndice(lastIndice.getValeur());
                }

                // A row is kept when the tenant is not flagged, the month matches, the index
                // quarter equals the revision's and the lease type matches or is unfiltered. The
                // index year must also be at least one more than the revision's: a 2022 Q2
                // revision with a 2023 Q2 index qualifies, but a forced Q1 index excludes it.
                return !revision.getLeLocataire().isNoReviserLoyer() && revision.getLeLocataire().getMoisRevision().equals(cbxMoisRevision.getSelectionModel().getSelectedItem()) && revision.getTrimestre() == lastIndice.getTrimestre() && (cbxTypeBail.getSelectionModel().getSelectedIndex() == 0 || cbxTypeBail.getSelectionModel().getSelectedIndex() == -1 || revision.getLibTypeBail().equals(((TypeBail) cbxTypeBail.getSelectionModel().getSelectedItem()).getLib())) && lastIndice.getAnnee() - revision.getAnnee() >= 1;
            }
        }));
    }

    private void filtrageTableViewLocatairesNonRevisables() {
        tvLocatairesNonRevisables.setItems(FXCollections.observableArrayList(listRevisionLocataire).filtered(new Predicate<Revision>() {
            @Override
            public boolean test(Revision revision) {
                // Same tenant, month and lease-type conditions, minus every row already shown as
                // revisable.
                return !revision.getLeLocataire().isNoReviserLoyer() && revision.getLeLocataire().getMoisRevision().equals(cbxMoisRevision.getSelectionModel().getSelectedItem())
                        && (cbxTypeBail.getSelectionModel().getSelectedIndex() == 0 || cbxTypeBail.getSelectionModel().getSelectedIndex() == -1 || revision.getLibTypeBail().equals(((TypeBail) cbxTypeBail.getSelectionModel().getSelectedItem()).getLib()))
                        && !tvLocatairesRevisables.getItems().contains(revision);
            }
        }));
    }

    private void filtrageTableViewLocatairesNePasReviser() {
        tvLocatairesNePasReviser.setItems(FXCollections.observableArrayList(listRevisionLocataire).filtered(new Predicate<Revision>() {
            @Override
            public boolean test(Revision revision) {
                // Flagged tenants with the selected month and lease type; no index condition
                // applies.
                return revision.getLeLocataire().getMoisRevision().equals(cbxMoisRevision.getSelectionModel().getSelectedItem())
                        && (cbxTypeBail.getSelectionModel().getSelectedIndex() == 0 || cbxTypeBail.getSelectionModel().getSelectedIndex() == -1 || revision.getLibTypeBail().equals(((TypeBail) cbxTypeBail.getSelectionModel().getSelectedItem()).getLib())) && revision.getLeLocataire().isNoReviserLoyer();
            }
        }));
    }

    @FXML
    public void toolBarEditionDetailsShow() {
        if (vbToolBarEdition.getId().equals("notExpanded")) {
            ftToolBar.play();
            vbToolBarEdition.setId("expanded");
            btnExportPDF.setDisable(false);
            btnExportDOC.setDisable(false);
            btnMail.setDisable(false);
            rbPDFLocatairesRevises.setVisible(true);
            rbPDFLocatairesNonRevisables.setVisible(true);
            vbDetailsExportPDF.setAlignment(Pos.CENTER_LEFT);
            vbDetailsExportPDF.setSpacing(10);
            rbPDFLocatairesRevises.setSelected(true);
        }
    }

    @FXML
    public void toolBarEditionDetailsHide() {
        if (vbToolBarEdition.getId().equals("expanded")) {
            ftToolBar.play();
            vbToolBarEdition.setId("notExpanded");
            btnExportPDF.setDisable(true);
            btnExportDOC.setDisable(true);
            btnMail.setDisable(true);
            rbPDFLocatairesRevises.setVisible(false);
            rbPDFLocatairesNonRevisables.setVisible(false);
        }
    }

    private void animation() {
        // A single 400 ms fade from half to full opacity on the toolbar; autoReverse has no
        // visible effect with only one cycle.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1.0);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }

    @Override
    public void makeMailMerging(String pathDoc) {
        //Création du fichier
        String pathCSV = pathDoc.substring(0, pathDoc.length() - 3) + "csv";
        // Each revision's setMaxSizeRub runs before the CSV header is created and before any row
        // is written.
        for (Revision rev : listeLocRevises) {
            rev.setMaxSizeRub();
        }
        publipostageC.initCSVPrinter(pathCSV, Revision.getListChampPublipostage(""));
        for (Revision rev : listeLocRevises) {
            publipostageC.writeCsvFile(rev.getListPublipostage());
        }
        //Fermer le fichier

        publipostageC.closeCsvWriter();
    }

    private void initTableView() {
        // The three tables get the same setup with their own columns.
        initTableView(tvLocatairesRevisables, colCodeLot, colLocataire, colDateDebutBail, colLibTypeBail, colDernierIndice, colNouvelIndice, colSelect); //Revisable
        initTableView(tvLocatairesNonRevisables, colCodeLotNonRev, colLocataireNonRev, colDateDebutBailNonRev, colLibTypeBailNonRev, colDernierIndiceNonRev, colNouvelIndiceNonRev, colSelectNonRev); //Non Revisables
        initTableView(tvLocatairesNePasReviser, colCodeLotNePasReviser, colLocataireNePasReviser, colDateDebutBailNePasReviser, colLibTypeBailNePasReviser, colDernierIndiceNePasReviser, colNouvelIndiceNePasReviser, colSelectNePasReviser); //Ne pas Reviser
    }

    public void envoyerMail(ActionEvent actionEvent) {
        //Recherche du texte à envoyer par Mail
        texteMail = DAOFactory.getTexteDAO().getTexteByType(4);

        //Composition du mail
        if (mailC == null) {
            // The lines after this call use mailC, so this call must set it. When a mail
            // controller already exists, nothing below runs.
            super.envoiMail(this, "Révision des loyers");
            //Ajout des destinataires : Locataires des revisions selectionnées

            mailC.cbModeCautionnaires.setDisable(false);
            mailC.setListeDestinataires(new ArrayList());
            mailC.setModeIndividuel();
            mailC.tfObjet.setText("Révision de loyer");
            mailC.setWaitingForResponse(true);
            // The template text is put above whatever the editor already holds, separated by a
            // line break.
            mailC.htmlEdMessage.setHtmlText(texteMail.getTexte() + "<br>" + mailC.htmlEdMessage.getHtmlText());
            mailC.details((Mail) null);
            // Ticked revisable rows are appended to listeRevisionsMail, which this method does not
            // clear, and their tenants become recipients.
            for (Revision revision : tvLocatairesRevisables.getItems()) {
                if (revision.isSelected()) {
                    listeRevisionsMail.add(revision);
                    mailC.addDestinataire(revision.getLeLocataire());
                }
            }
        }

    }

    @Override
    public void okFromMailController(Mail mailPartiel, ProgressIndicator indicatorControl, Label lblProgress) {
        List<Mail> mailsAEnvoyer = new ArrayList();
        // The indicator and label may still be bound, and a bound property cannot be set, so they
        // are unbound before showing the indeterminate state (-1).
        indicatorControl.progressProperty().unbind();
        lblProgress.textProperty().unbind();
        indicatorControl.setProgress(-1.0F);
        lblProgress.setText("Envoi des mails...");
        for (Revision revision : listeRevisionsMail) {
            List<Object> listeObjets = new ArrayList();
            listeObjets.add(revision.getLeLocataire());
            listeObjets.add(revision);

            //Ajout des cautionnaires
            List<Caution> cautionnaires = new ArrayList();
            // Guarantors are fetched for each tenant only when the option is ticked; they are also
            // added to the controller's recipient list.
            if (mailC.cbModeCautionnaires.isSelected()) {
                cautionnaires = DAOFactory.getCautionDAO().getListeObjBy(revision.getLeLocataire());
                for (Caution caution : cautionnaires) {
                    mailC.addDestinataire(caution);
                }

            }
            // The tenant and revision are set on the template type before Fusion.fusionner runs,
            // so the merge fields resolve against this revision.
            texteMail.getTypeTexte().setObjets(listeObjets);
            //Compositon du message
            Mail mail = new Mail();
            mail.setMessage(Fusion.fusionner(texteMail, mailC.htmlEdMessage.getHtmlText()));
            mail.setObjet(mailC.tfObjet.getText());
            // Each mail built here is addressed to the tenant of its revision and, when the option is
            // selected, to that tenant's guarantors who have an address (a blank one would stop the send).
            mail.getListeDestinataire().add(revision.getLeLocataire());
            cautionnaires.stream().filter(c -> !c.getEmail1().trim().isEmpty()).forEach(mail.getListeDestinataire()::add);

            mailsAEnvoyer.add(mail);

        }

        // The send runs as a Task on a new thread, with its progress and message bound to the
        // indicator and label, so the UI thread is not blocked.
        Task envoiMail = EnvoiMail.envoyerHTML(mailsAEnvoyer);
        indicatorControl.progressProperty().unbind();
        lblProgress.textProperty().unbind();
        indicatorControl.progressProperty().bind(envoiMail.progressProperty());
        lblProgress.textProperty().bind(envoiMail.messageProperty());
        new Thread(envoiMail).start();
    }

}
