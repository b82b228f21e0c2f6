/*
 * Drives the lot export screen: it loads every lot from the DAO in a background task, shows the
 * lots in a table with a check box per row, and lets the user narrow the rows with a keyword
 * search. The Lot objects hold the selection, so ticks made in the table or through the header
 * toggle survive each re-filter, since the filtered list wraps the same Lot instances. The columns
 * are set up before the task starts because the task pushes the loaded list into the table. The
 * result label is written once the task reports it has finished.
 */
package fr.evlanex.api.Controller;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.lotsVacants.LotsVacantsDynamicController;
import fr.evlanex.gestion.parametre.TypeLot;

import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.util.Callback;

/**
 * Contrôleur du module d'export des lots.
 *
 */
public class ExportTiersController extends FicheController 
{      
    @FXML private TableView<Lot> tvLotsExport;
    @FXML private TextFieldLimited tfRechercheSimple;
    @FXML private Label lblResultats;
    @FXML private TableColumn<Lot, Boolean> colSelect;
    @FXML private TableColumn<Lot, String> colCode;
    @FXML private TableColumn<Lot, String> colType;
    @FXML private TableColumn<Lot, String> colAdresse;
    @FXML private TableColumn<Lot, String> colVille;
    @FXML private TableColumn<Lot, String> colRemarque;
    @FXML private TableColumn<Lot, String> colDispo;
    @FXML private Button btnExporter;

    @FXML private GridPane gpToolBar;
    @FXML private GridPane gpFiche;
    @FXML private GridPane gpRechercheAvancee;
    
    /**
     * Holds the state that the next header click will flip. Since it starts at true, the first
     * click sets it to false and unticks every row in the table.
     */
    private boolean selectAll = true; //Used to select/deselect all rows in table view;

    /**
     * Filled by the background load and then read on the JavaFX thread by the result label and by
     * the search filter. The filter always works on this full list, not on the current table
     * items.
     */
    private List<Lot> listeLot;
    /**
     * Built from the loaded lots as distinct types and distinct upper-cased cities, sorted, with a
     * Tous or Toutes entry placed at index 0.
     */
    private List<TypeLot> listeTypeLot;
    private List<String> listeVilleLot;
    private Task<Integer> tacheExport; //Unused
    private Task<Integer> taskExport; //Unused 

    /**
     * Initialise les composants de l'interface graphique.
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        // The parent initialization runs first, then the inherited hooks. The table columns are
        // configured before the load task can set the table items.
        super.initialize( url, rb );
        addGridPanesToClear();
        factoryDAO();
        eventForm();
        historiqueUtilisateur(); 
        dynamicController();                       
        initializeTvLotsExport();

        // Charge les listes dans une tâche parallèle.
        Task task = new Task() {
            @Override
            protected Object call() throws Exception {
                // The message is the only signal the listener waits for; the returned value is not
                // read.
                updateMessage("Chargement de la liste...");
                chargementListes();
                // updateMessage delivers its value on the JavaFX thread and may merge rapid
                // updates, so only this final Terminé text is relied upon.
                updateMessage("Terminé");
                return true;
            }
        };

        // Ajoute des ChangeListeners pour modifier des éléments graphiques après exécution de la tâche.
        task.messageProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                // This must match the exact text sent by the task. It runs on the JavaFX thread
                // after chargementListes has returned, so listeLot is already assigned.
                if (newValue.equals("Terminé")) {
                    majComboBox();
                    lblResultats.setText("RESULTAT : " + Integer.toString(listeLot.size()) + " lot(s) trouvé(s)");
                }
            }
        });
        
        // Crée une pop up de chargement qui empêche l'interaction utilisateur avant la fin de la tâche.
        Tache.pleaseWait(task);  
    }

    /**
     * Vide
     */
    @Override
    protected void addGridPanesToClear() {
    }

    /**
     * Vide
     */
    @Override
    protected void factoryDAO() {
    }
    
    /**
     * Empty
     */
    @Override
    protected void majComboBox() {
    }

    /**
     * Paramètre l'affichage du TableView principale.
     */
    private void initializeTvLotsExport(){
        /*
                Value Factory définissent comment remplir les colonnes du TableView principale
         */
        colCode.setCellValueFactory(param -> {
            return new ReadOnlyObjectWrapper<>(param.getValue().getCode());
        });

        /*
                Maps la liste récupérée à quels colonnes du TableView
         */
        colType.setCellValueFactory(param ->{
            return new ReadOnlyObjectWrapper<>(param.getValue().getLeTypeLot().getLib());
        });
        
        colAdresse.setCellValueFactory(param ->{
            // Adresse1 and Adresse2 are joined with a space but Adresse3 is appended directly. For
            // example, 12 rue Haute, Bat A and Esc 2 show as 12 rue Haute Bat AEsc 2.
            return new ReadOnlyObjectWrapper<>(param.getValue().getAdresse1() + " "
                + param.getValue().getAdresse2() + param.getValue().getAdresse3());
        });
        colVille.setCellValueFactory(param ->{
            return new ReadOnlyObjectWrapper<>(param.getValue().getVille());
        });
        colRemarque.setCellValueFactory(param ->{
            return new ReadOnlyObjectWrapper<>(param.getValue().getRemarque());
        });
        colDispo.setComparator(new Comparator<String>(){
            @Override
            public int compare(String o1, String o2) { // converti les Libres en date pour permettre un tri ascending/descending
                // Libre is mapped to 01/01/1900 so that free lots sort before every dated lot in
                // ascending order. The dates must use the same standard format that the cell value
                // factory writes.
                if (o1.equals("Libre")){
                    o1 = "01/01/1900";
                }
                if (o2.equals("Libre")){
                    o2 = "01/01/1900";
                }
                return UtilForm.convertStringStandardFormatToDate(o1).compareTo(UtilForm.convertStringStandardFormatToDate(o2));
            }
        });

        colDispo.setCellValueFactory(param -> {
            String dispo = "Libre";
            // UtilForm.DATEMIN marks a lot with no availability date, which is shown as Libre. Any
            // other date is formatted as text, and that text is what the column comparator parses
            // back.
            if (!param.getValue().getDateDisponibilite().equals(UtilForm.DATEMIN)) {
                dispo = UtilForm.convertDateToStringStandardFormat(param.getValue().getDateDisponibilite());
            }
            return new ReadOnlyObjectWrapper<>(dispo);
        });

        colSelect.setCellValueFactory(param -> {
            // This value only seeds the cell; the check box itself is bound through the
            // selected-state callback below.
            return new ReadOnlyObjectWrapper<>(param.getValue().isSelected());
        });
        colSelect.setCellFactory(new Callback<TableColumn<Lot, Boolean>, TableCell<Lot, Boolean>>(){
            @Override
            public TableCell<Lot, Boolean> call(TableColumn<Lot, Boolean> column) {
                CheckBoxTableCell<Lot, Boolean> ctCell = new CheckBoxTableCell<>();

                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>(){ // Utilisé pour réagir quand une case individuel est check/decheck
                            @Override
                            public ObservableValue<Boolean> call(Integer index) {                               
                                // Returning the Lot's own property makes the check box write
                                // straight into the Lot. The index refers to the current table
                                // items, which after a search are the filtered and sorted list.
                                return tvLotsExport.getItems().get(index).selectedProperty();
                            }
                        });

                return ctCell;
            }
        });        
        colVille.setCellValueFactory(param ->{
            return new ReadOnlyObjectWrapper<>(param.getValue().getVille());
        });

        // Graphique de la cellule en-tête, permettant de cocher/décocher toutes les lignes.
        Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        ImageView imgvSelectDeselectAll = new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAll);
        Label lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new Insets(2, 2, 2, 2));
        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // The flag is flipped before it is applied, so the header alternates between
                // tick-all and untick-all whatever rows were ticked one by one in between.
                selectAll = !selectAll;
                
                // Only the lots currently in the table are changed, so after a search the hidden
                // lots keep their previous state.
                for (Lot currentItem : tvLotsExport.getItems()) {
                    currentItem.setSelected(selectAll);
                }
            }
        });

        colSelect.setGraphic(lblSelectDeselectAll);        
     }

    /**
     * Instancie la liste de lots et déduit les objet TypeLot, ville disponibles
     */
    private void chargementListes() { 
        listeLot = DAOFactory.getLotDAO().getListeObj();

        listeTypeLot = new ArrayList<>();
        listeVilleLot = new ArrayList<>();
        
        // Table items must be set on the JavaFX thread, so this is queued instead of being done
        // directly from the task thread.
        Platform.runLater(() -> tvLotsExport.setItems(FXCollections.observableArrayList(listeLot)));

        for (Lot lot : listeLot) {

            // Cities are trimmed and upper-cased before the duplicate check, so Paris and PARIS
            // followed by a space count once, as PARIS.
            String ville = lot.getVille().trim().toUpperCase();
            if (!listeVilleLot.contains(ville)){
                listeVilleLot.add(ville);
            }
            TypeLot type =lot.getLeTypeLot();
            // Duplicate types are detected through TypeLot equality.
            if(!listeTypeLot.contains(type)){
                listeTypeLot.add(type);
            }
        }

        listeVilleLot.sort(new Comparator<String>(){
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });
        listeTypeLot.sort(new Comparator<TypeLot>() {
            @Override
            public int compare(TypeLot o1, TypeLot o2) {
                return o1.compareTo(o2);
            }
                
        });       
        // Tous and Toutes are inserted after sorting so that they stay first.
        listeTypeLot.add(0, new TypeLot(0,"Tous"));
        listeVilleLot.add(0, "Toutes");    
    }
  
    /**
     * Redimensionne le formulaire et les colonnes du TableView.
     */
    @Override
    protected void dynamicController() {
        // Reuses the vacant-lots resize logic with this form's grid and the inherited list of grid
        // panes. The constrained policy then shares the table width among the columns.
        LotsVacantsDynamicController lotsVacantsDC = new LotsVacantsDynamicController();
        lotsVacantsDC.resizeForm(gpFiche, listGp);

        tvLotsExport.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }
    

    /**
     * Vide
     */
    @Override
    protected void validator() {        
    }
    
    /**
     * Vide
     */
    @Override
    protected void eventForm() {
    }

    /**
     * Vide
     */
    @Override
    protected void historiqueUtilisateur() {           
    }

    /**
     * Inutilisé
     */
    @Override
    protected void updateOrCreate() {     
    }

    /**
     * Filtre la TableView principale avec la zone de recherche simple
     * Parcourt la liste d'objets Lot et vérifie si leurs données correspondent aux mots saisis.
     */
    public void filtrageTvLotsSimple(){
        // Each call wraps a fresh copy of the full lot list, so keywords never narrow an earlier
        // result. The predicate reads the search text at filtering time.
        SortedList<Lot> sortedListLot = new SortedList<>(FXCollections.observableArrayList(listeLot).filtered(new Predicate<Lot>(){
            @Override
            public boolean test(Lot lot) {
                String recherche = tfRechercheSimple.getText();
                // On transforme la date de disponibilité en texte standard.
                String dateDispo;
                if (lot.getDateDisponibilite().equals(UtilForm.DATEMIN)) {
                    dateDispo = "Libre";
                } else {
                    dateDispo = UtilForm.convertDateToStringStandardFormat(lot.getDateDisponibilite());
                }

                // La donnée à rechercher.
                String data = lot.getAdresse1() + lot.getAdresse2() + lot.getAdresse3() + lot.getCP() + lot.getRemarque()
                + lot.getVille() + dateDispo + lot.getLeTypeLot().getLib();

                boolean valid = true;
                // Tests si la donnée correspond.
                if (!recherche.isEmpty()) {
                    String[] motsCles = recherche.split(" ");
                    for (String motCle : motsCles) {
                        // Stops at the first keyword that fails.
                        if (!valid) {
                            return valid;
                        }
                        valid = data.toUpperCase().contains(motCle.toUpperCase());
                    }
                }
                return valid;
            }
        }));

        // Lie le tri de la liste à celui des en-têtes du TableView.
        sortedListLot.comparatorProperty().bind(tvLotsExport.comparatorProperty());
        tvLotsExport.setItems(sortedListLot);
        tvLotsExport.refresh();    

        // Gère l'affichage du nombre de résultats en bas à droite.
        lblResultats.setText("RESULTAT : " + Integer.toString(sortedListLot.size()) + " lot(s) trouvé(s)"); 
    }
}
