/*
 * Drives a form of collapsible sections, each of which loads its own FXML sub-form and controller
 * at the moment the section is expanded. On each expansion, five of the sections first query the
 * payment types and bank journals again through the DAO factory, then hand both lists to the newly
 * created sub-controller. The deposit-transfer and settlement-date sections only load their form.
 * The settlement-date section is wired only when the current user holds the matching permission;
 * otherwise it is hidden. Layout is delegated to a separate dynamic controller that pads the
 * details grid.
 */
package fr.evlanex.gestion.ecrituresAutomatisees;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.parametre.TypePaiement;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.JavaFXBuilderFactory;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.GridPane;

public class EcrituresAutomatiseesController extends FicheController {

    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpDetails;
    @FXML
    private TitledPane tpDepensesProprietaire;
    @FXML
    private TitledPane tpDepensesLocataire;
    @FXML
    private TitledPane tpRemboursementTP;
    @FXML
    private TitledPane tpRemboursementDG;
    @FXML
    private TitledPane tpTransfertDG;
    @FXML
    private TitledPane tpDepotEspeces;
    @FXML
    private TitledPane tpChangementDateReglement;
    /**
     * Each of these sub-controller fields is overwritten by a freshly loaded controller every time
     * its section is expanded, so the reference always points at the form currently shown.
     */
    @FXML
    private DepensesProprietaireController incDepensesProprietaireController;
    @FXML
    private DepensesLocataireController incDepensesLocataireController;
    @FXML
    private RemboursementTropPercuController incRemboursementTPController;
    @FXML
    private RemboursementDepotGarantieController incRemboursementDGController;
    @FXML
    private TransfertDepotGarantieController incTransfertDGController;
    @FXML
    private DepotEspecesController incDepotEspecesController;
    @FXML
    private ChangementDateReglementController incChangementDateReglementController;
    private EcrituresAutomatiseesDynamicController ecrituresAutomatiseesDC;
    /**
     * These lists are shared by the five list-using sections: they are reloaded before each such
     * expansion and passed to that section's controller.
     */
    private List<TypePaiement> listeTypePaiement;
    private List<Journal> listeJournauxBanque;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        // Both lists start empty rather than null, so the fields already hold a list before any
        // section has been opened.
        this.listeTypePaiement = new ArrayList<>();
        this.listeJournauxBanque = new ArrayList<>();

        this.eventForm(); // Écoute sur les TitledPanes afin de raffraichir les listes à chaque ouverture
        this.miseEnPage();
    }

    /**
     * Creates the dynamic controller and lets it size the details grid; initialize calls this
     * after the listeners have been attached.
     */
    private void miseEnPage() {
        this.ecrituresAutomatiseesDC = new EcrituresAutomatiseesDynamicController();
        this.ecrituresAutomatiseesDC.resizeForm(this.gpFiche, this.gpDetails);
    }

    private void rafraichirListes() {
        // Both lists are queried again on every call instead of being cached, so a section sees
        // current data each time it is opened; the type pattern string goes to the DAO unchanged.
        this.listeTypePaiement = DAOFactory.getTypePaiementDAO().getListeByType("%R%");
        this.listeJournauxBanque = DAOFactory.getJournalDAO().getListeJournauxBanque();
    }

    @Override
    protected void eventForm() {
        // Only the transition to expanded (newValue true) acts; collapsing leaves the loaded form
        // in place. The order matters: the lists are refreshed first, then the sub-form is loaded,
        // then the new controller is given the lists just queried.
        this.tpDepensesProprietaire.expandedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                this.rafraichirListes();
                this.incDepensesProprietaireController = (DepensesProprietaireController) this.chargerInclude("depenseProprietaire");
                this.incDepensesProprietaireController.rafraichirListes(this.listeTypePaiement, this.listeJournauxBanque);
            }
        });

        this.tpDepensesLocataire.expandedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                this.rafraichirListes();
                this.incDepensesLocataireController = (DepensesLocataireController) this.chargerInclude("depenseLocataire");
                this.incDepensesLocataireController.rafraichirListes(this.listeTypePaiement, this.listeJournauxBanque);
            }
        });

        this.tpRemboursementTP.expandedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                this.rafraichirListes();
                this.incRemboursementTPController = (RemboursementTropPercuController) this.chargerInclude("remboursementTropPercu");
                this.incRemboursementTPController.rafraichirListes(this.listeTypePaiement, this.listeJournauxBanque);
            }
        });

        this.tpRemboursementDG.expandedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                this.rafraichirListes();
                this.incRemboursementDGController = (RemboursementDepotGarantieController) this.chargerInclude("remboursementDepotGarantie");
                this.incRemboursementDGController.rafraichirListes(this.listeTypePaiement, this.listeJournauxBanque);
            }
        });

        this.tpDepotEspeces.expandedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                this.rafraichirListes();
                this.incDepotEspecesController = (DepotEspecesController) this.chargerInclude("depotEspeces");
                this.incDepotEspecesController.rafraichirListes(this.listeTypePaiement, this.listeJournauxBanque);
            }
        });

        // This section and the settlement-date one load their form without receiving the
        // payment-type and journal lists.
        this.tpTransfertDG.expandedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                this.incTransfertDGController = (TransfertDepotGarantieController) this.chargerInclude("transfertDepotGarantie");
            }
        });

        // The permission is checked once, when the listeners are attached. A user without it gets
        // the section hidden and no listener, so its form is never loaded.
        if (Historique.getMyInstance().getUtilisateur().isAllowed("Modification de la date des règlements")) {
            this.tpChangementDateReglement.expandedProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue) {
                    this.incChangementDateReglementController = (ChangementDateReglementController) this.chargerInclude("changementDateReglement");
                }
            });
        } else {
            this.tpChangementDateReglement.setVisible(false);
        }

    }

    // Charge le FXML correspondant dans son TitledPane et renvoie le contrôleur associé
    private FicheController chargerInclude(String typeInclude) {
        // tp starts as a new detached pane and resource as an empty string. The switch replaces
        // both for each of the seven keys that eventForm passes, pointing tp at the matching
        // section on this form.
        TitledPane tp = new TitledPane();
        String resource = "";
        FXMLLoader fxmlLoader = new FXMLLoader();
        FicheController controller = null;

        switch (typeInclude) {
            case "depenseProprietaire":
                resource = "/fr/evlanex/gestion/ecrituresAutomatisees/depensesProprietaire.fxml";
                tp = this.tpDepensesProprietaire;
                break;
            case "depenseLocataire":
                resource = "/fr/evlanex/gestion/ecrituresAutomatisees/depensesLocataire.fxml";
                tp = this.tpDepensesLocataire;
                break;
            case "depotEspeces":
                resource = "/fr/evlanex/gestion/ecrituresAutomatisees/depotEspeces.fxml";
                tp = this.tpDepotEspeces;
                break;
            case "remboursementDepotGarantie":
                resource = "/fr/evlanex/gestion/ecrituresAutomatisees/remboursementDepotGarantie.fxml";
                tp = this.tpRemboursementDG;
                break;
            case "remboursementTropPercu":
                resource = "/fr/evlanex/gestion/ecrituresAutomatisees/remboursementTropPercu.fxml";
                tp = this.tpRemboursementTP;
                break;
            case "transfertDepotGarantie":
                resource = "/fr/evlanex/gestion/ecrituresAutomatisees/transfertDepotGarantie.fxml";
                tp = this.tpTransfertDG;
                break;
            case "changementDateReglement":
                resource = "/fr/evlanex/gestion/ecrituresAutomatisees/changementDateReglement.fxml";
                tp = this.tpChangementDateReglement;
                break;
            default:
                break;
        }
        try {
            // The location is set as well as the stream, so that relative references inside the
            // FXML resolve against the file's own URL.
            final URL url = this.getClass().getResource(resource);
            fxmlLoader.setLocation(url);
            fxmlLoader.setBuilderFactory(new JavaFXBuilderFactory());
            GridPane gp;
            // Try-with-resources closes the stream once loading ends. The cast requires each of
            // these FXML files to have a GridPane root; otherwise a ClassCastException escapes the
            // IOException handler.
            try (InputStream is = url.openStream()) {
                gp = (GridPane) fxmlLoader.load(is);
            }
            // Replacing the pane content discards any form loaded on an earlier expansion of the
            // same section.
            tp.setContent(gp);
            // This is the controller declared in the loaded FXML; each caller casts it to the
            // subtype matching the key it passed.
            controller = (FicheController) fxmlLoader.getController();
        } catch (IOException e) {
            // On a read failure the error is displayed and the method returns null.
            ExceptionManager.showException(e);
        }
        return controller;
    }

    @Override
    protected void addGridPanesToClear() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void factoryDAO() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void majComboBox() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void dynamicController() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void validator() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void historiqueUtilisateur() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void updateOrCreate() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
