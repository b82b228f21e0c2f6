/*
 * Asks the user for a refund cutoff date and whether to include deposits held by owners, then
 * exports a PDF of the tenancies that end before that date and still carry a deposit. The dialog's
 * result converter turns the chosen button into a date/checkbox pair. The code then filters the
 * Habiter list from the DAO, counts the kept lines and totals both deposit amounts. These values
 * go to the report as parameters, and ExportPDF.makePDF's result is handed to Tache.executePDF. An
 * empty selection shows an error alert instead.
 */
package fr.evlanex.gestion.relances;

import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.habiter.Habiter;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.util.Pair;

public class RemboursementDgController {

	    public void afficherFichecRemboursementDG(SidebarController sidebarController) {

	        // Create the custom dialog.
	        Dialog<Pair<LocalDate, Boolean>> dialog = new Dialog<>();
	        dialog.setTitle("Dépots de grantie à rembourser");
	        dialog.setHeaderText("Dépots de grantie à rembourser");
	        // The result converter compares the clicked button against this exact instance, so
	        // only "Editer" yields a result.
	        ButtonType loginButtonType = new ButtonType("Editer", ButtonBar.ButtonData.OK_DONE);
	        dialog.getDialogPane().getButtonTypes().addAll(loginButtonType, ButtonType.CANCEL);

	        // Create the date and owner-deposit fields.
	        GridPane grid = new GridPane();
	        grid.setHgap(10);
	        grid.setVgap(10);
	        grid.setPadding(new Insets(20, 150, 10, 10));
	        DatePicker dpDate = new DatePicker();
	        dpDate.setPromptText("Date limite de remboursement jusqu'au : ");
	        CheckBox chPro = new CheckBox();
	        grid.add(new Label("Date limite de remboursement jusqu'au : "), 0, 0);
	        grid.add(dpDate, 1, 0);
	        grid.add(new Label("Afficher les DG détenus par les propriétaires : "), 0, 1);
	        grid.add(chPro, 1, 1);
	        dialog.getDialogPane().setContent(grid);
	        // The cutoff defaults to three months ahead of today; the user can change it before
	        // confirming.
	        dpDate.setValue(LocalDate.now().plusMonths(3));

	        // Convert the result to a date/checkbox pair when the edit button is clicked.
	        dialog.setResultConverter(dialogButton -> {
	            if (dialogButton == loginButtonType) {
	                return new Pair<>(dpDate.getValue(), chPro.isSelected());
	            }
	            // Cancel or closing the dialog returns null, so showAndWait gives an empty
	            // Optional and no query or export runs.
	            return null;
	        });

	        Optional<Pair<LocalDate, Boolean>> result = dialog.showAndWait();
	        result.ifPresent(choix -> {

	            List<Habiter> liste1 = DAOFactory.getHabiterDAO().getListeObj();

	            HashMap params = new HashMap();
	            int compte = 0;
	            BigDecimalCompta totAge = new BigDecimalCompta(BigDecimal.ZERO);
	            BigDecimalCompta totPro = new BigDecimalCompta(BigDecimal.ZERO);

	            String name = "RemboursementDG";
	            String dir = DirDocGeneraux.Relances.name();

	            List<Habiter> liste = new ArrayList<>();

	            for (Habiter ligne : DAOFactory.getHabiterDAO().getListeObj()) {

	                // si date de sortie rentre la date dans la liste
	                if (ligne.getDateSortie().isBefore(choix.getKey()) && (
	                        (choix.getValue() && (ligne.getLeLocataire().getDepotGarantieAge().compareTo(BigDecimal.ZERO) != 0 || ligne.getLeLocataire().getDepotGarantiePro().compareTo(BigDecimal.ZERO) != 0))
	                                || (!choix.getValue() && ligne.getLeLocataire().getDepotGarantieAge().compareTo(BigDecimal.ZERO) != 0))) {
	                    liste.add(ligne);
	                    compte++;
	                    // Both totals add up over every kept line, so totPro can include owner
	                    // amounts even when the box is unticked.
	                    totAge = totAge.add(ligne.getLeLocataire().getDepotGarantieAge());
	                    totPro = totPro.add(ligne.getLeLocataire().getDepotGarantiePro());
	                }
	            }
	            // Report parameters are keyed "compte", "totAge" and "totPro", and the totals are
	            // turned back into plain BigDecimal for the report.
	            params.put("compte", compte);
	            params.put("totAge", totAge.toBigDecimal());
	            params.put("totPro", totPro.toBigDecimal());
	            MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Aucune entrée", ButtonType.OK);
	            // liste.size() equals compte here; zero shows the error alert instead of producing
	            // an empty PDF.
	            if (liste.size() == 0) {
	                myAlert.showAndWait();
	            } else {
	                // Création du PDF
	                String msg = ExportPDF.makePDF(name, name, dir, liste, params);
	                Tache.executePDF(msg);
	            }

	        });

	    }

}
