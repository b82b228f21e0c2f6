/*
 * Screen that picks an owner and a date range, defaulting to the company's accounting year, and
 * exports that owner's invoices in the range to a PDF. Choosing an owner in the combo box stores
 * it in myProprietaire. genererPDF reads it, loads the invoices, and runs the report build in a
 * Task handed to Tache.pleaseWaitPDF. The task's message ends as the export result. Nothing is
 * generated until an owner has been chosen.
 */
package fr.evlanex.gestion.facture;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.SocieteController;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.stage.Stage;

public class ListeFactureParProprietaireController extends FicheController {

    private Stage stage;

    /**
     * Set only by the combo box handler; it stays null until an owner is picked, and while it is
     * null genererPDF does nothing.
     */
    private Proprietaire myProprietaire;

    public DatePicker dpDebut;
    public DatePicker dpFin;
    public ComboBox<Proprietaire> cbxPro;
    public Button btnPDF;

    public Stage getStage() {
        return stage;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        dynamicController();
        // Default dates are the company's accounting year start and end, so the export covers that
        // year unless the user changes them.
        dpDebut.setValue(SocieteController.getMySociete().getDebutExerciceComptable());
        dpFin.setValue(SocieteController.getMySociete().getFinExerciceComptable());
        eventForm();
        majComboBox();
    }


    @Override
    protected void dynamicController() {
        // A preferred width of Double.MAX_VALUE lets each control stretch to fill its layout cell.
        dpDebut.setPrefWidth(Double.MAX_VALUE);
        dpFin.setPrefWidth(Double.MAX_VALUE);
        cbxPro.setPrefWidth(Double.MAX_VALUE);
        btnPDF.setPrefWidth(Double.MAX_VALUE);
    }

    @Override
    protected void eventForm() {
        cbxPro.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Only a real Proprietaire replaces the stored owner. A null value leaves the
                // previous choice in place, so the PDF still uses the last owner picked.
                if (cbxPro.getValue() != null && cbxPro.getValue() instanceof Proprietaire) {
                    myProprietaire = cbxPro.getValue();
                }
            }
        });

    }

    @Override
    protected void factoryDAO() {
        //todo implementer dans chaque controleur
    }

    @Override
    protected void validator() {
        //todo implementer dans chaque controleur
    }

    @Override
    protected void historiqueUtilisateur() {
        //todo implementer dans chaque controleur
    }

    @Override
    protected void updateOrCreate() {
        //todo implementer dans chaque controleur
    }

    @Override
    protected void addGridPanesToClear() {

    }

    @Override
    protected void majComboBox() {
        cbxPro.setItems(FXCollections.observableArrayList(DAOFactory.getProprietaireDAO().getListeObjPrincipaux()));
        new AutoCompleteComboBoxListener<>(cbxPro);
    }


    public void genererPDF(ActionEvent actionEvent) {
        if (myProprietaire != null) {

            // Invoices are queried on the calling thread before the task starts, using the picker
            // dates as they are at click time; the task itself only builds the report.
            List<Facture> listeFacture = DAOFactory.getFactureDAO().getListeObjByProprietaire(myProprietaire, dpDebut.getValue(), dpFin.getValue());

            Task taskPDF = new Task() {
                @Override
                protected Object call() throws Exception {
                    updateMessage("Préparation du PDF...");

                    //Send the report parameters to the reportGeneration method
                    HashMap parametres = new HashMap();
                    parametres.put("Societe", SocieteController.getMySociete());
                    parametres.put("Agence", SocieteController.getMyAgence());
                    parametres.put("Proprietaire", myProprietaire);

                    //Generate the report
                    String dir = DirDocGeneraux.Proprietaires.name() + myProprietaire.getDossier();
                    // The string returned by makePDF becomes the task message, replacing the
                    // preparation text set at the start of call.
                    String msg = ExportPDF.makePDF("ListeFacturesParProprietaire", "ListeFacturesParProprietaire", dir, listeFacture, parametres);
                    updateMessage(msg);
                    return true;
                }
            };

            Tache.pleaseWaitPDF(taskPDF);
        }

    }

}
