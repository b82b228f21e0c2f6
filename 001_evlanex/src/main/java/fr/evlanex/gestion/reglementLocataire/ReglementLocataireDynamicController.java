/*
 * Builds and toggles the controls of the tenant payment screen on top of FicheDynamicController.
 * resizeForm spaces and sizes the caller's grids. drawGridPaneSuppressionReg fills two
 * caller-supplied grids with read-only entry fields and reversal options, then places them with
 * the payment grid in an accordion inside gpDetails. The two text fields it creates are kept in
 * fields so the caller can reach them through the getters. The changeState methods switch the
 * editability, disabled state and presence of controls.
 */
package fr.evlanex.gestion.reglementLocataire;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.RowConstraints;

public class ReglementLocataireDynamicController extends FicheDynamicController{
    /**
     * Both fields are created by drawGridPaneSuppressionReg, so they and their getters give null
     * until that method has run.
     */
    private TextField tfEcritureLoc;
    private TextField tfEcritureCP;

    /**
     * Fonction qui redimensionne tout le formulaire
     *
     * @param gpFiche
     * @param cbxListe
     * @param cbxListe2
     * @param gpDetails
     * @param listGp
     */
    public void resizeForm(GridPane gpFiche,ComboBox cbxListe, ComboBox cbxListe2, GridPane gpDetails, List<GridPane> listGp){
        // Runs the inherited sizing first; the 5-pixel gaps set afterwards are the ones left on
        // each grid in listGp.
        super.resizeControl(listGp);
        
        for(GridPane gp : listGp){
            gp.setHgap(5);
            gp.setVgap(5);
        }
        // The details grid starts hidden, and nothing in this class shows it again.
        gpDetails.setVisible(false);
        cbxListe.setPrefWidth(tailleLargeur/3);
        cbxListe2.setPrefWidth(tailleLargeur/3);
        gpFiche.setPadding(new Insets(10));
        
    }

    @Override
    public void initialize(URL url, ResourceBundle rb){

    }
    
    /**
     * Fonction qui retire du GridPane tous les Nodes de la liste listNodeVisible
     * @param isVisible
     * @param gp
     * @param listNodeVisible
     */
    public void changeStateVisible(boolean isVisible, GridPane gp,Node... listNodeVisible){
        // A node that is not a child of gp changes nothing, because List.remove then just returns
        // false.
        for(Node node: listNodeVisible){
            gp.getChildren().remove(node);
        }
    }
    
    /**
     * Fonction qui permet de gérer l'état éditable, ou non, d'un ensemble de TextFields et d'un DatePicker
     * @param isEditable
     * @param dp
     * @param listTextFieldEditable 
     */
    public void changeStateEditable(boolean isEditable, DatePicker dp, TextField... listTextFieldEditable){
        for (TextField textfield : listTextFieldEditable) {
            textfield.setEditable(isEditable);
        }
        // The date picker always takes the same flag; when no text field is passed, it is the only
        // control changed.
        dp.setEditable(isEditable);
    }
    
    /**
     * Fonction qui permet de gérer l'état désactivé du bouton de validation et de deux ComboBox
     * @param isDisable
     * @param btnValider
     * @param cbx1
     * @param cbx2
     */
    public void changeStateDisable(boolean isDisable,Button btnValider,ComboBox cbx1, ComboBox cbx2){
        // One flag drives all three controls, so they are always enabled or disabled together.
        btnValider.setDisable(isDisable);
        cbx1.setDisable(isDisable);
        cbx2.setDisable(isDisable);
        
    }
    
    /**
     * Builds the payment deletion area, with the entry fields on the left and the period pickers
     * and account to debit on the right, both in one accordion pane below a pane holding
     * gpReglement. gpDetails must already hold a row constraint, because the new ones are inserted
     * at indexes 1 and 2. Each call makes new text fields, and these replace the ones the getters
     * return.
     */
    public void drawGridPaneSuppressionReg(GridPane gpDetails, GridPane gpReglement, GridPane gpSuppressionReglement,GridPane gpSuppressionReglementRedValid){
        Label lblEcritureLoc = new Label("Ecriture locataire ");
        Label lblEcritureCP = new Label("Ecriture contre-partie");
        tfEcritureLoc = new TextField();
        tfEcritureCP = new TextField();
        
        // Read-only, so the user cannot type in them; code can still set their text through the
        // getters.
        tfEcritureLoc.setEditable(false);
        tfEcritureCP.setEditable(false);
        gpSuppressionReglement.add(lblEcritureLoc, 0, 0);
        gpSuppressionReglement.add(lblEcritureCP, 0, 1);
        gpSuppressionReglement.add(tfEcritureLoc, 1, 0);
        gpSuppressionReglement.add(tfEcritureCP, 1, 1);
        ColumnConstraints column1 = new ColumnConstraints();
        column1.setPercentWidth(50);
        ColumnConstraints column2 = new ColumnConstraints();
        column2.setPercentWidth(50);
        gpSuppressionReglement.getColumnConstraints().addAll(column1, column2);
        gpSuppressionReglement.setVgap(2);
        gpSuppressionReglement.setHgap(2);
        Label lblInfoSup = new Label("Contre-passer l'écriture et créer un appel :");
        Label lblDebAppel = new Label("Début de l'appel");
        Label lblFinAppel = new Label("Fin de l'appel");
        Label lblCompteADeb = new Label("Compte à débiter :");
        RadioButton rbAgence = new RadioButton("Agence");
        RadioButton rbProprietaire = new RadioButton("Propriétaire");
        // rbAgence is selected before it joins the group, so once both buttons join, Agence is the
        // default and the two choices exclude each other.
        rbAgence.setSelected(true);
        ToggleGroup tgCompteADeb = new ToggleGroup();
        rbAgence.setToggleGroup(tgCompteADeb);
        rbProprietaire.setToggleGroup(tgCompteADeb);
        DatePicker dpDebAppel = new DatePicker();
        DatePicker dpFinAppel = new DatePicker();
        // The heading spans columns 0 and 1 of row 0, which leaves column 2 for the account label
        // above its two radio buttons.
        gpSuppressionReglementRedValid.add(lblInfoSup, 0, 0, 2, 1);
        gpSuppressionReglementRedValid.add(lblDebAppel, 0, 1);
        gpSuppressionReglementRedValid.add(lblFinAppel, 0, 2);
        gpSuppressionReglementRedValid.add(lblCompteADeb, 2, 0);
        gpSuppressionReglementRedValid.add(dpDebAppel, 1, 1);
        gpSuppressionReglementRedValid.add(dpFinAppel, 1, 2);
        gpSuppressionReglementRedValid.add(rbAgence, 2, 1);
        gpSuppressionReglementRedValid.add(rbProprietaire, 2, 2);
        ColumnConstraints column3 = new ColumnConstraints();
        column3.setPercentWidth(33);
        ColumnConstraints column4 = new ColumnConstraints();
        column4.setPercentWidth(33);
        ColumnConstraints column5 = new ColumnConstraints();
        column5.setPercentWidth(33);
        gpSuppressionReglementRedValid.getColumnConstraints().addAll(column3, column4, column5);
        gpSuppressionReglementRedValid.setVgap(2);
        gpSuppressionReglementRedValid.setHgap(2);
        Accordion accReg = new Accordion(); //Création d'un accordéon
        TitledPane tp = new TitledPane("Elèments réglés", gpReglement); //On créé un titledPane contenant le grid pane du réglement
        accReg.getPanes().add(tp);
        
        HBox hb = new HBox(gpSuppressionReglement, gpSuppressionReglementRedValid);
        hb.setSpacing(10);
        TitledPane tp1 = new TitledPane("Suppression de règlement", hb);
        accReg.getPanes().add(tp1);
        
        RowConstraints rc = new RowConstraints();
        rc.setPercentHeight(25);
        RowConstraints rc2 = new RowConstraints();
        rc2.setPercentHeight(75);
        
        // Inserting at index 1 throws IndexOutOfBoundsException unless a constraint already sits
        // at index 0. Row 1 then gets 25% of the height, and row 2, which holds the accordion,
        // gets 75%.
        gpDetails.getRowConstraints().add(1, rc);
        gpDetails.getRowConstraints().add(2, rc2);
        gpDetails.add(accReg, 1, 2,2,1); //On ajoute l'accordion sur le gridpane gpDetails
        // Both inner grids start disabled, so their controls stay unusable until the caller
        // enables them.
        gpSuppressionReglement.setDisable(true);
        gpSuppressionReglementRedValid.setDisable(true);
    }

    public TextField getTfEcritureLoc(){
        return this.tfEcritureLoc;
    }
    
    public TextField getTfEcritureCP(){
        return this.tfEcritureCP;
    }
}
