/*
 * Drives the tenant payment form: the user picks a tenant, then either opens one of that tenant's
 * stored payments read-only (details) or starts a new one (ajouter), spreads the amount over the
 * tenant's open rent calls in a tree table, and confirms with valider, which checks the figures
 * and hands over to updateOrCreate to store the payment, its lines, call statuses, accounting
 * entries and a history line. The tenant, lot, owner, current payment, list of calls and running
 * allocated total live in fields that every step shares, so getRegByLoc or ajouter must load the
 * tenant before the detail, validation, deletion, receipt and mail methods use it. A single
 * listener on the amount field switches between automatic spreading and manual entry. Deletion
 * reverses the accounting entries found for the payment, and the toolbar builds a PDF receipt or a
 * merged email for the tenant.
 */
package fr.evlanex.gestion.reglementLocataire;

import fr.evlanex.app.champDeFusion.Fusion;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.mail.EnvoiMail;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.reporting.PDF;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tableview.BigDecimalComptaTreeCellFactory;
import fr.evlanex.app.texte.Texte;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.FrenchNumberToWords;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.QuittanceAReglerComparator;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.appelLoyer.AppelARegler;
import fr.evlanex.gestion.appelLoyer.LigneAppel;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.compteBancaire.CompteBancaire;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.impayesLocataires.Impaye;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.SocieteController;
import fr.evlanex.gestion.validationReglementLocataire.Remise;
import fr.evlanex.gestion.validationReglementLocataire.ValidationReglementLocataire;
import fr.evlanex.gestion.validationReglementLocataire.ValidationReglementLocataireComptaController;
import fr.evlanex.gestion.validationReglementLocataire.ValidationReglementLocataireController;
import fr.evlanex.gestion.validationReglementLocataire.ValidationRemise;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Predicate;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.control.cell.CheckBoxTreeTableCell;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import javafx.util.Duration;

import org.controlsfx.control.ToggleSwitch;

/**
 * ftToolBar and mailC are not declared here, so they are fields inherited from FicheController, as
 * are listGp and the details, ajouter, supprimer, annuler and resetCbx helpers this form calls
 * with its own grid panes.
 */
public class ReglementLocataireController extends FicheController {

    /**
     * Accounting entry that detailsEcriture found for the displayed payment; supprimer reverses
     * it, and a number of 0 means that no entry matched.
     */
    private Ecriture myEcriture;
    private Locataire myLocataire;
    private CompteBancaire myCompteBan;
    private Lot myLot;
    private Proprietaire myProprio;
    /**
     * Payment being displayed or built; ajouter, valider and majObjReglementLocataire each replace
     * it with a fresh object, so a number of 0 marks a payment not yet stored.
     */
    private ReglementLocataire myReglementLocataire;
    /**
     * Rent calls shown in the tree table, each holding its own lines in getListeLigneQuittance;
     * allocation, totals, saving, the receipt and the mail all iterate this list, and
     * cacherQuittanceARegler shrinks it for the current session only.
     */
    private List<AppelARegler> listeQuittancesARegler = new ArrayList();
    /**
     * These three flags record which fallback action key matched in detailsEcriture; when any of
     * them is set, supprimer skips the second reversal of the validation entry.
     */
    private boolean modeTPSupprRegl;
    private boolean modeDGSupprRegl;
    private boolean modeCGSupprRegl;
    private Texte txt;
    /**
     * Last tenant identifier read from the tenant combo; getRegByLoc and ajouter resolve the
     * tenant from it, using its num when non-zero and its perNum otherwise.
     */
    private MyIdentifiant identifiantLocSelect;
    /**
     * Total amount allocated across the listed calls, rebuilt from scratch by majTreeTableView and
     * recalculDeSomme; valider compares it with the payment amount in its third check.
     */
    private BigDecimalCompta somme;
    /**
     * One history line object is reused for every action: each caller sets date, action, id and
     * content, then replaces the field with what insertLigneHistorique returns.
     */
    private LigneHistorique myLigneHistorique;
    private ReglementLocataireComptaController myReglementComptaController;
    private ReglementLocataireDynamicController reglementLocataireDC;
    /**
     * Hidden root of the tree: its children are the calls and their children the call lines;
     * majTreeTableView clears and refills it, and every TreeTableView built here shares it.
     */
    private TreeItem<AppelARegler> root = new TreeItem<>(new AppelARegler());
    private TreeTableView<AppelARegler> treeTableView;
    private TreeTableColumn<AppelARegler, BigDecimalCompta> colMontantAppel = new TreeTableColumn<>("MONTANT");
    private TreeTableColumn<AppelARegler, String> colDateDebut = new TreeTableColumn<>("DU");
    private TreeTableColumn<AppelARegler, String> colDateFin = new TreeTableColumn<>("AU");
    private TreeTableColumn<AppelARegler, String> colLib = new TreeTableColumn<>("LIBELLE");
    private TreeTableColumn<AppelARegler, BigDecimalCompta> colMontantPaye = new TreeTableColumn<>("MONTANT PAYE");
    private TreeTableColumn<AppelARegler, BigDecimalCompta> colResteDu = new TreeTableColumn<>("RESTE DÛ");
    private TreeTableColumn<AppelARegler, Boolean> colTotalite = new TreeTableColumn<>("TOTALITE");
    private TreeTableColumn<AppelARegler, BigDecimalCompta> colMontantAffecte = new TreeTableColumn<>("MONTANT AFFECTE");
    /**
     * Holds the one listener currently attached to the amount field's text; affectationAuto
     * removes it before installing the auto or manual variant, so the two never run together.
     */
    private ChangeListener repartirMontant;
    /**
     * Identity-based set so the totalite listener is attached once per call object, even though
     * the checkbox cell callback runs again on each rendering; two distinct calls that compare
     * equal each still get their own listener.
     */
    private final Set<AppelARegler> appelsEcoutes = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Both panes start null and are built together on the first call to details, which tests them
     * to draw the deletion layout only once.
     */
    private GridPane gpSuppressionReglement;
    private GridPane gpSuppressionReglementRedValid;
    @FXML
    private ComboBox<MyIdentifiant> cbxListeLocataire;
    @FXML
    private ComboBox<MyIdentifiant> cbxListeReglement;
    @FXML
    private GridPane gpDetails;
    @FXML
    private GridPane gpReglement;
    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpInfos;
    @FXML
    private Label lblTropPercu;
    @FXML
    private Label lblCodeLot;
    @FXML
    private Label lblPro;
    @FXML
    private Label lblAdresse1;
    @FXML
    private Label lblAdresse2;
    @FXML
    private Label lblAdresse3;
    @FXML
    private Label lblCPVille;
    @FXML
    private Label lblElements;
    @FXML
    private TextFieldLimited tfBanque;
    @FXML
    private TextFieldLimited tfTitulaire;
    @FXML
    private TextFieldLimited tfNumCheque;
    @FXML
    private TextFieldLimited tfMontant;
    @FXML
    private TextFieldLimited tfResteAAffecter;
    @FXML
    private TextFieldLimited tfTotalDu;
    @FXML
    private DatePickerSmart dpDateReglement;
    @FXML
    private ComboBox<Journal> cbxJournal;
    @FXML
    private ComboBox<TypePaiement> cbxTypePaiement;
    @FXML
    private CheckBox cbAffectationAuto;
    @FXML
    private Button btnCalcul;
    @FXML
    private Button btnReset;
    @FXML
    private HBox hbCacherQuittanceARegler;
    @FXML
    private Label lblTotalDu;
    @FXML
    private Label lblResteAAffecter;
    @FXML
    private Label lblEtatBordValide;
    @FXML
    private Label lblEtatReddValide;
    @FXML
    private GridPane gpEtatReglement;
    @FXML
    private VBox vbToolBarEdition;
    @FXML  
    private GridPane gpToolBar;
    @FXML
    private Label lblReglement;
    @FXML
    private ImageView imgvTotalite;
    @FXML
    private ImageView imgvReset;
    @FXML
    private ImageView imgvBin;
    @FXML
    private ImageView imgvRetour;
    @FXML
    private ImageView imgvDoc;
    @FXML
    private ImageView imgvPdf;
    @FXML
    private Label lblError;
    @FXML
    private Hyperlink hpReglementsAValider;
    @FXML
    private Button btnSupprimer;
    @FXML
    private Button btnAnnuler;
    @FXML
    private Button btnValider;
    @FXML
    private Button btnExportDOC;
    @FXML
    private Button btnExportPDF;
    public Button btnEnvoiMail;
    public ToggleSwitch tgsReset;
    public Label lblReset;
    public Label lblLocataire;
    /**
     * Date of the last validated payment; valider stores it and detailsReglement reuses it as the
     * default date when the reset toggle is off.
     */
    private LocalDate date = LocalDate.now();
    private String state = "Normal";
    /**
     * Cleared by valider before updateOrCreate and set only once the payment is stored, so valider
     * can stop when the user declines the overpayment confirmation.
     */
    private boolean reglementEnregistre;

    /**
     * Switches the form to browsing stored payments: the payment combo is shown and the reset
     * toggle hidden, and both combos get new onAction handlers that replace any earlier ones, so
     * picking a tenant loads its payments and picking a payment shows it.
     */
    public void setState(String etat) {
        state = etat;
        lblReglement.setVisible(true);
        cbxListeReglement.setVisible(true);
        lblReset.setVisible(false);
        tgsReset.setVisible(false);
        cbxListeLocataire.setOnAction(new EventHandler() {
            @Override
            public void handle(Event event) {
                getRegByLoc();
            }
        });
        cbxListeReglement.setOnAction(new EventHandler() {
            @Override
            public void handle(Event event) {
                details();
            }
        });
    }

    /**
     * The order of steps matters: addGridPanesToClear fills listGp before dynamicController hands
     * it to resizeForm, initTVQuittancesARegler builds the table that affectationAuto later
     * toggles, and animation creates the fade used by the toolbar show and hide handlers.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        dynamicController();
        validator();
        historiqueUtilisateur();
        comptaController();
        eventForm();
        initTVQuittancesARegler();
        eventAffectationAuto();
        animation();
        requestFocus();
        DAOFactory.getPreparationRedditionDAO().existePreparationReddition(true);
        // Shows the count of payments still awaiting validation as soon as the form opens.
        detailsBordereau();
    }

    /**
     * Every pane added here is cleared and hidden together by the superclass helpers and by
     * UtilForm.hideAndClearForm.
     */
    @Override
    protected void addGridPanesToClear() {
        listGp.add(gpReglement);
        listGp.add(gpDetails);
        listGp.add(gpInfos);
        listGp.add(gpEtatReglement);
    }

    @Override
    protected void factoryDAO() {
    }

    @Override
    protected void majComboBox() {

        // The payment type list keeps only types whose type code contains the letter R, and the
        // first kept type becomes the default; if none is kept, nothing is selected.
        updateCbx(cbxListeLocataire, DAOFactory.getLocataireDAO());
        ObservableList ObsListTypePaiement = FXCollections.observableArrayList(DAOFactory.getTypePaiementDAO().getListeObj());
        cbxTypePaiement.setItems(ObsListTypePaiement.filtered(new Predicate<TypePaiement>() {
            @Override
            public boolean test(TypePaiement t) {
                return t.getType().contains("R");
            }
        }));
        cbxTypePaiement.getSelectionModel().selectFirst();
    }

    @Override
    protected void dynamicController() {
        // The dynamic controller lays out the form from the combos and panes given here and later
        // supplies the accounting entry field read by detailsEcriture.
        reglementLocataireDC = new ReglementLocataireDynamicController();
        reglementLocataireDC.resizeForm(gpFiche, cbxListeLocataire, cbxListeReglement, gpDetails, listGp);
    }

    /**
     * Creates the helper that generates accounting entries on creation and their reversals on
     * deletion.
     */
    private void comptaController() {

        myReglementComptaController = new ReglementLocataireComptaController();

    }

    @Override
    protected void validator() {
    }

    /**
     * Attaches typing completion to the tenant combo and a listener on the journal combo, which
     * runs each time a journal is selected, including when detailsReglement selects the default
     * one.
     */
    @Override
    protected void eventForm() {

        new AutoCompleteComboBoxListener<>(cbxListeLocataire);

        cbxJournal.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Journal>() {
            @Override
            public void changed(ObservableValue<? extends Journal> observable, Journal oldValue, Journal newValue) {
                // A journal tied to a payment type other than number 0 forces that type;
                // otherwise, with the reset toggle on, the tenant's own default type is restored,
                // which needs myLocataire to be loaded.
                if (newValue != null && newValue.getTypePaiement().getNum() != 0) { //Si on a pas le numero 0 on synchronise la valeur du combobox type paiement par rapport au choix du journal
                    cbxTypePaiement.getSelectionModel().select(newValue.getTypePaiement());
                } else if (tgsReset.isSelected()) {
                    cbxTypePaiement.getSelectionModel().select(myLocataire.getTypePaiement());
                }
                // Choosing the favourite deposit journal prefills the amount with the sum of debit
                // amounts on the favourite kept-deposit account for this tenant over the full date
                // range, for example debits of 300.00 and 150.00 giving 450.00; writing the amount
                // fires the active spreading listener.
                if (newValue != null && newValue.equals(DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.DEPOTDEGARANTIE))) {
                    List<PlanComptable> listePco = new ArrayList();
                    listePco.add(DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.DEPOTDEGARANTIECONSERVE));
                    List<LigneEcritureDetaillee> listeEcr = DAOFactory.getLigneEcritureDAO().getListeSommesConserveesDetail(UtilForm.DATEMIN, UtilForm.DATEMAX, myLocataire, listePco);
                    BigDecimalCompta montant = new BigDecimalCompta(0.0);
                    for (LigneEcritureDetaillee ligne : listeEcr) {
                        montant = montant.add(ligne.getMontantDebit());
                    }
                    tfMontant.setText(montant.toString());
                }
            }
        });
    }

    @Override
    public void historiqueUtilisateur() {
        // Tags every history line written by this form with the table name RegLocataire.
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp("RegLocataire");
    }

    /**
     * Méthode servant à initialiser la table des quittances à régler
     *
     */
    private void initTVQuittancesARegler() {
        /**
         * 
         * Définition de la cellValueFactory de chaque colonne
         */
        colMontantAppel.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper((cellData.getValue().getValue()).getMontant()));
        // Called from initialize, details and ajouter, so it sets the factories on whatever column
        // objects the fields hold at that moment; the read-only wrappers give a snapshot, whereas
        // the allocated column binds to the call's property and follows later changes.
        colDateDebut.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper((cellData.getValue().getValue()).getDateDebutString()));
        colDateFin.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper((cellData.getValue().getValue()).getDateFinString()));
        colLib.setCellValueFactory(cellData -> new ReadOnlyStringWrapper((cellData.getValue().getValue()).getLib()));
        // Rows of top-level calls (numQuittanceMere equal to 0) are painted grey and bold, while
        // call lines and empty rows get no style; since cells are recycled across rows, the
        // listener on the previously watched row is removed before a new one is added.
        colLib.setCellFactory((TreeTableColumn<AppelARegler, String> column) -> {
            TreeTableCell<AppelARegler, String> cell = new TreeTableCell<AppelARegler, String>() {
                private TreeTableRow rowEcoutee;
                private ChangeListener<Boolean> selectionListener;

                @Override
                protected void updateItem(String item, boolean empty) {
                    super.updateItem(item, empty);
                    TreeTableRow ttr = getTreeTableRow();
                    if (item != null && !empty) {
                        // A row without an item or holding a call line must lose any grey style
                        // left by a previous use of the recycled row.
                        if (ttr.getItem() == null || ((AppelARegler) ttr.getItem()).getNumQuittanceMere() != 0) {
                            ttr.setStyle("");
                        } else {
                            ttr.setStyle("-fx-background-color:lightgray;-fx-text-fill:black;-fx-font-weight:bold;");
                            if (rowEcoutee != null && selectionListener != null) {
                                rowEcoutee.selectedProperty().removeListener(selectionListener);
                            }
                            // While the row is selected the grey style is removed so the selection
                            // colour shows, and it is restored on deselection only if the row
                            // still holds a top-level call.
                            selectionListener = new ChangeListener<Boolean>() {
                                @Override
                                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                                    if (newValue) {
                                        ttr.setStyle("");
                                    } else if (ttr.getItem() != null && ((AppelARegler) ttr.getItem()).getNumQuittanceMere() == 0) {
                                        ttr.setStyle("-fx-background-color:lightgray;-fx-text-fill:black;-fx-font-weight:bold;");
                                    } else {
                                        ttr.setStyle("");
                                    }
                                }
                            };
                            rowEcoutee = ttr;
                            ttr.selectedProperty().addListener(selectionListener);
                        }
                        setText(item);
                    } else {
                        // Clearing both the row and cell styles stops an emptied recycled row from
                        // keeping the grey call style.
                        setText(null);
                        ttr.setStyle("");
                        setStyle("");
                    }
                }
            };
            return cell;
        });
        colMontantPaye.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper((cellData.getValue().getValue()).getMontantPaye()));
        colResteDu.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper((cellData.getValue().getValue()).getResteDu()));
        colTotalite.setCellValueFactory(cellData -> new ReadOnlyBooleanWrapper((cellData.getValue().getValue()).isTotalite()));
        // Each checkbox is bound to the totalite property of the call at the rendered index,
        // fetched through getModelItem, so ticking it writes straight into that call.
        colTotalite.setCellFactory(new Callback<TreeTableColumn<AppelARegler, Boolean>, TreeTableCell<AppelARegler, Boolean>>() {
            @Override
            public TreeTableCell<AppelARegler, Boolean> call(TreeTableColumn<AppelARegler, Boolean> column) {
                CheckBoxTreeTableCell<AppelARegler, Boolean> ctCell = new CheckBoxTreeTableCell<>();
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        final AppelARegler currentQAR = treeTableView.getSelectionModel().getModelItem(index).getValue();
                        // Set.add returns false for a call already in appelsEcoutes, so repeated
                        // renderings do not stack listeners; the listener recalculates the
                        // allocated total after each change of totalite.
                        if (appelsEcoutes.add(currentQAR)) currentQAR.totaliteProperty().addListener(new ChangeListener<Boolean>() {
                            @Override
                            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                                if (newValue) {
                                    currentQAR.setTotalite(true);
                                } else {
                                    currentQAR.setTotalite(false);
                                }
                                recalculDeSomme();
                            }
                        });
                        return currentQAR.totaliteProperty();
                    }
                });
                return ctCell;
            }
        });
        // The allocated amount column is the only one edited by hand, through this cell factory,
        // and only while the table is editable, which affectationAuto toggles.
        BigDecimalComptaTreeCellFactory colMonCellFactory = new BigDecimalComptaTreeCellFactory();
        colMontantAffecte.setCellFactory(colMonCellFactory);
        colMontantAffecte.setCellValueFactory(cellData -> cellData.getValue().getValue().montantAffecteProperty());
        colMontantAffecte.setOnEditCommit(new EventHandler<TreeTableColumn.CellEditEvent<AppelARegler, BigDecimalCompta>>() {
            @Override
            public void handle(TreeTableColumn.CellEditEvent<AppelARegler, BigDecimalCompta> event) {
                BigDecimalCompta newValue = event.getNewValue();
                if (event.getRowValue() != null) {
                    AppelARegler currentQAR = event.getRowValue().getValue();
                    BigDecimalCompta resteDu = currentQAR.getResteDu();
                    BigDecimalCompta montantAffecte = currentQAR.getMontantAffecte();
                    // An entry above the remaining due, below zero, or on a row whose allocated
                    // amount is still null is replaced by zero; for example with 120.00 remaining,
                    // typing 150.00 stores 0.00 and typing 80.00 stores 80.00, after which the
                    // remaining amount to allocate is recomputed.
                    if (montantAffecte == null || newValue.compareTo(resteDu) >= 1 || newValue.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) <= -1) {
                        event.getRowValue().getValue().setMontantAffecte(new BigDecimalCompta(BigDecimal.ZERO));
                    } else {
                        currentQAR.setMontantAffecte(event.getNewValue());
                    }
                    recalculDeSomme();
                }
            }
        });
        /**
         * 
         * Mise à jour de la tableview puis redéfinition de ses colonnes et affichage
         */
        majTreeTableView(false);
        // The previous view is removed first, so repeated calls replace the table rather than
        // stacking several in the same grid cell at column 0, row 5, spanning four columns.
        gpReglement.getChildren().remove(treeTableView);
        treeTableView = new TreeTableView(root);
        treeTableView.setId("ttvReglement");
        treeTableView.getColumns().setAll(colDateDebut, colDateFin, colLib, colMontantAppel, colMontantPaye, colResteDu, colTotalite, colMontantAffecte);
        // The root holds an empty AppelARegler only to group the calls, so it is hidden.
        treeTableView.setShowRoot(false);
        treeTableView.setColumnResizePolicy(TreeTableView.CONSTRAINED_RESIZE_POLICY);
        treeTableView.setPlaceholder(new Label("Aucun appel à régler"));
        gpReglement.add(treeTableView, 0, 5, 4, 1);
    }

    /*
     * Affichage du détail d'un règlement
     */
    @FXML
    private void details() {
        // Runs only when a payment is selected, and needs myLocataire from getRegByLoc. The form
        // turns read-only and the allocation widgets are hidden; the stored payment, its lines,
        // bank account, lot, owner and accounting entry are then loaded and displayed.
        if (cbxListeReglement.getSelectionModel().getSelectedIndex() != -1) {
            super.details(gpDetails);
            reglementLocataireDC.changeStateDisable(true, btnValider, cbxTypePaiement,cbxJournal);
            reglementLocataireDC.changeStateEditable(false, dpDateReglement, tfBanque, tfMontant, tfNumCheque, tfTitulaire);
            reglementLocataireDC.changeStateVisible(false, gpReglement, lblElements, lblTotalDu, tfTotalDu, hbCacherQuittanceARegler, btnCalcul, btnReset, cbAffectationAuto, tfResteAAffecter, lblResteAAffecter);
            gpEtatReglement.setVisible(true);
            // The deletion panes are drawn only on the first display and reused afterwards.
            if (gpSuppressionReglement == null && gpSuppressionReglementRedValid == null) { //cette étape ne se fait qu'une seule fois
                gpSuppressionReglement = new GridPane();
                gpSuppressionReglementRedValid = new GridPane();
                reglementLocataireDC.drawGridPaneSuppressionReg(gpDetails, gpReglement, gpSuppressionReglement, gpSuppressionReglementRedValid);
                treeTableView.setColumnResizePolicy(TreeTableView.CONSTRAINED_RESIZE_POLICY);
            }
            // A new column object is made before initTVQuittancesARegler so the factories go on
            // it; that column and the remaining-due and totalite columns are then removed, leaving
            // the amount and paid columns for a stored payment.
            colMontantAffecte = new TreeTableColumn<>("Montant affecté");
            myCompteBan = DAOFactory.getCompteBancaireDAO().find(myLocataire.getNum());
            myLot = DAOFactory.getReglementLocataireDAO().getInfosDetaillees(myLocataire);
            myProprio = myLot.getLeProprietaire();
            int numRegLoc = (cbxListeReglement.getValue()).getRegNum();
            myReglementLocataire = DAOFactory.getReglementLocataireDAO().find(numRegLoc);
            myReglementLocataire.setLesLignesReglement(DAOFactory.getLigneReglementLocataireDAO().getListeObjBy(numRegLoc));
            // detailsReglement resets the amount to zero and picks the default journal, so it has
            // to run before detailsReglement2 and the two lines below, which put back the stored
            // values.
            detailsCompteBan();
            detailsReglement();
            detailsReglement2();
            detailsBordereau();
            detailsEcriture(numRegLoc);
            detailsLot();
            detailsProprio();
            cbxJournal.getSelectionModel().select(myReglementLocataire.getLeJournal());
            tfMontant.setText(UtilForm.convertBigDecimalComptaToString(myReglementLocataire.getMontant()));
            // For a stored payment only the calls linked to this payment are listed, not every
            // open call of the tenant.
            listeQuittancesARegler = DAOFactory.getReglementLocataireDAO().getListeQuittancesByReglement(myLocataire, numRegLoc);
            initTVQuittancesARegler();
            treeTableView.getColumns().remove(colResteDu);
            treeTableView.getColumns().remove(colTotalite);
            treeTableView.getColumns().remove(colMontantAffecte);
            vbToolBarEdition.setVisible(true);
            // Deletion stays available unless the DAO reports the payment's owner statement as
            // validated.
            btnSupprimer.setDisable(DAOFactory.getReglementLocataireDAO().isRedditionValidee(myReglementLocataire));
        }
    }

    public void getRegByLoc() {
        // Resolves the tenant from the selected identifier, then lists its payments and selects
        // the first one, which changes the combo value and fires the details handler set in
        // setState.
        if (cbxListeLocataire.getSelectionModel().getSelectedItem() != null && cbxListeLocataire.getSelectionModel().getSelectedItem() instanceof MyIdentifiant) {
            identifiantLocSelect = cbxListeLocataire.getSelectionModel().getSelectedItem();
            if (identifiantLocSelect.getNum() != 0) {
                myLocataire = DAOFactory.getLocataireDAO().find(identifiantLocSelect.getNum());
            } else {
                myLocataire = DAOFactory.getLocataireDAO().find(identifiantLocSelect.getPerNum());
            }
            ObservableList cbxData = FXCollections.observableArrayList(DAOFactory.getLocataireDAO().getListeReglementBy(myLocataire.getNum()));
            cbxListeReglement.setItems(cbxData);
            cbxListeReglement.getSelectionModel().selectFirst();
        }
        // Checked even when no tenant is selected: an empty payment list hides the action buttons,
        // the toolbar and the error label, and clears every registered pane.
        if (cbxListeReglement.getItems().isEmpty()) {
            btnSupprimer.setVisible(false);
            btnValider.setVisible(false);
            btnAnnuler.setVisible(false);
            UtilForm.hideAndClearForm(gpDetails, listGp);
            if (lblError != null) {
                lblError.setVisible(false);
            }
            vbToolBarEdition.setVisible(false);
        }
    }

    private void detailsCompteBan() {
        // Holder and bank name come from the tenant's bank account; for a stored payment
        // detailsReglement2 then overwrites the bank name with the one on the payment.
        tfTitulaire.setText(myCompteBan.getTitulaireCompte());
        tfBanque.setText(myCompteBan.getBanque());
    }

    /**
     * Prepares defaults for a payment: with the reset toggle on, the tenant's payment type and
     * today's date, otherwise the date kept from the last validation; journals are limited to
     * those with a counterpart, the favourite bank journal is selected, and the amount becomes
     * zero, which fires the spreading listener.
     */
    private void detailsReglement() {
        if (tgsReset.isSelected()) {
            cbxTypePaiement.getSelectionModel().select(myLocataire.getTypePaiement());
            dpDateReglement.setValue(LocalDate.now());
        } else {
            dpDateReglement.setValue(date);
        }
        cbxJournal.setItems(FXCollections.observableArrayList(DAOFactory.getJournalDAO().getListeJournauxAvecContrepartie()));
        cbxJournal.getSelectionModel().select(DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.BANQUEPARDEFAUT));
        tfMontant.setText(UtilForm.convertBigDecimalComptaToString(new BigDecimalCompta(BigDecimal.ZERO)));
    }

    /**
     * The last line joins postal code and city with a spaced dash.
     */
    private void detailsLot() {
        lblCodeLot.setText(myLot.getCode());
        lblAdresse1.setText("".equals(myLot.getAdresse1()) ? "" : myLot.getAdresse1());
        lblAdresse2.setText("".equals(myLot.getAdresse2()) ? "" : myLot.getAdresse2());
        lblAdresse3.setText("".equals(myLot.getAdresse3()) ? "" : myLot.getAdresse3());
        lblCPVille.setText(myLot.getCP() + " - " + myLot.getVille());
    }

    /**
     * Shows the owner as surname, first name and code in brackets.
     */
    private void detailsProprio() {
        lblPro.setText(myProprio.getNom() + " " + myProprio.getPrenom() + " (" + myProprio.getCode() + ")");
    }

    /**
     * Copies the stored payment into the fields, then shows, with a matching icon, whether its
     * slip and its owner statement are validated.
     */
    private void detailsReglement2() {
        tfMontant.setText(UtilForm.convertBigDecimalComptaToString(myReglementLocataire.getMontant()));
        dpDateReglement.setValue(myReglementLocataire.getDateReglement());
        tfBanque.setText(myReglementLocataire.getBanque());
        tfNumCheque.setText(myReglementLocataire.getNumCheque());
        cbxTypePaiement.getSelectionModel().select(myReglementLocataire.getLeTypePaiement());
        if (myReglementLocataire.isBordereauValide()) {
            ImageView valide = new ImageView("fr/evlanex/app/image/glyphicons/valide.png");
            lblEtatBordValide.setText("Bordereau validé");
            lblEtatBordValide.setGraphic(valide);
        } else {
            ImageView nonValide = new ImageView("fr/evlanex/app/image/glyphicons/nonValide.png");
            lblEtatBordValide.setText("Bordereau non validé");
            lblEtatBordValide.setGraphic(nonValide);
        }
        if (myReglementLocataire.isRedditionValide()) {
            ImageView valide = new ImageView("fr/evlanex/app/image/glyphicons/valide.png");
            lblEtatReddValide.setText("Reddition validée ou préparée");
            lblEtatReddValide.setGraphic(valide);
        } else {
            ImageView nonValide = new ImageView("fr/evlanex/app/image/glyphicons/nonValide.png");
            lblEtatReddValide.setText("Reddition non validée ou préparée");
            lblEtatReddValide.setGraphic(nonValide);
        }
    }

    /**
     * Finds the payment's accounting entry by action key: first RL followed by the payment number,
     * then in turn the keys starting VRLTP, VRLDG and VRLCG, setting the flag of the key reached.
     * For payment 42 with no RL42 but a VRLDG42 entry, modeDGSupprRegl becomes true.
     * modeCGSupprRegl is set once the first three lookups miss, whatever the last one finds, and
     * the number shown is 0 when nothing matched.
     */
    private void detailsEcriture(int numRegLoc) {
        modeTPSupprRegl = false;
        modeDGSupprRegl = false;
        modeCGSupprRegl = false;
        myEcriture = DAOFactory.getEcritureDAO().find("RL" + numRegLoc);
        if (myEcriture.getNum() == 0) {
            myEcriture = DAOFactory.getEcritureDAO().find("VRLTP" + numRegLoc);
            if (myEcriture.getNum() == 0) {
                myEcriture = DAOFactory.getEcritureDAO().find("VRLDG" + numRegLoc);
                if (myEcriture.getNum() == 0) {
                    myEcriture = DAOFactory.getEcritureDAO().find("VRLCG" + numRegLoc);
                    modeCGSupprRegl = true;
                } else {
                    modeDGSupprRegl = true;
                }
            } else {
                modeTPSupprRegl = true;
            }
        }
        reglementLocataireDC.getTfEcritureLoc().setText(Integer.toString(myEcriture.getNum()));
    }

    private void detailsTropPercu(Locataire locataire) {
        // Reads the tenant's balance on the favourite overpayment account with a date bound of
        // tomorrow; a negative balance is an overpayment and is shown as a positive figure, for
        // example -85.50 shown as 85.50, and anything else as 0.00. valider's fourth check
        // compares against this label.
        PlanComptable compteTropPercu = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.TROPPERCULOCATAIRE);
        BigDecimalCompta montantTropPercu = new BigDecimalCompta(DAOFactory.getLigneEcritureDAO().getTropPercuLocataire(compteTropPercu, myLocataire, LocalDate.now().plusDays(1)));
        if (montantTropPercu.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) < 0) {
            lblTropPercu.setText(montantTropPercu.abs().toString());
        } else {
            lblTropPercu.setText("0.00");
        }
    }

    /**
     * Starts a new payment for the selected tenant: loads the tenant, bank account, lot, owner and
     * all open calls, fills the defaults, then switches to automatic spreading and fills the total
     * due.
     */
    @FXML
    private void ajouter() {
        if (cbxListeLocataire.getSelectionModel().getSelectedItem() != null && cbxListeLocataire.getSelectionModel().getSelectedItem() instanceof MyIdentifiant) {
            super.ajouter(gpDetails);
            colMontantAffecte = new TreeTableColumn<>("MONTANT AFFECTE");
            btnSupprimer.setVisible(false);
            identifiantLocSelect = cbxListeLocataire.getSelectionModel().getSelectedItem();
            if (identifiantLocSelect.getNum() != 0) {
                myLocataire = DAOFactory.getLocataireDAO().find(identifiantLocSelect.getNum());
            } else {
                myLocataire = DAOFactory.getLocataireDAO().find(identifiantLocSelect.getPerNum());
            }
            myCompteBan = DAOFactory.getCompteBancaireDAO().find(myLocataire.getNum());
            myLot = DAOFactory.getReglementLocataireDAO().getInfosDetaillees(myLocataire);
            myProprio = myLot.getLeProprietaire();
            listeQuittancesARegler = DAOFactory.getReglementLocataireDAO().getListeQuittancesReglement(myLocataire, false);
            detailsCompteBan();
            detailsReglement();
            detailsBordereau();
            detailsLot();
            detailsProprio();
            detailsTropPercu(myLocataire);
            // A fresh payment has number 0, which makes the receipt use the next payment number.
            myReglementLocataire = new ReglementLocataire();
            initTVQuittancesARegler();
            majTreeTableView(false);
            // affectationAuto flips the table's editable state each time it runs, so the table is
            // set to non-editable just after to start automatic mode in a known state.
            cbAffectationAuto.setSelected(true);
            affectationAuto();
            treeTableView.setEditable(false);
            gpEtatReglement.setVisible(false);
            lblElements.setText("ELEMENTS A REGLER");
            vbToolBarEdition.setVisible(true);
            calculTotalDu();
            btnValider.setDisable(false);
        }
    }

    private void detailsBordereau() {
        // Any positive count shows a warning link that opens the payment validation screen through
        // the sidebar; its handler is replaced on each call.
        int reglementsAValider = DAOFactory.getValidationReglementLocataireDAO().getNbReglementsAValider();
        if (reglementsAValider > 0) {
            hpReglementsAValider.setText(reglementsAValider + " règlement(s) à valider.");
            hpReglementsAValider.setVisible(true);
            hpReglementsAValider.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/error-triangle.png"));
            hpReglementsAValider.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent e) {
                    SidebarController.getMyInstance().afficherValidationReglementLocataire(null);
                }
            });
        } else {
            hpReglementsAValider.setVisible(false);
        }
    }

    /**
     * Refused when the payment's owner statement is validated. The combos are reset and a history
     * line is written before deleting; a payment without an origin needs its accounting entry,
     * which is reversed once the superclass deletion succeeds, while a payment with an origin is
     * reversed from the payment itself, deleted through the DAO and the form cleared.
     */
    @FXML
    private void supprimer(ActionEvent event) {
        if (!myReglementLocataire.isRedditionValide()) {
            cbxListeLocataire.setDisable(false);
            cbxListeReglement.setDisable(false);
            super.resetCbx(cbxListeLocataire);
            super.resetCbx(cbxListeReglement);
            cbxListeLocataire.getSelectionModel().select(-1);
            vbToolBarEdition.setVisible(false);
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Suppression règlement");
            myLigneHistorique.setIdObjetProp(Integer.toString(myReglementLocataire.getNum()));
            myLigneHistorique.setContenuProp(myLocataire.getCode() + " - " + myLocataire.getNom() + " " + myLocataire.getPrenom() + " - " + myReglementLocataire.getMontant() + " €");
            myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);
            if (myReglementLocataire.getOrigine() == null) {
                if (myEcriture.getNum() != 0) {
                    if (super.supprimer(DAOFactory.getReglementLocataireDAO(), myReglementLocataire, gpDetails, listGp)) {
                    myReglementComptaController.genererEcritureComptableInverse(myEcriture,"Annulation",myReglementLocataire, false);
                        // A validated slip also has a validation entry, found through the action
                        // of the first entry, and it is reversed as well, but only when the entry
                        // was found under the RL key, since the three flags stay false then.
                        if (myReglementLocataire.isBordereauValide() && !modeTPSupprRegl && !modeDGSupprRegl && !modeCGSupprRegl) {
                        myReglementComptaController.genererEcritureComptableInverse(DAOFactory.getEcritureDAO().find(DAOFactory.getEcritureDAO().getNumEcritureValideeParByAction(myEcriture.getAction())), "Annulation validation", myReglementLocataire, true);
                        }
                    }
                } else {
                    MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Impossible de trouver l'écriture comptable liée à ce règlement. \n Suppresion impossible", ButtonType.CLOSE);
                    myAlert.showAndWait();
                }
            } else {
                myReglementComptaController.genererEcritureComptableInverse(myReglementLocataire);
                DAOFactory.getReglementLocataireDAO().delete(myReglementLocataire);
                UtilForm.hideAndClearForm(gpDetails, listGp);
                btnSupprimer.setVisible(false);
                btnValider.setVisible(false);
                btnAnnuler.setVisible(false);

            }
        } else {
            MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "La reddition associée à ce règlement a été validée, impossible de le supprimer.", ButtonType.CLOSE);
            myAlert.showAndWait();
        }
    }

    /**
     * Resets both combos, hides the toolbar and lets the superclass clear the detail pane and
     * every registered pane.
     */
    @FXML
    private void annuler(ActionEvent event) {
        super.resetCbx(cbxListeLocataire);
        super.resetCbx(cbxListeReglement);
        cbxListeLocataire.setDisable(false);
        cbxListeReglement.setDisable(false);
        vbToolBarEdition.setVisible(false);
        super.annuler(gpDetails, listGp);
    }

    /**
     * The checks run in order and the first failing one sets the message; only when none fails is
     * the payment saved and the form reset for the next entry.
     */
    @FXML
    private void valider(ActionEvent event) {

        BigDecimalCompta montantReglement = UtilForm.convertStringToBigDecimalCompta(tfMontant.getText());
        BigDecimalCompta resteAAffecter = UtilForm.convertStringToBigDecimalCompta(tfResteAAffecter.getText());
        String messageErreur = "";
        Boolean inValide;

        // For example an amount of 0.00 or -10.00 is refused here.
        if (montantReglement.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) < 1) { //test 1 : si montant négatif ou égal à zero
            inValide = true;
            messageErreur = "Le règlement ne peut pas être négatif ou égal à zéro.";
        } else if (resteAAffecter.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == -1) { //test 2 : si RAAffecter négatif
            inValide = true;
            messageErreur = "Impossible de régler plus que le montant du règlement.";
        } else if (somme.compareTo(montantReglement) < 0 && resteAAffecter.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1
                && UtilForm.convertStringToBigDecimalCompta(tfTotalDu.getText()).compareTo(montantReglement) > -1) { //test 3 : si tout le montant n'est pas utilisé
            // Reached when part of the amount is still unallocated while the total due covers the
            // amount: with 500.00 due, a 300.00 payment and 200.00 allocated, the payment is
            // refused; with 200.00 due, the same payment and allocation pass and the 100.00 left
            // becomes an overpayment.
            inValide = true;
            messageErreur = "Vous devez utiliser tout le montant règlement.";
        } else if (cbxTypePaiement.getValue().getNum()==6 && montantReglement.compareTo(UtilForm.convertStringToBigDecimalCompta(lblTropPercu.getText()))==1) { //test 4 : réaffectation de trop perçu > montant trop perçu.
            messageErreur = "Impossible de passer un règlement plus élevé que le trop perçu lors d'une ré-affectation de trop perçu.";
            inValide=true;
        }else {
            inValide = false;
        }
        if (!inValide) {
            // Kept so that the next new payment defaults to the same date.
            date = dpDateReglement.getValue();
            reglementEnregistre = false;
            updateOrCreate();
            // The payment was not stored when the user answered No to the overpayment question, so
            // the form is left as it is.
            if (!reglementEnregistre) {
                return;
            }
            cbxListeLocataire.setDisable(false);
            cbxListeReglement.setDisable(false);
            // The open calls are reloaded so that those settled by this payment drop out, and a
            // blank payment takes the place of the stored one.
            listeQuittancesARegler = DAOFactory.getReglementLocataireDAO().getListeQuittancesReglement(myLocataire, false);
            myReglementLocataire = new ReglementLocataire();
            majTreeTableView(false);
            // calculTotal fills the amount with the total due, which the following clears and
            // reset then empty again.
            calculTotal();
            calculTotalDu();
            tfNumCheque.clear();
            tfMontant.clear();
            tfResteAAffecter.clear();
            resetMontantsAffectes();
            // With no open call left, the tenant combo moves to the next tenant, or back to the
            // first after the last one.
            if (listeQuittancesARegler.isEmpty()) {
                //permet de passer au locataire suivant de la combobox
                if (cbxListeLocataire.getSelectionModel().getSelectedIndex() == cbxListeLocataire.getItems().size() - 1) {
                    cbxListeLocataire.getSelectionModel().selectFirst();
                } else {
                    cbxListeLocataire.getSelectionModel().selectNext();

                }
            }
            // Refreshed because the payment just stored may have changed the tenant's overpayment
            // balance.
            detailsTropPercu(myLocataire);
        } else {
            MyAlert myAlertErreurReglement = new MyAlert(Alert.AlertType.ERROR, messageErreur, ButtonType.CLOSE);
            myAlertErreurReglement.showAndWait();
        }
    }

    /**
     * Méthode servant à calculer les objets liés à l'objet métier ReglementLocataire puis à l'insérer en
     * base de données.
     *
     */
    @Override
    protected void updateOrCreate() {

        /**
         * 
         * remplissage et insertion de l'objet métier ReglementLocataire
         */
        majObjReglementLocataire();
        /**
         * 
         * création des objets métiers LigneReglementLocataire puis remplissage et insertion de ces
         * derniers
         */
        majObjLigneReglementLocataire();

        /**
         * 
         * création des objets métiers des écritures comptables
         */
        MyAlert myAlert = null;
        // Builds the payment from the form, then one line per call line with a non-zero
        // allocation. When there are neither lines nor open calls, the user must confirm that the
        // whole amount goes to overpayment, and answering No leaves nothing stored.
        if (myReglementLocataire.getLesLignesReglement().isEmpty() && listeQuittancesARegler.isEmpty()) {
            myAlert = new MyAlert(Alert.AlertType.WARNING, "Etes vous certain de vouloir valider ce règlement ? Le montant passera en trop perçu.", ButtonType.YES, ButtonType.NO);
            myAlert.showAndWait();
        }
        if (myAlert == null || myAlert.getResult().equals(ButtonType.YES)) {
            // The standard origin is what later sends supprimer down its second deletion path.
            myReglementLocataire.setOrigine(OrigineReglement.REGLEMENT_STANDARD);
            // The object returned by create replaces the form's payment, so the lines and history
            // below use the stored payment.
            myReglementLocataire = DAOFactory.getReglementLocataireDAO().create(myReglementLocataire);
            reglementEnregistre = true;
            // Payment type 6 gets no creation entries here.
            if (myReglementLocataire.getLeTypePaiement().getNum()!=6){
                        myReglementComptaController.genererEcritureComptableCreation(myReglementLocataire);
                        myReglementComptaController.genererEcritureComptableCreationLigne(myReglementLocataire, myLocataire);
            }
            for (LigneReglementLocataire ligneReg : myReglementLocataire.getLesLignesReglement()) {
                // Positive allocations are stored as they are; a negative one is turned positive
                // first, for example -20.00 stored as 20.00, and a zero one is not stored.
                if (ligneReg.getMontantAffecte().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1) {
                    DAOFactory.getLigneReglementLocataireDAO().create(ligneReg);
                }
                if (ligneReg.getMontantAffecte().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == -1) {
                    ligneReg.setMontantAffecte(new BigDecimalCompta(BigDecimal.ZERO).subtract(ligneReg.getMontantAffecte()));
                    DAOFactory.getLigneReglementLocataireDAO().create(ligneReg);
                }
            }
            /*
             * Traitement quittances à régler
             */
            for (AppelARegler currentQAR : listeQuittancesARegler) {
                // Each listed call gets a status from paid plus newly allocated against its
                // amount: equal gives 2, below but not zero gives 1, anything else 0. For a 600.00
                // call with 200.00 paid, allocating 400.00 gives 2 and 100.00 gives 1.
                if (currentQAR.getMontantAffecte().add(currentQAR.getMontantPaye()).compareTo(currentQAR.getMontant()) == 0) {
                    DAOFactory.getReglementLocataireDAO().majQuittanceReglee(currentQAR, 2);
                } else if (currentQAR.getMontantAffecte().add(currentQAR.getMontantPaye()).compareTo(currentQAR.getMontant()) < 0 && currentQAR.getMontantAffecte().add(currentQAR.getMontantPaye()).compareTo(new BigDecimalCompta(BigDecimal.ZERO)) != 0) {
                    DAOFactory.getReglementLocataireDAO().majQuittanceReglee(currentQAR, 1);
                } else {
                    DAOFactory.getReglementLocataireDAO().majQuittanceReglee(currentQAR, 0);
                }
                //Gestion comptable
                if (myReglementLocataire.getLeTypePaiement().getNum()!=6){ //On ne déclenche pas la génération d'écriture pour une réaffectation de trop perçu
                    // The counterpart entry is generated for every listed call, even those this
                    // payment did not touch.
                    myReglementComptaController.genererEcritureContrepartie(currentQAR.getNum());
                }
            }
            /*
             * Traitement Historique
             */
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Nouveau règlement");
            myLigneHistorique.setIdObjetProp(Integer.toString(myReglementLocataire.getNum()));
            myLigneHistorique.setContenuProp(myLocataire.getCode() + " - " + myLocataire.getNom() + " " + myLocataire.getPrenom() + " - " + myReglementLocataire.getMontant() + " €");
            myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);
            // A payment type with no slip is validated at once, using the allocations still held
            // in the list.
            if (!myReglementLocataire.getLeTypePaiement().isAvecBordereau()) {
                autoValidationReglement();
                myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Ce règlement étant effectué par " + myReglementLocataire.getLeTypePaiement() + ", la validation du bordereau a été effectuée.", ButtonType.OK);
                myAlert.showAndWait();
            }
        }
    }

    private void eventAffectationAuto() {
        this.repartirMontant = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                tfResteAAffecter.setText(newValue);
                BigDecimalCompta reste = UtilForm.convertStringToBigDecimalCompta(tfResteAAffecter.getText());
                for (AppelARegler currentQAR : listeQuittancesARegler) {
                    Collections.sort(currentQAR.getListeLigneQuittance(), new QuittanceAReglerComparator());
                    for (AppelARegler currentLigneQAR : currentQAR.getListeLigneQuittance()) {
                        if (currentLigneQAR.getResteDu().compareTo(reste) > -1) {
                            currentLigneQAR.setMontantAffecte(reste);
                        } else {
                            currentLigneQAR.setMontantAffecte(currentLigneQAR.getResteDu());
                        }
                        reste = reste.subtract(currentLigneQAR.getMontantAffecte());
                    }
                }
                // recalculDeSomme then overwrites the remaining amount shown with the amount minus
                // the lines' allocations.
                recalculDeSomme();
            }
        };
        tfMontant.textProperty().addListener(this.repartirMontant);
    }

    /**
     * Manual mode: each amount change shows the new amount as still to allocate and zeroes every
     * allocation, so the user enters the amounts in the editable column.
     */
    private void eventAffectationManuel() {
        this.repartirMontant = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                tfResteAAffecter.setText(newValue);
                resetMontantsAffectes();
            }
        };
        tfMontant.textProperty().addListener(this.repartirMontant);
    }

    /**
     * Flips the table's editable state instead of reading the checkbox, then swaps the amount
     * listener to match the checkbox; the remove call always runs first so only one listener stays
     * attached.
     */
    @FXML
    private void affectationAuto() {
        treeTableView.setEditable(!treeTableView.isEditable());
        if (cbAffectationAuto.isSelected()) {
            tfMontant.textProperty().removeListener(repartirMontant);
            eventAffectationAuto();
        } else {
            tfMontant.textProperty().removeListener(repartirMontant);
            eventAffectationManuel();
        }
    }

    /**
     * Méthode servant à mettre à jour l'objet métier "ReglementLocataire" à insérer en base de données.
     *
     */
    private void majObjReglementLocataire() {
        // A new object is built on each save, so nothing from a previously displayed payment is
        // carried over.
        myReglementLocataire = new ReglementLocataire();
        myReglementLocataire.setNumCheque(tfNumCheque.getText());
        myReglementLocataire.setDateReglement(dpDateReglement.getValue());
        myReglementLocataire.setLeJournal((cbxJournal.getSelectionModel().getSelectedItem()));
        myReglementLocataire.setMontant(UtilForm.convertStringToBigDecimalCompta(tfMontant.getText()));
        // An amount above the total due marks the payment as overpayment, for example 350.00
        // against 300.00 due.
        if (myReglementLocataire.getMontant().compareTo(UtilForm.convertStringToBigDecimalCompta(tfTotalDu.getText())) > 0) {
            myReglementLocataire.setModeTropPercu(true);
        }
        myReglementLocataire.setTire(tfTitulaire.getText());
        myReglementLocataire.setBanque(tfBanque.getText());
        myReglementLocataire.setLeTypePaiement(cbxTypePaiement.getValue());
        myReglementLocataire.setLeLocataire(myLocataire);
    }

    /**
     * Méthode servant à mettre à jour les objets métiers "LigneReglementLocataire" à insérer en base de données.
     *
     */
    private void majObjLigneReglementLocataire() {
        // Each line points to its call line by number only, and lines with zero allocated are
        // skipped.
        for (AppelARegler currentQAR : listeQuittancesARegler) {
            for (AppelARegler currentLigneQAR : currentQAR.getListeLigneQuittance()) {
                if (!currentLigneQAR.getMontantAffecte().equals(new BigDecimalCompta(BigDecimal.ZERO))) {
                    LigneReglementLocataire myLigneReglementLocataire = new LigneReglementLocataire();
                    myLigneReglementLocataire.setLaLigneQuittance(new LigneAppel(currentLigneQAR.getNum()));
                    myLigneReglementLocataire.setLeReglement(myReglementLocataire);
                    myLigneReglementLocataire.setMontantAffecte(currentLigneQAR.getMontantAffecte());
                    myReglementLocataire.addLigneReglement(myLigneReglementLocataire);
                }
            }
        }
    }

    /**
     * Méthode servant à mettre à jour la {@link #treeTableView} selon un nouveau paramètre expanded.
     *
     * @param expanded valeur permettant de préciser si la treeTableView doit être expanded ou pas
     */
    private void majTreeTableView(boolean expanded) {
        // Rebuilds the tree from the list: call nodes take the expanded flag, lines are ordered by
        // ascending rubric number, and a call is marked totalite when its lines' allocations (null
        // counted as zero) equal its remaining due, for example 200.00 and 100.00 on a call with
        // 300.00 due.
        root.getChildren().clear();
        root.setExpanded(true);
        somme = new BigDecimalCompta(BigDecimal.ZERO);
        for (AppelARegler quittanceARegler : listeQuittancesARegler) {
            BigDecimalCompta montantAffecte = new BigDecimalCompta(BigDecimal.ZERO);
            TreeItem tiQuittanceARegler = new TreeItem(quittanceARegler);
            root.getChildren().add(tiQuittanceARegler);
            tiQuittanceARegler.setExpanded(expanded);
            Collections.sort(quittanceARegler.getListeLigneQuittance(), new Comparator<AppelARegler>() {
                @Override
                public int compare(AppelARegler o1, AppelARegler o2) {
                    if (o1.getNumRubrique() > o2.getNumRubrique()) {
                        return 1;
                    }
                    return -1;
                }
            });
            for (AppelARegler ligneQuittanceARegler : quittanceARegler.getListeLigneQuittance()) {
                tiQuittanceARegler.getChildren().add(new TreeItem(ligneQuittanceARegler));
                montantAffecte = montantAffecte.add(ligneQuittanceARegler.getMontantAffecte() == null ? new BigDecimalCompta(BigDecimal.ZERO) : ligneQuittanceARegler.getMontantAffecte());
            }
            if (quittanceARegler.getResteDu().equals(montantAffecte)) {
                quittanceARegler.setTotalite(true);
            } else {
                quittanceARegler.setTotalite(false);
            }
            // setTotalite(false) resets the lines of a partly allocated call to zero, so only
            // what stays allocated to the call is counted.
            somme=somme.add(quittanceARegler.getMontantAffecte());
        }
        // The amount still to allocate is the amount field minus somme, for example 500.00 minus
        // 350.00 giving 150.00.
        tfResteAAffecter.setText(UtilForm.convertBigDecimalComptaToString(UtilForm.convertStringToBigDecimalCompta(tfMontant.getText()).subtract(somme)));
    }

    /**
     * Méthode permettant de recalculer proprement la {@link #somme} et de l'afficher dans la
     * {@link #tfResteAAffecter}.
     *
     */
    private void recalculDeSomme() {
        // Sums the line-level allocations, treating null as zero, and shows the amount minus that
        // sum as still to allocate; for an amount of 500.00 with lines at 200.00 and 150.00 it
        // shows 150.00.
        somme = new BigDecimalCompta(BigDecimal.ZERO);
        for (AppelARegler quittanceARegler : listeQuittancesARegler) {
            BigDecimalCompta montantAffecte = new BigDecimalCompta(BigDecimal.ZERO);
            for (AppelARegler ligneQuittanceARegler : quittanceARegler.getListeLigneQuittance()) {
                montantAffecte = montantAffecte.add(ligneQuittanceARegler.getMontantAffecte() == null ? new BigDecimalCompta(BigDecimal.ZERO) : ligneQuittanceARegler.getMontantAffecte());
            }
            somme=somme.add(montantAffecte);
        }
        tfResteAAffecter.setText(UtilForm.convertBigDecimalComptaToString(UtilForm.convertStringToBigDecimalCompta(tfMontant.getText()).subtract(somme)));
    }

    /**
     * Méthode permettant de réinitialiser les montants affectés en retour à zéro.
     *
     */
    @FXML
    private void resetMontantsAffectes() {
        // Zeroes the allocation of every call and each of its lines, shows the full amount as
        // still to allocate, then rebuilds the tree.
        for (AppelARegler quittanceARegler : listeQuittancesARegler) {
            quittanceARegler.setMontantAffecte(new BigDecimalCompta(BigDecimal.ZERO));
            for (AppelARegler ligneQuittanceARegler : quittanceARegler.getListeLigneQuittance()) {
                ligneQuittanceARegler.setMontantAffecte(new BigDecimalCompta(BigDecimal.ZERO));
            }
        }
        tfResteAAffecter.setText(tfMontant.getText());
        majTreeTableView(false);
    }

    /**
     * Méthode permettant de calculer le Montants à régler à l'initialisation ou au reset.
     *
     */
    @FXML
    private void calculTotal() {
        // The amount is set twice, first to 0.00 and then to the sum of the calls' remaining due,
        // and each write fires the active listener; with calls due 250.00 and 120.00 the amount
        // becomes 370.00 and, in automatic mode, is spread over both.
        BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
        tfMontant.setText("0.00");
        for (AppelARegler quittanceARegler : listeQuittancesARegler) {
            total = total.add(quittanceARegler.getResteDu());
        }
        tfMontant.setText(UtilForm.convertBigDecimalComptaToString(total));
        recalculDeSomme();
    }

    /**
     * Fills the total due that valider and majObjReglementLocataire compare the amount against; it
     * is recomputed whenever the list of calls changes.
     */
    private void calculTotalDu() {
        BigDecimalCompta totalDu = new BigDecimalCompta(BigDecimal.ZERO);
        for (AppelARegler quittanceARegler : listeQuittancesARegler) {
            totalDu = totalDu.add(quittanceARegler.getResteDu());
        }
        tfTotalDu.setText(UtilForm.convertBigDecimalComptaToString(totalDu));
    }

    /**
     * Méthode permettant de cacher du TreeTableView la quittance à régler sélectionnée.
     *
     */
    @FXML
    private void cacherQuittanceARegler() {
        // Only a top-level call row, one with no mother call, can be hidden; it leaves the list
        // for this session but is not changed in the database, and selecting a call line does
        // nothing.
        if (treeTableView.getSelectionModel().getSelectedItem() != null) {
            AppelARegler currentQAR = treeTableView.getSelectionModel().getSelectedItem().getValue();
            if (currentQAR.getLaQuittanceMere() == null) {
                listeQuittancesARegler.remove(currentQAR);
                majTreeTableView(false);
                calculTotalDu();
            }
        }
    }

    /**
     * Méthode permettant de réinitialier le treeTableView selon la liste de toutes les quittances à
     * régler si l'utilisateur annule le cacherQuittanceARegler.
     *
     */
    @FXML
    private void annulerCacherQuittanceARegler() {
        // Reloading from the DAO brings back hidden calls but also drops every allocation made so
        // far.
        listeQuittancesARegler = DAOFactory.getReglementLocataireDAO().getListeQuittancesReglement(myLocataire, false);
        majTreeTableView(false);
        calculTotalDu();
    }

    /**
     * The pane's id serves as its expanded or collapsed state; expanding replays the fade and
     * enables the PDF and mail buttons, and hideing disables them again.
     */
    @FXML
    public void toolBarEditionDetailsShow() {
        if (vbToolBarEdition.getId().equals("notExpanded")) {
            ftToolBar.play();
            vbToolBarEdition.setId("expanded");
            btnExportPDF.setDisable(false);
            btnEnvoiMail.setDisable(false);
        }
    }

    @FXML
    public void toolBarEditionDetailsHide() {
        if (vbToolBarEdition.getId().equals("expanded")) {
            ftToolBar.play();
            vbToolBarEdition.setId("notExpanded");
            btnExportPDF.setDisable(true);
            btnEnvoiMail.setDisable(true);
        }
    }

    /**
     * The fade plays once over 400 ms from half to full opacity, and both toolbar handlers replay
     * it.
     */
    private void animation() {
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);

    }

    @FXML
    private void exportDOC(ActionEvent event) {
    }

    /**
     * Builds the receipt from the form's current values inside a task run through Tache, then
     * passes the société and agence as report parameters; the file is named from the payment
     * number and stored under the Proprietaires folder followed by the tenant's folder.
     */
    @FXML
    private void exportPDF(ActionEvent event) {
        Task taskPDF = new Task() {
            @Override
            protected Object call() throws Exception {
                updateMessage("Préparation du PDF...");
                RecuReglementLocataire recuReglementLocataire = majRecuReglementLocataire();
                List<RecuReglementLocataire> listToPrint = new ArrayList<>();
                listToPrint.add(recuReglementLocataire);
                HashMap parametres = new HashMap();
                parametres.put("Societe", SocieteController.getMySociete());
                parametres.put("Agence", SocieteController.getMyAgence());
                String chemin = File.separator + "Proprietaires" + myLocataire.getDossier();
                String nomPDF = "RecuReglement " + recuReglementLocataire.getNumReglement() + " ";
                String msg = ExportPDF.makePDF(PDF.getMyInstance().getRecuReglement(), nomPDF, chemin, listToPrint, parametres);
                updateMessage(msg);
                return true;
            }
        };

        Tache.pleaseWaitPDFPath(taskPDF);
    }

    /**
     * Needs at least one listed call. Opens the mail form in individual mode with an empty
     * recipient list, the fixed subject Reglement and the body of text type 7, and adds the tenant
     * only when its first email is not blank; txt is kept for okFromMailController.
     */
    @FXML
    private void envoiMail(ActionEvent event) {
        if (listeQuittancesARegler.size() != 0) {
            super.envoiMail(this, "Mailing reglements locataires");
            //Vide la liste des destinataires
            mailC.setListeDestinataires(new ArrayList<>());
            //Rempli le mode individuel pour ce destinataire unique
            mailC.setModeIndividuel();
            mailC.setWaitingForResponse(true);

            //objet fixe, message récupéré dans la db
            mailC.tfObjet.setText("Reglement");

            txt = DAOFactory.getTexteDAO().getTexteByType(7);
            mailC.htmlEdMessage.setHtmlText(txt.getTexte());
            //Ajoute le locataire si son mail est renseigné
            if (!myLocataire.getEmail1().trim().isEmpty()) {
                mailC.addDestinataire(myLocataire);
            }

            mailC.details((Mail) null);
        } else {
            MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Il n'y a aucun reglement à envoyer", ButtonType.OK);
            myAlert.showAndWait();
        }
    }

    /**
     * Runs after the user confirms the mail, so it relies on txt set by envoiMail, and it builds a
     * single mail for the tenant even in global mode.
     */
    @Override
    public void okFromMailController(Mail mailPartiel, ProgressIndicator indicatorControl, Label lblProgress) {
        try{
            List<Mail> mailsAEnvoyer = new ArrayList<>();
            lblProgress.textProperty().unbind();
            indicatorControl.setProgress(-1.0);
            Impaye impaye = new Impaye();

            BigDecimalCompta montantImpaye = new BigDecimalCompta(0.0);
            BigDecimalCompta montantAPayer = new BigDecimalCompta(0.0);
            BigDecimalCompta montantPaye = new BigDecimalCompta(0.0);
            BigDecimalCompta montantPourc = new BigDecimalCompta(0.0);
            // The unpaid figures cover the listed calls, and the percentage is unpaid over due
            // times 100 at five decimals, for example 150.00 unpaid of 600.00 due giving 25.
            for (AppelARegler appelARegler : listeQuittancesARegler) {
                montantImpaye = montantImpaye.add(appelARegler.getResteDu());
                montantAPayer = montantAPayer.add(appelARegler.getMontant());
                montantPaye = montantPaye.add(appelARegler.getMontantPaye());
            }
            montantPourc = new BigDecimalCompta(((montantImpaye.divide(montantAPayer, 5, 2)).multiply(new BigDecimalCompta(100.0))));
            impaye.setMontantImpaye(montantImpaye);
            impaye.setMontantAPayer(montantAPayer);
            impaye.setMontantPaye(montantPaye);
            impaye.setPourcMontantImpaye(montantPourc);
            impaye.setLocataire(myLocataire);
    
            List<Object> listeObjets = new ArrayList<>();
            listeObjets.add(myLocataire);
            listeObjets.add(impaye);
            // The tenant and these figures are given to the text's type so that Fusion can fill
            // the merge fields of the body.
            txt.getTypeTexte().setObjets(listeObjets);
    
            Mail mail = mailPartiel.clone();
                mail.setMessage(Fusion.fusionner(txt));
            //Faire 1 liste de destinataire par mail (même si mode Globale)
            List<Personne> listeDestinataires = new ArrayList<>();
            listeDestinataires.add(myLocataire);
            mail.setListeDestinataire(listeDestinataires);
            mailsAEnvoyer.add(mail);
            
            // Sending runs on its own thread, with the progress indicator and label bound to the
            // task.
            Task envoiMail = EnvoiMail.envoyerHTML(mailsAEnvoyer);
            indicatorControl.progressProperty().bind(envoiMail.progressProperty());
            lblProgress.textProperty().bind(envoiMail.messageProperty());
            new Thread(envoiMail).start();
    
        }catch(Exception ex){
            // The failure is reshown with a message naming the mail but keeps the original stack
            // trace.
            Exception e=new Exception("Erreur lors de l'envoi du mail."+mailPartiel);
            e.setStackTrace(ex.getStackTrace());
            ExceptionManager.showException(e);
        }

    }
    /**
     * The period runs from the earliest start to the latest end of the calls that have at least
     * one allocated line, and defaults to today when none has.
     */
    private RecuReglementLocataire majRecuReglementLocataire() {
        LocalDate dateDebut = null;
        LocalDate dateFin = null;
        for (AppelARegler currentQAR : listeQuittancesARegler) {
            for (AppelARegler currentLigneQAR : currentQAR.getListeLigneQuittance()) {
                if (currentLigneQAR.getMontantAffecte().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) != 0) {
                    if (dateDebut == null || dateDebut.isAfter(currentQAR.getDateDebut())) {
                        dateDebut = currentQAR.getDateDebut();
                    }
                    if (dateFin == null || dateFin.isBefore(currentQAR.getDateFin())) {
                        dateFin = currentQAR.getDateFin();
                    }
                }
            }
        }
        if (dateDebut == null) {
            dateDebut = LocalDate.now();
        }
        if (dateFin == null) {
            dateFin = LocalDate.now();
        }
        /*
         * Conversion du montant en lettres
         */
        String strMontant = tfMontant.getText();
        BigDecimalCompta montant = UtilForm.convertStringToBigDecimalCompta(tfMontant.getText());
        String montantEnLettres = "";
        // The amount text must use a dot as decimal separator with digits only on each side, or
        // Integer.parseInt throws. A single cents digit means tens, so 12.5 reads as 12 euros and
        // 50 centimes, and 1250.75 gives the words for 1250, euros et, the words for 75 and
        // centimes.
        String[] tabMontant = strMontant.split("\\.");
        String strEuros = tabMontant[0];
        int euros = Integer.parseInt(strEuros);
        if (tabMontant.length > 1) {
            String strCentimes = tabMontant[1];
            int centimes = Integer.parseInt(strCentimes);
            if (strCentimes.length() == 1) {
                centimes = centimes * 10;
            }
            montantEnLettres = FrenchNumberToWords.convert(euros) + " euros et " + FrenchNumberToWords.convert(centimes) + " centimes";
        } else {
            montantEnLettres = FrenchNumberToWords.convert(euros) + " euros";
        }
        /*
         * Création de l'objet
         */
        RecuReglementLocataire recuReglementLocataire = new RecuReglementLocataire();
        recuReglementLocataire.setLocataire(myLocataire);
        recuReglementLocataire.setDateDebut(UtilForm.convertDateToStringStandardFormat(dateDebut));
        recuReglementLocataire.setDateFin(UtilForm.convertDateToStringStandardFormat(dateFin));
        recuReglementLocataire.setLot(myLot);
        recuReglementLocataire.setMontant(montant);
        recuReglementLocataire.setStrMontant(montantEnLettres);
        
        // A new payment's receipt carries the number the next payment will get, and a stored
        // payment's receipt carries its own number.
        int numProchainReg = myReglementLocataire.getNum() != 0 ? myReglementLocataire.getNum() : DAOFactory.getReglementLocataireDAO().getNumProchainReglement();
        recuReglementLocataire.setNumReglement(numProchainReg);
        recuReglementLocataire.setTypePaiement(cbxTypePaiement.getValue());
        
        return recuReglementLocataire;
    }

    @Override
    public void makeMailMerging(String docName) {
        // Calling it always throws, since this form offers no mail merging into a document.
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Validates a just-stored payment alone: it is wrapped in a remise of its payment type, inside
     * a validation dated on the payment date and booked on its journal, and the remise is linked
     * back to that validation before the shared validation routine runs; a history line then
     * records the total.
     */
    private void autoValidationReglement() {
        LocalDate dateIntegration = myReglementLocataire.getDateReglement();
        TypePaiement leTypePaiement = myReglementLocataire.getLeTypePaiement();
        String infoLocataire = myLocataire.getNom() + " " + myLocataire.getPrenom() + " (" + myLocataire.getCode() + ")";
        ValidationReglementLocataireComptaController myValidationReglementComptaController = new ValidationReglementLocataireComptaController();
        // Computed from the allocations still in the list, which valider resets only after
        // updateOrCreate returns.
        BigDecimalCompta tropPercu = calculTropPercu();
        ValidationReglementLocataire validationReglementLocataire = new ValidationReglementLocataire(infoLocataire, myLocataire.getCode(), myLot.getCode(),
                myLot.getNum(), tropPercu, myReglementLocataire);
        validationReglementLocataire.setLeLocataire(myLocataire);
        List<ValidationReglementLocataire> listeReglementAValider = new ArrayList<>();
        listeReglementAValider.add(validationReglementLocataire);
        Remise remise = new Remise(leTypePaiement, listeReglementAValider);
        remise.setLesReglementsConcernesParRemise(listeReglementAValider);
        remise.setNumRemise(""); //non géré ici
        List<Remise> listeRemise = new ArrayList<>();
        listeRemise.add(remise);
        List<ValidationRemise> lesValidationsRemises = new ArrayList<>();
        ValidationRemise validationRemise = new ValidationRemise(dateIntegration, myReglementLocataire.getLeJournal(), listeRemise);
        lesValidationsRemises.add(validationRemise);
        remise.setLaValidationRemise(validationRemise);
        ValidationReglementLocataireController.validationReglement(lesValidationsRemises, myValidationReglementComptaController, true);
        myLigneHistorique.setDateNow();
        myLigneHistorique.setActionProp("Validation auto bordereau");
        myLigneHistorique.setIdObjetProp("");
        myLigneHistorique.setContenuProp("Total : " + myReglementLocataire.getMontant() + " €");
        myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);
    }

    private void requestFocus() {
        // Deferred with runLater so that focus goes to the tenant combo once the form is on
        // screen.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                cbxListeLocataire.requestFocus();
            }
        });
        // A click on the amount selects its whole text so a new figure replaces the old one.
        tfMontant.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                tfMontant.selectAll();
            }
        });
    }

    /**
     * Returns the same line-level total as recalculDeSomme, null counting as zero, without
     * touching the form.
     */
    private BigDecimalCompta calculMontantARegler() {
        BigDecimalCompta montantARegler = new BigDecimalCompta(BigDecimal.ZERO);
        for (AppelARegler quittanceARegler : listeQuittancesARegler) {
            BigDecimalCompta montantAffecte = new BigDecimalCompta(BigDecimal.ZERO);
            for (AppelARegler ligneQuittanceARegler : quittanceARegler.getListeLigneQuittance()) {
                montantAffecte = montantAffecte.add(ligneQuittanceARegler.getMontantAffecte() == null ? new BigDecimalCompta(BigDecimal.ZERO) : ligneQuittanceARegler.getMontantAffecte());
            }
            montantARegler = montantARegler.add(montantAffecte);
        }
        return montantARegler;
    }

    private BigDecimalCompta calculTropPercu() {
        // The overpayment is the payment amount minus what was allocated, never below zero: 500.00
        // with 420.00 allocated gives 80.00, while 400.00 with 420.00 allocated gives 0.00.
        BigDecimalCompta tropPercu = new BigDecimalCompta(myReglementLocataire.getMontant().subtract(calculMontantARegler()));
        if (tropPercu.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) <= 0) {
            tropPercu = new BigDecimalCompta(BigDecimal.ZERO);
        }
        return tropPercu;
    }
}
