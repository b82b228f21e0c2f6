/*
 * Shows a read-only detail view of an accounting entry, with its header in text fields and its
 * lines in a table. A caller passes either a detailed line or an entry to one of the two setData
 * overloads. Both fill the header from the entry and fill the table from the line DAO by entry
 * number, except that a line whose entry has number 0 is shown alone. Columns are bound in
 * initialize, so setData must come after FXML loading. Rows are appended, not replaced, so
 * clearTvDetailEcriture must run before the view shows another entry.
 */
package fr.evlanex.gestion.detailEcriture;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

public class DetailEcritureController extends FicheController {
		
	//PART Gestion Détail d'Ecriture - START
	
	@FXML
	private GridPane gpFiche;
	@FXML
	private GridPane gpDetails;
	@FXML
	private TableView<LigneEcritureDetaillee> tvDetailEcriture;
	@FXML
	private TableColumn<LigneEcritureDetaillee, String> colCompteGen;
	@FXML
	private TableColumn<LigneEcritureDetaillee, String> colCompteAux;
	@FXML
	private TableColumn<LigneEcritureDetaillee, String> colLibelle;
	@FXML
	private TableColumn<LigneEcritureDetaillee, String> colNumLoc;
	@FXML
	private TableColumn<LigneEcritureDetaillee, BigDecimalCompta> colDebit;
	@FXML
	private TableColumn<LigneEcritureDetaillee, BigDecimalCompta> colCredit;
	@FXML
	private TextField tfNumEcriture;
	@FXML
	private TextField tfJournal;
	@FXML
	private TextField tfDate;
	@FXML
	private TextField tfLibelle;

	/**
	 * Set only by the line overload of setData; the entry overload sets myEcritureSource instead,
	 * so the other field keeps its previous value or null.
	 */
	private LigneEcritureDetaillee myLigneEcritureSource;
	private Ecriture myEcritureSource;
	
	// Methode levee lors du lancement du controller
	@Override
    public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);
		// Columns are bound here because the FXML fields are injected before initialize runs.
		initTvDetailEcriture();
    }
	
	@Override
	protected void addGridPanesToClear() {
		// gpDetails joins listGp, which dynamicController also hands to resizeForm.
		listGp.add(gpDetails);
	}
	
	@Override
	protected void factoryDAO() {
	}
	
	@Override
	protected void majComboBox() {
	}

	@Override
	protected void dynamicController() {
		DetailEcritureDynamicController detailEcritureDC = new DetailEcritureDynamicController();
		detailEcritureDC.resizeForm(gpFiche, listGp);
	}

	@Override
	protected void validator() {
	}

	@Override
	protected void eventForm() {
	}
	
	@Override
	protected void historiqueUtilisateur() {
	}

	@Override
	protected void updateOrCreate() {

	}
    
    // Set object
    public void setData(LigneEcritureDetaillee rowData) {
        myLigneEcritureSource = rowData;
        // The header is filled first; both steps read getLecriture, so a line without an entry
        // fails at the header.
        this.detailsEcriture();
        this.detailsLigneEcritureSource();
    }
    
    // Set object
    public void setData(Ecriture rowData) {
    	myEcritureSource = rowData;
        this.detailsEcritureSource();
    }
    
    private void detailsEcriture() {        
    	tfNumEcriture.setText(Integer.toString(myLigneEcritureSource.getLecriture().getNum()));
    	tfJournal.setText(myLigneEcritureSource.getLecriture().getLeJournal().getCode());
    	tfLibelle.setText(myLigneEcritureSource.getLecriture().getLib());
    	tfDate.setText(myLigneEcritureSource.getLecriture().getDateEcritureString());
    }
    
    private void detailsLigneEcritureSource() {
    	// Ecriture sans numero : on affiche seulement la ligne source
    	if(myLigneEcritureSource.getLecriture().getNum() == 0) {
    		tvDetailEcriture.getItems().add(myLigneEcritureSource);
    	} else {
    		// For entry number 42, the table shows the objects the DAO returns for 42, not the
    		// source row instance.
    		tvDetailEcriture.getItems().addAll(DAOFactory.getLigneEcritureDAO().getListeObjByEcrNum(myLigneEcritureSource.getLecriture().getNum()));
    	}
    }
    
    private void detailsEcritureSource() {        
    	tfNumEcriture.setText(Integer.toString(myEcritureSource.getNum()));
    	tfJournal.setText(myEcritureSource.getLeJournal().getCode());
    	tfLibelle.setText(myEcritureSource.getLib());
    	tfDate.setText(myEcritureSource.getDateEcritureString());
    	// Unlike the line path, there is no zero-number check here, so an entry numbered 0 is
    	// still looked up by the DAO.
    	tvDetailEcriture.getItems().addAll(DAOFactory.getLigneEcritureDAO().getListeObjByEcrNum(myEcritureSource.getNum()));
    }
    
    // Initialise les colonnes du TableView
	private void initTvDetailEcriture() {
		// Each getter chain assumes the line has a chart-of-accounts entry and a tenant; a null
		// one fails when that cell is rendered.
		colCompteGen.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getLePlanComptable().getNumCompteGeneral()));
		colCompteAux.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getLePlanComptable().getNumCompteAuxiliaire()));
		colNumLoc.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getLeLocataire().getCode()));
		colLibelle.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getLib()));
		colDebit.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getMontantDebit()));
		colCredit.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getMontantCredit()));
		
		// Constrained resizing shares the table width among the columns instead of adding a
		// horizontal scroll bar.
		tvDetailEcriture.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
	}
	
	public void clearTvDetailEcriture() {
		// Only the table rows are removed; the header text fields keep their values.
		tvDetailEcriture.getItems().clear();
	}
	
	//PART Gestion Détail d'Ecriture - END
}
