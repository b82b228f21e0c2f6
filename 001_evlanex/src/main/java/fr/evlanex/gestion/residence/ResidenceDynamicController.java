/*
 * Builds the description part of a residence form. For a residence and lot type it loads the
 * stored values, or the plain description list when none are stored, and adds one label and one
 * input control per entry to a grid. Entries that received a control are kept in listeControl so
 * their values can be read back after editing.
 */
package fr.evlanex.gestion.residence;

import fr.evlanex.app.commons.FicheDynamicController;
import fr.evlanex.app.tools.MyDynamicControl;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.parametre.TypeLot;

import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;

public class ResidenceDynamicController extends FicheDynamicController {
	
	/**
	 * Replaced on each getDescriptif call; holds only entries whose field type produced a control.
	 */
	private List<MyDynamicControl> listeControl = new ArrayList<>();

	public void resizeForm(GridPane gpFiche, TabPane tabPaneDetails, List<GridPane> listGp) {
		
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {

		
	}

	public GridPane getDescriptif(GridPane gpToAdd, TypeLot typeLot, Residence residence) {
		
		
		this.listeControl= new ArrayList<>();
		List<MyDynamicControl> listeDescriptif = DAOFactory.getLigneDescriptionResidenceDAO().getListeDesc(residence, typeLot);
		
		// A residence with no stored rows for this lot type gets the general description list
		// instead.
		if(listeDescriptif.isEmpty()) {
			listeDescriptif = DAOFactory.getDescriptionDAO().getListeDesc();
		}
		
		int row = 0;
		// Labels go in column 1 and controls in column 2.
		int col = 1;
		
		for(MyDynamicControl descriptif : listeDescriptif) {
			Label lblDesc = new Label(descriptif.getLibDesc());
			lblDesc.setWrapText(true);
			
			switch (descriptif.getTypeChamp()) {
			case "TextField":
				TextFieldLimited tfDesc = new TextFieldLimited();
				tfDesc.setText(descriptif.getValeurDesc());
				gpToAdd.add(tfDesc, col+1, row);
				descriptif.setControl(tfDesc);
				listeControl.add(descriptif);
				break;
			case "CheckBox":
				CheckBox cbDesc = new CheckBox();
				cbDesc.setSelected(descriptif.getValeurDesc().equals("true"));
				gpToAdd.add(cbDesc, col+1, row);
				descriptif.setControl(cbDesc);
				listeControl.add(descriptif);
				break;
			case "DatePicker":
				DatePicker dpDesc = new DatePicker();
				LocalDate date = UtilForm.DATEMIN;
				try {
					date = UtilForm.convertStringToDate(descriptif.getValeurDesc());
				} catch(Exception e) {
					// unreadable stored value: keep DATEMIN
				}
				
				dpDesc.setValue(date);
				gpToAdd.add(dpDesc, col+1, row);
				descriptif.setControl(dpDesc);
				listeControl.add(descriptif);
				break;
			case "TextArea":
				TextArea taDesc = new TextArea(descriptif.getValeurDesc());
				taDesc.setWrapText(true);
				gpToAdd.add(taDesc, col+1, row);
				descriptif.setControl(taDesc);
				listeControl.add(descriptif);
				break;

			// An unknown field type still gets its label and row but no control, and is left out
			// of listeControl.
			default:
				break;
			}		
			
			RowConstraints rcD = new RowConstraints();
			// Inserting at index row needs the grid to already hold at least row constraints,
			// otherwise the list add throws IndexOutOfBoundsException; constraints already at that
			// index shift down.
			gpToAdd.getRowConstraints().add(row, rcD);			
			gpToAdd.add(lblDesc, col, row);
			++row;
			
		}
				
		RowConstraints rcF = new RowConstraints();
		rcF.setPercentHeight(1);
		gpToAdd.getRowConstraints().add(row, rcF);
		
		
		return gpToAdd;
		
	}

	public List<MyDynamicControl> getListeControl() {
		return listeControl;
	}

	public void setListeControl(List<MyDynamicControl> listeControl) {
		this.listeControl = listeControl;
	}

}
