/*
 * Builds owner-insurance (PNO) reminders for lots. It keeps the lots from the lot DAO that have an
 * owner, and either an expiry date already past or one between today and a chosen term date. Those
 * lots become a PDF report or a mail-merge CSV. The mail-merge handlers set searchBydate before
 * passing this controller to the inherited publipostage, and makeMailMerging reads that flag so it
 * picks the same filter.
 */
package fr.evlanex.gestion.relances;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.UtilForm;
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
import javafx.scene.control.DatePicker;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class AssurancePNOController extends FicheController {

    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpDetails;
    @FXML
    private DatePicker dpTerme;

    FicheController controller;
    String title = "Assurance propriétaire non occupant (PNO)";
    Stage stage;

    /**
     * Used as a "found a match" marker. It is set to null at start-up and after each mail-merge
     * handler, so null means no lot qualified.
     */
    Proprietaire propDossier = new Proprietaire();
    /**
     * True selects the today-to-term filter in makeMailMerging, and false selects the
     * already-expired filter.
     */
    boolean searchBydate = false;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        addGridPanesToClear();

        factoryDAO();
        majComboBox();
        eventForm();
        historiqueUtilisateur();
        this.propDossier = null;
        // Sets the default term to the first day of the next month, so any day of a month gives
        // the 1st of the following month.
        dpTerme.setValue( LocalDate.now().plusMonths(1).withDayOfMonth(1));
    }
    public void setController(FicheController controller) {
        this.controller = controller;
    }
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    @Override
    public void updateOrCreate() {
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
    public void factoryDAO() {
    }

    @Override
    public void majComboBox() {
    }

    /**
     * Its only effect is to show the details grid.
     */
    @Override
    public void validator() {
        gpDetails.setVisible(true);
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

    /**
     * Reports the lots whose expiry falls strictly between today and the term. The report gets the
     * formatted term as dateDebut and echu set to 0.
     */
    @FXML
    private void exportPdfDate() {
        int count = 0;
        HashMap<String, Object> h = new HashMap<>();
        h.put("dateDebut", UtilForm.convertDateToStringStandardFormat(dpTerme.getValue()));
        h.put("echu", 0);
        String name = "AssurancePNO";
        String dir = DirDocGeneraux.Relances.name();
        List<Lot> liste = new ArrayList<>();
        for (Lot ligne : DAOFactory.getLotDAO().getListeObj()) {
            // Both comparisons are strict, so a lot expiring exactly today or exactly on the term
            // date is left out.
            if (ligne.getEcheanceAssPro().isAfter(LocalDate.now()) && ligne.getEcheanceAssPro().isBefore(dpTerme.getValue()) && ligne.getLeProprietaire() != null) {
                liste.add(ligne);
            }
        }
        // The alert is built on every call but is shown only when no lot matched.
        MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Aucune entrée", ButtonType.OK);
        if (liste.size() == 0) {
            myAlert.showAndWait();
        } else {
            String msg = ExportPDF.makePDF(name, name, dir, liste, h);
            Tache.executePDF(msg);
        }
    }

    /**
     * Reports the lots whose expiry is strictly before today, with echu set to 1. dateDebut still
     * carries the term, although the filter does not use it.
     */
    @FXML
    private void exportPdfEchu() {
        int count = 0;
        HashMap<String, Object> h = new HashMap<>();
        h.put("dateDebut", UtilForm.convertDateToStringStandardFormat(dpTerme.getValue()));
        h.put("echu", 1);
        String name = "AssurancePNO";
        String dir = DirDocGeneraux.Relances.name();
        List<Lot> liste = new ArrayList<>();
        for (Lot ligne : DAOFactory.getLotDAO().getListeObj()) {
            if (ligne.getEcheanceAssPro().isBefore(LocalDate.now()) && ligne.getLeProprietaire() != null) {
                liste.add(ligne);
            }
        }
        MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Aucune entrée", ButtonType.OK);
        if (liste.size() == 0) {
            myAlert.showAndWait();
        } else {
            String msg = ExportPDF.makePDF(name, name, dir, liste, h);
            Tache.executePDF(msg);
        }
    }

    @Override
    public void makeMailMerging(String pathDoc) {
        // Replaces the last three characters of the document path, so "relance.odt" gives
        // "relance.csv".
        String pathCSV = pathDoc.substring(0, pathDoc.length() - 3) + "csv";
        // The header columns run société, owner, lot, which is the same order each row is filled
        // in below.
        List<Object> listChampPublipostage = new ArrayList<>();
        listChampPublipostage.addAll(Societe.getListChampPublipostage(""));
        listChampPublipostage.addAll(Proprietaire.getListChampPublipostage(""));
        listChampPublipostage.addAll(Lot.getListChampPublipostage(""));

        publipostageC.initCSVPrinter(pathCSV, listChampPublipostage);
        publipostageC.initCSVPrinter(pathCSV, listChampPublipostage);

        for (Lot ligne : DAOFactory.getLotDAO().getListeObj()) {
            // The flag was set by whichever mail-merge handler started this run.
            if (searchBydate) {
                // Lots whose insurance expires between today and the chosen term
                if (ligne.getEcheanceAssPro().isBefore(dpTerme.getValue()) && ligne.getEcheanceAssPro().isAfter(LocalDate.now()) && ligne.getLeProprietaire() != null) {
                    List<Object> listCSV = new ArrayList<>();
                    listCSV.addAll(SocieteController.getMySociete().getListPublipostage());
                    listCSV.addAll(ligne.getLeProprietaire().getListPublipostage());
                    listCSV.addAll(ligne.getListPublipostage());

                    publipostageC.writeCsvFile(listCSV);
                }
            } else {
                // Lots that are already expired: expiry strictly before today, and an owner
                // present.
                if (ligne.getEcheanceAssPro().isBefore(LocalDate.now()) && ligne.getLeProprietaire() != null) {
                    List<Object> listCSV = new ArrayList<>();
                    listCSV.addAll(SocieteController.getMySociete().getListPublipostage());
                    listCSV.addAll(ligne.getLeProprietaire().getListPublipostage());
                    listCSV.addAll(ligne.getListPublipostage());

                    publipostageC.writeCsvFile(listCSV);
                }
            }

        }
        // Closed only after every qualifying lot has been written.
        publipostageC.closeCsvWriter();
    }

    /**
     * Scans for expired lots that have an owner. The loop keeps overwriting propDossier, so it
     * ends up holding the owner of the last match in list order.
     */
    @FXML
    private void publipostageEchu(ActionEvent event) {
        searchBydate = false;
        for (Lot ligne : DAOFactory.getLotDAO().getListeObj()) {
            if (ligne.getEcheanceAssPro().isBefore(LocalDate.now()) && ligne.getLeProprietaire() != null) {
                this.propDossier = ligne.getLeProprietaire();
            }
        }
        MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Aucune entrée", ButtonType.OK);
        if (propDossier == null) {
            myAlert.showAndWait();
        } else {
            // That owner's dossier is appended to the folder argument given to the inherited
            // mail-merge.
            super.publipostage(this, "Publipostage_Proprietaires", File.separator + "Proprietaires" + propDossier.getDossier());
        }
        // Resetting the marker keeps the next handler run from seeing this run's owner.
        this.propDossier = null;
    }

    @FXML
    private void publipostageDate(ActionEvent event) {
        // Uses the same today-to-term window as exportPdfDate, with strict bounds on both sides.
        searchBydate = true;
        for (Lot ligne : DAOFactory.getLotDAO().getListeObj()) {
            if (ligne.getEcheanceAssPro().isBefore(dpTerme.getValue()) && ligne.getEcheanceAssPro().isAfter(LocalDate.now()) && ligne.getLeProprietaire() != null) {
                this.propDossier = ligne.getLeProprietaire();
            }
        }
        MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Aucune entrée", ButtonType.OK);
        if (propDossier == null) {
            myAlert.showAndWait();
        } else {
            super.publipostage(this, "Publipostage_Proprietaires", File.separator + "Proprietaires" + propDossier.getDossier());
        }
        this.propDossier = null;
    }
    
}
