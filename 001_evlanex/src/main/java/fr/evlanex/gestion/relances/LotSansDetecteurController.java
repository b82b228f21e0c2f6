/*
 * Builds a mail-merge CSV of lots that have no smoke detector, are let under a lease whose type
 * label mentions a residential or furnished letting, and have an owner. Each such occupancy record
 * gives one row of company, owner and lot fields. The publipostage button handler first checks
 * that at least one occupancy's lot has an owner. It then passes this controller to the inherited
 * publipostage routine, using that owner's dossier to name the subfolder. Most of the other
 * inherited form hooks are left empty.
 */
package fr.evlanex.gestion.relances;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Stage;

public class LotSansDetecteurController extends FicheController {


    FicheController controller;
    String ficheController;

    Stage stage;
    /**
     * Owner whose dossier names the output subfolder; set while publipostage scans and reset to
     * null at its end, so each click starts without a previous owner.
     */
    Proprietaire propDossier = null;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Runs the FicheController set-up hooks in the same order as the other relance screens,
        // although every hook is empty in this class.
        super.initialize(url, rb);
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        eventForm();
        historiqueUtilisateur();
    }

    @Override
    public void addGridPanesToClear() {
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

    @FXML
    public void enableDP() {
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

    public void setController(FicheController controller) {
        this.controller = controller;
    }

    public void setFicheController(String fiche) {
        this.ficheController = fiche;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    /**
     * The CSV sits beside the merge document: the last three characters of pathDoc are replaced by
     * csv, so a path ending lettre.odt gives lettre.csv, which assumes a three-letter extension.
     * The header is company fields, then owner fields, then lot fields, and each data row must
     * follow that order.
     */
    @Override
    public void makeMailMerging(String pathDoc) {
        //mise en place de la fonction publipostage....
        String pathCSV = pathDoc.substring(0, pathDoc.length() - 3) + "csv";
        List<Object> listChampPublipostage = new ArrayList<>();
        listChampPublipostage.addAll(Societe.getListChampPublipostage(""));
        listChampPublipostage.addAll(Proprietaire.getListChampPublipostage(""));
        listChampPublipostage.addAll(Lot.getListChampPublipostage(""));
        publipostageC.initCSVPrinter(pathCSV, listChampPublipostage);
        publipostageC.initCSVPrinter(pathCSV, listChampPublipostage);
        // Every occupancy record is scanned, so a lot with several occupancies yields several
        // rows. The type label is upper-cased first, so a label such as Location meublée becomes
        // LOCATION MEUBLÉE and matches MEUBLE.
        for (Habiter ligne : DAOFactory.getHabiterDAO().getListeObj()) {
            if ((ligne.getLeBail().getLeTypeBail().getLib().toUpperCase().contains("HABITATION")
                    || ligne.getLeBail().getLeTypeBail().getLib().toUpperCase().contains("MEUBLE"))
                    && !ligne.getLeLot().isDetecteurFumee()
                    && ligne.getLeLot().getLeProprietaire() != null) {
                List<Object> listCSV = new ArrayList<>();
                // Values are appended in the header order: company, owner, lot.
                listCSV.addAll(SocieteController.getMySociete().getListPublipostage());
                listCSV.addAll(ligne.getLeLot().getLeProprietaire().getListPublipostage());
                listCSV.addAll(ligne.getLeLot().getListPublipostage());
                publipostageC.writeCsvFile(listCSV);
            }
        }
        // Closed once, after every matching row has been written.
        publipostageC.closeCsvWriter();
    }

    @FXML
    private void publipostage(ActionEvent event) {
        // Keeps the owner of the last occupancy whose lot has one; no lease-type or detector test
        // applies here, so this only tells whether any owned lot exists.
        for (Habiter ligne : DAOFactory.getHabiterDAO().getListeObj()) {
            if (ligne.getLeLot().getLeProprietaire() != null) {
                propDossier = ligne.getLeLot().getLeProprietaire();
            }
        }
        MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Aucun enregistrement", ButtonType.OK);
        // The error alert is shown only when no occupancy had an owner.
        if (propDossier == null) {
            myAlert.showAndWait();
        } else {
            // The subfolder is the separator, then Proprietaires, then the dossier value, e.g.
            // dossier 12 on a Unix path gives /Proprietaires12.
            super.publipostage(this, "Publipostage_Proprietaires", File.separator + "Proprietaires" + propDossier.getDossier());
        }
        propDossier = null;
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
