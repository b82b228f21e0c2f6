/*
 * Provides a controller shell for a lot form that extends FicheController but leaves every hook
 * empty. initialize calls the same hooks in the same order as EcheanceFicheLotController, but
 * since each override here does nothing, only the superclass initialization has any effect. The
 * setters just store the caller's controller, fiche name and stage.
 */
package fr.evlanex.gestion.relances;

import fr.evlanex.app.commons.FicheController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.stage.Stage;

public class LotSansDPEController extends FicheController {

    FicheController controller;

    String ficheController;
    Stage stage;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        this.addGridPanesToClear();
        this.factoryDAO();
        this.majComboBox();
        this.eventForm();
        this.historiqueUtilisateur();
    }

    public void setController(FicheController controller) {
        this.controller = controller;
    }


    public void setFicheController(String fiche) {
        this.ficheController = fiche;
    }


    public void setStage(Stage stage) {
        this.stage = stage;
    }


    @Override
    public void factoryDAO() {

    }

    @Override
    public void majComboBox() {

    }

    @Override
    public void validator() {

    }


    /**
     * Like the other FXML handlers in this class, enableDP has an empty body, so a control bound
     * to it has no effect.
     */
    @FXML
    public void enableDP() {


    }


    @Override
    public void makeMailMerging(String pathDoc) {

    }

    @FXML
    private void publipostage(javafx.event.ActionEvent event) {

    }


    @Override
    public void addGridPanesToClear() {
    }


    @Override
    public void dynamicController() {
    }


    @Override
    public void historiqueUtilisateur() {
    }


    @Override
    public void eventForm() {
    }


    @FXML
    public void details() {
    }


    @FXML
    public void ajouter() {
    }


    @FXML
    public void annuler() {
    }


    @FXML
    public void valider() {
    }


    @FXML
    public void supprimer() {
    }


    @Override
    public void updateOrCreate() {

    }

}
