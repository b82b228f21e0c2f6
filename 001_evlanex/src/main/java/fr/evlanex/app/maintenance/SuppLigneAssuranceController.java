/*
 * JavaFX controller that removes the insurance preparation lines attached to one appel.
 * majComboBox loads the tenants, getAppelByLoc fills the appel combo for the selected tenant and
 * selects its first appel, and suppLigneAssurance asks for confirmation before acting. It deletes
 * only when no reddition line references those preparation lines; otherwise it does nothing and
 * shows no message.
 */
package fr.evlanex.app.maintenance;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javafx.collections.FXCollections;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;

public class SuppLigneAssuranceController {

    public ComboBox<MyIdentifiant> cbxListeLoc;
    public ComboBox<MyIdentifiant> cbxListeApp;

    /**
     * Only the tenant list is loaded here; the appel list stays empty until getAppelByLoc runs.
     */
    public void majComboBox(){
        cbxListeApp.setPrefWidth(Double.MAX_VALUE);
        cbxListeLoc.setPrefWidth(Double.MAX_VALUE);

        cbxListeLoc.setItems(FXCollections.observableArrayList(DAOFactory.getLocataireDAO().getListe()));
    }

    public void suppLigneAssurance(){
        MyAlert myAlert = new MyAlert(Alert.AlertType.CONFIRMATION,"Confirmez-vous la suppression des lignes assurance ?",ButtonType.YES,ButtonType.NO);
        myAlert.showAndWait();

        // The appel number is read only once the user has confirmed and an appel is selected.
        int numApp;
        // Stays at -1 if the count query returns no row, so the delete is skipped in that case.
        int nb = -1;

        // Answering NO or having no appel selected ends the method without opening a connection.
        if (myAlert.getResult().equals(ButtonType.YES) && cbxListeApp.getValue() != null){

            numApp = cbxListeApp.getValue().getQuiNum();
            ConnexionH2 connexionH2 = new ConnexionH2();
            Connection connect = connexionH2.getConnection("metier");

            try{
                // The nested subqueries go from appel to quittance lines to preparation lines,
                // then count the reddition lines that reference those preparation lines.
                PreparedStatement pstmt1 = connect.prepareStatement("SELECT COUNT(*) FROM T_LIGNEREDDITIONASSURANCE_LRA WHERE LPA_NUM IN(" +
                        "SELECT LPA_NUM FROM T_LIGNEPREPARATIONASSURANCE_LPA WHERE LQU_NUM IN (" +
                        "SELECT LQU_NUM FROM T_LIGNEQUITTANCE_LQU WHERE QUI_NUM = ?))");
                pstmt1.setInt(1,numApp);
                ResultSet rs = pstmt1.executeQuery();

                while (rs.next()){
                    nb = rs.getInt("COUNT(*)");
                }

                // Deletes only when the count is exactly 0. For example, a count of 2 leaves every
                // line in place.
                if (nb == 0){
                    PreparedStatement pstmt = connect.prepareStatement("DELETE FROM T_LIGNEPREPARATIONASSURANCE_LPA WHERE LQU_NUM IN ( SELECT LQU_NUM FROM T_LIGNEQUITTANCE_LQU WHERE QUI_NUM = ?)");
                    pstmt.setInt(1,numApp);
                    pstmt.executeUpdate();
                }

            } catch (Exception e){
                ExceptionManager.showException(e);
            }finally {
                // The connection is closed whether the queries succeed or throw.
                connexionH2.closeConnection();
            }
        }
    }

    public void getAppelByLoc(){
        if (cbxListeLoc.getSelectionModel().getSelectedItem() != null){
            // Looks up the appels by getNum when it is non-zero and falls back to getPerNum when
            // it is 0.
            if (cbxListeLoc.getValue().getNum()!=0){
                cbxListeApp.setItems(FXCollections.observableArrayList(DAOFactory.getAppelDAO().getListeBy(cbxListeLoc.getValue().getNum())));
            }
            else {
                cbxListeApp.setItems(FXCollections.observableArrayList(DAOFactory.getAppelDAO().getListeBy(cbxListeLoc.getValue().getPerNum())));
            }
            // Selecting the first appel means cbxListeApp.getValue() is set as soon as the list
            // has at least one item.
            cbxListeApp.getSelectionModel().selectFirst();
        }
    }
}
