/*
 * Deletes a chosen insurance preparation from the "metier" database after a yes/no confirmation.
 * majComboBox loads every preparation into the box. It is called again after a successful
 * deletion, so the removed preparation no longer appears. supprimer clears the rows keyed by
 * PAS_NUM in three related tables before it removes the preparation row itself.
 */
package fr.evlanex.app.maintenance;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.assurance.PreparationAssurance;
import fr.evlanex.gestion.rapprochementBancaire.RapprochementBancaire;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;

public class SupprimerPreparationAssuranceController {

    @FXML
    public ComboBox<PreparationAssurance> cbxListe;
    private RapprochementBancaire myRappro;

    public void majComboBox() {
        // The list comes from getListeObj on the preparation DAO. supprimer reuses this method as
        // its refresh step.
        cbxListe.setPrefWidth(Double.MAX_VALUE);
        cbxListe.setItems(FXCollections.observableArrayList(DAOFactory.getPreparationAssuranceDAO().getListeObj()));
    }

    public void supprimer() {
        MyAlert myAlert = new MyAlert(Alert.AlertType.CONFIRMATION, "Confirmez-vous la suppression de la préparation assurance ?", ButtonType.YES, ButtonType.NO);
        // The answer only matters once a selection is confirmed. With nothing selected, the answer
        // is ignored and a warning is shown.
        myAlert.showAndWait();
        if (cbxListe.getValue() != null) {
            PreparationAssurance pas = cbxListe.getValue();
            if (myAlert.getResult().equals(ButtonType.YES)) {
                ConnexionH2 connexionH2 = new ConnexionH2();
                Connection connect = connexionH2.getConnection("metier");
                try {
                    // Order: line rows, lot line rows and rubric rows sharing PAS_NUM go first,
                    // and the preparation row goes last. An exception partway skips the remaining
                    // statements and the success message and goes to ExceptionManager.
                    PreparedStatement pstmt = connect.prepareStatement("DELETE FROM T_LIGNEPREPARATIONASSURANCE_LPA WHERE PAS_NUM=? ");
                    pstmt.setInt(1, pas.getNum());
                    pstmt.executeUpdate();
                    pstmt = connect.prepareStatement("DELETE FROM T_LIGNEPREPARATIONASSURANCELOT_LPO WHERE PAS_NUM=? ");
                    pstmt.setInt(1, pas.getNum());
                    pstmt.executeUpdate();
                    pstmt = connect.prepareStatement(" DELETE FROM T_PREPARATIONASSURANCERUBRIQUE_PAR  WHERE PAS_NUM = ? ");
                    pstmt.setInt(1, pas.getNum());
                    pstmt.executeUpdate();
                    pstmt = connect.prepareStatement(" DELETE FROM T_PREPARATIONASSURANCE_PAS  WHERE PAS_NUM = ? ");
                    pstmt.setInt(1, pas.getNum());
                    pstmt.executeUpdate();
                    // Reached only if all four statements ran without throwing.
                    MyAlert myAlert1 = new MyAlert(Alert.AlertType.INFORMATION,
                            "Suppression effectuée !", ButtonType.OK);
                    myAlert1.showAndWait();
                    majComboBox();
                } catch (Exception e) {
                    ExceptionManager.showException(e);
                } finally {
                    // Closes the connection whether or not a statement failed.
                    connexionH2.closeConnection();
                }
            }
        } else {
            MyAlert myAlert1 = new MyAlert(Alert.AlertType.WARNING, "Aucune préparation assurance sélectionnée", ButtonType.OK, ButtonType.CLOSE);
            myAlert1.showAndWait();
        }
    }
}
