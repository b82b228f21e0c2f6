/*
 * Lists pending tenant payments (règlements) in a table where the user ticks some; the ticked ones
 * are grouped into remises by journal and payment type, and their total is shown. Each tick,
 * filter change or date change rebuilds the shared fields listeValidationRemise and listRemise
 * through populateTvRemise. valider calls updateOrCreate, which passes listeValidationRemise to
 * the static validationReglement. That method books the accounting entries through the compta
 * controller and marks each selected règlement as validated. After a successful validation the
 * controller saves, writes one history line and reloads both tables; exportPDF prints the current
 * listRemise.
 */
package fr.evlanex.gestion.validationReglementLocataire;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.tableview.EditableStringCell;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.categorieRubrique.ListeCategorieRubrique;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.rubrique.Rubrique;
import fr.evlanex.gestion.societe.SocieteController;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.animation.FadeTransition;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import javafx.util.Duration;

/**
 * FXML Controller class
 */
public class ValidationReglementLocataireController extends FicheController {

    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpDetails;
    @FXML
    private GridPane gpToolBar; // Panneau latéral contenant boutons d'actions

    @FXML
    private ComboBox<TypePaiement> cbxListeTypePaiement;
    @FXML
    private ComboBox<Agence> cbxListeAgence;

    @FXML
    private TableView<ValidationReglementLocataire> tvListeReglementAValider;
    @FXML
    private TableView<Remise> tvRemise;

    @FXML
    private TableColumn<ValidationReglementLocataire, Boolean> colSelect;
    @FXML
    private TableColumn<ValidationReglementLocataire, String> colCodeJournal;
    @FXML
    private TableColumn<ValidationReglementLocataire, String> colInfoLocataire;
    @FXML
    private TableColumn<ValidationReglementLocataire, String> colLot;
    @FXML
    private TableColumn<ValidationReglementLocataire, String> colTypePaiement;
    @FXML
    private TableColumn<ValidationReglementLocataire, LocalDate> colDateReg;
    @FXML
    private TableColumn<ValidationReglementLocataire, BigDecimalCompta> colMontant;
    @FXML
    private TableColumn<Remise, String> colJournal;
    @FXML
    private TableColumn<Remise, String> colPaiement;
    @FXML
    private TableColumn<Remise, String> colNumeroRemise;

    @FXML
    private TextFieldLimited tfTotal;

    @FXML
    private DatePickerSmart dpDateIntegration;

    private List<ValidationReglementLocataire> listValidationRegLoc;
    private List<ValidationRemise> listeValidationRemise;
    private List<Remise> listRemise;

    // Historisation
    private LigneHistorique myLigneHistorique;
    // COMPTA
    private boolean isValid;
    private final ChangeListener<Boolean> selectionListener = (observable, oldValue, newValue) -> {
        populateTvRemise();
        recalculDeSomme();
    };

    /**
     * Initializes the controller class.
     *
     * @param url
     * @param rb
     */
    // INITIALISATION
    // Initialise des objets nécessaires, et informations.
    // Méthode appelée avant la 1ère utilisation d'une instance de la classe.
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Appel du initialize de Controller
        super.initialize(url, rb);

        // The order of these calls matters: initTvRemise sets the integration date before
        // populateTvRemise reads it, and the remise table must exist before recalculDeSomme and
        // the listeners use it.
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        dynamicController();
        validator();
        historiqueUtilisateur();
        initTvListeReglementAValider();
        initTvRemise();
        populateTvListeReglementAValider();
        populateTvRemise();
        recalculDeSomme();
        eventForm();

        DAOFactory.getPreparationRedditionDAO().existePreparationReddition(true);

        // ftToolBar is only created here, so the toolbar show and hide handlers rely on initialize
        // having completed.
        animation();
    }

    // indique quels gridPanes seront vidés après chaque ajout ou validation.
    @Override
    protected void addGridPanesToClear() {
        // Only gpDetails is registered in the inherited listGp; annuler passes both to the parent
        // so these panes are emptied on cancel.
        listGp.add(gpDetails);
    }

    @Override
    protected void factoryDAO() {
    }

    // INITIALISE LES COMBOBOX
    @Override
    protected void majComboBox() {
        // Alimentation ComboBox type de paiement
        TypePaiement tpAll = new TypePaiement();
        // This sentinel has no matching payment type and is inserted first, so selectFirst makes
        // index 0 the default; majTableView treats index 0 as "no filter".
        tpAll.setLib("Tous types de paiement.");
        cbxListeTypePaiement.getItems().add(tpAll);
        cbxListeTypePaiement.getItems().addAll(DAOFactory.getTypePaiementDAO().getListeObj());
        cbxListeTypePaiement.getSelectionModel().selectFirst();
    }

    // Initialise le controler dynamique et lui transmet les paramètres indispensables.
    @Override
    protected void dynamicController() {
        // Chargement du controller dynamique
        ValidationReglementLocataireDynamicController validationReglementLocataireDC = new ValidationReglementLocataireDynamicController();
        // gpFiche en premier
        validationReglementLocataireDC.resizeForm(gpFiche, cbxListeTypePaiement, cbxListeAgence, listGp);
    }

    /**
     * ************************************************
     * ***** EVENEMENTS BOUTONS DE LA FENETREE *******
     *
     */
    @FXML
    private void annuler(ActionEvent event) {
        super.annuler(gpDetails, listGp);
    }

    @FXML
    private void valider(ActionEvent event) {
        isValid = false;
        // When lblError holds a message, updateOrCreate is skipped, isValid stays false and the
        // "no règlement selected" alert is shown.
        if (lblError.getText().equals("")) {
            updateOrCreate();
        }
        if (!isValid) {
            MyAlert alertValidReg = new MyAlert(Alert.AlertType.ERROR, "Aucun règlement sélectionné.", ButtonType.CLOSE);
            alertValidReg.showAndWait();
        } else {
            MyAlert alertValidRegOk = new MyAlert(Alert.AlertType.INFORMATION, "Validation effectuée.", ButtonType.OK);
            alertValidRegOk.showAndWait();
        }
    }

    // Valide les règlements sélectionnés, sauvegarde et historise l'opération
    @Override
    protected void updateOrCreate() {
        // COMPTA
        ValidationReglementLocataireComptaController myValidationReglementLocataireComptaController = new ValidationReglementLocataireComptaController();
        // The automatic save, the history line and the table reload below run only when at least
        // one règlement was validated.
        isValid = validationReglement(listeValidationRemise, myValidationReglementLocataireComptaController, false);
        if (!isValid) {
            return;
        }
        
        // Sauvegarde automatique
        SauvegardeController.doSvgAutoMetierCompta("Validation règlement locataire");
        // Historique
        myLigneHistorique.setDateNow();
        // The same LigneHistorique object is reused for every validation; its fields are
        // overwritten here and replaced with the instance returned by the insert.
        myLigneHistorique.setActionProp("Validation bordereau");
        myLigneHistorique.setIdObjetProp("");
        myLigneHistorique.setContenuProp("Total : " + tfTotal.getText() + " €");
        myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);

        // Emptying listRemise before repopulating means populateTvRemise finds no earlier remises,
        // so numbers typed for the batch just validated are not carried into the next one.
        listRemise = new ArrayList();
        populateTvListeReglementAValider();
        populateTvRemise();
        recalculDeSomme();
    }

    // COMPTA - Procédure pour la validation d'un règlement d'un locataire
    public static boolean validationReglement(List<ValidationRemise> lesValidationsRemises,
            ValidationReglementLocataireComptaController myValidationReglementComptaController,
            boolean modeAuto) {
        // Becomes true as soon as one selected règlement is marked validated; the caller uses it
        // to decide whether to save and write history.
        boolean isValide = false;
        // This number is overwritten by each selected règlement and never reset between remises or
        // journals. The action of a TP, DG or CG reaffectation entry therefore names the last
        // selected règlement processed; its lines are booked per tenant of the remise.
        PlanComptable planComptableTP = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.TROPPERCULOCATAIRE);
        // The favourite accounts of the three reaffectation categories are looked up once; their
        // numbers are compared with each journal's counterpart account.
        PlanComptable planComptableDG = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.DEPOTDEGARANTIECONSERVE);
        PlanComptable planComptableCG = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.CHARGESGARDEES);
        int reglementLocatairePourTropPercu = 0;
        // Each ValidationRemise stands for one journal: a header entry is generated first, in its
        // direct-to-owner variant when the journal pays the owner directly.
        for (ValidationRemise validationRemise : lesValidationsRemises) {
            boolean modeReglementDirectPro = validationRemise.getLeJournal().isReglementDirectProprietaire();
            if (modeReglementDirectPro) {
                myValidationReglementComptaController.genererEcritureComptableCreationRD(validationRemise);
            } else {
                myValidationReglementComptaController.genererEcritureComptableCreation(validationRemise);
            }
            for (Remise remise : validationRemise.getLesRemises()) {
                // Only one of the three modes can hold for a journal, and the if/else chain below
                // also checks them in TP, DG, CG order. When none matches, the remise gets an
                // ordinary bank line.
                boolean modeReaffectationTP = (validationRemise.getLeJournal().getCompteDeContrepartie().getNumPlanComptable() == planComptableTP.getNumPlanComptable());
                boolean modeReaffectationDG = (validationRemise.getLeJournal().getCompteDeContrepartie().getNumPlanComptable() == planComptableDG.getNumPlanComptable());
                boolean modeReaffectationCG = (validationRemise.getLeJournal().getCompteDeContrepartie().getNumPlanComptable() == planComptableCG.getNumPlanComptable());
                // Compte le montant total pour la banque
                BigDecimalCompta montantBanque = new BigDecimalCompta(BigDecimal.ZERO);
                // Amount of the remise per tenant code, for the reaffectation lines
                LinkedHashMap<String, BigDecimalCompta> montantsParLocataire = new LinkedHashMap<>();
                // Unselected règlements in a remise are skipped entirely; a remise with no
                // selected règlement leaves montantBanque at zero and books no bank line.
                for (ValidationReglementLocataire validationRegLoc : remise.getLesReglementsConcernesParRemise()) {
                    if (validationRegLoc.isSelected()) {
                        // Amounts are summed per tenant code in first-seen order. Example:
                        // selected L1 100, L2 30, L1 50 gives {L1: 150, L2: 30} and a bank total
                        // of 180.
                        montantsParLocataire.merge(validationRegLoc.getCodeLocataire(), validationRegLoc.getMontant(), BigDecimalCompta::add);
                        reglementLocatairePourTropPercu = validationRegLoc.getNum();
                        if (modeReaffectationTP == false) { // Tant que ce nest pas une saisie pour regularisation de montant TP
                            // In TP reaffectation mode no counterpart entry is generated for the
                            // règlement; in every other mode each selected règlement gets one.
                            myValidationReglementComptaController.genererEcritureContrepartie(validationRegLoc.getNum()); // generer lecriture et la ligne de contrepartie
                        }
                        // Génère les lignes du règlement
                        List<LigneValidationReglementLocataire> listLigneVRL = DAOFactory.getValidationReglementLocataireDAO().getListeLigneValidationRegByReg(validationRegLoc.getNum());
                        // Compte le montant total pour le propriétaire
                        BigDecimalCompta montantPro = new BigDecimalCompta(BigDecimal.ZERO);
                        // Each payment line either adds to the owner's share or gets its own
                        // tenant entry. Example: P+ 500, P- 20 and a tenant line of 30 give
                        // montantPro 480, and the 30 line is booked separately.
                        for (LigneValidationReglementLocataire ligneVRL : listLigneVRL) {
                            // Vidage du dépot de garantie si besoin
                            Rubrique rubrique = ligneVRL.getLaRubrique();
                            int numRub = rubrique.getNumProp();
                            if (numRub == DAOFactory.getCategorieRubriqueDAO().findRubriqueFavorieByCategorie(
                                    ListeCategorieRubrique.DEPOTDEGARANTIEREVERSE).getNumProp()) {
                                // When the line's rubric is the favourite "deposit returned"
                                // rubric, the tenant's deposit is updated with the amount paid on
                                // that line.
                                DAOFactory.getLocataireDAO().updateDepotGarantie(validationRegLoc.getLeLocataire().getNum(), ligneVRL.getMontantPaye());
                            }
                            //Ajout du montant de la ligne de règlement à montantPro si rubrique pro
                            if (ligneVRL.getLaRubrique().getTypeProp().toCharArray()[0] == 'P') {
                                // A type starting with 'P' must have at least two characters,
                                // since the second one chooses subtraction ('-') or addition.
                                if (ligneVRL.getLaRubrique().getTypeProp().toCharArray()[1] == '-') {
                                    montantPro = montantPro.subtract(ligneVRL.getMontantPaye());
                                } else {
                                    montantPro = montantPro.add(ligneVRL.getMontantPaye());
                                }
                                // COMPTA - Génerer ligne ecriture Loc
                            } else {
                                myValidationReglementComptaController.genererEcritureComptableCreationLigne(validationRegLoc, ligneVRL);
                            }
                        }
                        // Ajout le montant du règlement à montantBanque
                        BigDecimalCompta montantReglement = validationRegLoc.getMontant();
                        // The règlement's full amount is taken before setMontant replaces it. The
                        // bank line therefore carries the whole payment, not only the owner's
                        // share.
                        montantBanque = montantBanque.add(montantReglement);
                        // Recontextualise le règlement à la somme due au pro
                        Proprietaire myProprio = DAOFactory.getProprietaireDAO().getProprietaireByLot(validationRegLoc.getNumLot());
                        PlanComptable myPlanComptableProprio = DAOFactory.getProprietaireDAO().getPlanComptableByProprio(myProprio.getNum());
                        // From here the règlement object carries the owner's share, which the
                        // trop-perçu and owner lines read; in the in-memory list it keeps this
                        // value until the table is reloaded.
                        validationRegLoc.setMontant(montantPro);
                        // Regularisation avec le montant TP à recevoir
                        myValidationReglementComptaController.genererEcritureComptableCreationLigneTropPercu(validationRegLoc);
                        // Génère la ligne Pro
                        myValidationReglementComptaController.genererEcritureComptableCreationLigneProprietaire(validationRegLoc, myPlanComptableProprio);
                        // Génère la ligne Banque au details du propriétaire en cas de reversement directproprio
                        if (modeReglementDirectPro) {
                            // This overwrites the amount again with this règlement's own
                            // amount.
                            validationRegLoc.setMontant(montantReglement);
                            // The direct-to-owner bank line receives the restored full amount
                            // together with the remise and the owner's account.
                            myValidationReglementComptaController.genererEcritureComptableCreationLigneReglementDirectPro(validationRegLoc, remise, myPlanComptableProprio);
                        }
                        // Valide le règlement locataire
                        DAOFactory.getReglementLocataireDAO().majReglementValidee(validationRegLoc, validationRemise.getDateIntegration(), remise.getNumRemise(), true);
                        // The règlement is stored as validated with the remise's integration date
                        // and remise number, so it no longer appears in the list after the reload.
                        isValide = true;
                    }
                }
                // COMPTA
                if (montantBanque.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) != 0) {
                    // One synthetic règlement carries the remise's total, payment type, date and
                    // journal into the bank or reaffectation line builders.
                    ValidationReglementLocataire validationRegPourBanque = new ValidationReglementLocataire();
                    validationRegPourBanque.setMontant(montantBanque);
                    validationRegPourBanque.setLeTypePaiement(remise.getLeTypePaiement());
                    validationRegPourBanque.setDateReglement(validationRemise.getDateIntegration());
                    validationRegPourBanque.setLeJournal(validationRemise.getLeJournal());
                    // Affectation au bon compte si reaffectationTP
                    if (modeReaffectationTP) {
                        // The same carrier object is reused for each tenant, and only its tenant
                        // and amount are replaced. One reaffectation line is booked per tenant
                        // code gathered above.
                        for (String codeLocataire : montantsParLocataire.keySet()) {
                            Locataire locatairePourTP = new Locataire();
                            locatairePourTP.setCode(codeLocataire);
                            validationRegPourBanque.setLeLocataire(locatairePourTP);
                            validationRegPourBanque.setMontant(montantsParLocataire.get(codeLocataire));
                            // Genere la ligne locataire pour régularisation
                            myValidationReglementComptaController.genererEcritureComptableCreationLigneReaffectationTP(validationRegPourBanque, remise);
                        }
                        // Update la ligne TP pour ajout des valeurs d'identification du compte TP
                        myValidationReglementComptaController.updateEcritureComptableTP(reglementLocatairePourTropPercu);
                    } else {
                        if (modeReaffectationDG) {
                            for (String codeLocataire : montantsParLocataire.keySet()) {
                                Locataire locatairePourDG = new Locataire();
                                locatairePourDG.setCode(codeLocataire);
                                validationRegPourBanque.setLeLocataire(locatairePourDG);
                                validationRegPourBanque.setMontant(montantsParLocataire.get(codeLocataire));
                                // Genere la ligne locataire pour régularisation
                                myValidationReglementComptaController.genererEcritureComptableCreationLigneReaffectationDG(validationRegPourBanque, remise);
                            }
                            // Update la ligne DG pour ajout des valeurs d'identification du compte DG
                            myValidationReglementComptaController.updateEcritureComptableDG(reglementLocatairePourTropPercu);
                        } else {
                            if (modeReaffectationCG) {
                                for (String codeLocataire : montantsParLocataire.keySet()) {
                                    Locataire locatairePourCG = new Locataire();
                                    locatairePourCG.setCode(codeLocataire);
                                    validationRegPourBanque.setLeLocataire(locatairePourCG);
                                    validationRegPourBanque.setMontant(montantsParLocataire.get(codeLocataire));
                                    // Genere la ligne locataire pour régularisation
                                    myValidationReglementComptaController.genererEcritureComptableCreationLigneReaffectationCG(validationRegPourBanque, remise);
                                }
                                // Update la ligne CG pour ajout des valeurs d'identification du compte CG
                                myValidationReglementComptaController.updateEcritureComptableCG(reglementLocatairePourTropPercu);
                            } else {
                                // Générer une ligne de banque par bordereau
                                myValidationReglementComptaController.genererEcritureComptableCreationLigneBanque(validationRegPourBanque, remise);
                            }
                        }
                    }
                }
            }
        }
        // False when no règlement in any remise was selected, for example when
        // listeValidationRemise is empty.
        return isValide;
    }

    @FXML
    private void majTableView(ActionEvent event) {
        // The filter is applied to the list last loaded from the database, so each object keeps
        // its ticked state. Selected rows that are hidden leave the remises and the total, because
        // both are rebuilt from the table items only.
        tvListeReglementAValider.setItems(FXCollections.observableArrayList(listValidationRegLoc).filtered(new Predicate<ValidationReglementLocataire>() {
            @Override
            public boolean test(ValidationReglementLocataire validationRegLoc) {
                // Index 0 is the "all payment types" sentinel, so every row passes when it is
                // chosen.
                return validationRegLoc.getLeTypePaiement().getNum() == cbxListeTypePaiement.getValue().getNum() || cbxListeTypePaiement.getSelectionModel().getSelectedIndex() == 0;
            }
        }));

        populateTvRemise();

        recalculDeSomme();
    }

    /**
     * ************************************************************
     * ***** TABLE VIEW REGLEMENT LOCATAIRE A VALIDER *******
     *
     ************************************************************
     */
    // initialise le tableau.
    // Association colonnes / attributs entité.
    private void initTvListeReglementAValider() {
        // Associations colonnes / attribut entité
        colCodeJournal.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLeJournal().getCode()));
        // Date and amount are wrapped as raw objects, so the column cells receive the LocalDate
        // and BigDecimalCompta values as they are.
        colDateReg.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getDateReglement()));
        colInfoLocataire.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getInfoLocataire()));
        colLot.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getCodeLot()));
        colTypePaiement.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLeTypePaiement().getLib()));
        colMontant.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getMontant()));
        colSelect.setCellFactory(new Callback<TableColumn<ValidationReglementLocataire, Boolean>, TableCell<ValidationReglementLocataire, Boolean>>() {
            @Override
            public TableCell<ValidationReglementLocataire, Boolean> call(TableColumn<ValidationReglementLocataire, Boolean> p) {
                CheckBoxTableCell<ValidationReglementLocataire, Boolean> ctCell = new CheckBoxTableCell<ValidationReglementLocataire, Boolean>();
                // The checkbox is bound directly to the row object's selected property, so ticking
                // it changes the object used later by the grouping and the validation.
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        ValidationReglementLocataire currentVRL = tvListeReglementAValider.getItems().get(index);
                        // The cell callback can run several times for the same row; removing
                        // before adding keeps at most one listener per object. Each tick then
                        // rebuilds the remises and the total once.
                        currentVRL.selectedProperty().removeListener(selectionListener);
                        currentVRL.selectedProperty().addListener(selectionListener);
                        return currentVRL.selectedProperty();
                    }
                });
                return ctCell;
            }
        });
        // Ajuste automatiquement les colonnes afin qu'elles occupent tout l'espace du tableau.
        tvListeReglementAValider.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    // initialise le tableau.
    // Association colonnes / attributs entité.
    private void initTvRemise() {
        // Associations colonnes / attribut entité
        colJournal.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLaValidationRemise().getLeJournal().getCode()));
        colPaiement.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLeTypePaiement().getLib()));
        colNumeroRemise.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getNumRemise()));
        // A committed edit writes the number into the Remise object only. populateTvRemise creates
        // new Remise objects and carries over numbers entered for the same journal and payment type.
        colNumeroRemise.setCellFactory(cellData -> new EditableStringCell<>());
        colNumeroRemise.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<Remise, String>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<Remise, String> event
            ) {
                event.getRowValue().setNumRemise(event.getNewValue());
            }
        });
        // Ajuste automatiquement les colonnes afin qu'elles occupent tout l'espace du tableau.
        tvRemise.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // initialize calls this before the first populateTvRemise, so new ValidationRemise objects
        // never start with a null date.
        dpDateIntegration.setValue(LocalDate.now());
    }

    // Affichage des entités dans le tableau
    private void populateTvListeReglementAValider() {
        // récupérations des données de la base de données
        listValidationRegLoc = DAOFactory.getValidationReglementLocataireDAO().getListeObj();
        // Insertion des données dans l'observableList.
        tvListeReglementAValider.setItems(FXCollections.observableArrayList(listValidationRegLoc));
    }

    @FXML
    private void populateTvRemise() {
        // The previous remises are kept only to copy back numbers the user has typed; on the first
        // call the field is still null.
        List<Remise> anciennesRemises = listRemise;
        listRemise = new ArrayList();
        List<ValidationReglementLocataire> listeValidationReglementLocataire = tvListeReglementAValider.getItems();
        listeValidationRemise = new ArrayList();
        LocalDate dateIntegration = dpDateIntegration.getValue();
        // Créer la liste validationRemise
        for (ValidationReglementLocataire validationReglementLocataire : listeValidationReglementLocataire) {
            if (validationReglementLocataire.isSelected()) {
                ValidationRemise validationRemise = new ValidationRemise(dateIntegration,
                        validationReglementLocataire.getLeJournal());
                if (!listeValidationRemise.contains(validationRemise)) {
                    listeValidationRemise.add(validationRemise);
                }
            }
        }
        // Lier remise et validationRemise et créer la liste des remises
        for (ValidationReglementLocataire validationReglementLocataire : listeValidationReglementLocataire) {
            if (validationReglementLocataire.isSelected()) {
                for (ValidationRemise validationRemise : listeValidationRemise) {
                    if (validationReglementLocataire.getLeJournal().getCode().equals(validationRemise.getLeJournal().getCode())) {
                        if (validationRemise.getLesRemises().isEmpty()) {
                            Remise remise = new Remise(validationReglementLocataire.getLeTypePaiement());
                            remise.getLesReglementsConcernesParRemise().add(validationReglementLocataire);
                            remise.setLaValidationRemise(validationRemise);
                            validationRemise.getLesRemises().add(remise);
                            listRemise.add(remise);
                        } else {
                            boolean trouve = false;
                            for (Remise remise : validationRemise.getLesRemises()) {
                                if (remise.getLeTypePaiement().getNum() == validationReglementLocataire.getLeTypePaiement().getNum()) {
                                    remise.getLesReglementsConcernesParRemise().add(validationReglementLocataire);
                                    trouve = true;
                                }
                            }
                            if (!trouve) {
                                Remise remise = new Remise(validationReglementLocataire.getLeTypePaiement());
                                remise.getLesReglementsConcernesParRemise().add(validationReglementLocataire);
                                remise.setLaValidationRemise(validationRemise);
                                validationRemise.getLesRemises().add(remise);
                                listRemise.add(remise);
                            }
                        }
                    }
                }
            }
        }
        // Reprend les numéros de remise déjà saisis
        if (anciennesRemises != null) {
            for (Remise remise : listRemise) {
                for (Remise ancienne : anciennesRemises) {
                    // A number is reused only when it was actually entered and both payment type
                    // and journal code match, because the rebuilt Remise objects are new
                    // instances.
                    if (ancienne.getNumRemise() != null
                            && ancienne.getLeTypePaiement().getNum() == remise.getLeTypePaiement().getNum()
                            && ancienne.getLaValidationRemise().getLeJournal().getCode().equals(remise.getLaValidationRemise().getLeJournal().getCode())) {
                        remise.setNumRemise(ancienne.getNumRemise());
                    }
                }
            }
        }
        // The remise table is given a copy of listRemise, while the field stays the list passed to
        // validation and to the PDF export.
        tvRemise.setItems(FXCollections.observableArrayList(listRemise));
    }

    private void recalculDeSomme() {
        // The total covers only rows that are both visible and selected. Example: ticked 120.00
        // and 80.50 give 200.50, and a ticked row hidden by the type filter is left out.
        BigDecimalCompta somme = new BigDecimalCompta(BigDecimal.ZERO);
        for (ValidationReglementLocataire validationRegLoc : tvListeReglementAValider.getItems()) {
            if (validationRegLoc.isSelected()) {
                somme = somme.add(validationRegLoc.getMontant());
            }
        }
        tfTotal.setText(UtilForm.convertBigDecimalComptaToString(somme));
    }

    private void cumulFonctionTypePaiement() {
        List<TypePaiement> listTypePaiement = new ArrayList();
        for (ValidationReglementLocataire validationRegLoc : tvListeReglementAValider.getItems()) {
            if (!listTypePaiement.contains(validationRegLoc.getLeTypePaiement())) {
                listTypePaiement.add(validationRegLoc.getLeTypePaiement());
            }
        }
    }

    @Override
    protected void validator() {
    }

    @Override
    protected void eventForm() {
        // Répercute la date d'intégration sur les remises en cours
        dpDateIntegration.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                for (ValidationRemise validationRemise : listeValidationRemise) {
                    validationRemise.setDateIntegration(dpDateIntegration.getValue());
                }
            }

        });
    }

    // Attribution table historique et création d'une unique new LigneHistorique
    // Utilisation de l'instance liée à la connexion
    @Override
    public void historiqueUtilisateur() {
        // One history line per controller instance, tied to the connection's Historique instance;
        // updateOrCreate fills in date, action and content before each insert.
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp("ValidRegLoc");
    }

    private void details(ActionEvent event) {
    }

    @FXML
    private void ajouter(ActionEvent event) {
    }

    @FXML
    private void supprimer(ActionEvent event) {

    }

    @Override
    public void makeMailMerging(String docName) {
            // Mail merging is not available for this screen and always throws.
            throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     *********************** BARRE LATERALE - EVENT BOUTONS *********************
     *
     */
    // toolBar animation
    @FXML
    private VBox vbToolBarEdition;
    @FXML
    private Button btnExportPDF;

    @FXML
    public void toolBarEditionDetailsShow() {
        // The VBox id doubles as the expanded/collapsed state flag, so each handler acts only from
        // the opposite state. The PDF export button is enabled only while expanded.
        if (vbToolBarEdition.getId().equals("notExpanded")) {
            ftToolBar.play();
            vbToolBarEdition.setId("expanded");
            btnExportPDF.setDisable(false);
        }
    }

    @FXML
    public void toolBarEditionDetailsHide() {
        if (vbToolBarEdition.getId().equals("expanded")) {
            ftToolBar.play();
            vbToolBarEdition.setId("notExpanded");
            btnExportPDF.setDisable(true);
        }
    }

    private void animation() {
        // The same 0.5-to-1.0 fade plays when showing and when hiding the toolbar, since the
        // transition runs once and is never reversed.
        ftToolBar = new FadeTransition(
                Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1.0);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }

    @FXML
    private void exportDOC() {
    }

    @FXML
    private void exportPDF() {
        // The task passes the current listRemise, including typed remise numbers, with company,
        // agency and version parameters to the BordereauRemise report. The returned message is
        // published through updateMessage for the wait dialog.
        Task taskPDF = new Task() {
            @Override
            protected Object call() throws Exception {
                updateMessage("Préparation du PDF...");
                HashMap parametres = new HashMap();
                parametres.put("Societe", SocieteController.getMySociete());
                parametres.put("Agence", SocieteController.getMyAgence());
                parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
                String dir = DirDocGeneraux.BorderauxRemise.name();
                String msg = ExportPDF.makePDF("BordereauRemise", "BordereauRemise", dir, listRemise, parametres);
                updateMessage(msg);
                return true;
            }
        };
        Tache.pleaseWaitPDF(taskPDF);
    }
}
