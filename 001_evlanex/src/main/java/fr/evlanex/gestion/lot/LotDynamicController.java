/*
 * Builds the lot record form at runtime and sizes its fixed widgets from the inherited
 * tailleLargeur and tailleHauteur values. getDescriptif fetches description lines, either the
 * standard list or one lot's own lines, and empties the target grid. It then lays out each line as
 * a label in column 1 with an editor in column 2 and attaches that editor to its MyDynamicControl.
 * Callers read the edited values back through getListeControl after the build. cbxTypeBien and
 * cbxSousTypeBien expose two specific combo boxes found during the build.
 */
package fr.evlanex.gestion.lot;

import fr.evlanex.app.commons.FicheDynamicController;
import fr.evlanex.app.maintenance.MethodesUtilitaires;
import fr.evlanex.app.tools.MyDynamicControl;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;

public class LotDynamicController extends FicheDynamicController {

    /**
     * Holds the descriptors that received an editor during the last getDescriptif call. Each call
     * replaces it with a new list, so a reference obtained earlier keeps the previous build's
     * entries.
     */
    private List<MyDynamicControl> listeControl = new ArrayList<>();
    /**
     * Set by getDescriptif only for a group-2 ComboBox line labelled exactly "Type de bien *".
     * Otherwise it keeps its earlier value, which is null until first set.
     */
    public ComboBox cbxTypeBien;
    /**
     * Follows the same rule as cbxTypeBien, matched on the exact label "Sous-Type de bien".
     */
    public ComboBox cbxSousTypeBien;

    /**
     * Lets the superclass resize every grid in listGp first, then hides the details tabs and sizes
     * widgets as fractions of the inherited dimensions. For example, with tailleLargeur 1200 both
     * list combos are 400 wide and col1 is 200. With tailleHauteur 600 both tables are 100 high
     * and the padding is 10.
     */
    public void resizeForm(GridPane gpFiche, ComboBox cbxListePro, ComboBox cbxListeLot, ImageView imgvAjouterLot, TabPane tabPaneDetails, List<GridPane> listGp ,
    TableView tv, TableView tv2, TableColumn col1 ) {

        super.resizeControl( listGp );


        tabPaneDetails.setVisible( false );

        cbxListePro.setPrefWidth( tailleLargeur / 3.0 );
        cbxListeLot.setPrefWidth( tailleLargeur / 3.0 );

        gpFiche.setPadding( new Insets( tailleHauteur / 60.0 ) );

        col1.setPrefWidth( tailleLargeur / 6.0 );
        tv.setPrefHeight(tailleHauteur / 6.0);
        tv2.setPrefHeight(tailleHauteur / 6.0);

    }


    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }

    /**
     * Fills gpToAdd with one labelled control per description line of the lot
     * (the standard description lines when lotNum is 0).
     */
    public GridPane getDescriptif (GridPane gpToAdd , int lotNum) {

        // Reset before building so the list holds only the editors created by this call.
        listeControl = new ArrayList<>();

        List<MyDynamicControl> listeDescriptifLot = null;

        // Lot number 0 selects the standard description lines instead of the lines stored for a
        // particular lot.
        if ( lotNum == 0 ) {

            listeDescriptifLot = DAOFactory.getDescriptionDAO().getListeDesc();

            // When no standard lines exist, creerLignesDescStand is invoked. The loop below still
            // iterates the list fetched before that call.
            if ( listeDescriptifLot.isEmpty() ) {

                MethodesUtilitaires.getInstance().creerLignesDescStand();

            }

        } else {

            listeDescriptifLot = DAOFactory.getLigneDescriptionDAO().getListeDesc( lotNum );

        }

        // Children and both kinds of constraints are cleared, so repeated calls rebuild the grid
        // instead of stacking a second form onto the first.
        gpToAdd.getChildren().clear();
        gpToAdd.getRowConstraints().clear();
        gpToAdd.getColumnConstraints().clear();

        Label lblSousTitre = new Label();
        lblSousTitre.setText( "INFORMATIONS DETAILLEES" );
        lblSousTitre.getStyleClass().add( "lblSousTitre" );

        Label lblTypeLot = new Label();
        lblTypeLot.setText( "Type de lot :" );

        ComboBox cbxTypeLot = new ComboBox();
        // cbxTypeLot is not added to listeControl, so getListeControl does not return it.
        cbxTypeLot.setPrefSize( tailleLargeur / 5.5, tailleHauteur / 60.0 );

        // Row 0 is a 1-percent spacer, and rows 1 and 2 hold the subtitle and the lot type.
        // Nothing is placed in column 0.
        RowConstraints rc = new RowConstraints();
        rc.setPercentHeight( 1 );
        gpToAdd.getRowConstraints().add( 0 , rc );
        RowConstraints rc1 = new RowConstraints();
        gpToAdd.getRowConstraints().add( 1 , rc1 );
        RowConstraints rc2 = new RowConstraints();
        gpToAdd.getRowConstraints().add( 2 , rc2 );

        gpToAdd.add( lblSousTitre , 1 , 1 , 2 , 1 );
        gpToAdd.add( lblTypeLot , 1 , 2 );
        gpToAdd.add( cbxTypeLot , 2 , 2 );

        // Description lines start at row 3. count becomes 1 once the group-2 heading has been
        // inserted, which keeps that heading to a single occurrence.
        int row = 3;
        int col = 1;
        int count = 0;

        for ( MyDynamicControl descriptif : listeDescriptifLot ) {
            // The heading takes a row of its own just before the first line whose group number is
            // 2.
            if (descriptif.getGroupeChampNum()==2 && count == 0) {
                count++;
                Label lblSeLoger = new Label();
                lblSeLoger.setText( "INFORMATIONS SELOGER" );
                lblSeLoger.getStyleClass().add( "lblSousTitre" );
                gpToAdd.add( lblSeLoger, 1, row, 2, 1 );
                RowConstraints rcX = new RowConstraints();
                // Each insertion index equals the current constraint count, so constraints are
                // appended in row order. After the three header rows the count is 3, and each new
                // row adds one.
                gpToAdd.getRowConstraints().add( row , rcX );
                ++row;
            }

            Label lblDesc = new Label( descriptif.getLibDesc() );

            // The field type string picks the editor. An unknown type gets no editor and is left
            // out of listeControl, but its label is still placed and its row still used.
            switch ( descriptif.getTypeChamp() ) {
                case "TextField":
                    TextFieldLimited tfDesc = new TextFieldLimited();
                    tfDesc.setText( descriptif.getValeurDesc() );
                    gpToAdd.add( tfDesc , col + 1 , row );
                    descriptif.setControl( tfDesc );
                    listeControl.add( descriptif );
                    break;
                case "CheckBox":
                    CheckBox cbDesc = new CheckBox();
                    Boolean value = false;
                    // Only the exact text "true" checks the box. Null, empty or any other text
                    // leaves it unchecked.
                    if ( descriptif.getValeurDesc() != null && !descriptif.getValeurDesc().isEmpty() ) {
                        value = descriptif.getValeurDesc().equals( "true" );
                    }
                    cbDesc.setSelected( value );
                    gpToAdd.add( cbDesc , col + 1 , row );
                    descriptif.setControl( cbDesc );
                    listeControl.add( descriptif );
                    break;
                case "DatePicker":
                    DatePicker dpDesc = new DatePicker();
                    // A null or empty value leaves the picker blank. A value that fails to parse
                    // shows UtilForm.DATEMIN, because date was preset and the exception is
                    // swallowed.
                    if ( descriptif.getValeurDesc() != null && !descriptif.getValeurDesc().isEmpty() ) {
                        LocalDate date = UtilForm.DATEMIN;
                        try {
                            date = UtilForm.convertStringStandardFormatToDate( descriptif.getValeurDesc() );
                        } catch ( Exception e ) {}
                        dpDesc.setValue( date );
                    }
                    gpToAdd.add( dpDesc , col + 1 , row );
                    descriptif.setControl( dpDesc );
                    listeControl.add( descriptif );
                    break;
                case "TextArea":
                    TextArea taDesc = new TextArea( descriptif.getValeurDesc() );
                    gpToAdd.add( taDesc , col + 1 , row );
                    descriptif.setControl( taDesc );
                    listeControl.add( descriptif );
                    break;
                case "ComboBox":
                    ComboBox cbxDesc = new ComboBox();
                    // Only group-2 combo boxes are filled, using the values stored for this
                    // description number. For such lines count is already 1 here because the
                    // heading check has just run. Combo boxes of other groups stay empty.
                    if (descriptif.getGroupeChampNum()==2 && count==1) {

                        ComboBoxValueDAO comboBoxValueDAO = new ComboBoxValueDAO();
                        ObservableList cbxData = FXCollections.observableArrayList( comboBoxValueDAO.getListeObjBy( descriptif.getNumDesc() ) );
                        cbxDesc.setItems( cbxData );
                        if ( descriptif.getLibDesc() != null && !descriptif.getLibDesc().isEmpty() ) {
                            cbxDesc.getSelectionModel().select( descriptif.getValeurDesc() );
                        }
                        // These exact label strings, asterisk included, decide which combo box is
                        // published through the public fields.
                        if (descriptif.getLibDesc().equals( "Type de bien *" )) {
                            this.cbxTypeBien = cbxDesc;
                        } else if (descriptif.getLibDesc().equals("Sous-Type de bien")) {
                            this.cbxSousTypeBien = cbxDesc;
                        }
                    }

                    cbxDesc.setPrefSize( tailleLargeur / 5.5, tailleHauteur / 60.0 );
                    gpToAdd.add( cbxDesc , col + 1, row );
                    // Linking the widget to its descriptor is what lets callers read the edited
                    // value back from listeControl.
                    descriptif.setControl( cbxDesc );
                    listeControl.add( descriptif );
                    break;

                default:
                    break;
            }
            RowConstraints rcD = new RowConstraints();
            gpToAdd.getRowConstraints().add( row , rcD );
            gpToAdd.add( lblDesc , col , row );
            ++row;

        }

        // Two constraints are inserted at the same index: rcF first, then rcX in front of it. For
        // example, with two lines and no heading, row is 5, so rcX (20 percent) ends at index 5
        // and rcF at 6.
        RowConstraints rcF = new RowConstraints();
        gpToAdd.getRowConstraints().add( row , rcF );



        RowConstraints rcX = new RowConstraints();
        rcX.setPercentHeight( 20 );
        gpToAdd.getRowConstraints().add( row , rcX );

        return gpToAdd;
    }

    /**
     * Returns the live list from the latest build, not a copy.
     */
    public List<MyDynamicControl> getListeControl() {
        return listeControl;
    }

    /**
     * Whatever is set here is replaced by the next getDescriptif call.
     */
    public void setListeControl(List<MyDynamicControl> listeControl) {
        this.listeControl = listeControl;
    }
}
