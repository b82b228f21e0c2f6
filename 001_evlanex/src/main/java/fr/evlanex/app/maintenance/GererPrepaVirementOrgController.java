/*
 * Maintenance screen for organisation transfer preparations: the combobox holds preparations
 * loaded through the DAO, and its selection is the only state the two actions share. Deleting
 * removes the selected preparation together with its transfer rows, while devalidating sets its
 * validation flag back to false. Each action asks for confirmation, opens the H2 "metier"
 * connection, runs prepared statements, closes the connection and, on success, reloads the
 * combobox.
 */
package fr.evlanex.app.maintenance;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.organisme.PreparationVirementOrganisme;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;

public class GererPrepaVirementOrgController {

    /*** PROPRIETES [FXML] *********************/

    @FXML
    public ComboBox<PreparationVirementOrganisme> cbxListe;

    //------------------------------------------//
    //-- METHODES EVENEMENTIELLES [Objets FX] --//
    //------------------------------------------//

    /*** RAFRAICHIE LA COMBOBOX ****************/

    public void majComboBox() {
        // A preferred width of Double.MAX_VALUE lets the combobox stretch across the full width of
        // its container.
        cbxListe.setPrefWidth(Double.MAX_VALUE);
        // Replaces all items with a fresh list from the DAO, so after a delete or a devalidation
        // the choices match the database again.
        cbxListe.setItems(FXCollections.observableArrayList(DAOFactory.getPreparationVirementOrganismeDAO().getListeObj()));
    }

    /*** SUPPRIME UNE PREPARATION **************/

    public void supprimer() {
        var myAlert = new MyAlert(Alert.AlertType.CONFIRMATION, "Confirmez-vous la suppression de la préparation virement organisme ?", ButtonType.YES, ButtonType.NO);
        myAlert.showAndWait();

        // The confirmation answer is used only when a preparation is selected; without a
        // selection, a warning is shown instead.
        if (cbxListe.getValue() != null) {
            var preparationVirementOrganisme = cbxListe.getValue();
            if (myAlert.getResult().equals(ButtonType.YES)) {
                var connexionH2 = new ConnexionH2() ;
                var connect = connexionH2.getConnection("metier");
                try {
                    // Transfer rows that carry this PVG_NUM are deleted before the preparation
                    // row, so no transfer row still points to a removed preparation.
                    var pstmt = connect.prepareStatement(" DELETE FROM T_VIREMENTORGANISME_VIG  WHERE PVG_NUM = ? ");
                    pstmt.setInt(1, preparationVirementOrganisme.getNum());
                    pstmt.executeUpdate();

                    pstmt = connect.prepareStatement(" DELETE FROM T_PREPARATIONVIREMENTORGANISME_PVG  WHERE PVG_NUM = ? ");
                    pstmt.setInt(1, preparationVirementOrganisme.getNum());
                    pstmt.executeUpdate();

                    var myAlert1 = new MyAlert(Alert.AlertType.INFORMATION, "Suppression effectuée !", ButtonType.OK);
                    myAlert1.showAndWait();
                    majComboBox();
                } catch (Exception e) {
                    ExceptionManager.showException(e);
                } finally {
                    // Runs on success and on failure, so the connection opened above is always
                    // released.
                    connexionH2.closeConnection();
                }
            }
        } else {
            var myAlert1 = new MyAlert(Alert.AlertType.WARNING, "Aucune préparation n'est sélectionnée", ButtonType.OK, ButtonType.CLOSE);
            myAlert1.showAndWait();
        }
    }

    /*** DEVALIDE LA PREPARATION ***************/

    public void devalider() {
        var myAlert = new MyAlert(Alert.AlertType.CONFIRMATION, "Confirmez-vous la dévalidation de la préparation virement organisme ?", ButtonType.YES, ButtonType.NO);
        myAlert.showAndWait();

        if (cbxListe.getValue() != null) {
            var preparationVirementOrganisme = cbxListe.getValue();
            if (myAlert.getResult().equals(ButtonType.YES)) {

                var connexionH2 = new ConnexionH2() ;
                var connect = connexionH2.getConnection("metier");
                // Only a validated preparation is updated; for one that is not validated, a
                // message is shown and the connection is closed without running any statement.
                if (!cbxListe.getValue().getValide()) {
                    var myAlert2 = new MyAlert(Alert.AlertType.CONFIRMATION, "Cette préparation virement organisme n'est pas validée", ButtonType.YES, ButtonType.NO);
                    myAlert2.showAndWait();
                    connexionH2.closeConnection();
                } else {
                    try {
                        // Only PVG_VALIDE changes, and only for the selected preparation number.
                        var pstmt = connect.prepareStatement(" UPDATE T_PREPARATIONVIREMENTORGANISME_PVG  SET PVG_VALIDE = ?  WHERE PVG_NUM = ? ");
                        pstmt.setBoolean(1, false);
                        pstmt.setInt(2, preparationVirementOrganisme.getNum());
                        pstmt.executeUpdate();

                        var myAlert1 = new MyAlert(Alert.AlertType.INFORMATION, "Dévalidation effectuée", ButtonType.OK);
                        myAlert1.showAndWait();
                        majComboBox();
                    } catch (Exception e) {
                        ExceptionManager.showException(e);
                    } finally {
                        connexionH2.closeConnection();
                    }
                }

            }
        } else {
            var myAlert1 = new MyAlert(Alert.AlertType.WARNING, "Aucune préparation n'est sélectionnée", ButtonType.OK, ButtonType.CLOSE);
            myAlert1.showAndWait();
        }

    }
}
