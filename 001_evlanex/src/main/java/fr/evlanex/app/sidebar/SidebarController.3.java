package fr.evlanex.app.sidebar;

import fr.evlanex.api.Controller.ApiController;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.main.MainApp;
import fr.evlanex.app.reseau.ReseauController;
import fr.evlanex.gestion.assurance.AssureurController;
import fr.evlanex.gestion.assurance.PreparationAssuranceController;
import fr.evlanex.gestion.balanceAuxiliaire.BalanceAuxiliaireController;
import fr.evlanex.gestion.balanceGenerale.BalanceGeneraleController;
import fr.evlanex.gestion.dashboardSuivi.DashboardSuiviController;
import fr.evlanex.gestion.desarchiverSupprimer.DesarchiverSupprimerController;
import fr.evlanex.gestion.editionJournal.EditionJournalController;
import fr.evlanex.gestion.facture.FactureController;
import fr.evlanex.gestion.facture.HistoriqueFactureController;
import fr.evlanex.gestion.facture.PaiementFactureController;
import fr.evlanex.gestion.facture.ValidationFactureController;
import fr.evlanex.gestion.fournisseur.FournisseurController;
import fr.evlanex.gestion.grandLivreAuxiliaire.GrandLivreAuxiliaireController;
import fr.evlanex.gestion.grandLivreGeneral.GrandLivreGeneralController;
import fr.evlanex.gestion.indice.IndiceController;
import fr.evlanex.gestion.journal.JournalController;
import fr.evlanex.gestion.locataire.LocataireController;
import fr.evlanex.gestion.lot.LotController;
import fr.evlanex.gestion.lotsVacants.LotsVacantsController;
import fr.evlanex.gestion.operationComptable.OperationComptableController;
import fr.evlanex.gestion.organisme.OrganismeController;
import fr.evlanex.gestion.organisme.VirementOrganismeController;
import fr.evlanex.gestion.planComptable.PlanComptableController;
import fr.evlanex.gestion.prelevementHonoraire.PrelevementHonoraireController;
import fr.evlanex.gestion.proprietaire.ProprietaireController;
import fr.evlanex.gestion.regularisationDeCharge.RegularisationDeChargeController;
import fr.evlanex.gestion.relances.AssuranceLocataireController;
import fr.evlanex.gestion.relances.MandatsATermeController;
import fr.evlanex.gestion.residence.ResidenceController;
import fr.evlanex.gestion.revision.RevisionController;
import fr.evlanex.gestion.rubrique.RubriqueController;
import fr.evlanex.gestion.suivi.ListeSuivisController;
import fr.evlanex.gestion.suivi.SuiviController;
import fr.evlanex.gestion.suivi.TypeSuiviController;
import java.io.IOException;
import java.util.HashMap;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;

/**
 * Loads each management screen from its FXML file and keeps the most recently loaded view and
 * controller of each in the fields below. Every loading method builds a fresh instance, so calling
 * one twice gives two independent screens, and the fields keep only the second.
 */
public class SidebarController implements Initializable {

    /**
     * Public so other classes can reach the latest loaded controller. Each one is replaced, never
     * reused, the next time its screen is loaded.
     */
    public LotController lotC;
    private ResidenceController residenceC;
    private LotsVacantsController lotsVacantsC;
    private ApiController apiExportTiersC;

    public LocataireController locataireC;
    public ListeSuivisController listeSuivisC;
    private DashboardSuiviController dashboardSuiviC;
    /**
     * suiviC is replaced by each chargementFicheSuivi call. A caller that kept an earlier
     * reference still holds the controller of the older screen.
     */
    public SuiviController suiviC;
    private AssuranceLocataireController assuranceLocataireC;

    public ProprietaireController proprietaireC;
    private TypeSuiviController typeSuiviC;

    private RubriqueController rubriqueC;

    private FournisseurController fournisseurC;
    private FactureController factureC;
    private ValidationFactureController validationFactureC;
    private PaiementFactureController paiementFactureC;
    private HistoriqueFactureController historiqueFactureC;
    private VirementOrganismeController virementOrganismeC;
    private PlanComptableController planComptableC;

    private IndiceController indiceC;

    private DesarchiverSupprimerController desarchiverSupprimerC;
    private RevisionController revisionC;
    private RegularisationDeChargeController regularisationDeChargeC;

    private JournalController journalC;
    private EditionJournalController editionJournalC;
    private OperationComptableController operationComptableC;
    private PrelevementHonoraireController prelevementHonoraireC;

    private GrandLivreGeneralController grandLivreGeneralC;
    private GrandLivreAuxiliaireController grandLivreAuxiliaireC;

    private BalanceGeneraleController balanceGeneraleC;
    private BalanceAuxiliaireController balanceAuxiliaireC;

    private AssureurController assureurC;
    private PreparationAssuranceController preparationAssuranceC;

    private OrganismeController organismeC;

    private MandatsATermeController MandatsATermeC;

    private MainApp mainApp;
    /**
     * Shared by all loading methods and replaced at the start of each one. After any call it
     * refers to the last screen loaded, which is not necessarily the one a caller expects.
     */
    private FXMLLoader loader;
    /**
     * Tabs already open, looked up by tab title. A hit selects the existing tab instead of loading
     * the screen again.
     */
    private HashMap<String, Tab> hmOnglets;

    /**
     * Each view field is overwritten with the root of its FXML every time the matching loading
     * method runs. It holds the newest instance, not one shared view.
     */
    @FXML
    private GridPane mandatsATermeView;

    @FXML
    private GridPane assuranceLocataireView;

    @FXML
    private GridPane proprietaireView;

    @FXML
    private GridPane lotView;

    @FXML
    private GridPane residenceView;

    @FXML
    private GridPane locataireView;

    @FXML
    private GridPane lotsVacantsView;

    @FXML
    private GridPane typeSuiviView;

    @FXML
    private GridPane listeSuivisView;

    @FXML
    private GridPane suiviView;

    @FXML
    private GridPane dashboardSuiviView;

    @FXML
    private GridPane rubriqueView;

    @FXML
    private GridPane fournisseurView;

    @FXML
    private GridPane planComptableView;

    @FXML
    private GridPane factureView;

    @FXML
    private GridPane validationFactureView;

    @FXML
    private GridPane indiceView;

    @FXML
    private GridPane desarchiverSupprimerView;

    @FXML
    private GridPane revisionView;

    @FXML
    private GridPane paiementFactureView;

    @FXML
    private GridPane historiqueFactureView;

    @FXML
    private GridPane editionJournalView;

    @FXML
    private GridPane journalView;

    @FXML
    private GridPane regularisationDeChargeView;

    @FXML
    private GridPane operationComptableView;

    @FXML
    private GridPane prelevementHonoraireView;

    @FXML
    private GridPane grandLivreGeneralView;

    @FXML
    private GridPane apiExportTiersView;

    @FXML
    private GridPane grandLivreAuxiliaireView;

    @FXML
    private GridPane balanceGeneraleView;

    @FXML
    private GridPane balanceAuxiliaireView;

    @FXML
    private GridPane preparationAssuranceView;

    @FXML
    private GridPane assureurView;

    @FXML
    private GridPane organismeView;

    @FXML
    private GridPane virementOrganismeView;

    /**
     * Charge la vue et le controller d'un mandat à terme
     *
     * @return l'instance du controller
     */
    public FicheController chargementFicheMandatsATerme() {
        // A new loader per call gives a new view and controller instead of reusing state left over
        // from an earlier load.
        loader = new FXMLLoader();
        // The leading slash makes the path absolute from the classpath root, and it is matched
        // exactly, case included. If getResource returns null, load throws IllegalStateException,
        // which the catch below does not handle.
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/relances/MandatsATerme.fxml"));

        // An IOException is shown to the user and then swallowed. The method carries on, the view
        // field keeps its previous value (null on the first call), and the controller read below
        // may be null.
        try {
            // The FXML root element must be a GridPane. Any other root type fails with a
            // ClassCastException on this assignment, and the same holds for every loading method.
            mandatsATermeView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        // The controller created from this FXML must be a MandatsATermeController, otherwise this
        // assignment throws a ClassCastException. Every loading method follows the same rule for
        // its own controller type.
        MandatsATermeC = loader.getController();

        // The caller gets the same instance now stored in the field. It can be null if loading
        // failed.
        return MandatsATermeC;
    }

    /**
     * Charge la vue et le controller d'une assurance locataires
     *
     * @return l'instance du controller
     */
    public FicheController chargementFicheAssuranceLocataire() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/relances/AssuranceLocataire.fxml"));

        try {
            assuranceLocataireView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        assuranceLocataireC = loader.getController();

        return assuranceLocataireC;
    }

    /**
     * Charge la vue et le controller d'un propriétaire
     *
     * @return l'instance du controller
     */
    public FicheController chargementFicheProprietaire() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/proprietaire/proprietaire.fxml"));

        try {
            proprietaireView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        proprietaireC = loader.getController();

        return proprietaireC;
    }

    /**
     * Charge la vue et le controller d'un TypeSuivi
     */
    public void chargementFicheTypeSuivi() {
        // Nothing is returned, so the loaded controller is reachable only through the private
        // field, and the next call replaces it.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/suivi/typeSuivi.fxml"));

        try {
            typeSuiviView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        typeSuiviC = loader.getController();
    }

    /**
     * Charge la vue et le controller du listeSuivis
     */
    public void chargementFicheListeSuivis() {
        // listeSuivisC is public, so outside code reading it sees whichever instance this method
        // loaded last.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/suivi/listeSuivis.fxml"));

        try {
            listeSuivisView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        listeSuivisC = loader.getController();
    }

    /**
     * Charge la vue et le controller du dashboardSuivi
     */
    public void chargementFicheDashboardSuivis() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/dashboardSuivi/dashboardSuivi.fxml"));

        try {
            dashboardSuiviView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        dashboardSuiviC = loader.getController();
    }

    /**
     * Affiche l'onglet du tableau de bord des suivis
     *
     * @param event
     */
    @FXML
    public void afficherFicheDashboardSuivi(ActionEvent event) {
        // When the server is unreachable, the click does nothing here: no tab is opened or
        // selected, and no message is shown by this method.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "DASHBOARD DES SUIVIS";
            // Assumes the root layout's first child is a SplitPane whose second item is the main
            // TabPane. Any other layout fails here with a ClassCastException or an
            // IndexOutOfBoundsException.
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            // The title doubles as the lookup key, so the tab must be stored under this exact
            // string. A different string means every click loads another copy.
            Tab tab = hmOnglets.get(name);

            if (tab == null) {
                // Must run before the Tab is built, because it sets dashboardSuiviView. Building
                // the tab first would wrap the previous view, or null on the first call.
                this.chargementFicheDashboardSuivis();

                // A failed load leaves dashboardSuiviView at its earlier value, so the tab then
                // holds that older view or no content.
                tab = new Tab(name, dashboardSuiviView);
                setEventForTab(tab, name);

                manageTab(tab);
            } else { // si l'onglet existe déja
                // An open tab is only brought to the front. Its view and controller are not
                // reloaded, so it keeps whatever state it already had.
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    /**
     * Charge la vue et le controller d'un suivi
     */
    public void chargementFicheSuivi() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/suivi/suivi.fxml"));

        try {
            suiviView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        suiviC = loader.getController();
    }

    /**
     * Charge la vue et le controller d'un lot
     *
     * @return l'instance du controller
     */
    public FicheController chargementFicheLot() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/lot/lot.fxml"));

        try {
            lotView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        lotC = loader.getController();

        return lotC;
    }

    /**
     * Charge la vue et le controller d'une résidence
     *
     * @return l'instance du controller
     */
    public FicheController chargementFicheResidence() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/residence/Residence.fxml"));

        try {
            residenceView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        residenceC = loader.getController();

        return residenceC;
    }

    /**
     * Charge la vue et le controller des lots vacants
     *
     * @return l'instance du controller
     */
    public FicheController chargementFicheLotsVacants() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/lotsVacants/lotsVacants.fxml"));

        try {
            lotsVacantsView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        lotsVacantsC = loader.getController();

        return lotsVacantsC;
    }

    /**
     * Charge la vue et le controller d'un export de tiers
     *
     * @return l'instance du controller
     */
    public ApiController chargementFicheExportTiers() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/api/View/exportTiers.Fxml"));

        try {
            apiExportTiersView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        // The controller created from this FXML must be an ApiController from the api package, not
        // a FicheController.
        apiExportTiersC = loader.getController();

        return apiExportTiersC;
    }

    /**
     * Charge la vue et le controller d'un locataire
     *
     * @return l'instance du controller
     */
    public FicheController chargementFicheLocataire() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/locataire/locataire.fxml"));

        try {
            locataireView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        locataireC = loader.getController();

        return locataireC;
    }

    /**
     * Charge la vue et le controller de la préparation des assurances
     */
    public void chargementFichePreparationAssurance() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/assurance/preparationAssurance.fxml"));

        try {
            preparationAssuranceView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        preparationAssuranceC = loader.getController();
    }

    /**
     * Charge la vue et le controller d'une rubrique
     */
    public void chargementFicheRubrique() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/rubrique/rubrique.fxml"));

        try {
            rubriqueView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        rubriqueC = loader.getController();
    }

    /**
     * Charge la vue et le controller d'un assureur
     */
    public void chargementFicheAssureur() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/assurance/assureur.fxml"));

        try {
            assureurView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        assureurC = loader.getController();
    }

    /**
     * Charge la vue et le controller d'un fournisseur
     */
    public void chargementFicheFournisseur() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/fournisseur/fournisseur.fxml"));

        try {
            fournisseurView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        fournisseurC = loader.getController();
    }

    /**
     * Charge la vue et le controller d'une facture
     */
    public void chargementFicheFacture() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/facture/facture.fxml"));

        try {
            factureView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        factureC = loader.getController();
    }

    /**
     * Charge la vue et le controller de la validation des factures
     */
    public void chargementFicheValidationFacture() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/facture/validationFacture.fxml"));

        try {
            validationFactureView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        validationFactureC = loader.getController();
    }

    /**
     * Charge la vue et le controller du paiement des factures
     */
    public void chargementFichePaiementFacture() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/facture/paiementFacture.fxml"));

        try {
            paiementFactureView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        paiementFactureC = loader.getController();
    }

    /**
     * Charge la vue et le controller de l'historique des factures
     */
    public void chargementFicheHistoriqueFacture() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/facture/historiqueFacture.fxml"));

        try {
            historiqueFactureView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        historiqueFactureC = loader.getController();
    }

    /**
     * Charge la vue et le controller d'un organisme
     */
    public void chargementFicheOrganisme() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/organisme/organisme.fxml"));

        try {
            organismeView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        organismeC = loader.getController();
    }

    /**
     * Charge la vue et le controller des virements aux organismes
     */
    public void chargementFicheVirementOrganisme() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/organisme/virementOrganisme.fxml"));

        try {
            virementOrganismeView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        virementOrganismeC = loader.getController();
    }

    /**
     * Charge la vue et le controller du plan comptable
     */
    public void chargementFichePlanComptable() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/planComptable/planComptable.fxml"));

        try {
            planComptableView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        planComptableC = loader.getController();
    }

    /**
     * Charge la vue et le controller d'un journal
     */
    public void chargementFicheJournal() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/journal/journal.fxml"));

        try {
            journalView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        journalC = loader.getController();
    }

    /**
     * Charge la vue et le controller de l'édition des journaux
     */
    public void chargementFicheEditionJournal() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/editionJournal/editionJournal.fxml"));

        try {
            editionJournalView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        editionJournalC = loader.getController();
    }

    /**
     * Charge la vue et le controller d'une opération comptable
     *
     * @return l'instance du controller
     */
    public OperationComptableController chargementFicheOperationComptable() {
        // Returns the concrete controller type, so callers get its full interface. The instance
        // can still be null after a failed load.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/operationComptable/operationComptable.fxml"));

        try {
            operationComptableView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        operationComptableC = loader.getController();

        return operationComptableC;
    }

    /**
     * Charge la vue et le controller du prélèvement des honoraires
     *
     * @return l'instance du controller
     */
    public PrelevementHonoraireController chargementFichePrelevementHonoraire() {
        // Typed as PrelevementHonoraireController for the same reason. A null result means the
        // load failed and was already reported to the user.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/prelevementHonoraire/prelevementHonoraire.fxml"));

        try {
            prelevementHonoraireView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        prelevementHonoraireC = loader.getController();

        return prelevementHonoraireC;
    }

    /**
     * Charge la vue et le controller du grand livre général
     */
    public void chargementFicheGrandLivreGeneral() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/grandLivreGeneral/grandLivreGeneral.fxml"));

        try {
            grandLivreGeneralView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        grandLivreGeneralC = loader.getController();
    }

    /**
     * Charge la vue et le controller du grand livre auxiliaire
     */
    public void chargementFicheGrandLivreAuxiliaire() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/grandLivreAuxiliaire/grandLivreAuxiliaire.fxml"));

        try {
            grandLivreAuxiliaireView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        grandLivreAuxiliaireC = loader.getController();
    }

    /**
     * Charge la vue et le controller de la balance générale
     */
    public void chargementFicheBalanceGenerale() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/balanceGenerale/balanceGenerale.fxml"));

        try {
            balanceGeneraleView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        balanceGeneraleC = loader.getController();
    }

    /**
     * Charge la vue et le controller de la balance auxiliaire
     */
    public void chargementFicheBalanceAuxiliaire() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/balanceAuxiliaire/balanceAuxiliaire.fxml"));

        try {
            balanceAuxiliaireView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        balanceAuxiliaireC = loader.getController();
    }

    /**
     * Charge la vue et le controller d'un indice
     */
    public void chargementFicheIndice() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/indice/indice.fxml"));

        try {
            indiceView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        indiceC = loader.getController();
    }

    /**
     * Charge la vue et le controller du désarchivage et de la suppression
     */
    public void chargementFicheDesarchiverSupprimer() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/desarchiverSupprimer/desarchiverSupprimer.fxml"));

        try {
            desarchiverSupprimerView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        desarchiverSupprimerC = loader.getController();
    }

    /**
     * Charge la vue et le controller d'une révision
     */
    public void chargementFicheRevision() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/revision/revision.fxml"));

        try {
            revisionView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        revisionC = loader.getController();
    }

    /**
     * Charge la vue et le controller de la régularisation de charge
     */
    public void chargementFicheRegularisationDeCharge() {
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/regularisationDeCharge/regularisationDeCharge.fxml"));

        try {
            regularisationDeChargeView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        regularisationDeChargeC = loader.getController();
    }

}
