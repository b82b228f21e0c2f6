/*
 * Drives a screen that lists, per tenant, the amounts held on the accounts ticked in a check list
 * over a date range, and exports them to PDF. At start-up the code builds the proprietor,
 * tenant-status and tenant combo boxes, fills the account list and sets the dates to the company's
 * accounting year. The tenant combo is rebuilt from the chosen proprietor and status, and its
 * selection is tracked in myLocataire. rechercher and genererPDF both call init to copy the
 * checked accounts and picker dates into fields before querying the ledger DAO. The table rows
 * then feed the on-screen total, the detail window opened by double-click and the tenant list of
 * the PDF.
 */
package fr.evlanex.gestion.sommesConservees;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.controlsfx.control.CheckListView;
import org.controlsfx.control.ToggleSwitch;

/**
 * FXML Controller class
 */
public class SommesConserveesController extends FicheController {

    /**
     * Helper created in dynamicController and given the form's grids, combos, table and date
     * pickers to resize.
     */
    private SommesConserveesDynamicController scDC;
    /**
     * Written in two places: majComboBoxLocataire stores the raw DAO list here, and rechercher
     * then replaces it with the tenants actually searched.
     */
    private List<MyIdentifiant> listeLocataire;
    /**
     * Result of the last tenant filtering, with the "Tous" entry (perNum 0) first; rechercher
     * copies it when every tenant is wanted.
     */
    private List<MyIdentifiant> locatairesFiltres = new ArrayList<>();
    private List<MyIdentifiant> listeProprietaire;
    /**
     * Checked accounts captured by init; the detail window and the PDF detail queries read this
     * field, not the check list itself.
     */
    private List<PlanComptable> listePlansChoisis;
    /**
     * Range used by searches and exports. It starts as the company's accounting year and is
     * replaced by a picker value only when that picker is not empty.
     */
    private LocalDate dateDebut;
    private LocalDate dateFin;
    @FXML
    private GridPane gpFiche;
    @FXML
    private DatePicker dpDebut;
    @FXML
    private DatePicker dpFin;
    @FXML
    private ComboBox<MyIdentifiant> cbxProprietaire;
    @FXML
    private ComboBox<MyIdentifiant> cbxLocataire;
    @FXML
    private ComboBox<String> cbxLocPartis;
    @FXML
    private Button btnRechercher;
    @FXML
    private TableView<LigneEcritureDetaillee> tvEcritures;
    @FXML
    private CheckListView<PlanComptable> lstTypesSommes;
    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colCodeLocataire;
    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colNomLocataire;
    @FXML
    private TableColumn<LigneEcritureDetaillee, BigDecimalCompta> colMontant;
    @FXML
    private GridPane gpToolBar;
    @FXML
    private VBox vbToolBarEdition;
    @FXML
    private Button btnExportDOC;
    @FXML
    private ImageView imgvDoc;
    @FXML
    private Button btnExportPDF;
    @FXML
    private ImageView imgvPdf;
    @FXML
    private GridPane gpDetails;
    @FXML
    private TextField tfTotal;
    @FXML
    private ToggleSwitch tgsZero;
    private AutoCompleteComboBoxListener autoCbxLoc;
    /**
     * Last non-null tenant picked in cbxLocataire; a perNum of 0 marks the "Tous" entry, meaning
     * every filtered tenant.
     */
    private MyIdentifiant myLocataire;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The superclass setup runs first, then the hooks; dynamicController and the combo setup
        // use the FXML-injected nodes, which are in place by the time initialize runs.
        super.initialize(url, rb);
        this.dynamicController();
        this.factoryDAO();
        this.eventForm();
        this.majComboBox();
        this.initialiseTV();
        // on initialise la date de debut et de fin de l'exercice dans les DatePicker
        this.dateDebut = SocieteController.getMySociete().getDebutExerciceComptable();
        this.dateFin = SocieteController.getMySociete().getFinExerciceComptable();
        this.dpDebut.setValue(SocieteController.getMySociete().getDebutExerciceComptable());
        this.dpFin.setValue(SocieteController.getMySociete().getFinExerciceComptable());
        // Builds ftToolBar, the fade that both tool bar handlers play.
        this.animation();
    }

    public void initialiseTV() {
        // Only accounts linked to a tenant code are offered, and all of them are checked at start,
        // so a first search covers every type of sum.
        this.lstTypesSommes.getItems().addAll(DAOFactory.getPlanComptableDAO().getListeCompteAssociatedWithCodeLocataire());
        this.lstTypesSommes.getCheckModel().checkAll();
        // Cell Factory
        colMontant.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(param.getValue().getMontantDebit()));
        colCodeLocataire.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getLeLocataire().getCode()));
        // The name column joins surname and first name with one space, e.g. nom "X" and prenom "Y"
        // give "X Y".
        colNomLocataire.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getLeLocataire().getNom() + " " + param.getValue().getLeLocataire().getPrenom()));
        // Single selection only; the double-click handler in eventForm works from the clicked row,
        // not from the selection model.
        this.tvEcritures.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
    }

    @Override
    protected void addGridPanesToClear() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void factoryDAO() {
    }

    @Override
    protected void majComboBox() {
        // Clearing first keeps repeated calls from duplicating the three choices.
        // majComboBoxLocataire compares the value text with "En place" and "Partis", and any other
        // value means all tenants.
        this.cbxLocPartis.getItems().clear();
        this.cbxLocPartis.getItems().add("Tous");
        this.cbxLocPartis.getItems().add("En place");
        this.cbxLocPartis.getItems().add("Partis");
        this.cbxLocPartis.getSelectionModel().selectFirst();
        this.listeProprietaire = DAOFactory.getProprietaireDAO().getListe();
        ObservableList<MyIdentifiant> cbxData = FXCollections.observableArrayList(this.listeProprietaire);
        // A built-in "Tous" entry with perNum 0 heads the proprietor list; majComboBoxLocataire
        // reads perNum 0 as no proprietor filter.
        MyIdentifiant ident = new MyIdentifiant();
        ident.setPerNum(0);
        ident.setAffichage("Tous");
        this.cbxProprietaire.getItems().add(ident);
        this.cbxProprietaire.getItems().addAll(cbxData);
        this.cbxProprietaire.getSelectionModel().selectFirst();

        // Attaches the auto-complete listener to the tenant combo, then fills that combo for the
        // default choices, "Tous" proprietor and "Tous" status.
        this.autoCbxLoc = new AutoCompleteComboBoxListener<>(this.cbxLocataire);
        this.majComboBoxLocataire();
    }

    @FXML
    private void majComboBoxLocataire() {
        this.cbxLocataire.getItems().clear();
        List<MyIdentifiant> listeLocataireFiltre = new ArrayList<>();
        // A nonzero perNum limits tenants to that proprietor; zero, the "Tous" entry, takes every
        // tenant.
        if (this.cbxProprietaire.getSelectionModel().getSelectedItem().getPerNum() != 0) {
            MyIdentifiant ident = new MyIdentifiant();
            ident.setPerNum(0);
            ident.setAffichage("Tous");
            listeLocataireFiltre.add(ident);

            this.listeLocataire = DAOFactory.getLocataireDAO().getListeByProprio(this.cbxProprietaire.getSelectionModel().getSelectedItem().getPerNum());
            for (MyIdentifiant loc : this.listeLocataire) {
                Habiter myHabiter = DAOFactory.getHabiterDAO().find(loc.getNum());
                // A tenant whose exit date is today or later counts as in place, and one before
                // today as gone. A tenant with no exit date counts as in place.
                if (this.cbxLocPartis.getValue().equals("En place")) {
                    if (myHabiter.getDateSortie() == null || !myHabiter.getDateSortie().isBefore(LocalDate.now())) {
                        listeLocataireFiltre.add(loc);
                    }
                } else if (this.cbxLocPartis.getValue().equals("Partis")) {
                    if (myHabiter.getDateSortie() != null && myHabiter.getDateSortie().isBefore(LocalDate.now())) {
                        listeLocataireFiltre.add(loc);
                    }
                } else {
                    listeLocataireFiltre.add(loc);
                }
            }
        } else {
            // All-tenants branch: it applies the same status filter as above to the full tenant
            // list.
            MyIdentifiant ident = new MyIdentifiant();
            ident.setPerNum(0);
            ident.setAffichage("Tous");
            this.listeLocataire = DAOFactory.getLocataireDAO().getListe();
            listeLocataireFiltre.add(ident);
            for (MyIdentifiant loc : this.listeLocataire) {
                Habiter myHabiter = DAOFactory.getHabiterDAO().find(loc.getNum());
                if (this.cbxLocPartis.getValue().equals("En place")) {
                    if (myHabiter.getDateSortie() == null || !myHabiter.getDateSortie().isBefore(LocalDate.now())) {
                        listeLocataireFiltre.add(loc);
                    }
                } else if (this.cbxLocPartis.getValue().equals("Partis")) {
                    if (myHabiter.getDateSortie() != null && myHabiter.getDateSortie().isBefore(LocalDate.now())) {
                        listeLocataireFiltre.add(loc);
                    }
                } else {
                    listeLocataireFiltre.add(loc);
                }
            }
        }
        // Stored at once, so rechercher, which calls this method and then reads the field, sees
        // the new list even though the combo is filled later.
        this.locatairesFiltres = listeLocataireFiltre;
        // The items are added on a later FX pulse; selecting the first one there fires the
        // selection listener, which sets myLocataire to the "Tous" entry. The clear above leaves
        // myLocataire unchanged because the listener ignores a null selection.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                ObservableList<MyIdentifiant> cbxData = FXCollections.observableArrayList(listeLocataireFiltre);
                SommesConserveesController.this.cbxLocataire.getItems().addAll(cbxData);
                SommesConserveesController.this.cbxLocataire.getSelectionModel().selectFirst();
            }
        });
    }

    @Override
    protected void dynamicController() {
        this.scDC = new SommesConserveesDynamicController();
        this.scDC.resizeForm(gpFiche, gpDetails, cbxProprietaire, cbxLocataire, tvEcritures, dpDebut, dpFin);
    }

    @Override
    protected void validator() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void eventForm() {
        // A raw listener, so the new value arrives as an Object and is type-checked before the
        // cast; null values, seen while the items are cleared, keep the previous tenant.
        this.cbxLocataire.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue ov, Object t, Object t1) {
                // si un locataire est sélectionné, on le mémorise
                if (t1 != null && t1 instanceof MyIdentifiant) {
                    myLocataire = (MyIdentifiant) t1;
                }
            }
        });
        // on gere les doubles click sur la liste
        this.tvEcritures.setRowFactory(table -> {
            TableRow<LigneEcritureDetaillee> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    LigneEcritureDetaillee ligne = row.getItem();
                    // je recherche la fiche selectionnée puis je la charge
                    FXMLLoader loader = new FXMLLoader();
                    loader.setLocation(getClass().getResource("/fr/evlanex/gestion/sommesConservees/sommesConserveesDetail.fxml"));
                    GridPane view = new GridPane();
                    // If loading fails, the exception is shown and the empty GridPane created
                    // above becomes the scene root.
                    try {
                        view = loader.<GridPane>load();
                    } catch (IOException ex) {
                        ExceptionManager.showException(ex);
                    }
                    SommesConserveesDetailController scdController = loader.<SommesConserveesDetailController>getController();
                    // Initialisation de la fenetre de détail
                    Stage stage = new Stage();
                    // Rajout de l'icône du logiciel
                    stage.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
                    Scene scene = new Scene(view);
                    stage.setScene(scene);
                    stage.setTitle("Details des sommes conservées");
                    stage.toFront();
                    stage.setFullScreen(false);
                    stage.setResizable(true);
                    stage.setMinHeight(600);
                    stage.setMinWidth(800);
                    stage.show();
                    // je transmets les données
                    scdController.fill(dateDebut, dateFin, ligne.getLeLocataire(), listePlansChoisis);
                }
            });
            return row;
        });
    }

    /**
     * Sums the debit amounts of the rows now in the table; an empty table gives zero. Runs after
     * every search, including when no account type is checked.
     */
    public void calculTotal() {
        BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
        for (LigneEcritureDetaillee ligne : this.tvEcritures.getItems()) {
            total = total.add(ligne.getMontantDebit());
        }
        this.tfTotal.setText(UtilForm.convertBigDecimalComptaToString(total));
    }

    @Override
    protected void historiqueUtilisateur() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void updateOrCreate() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Copies the search inputs into fields: the checked accounts, and each date only when its
     * picker holds a value, so a cleared picker keeps the previous date.
     */
    public void init() {
        this.listePlansChoisis = this.lstTypesSommes.getCheckModel().getCheckedItems();
        // Gestion des dates
        if (this.dpDebut.getValue() != null) {
            this.dateDebut = this.dpDebut.getValue();
        }
        if (this.dpFin.getValue() != null) {
            this.dateFin = this.dpFin.getValue();
        }
    }

    @FXML
    private void rechercher(ActionEvent event) {
        // With no account ticked, the table is emptied and the total falls to zero.
        if (!this.lstTypesSommes.getCheckModel().getCheckedItems().isEmpty()) {
            this.init();
            tvEcritures.getItems().clear();
            tvEcritures.refresh();
            // perNum 0 means "Tous": the tenant list is rebuilt with the current filters, and
            // every filtered tenant, the "Tous" entry included, goes to the query. Otherwise only
            // the chosen tenant does.
            if (this.myLocataire.getPerNum() == 0) {
                this.majComboBoxLocataire();
                this.listeLocataire = new ArrayList<>(this.locatairesFiltres);
            } else {
                this.listeLocataire = new ArrayList<>();
                this.listeLocataire.add(myLocataire);
            }
            ObservableList<LigneEcritureDetaillee> ligneEcritureDetailleeListDao = FXCollections.observableArrayList();
            // The last argument is the state of the zero switch, passed to the DAO as it stands.
            ligneEcritureDetailleeListDao.addAll(DAOFactory.getLigneEcritureDAO().getListeSommesConservees(dateDebut, dateFin, this.listeLocataire, this.listePlansChoisis, this.tgsZero.isSelected()));
            // Rows are ordered by tenant surname only.
            ligneEcritureDetailleeListDao.sort(Comparator.comparing(o -> o.getLeLocataire().getNom()));
            tvEcritures.setItems(ligneEcritureDetailleeListDao);
        } else {
            this.tvEcritures.getItems().clear();
        }
        this.calculTotal();
    }

    @FXML
    private void genererPDF(ActionEvent event) {
        // The export work is wrapped in a Task so it can post a message and progress; the task is
        // handed to Tache.pleaseWait at the end.
        Task task = new Task() {
            @Override
            protected Object call() throws Exception {
                this.updateMessage("Préparation du PDF");
                if (!SommesConserveesController.this.lstTypesSommes.getCheckModel().getCheckedItems().isEmpty()) {
                    SommesConserveesController.this.init();
                    // Report parameters: the formatted range, three account labels and three
                    // totals, keyed _planComptable1 to 3 and _total1 to 3.
                    HashMap params = new HashMap<>();
                    // Création des objets pour les totaux
                    BigDecimalCompta total1 = new BigDecimalCompta(BigDecimal.ZERO);
                    BigDecimalCompta total2 = new BigDecimalCompta(BigDecimal.ZERO);
                    BigDecimalCompta total3 = new BigDecimalCompta(BigDecimal.ZERO);
                    params.put("_dpDebut", UtilForm.convertDateToStringStandardFormat(SommesConserveesController.this.dateDebut));
                    params.put("_dpFin", UtilForm.convertDateToStringStandardFormat(SommesConserveesController.this.dateFin));
                    // Three label slots are always filled; with two checked accounts A and B the
                    // labels are A, B and an empty string, so every key is present.
                    for (int i = 0; i < 3; i++) {
                        String affichage = "";
                        if (i < SommesConserveesController.this.lstTypesSommes.getCheckModel().getCheckedItems().size()
                                && SommesConserveesController.this.lstTypesSommes.getCheckModel().getCheckedItems().get(i) != null){
                            affichage = SommesConserveesController.this.lstTypesSommes.getCheckModel().getCheckedItems().get(i).getAffichage();
                        }
                        params.put("_planComptable" + (i + 1), affichage);
                    }
                    ArrayList sommes = new ArrayList<>();
                    // Je recherche pour tous les locataires trouvés dans le tableau
                    List<MyIdentifiant> listeLoc = new ArrayList<>();
                    // Tenants come from the current table rows, so the PDF follows the last search
                    // and does not run it again; only perNum is set on these identifiers.
                    for (LigneEcritureDetaillee led : SommesConserveesController.this.tvEcritures.getItems()) {
                        MyIdentifiant ident = new MyIdentifiant();
                        ident.setPerNum(led.getLeLocataire().getNum());
                        listeLoc.add(ident);
                    }
                    // si le locataire est renseigné alors je ne fais que celui là.
                    if (SommesConserveesController.this.myLocataire != null && SommesConserveesController.this.myLocataire.getNum() != 0) {
                        listeLoc = new ArrayList<>();
                        listeLoc.add(SommesConserveesController.this.myLocataire);
                    }
                    int i = 0;
                    int nbSommes = 0;
                    // Je vais générer les tableaux d'entrée de paramètres dans une liste
                    // Recherche pour les propriétaires
                    for (MyIdentifiant ident : listeLoc) {
                        i++;
                        // Progress is the number of tenants handled over the total, e.g. 3 of 12
                        // gives a quarter.
                        this.updateProgress(i, listeLoc.size());
                        SommesConservees somme = new SommesConservees();
                        // Je récupère le propriétaire pour le locataire
                        Proprietaire pro = DAOFactory.getProprietaireDAO().getProprietaireByLocataire(ident.getPerNum());
                        somme.setProprietaire(pro);
                        // A tenant with no proprietor adds nothing to the report.
                        if (pro != null) {
                            // The proprietor account is looked up with "411200" and the code
                            // prefixed by "0000", e.g. code "12" gives "000012"; its balance is
                            // taken at the end date.
                            PlanComptable pcoProprietaire = DAOFactory.getPlanComptableDAO().find("411200", "0000" + pro.getCode());
                            somme.setSoldeProprietaire(DAOFactory.getLigneEcritureDAO().getSoldeCompte(pcoProprietaire.getNumPlanComptable(), SommesConserveesController.this.dateFin));
                            // When sommes already holds an equal entry, that entry is reused, so
                            // tenants of one proprietor share one group and its totals keep
                            // growing.
                            if (sommes.contains(somme)) {
                                somme = (SommesConservees) sommes.get(sommes.indexOf(somme));
                            }
                            // Je rajoute un locataire
                            Locataire loc = DAOFactory.getLocataireDAO().find(ident.getPerNum());
                            SommesConserveesDetails details = new SommesConserveesDetails();
                            details.setLocataire(loc);
                            details.setListeEcriture(DAOFactory.getLigneEcritureDAO().getListeSommesConserveesDetail(SommesConserveesController.this.dateDebut, SommesConserveesController.this.dateFin, loc, SommesConserveesController.this.listePlansChoisis));
                            // Tenants with no lines in the range are skipped and touch neither the
                            // group nor the totals.
                            if (!details.getListeEcriture().isEmpty()) {
                                somme.getListeSommesConserveesDetails().add(details);
                                for (LigneEcritureDetaillee ligne : details.getListeEcriture()) {
                                    details.setTotalLocataire(details.getTotalLocataire().add(ligne.getMontantDebit()));
                                    // Each line's debit goes to the total of the first, second or
                                    // third checked account it matches, in the same order as the
                                    // _planComptable labels. Lines of any further checked account
                                    // count only in the tenant and proprietor totals.
                                    if (ligne.getLePlanComptableGeneral().getNumPlanComptable() == SommesConserveesController.this.lstTypesSommes.getCheckModel().getCheckedItems().get(0).getNumPlanComptable()) {
                                        total1 = total1.add(ligne.getMontantDebit());
                                    } else if (ligne.getLePlanComptableGeneral().getNumPlanComptable() == SommesConserveesController.this.lstTypesSommes.getCheckModel().getCheckedItems().get(1).getNumPlanComptable()) {
                                        total2 = total2.add(ligne.getMontantDebit());
                                    } else if (ligne.getLePlanComptableGeneral().getNumPlanComptable() == SommesConserveesController.this.lstTypesSommes.getCheckModel().getCheckedItems().get(2).getNumPlanComptable()) {
                                        total3 = total3.add(ligne.getMontantDebit());
                                    }
                                }
                                // The proprietor total grows by this tenant's total on each pass,
                                // including when the group was reused.
                                somme.setTotalProprietaire(somme.getTotalProprietaire().add(details.getTotalLocataire()));
                            }
                            if (!somme.getListeSommesConserveesDetails().isEmpty()) {
                                // A group is added once; nbSommes counts the distinct groups.
                                if (!sommes.contains(somme)) {
                                    nbSommes++;
                                    sommes.add(somme);
                                }
                            }
                        }
                    }
                    params.put("_total1", total1);
                    params.put("_total2", total2);
                    params.put("_total3", total3);
                    String name = "SommesConservees";
                    String dir = DirDocGeneraux.SommesConservees.name();
                    // makePDF builds the report from the grouped list and the parameters, and its
                    // returned message is passed to Tache.executePDF.
                    String msg = ExportPDF.makePDF(name, name, dir, sommes, params);
                    Tache.executePDF(msg);
                }
                return true;
            }

        };
        Tache.pleaseWait(task);
    }

    @FXML
    public void toolBarEditionDetailsShow() {
        // The tool bar's id serves as the state flag, going from "notExpanded" to "expanded" and
        // enabling the PDF button; a call while already expanded does nothing.
        if (this.vbToolBarEdition.getId().equals("notExpanded")) {
            this.ftToolBar.play();
            this.vbToolBarEdition.setId("expanded");
            this.btnExportPDF.setDisable(false);
        }
    }

    @FXML
    public void toolBarEditionDetailsHide() {
        // Mirror of the show handler: it plays the same fade, resets the id and disables the PDF
        // button again.
        if (this.vbToolBarEdition.getId().equals("expanded")) {
            this.ftToolBar.play();
            this.vbToolBarEdition.setId("notExpanded");
            this.btnExportPDF.setDisable(true);
        }
    }

    private void animation() {
        // A 400 ms fade of the tool bar from half to full opacity, run once.
        this.ftToolBar = new FadeTransition(Duration.millis(400), this.gpToolBar);
        this.ftToolBar.setFromValue(0.5);
        this.ftToolBar.setToValue(1);
        this.ftToolBar.setCycleCount(1);
        this.ftToolBar.setAutoReverse(true);
    }
}
