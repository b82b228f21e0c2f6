/*
 * Drives a JavaFX form that finds lots whose regulatory checks are overdue and turns them into
 * either a PDF report or a mail-merge CSV. exportPdf and makeMailMerging run the same selection.
 * They read lots (all of them, or vacant ones only), optionally keep those built no later than the
 * year in dpTerme, and sort each lot into four lists according to the reason chosen in
 * cbxElemStart. exportPdf hands the four lists to ExportPDF as one report record. makeMailMerging
 * writes one CSV row per listed lot that has an owner, through the publipostageC writer inherited
 * from FicheController. initialize must run first, since it fills both combo boxes that the
 * selection reads.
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

import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class EcheanceFicheLotController extends FicheController {

    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpDetails;
    /**
     * Reason filter whose selected index, not its text, decides which lists are filled: 0 every
     * reason, 1 gas, 2 natural and technological risks, 3 energy performance, 4 missing smoke
     * detector.
     */
    @FXML
    private ComboBox cbxElemStart;
    /**
     * Holds Integer years from 1900 to the current year, filled in initialize; the filters unbox
     * its value with an (int) cast.
     */
    @FXML
    private ComboBox dpTerme;
    /**
     * When checked, only lots whose construction year is at or before dpTerme's year are kept;
     * enableDp ties the year box's enabled state to this box.
     */
    @FXML
    private CheckBox cbConstruit;
    /**
     * When checked, the search starts from the DAO's vacant-lot list instead of the full lot list.
     */
    @FXML
    private CheckBox cbVacant;
    @FXML
    private Label lblResult;


    FicheController controller;

    String ficheController;
    String value;
    String libelle;
    Stage stage;

    Task exportTask;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        this.addGridPanesToClear();
        this.factoryDAO();
        this.majComboBox();
        this.eventForm();
        this.historiqueUtilisateur();
        // Offers every year from 1900 up to the current one and preselects the last, so the
        // construction filter keeps every lot built up to this year until an earlier year is
        // picked.
        for (int i = 1900; i <= LocalDate.now().getYear(); i++) {
            dpTerme.getItems().add(i);
        }
        dpTerme.getSelectionModel().selectLast();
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
        // The insertion positions must match the index tests in exportPdf and makeMailMerging, so
        // reordering these entries changes which list each choice fills; selecting the first entry
        // makes every reason the default.
        cbxElemStart.getItems().add(0, "Toutes les échances");
        cbxElemStart.getItems().add(1, "Date du constat de risque d'éxposition au gaz");
        cbxElemStart.getItems().add(2, "Date du diagnostic des risques naturels et technologiques");
        cbxElemStart.getItems().add(3, "Date du diagnostic de performance énergétique (DPE)");
        cbxElemStart.getItems().add(4, "Lots sans détecteur de fumée");
        cbxElemStart.getSelectionModel().selectFirst();
    }

    @Override
    public void validator() {
        // Only reveals the details pane; no field is checked here.
        gpDetails.setVisible(true);
    }

    @FXML
    private void exportPdf() {

        // With index 0 selected, a lot can land in several lists when several reasons apply to it.
        ArrayList<Lot> lotDPE = new ArrayList<>();
        ArrayList<Lot> lotGaz = new ArrayList<>();
        ArrayList<Lot> lotRNT = new ArrayList<>();
        ArrayList<Lot> lotDetecteur = new ArrayList<>();
        List<Lot> search;
        if (cbVacant.isSelected()) {
            search = DAOFactory.getLotDAO().getListeLotsVacants();
        } else {
            search = DAOFactory.getLotDAO().getListeObj();
        }
        for (Lot ligneLot : search) {
            // With the box unchecked every lot passes; when checked and dpTerme shows 1975, a lot
            // built in 1980 is skipped, while one built in 1975 is kept because the test is
            // inclusive.
            if (!cbConstruit.isSelected() || cbConstruit.isSelected() && ligneLot.getDateConstruction() <= (int) dpTerme.getValue()) {
                // The risk diagnosis counts as overdue once ten years have passed: for one made
                // eleven years ago, the limit is already a year in the past, so the lot is listed.
                if (ligneLot.getDateDiagRNT().plusYears(10).isBefore(LocalDate.now()) && (cbxElemStart.getSelectionModel().getSelectedIndex() == 0 || cbxElemStart.getSelectionModel().getSelectedIndex() == 2)) {
                    lotRNT.add(ligneLot);
                }
                // DPE compares its stored end date directly, adding no period, so a lot is listed
                // from the day after that date.
                if (ligneLot.getDateFinDPE().isBefore(LocalDate.now()) && (cbxElemStart.getSelectionModel().getSelectedIndex() == 0 || cbxElemStart.getSelectionModel().getSelectedIndex() == 3)) {
                    lotDPE.add(ligneLot);
                }
                // Gas follows the same ten-year rule as the risk diagnosis.
                if (ligneLot.getDateDiagGaz().plusYears(10).isBefore(LocalDate.now()) && (cbxElemStart.getSelectionModel().getSelectedIndex() == 0 || cbxElemStart.getSelectionModel().getSelectedIndex() == 1)) {
                    lotGaz.add(ligneLot);
                }
                // Smoke detectors carry no date, so any lot flagged without one is listed.
                if (!ligneLot.isDetecteurFumee() && (cbxElemStart.getSelectionModel().getSelectedIndex() == 0 || cbxElemStart.getSelectionModel().getSelectedIndex() == 4)) {
                    lotDetecteur.add(ligneLot);
                }
            }
        }
        // When all four lists are empty, the user gets an error alert and no PDF is produced.
        if ((lotDetecteur.size() == 0) && (lotDPE.size() == 0) && (lotGaz.size() == 0) && (lotRNT.size() == 0)) {
            MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Aucun enregistrement trouvé", ButtonType.OK);
            myAlert.showAndWait();
        } else {
            // The report receives a one-element list whose single EcheanceFicheLot carries all
            // four lists, so they travel as fields of one record.
            ArrayList<EcheanceFicheLot> result = new ArrayList<>();
            EcheanceFicheLot temp = new EcheanceFicheLot();
            temp.setLotDPE(lotDPE);
            temp.setLotGaz(lotGaz);
            temp.setLotRNT(lotRNT);
            temp.setLotDetecteur(lotDetecteur);
            result.add(temp);
            HashMap parameters = new HashMap();
            String name = "EcheanceFicheLot";
            String dir = DirDocGeneraux.Relances.name();

            // The report name is passed as both of the first two arguments, and the Relances entry
            // of DirDocGeneraux picks the output directory; the returned string is what
            // Tache.executePDF receives.
            String msg = ExportPDF.makePDF(name, name, dir, result, parameters);

            Tache.executePDF(msg);
        }
    }

    @Override
    public void makeMailMerging(String pathDoc) {
        // Replaces the last three characters of the document path with csv, so a path ending in
        // Lot.odt yields Lot.csv in the same folder.
        String pathCSV = pathDoc.substring(0, pathDoc.length() - 3) + "csv";

        // Columns run société fields, lot fields, owner fields, then the message and subject;
        // every row written below follows this order, so the header and the rows must change
        // together.
        List<Object> listChampPublipostage = new ArrayList<Object>();
        listChampPublipostage.addAll(Societe.getListChampPublipostage(""));
        listChampPublipostage.addAll(Lot.getListChampPublipostage(""));
        listChampPublipostage.addAll(Proprietaire.getListChampPublipostage(""));
        listChampPublipostage.add("Message_Echeance");
        listChampPublipostage.add("Objet_Echeance");

        // The writer is opened before the try, and the finally block closes it even if a lookup or
        // a write throws.
        publipostageC.initCSVPrinter(pathCSV, listChampPublipostage);
        try {

        // This selection repeats exportPdf's filter exactly, so a rule change must be made in both
        // methods or the PDF and the letters will disagree.
        ArrayList<Lot> lotDPE = new ArrayList<>();
        ArrayList<Lot> lotGaz = new ArrayList<>();
        ArrayList<Lot> lotRNT = new ArrayList<>();
        ArrayList<Lot> lotDetecteur = new ArrayList<>();
        List<Lot> search;
        if (cbVacant.isSelected()) {
            search = DAOFactory.getLotDAO().getListeLotsVacants();
        } else {
            search = DAOFactory.getLotDAO().getListeObj();
        }
        for (Lot ligneLot : search) {
            if (!cbConstruit.isSelected() || cbConstruit.isSelected() && ligneLot.getDateConstruction() <= (int) dpTerme.getValue()) {
                if (ligneLot.getDateDiagRNT().plusYears(10).isBefore(LocalDate.now()) && (cbxElemStart.getSelectionModel().getSelectedIndex() == 0 || cbxElemStart.getSelectionModel().getSelectedIndex() == 2)) {
                    lotRNT.add(ligneLot);
                }
                if (ligneLot.getDateFinDPE().isBefore(LocalDate.now()) && (cbxElemStart.getSelectionModel().getSelectedIndex() == 0 || cbxElemStart.getSelectionModel().getSelectedIndex() == 3)) {
                    lotDPE.add(ligneLot);
                }
                if (ligneLot.getDateDiagGaz().plusYears(10).isBefore(LocalDate.now()) && (cbxElemStart.getSelectionModel().getSelectedIndex() == 0 || cbxElemStart.getSelectionModel().getSelectedIndex() == 1)) {
                    lotGaz.add(ligneLot);
                }
                if (!ligneLot.isDetecteurFumee() && (cbxElemStart.getSelectionModel().getSelectedIndex() == 0 || cbxElemStart.getSelectionModel().getSelectedIndex() == 4)) {
                    lotDetecteur.add(ligneLot);
                }
            }
        }
        // Rows go out in this order: smoke detector, gas, DPE, then natural risks, and a lot
        // present in several lists gets one row per reason. Lots with no owner get no row, since
        // the owner columns could not be filled.
        for (Lot ligne : lotDetecteur) {
            if (ligne.getLeProprietaire() != null) {
                List<Object> listCSV = new ArrayList<Object>();
                listCSV.addAll(SocieteController.getMySociete().getListPublipostage());
                listCSV.addAll(ligne.getListPublipostage());
                listCSV.addAll(ligne.getLeProprietaire().getListPublipostage());
                // The last two columns are the letter body and its subject.
                listCSV.add("Il apparaît que vous ne nous avez toujours pas fourni un justificatif prouvant que votre lot possède un détecteur de fumée");
                listCSV.add("Absence de détecteur de fumée");
                publipostageC.writeCsvFile(listCSV);
            }
        }

        for (Lot ligne : lotGaz) {
            List<Object> listCSV = new ArrayList<Object>();
            if (ligne.getLeProprietaire() != null) {
                listCSV.addAll(SocieteController.getMySociete().getListPublipostage());
                listCSV.addAll(ligne.getListPublipostage());
                listCSV.addAll(ligne.getLeProprietaire().getListPublipostage());
                listCSV.add("Nous vous prions de bien vouloir nous faire parvenir dès que possible une attestation pour l’élément suivant : Date du constat de risque d'éxposition au gaz");
                listCSV.add("Date du constat de risque d'éxposition au gaz");
                publipostageC.writeCsvFile(listCSV);
            }
        }

        for (Lot ligne : lotDPE) {
            List<Object> listCSV = new ArrayList<Object>();
            if (ligne.getLeProprietaire() != null) {
                listCSV.addAll(SocieteController.getMySociete().getListPublipostage());
                listCSV.addAll(ligne.getListPublipostage());
                listCSV.addAll(ligne.getLeProprietaire().getListPublipostage());
                listCSV.add("Nous vous prions de bien vouloir nous faire parvenir dès que possible une attestation pour l’élément suivant : Date du diagnostic de performance énergétique (DPE)");
                listCSV.add("Date du diagnostic de performance énergétique (DPE)");
                publipostageC.writeCsvFile(listCSV);
            }
        }

        for (Lot ligne : lotRNT) {
            List<Object> listCSV = new ArrayList<Object>();
            if (ligne.getLeProprietaire() != null) {
                listCSV.addAll(SocieteController.getMySociete().getListPublipostage());
                listCSV.addAll(ligne.getListPublipostage());
                listCSV.addAll(ligne.getLeProprietaire().getListPublipostage());
                listCSV.add("Nous vous prions de bien vouloir nous faire parvenir dès que possible une attestation pour l’élément suivant : Date du diagnostic des risques naturels et technologiques");
                listCSV.add("Date du diagnostic des risques naturels et technologiques");
                publipostageC.writeCsvFile(listCSV);
            }
        }
        } finally {
            publipostageC.closeCsvWriter();
        }
    }

    @FXML
    private void publipostage(javafx.event.ActionEvent event) {
        // Delegates to FicheController's publipostage with this controller, the Publipostage_Lot
        // name and a Lot subfolder built with the platform separator.
        super.publipostage(this, "Publipostage_Lot", File.separator + "Lot");
    }

    @FXML
    public void enableDp() {
        // Keeps the year box enabled only while cbConstruit is checked, which is the only case in
        // which the filter reads its value.
        dpTerme.setDisable(!cbConstruit.isSelected());
    }


    /**
     * This hook and the overrides after it are empty, so initialize's calls to
     * addGridPanesToClear, eventForm and historiqueUtilisateur have no effect here, and the form
     * buttons wired to these handlers do nothing.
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
