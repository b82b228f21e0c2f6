/*
 * Deletes an owner and everything attached to it across two H2 databases, "metier" and "Compta",
 * with auto-commit turned off on both connections. setPro must have stored the combo selection in
 * myProprietaire before suppProprietaire runs, because the number and name are read from that
 * field. The deletion is refused when any accounting line points at one of the owner's
 * chart-of-accounts entries. Otherwise it removes the owner's unused accounts, lot dependents,
 * leases, linked secondary persons and their bank accounts, then the lots, owner rows, bank
 * accounts and person. Both connections are committed at the end, or both are rolled back if an
 * exception occurs.
 */
package fr.evlanex.app.maintenance;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javafx.collections.FXCollections;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;

public class SuppProprietaireController {

    /**
     * Owner picker; setPro copies its selection into myProprietaire.
     */
    public ComboBox<Proprietaire> cbxListePro;

	// Proprietaire sélectionné dans comboBox sur lequel plusieurs actions seront effectuées
    private Proprietaire myProprietaire;

    /**
     * Fills the picker with all owners and adds autocompletion; it is called again after a
     * successful deletion.
     */
    public void majComboBox() {
    	cbxListePro.setPrefWidth(Double.MAX_VALUE);
    	cbxListePro.setItems(FXCollections.observableArrayList(DAOFactory.getProprietaireDAO().getListeObj()));
        new AutoCompleteComboBoxListener<>(cbxListePro);
	}
    
    public void suppProprietaire() {
    	// Only the combo value is checked here, while the number and name come from myProprietaire
    	// as set by setPro.
    	if (cbxListePro.getValue() != null) {
	    	int numProprio = myProprietaire.getNum();
	    	// Both counters start at -1 so that "no row read" differs from a real count of zero.
	    	int nbLEC = -1;
	    	int nbIndiv = -1;
	    	String nomProprio = myProprietaire.getNom()+" "+myProprietaire.getPrenom();
			MyAlert myAlert = new MyAlert(Alert.AlertType.CONFIRMATION, "Confirmez-vous la suppression du proprietaire : "+nomProprio+" ?", ButtonType.YES, ButtonType.NO);
			myAlert.showAndWait();
			
			if ((myAlert.getResult()).equals(ButtonType.YES)) {
    			ConnexionH2 connexionH2 = new ConnexionH2();
				// Connexion aux BDDs nécessaires
		    	Connection connectMet = connexionH2.getConnection("metier");
		    	Connection connectCom = connexionH2.getConnection("Compta");
		    	try {
		    		// With auto-commit off, every delete stays pending until the two commits, so
		    		// the catch block can roll back both databases.
		    		connectMet.setAutoCommit(false);
		    		connectCom.setAutoCommit(false);
			    	// Counts the accounting lines on any account owned by this person. For
			    	// example, three lines give nbLEC = 3, the refusal branch runs, and nothing is
			    	// deleted.
			    	PreparedStatement pstmt = connectCom.prepareStatement("SELECT COUNT(*) AS nbLEC FROM T_LIGNEECRITURE_LEC WHERE PCO_NUM IN ( "
			    															+ "SELECT PCO_NUM FROM T_PLANCOMPTABLE_PCO WHERE PER_NUM = ? )");
			    	pstmt.setInt(1, numProprio);
			    	ResultSet rs = pstmt.executeQuery();
			    	while(rs.next()) {
			    		nbLEC = rs.getInt("nbLEC");
			    	}
			    	// Only an exact zero proceeds; the -1 sentinel would also be refused.
			    	if (nbLEC == 0) {
		    			// supprimer les pco du proprietaire sans lignes écritures
			    		PreparedStatement pstmt1 = connectCom.prepareStatement("DELETE FROM T_PLANCOMPTABLE_PCO WHERE PER_NUM = ? "
			    														+ "AND PCO_NUM NOT IN (SELECT PCO_NUM FROM T_LIGNEECRITURE_LEC)" );
			    		
			    		pstmt1.setInt(1, numProprio);
			    		pstmt1.executeUpdate();

			    		// Removes the dependents of every lot owned by this person, in the same
			    		// child-first order that lot deletion uses.
			    		PreparedStatement pstmt2 = connectMet.prepareStatement("DELETE FROM T_LIGNEMATRICE_LMA WHERE MAT_NUM IN ( "
			    																+ "SELECT MAT_NUM FROM T_MATRICE_MAT WHERE LOT_NUM IN ( "
	    																+ 	"SELECT LOT_NUM FROM T_LOT_LOT WHERE PER_NUM = "+numProprio+" )); "
											    			    		 +" DELETE FROM T_MATRICE_MAT WHERE LOT_NUM IN ( "
											    			    		   + "SELECT LOT_NUM FROM T_LOT_LOT WHERE PER_NUM = "+numProprio+" ); "
											    			    		 +" DELETE FROM T_LIGNEDESCRIPTION_LDE WHERE LOT_NUM IN ( "
											    			    		   + "SELECT LOT_NUM FROM T_LOT_LOT WHERE PER_NUM = "+numProprio+" ); "
											    			    		 +" DELETE FROM T_RUBRIQUEPOURHONORAIRES_RPH WHERE LOT_NUM IN ( "
											    			    		   + "SELECT LOT_NUM FROM T_LOT_LOT WHERE PER_NUM = "+numProprio+" ); "
											    			    		 +" DELETE FROM T_MANDAT_MAN WHERE LOT_NUM IN ( "
											    			    		   + "SELECT LOT_NUM FROM T_LOT_LOT WHERE PER_NUM = "+numProprio+" ); "
			        );
				    	pstmt2.executeUpdate();	    	
				    	// get bail lié à une liaison Lot/Pers liée au proprio
				    	PreparedStatement pstmt3 = connectMet.prepareStatement("SELECT BAI_NUM FROM T_HABITER_HAB WHERE LOT_NUM IN "
										    										+ "( SELECT LOT_NUM FROM T_LOT_LOT WHERE PER_NUM IN "
										    											+ "( SELECT PER_NUM FROM T_PERSONNE_PER WHERE PER_NUM = ? ))");
				    	pstmt3.setInt(1, numProprio);
				    	ResultSet rs3 = pstmt3.executeQuery();
					   	PreparedStatement pstmt4 = connectMet.prepareStatement("DELETE FROM T_HABITER_HAB WHERE LOT_NUM IN "
									   								+ "( SELECT LOT_NUM FROM T_LOT_LOT WHERE PER_NUM = ? )");
					   	pstmt4.setInt(1, numProprio);
				    	pstmt4.executeUpdate();
				    	//puis supprimer les baux associés
				    	while(rs3.next()) {
					    	int bailNum = rs3.getInt("BAI_NUM");
		    				PreparedStatement pstmt5 = connectMet.prepareStatement(" DELETE FROM T_BAIL_BAI WHERE BAI_NUM = ? " );
		    				pstmt5.setInt(1, bailNum);
		    	 	    	pstmt5.executeUpdate();
		    	 	    }
		    	 	    // Grouping by PER_NUM gives one row per person linked to this owner. Each
		    	 	    // group has at least one row, so the count check below passes for every
		    	 	    // returned person.
		    	 	    PreparedStatement pstmt6 = connectMet.prepareStatement("SELECT COUNT(*) as nbIndiv, PER_NUM FROM T_PERSONNE_PER WHERE PER_PERPRINCIPALE = ? GROUP BY PER_NUM");
		    	 	    pstmt6.setInt(1, numProprio);
		    	 	    ResultSet rs4 = pstmt6.executeQuery();
		    	 	    while(rs4.next()) {
			    	 	    nbIndiv = rs4.getInt("nbIndiv");
			    	 	    int numIndiv = rs4.getInt("PER_NUM");
			    	 	    if (nbIndiv > 0) {
				    	 	    // supprimer compte bancaire associé à l'indiv puis indiv
				    	 	    PreparedStatement pstmt7 = connectMet.prepareStatement (
	    	 								  "DELETE FROM T_COMPTEBANCAIRE_COM WHERE PER_NUM = "+numIndiv+" ;" 
			    	 						 +"DELETE FROM T_PROPRIETAIRE_PRO WHERE PER_NUM = "+numIndiv+" ;" 
			    	 						 +"DELETE FROM T_PERSONNE_PER WHERE PER_NUM = "+numIndiv+" ;"
				    	 	    					);
			    	 	    	pstmt7.executeUpdate();
			    	 	    }
		    	 	    }
		    	 	    // supprimer lots, pro, comptBanc et personne du proprio
		    	 	    PreparedStatement pstmt5 = connectMet.prepareStatement (   "DELETE FROM T_LOT_LOT WHERE PER_NUM = "+numProprio+" ;" 
	    														 + "DELETE FROM T_PROPRIETAIRE_PRO WHERE PER_NUM = "+numProprio
	    														 								+" OR PER_NUM = ( SELECT PER_NUM FROM "
		    														 							+ "T_PERSONNE_PER WHERE PER_PERPRINCIPALE = "+numProprio+" ); "
	    														 + "DELETE FROM T_COMPTEBANCAIRE_COM WHERE PER_NUM = "+numProprio
		    													 								+" OR PER_NUM = ( SELECT PER_NUM FROM "
		    														 							+ "T_PERSONNE_PER WHERE PER_PERPRINCIPALE = "+numProprio+" ); "
	    														 + "DELETE FROM T_PERSONNE_PER WHERE PER_NUM = "+numProprio +" ;" );
				    	pstmt5.executeUpdate();
				    	// The metier database is committed first, then Compta; nothing is visible
				    	// in either database until these calls.
				    	connectMet.commit();
				    	connectCom.commit();
			    	
		    	 	    MyAlert myAlert2 = new MyAlert(Alert.AlertType.INFORMATION, "Suppression du propriétaire : "+nomProprio+" effectuée !", ButtonType.CLOSE);
		    	 	    myAlert2.showAndWait();

				    	majComboBox();
			    	}
			    	else {
			    		// The refusal path shows a message and commits nothing.
			    		MyAlert myAlert2 = new MyAlert(Alert.AlertType.INFORMATION, "Suppression du propriétaire : "+nomProprio+" impossible en raison de lignes écritures existantes !", ButtonType.CLOSE);
		    	 	    myAlert2.showAndWait();
		    		}
		    	}
		    	catch(Exception e) {
		    		// Each rollback is attempted independently, so a failure on one database still
		    		// lets the other roll back.
		    		rollback(connectMet);
		    		rollback(connectCom);
		    		ExceptionManager.showException(e);
		    	}
		    	finally {
		    		connexionH2.closeConnection();
		    	}
			}
		}
    	else {
			MyAlert myAlertSupp = new MyAlert(Alert.AlertType.INFORMATION, "Aucun propriétaire sélectionné", ButtonType.CLOSE);
	 	    myAlertSupp.showAndWait();
		}
    }
    
    /**
     * Reports a rollback failure through ExceptionManager instead of rethrowing it, which lets the
     * caller continue to the next rollback and the finally block.
     */
    private static void rollback(Connection connection) {
    	try {
    		connection.rollback();
    	}
    	catch(Exception e) {
    		ExceptionManager.showException(e);
    	}
    }
    
    /**
     * Stores the current selection for suppProprietaire; an empty selection, or a value that is
     * not a Proprietaire, leaves the previous value in place.
     */
    public void setPro() {
    	if (cbxListePro.getSelectionModel().getSelectedItem() != null && cbxListePro.getValue() instanceof Proprietaire) {
    		myProprietaire = cbxListePro.getValue();
    	}
	}
    
}
