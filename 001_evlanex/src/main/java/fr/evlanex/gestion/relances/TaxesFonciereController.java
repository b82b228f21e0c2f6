/*
 * Lets the user choose a year and list or mail-merge the lots that have an owner, split by whether
 * the lot's recorded property-tax year equals that year ("recue") or not ("non recue"). Each PDF
 * handler filters DAOFactory's lot list and passes it, with a title and a count, to the shared
 * TaxeFonciere report. Each mail-merge handler first sets the recue flag, then takes the owner of
 * the last matching lot to build the target folder and calls the inherited publipostage with this
 * controller. makeMailMerging reads recue and the selected year to write one CSV row per matching
 * lot, so the flag must be set before that call.
 */
package fr.evlanex.gestion.relances;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class TaxesFonciereController extends FicheController {

    /**
     * gpDetails is hidden until validator makes it visible.
     */
    @FXML
    private GridPane gpFiche, gpDetails;
    @FXML
    private ComboBox cbxAnnee;
    FicheController controller;
    String ficheController;
    Stage stage;
    /**
     * Owner picked during a mail-merge handler to name the target folder; each handler resets it
     * to null at its end, so every click starts its empty check fresh.
     */
    Proprietaire propDossier = null;
    /**
     * Selects which lots makeMailMerging writes: true means the tax year equals the chosen year,
     * false means every other owned lot.
     */
    boolean recue = false;


    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // The parent initialisation runs before the hooks below, and the year combo is filled
        // before any handler can read it.
        super.initialize(url, rb);
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        eventForm();
        historiqueUtilisateur();

    }

    public void setController(FicheController controller) {
        this.controller = controller;
    }

    public void setFicheController(String fiche) {
        ficheController = fiche;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    /**
     * No DAO is kept here; each handler reads lots through DAOFactory's static getter when it
     * runs.
     */
    @Override
    public void factoryDAO() {
    }

    @Override
    public void majComboBox() {


        // Years run from the current one down to 2014 inclusive, as strings, newest first, and the
        // current year is selected. That is current year minus 2014 plus one entries, which is why
        // each handler can parse the value with Integer.parseInt.
        int i = LocalDate.now().getYear();
        while (i >= 2014) cbxAnnee.getItems().add(String.valueOf(i--));
        cbxAnnee.getSelectionModel().selectFirst();

    }

    @Override
    public void validator() {
        gpDetails.setVisible(true);
    }

    @FXML
    private void exportPdfNonRecue() {
        ArrayList<Lot> newList = new ArrayList<>();
        int i = 0;
        for (Lot ligne : DAOFactory.getLotDAO().getListeObj()) {
            // "Not received" means an owned lot whose tax year is 0 (none recorded) or differs
            // from the chosen year. Lots without an owner never appear.
            if (ligne.getLeProprietaire() != null && (ligne.getAnneeTaxeFonciere() == 0 || (ligne.getAnneeTaxeFonciere() != Integer.parseInt(cbxAnnee.getValue().toString())))) {
                newList.add(ligne);
                i++;
            }
        }
        // i always equals newList.size(); zero shows the alert instead of a report.
        if (i != 0) {
            HashMap h = new HashMap();
            // The "title" parameter distinguishes the two exports that share the TaxeFonciere
            // template; "total" carries the lot count.
            h.put("title", "NON RECUES");
            h.put("total", i);

            String name = "TaxeFonciere";
            String dir = DirDocGeneraux.Relances.name();
            String msg = ExportPDF.makePDF(name, name, dir, newList, h);
            Tache.executePDF(msg);
        } else {
            MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Aucun enregistrement", ButtonType.OK);
            myAlert.showAndWait();
        }
    }

    @FXML
    private void exportPdfRecue() {
        ArrayList<Lot> newList = new ArrayList<>();
        int i = 0;
        for (Lot ligne : DAOFactory.getLotDAO().getListeObj()) {
            // "Received" means an owned lot whose tax year equals the chosen year exactly.
            if (ligne.getLeProprietaire() != null && (ligne.getAnneeTaxeFonciere() == Integer.parseInt(cbxAnnee.getValue().toString()))) {
                newList.add(ligne);
                i++;
            }
        }
        if (i != 0) {
            HashMap h = new HashMap();
            h.put("title", cbxAnnee.getValue().toString());
            h.put("total", i);

            String name = "TaxeFonciere";
            String dir = DirDocGeneraux.Relances.name();
            String msg = ExportPDF.makePDF(name, name, dir, newList, h);
            Tache.executePDF(msg);
        } else {
            MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Aucun enregistrement", ButtonType.OK);
            myAlert.showAndWait();
        }
    }

    @Override
    public void makeMailMerging(String pathDoc) {
        // The CSV path is the document path with its last three characters replaced, for example
        // "lettre.odt" becomes "lettre.csv", so a three-letter extension is expected.
        String pathCSV = pathDoc.substring(0, pathDoc.length() - 3) + "csv";
        List<Object> listChampPublipostage = new ArrayList<>();
        // Header fields are added in company, owner, lot order, and each row below adds its values
        // in the same order so the columns line up.
        listChampPublipostage.addAll(Societe.getListChampPublipostage(""));
        listChampPublipostage.addAll(Proprietaire.getListChampPublipostage(""));
        listChampPublipostage.addAll(Lot.getListChampPublipostage(""));

        publipostageC.initCSVPrinter(pathCSV, listChampPublipostage);
        publipostageC.initCSVPrinter(pathCSV, listChampPublipostage);

        for (Lot ligne : DAOFactory.getLotDAO().getListeObj()) {
            if (ligne.getLeProprietaire() != null) {
                if (recue) {
                    if (ligne.getAnneeTaxeFonciere() == Integer.parseInt(cbxAnnee.getValue().toString())) {
                        List<Object> listCSV = new ArrayList<>();
                        listCSV.addAll(SocieteController.getMySociete().getListPublipostage());
                        listCSV.addAll(ligne.getLeProprietaire().getListPublipostage());
                        listCSV.addAll(ligne.getListPublipostage());

                        publipostageC.writeCsvFile(listCSV);
                    }
                } else {
                    // By De Morgan this is "year is 0 or differs from the chosen year", the same
                    // set exportPdfNonRecue lists.
                    if (!(ligne.getAnneeTaxeFonciere() != 0 && ligne.getAnneeTaxeFonciere() == Integer.parseInt(cbxAnnee.getValue().toString()))) {
                        List<Object> listCSV = new ArrayList<>();
                        listCSV.addAll(SocieteController.getMySociete().getListPublipostage());
                        listCSV.addAll(ligne.getLeProprietaire().getListPublipostage());
                        listCSV.addAll(ligne.getListPublipostage());

                        publipostageC.writeCsvFile(listCSV);
                    }
                }
            }
        }
        // The writer is closed only after every matching lot has been written.
        publipostageC.closeCsvWriter();
    }

    @FXML
    private void publipostageNonRecue(ActionEvent event) {
        // Set before the loop and the publipostage call so that makeMailMerging writes the
        // not-received set.
        recue = false;
        // propDossier ends as the owner of the last matching lot. Lots without an owner are
        // skipped, so it ends as null only when no owned lot matches, which shows the alert.
        for (Lot ligne : DAOFactory.getLotDAO().getListeObj()) {
            if (ligne.getLeProprietaire() != null && !(ligne.getAnneeTaxeFonciere() != 0 && ligne.getAnneeTaxeFonciere() == Integer.parseInt(cbxAnnee.getValue().toString()))) {
                propDossier = ligne.getLeProprietaire();
            }
        }
        MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Aucun enregistrement", ButtonType.OK);
        if (propDossier == null) {
            myAlert.showAndWait();
        } else {
            // The target folder is File.separator, then "Proprietaires", then the getDossier value
            // of the last matching lot's owner, joined with no separator between the last two.
            super.publipostage(this, "Publipostage_Proprietaires", File.separator + "Proprietaires" + propDossier.getDossier());
        }
        propDossier = null;
    }

    @FXML
    private void publipostageRecue(ActionEvent event) {
        // true makes makeMailMerging write only lots whose tax year equals the chosen year.
        recue = true;
        // Same search as above, but matching lots whose tax year equals the chosen year;
        // propDossier stays null when none does.
        for (Lot ligne : DAOFactory.getLotDAO().getListeObj()) {
            if (ligne.getLeProprietaire() != null && ligne.getAnneeTaxeFonciere() == Integer.parseInt(cbxAnnee.getValue().toString()
            )) {
                propDossier = ligne.getLeProprietaire();
            }
        }
        MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Aucun enregistrement", ButtonType.OK);
        if (propDossier == null) {
            myAlert.showAndWait();
        } else {
            super.publipostage(this, "Publipostage_Proprietaires", File.separator + "Proprietaires" + propDossier.getDossier());
        }
        propDossier = null;
    }

    /**
     * These FicheController hooks do nothing here, so the calls in initialize have no effect
     * beyond the parent's own work.
     */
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
