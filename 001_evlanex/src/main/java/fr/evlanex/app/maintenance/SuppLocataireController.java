/*
 * JavaFX controller that deletes a tenant and its related rows across the "metier" and "Compta" H2
 * databases. setLoc stores the selected Locataire, then supprimer confirms and passes it to
 * suppLocataire. suppLocataire can also be called directly with any tenant. Both connections run
 * with auto-commit off and are committed only after every delete succeeds. Any exception rolls
 * back both connections. The deletion is refused when the tenant's accounts still have accounting
 * lines.
 */
package fr.evlanex.app.maintenance;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.locataire.Locataire;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javafx.collections.FXCollections;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;

public class SuppLocataireController {

    public ComboBox<Locataire> cbxListeLoc;

    /**
     * Set only by setLoc. supprimer reads it without a null check, so it needs a selection to have
     * been made first.
     */
    private Locataire myLocataire;

    //Rempli la combobox
    public void majComboBox() {
        //Force la combobox à prendre l'ensemble de la place possible
        cbxListeLoc.setPrefWidth(Double.MAX_VALUE);

        //Rempli la comboBox avec la classe Locataire
        cbxListeLoc.setItems(FXCollections.observableArrayList(DAOFactory.getLocataireDAO().getListeObj()));
        // The listener is created only for its effect on the combo box; the instance is not kept.
        new AutoCompleteComboBoxListener<>(cbxListeLoc);
    }

    public void supprimer(){
        String nomLoc = myLocataire.getNom() + " " + myLocataire.getPrenom();

        MyAlert myAlert = new MyAlert(Alert.AlertType.CONFIRMATION,"Confirmez-vous la suppression du locataire : "+ nomLoc +" ?",ButtonType.YES,ButtonType.NO);
        myAlert.showAndWait();

        if (myAlert.getResult().equals(ButtonType.YES)){
            suppLocataire(myLocataire);
        }
    }

    /**
     * The parameter hides the field, so this works on whichever tenant is passed, not on the
     * current selection.
     */
    public void suppLocataire(Locataire myLocataire){
        int numLoc = myLocataire.getNum();
        // Stays at -1 if the count query returns no row; that case follows the refusal branch, the
        // same as a non-zero count.
        int nbLEC = -1;
        String nomLoc = myLocataire.getNom() + " " + myLocataire.getPrenom();
        ConnexionH2 connexionH2 = new ConnexionH2();
        Connection connectMet = connexionH2.getConnection("metier");
        Connection connectCom = connexionH2.getConnection("Compta");

        try{
            // With auto-commit off, every delete in each database stays pending until the commits
            // below, so the rollback calls in the catch block can undo them.
            connectMet.setAutoCommit(false);
            connectCom.setAutoCommit(false);
            //COMPTAGE DES LIGNES ECRITURES ASSOCIEES AU COMPTE CLIENT DU LOCATAIRE

            PreparedStatement pstmt = connectCom.prepareStatement("SELECT COUNT(*) AS nbLEC FROM T_LIGNEECRITURE_LEC WHERE PCO_NUM IN ( SELECT PCO_NUM FROM T_PLANCOMPTABLE_PCO WHERE PER_NUM = ? )");
            pstmt.setInt(1,numLoc);

            ResultSet rs = pstmt.executeQuery();

            while (rs.next()){
                nbLEC = rs.getInt("nbLEC");
            }

            // For example, 3 accounting lines lead to the refusal message and nothing is deleted.
            if (nbLEC == 0){
                //SUPPRESSION DES COMPTES DU PLAN COMPTABLE ASSOCIES AU LOCATAIRE
                PreparedStatement pstmt1 = connectCom.prepareStatement("DELETE FROM T_PLANCOMPTABLE_PCO WHERE PER_NUM = ? AND PCO_NUM NOT IN ( SELECT PCO_NUM FROM T_LIGNEECRITURE_LEC )");
                pstmt1.setInt(1,numLoc);
                pstmt1.executeUpdate();


                //SUPPRESSION DES COMPTESBANCAIRES ASSOCIES A LA PERSONNE
                PreparedStatement pstmt2 = connectMet.prepareStatement("DELETE FROM T_COMPTEBANCAIRE_COM WHERE PER_NUM = "+ numLoc + " OR PER_NUM = ( SELECT PER_NUM FROM T_PERSONNE_PER WHERE PER_PERPRINCIPALE = "+ numLoc + " ); ");
                pstmt2.executeUpdate();


                //SUPPRESSION DES LIGNES HABITER ET DES BAUX ASSOCIES AU LOCATAIRE

                PreparedStatement pstmt3 = connectMet.prepareStatement("SELECT BAI_NUM FROM T_HABITER_HAB WHERE PER_NUM = ? ");
                pstmt3.setInt(1,numLoc);

                ResultSet rs3 = pstmt3.executeQuery();

                PreparedStatement pstmt4 = connectMet.prepareStatement("DELETE FROM T_HABITER_HAB WHERE PER_NUM = ? ");
                pstmt4.setInt(1,numLoc);
                pstmt4.executeUpdate();


                int bailNum;

                while (rs3.next()){
                    bailNum = rs3.getInt("BAI_NUM");

                    // Issues one DELETE per lease number read above.
                    PreparedStatement pstmt5 = connectMet.prepareStatement("DELETE FROM T_BAIL_BAI WHERE BAI_NUM = ? ");
                    pstmt5.setInt(1,bailNum);
                    pstmt5.executeUpdate();
                }


                //SUPPRESSION DE TOUTES LES LIGNES EN RELATION AVEC LE LOCATAIRE
                PreparedStatement pstmt5 = connectMet.prepareStatement("DELETE FROM T_ATTESTATION_ATT WHERE PER_NUM = "+ numLoc +" ;"+
                        "DELETE FROM T_CAUTION_CAU WHERE LOC_NUM = "+ numLoc +" ;" +
                        "DELETE FROM T_LOCATAIRE_LOC WHERE PER_NUM = "+ numLoc + " OR PER_NUM = ( SELECT PER_NUM FROM T_PERSONNE_PER WHERE PER_PERPRINCIPALE = "+ numLoc + " ); " +
                        "DELETE FROM T_PERSONNE_PER WHERE PER_PERPRINCIPALE = "+ numLoc +" ;" +
                        "DELETE FROM T_PERSONNE_PER WHERE PER_NUM = "+ numLoc +" ;");
                pstmt5.executeUpdate();
                // Commits happen only in this branch; the refusal branch ran nothing but the count
                // query.
                connectMet.commit();
                connectCom.commit();

                MyAlert myAlert2 = new MyAlert(Alert.AlertType.INFORMATION,"Suppression du locataire : " + nomLoc + " effectuée !",ButtonType.CLOSE);
                myAlert2.showAndWait();

                // Reloads the list so the deleted tenant no longer appears; LotDAO.supprimer calls
                // this on a controller loaded without its view, which has no list to reload.
                if (cbxListeLoc != null) {
                    majComboBox();
                }

            }
            else {
                MyAlert myAlert2 = new MyAlert(Alert.AlertType.INFORMATION,"Suppression du locataire : " + nomLoc + " impossible en raison de lignes écritures existantes !",ButtonType.CLOSE);
                myAlert2.showAndWait();

            }
        } catch (Exception e){
            // Each connection is rolled back by its own call, so a failure on the first still lets
            // the second be attempted.
            rollback(connectMet);
            rollback(connectCom);
            ExceptionManager.showException(e);
        }finally {
            connexionH2.closeConnection();
        }

    }

    /**
     * Reports its own failure instead of throwing, so the catch block that calls it always
     * continues to ExceptionManager.showException.
     */
    private static void rollback(Connection connection) {
        try {
            connection.rollback();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    //Rempli l'objet "myLocataire" avec celui sélectionné
    public void setLoc(){
        // When nothing is selected or the value is not a Locataire, myLocataire keeps its previous
        // value.
        if (cbxListeLoc.getSelectionModel().getSelectedItem() != null && cbxListeLoc.getValue() instanceof Locataire){
            myLocataire = cbxListeLoc.getValue();
        }
    }
}
