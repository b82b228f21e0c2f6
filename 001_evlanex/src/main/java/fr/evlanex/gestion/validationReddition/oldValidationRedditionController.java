/*
 * Validates a saved preparation of owner payouts (redditions) and writes the matching bookkeeping.
 * The saved preparation list is reloaded and filtered by the chosen payment type. Validation turns
 * each shown row into a persisted RedditionOld, and oldValidationRedditionComptaController writes
 * bank, owner and fee entries for it. Non-grouped payment types get those entries per row; grouped
 * ones get amounts summed in the loop and written once afterwards. The payment type, bank journal
 * and validation date feed every entry. Afterwards the remaining preparations are saved back or
 * the saved list is deleted, a history line is inserted, and the same selected rows can feed a
 * SEPA XML file or a PDF transfer slip.
 */
package fr.evlanex.gestion.validationReddition;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.exception.EVLANEXException;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.historique.LigneHistoriqueDAO;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.sepa.SepaUtils03;
import fr.evlanex.app.sepa.SepaUtils07;
import fr.evlanex.app.tableview.EditableStringCell;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.CMDTools;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.preparationReddition.SerializableListPrepaReddition;
import fr.evlanex.gestion.preparationReddition.oldPreparationReddition;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.reddition.RedditionOld;
import fr.evlanex.gestion.reddition.oldDetailReddition;
import fr.evlanex.gestion.reddition.oldLibManuelReddition;
import fr.evlanex.gestion.reddition.oldLigneReddition;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.animation.FadeTransition;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Accordion;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import javafx.util.Duration;

/**
 * listValidRedd is the master list loaded once from the saved preparation; the table only ever
 * holds filtered copies of it, so selection flags changed on its elements are seen by both.
 */
public class oldValidationRedditionController extends FicheController {

//DEBUT GESTION DES FXML
    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpFiltre;
    @FXML
    private GridPane gpDetails;
    @FXML
    private GridPane gpToolBar;
    //TABLE VIEW
    @FXML
    private TableView<oldPreparationReddition> tvListeValidRedd;
    @FXML
    private TableColumn<oldPreparationReddition, Boolean> colSelect;
    @FXML
    private TableColumn<oldPreparationReddition, String> colProprietaire;
    @FXML
    private TableColumn<oldPreparationReddition, String> colRegroupement;
    @FXML
    private TableColumn<oldPreparationReddition, BigDecimalCompta> colMontant;
    @FXML
    private TableView<oldLibManuelReddition> tvProCheque;
    @FXML
    private TableColumn<oldLibManuelReddition, String> colNomProCheque;
    @FXML
    private TableColumn<oldLibManuelReddition, String> colLibManuelProCheque;
    @FXML
    private TableColumn<oldLibManuelReddition, BigDecimalCompta> colMontantProCheque;
    //CTRL
    @FXML
    private VBox vbToolBarEdition;
    @FXML
    private HBox hbVirement;
    @FXML
    private Button btnExportDOC;
    @FXML
    private Button btnExportPDF;
    @FXML
    private TitledPane tpProCheque;
    @FXML
    private TitledPane tpProVirement;
    @FXML
    private TitledPane tpProChequeAuto;
    @FXML
    private TextFieldLimited tfNumPremierCheque;
    @FXML
    private TextFieldLimited tfNumDernierCheque;
    @FXML
    private TextField tfMontantTotal;
    @FXML
    private ComboBox<Journal> cbxJournal;
    @FXML
    private ComboBox<TypePaiement> cbxTypePaiement;
    @FXML
    private DatePickerSmart dpDateValidation;
    @FXML
    private DatePickerSmart dpDateVirement;
    @FXML
    private Accordion accDetailsValidationCheq;
    @FXML
    private Accordion accDetailsValidationVire;
    @FXML
    private ImageView imgvDoc;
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
    private Button btnGenererSepa;
    //FIN GESTION DES FXML
    //DEBUT GESTION DES DAO
    private DAO<oldPreparationReddition> myPreparationRedditionDao;
    /**
     * Payment types loaded here are narrowed in majComboBox to those whose type string contains
     * "P".
     */
    private DAO<TypePaiement> myTypePaiementDao;
    private DAO<RedditionOld> myRedditionDao;
    private LigneHistoriqueDAO myLigneHistoriqueDao;
    //FIN GESTION DES DAO
    //DEBUT GESTION CONTROLLER

    private List<oldPreparationReddition> listValidRedd = new ArrayList<>();
    /**
     * Cheque rows built by checkPrepaRedd for owners whose payment type number is 1, each with an
     * editable label prefilled with "N° ". The rows are shown in tvProCheque only while the
     * selected payment type number is 1.
     */
    private List<oldLibManuelReddition> listLibManRedd = new ArrayList<>();
    /**
     * Created last in initialize; it keeps the entry it wrote most recently, and getMyEcriture()
     * is read after each write to link tenant payments to that entry number.
     */
    private oldValidationRedditionComptaController myOldValidationRedditionComptaController;
    /**
     * Prepared once by historiqueUtilisateur, then reused; each insert replaces it with the object
     * returned by the DAO.
     */
    private LigneHistorique myLigneHistorique;
    //FIN GESTION DES CONTROLLER

    //DEBUT GESTION DE LA COMPTABILITE
    private BigDecimalCompta totalBanque;
    /**
     * The three accumulators, together with totalBanque above, are reset to zero at the start of
     * valider. They only grow when the payment type is grouped and are consumed by
     * gestionEcritureComptableGroupee after the loop.
     */
    private BigDecimalCompta totalHono;
    private BigDecimalCompta totalTVAHono;
    //FIN GESTION DE LA COMPTABILITE

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The order matters: majComboBox must fill and select cbxTypePaiement before
        // checkPrepaRedd and filtrageTvPrepRedd read its value. checkPrepaRedd must fill
        // listValidRedd before the first filtering, and animation must create the fade used by the
        // toolbar handlers.
        super.initialize(url, rb);
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        dynamicController();
        validator();
        historiqueUtilisateur();
        initTvListeValidRedd();
        initTvProCheque();
        checkPrepaRedd();
        filtrageTvPrepRedd(null);
        initControls();
        comptaController();
        animation();
    }

    // Assignation des Daos
    @Override
    protected void factoryDAO() {
        myPreparationRedditionDao = DAOFactory.getOldPreparationRedditionDAO();
        myTypePaiementDao = DAOFactory.getTypePaiementDAO();
        myRedditionDao = DAOFactory.getOldRedditionDAO();
        myLigneHistoriqueDao = DAOFactory.getLigneHistoriqueDAO();
    }

    @Override
    protected void majComboBox() {
        //Remplissage de la comboBox des TypePaiement
        cbxTypePaiement.getItems().addAll(myTypePaiementDao.getListeObj());
        // The combo box is switched to a filtered view of the items just added, keeping only
        // payment types whose type code contains "P". selectFirst then picks the first entry of
        // that view.
        cbxTypePaiement.setItems(cbxTypePaiement.getItems().filtered(new Predicate<TypePaiement>() {
            @Override
            public boolean test(TypePaiement t) {
                return t.getType().contains("P");
            }
        }));
        cbxTypePaiement.getSelectionModel().selectFirst();
        //Remplissage de la comboBox des Journaux
        cbxJournal.setItems(FXCollections.observableArrayList(DAOFactory.getJournalDAO().getListeJournauxBanque()));
        // Looks up the code of the favourite journal in the default bank category and selects the
        // bank journal with the same code. If none matches, no journal is selected and
        // cbxJournal.getValue() stays null.
        String codeJournalBanque = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.BANQUEPARDEFAUT).getCode();
        for (Journal currentJournal : cbxJournal.getItems()) {
            if (currentJournal.getCode().equals(codeJournalBanque)) {
                cbxJournal.getSelectionModel().select(currentJournal);
                break;
            }
        }
    }

    @Override
    protected void dynamicController() {
        // Sizing of the form and its two combo boxes is delegated to the dynamic controller, given
        // the grid panes and the list of grids.
        oldValidationRedditionDynamicController validReddDC = new oldValidationRedditionDynamicController();
        validReddDC.resizeForm(gpFiche, gpDetails, gpFiltre, listGp, cbxTypePaiement, cbxJournal);
    }

    private void initTvListeValidRedd() {
        // Owner cells show last name and first name joined by one space; the grouping column shows
        // the lot's co-ownership number.
        colProprietaire.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLeProprietaire().getNom() + " " + cellData.getValue().getLeProprietaire().getPrenom()));
        colRegroupement.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLeLot().getNumeroCopro()));
        colMontant.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getMontant()));
        // Each checkbox cell is bound to the selectedProperty of the row at the same index in the
        // table's current items, so ticking it changes the preparation object itself.
        colSelect.setCellFactory(new Callback<TableColumn<oldPreparationReddition, Boolean>, TableCell<oldPreparationReddition, Boolean>>() {
            @Override
            public TableCell<oldPreparationReddition, Boolean> call(TableColumn<oldPreparationReddition, Boolean> column) {
                CheckBoxTableCell<oldPreparationReddition, Boolean> ctCell = new CheckBoxTableCell<oldPreparationReddition, Boolean>();
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        return tvListeValidRedd.getItems().get(index).selectedProperty();
                    }
                });
                return ctCell;
            }
        });
        // The selection column is hidden, so selection cannot be changed from this table. Rows
        // only appear here when already selected, because filtrageTvPrepRedd keeps selected rows
        // only.
        colSelect.setVisible(false);
        tvListeValidRedd.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    private void initTvProCheque() {
        colNomProCheque.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLeProprietaire().getNom()+" "+cellData.getValue().getLeProprietaire().getPrenom()));
        colLibManuelProCheque.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLeLibelle()));
        // Labels are editable; the commit handler writes the new text into the row object. That
        // object is shared with listLibManRedd, because the table's list is built from that list's
        // elements.
        colLibManuelProCheque.setCellFactory(column -> new EditableStringCell<>());
        colLibManuelProCheque.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<oldLibManuelReddition, String>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<oldLibManuelReddition, String> event) {
                event.getRowValue().setLeLibelle(event.getNewValue());
            }
        });
        colMontantProCheque.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getLeMontant()));
        tvProCheque.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

    }

    private void initControls() {
        // Both the validation date and the transfer date default to today.
        dpDateValidation.setValue(LocalDate.now());
        dpDateVirement.setValue(LocalDate.now());
    }

    //DEBUT GESTION DES BOUTONS
    @FXML
    private void valider(ActionEvent event) {
        // Accumulators are reset on each run so that amounts from an earlier validation in the
        // same screen are not carried into the grouped entries.
        totalBanque = new BigDecimalCompta(BigDecimal.ZERO);
        totalHono = new BigDecimalCompta(BigDecimal.ZERO);
        totalTVAHono = new BigDecimalCompta(BigDecimal.ZERO);
        boolean isValid = false;
        //Sauvegarde auto des ecritures
        SauvegardeController.doSvgAutoMetierCompta("ValidationReddition");
        //Copie des préparations affichées à valider
        List<oldPreparationReddition> linkedListValidRedd = new LinkedList<>(tvListeValidRedd.getItems());
        Iterator<oldPreparationReddition> it = linkedListValidRedd.iterator();
        List<RedditionOld> listeRedditionsValidees = new ArrayList<>();
        while (it.hasNext()) {
            final oldPreparationReddition prepRedd = it.next();
            //Création de l'objet Reddition
            RedditionOld myReddition = new RedditionOld(prepRedd);
            //Création en base
            myRedditionDao.create(myReddition);
            //Désélectionne la préparation
            prepRedd.setSelected(false);
            //Maj de l'objet Réddition avec les données des autres TbView et Combobox
            myReddition = majObjetReddition(myReddition);
            //Récupération du plan comptable du propriétaire
            Proprietaire myProprio = myReddition.getLeProprietaire();
            // Falls back to the principal person's chart of accounts when the owner has none or
            // its number is 0.
            PlanComptable myPlanComptableProprio = DAOFactory.getProprietaireDAO().getPlanComptableByProprio(myProprio.getNum());
            //S'il n'a pas de compte, on appelle le plan comptable du mandant (du principal)
            if (myPlanComptableProprio == null || myPlanComptableProprio.getNumPlanComptable() == 0) {
                myPlanComptableProprio = DAOFactory.getProprietaireDAO().getPlanComptableByProprio(myProprio.getPersonnePrincipale().getNum());
            }
            //Création de l'écriture comptable
            gestionEcritureComptableBanqueProprietaire(myReddition, myPlanComptableProprio); {
                isValid = true;
            }
            //MAJ de l'objet ReglementLocataire
            gestionEcritureComptableContrepartie(prepRedd);
            //Création de l'écriture des honoraires
            gestionEcritureComptableHonoraires(myReddition, myPlanComptableProprio);
            listeRedditionsValidees.add(myReddition);
        }
        // Grouped entries are written once after the loop, from the totals the per-row steps
        // accumulated.
        gestionEcritureComptableGroupee(listeRedditionsValidees);
        //Mise à jour des TV
        filtrageTvPrepRedd(null);
        filtrageTvProCheque();
        //Sauvegarde de la liste des préparations sauf celles qui ont été validées
        gestionHistorique(linkedListValidRedd, isValid);
    }

    /**
     * A preparation still selected in listValidRedd was not part of this run, for example one of
     * another payment type. Example: two transfer rows and one cheque row, validated while the
     * type is transfer, leave the cheque row selected; the two transfer rows are removed, the list
     * of one is saved back and "Validation partielle" is logged. With nothing left selected, the
     * saved preparation is deleted and "Validation totale" is logged.
     */
    private void gestionHistorique(List<oldPreparationReddition>
            linkedListValidRedd, boolean isValid) {
        //Vérifie si les réddition groupées ont bien été validées
        boolean reddAValider = false;
        for (oldPreparationReddition prepRedd : listValidRedd) {
            if (prepRedd.getSelected()) {
                reddAValider = true;
            }
        }
        if (reddAValider) {
            listValidRedd.removeAll(linkedListValidRedd);
            DAOFactory.getOldPreparationRedditionDAO().sauvePrepaReddition(listValidRedd);
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Validation partielle");
            myLigneHistorique.setIdObjetProp("");
            myLigneHistorique.setContenuProp("Type paiement redditions : " + cbxTypePaiement.getValue() + " - Journal : " + cbxJournal.getValue());
            myLigneHistorique = myLigneHistoriqueDao.insertLigneHistorique(myLigneHistorique);
        } else {
            DAOFactory.getOldPreparationRedditionDAO().deletePrepaReddition();
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Validation totale");
            myLigneHistorique.setIdObjetProp("");
            myLigneHistorique.setContenuProp("Type paiement redditions : " + cbxTypePaiement.getValue() + " - Journal : " + cbxJournal.getValue());
            myLigneHistorique = myLigneHistoriqueDao.insertLigneHistorique(myLigneHistorique);
        }
        // The closing message depends only on isValid, that is whether any row was processed.
        if (!isValid) {
            MyAlert alertValidRedd = new MyAlert(Alert.AlertType.ERROR,
                    "Aucune reddition sélectionnée.",
                    ButtonType.CLOSE);
            alertValidRedd.showAndWait();
        } else {
            MyAlert alertValidReddOk = new MyAlert(Alert.AlertType.INFORMATION,
                    "Validation effectuée.",
                    ButtonType.OK);
            alertValidReddOk.showAndWait();
        }
    }

    /**
     * Runs only for grouped payment types with at least one validated reddition. It writes one
     * group header, one owner line per reddition, one bank line for totalBanque, then one fee
     * header and fee line from the fee totals, and finally one owner fee line per reddition.
     */
    private void gestionEcritureComptableGroupee(List<RedditionOld>
            listeRedditionsValidees) {
        if (cbxTypePaiement.getValue().isGroupe() && !listeRedditionsValidees.isEmpty()) {
            //        Création de l'écriture comptable d'entête pour les redditions
            myOldValidationRedditionComptaController.genererEcritureComptableCreationGroupe(cbxJournal.getValue(), dpDateValidation.getValue());
            for (RedditionOld redditionValidee : listeRedditionsValidees) {
                Proprietaire myProprio = redditionValidee.getLeProprietaire();
                // Here the chart of accounts comes from PlanComptableDAO.find, with a fallback to
                // the principal person only when the result is null.
                PlanComptable myPlanComptableProprio = DAOFactory.getPlanComptableDAO().find(myProprio);
                if (myPlanComptableProprio == null) {
                    myPlanComptableProprio = DAOFactory.getPlanComptableDAO().find(myProprio.getPersonnePrincipale());
                }
//        Création des écritures comptables des lignes des redditions
                myOldValidationRedditionComptaController.genererEcritureComptableCreationLigneProprietaire(redditionValidee, myPlanComptableProprio);
//                MAJ de la reddition dans le règlement locataire
                for (oldDetailReddition oldDetailReddition : redditionValidee.getLesDetailsReddition()) {
                    for (oldLigneReddition oldLigneReddition : oldDetailReddition.getLesLignesReddition()) {
                        // Each tenant payment behind the reddition's lines is linked to the entry
                        // number the compta controller holds after writing this owner line.
                        DAOFactory.getReglementLocataireDAO().majRedditionValidee(oldLigneReddition.getNumQui(), myOldValidationRedditionComptaController.getMyEcriture().getNum());
                    }
                }
            }
            //        Création des écritures comptables des lignes de banque
            myOldValidationRedditionComptaController.genererEcritureComptableCreationLigneBanqueGroupe(totalBanque, cbxTypePaiement.getValue(), dpDateValidation.getValue());
            //        Création de l'écriture comptable d'entête pour les honoraires
            myOldValidationRedditionComptaController.genererEcritureComptableCreationHonoGroupe(dpDateValidation.getValue());
            // A single fee line carries the summed fees and fee VAT of all redditions in the
            // group.
            myOldValidationRedditionComptaController.genererEcritureComptableCreationLigneHonoGroupe(totalHono, totalTVAHono, dpDateValidation.getValue());
            //        Création des écritures comptables pour les redditions
            for (RedditionOld redditionValidee : listeRedditionsValidees) {
                Proprietaire myProprio = redditionValidee.getLeProprietaire();
                PlanComptable plan = DAOFactory.getPlanComptableDAO().find(myProprio);
                if (plan == null) {
                    plan = DAOFactory.getPlanComptableDAO().find(myProprio.getPersonnePrincipale());
                }
//        Création des écritures comptables des lignes des honoraires
                myOldValidationRedditionComptaController.genererEcritureComptableCreationLigneProprietaireHono(redditionValidee, plan);
            }
        }
    }

    /**
     * For non-grouped types, a fee header and a fee line (with no chart of accounts) are written
     * only when the fee amount is non-zero. The owner fee line is written in both cases. For
     * grouped types fees and fee VAT are only summed; for example fees of 10.00 and 0.00 give
     * totalHono 10.00.
     */
    private void gestionEcritureComptableHonoraires(RedditionOld myReddition, PlanComptable myPlanComptableProprio) {
        if (!cbxTypePaiement.getValue().isGroupe()) {
            if (myReddition.getMontantHono().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) != 0) {
                myOldValidationRedditionComptaController.genererEcritureComptableCreationHono(myReddition);
                myOldValidationRedditionComptaController.genererEcritureComptableCreationLigne(myReddition, null);
            }
            myOldValidationRedditionComptaController.genererEcritureComptableCreationLigneProprietaireHono(myReddition, myPlanComptableProprio);
        } else {
            totalHono = totalHono.add(myReddition.getMontantHono());
            totalTVAHono = totalTVAHono.add(myReddition.getMontantTVAHono());
        }
    }

    /**
     * Only for non-grouped types, each line reddition's tenant payment (numQui) is linked to the
     * current entry number. The update is skipped while that number is 0.
     */
    private void gestionEcritureComptableContrepartie(oldPreparationReddition prepRedd) {
//        MAJ de l'objet ReglementLocataire si les redditions ne sont pas groupées
        if (!cbxTypePaiement.getValue().isGroupe()) {
            for (oldDetailReddition oldDetailReddition : prepRedd.getLesDetailsReddition()) {
                for (oldLigneReddition oldLigneReddition : oldDetailReddition.getLesLignesReddition()) {
                    if (myOldValidationRedditionComptaController.getMyEcriture().getNum() != 0) {
                        DAOFactory.getReglementLocataireDAO().majRedditionValidee(oldLigneReddition.getNumQui(), myOldValidationRedditionComptaController.getMyEcriture().getNum());
                    }
                }
            }
        }
    }

    /**
     * Non-grouped types get a header, a bank line and an owner line for each reddition. Grouped
     * types only add the reddition amount to totalBanque, which gestionEcritureComptableGroupee
     * writes as one bank line.
     */
    private void gestionEcritureComptableBanqueProprietaire(RedditionOld myReddition, PlanComptable myPlanComptableProprio) {
//        Création des écritures comptables des lignes des redditions si les redditions ne sont pas groupées:
        if (!cbxTypePaiement.getValue().isGroupe()) {
            myOldValidationRedditionComptaController.genererEcritureComptableCreation(myReddition);
            myOldValidationRedditionComptaController.genererEcritureComptableCreationLigneBanque(myReddition);
            myOldValidationRedditionComptaController.genererEcritureComptableCreationLigneProprietaire(myReddition, myPlanComptableProprio);
        } else {
//        Somme des lignes de banque si les redditions sont groupées
            totalBanque = totalBanque.add(myReddition.getMontant());
        }
    }

    @FXML
    private void supprimer(ActionEvent event) {
    }

    //FIN GESTION DES BOUTONS
    /**
     * Permet de vérifier si une préparation de redditions est en cours de
     * création. Si tel est le cas, elle est récupérée dans le fichier
     * préparation de redditions et affichée dans le tableau correspondant.
     */
    private void checkPrepaRedd() {
        // An IOException while reading the saved list is taken to mean no preparation is in
        // progress: an information alert is shown and Valider is disabled, leaving listValidRedd
        // empty.
        try {
            SerializableListPrepaReddition seriaListPrepRedd = DAOFactory.getOldPreparationRedditionDAO().getListeObjSauve();
            listValidRedd = seriaListPrepRedd.getLesPrepRedd();
            tvListeValidRedd.setItems(FXCollections.observableArrayList(listValidRedd));
            for (final oldPreparationReddition prepRedd : listValidRedd) {
                // Payment type number 1 adds a cheque label row and selects the first payment
                // type; any other selects the last. The selection is reset for each row, so the
                // last preparation in the list decides the final choice. For example, rows of type
                // 1 then type 2 end with the last type selected.
                if (prepRedd.getLeProprietaire().getTypePaiement().getNum() == 1) {
                    oldLibManuelReddition libManRedd = new oldLibManuelReddition(prepRedd.getLeProprietaire(), prepRedd.getMontant(), "N° ");
                    listLibManRedd.add(libManRedd);
                    cbxTypePaiement.getSelectionModel().selectFirst();
                } else {
                    cbxTypePaiement.getSelectionModel().selectLast();
                }
            }
        } catch (IOException ex) {
            MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Aucune préparation des redditions en cours.", ButtonType.CLOSE);
            myAlert.showAndWait();
            btnValider.setDisable(true);
        } catch (ClassNotFoundException | IllegalStateException ex) {
            ExceptionManager.showException(ex);
        }
    }

    /**
     * Filtre les préparations de redditions en fonction du type de paiement.
     *
     * @param event
     */
    @FXML
    private void filtrageTvPrepRedd(ActionEvent event) {
        // A fresh filtered list is built from listValidRedd on each call. It keeps rows whose
        // owner's payment type label equals the selected type's label and that are still selected.
        // The cheque panel and the total are then refreshed from that view.
        tvListeValidRedd.setItems(FXCollections.observableArrayList(listValidRedd).filtered(new Predicate<oldPreparationReddition>() {
            @Override
            public boolean test(oldPreparationReddition prepRedd) {
                Proprietaire leProprio = prepRedd.getLeProprietaire();
                String typePaiementProp = leProprio.getTypePaiement().getLib();
                String typePaiementCbx = cbxTypePaiement.getValue().getLib();
                return (typePaiementProp.equals(typePaiementCbx) && prepRedd.getSelected());
            }
        }));
        filtrageTvProCheque();
        recalculDeSomme();
    }

    private void filtrageTvProCheque() {
        // Payment type number 1 enables the cheque panes and shows listLibManRedd with the
        // automatic cheque pane expanded. Any other type disables them, empties the cheque table
        // and expands the transfer pane.
        if (cbxTypePaiement.getValue().getNum() == 1) {
            tpProCheque.setDisable(false);
            tpProChequeAuto.setDisable(false);
            tpProVirement.setDisable(true);
            tvProCheque.setItems(FXCollections.observableArrayList(listLibManRedd));
            accDetailsValidationCheq.setExpandedPane(tpProChequeAuto);
            tpProChequeAuto.setExpanded(true);
            tpProCheque.setExpanded(false);
            tpProVirement.setExpanded(false);
        } else {
            tpProCheque.setDisable(true);
            tpProChequeAuto.setDisable(true);
            tpProVirement.setDisable(false);
            tvProCheque.getItems().clear();
            tpProChequeAuto.setExpanded(false);
            tpProCheque.setExpanded(false);
            accDetailsValidationCheq.setExpandedPane(tpProVirement);
            tpProVirement.setExpanded(true);
        }
    }

    //DEBUT GESTION DES TOOLBAR
    @FXML
    public void toolBarEditionDetailsShow() {
        // The VBox id serves as the state flag ("notExpanded" or "expanded"). Showing moves the
        // toolbar to column 3 spanning two columns and enables PDF and SEPA export; hiding puts it
        // back alone in column 4 and disables both. The fade plays on each change.
        if (vbToolBarEdition.getId().equals("notExpanded")) {
            ftToolBar.play();
            gpFiche.getChildren().remove(gpToolBar);
            gpFiche.add(gpToolBar, 3, 1, 2, 1);
            vbToolBarEdition.setId("expanded");
            btnExportPDF.setDisable(false);
            btnGenererSepa.setDisable(false);
        }
    }

    @FXML
    public void toolBarEditionDetailsHide() {
        if (vbToolBarEdition.getId().equals("expanded")) {
            ftToolBar.play();
            gpFiche.getChildren().remove(gpToolBar);
            gpFiche.add(gpToolBar, 4, 1);
            vbToolBarEdition.setId("notExpanded");
            btnExportPDF.setDisable(true);
            btnGenererSepa.setDisable(true);
        }
    }

    /**
     * The fade takes the toolbar from half to full opacity over 400 ms, once.
     */
    private void animation() {
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }

    @Override
    protected void addGridPanesToClear() {
    }

    @Override
    protected void validator() {
    }

    @Override
    protected void eventForm() {
    }

    /**
     * Every history line of this screen is recorded under table "ValidationRedd" and attached to
     * the shared Historique instance.
     */
    @Override
    public void historiqueUtilisateur() {
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp("ValidationRedd");
    }

    @Override
    protected void updateOrCreate() {
    }

    /**
     * Sums the amounts of the selected rows in the current table view, for example 100.00 plus
     * 250.50 shows 350.50. genererSepa parses this text back as the file's total.
     */
    private void recalculDeSomme() {
        BigDecimalCompta somme = new BigDecimalCompta(BigDecimal.ZERO);
        for (oldPreparationReddition prepaRedd : tvListeValidRedd.getItems()) {
            if (prepaRedd.getSelected()) {
                somme = somme.add(prepaRedd.getMontant());
            }
        }
        tfMontantTotal.setText(UtilForm.convertBigDecimalComptaToString(somme));
    }

    /**
     * Created after all other set-up; valider depends on it being present.
     */
    private void comptaController() {
        myOldValidationRedditionComptaController = new oldValidationRedditionComptaController();
    }

    /**
     * The returned object is the same instance, now carrying the chosen bank journal and
     * validation date.
     */
    private RedditionOld majObjetReddition(RedditionOld myReddition) {
        myReddition.setLeJournal(cbxJournal.getValue());
        myReddition.setDateValidation(dpDateValidation.getValue());
        return myReddition;
    }

    /**
     * Mail merging is not offered here; the call always throws.
     */
    @Override
    public void makeMailMerging(String docName) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * The file name gets a timestamp year_month_day_hour_minute_second, each padded to two digits,
     * so the year keeps its four. The execution date is the transfer date at the current time of
     * day, and Parametre chooses between the SEPA 07 and 03 generators. Any exception is wrapped
     * into an EVLANEXException carrying the original message and cause.
     */
    @FXML
    private void genererSepa(ActionEvent event) {
        List<oldPreparationReddition> listeReddition = listeRedditionsValides();

        LocalDateTime now = LocalDateTime.now();
        String dateSauv = String.format("%02d", now.getYear()) + "_" + String.format("%02d", now.getMonthValue()) + "_" + String.format("%02d",
                now.getDayOfMonth()) + "_" + String.format("%02d", now.getHour()) + "_" + String.format("%02d", now.getMinute()) + "_" + String.format("%02d", now.getSecond());
        String nomXml = "SEPA" + "-" + "Redditions" + "-" + dateSauv;
        Societe mySociete = SocieteController.getMySociete();
        try {
            if (Parametre.getMyInstance().isSepa07()) {
                SepaUtils07.genererSepa07OldReddition(nomXml,
                        dpDateVirement.getValue().atTime(LocalTime.now()),
                        "Paiement redditions " + dpDateValidation.getValue(),
                        mySociete, cbxJournal.getValue(),
                        listeReddition, new BigDecimalCompta(tfMontantTotal.getText()));
            } else {
                SepaUtils03.genererSepa03OldReddition(nomXml,
                        dpDateVirement.getValue().atTime(LocalTime.now()),
                        "Paiement redditions " + dpDateValidation.getValue(),
                        mySociete, cbxJournal.getValue(),
                        listeReddition, new BigDecimalCompta(tfMontantTotal.getText()));
            }
            gestionAlert(nomXml, mySociete);

        } catch (Exception ex) {
            EVLANEXException e = new EVLANEXException(ex.getMessage(), ex.getCause());
            ExceptionManager.showException(e);
        }
    }

    /**
     * Returns the selected rows of the current view, loading each owner's bank account by owner
     * number onto the owner object on the way, so the SEPA and PDF code see it.
     */
    private List<oldPreparationReddition> listeRedditionsValides() {
        List<oldPreparationReddition> listeReddition = new ArrayList<>();
        for (oldPreparationReddition prepRedd : tvListeValidRedd.getItems()) {
            if (prepRedd.getSelected()) {
                prepRedd.getLeProprietaire().setCompteBancaire(DAOFactory.getCompteBancaireDAO().find(prepRedd.getLeProprietaire().getNum()));
                listeReddition.add(prepRedd);
            }
        }
        return listeReddition;
    }

    /**
     * The alert is opened with show, not showAndWait, so the caller does not block. Its button
     * starts Explorer on a separate thread at the documents root, then the company's document
     * folder, then SEPA.
     */
    private void gestionAlert(String nomXml, Societe mySociete) {
        MyAlert myAlertSepa = new MyAlert(Alert.AlertType.INFORMATION);
        final GridPane gpAlertSepa = new GridPane();
        final Button btnOpenFolder = new Button();
        btnOpenFolder.getStyleClass().add("btnOk");
        btnOpenFolder.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/open-folder.png"));
        btnOpenFolder.setPrefSize(50, 50);
        btnOpenFolder.setTooltip(new Tooltip("Ouvrir le dossier"));
        myAlertSepa.setHeaderText("Le fichier SEPA a été généré.");
        myAlertSepa.setTitle("Fichier SEPA");
        Label lblMessage = new Label("Ce dernier est disponible sous le nom ");
        Label lblMessage2 = new Label(nomXml + ".xml");
        gpAlertSepa.add(lblMessage, 2, 1);
        gpAlertSepa.add(lblMessage2, 2, 2);
        gpAlertSepa.add(btnOpenFolder, 1, 1, 1, 2);
        gpAlertSepa.setHgap(20);
        gpAlertSepa.setVgap(20);
        myAlertSepa.setGridPaneContent(gpAlertSepa, false);

        btnOpenFolder.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                Task taskExplorer = new Task() {

                    @Override
                    protected Object call() {
                        CMDTools.executeCommand("explorer.exe \"" + Parametre.getMyInstance().getCheminDocuments() + "\\" + mySociete.getCheminDoc() + "\\SEPA\\\" ");
                        return true;
                    }
                };
                Thread t = new Thread(taskExplorer);
                t.start();
            }
        });
        myAlertSepa.show();
    }

    @FXML
    private void exportDOC(ActionEvent event) {
    }

    /**
     * Date, journal and rows are read before the Task is built, so its body works from these
     * values. Selection is checked again when it runs, and the summed amount is passed with
     * company, agency, journal, formatted date and application version to the "BordereauVirements"
     * report in the Redditions folder.
     */
    @FXML
    private void exportPDF(ActionEvent event) {
        LocalDate datePaiement = dpDateValidation.getValue();
        Journal journalBanque = cbxJournal.getValue();
        final List<oldPreparationReddition> listeReddition = listeRedditionsValides();

        Task taskPDF = new Task() {
            @Override
            protected Object call() throws Exception {
                updateMessage("Préparation du PDF...");
                List<oldPreparationReddition> listToPrint = listeReddition.stream().filter(oldPreparationReddition::getSelected).collect(Collectors.toList());
                BigDecimalCompta montantTotal = new BigDecimalCompta(BigDecimal.ZERO);
                for (oldPreparationReddition reddition : listToPrint) {
                    montantTotal = montantTotal.add(reddition.getMontant());
                }
                HashMap parametres = new HashMap();
                parametres.put("Societe", SocieteController.getMySociete());
                parametres.put("Agence", SocieteController.getMyAgence());
                parametres.put("JournalBanque", journalBanque);
                parametres.put("DatePaiement", UtilForm.convertDateToStringStandardFormat(datePaiement));
                parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
                parametres.put("MontantTotal", montantTotal);

                final String dirName = DirDocGeneraux.Redditions.name();
                String msg = ExportPDF.makePDF("BordereauVirements", "BordereauVirements", dirName, listToPrint, parametres);
                updateMessage(msg);
                return true;
            }
        };
        Tache.pleaseWaitPDF(taskPDF);
    }

    @FXML
    private void annuler(ActionEvent event) {
    }
    //FIN GESTION DES TOOLBAR
}
