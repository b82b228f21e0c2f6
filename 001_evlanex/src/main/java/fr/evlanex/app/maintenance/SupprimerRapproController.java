/*
 * Deletes a chosen bank reconciliation from the "compta" database. majComboBox loads all
 * reconciliations into the box. supprimerRappro asks for confirmation and detaches ledger-entry
 * lines from the reconciliation. It then deletes the reconciliation and reloads the box with the
 * first item selected.
 */
package fr.evlanex.app.maintenance;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.rapprochementBancaire.RapprochementBancaire;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;

public class SupprimerRapproController {

    @FXML
    public ComboBox<RapprochementBancaire> cbxListeRappro;
    private RapprochementBancaire myRappro;

    public void majComboBox() {
        cbxListeRappro.setPrefWidth(Double.MAX_VALUE);
        cbxListeRappro.setItems(FXCollections.observableArrayList(DAOFactory.getRapprochementBancaireDAO().getListeObj()));
    }

    public void supprimerRappro() {
        // Stays -1 only on the branch where nothing is selected, and it is not used there.
        int numRappro = -1;
        MyAlert myAlert =
                new MyAlert(Alert.AlertType.CONFIRMATION, "Confirmez-vous la suppression du rapprochement bancaire ?", ButtonType.YES, ButtonType.NO);
        myAlert.showAndWait();
        if (cbxListeRappro.getValue() != null) {
            numRappro = cbxListeRappro.getValue().getNum();
            if (myAlert.getResult().equals(ButtonType.YES)) {
                ConnexionH2 connexionH2 = new ConnexionH2();
                Connection connect = connexionH2.getConnection("compta");
                try {
                    // Ledger-entry lines are kept and only unlinked. RAB_NUM becomes NULL on every
                    // line that points at this reconciliation, and only then is the reconciliation
                    // row deleted. This way no line keeps a number whose row is gone.
                    PreparedStatement pstmt = connect.prepareStatement(" UPDATE T_LIGNEECRITURE_LEC SET  RAB_NUM = NULL  WHERE RAB_NUM = ? ");
                    pstmt.setInt(1, numRappro);
                    pstmt.executeUpdate();
                    PreparedStatement pstmt1 = connect.prepareStatement(" DELETE FROM T_RAPPROCHEMENTBANCAIRE_RAB  WHERE RAB_NUM = ? ");
                    pstmt1.setInt(1, numRappro);
                    pstmt1.executeUpdate();
                    MyAlert myAlert1 = new MyAlert(Alert.AlertType.INFORMATION,
                            "Suppression effectuée !", ButtonType.OK);
                    myAlert1.showAndWait();
                    // After the success message, the box is refilled from the DAO so the deleted
                    // reconciliation is gone, and the first remaining one is selected.
                    cbxListeRappro.getItems().clear();
                    cbxListeRappro.setItems(
                            FXCollections.observableArrayList(DAOFactory.getRapprochementBancaireDAO().getListeObj()));
                    cbxListeRappro.getSelectionModel().selectFirst();
                } catch (Exception e) {
                    // Any failure in the update, the delete or the reload lands here and is shown
                    // to the user.
                    ExceptionManager.showException(e);
                } finally {
                    // Runs in every outcome and closes the connection opened for this deletion.
                    connexionH2.closeConnection();
                }
            }
        } else {
            MyAlert myAlert1 = new MyAlert(Alert.AlertType.WARNING, "Aucun rapprochement bancaire sélectionné", ButtonType.OK, ButtonType.CLOSE);
            myAlert1.showAndWait();
        }
    }
}
