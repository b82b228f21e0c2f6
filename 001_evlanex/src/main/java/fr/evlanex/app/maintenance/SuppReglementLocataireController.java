/*
 * Lets a user pick a tenant, then one of that tenant's settlements, and delete that settlement
 * from the "metier" database. getReglementByLoc fills the settlement box from the chosen tenant
 * and stores the tenant in myLocataire. suppReglementLocataire later uses myLocataire to reload
 * that box after a deletion. majComboBox has to run first, because it loads the tenant list and
 * attaches autocompletion to it. A settlement is removed only when two count queries find no
 * reddition lines pointing at it.
 */
package fr.evlanex.app.maintenance;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.locataire.Locataire;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;

public class SuppReglementLocataireController {

    @FXML
    public ComboBox<Locataire> cbxListeLoc;

    @FXML
    public ComboBox<MyIdentifiant> cbxListeReg;

    /**
     * Tenant whose settlements are listed. It is set only in getReglementByLoc, which is also the
     * only method here that fills cbxListeReg.
     */
    private Locataire myLocataire;

    public void majComboBox() {
        cbxListeLoc.setPrefWidth(Double.MAX_VALUE);
        cbxListeReg.setPrefWidth(Double.MAX_VALUE);
        // Only tenants returned by getListeNoColoc are offered.
        cbxListeLoc.setItems(
                FXCollections.observableArrayList(DAOFactory.getLocataireDAO().getListeNoColoc()));
        new AutoCompleteComboBoxListener<>(cbxListeLoc);
    }

    public void suppReglementLocataire() {
        // -1 means "not read yet". Because -1 is not 0, the deletion test below passes only when
        // both counts were really read as zero.
        int numReg = -1;
        int nbLRG = -1;
        int nbLRD = -1;
        MyAlert myAlert =
                new MyAlert(Alert.AlertType.CONFIRMATION,
                        "Confirmez-vous la suppression du reglement ?", ButtonType.YES,
                        ButtonType.NO);
        // The confirmation comes before the selection check, so with no settlement selected the
        // user answers the dialog and then gets the warning instead.
        myAlert.showAndWait();
        if (cbxListeReg.getValue() != null) {
            numReg = cbxListeReg.getValue().getNum();
            if (myAlert.getResult().equals(ButtonType.YES)) {
                ConnexionH2 connexionH2 = new ConnexionH2();
                Connection connect = connexionH2.getConnection("metier");
                try {
                    PreparedStatement pstmt = connect.prepareStatement(
                            "SELECT COUNT(*) AS nbLRG FROM T_LIGNEREDDITIONREGLEMENT_LRG WHERE REG_NUM = ? ");
                    pstmt.setInt(1, numReg);
                    ResultSet rs = pstmt.executeQuery();
                    // COUNT(*) yields a single row, so this loop assigns the count once.
                    while (rs.next()) {
                        nbLRG = rs.getInt("nbLRG");
                    }
                    PreparedStatement pstmt1 = connect.prepareStatement(
                            "SELECT COUNT(*) AS nbLRD FROM T_LIGNEREDDITION_LRD WHERE REG_NUM = ? ");
                    pstmt1.setInt(1, numReg);
                    ResultSet rs1 = pstmt1.executeQuery();
                    while (rs1.next()) {
                        nbLRD = rs1.getInt("nbLRD");
                    }
                    // The settlement is only deleted when no reddition line refers to it
                    if (nbLRG == 0 && nbLRD == 0) {
                        // The line rows sharing this REG_NUM are deleted before the settlement row
                        // itself.
                        PreparedStatement pstmt2 = connect.prepareStatement(
                                "DELETE FROM T_LIGNEREGLEMENTLOCATAIRE_LRE WHERE REG_NUM = ? ");
                        pstmt2.setInt(1, numReg);
                        pstmt2.executeUpdate();
                        PreparedStatement pstmt3 = connect.prepareStatement(
                                "DELETE FROM T_REGLEMENTLOCATAIRE_REG WHERE REG_NUM = ? ");
                        pstmt3.setInt(1, numReg);
                        pstmt3.executeUpdate();
                    }
                    // Reloads myLocataire's settlements so a deleted one drops out, then
                    // preselects the first remaining one.
                    cbxListeReg.getItems().clear();
                    cbxListeReg.setItems(FXCollections.observableArrayList(
                            DAOFactory.getReglementLocataireDAO().getListeBy(myLocataire.getNum())));
                    cbxListeReg.getSelectionModel().selectFirst();
                } catch (Exception e) {
                    ExceptionManager.showException(e);
                } finally {
                    // Runs on success and on any exception, so the connection opened above is
                    // closed either way.
                    connexionH2.closeConnection();
                }
            }
        } else {
            MyAlert myAlert1 = new MyAlert(Alert.AlertType.WARNING, "Aucun réglement sélectionné",
                    ButtonType.OK, ButtonType.CLOSE);
            myAlert1.showAndWait();

        }
    }

    /**
     * Handler for the tenant box. It ignores an empty selection; otherwise it stores the tenant
     * and lists its settlements with the first one selected.
     */
    public void getReglementByLoc() {
        if (cbxListeLoc.getSelectionModel().getSelectedItem() != null
                && cbxListeLoc.getValue() instanceof Locataire) {
            myLocataire = cbxListeLoc.getValue();
            cbxListeReg.setItems(FXCollections.observableArrayList(
                    DAOFactory.getReglementLocataireDAO().getListeBy(myLocataire.getNum())));
            cbxListeReg.getSelectionModel().selectFirst();
        }
    }

}
