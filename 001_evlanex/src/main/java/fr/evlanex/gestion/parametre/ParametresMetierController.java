/*
 * Hosts the business-settings page, which embeds one sub-form per setting; the @FXML module fields
 * receive the controllers of the included views through FXML injection. Its initialize only lays
 * out the page, does not call super.initialize, and sets the details grid's padding through
 * ParametresMetierDynamicController. Every FicheController hook here throws
 * UnsupportedOperationException, so none of them may be called on this page; records are edited in
 * the nested module controllers.
 */
package fr.evlanex.gestion.parametre;

import fr.evlanex.app.commons.FicheController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.layout.GridPane;

public class ParametresMetierController extends FicheController {

    @FXML
    private GridPane gpFiche, gpDetails;

    /**
     * Nested controllers are injected only when the field name is the include's fx:id followed by
     * "Controller".
     */
    @FXML
    private ModuleCategoriePersonneController moduleCategoriePersonneController;
    @FXML
    private ModuleTypeDePaiementController moduleTypeDePaiementController;
    @FXML
    private ModuleQualiteController moduleQualiteController;
    @FXML
    private ModuleCategorieFournisseurController moduleCategorieFournisseurController;
    @FXML
    private ModuleCategorieLotController moduleCategorieLotController;
    @FXML
    private ModuleTypeLotController moduleTypeLotController;
    @FXML
    private ModuleTypeBailController moduleTypeBailController;
    @FXML
    private ModuleTypeIndiceController moduleTypeIndiceController;
    @FXML
    private ModuleTypeContratController moduleTypeContratController;

    private ParametresMetierDynamicController parametresMetierDC;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        this.miseEnPage();
    }

    private void miseEnPage() {
        this.parametresMetierDC = new ParametresMetierDynamicController();
        // This overload ignores gpFiche and pads every side of gpDetails by tailleHauteur / 50, so
        // a height value of 1000 gives 20.
        this.parametresMetierDC.resizeForm(this.gpFiche, this.gpDetails);
    }

    @Override
    protected void addGridPanesToClear() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    protected void factoryDAO() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    protected void majComboBox() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    protected void dynamicController() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    protected void validator() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    protected void eventForm() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    protected void historiqueUtilisateur() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    protected void updateOrCreate() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public void makeMailMerging(String docName) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

}
