/*
 * Builds a PDF of main owners whose lots meet a checkbox criterion. The criterion is made of a
 * boolean description, whether it must be ticked or not, a lease type or all types, a year, and
 * optionally vacant lots only. majComboBox fills the choice lists at start, and exportPdf hands a
 * Task to Tache.pleaseWait. That task reads the controls, asks the lot DAO to test each lot,
 * attaches the passing lots to their owner and sends the owners that kept at least one lot to
 * ExportPDF. When none qualify, a label is shown instead of a PDF.
 */
package fr.evlanex.gestion.relances;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.lot.Description;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.TypeBail;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class CasesACocherController extends FicheController {

    @FXML
    private GridPane gpDetails;
    @FXML
    private ComboBox<Description> cbxDescription;
    @FXML
    private ComboBox<String> cbxValeur;
    @FXML
    private ComboBox<MyIdentifiant> cbxBail;
    @FXML
    private ComboBox<Integer> cbxTerme;
    @FXML
    private CheckBox cbConstruit;
    @FXML
    private CheckBox cbVacant;
    @FXML
    private Label lblResult;
    private Stage stage;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        majComboBox();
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

    @Override
    public void factoryDAO() {
    }

    @Override
    public void majComboBox() {
        //Maj cbx Description booléen
        cbxDescription.setItems(FXCollections.<Description>observableList(DAOFactory.getDescriptionDAO().getListeObjBy(2)));
        cbxDescription.getSelectionModel().selectFirst();
        //Maj cbx Valeur
        cbxValeur.getItems().add("Cochée");
        cbxValeur.getItems().add("Non-cochée");
        cbxValeur.getSelectionModel().selectFirst();
        //Maj cbx Bail
        updateCbx(cbxBail, DAOFactory.getTypeBailDAO());
        //On ajoute le tous après les gestions de liste
        MyIdentifiant ident = new MyIdentifiant();
        // The TOUS entry uses number 0, which export treats as no type filter by passing a null
        // TypeBail.
        ident.setNum(0);
        ident.setAffichage("TOUS");
        cbxBail.getItems().add(0, ident);
        cbxBail.getSelectionModel().selectFirst();
        //Maj cbx terme
        for (int i = UtilForm.DATEMIN.getYear(); i <= LocalDate.now().getYear(); i++) {
            cbxTerme.getItems().add(i);
        }
        cbxTerme.getSelectionModel().selectLast();
    }

    @Override
    public void updateOrCreate() {
    }

    @Override
    public void validator() {

    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    @FXML
    public void enableCbx() {
        // Flips the year combo between enabled and disabled on each call.
        if (cbxTerme.isDisable()) {
            cbxTerme.setDisable(false);
        } else {
            cbxTerme.setDisable(true);
        }
    }

    private Task export() {

        return new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                try {
                    updateMessage("Génération du PDF en cours");
                    List<Proprietaire> listePro = DAOFactory.getProprietaireDAO().getListeObjPrincipaux();
                    List<Proprietaire> listeProRetour = new ArrayList<>();
                    TypeBail typeBail = null;
                    // Number 0 is the TOUS entry; any other number reloads the chosen type from
                    // the DAO.
                    if (cbxBail.getValue().getNum() != 0) {
                        typeBail = DAOFactory.getTypeBailDAO().find(cbxBail.getValue().getNum());
                    }
                    Integer annee = cbxTerme.getValue();

                    // With cbConstruit unticked, the chosen year is ignored and the year of
                    // DATEMAX is passed instead.
                    if (!cbConstruit.isSelected()) {
                        annee = UtilForm.DATEMAX.getYear();
                    }
                    for (Proprietaire pro : listePro) {
                        Boolean value = cbxValeur.getSelectionModel().getSelectedIndex() == 0;
                        List<Lot> listeLot;
                        // Takes vacant lots only when cbVacant is ticked, otherwise every lot of
                        // the owner.
                        if (cbVacant.isSelected()) {
                            listeLot = DAOFactory.getLotDAO().getListeLotsVacantsBy(pro.getNum());
                        } else {
                            listeLot = DAOFactory.getLotDAO().getListeObjBy(pro.getNum());
                        }

                        for (Lot lot : listeLot) {
                            if (DAOFactory.getLotDAO().isLotOkPourCasesACocher(lot, annee, typeBail, cbxDescription.getValue(), value)) {
                                // Passing lots are added to the owner's own lot list, and the
                                // report reaches them through listeProRetour.
                                pro.getLesLots().add(lot);
                            }
                        }
                        if (!pro.getLesLots().isEmpty()) {
                            listeProRetour.add(pro);
                        }
                    }
                    // When no owner matches, the label is shown (on the FX thread), false is
                    // returned and no PDF is made.
                    if (listeProRetour.isEmpty()) {
                        Platform.runLater(() -> lblResult.setVisible(true));
                        return false;
                    }
                    HashMap h = new HashMap();
                    // The report parameters are the chosen description's text and the Cochée or
                    // Non-cochée choice.
                    h.put("libelle", cbxDescription.getValue().toString());
                    h.put("value", cbxValeur.getValue().toString());

                    String name = "CasesACocher";
                    String dir = DirDocGeneraux.Relances.name();

                    String msg = ExportPDF.makePDF(name, name, dir, listeProRetour, h);
                    Tache.executePDF(msg);
                } catch (Exception e) {
                    // Exceptions are shown through ExceptionManager and the task still returns
                    // true; only the no-match branch returns false.
                    ExceptionManager.showException(e);
                }
                return true;
            }
        };
    }

    @FXML
    private void exportPdf() {
        // The label is hidden before each run so an earlier no-result message does not stay on
        // screen.
        lblResult.setVisible(false);
        Task exportTask = export();
        Tache.pleaseWait(exportTask);
    }

    @Override
    public void makeMailMerging(String pathDoc) {

    }

}
