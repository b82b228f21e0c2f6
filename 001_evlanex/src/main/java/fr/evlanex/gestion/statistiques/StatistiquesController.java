/*
 * Shows counts and totals for a period and exports them to PDF. initialize fills both date pickers
 * with the bounds of the company's accounting year and calls refresh. refresh queries several
 * DAOs, keeps each figure as a string field and copies those strings into the labels. genererPDF
 * reads the same string fields, not the pickers, so the PDF reflects the last refresh, and dates
 * changed without refreshing do not reach it. The FicheController hooks are overridden with empty
 * bodies.
 */
package fr.evlanex.gestion.statistiques;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.pointe.PointePDF;
import fr.evlanex.gestion.societe.SocieteController;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.stage.Stage;

/**
 * FXML Controller class
 */
public class StatistiquesController extends FicheController {

    @FXML
    private DatePickerSmart dpDateDu;
    @FXML
    private DatePickerSmart dpDateAu;
    @FXML
    private Label lblDateDu;
    @FXML
    private Label lblDateAu;
    @FXML
    private Label lblMdtsDu;
    @FXML
    private Label lblLotsDu;
    @FXML
    private Label lblLocsDu;
    @FXML
    private Label lblMdtsAu;
    @FXML
    private Label lblLotsAu;
    @FXML
    private Label lblLocsAu;
    @FXML
    private Label lblPeriodeDuAu;
    @FXML
    private Label lblPointeMax;
    @FXML
    private Label lblPointeDate;
    @FXML
    private Label lblQuittTotal;

    /**
     * These fields hold the text of the last refresh and are shared by the labels and by the PDF
     * task, which reads them when it runs.
     */
    private String dateDebut;
    private String dateFin;
    private String mdtsDu;
    private String lotsDu;
    private String locsDu;
    private String mdtsAu;
    private String lotsAu;
    private String locsAu;
    private String pointeMax;
    private String pointeDate;
    private String quittTotal;

    private Stage stage;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        // The dates are set before refresh is called, because refresh reads both pickers.
        this.dpDateDu.setValue(SocieteController.getMySociete().getDebutExerciceComptable());
        this.dpDateAu.setValue(SocieteController.getMySociete().getFinExerciceComptable());
        refresh();

    }

    /**
     * Left empty: no grid panes are registered for clearing, and the hooks that follow do nothing
     * either.
     */
    @Override
    protected void addGridPanesToClear() {

    }

    @Override
    protected void factoryDAO() {

    }

    @Override
    protected void majComboBox() {

    }

    @Override
    protected void dynamicController() {

    }

    @Override
    protected void validator() {

    }

    @Override
    protected void eventForm() {

    }

    @FXML
    private void refresh() {
        // Both dates are turned into text once, and these same strings feed the labels and the
        // PDF.
        this.dateDebut = UtilForm.convertDateToStringStandardFormat(this.dpDateDu.getValue());
        this.dateFin = UtilForm.convertDateToStringStandardFormat(this.dpDateAu.getValue());
        // Each count is fetched twice, at the start date and at the end date, for owners, lots and
        // tenants in turn. String.valueOf turns each DAO result into label text.
        this.mdtsDu = String.valueOf(DAOFactory.getProprietaireDAO().proprietaireDate(this.dpDateDu.getValue()));
        this.lotsDu = String.valueOf(DAOFactory.getLotDAO().lotDate(this.dpDateDu.getValue()));
        this.locsDu = String.valueOf(DAOFactory.getLocataireDAO().locataireDate(this.dpDateDu.getValue()));
        this.mdtsAu = String.valueOf(DAOFactory.getProprietaireDAO().proprietaireDate(this.dpDateAu.getValue()));
        this.lotsAu = String.valueOf(DAOFactory.getLotDAO().lotDate(this.dpDateAu.getValue()));
        this.locsAu = String.valueOf(DAOFactory.getLocataireDAO().locataireDate(this.dpDateAu.getValue()));
        // The accounts come from getListeObjByClasseWithoutAux with the pattern 5%, and the period
        // is taken from the two picker dates.
        PointePDF pointePDF = DAOFactory.getLigneEcritureDAO().getPointes(DAOFactory.getPlanComptableDAO().getListeObjByClasseWithoutAux("5%"), this.dpDateDu.getValue(), this.dpDateAu.getValue(), true);
        // Only the first entry of the returned list is shown as the maximum and its date, so the
        // order that getPointes returns decides which amount appears. With no entries, the maximum
        // shows 0 and the date stays blank.
        if (!pointePDF.getListeMontant().isEmpty()) {
            this.pointeMax = String.valueOf(pointePDF.getListeMontant().get(0).getMontant());
            this.pointeDate = pointePDF.getListeMontant().get(0).getDateToString();
        } else {
            this.pointeMax = "0";
            this.pointeDate = "";
        }
        // The billing total covers the whole period between the two picker dates.
        this.quittTotal = String.valueOf(DAOFactory.getAppelDAO().quittancementTotalDate(this.dpDateDu.getValue(), this.dpDateAu.getValue()));

        // Both date labels carry the prefix Au followed by their date, and the period label joins
        // the two dates.
        this.lblDateDu.setText("Au " + this.dateDebut);
        this.lblDateAu.setText("Au " + this.dateFin);
        this.lblMdtsDu.setText(this.mdtsDu);
        this.lblLotsDu.setText(this.lotsDu);
        this.lblLocsDu.setText(this.locsDu);
        this.lblMdtsAu.setText(this.mdtsAu);
        this.lblLotsAu.setText(this.lotsAu);
        this.lblLocsAu.setText(this.locsAu);
        this.lblPeriodeDuAu.setText("Période du " + this.dateDebut + " au " + this.dateFin);
        this.lblPointeMax.setText(this.pointeMax);
        this.lblPointeDate.setText(this.pointeDate);
        this.lblQuittTotal.setText(this.quittTotal);
        
    }

    @FXML
    private void genererPDF(ActionEvent event) {

        // The export runs as a Task handed to Tache.pleaseWaitPDF, and the parameters are read
        // from the fields only when call runs.
        Task taskPDF = new Task() {

            @Override
            protected Object call() throws Exception {

                updateMessage("Préparation du PDF...");

                /* Préparation des paramètres du PDF */
                HashMap parametres = new HashMap<>();
                parametres.put("Societe", SocieteController.getMySociete());
                parametres.put("Agence", SocieteController.getMyAgence());
                // The application version is read from the Parametre instance at export time, not
                // during refresh.
                parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
                parametres.put("DateDu", dateDebut);
                parametres.put("DateAu", dateFin);
                parametres.put("MandantsDu", mdtsDu);
                parametres.put("MandantsAu", mdtsAu);
                parametres.put("LotsDu", lotsDu);
                parametres.put("LotsAu", lotsAu);
                parametres.put("LocatairesDu", locsDu);
                parametres.put("LocatairesAu", locsAu);
                parametres.put("QuittancementTotal", quittTotal);
                parametres.put("PointeMaximum", pointeMax);
                parametres.put("PointeDate", pointeDate);
                
                
                // The data source holds a single integer, 1, and every figure reaches the report
                // through parametres instead.
                List<Integer> list = new ArrayList<>();
                list.add(1);

                // The output folder is the enum constant's name, Proprietaires, with no separator
                // or sub-folder added, unlike the folder path built in
                // SommesConserveesDetailController.
                String dir = DirDocGeneraux.Proprietaires.name();

                String msg = ExportPDF.makePDF("Statistiques", "Statistiques", dir, list, parametres);
                updateMessage(msg);

                return true;
            }

        };

        Tache.pleaseWaitPDF(taskPDF);

    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    /**
     * Left empty, as is historiqueUtilisateur below; refresh and genererPDF are the only actions
     * this screen binds.
     */
    @Override
    protected void updateOrCreate() {

    }

    @Override
    protected void historiqueUtilisateur() {

    }

}
