/*
 * Lets the user pick invoices from a table, keeps a running total of the ticked ones and hands the
 * validate action to whichever validation or payment controller owns this screen. The owner sets
 * its back-reference, calls init once to build the columns and handlers, then calls fill with the
 * invoices to show. Each invoice's selected property drives the checkbox column, and a listener on
 * it recalculates the total in the text field. A text search rebuilds the table's items from the
 * last filled list, so ticks survive filtering because the same Facture objects are reused.
 */
package fr.evlanex.gestion.facture;

import fr.evlanex.app.tableview.EditableStringCellFactory;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

public class SelectionFactureController {

    public TextField tfRecherche;
    public TableView<Facture> tvFactures;
    public TableColumn<Facture, String>  colLibelle;
    public TableColumn<Facture, String> colNumero;
    public TableColumn<Facture, String>  colDate;
    public TableColumn<Facture, BigDecimalCompta> colMontant;
    public TableColumn<Facture, String>  colAPayerAvant;
    public TableColumn<Facture, String> colFournisseur;
    public TableColumn<Facture, Boolean> colSelect;
    public TableColumn<Facture, String> colProprietaire;
    public TableColumn<Facture, String> colPayable;
    public TableColumn colNumeroCheque;
    
    public Button btnValider;
    
    public TextField tfMontantTotal;
    
    private ImageView imgvSelectDeselectAllSelect;
    private Label lblSelectDeselectAllSelect;
    
    public List<Facture> listeFacture;
    public Facture myFacture;
    private boolean selectAll;
    /**
     * Invoices that already carry a total-recalculating listener; the cell callback runs on every
     * redraw, so this set keeps it to one listener per invoice, and identity comparison keeps two
     * distinct invoices that compare equal from sharing an entry.
     */
    private final Set<Facture> facturesEcoutees = Collections.newSetFromMap(new IdentityHashMap<>());
    public BigDecimalCompta montantTotal;
    public ValidationFactureController validationFactureController;
    public PaiementFactureController paiementFactureController;
    
    /**
     * Needs validationFactureController or paiementFactureController set beforehand: the cheque
     * column is shown only when the payment controller is present, and valider relies on one of
     * them.
     */
    public void init(){
        initTVFacture();
        btnValider.setPrefWidth(Double.MAX_VALUE);
        
        eventTvFacture();
        
        colNumeroCheque.setVisible(paiementFactureController != null);
    }
    
    /**
     * Builds every column's value and cell factory, the checkbox column with its select-all
     * header, the editable cheque column, and the table's single-row selection mode and resize
     * policy.
     */
    private void initTVFacture(){
        tvFactures.setEditable(true);
        
        //colLibelle
        colLibelle.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLibelle()));
        //Numeros
        colNumero.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getNumero()));
        //Date
        colDate.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(UtilForm.convertDateToStringStandardFormat(cellData.getValue().getDate())));
        //montant
        colMontant.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getMontant()));
        //a payer avant 
        colAPayerAvant.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(UtilForm.convertDateToStringStandardFormat(cellData.getValue().getaPayerAvant())));
        //fournisseur
        colFournisseur.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getFournisseur().getNom()));
        //propriétaire
        colProprietaire.setCellValueFactory(cellData -> {
            // Shows the owner as code, name and first name, e.g. code 12, Martin Paul gives "12 -
            // Martin Paul".
            return new ReadOnlyStringWrapper(cellData.getValue().getProprietaire().getCode() + " - " + cellData.getValue().getProprietaire().getNom()
                                                + " " + cellData.getValue().getProprietaire().getPrenom());
        });
        //payable
        colPayable.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getPayable()));
        //case à cocher de sélection
        colSelect.setCellFactory(new Callback<TableColumn<Facture, Boolean>, TableCell<Facture, Boolean>> () {

            @Override
            public TableCell<Facture, Boolean> call( TableColumn<Facture, Boolean> column ) {
                CheckBoxTableCell<Facture, Boolean> ctCell = new CheckBoxTableCell<>();
                
                //méthode triggée par la select de la case à cocher
                ctCell.setOnMouseClicked(new EventHandler<MouseEvent>(){

                    @Override
                    public void handle(MouseEvent event) {
                        // Clicking the checkbox cell also records the highlighted row as the
                        // current invoice before recalculating the total.
                        myFacture = tvFactures.getSelectionModel().getSelectedItem();
                        calculMontantTotal();
                    }
                });
                
                // Binds each checkbox to the invoice's own selected property, so ticking a box
                // writes straight into the Facture and select-all changes show in the boxes.
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>(){
                    
                    @Override
                    public ObservableValue<Boolean> call( final Integer index ) {
                        final Facture fac = tvFactures.getItems().get(index);
                        //recalcule le total quand l'état de sélection de la facture change
                        if (fac != null && facturesEcoutees.add(fac)) {
                            fac.selectedProperty().addListener(new ChangeListener<Boolean>() {

                                @Override
                                public void changed( ObservableValue< ? extends Boolean> observable, Boolean oldValue, Boolean newValue ) {
                                    fac.setSelected(newValue);
                                    calculMontantTotal();
                                }
                            });
                        }
                        return tvFactures.getItems().get(index).selectedProperty();
                    }
                });     
                 return ctCell;
            }
        }); 

        //numero de cheque
        colNumeroCheque.setCellValueFactory(new PropertyValueFactory("numCheque"));
        EditableStringCellFactory colMonCellFactory = new EditableStringCellFactory();
        colNumeroCheque.setCellFactory(colMonCellFactory);
        // A committed cheque number is kept only when the supplier's payment type number is not 2;
        // otherwise the old value is written back and the table is refreshed so the cell shows the
        // restored number again.
        colNumeroCheque.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<Facture,String>>(){

            @Override
            public void handle( TableColumn.CellEditEvent<Facture, String> event ) {
                Facture fac = event.getTableView().getItems().get(event.getTablePosition().getRow());

                if (fac.getFournisseur().getTypePaiement().getNum() != 2) {
                    fac.setNumCheque(event.getNewValue());
                } else {
                    //je remets l'ancien numéro de chèque
                    fac.setNumCheque(event.getOldValue());
                    tvFactures.refresh();
                }

            }
        });  
        /********************* Select all **********************************/
        Image imgSelectDeselectAllSelect = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        //image de la case à cocher et label qui la contient
        imgvSelectDeselectAllSelect = new ImageView();
        imgvSelectDeselectAllSelect.setImage(imgSelectDeselectAllSelect);        
        lblSelectDeselectAllSelect = new Label("", imgvSelectDeselectAllSelect);
        lblSelectDeselectAllSelect.setPadding(new Insets(2));
        //ajout du listener sur le label pour détecter quand on clic dessus
        lblSelectDeselectAllSelect.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>(){

            @Override
            public void handle( MouseEvent event ) {
                // Each click flips the flag: the first click ticks every invoice currently in the
                // table (filtered ones only after a search), the next one unticks them all.
                selectAll = !selectAll;
                for (Facture currentItem : tvFactures.getItems()) {
                    currentItem.setSelected(selectAll);
                }
                   
                // Each setSelected above already triggers the listener's recalculation for
                // invoices that have one; this final call also covers invoices whose cells were
                // never drawn.
                calculMontantTotal();
            }
            
            
        });
        
        colSelect.setGraphic(lblSelectDeselectAllSelect);
        
        tvFactures.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        tvFactures.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        
    }

    /**
     * Calcule le montant total de la selection
     */
    public void calculMontantTotal() {
       montantTotal = new BigDecimalCompta(BigDecimal.ZERO);
       for (Facture fac : tvFactures.getItems()) {
            if (fac.getSelected()) {
               montantTotal = montantTotal.add(fac.getMontant());
            }
        }
       tfMontantTotal.setText(montantTotal.toString());
    }

    /**
     * Récupère la facture sélectionnée lors du clic sur une ligne non vide
     */
    private void eventTvFacture(){
        tvFactures.setRowFactory(tableView -> {
            final TableRow<Facture> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (!row.isEmpty()){
                    myFacture = tableView.getSelectionModel().getSelectedItem();
                }
            });
            
            return row;
        });
        
      
    }
    
    /**
     * Remplit la table view puis sélectionne le premier objet et l'affiche
     * @param liste 
     */
    public void fill(List<Facture> liste){
        listeFacture = liste;
        btnValider.setDisable(listeFacture.isEmpty());

        tvFactures.setItems(FXCollections.observableArrayList(listeFacture));
        tvFactures.getSelectionModel().selectFirst();
        tvFactures.refresh();
        calculMontantTotal();
    }
    
    private void changerFacture(){
    }
    
    @FXML
    private void Rechercher(){
        SortedList<Facture> sortedList = (SortedList<Facture>) 
              (new SortedList(FXCollections.observableArrayList(listeFacture)
                                        .filtered(new Predicate<Facture>(){

            @Override
            public boolean test( Facture fac ) {
                // The text is split on single spaces and each word must match at least one field:
                // the loop stops as soon as a word matched nothing. Example: "eau martin" keeps an
                // invoice labelled "Eau" from supplier "Martin" but drops one whose supplier does
                // not contain "martin". Number, label and supplier code and name are compared in
                // lower case, while amount and dates are compared on their string form.
                String recherche = tfRecherche.getText().toLowerCase();
                boolean valid = true;
                
                if (!recherche.isEmpty()) {
                    String[] motsCles = recherche.split(" ");
                    for ( String motCle : motsCles) {
                        if (!valid) {
                            return valid;
                        }
                        valid = fac.getNumero().toLowerCase().contains(motCle);
                        valid = valid || fac.getLibelle().toLowerCase().contains(motCle);
                        valid = valid || fac.getMontant().toString().contains(motCle);
                        valid = valid || fac.getDate().toString().contains(motCle);
                        valid = valid || fac.getaPayerAvant().toString().contains(motCle);
                        valid = valid || fac.getFournisseur().getCode().toLowerCase().contains(motCle);
                        valid = valid || fac.getFournisseur().getNom().toLowerCase().contains(motCle);
                    } 
                }
                
                return valid;
            }
        })));        
        sortedList.comparatorProperty().bind(tvFactures.comparatorProperty());
        tvFactures.setItems(sortedList);
        tvFactures.refresh();
    } 

    /**
     * Dispatches to the validation controller when set, otherwise to the payment controller.
     */
    public void valider(ActionEvent actionEvent){
        if (validationFactureController != null) {
            validationFactureController.valider();
        } else {
            paiementFactureController.valider();
        }
    }
}
