/*
 * Deletes one lot, and the rows that depend on it, from the "metier" H2 database after the user
 * confirms. The owner combo is filled first by majComboBox. Choosing an owner makes getLotByPro
 * load that owner's lots into the lot combo. suppLot then deletes the lot's matrix lines,
 * matrices, description lines, fee rubrics and mandates, then its leases and their tenants, and
 * finally the lot row itself.
 */
package fr.evlanex.app.maintenance;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javafx.collections.FXCollections;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;

public class SuppLotController {

    /**
     * Owner picker; its selection drives the lot list through getLotByPro.
     */
    public ComboBox<Proprietaire> cbxListePro;
    
    /**
     * Lots of the chosen owner; suppLot reads the lot number and code from the selected value.
     */
    public ComboBox<MyIdentifiant> cbxListeLot;

    /**
     * Loads every owner into the picker and attaches autocompletion; it runs again after each
     * successful deletion so the list is reloaded.
     */
    public void majComboBox() {
    	cbxListePro.setPrefWidth(Double.MAX_VALUE);
    	cbxListeLot.setPrefWidth(Double.MAX_VALUE);
    	// The lot combo is not touched here and keeps its items until getLotByPro runs again.
    	cbxListePro.setItems(FXCollections.observableArrayList(DAOFactory.getProprietaireDAO().getListeObj()));
        new AutoCompleteComboBoxListener<>(cbxListePro);
	}
  
    /**
     * The lot's number and code are read only once the user has confirmed and a lot is selected.
     */
    public void suppLot() {
    	MyAlert myAlert = new MyAlert(Alert.AlertType.CONFIRMATION, "Confirmez-vous la suppression de ce lot ?", ButtonType.YES, ButtonType.NO);
    	myAlert.showAndWait();
    	
    	// Starts at -1, meaning no count row was read; only a count above zero triggers lease and
    	// tenant removal.
    	int nbBaux = -1;

		// A NO answer or an empty lot selection leaves the database untouched.
		if ((myAlert.getResult()).equals(ButtonType.YES) && cbxListeLot.getValue() != null) {
			int numLot = cbxListeLot.getValue().getLotNum();
			String lotCode = cbxListeLot.getValue().getLotCode();
			ConnexionH2 connexionH2 = new ConnexionH2();
	    	// The connection is opened outside the try but released in the finally block through
	    	// the same ConnexionH2 instance.
	    	Connection connect = connexionH2.getConnection("metier");
			try {
				// Supprimer d'abord les contraintes de FK 
				PreparedStatement pstmt = connect.prepareStatement(" DELETE FROM T_LIGNEMATRICE_LMA WHERE MAT_NUM = ( SELECT MAT_NUM FROM T_MATRICE_MAT WHERE LOT_NUM = "+numLot+" ) ; "
															   	 + " DELETE FROM T_MATRICE_MAT WHERE LOT_NUM = "+numLot+" ; "
															   	 + " DELETE FROM T_LIGNEDESCRIPTION_LDE WHERE LOT_NUM = "+numLot+" ; "
															   	 + " DELETE FROM T_RUBRIQUEPOURHONORAIRES_RPH WHERE LOT_NUM = "+numLot+" ; "
															   	 + " DELETE FROM T_MANDAT_MAN WHERE LOT_NUM = "+numLot+" ; "
					);
		    	// The statement holds several DELETEs separated by semicolons and runs them in one
		    	// call, removing child rows before the lot they reference.
		    	pstmt.executeUpdate();
		    	PreparedStatement pstmt5 = connect.prepareStatement(" SELECT COUNT(BAI_NUM) AS nbBaux FROM T_HABITER_HAB WHERE LOT_NUM = ? ");
				pstmt5.setInt(1, numLot);
				ResultSet rs5 = pstmt5.executeQuery();
				while(rs5.next()) {
					nbBaux = rs5.getInt("nbBaux");
				}
			// The lease and tenant identities are queried before the join rows are deleted,
			// because afterwards T_HABITER_HAB no longer links them to this lot.
			if (nbBaux > 0) {
				PreparedStatement pstmt1 = connect.prepareStatement(" SELECT BAI_NUM, PER.PER_NUM, PER_NOM, PER_PRENOM FROM T_HABITER_HAB HAB INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = HAB.PER_NUM WHERE LOT_NUM = ? " );
				pstmt1.setInt(1, numLot);
				ResultSet rs2 = pstmt1.executeQuery();
				// Puis supprimer la jointure
		    	PreparedStatement pstmt2 = connect.prepareStatement(" DELETE FROM T_HABITER_HAB WHERE LOT_NUM  = ? " );
				pstmt2.setInt(1, numLot);
		    	pstmt2.executeUpdate();
				while(rs2.next()) {
					// Supprimer le bail puis le locataire associé
			    	int bailNum = rs2.getInt("BAI_NUM");
			    	int perNum = rs2.getInt("PER_NUM");
			    	String perNom = rs2.getString("PER_NOM");
			    	String perPrenom = rs2.getString("PER_PRENOM");
					// For each lease, the lease row is deleted first and then its tenant. Tenant
					// deletion is delegated to SuppLocataireController with a Locataire carrying
					// only its number, surname and first name.
					PreparedStatement pstmt3 = connect.prepareStatement(" DELETE FROM T_BAIL_BAI  WHERE BAI_NUM = "+bailNum+" ; ");
			    	pstmt3.executeUpdate();
				    Locataire myLocataire = new Locataire();
				    myLocataire.setNum(perNum);
				    myLocataire.setNom(perNom);
				    myLocataire.setPrenom(perPrenom);
					SuppLocataireController suppLoc = new SuppLocataireController();
			    	suppLoc.suppLocataire(myLocataire);
				}
			}
    	    // Suppression du lot
    	    PreparedStatement pstmt4 = connect.prepareStatement(" DELETE FROM T_LOT_LOT WHERE LOT_NUM = ? " );
		    pstmt4.setInt(1, numLot);
		    pstmt4.executeUpdate();
			MyAlert myAlert2 = new MyAlert(Alert.AlertType.INFORMATION, "Suppression du lot : " + lotCode + " effectuée !", ButtonType.CLOSE);
			myAlert2.showAndWait();
		    majComboBox();
			}catch (Exception e) {
				MyAlert myAlert2 = new MyAlert(Alert.AlertType.INFORMATION, "Suppression du lot : " + lotCode + " impossible !", ButtonType.CLOSE);
				myAlert2.showAndWait();
				ExceptionManager.showException(e);
			}finally {
				connexionH2.closeConnection();
			}
		}
    }
    
    /**
     * Lists the lots of the chosen owner and preselects the first one, so suppLot has a value
     * without further clicks. An empty selection, or a value that is not a Proprietaire, is
     * ignored.
     */
    public void getLotByPro() {
    	if (cbxListePro.getSelectionModel().getSelectedItem() != null && cbxListePro.getValue() instanceof Proprietaire) {
    		cbxListeLot.setItems(FXCollections.observableArrayList(DAOFactory.getLotDAO().getListeBy(cbxListePro.getValue().getNum())));
    		cbxListeLot.getSelectionModel().selectFirst();
    	}
    	}
}
