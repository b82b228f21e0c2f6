/*
 * Produces a PDF of occupancy records whose exit date is before a chosen date and whose tenant
 * still has a deposit to repay, with the match count and both deposit totals as report parameters.
 * Validating starts a background Task that scans every occupancy record and sums the deposits of
 * those that match. It then makes the PDF, or, when nothing matches, shows an alert on the JavaFX
 * thread. Ticking the checkbox also admits tenants whose only non-zero deposit is the Pro one.
 * Cancelling clears the sidebar's reference to this screen and closes the stage set through
 * setStage.
 */
package fr.evlanex.gestion.relances;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class RemboursementDepotGarantieController extends FicheController {


    @FXML
    private CheckBox chkPro;
    @FXML
    private GridPane gpDetails;
    @FXML
    private DatePicker dpDate;
    Task exportTask;
    FicheController controller;
    String title = "Remboursement dépôt de garantie";
    Stage stage;
    Proprietaire propDossier = new Proprietaire();
    boolean searchBydate = false;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        eventForm();
        historiqueUtilisateur();
        // Defaults to the first day of next month; in December this rolls over to 1 January of the
        // following year.
        dpDate.setValue(LocalDate.now().plusMonths(1).withDayOfMonth(1));
    }

    @Override
    protected void addGridPanesToClear() {

    }

    @Override
    protected void factoryDAO() {
    }

    @Override
    public void majComboBox() {
    }

    @Override
    protected void dynamicController() {

    }

    @Override
    protected void historiqueUtilisateur() {
    }

    @Override
    protected void eventForm() {
    }

    @FXML
    public void details() {
    }

    @FXML
    public void ajouter() {
    }

    @FXML
    public void annuler() {
        // The sidebar's reference is cleared before closing, so the sidebar no longer points at
        // this screen. setStage must have been called first, or stage is null here.
        SidebarController.getMyInstance().RemboursementDgC = null;
        stage.close();
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    @FXML
    public void valider() {
        exportPdf();
    }

    @FXML
    private void exportPdf() {
        // Runs on a separate thread, so the scan and PDF creation do not block the window; the
        // task is kept in exportTask.
        exportTask = export(this);
        new Thread(exportTask).start();
    }

    @Override
    public void validator() {
        gpDetails.setVisible(true);
    }

    public Task export(RemboursementDepotGarantieController controller) {
        return new Task() {
            @Override
            protected Object call() throws Exception {
                try {

                    DAOFactory.getHabiterDAO().getListeObj();
                    HashMap h = new HashMap();
                    int compte = 0;
                    // Both totals start at zero and are summed for every match, so totPro can be
                    // non-zero even when the checkbox is unticked.
                    BigDecimalCompta totAge = new BigDecimalCompta(BigDecimal.ZERO);
                    BigDecimalCompta totPro = new BigDecimalCompta(BigDecimal.ZERO);

                    // Setting for the path of file to export
                    String name = "RemboursementDG";
                    String dir = DirDocGeneraux.Relances.name();
                    List<Habiter> liste = new ArrayList<>();
                    for (Habiter ligne : DAOFactory.getHabiterDAO().getListeObj()) {
                        // The exit date must be strictly before the chosen date. compareTo treats
                        // 0.00 as zero, so a tenant with Age 0 and Pro 500 is included only when
                        // the checkbox is ticked, while Age 200 is included either way.
                        if (ligne.getDateSortie().isBefore(dpDate.getValue())
                                && ((chkPro.isSelected() && (ligne.getLeLocataire().getDepotGarantieAge().compareTo(BigDecimal.ZERO) != 0 || ligne.getLeLocataire().getDepotGarantiePro().compareTo(BigDecimal.ZERO) != 0))
                                || (!chkPro.isSelected() && ligne.getLeLocataire().getDepotGarantieAge().compareTo(BigDecimal.ZERO) != 0))) {
                            liste.add(ligne);
                            compte++;
                            totAge = totAge.add(ligne.getLeLocataire().getDepotGarantieAge());
                            totPro = totPro.add(ligne.getLeLocataire().getDepotGarantiePro());
                        }
                    }
                    // These keys are the parameter names handed to the report.
                    h.put("compte", compte);
                    h.put("totAge", totAge.toBigDecimal());
                    h.put("totPro", totPro.toBigDecimal());
                    if (liste.size() == 0) {
                        // The Task runs off the JavaFX thread, so the alert is built and shown
                        // through Platform.runLater.
                        Platform.runLater(() -> {
                            MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Aucune entrée", ButtonType.OK);
                            myAlert.showAndWait();
                        });
                    } else {
                        String msg = ExportPDF.makePDF(name, name, dir, liste, h);
                        Tache.executePDF(msg);
                    }
                } catch (Exception e) {
                    // Any failure is reported through ExceptionManager, and the task still returns
                    // true.
                    ExceptionManager.showException(e);
                }
                return true;
            }
        };
    }

    @FXML
    public void supprimer() {
    }

    @Override
    protected void updateOrCreate() {
    }
}
