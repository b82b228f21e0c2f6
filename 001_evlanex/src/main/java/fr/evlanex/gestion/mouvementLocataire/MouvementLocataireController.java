/*
 * Lists tenant occupations (Habiter rows) for a date range and a mode (all, entries or exits).
 * Users can tick rows, narrow the list by keywords and export the ticked rows to a PDF report or a
 * CSV file. initialize builds the fade animation and the mode list, defaults the range to the
 * company's fiscal year, sets up the columns and loads the data. fillTv keeps the loaded list in
 * listeHabiter, and Rechercher filters that list. Both exports read only the rows currently shown
 * in the table that carry the selected flag. Context menus on the tenant, lot and owner cells open
 * the matching form through the sidebar.
 */
package fr.evlanex.gestion.mouvementLocataire;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tools.CMDTools;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.animation.FadeTransition;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.util.Callback;
import javafx.util.Duration;

/**
 * Controller de la fiche des mouvements de locataires (entrées / sorties).
 */
public class MouvementLocataireController extends FicheController
{
    
    public GridPane  gpFiche;
    public GridPane  gpDetails;
    
    public DatePicker dpDebut;
    public DatePicker dpFin;
    
    public ComboBox<String> cbxMode;
    
    public TextField tfRecherche;
    
    public TableView<Habiter>            tvLocataires;
    public TableColumn<Habiter, Boolean> colSelect;
    public TableColumn<Habiter, Locataire> colLocataire;
    public TableColumn<Habiter, Lot> colLot;
    public TableColumn<Habiter, Proprietaire> colProprietaire;
    public TableColumn<Habiter, String> colDateEntree;
    public TableColumn<Habiter, String> colDateSortie;
    
    public GridPane gpToolBar;
    
    /**
     * Built in code rather than taken from the view, and placed as the graphic of the checkbox
     * column header so that clicking it ticks or unticks every row.
     */
    private ImageView imgvSelectDeselectAll;
    private Label lblSelectDeselectAll;
    
    /**
     * Changed only by clicks on the header label; ticking rows one by one does not update it. It
     * starts false, so the first header click ticks all rows.
     */
    private boolean selectAll;
    /**
     * Last list loaded by fillTv. Rechercher always filters from this list, not from the table's
     * current items, so each keystroke starts again from the full loaded data.
     */
    private List<Habiter> listeHabiter;
    
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        // The order matters: fillTv reads cbxMode and both date pickers, so the combo must be
        // filled and the dates set before initTv and fillTv run.
        super.initialize(url, rb);
        
        animation();
        majComboBox();
        dynamicController();
        
        // The default range is the current company's fiscal year, taken from its start and end
        // dates.
        dpDebut.setValue( SocieteController.getMySociete().getDebutExerciceComptable() );
        dpFin.setValue( SocieteController.getMySociete().getFinExerciceComptable() );
        
        initTv();
        fillTv();
    }
    
    /**
     * Empty. Like factoryDAO, addGridPanesToClear, validator, eventForm and updateOrCreate below,
     * this parent hook does nothing on this screen, which only lists and exports data.
     */
    @Override
    protected void historiqueUtilisateur()
    {}
    
    @Override
    protected void majComboBox()
    {
        // These labels are passed as they stand to getListeObj by fillTv, so renaming one changes
        // the value the query receives.
        cbxMode.getItems().add("TOUS");
        cbxMode.getItems().add("ENTREES");
        cbxMode.getItems().add("SORTIES");
        // Selecting the first entry makes "TOUS" the default, so cbxMode.getValue() is not null
        // when fillTv first runs.
        cbxMode.getSelectionModel().selectFirst();
    }
    
    @Override
    protected void dynamicController()
    {
        // A preferred width of Double.MAX_VALUE lets these controls stretch to fill their grid
        // cells.
        cbxMode.setPrefWidth(Double.MAX_VALUE);
        
        dpDebut.setPrefWidth(Double.MAX_VALUE);
        dpFin.setPrefWidth(Double.MAX_VALUE);
    }
    
    @Override
    protected void factoryDAO()
    {}
    
    @Override
    protected void addGridPanesToClear()
    {}
    
    @Override
    protected void validator()
    {
    }
    
    @Override
    protected void eventForm()
    {}
    
    @Override
    protected void updateOrCreate()
    {}
    
    /**
     * #################################################################################################################
     * TABLEVIEW - Locataire
     * #################################################################################################################
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void initTv()
    {
        
        // CheckBoxTableCell only accepts clicks when the table is editable, so the selection
        // checkboxes depend on this.
        tvLocataires.setEditable(true);
        
        colLocataire.setCellValueFactory(cellData ->
        {
            // Each time the value is requested, the tenant's display label is rewritten, for
            // example code C1, nom N, prénom P gives "C1 - N P". The tenant itself is then
            // returned, so the cell can bind to that label and the menu can read its number.
            cellData.getValue().getLeLocataire().setAffichageProperty(cellData.getValue().getLeLocataire().getCode() + " - " + cellData.getValue().getLeLocataire().getNom() + " "
                    + cellData.getValue().getLeLocataire().getPrenom());
            return new ReadOnlyObjectWrapper<Locataire>(cellData.getValue().getLeLocataire());
        });
        
        // This is a plain TableCell with no updateItem override, so its text comes only from a
        // binding to the current item, renewed whenever the item changes. Empty cells drop the
        // context menu so its action cannot run on a null item.
        colLocataire.setCellFactory(column ->
        {
            TableCell<Habiter, Locataire> cell = new TableCell<Habiter, Locataire>();
            cell.itemProperty().addListener((obs, oldItem, newItem) ->
            {
                cell.textProperty().unbind();
                if (newItem == null) cell.setText(null);
                else cell.textProperty().bind(newItem.affichageProperty());
            });
            final ContextMenu contextMenu = new ContextMenu();
            MenuItem miLocataire = new MenuItem();
            
            miLocataire.textProperty().bind(Bindings.format("Afficher le locataire"));
            miLocataire.setOnAction((ActionEvent event) ->
            {
                Locataire item = cell.getItem();
                // A number of 0 is treated as no stored tenant, and the menu item then does
                // nothing.
                int locNum = item.getNum();
                if (locNum != 0)
                {
                    // The tenant form is opened first; the sidebar's tenant controller then
                    // selects this tenant by number in its list.
                    sidebarC.afficherFicheLocataire(null);
                    SidebarController.getMyInstance().locataireC.selectCbxListeLocataire(locNum);
                }
                
            });
            
            contextMenu.getItems().addAll(miLocataire);
            
            cell.emptyProperty().addListener(
                    (obs, wasEmpty, isNowEmpty) ->
                    {
                        if (isNowEmpty)
                        {
                            cell.setContextMenu(null);
                        } else
                        {
                            cell.setContextMenu(contextMenu);
                            cell.textProperty().bind(cell.getItem().affichageProperty());
                        }
                    }
            );
            return cell;
        });
        
        colProprietaire.setCellValueFactory(cellData ->
        {
            // The owner comes through the occupation's lot, not from the occupation directly. Its
            // label is code, name and first name, built the same way as the tenant's.
            cellData.getValue().getLeLot().getLeProprietaire().setAffichageProperty(cellData.getValue().getLeLot().getLeProprietaire().getCode() + " - " + cellData.getValue().getLeLot().getLeProprietaire().getNom() + " "
                    + cellData.getValue().getLeLot().getLeProprietaire().getPrenom());
            return new ReadOnlyObjectWrapper<Proprietaire>(cellData.getValue().getLeLot().getLeProprietaire());
        });
        
        // Same cell scheme as the tenant column: the text follows the owner's display label, and
        // the context menu is attached only while the cell holds an item.
        colProprietaire.setCellFactory(column ->
        {
            TableCell<Habiter, Proprietaire> cell = new TableCell<Habiter, Proprietaire>();
            cell.itemProperty().addListener((obs, oldItem, newItem) ->
            {
                cell.textProperty().unbind();
                if (newItem == null) cell.setText(null);
                else cell.textProperty().bind(newItem.affichageProperty());
            });
            final ContextMenu contextMenu = new ContextMenu();
            MenuItem miLocataire = new MenuItem();
            
            miLocataire.textProperty().bind(Bindings.format("Afficher le propriétaire"));
            miLocataire.setOnAction((ActionEvent event) ->
            {
                Proprietaire item = cell.getItem();
                int proNum = item.getNum();
                // An owner number of 0 leaves the menu item without effect.
                if (proNum != 0)
                {
                    sidebarC.afficherFicheProprietaire(null);
                    SidebarController.getMyInstance().proprietaireC.selectCbxListeProprietaire(proNum);
                }
                
            });
            
            contextMenu.getItems().addAll(miLocataire);
            
            cell.emptyProperty().addListener(
                    (obs, wasEmpty, isNowEmpty) ->
                    {
                        if (isNowEmpty)
                        {
                            cell.setContextMenu(null);
                        } else
                        {
                            cell.setContextMenu(contextMenu);
                            cell.textProperty().bind(cell.getItem().affichageProperty());
                        }
                    }
            );
            return cell;
        });
        
        colLot.setCellValueFactory(cellData ->
        {
            // Lot label is code, first address line, postal code and city, for example code 12,
            // adresse1 "rue A", CP 10000, ville V gives "12 - rue A 10000 V". The second and third
            // address lines are left out here, but the search still matches them.
            cellData.getValue().getLeLot().setAffichageProperty(cellData.getValue().getLeLot().getCode() + " - " + cellData.getValue().getLeLot().getAdresse1() + " " + cellData.getValue().getLeLot().getCP() + " "
                    + cellData.getValue().getLeLot().getVille());
            return new ReadOnlyObjectWrapper<Lot>(cellData.getValue().getLeLot());
        });
        
        colLot.setCellFactory(column ->
        {
            TableCell<Habiter, Lot> cell = new TableCell<Habiter, Lot>();
            cell.itemProperty().addListener((obs, oldItem, newItem) ->
            {
                cell.textProperty().unbind();
                if (newItem == null) cell.setText(null);
                else cell.textProperty().bind(newItem.affichageProperty());
            });
            final ContextMenu contextMenu = new ContextMenu();
            MenuItem miLocataire = new MenuItem();
            
            miLocataire.textProperty().bind(Bindings.format("Afficher le lot"));
            miLocataire.setOnAction((ActionEvent event) ->
            {
                Lot item = cell.getItem();
                int lotNum = item.getNum();
                // Selecting a lot in its form needs both the owner number and the lot number; only
                // the lot number is tested against 0.
                int proNum = item.getLeProprietaire().getNum();
                if (lotNum != 0)
                {
                    sidebarC.afficherFicheLot(null);
                    SidebarController.getMyInstance().lotC.selectCbxListeLot(proNum,lotNum);
                }
                
            });
            
            contextMenu.getItems().addAll(miLocataire);
            
            cell.emptyProperty().addListener(
                    (obs, wasEmpty, isNowEmpty) ->
                    {
                        if (isNowEmpty)
                        {
                            cell.setContextMenu(null);
                        } else
                        {
                            cell.setContextMenu(contextMenu);
                            cell.textProperty().bind(cell.getItem().affichageProperty());
                        }
                    }
            );
            return cell;
        });
        
        // The entry date shown is the start date of the lease linked to the occupation.
        colDateEntree.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(UtilForm.convertDateToStringStandardFormat(cellData.getValue().getLeBail().getDateDebut()) ));
        // When the formatted exit date equals "01/01/2100" the cell is left blank; any other exit
        // date is shown as formatted.
        colDateSortie.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(UtilForm.convertDateToStringStandardFormat(cellData.getValue().getDateSortie()).equals("01/01/2100") ? "" : UtilForm.convertDateToStringStandardFormat(cellData.getValue().getDateSortie()) ));
        
        // This column has no cell value factory. Each checkbox's state comes from
        // selectedStateCallback below, which links it to the row's selected property.
        colSelect.setCellFactory(new Callback<TableColumn<Habiter, Boolean>, TableCell<Habiter, Boolean>>()
        {
            public TableCell<Habiter, Boolean> call(TableColumn<Habiter, Boolean> p)
            {
                CheckBoxTableCell<Habiter, Boolean> ctCell = new CheckBoxTableCell<>();
                ctCell.setOnMouseClicked(new EventHandler<MouseEvent>()
                {
                    public void handle(MouseEvent event)
                    {
                        // The toggle acts on the row that holds the clicked cell, when the click
                        // falls outside the checkbox, which toggles itself through its binding.
                        Habiter hab = ctCell.getTableRow().getItem();
                        if (hab != null && !ctCell.getGraphic().isHover()) hab.setSelected(!hab.isSelected());
                    }
                });
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>()
                {
                    public ObservableValue<Boolean> call(Integer index)
                    {
                        
                        // Given a row index, the row's selectedProperty is returned, so the
                        // checkbox and Habiter.isSelected stay in step both ways. The exports rely
                        // on that flag.
                        final Habiter hab = tvLocataires.getItems().get(index);
                        
                        if (hab != null)
                        {
                            hab.selectedProperty().addListener(new ChangeListener<Boolean>()
                            {
                                @Override
                                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
                                {
                                    hab.setSelected(newValue);
                                }
                                
                            });
                        }
                        return tvLocataires.getItems().get(index).selectedProperty();
                    }
                });
                return ctCell;
            }
            
        });
        
        Image imgSelectDeselectAllSelect = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAll = new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAllSelect);
        lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new Insets(2));
        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>()
        {
            public void handle(MouseEvent event)
            {
                // The new state is applied to each row currently in the table. After a search,
                // only the rows that match are ticked or unticked; hidden rows keep their state.
                selectAll = !selectAll;
                for (Habiter currentItem : tvLocataires.getItems())
                {
                    currentItem.setSelected(selectAll);
                }
            }
        });
        colSelect.setGraphic(lblSelectDeselectAll);
        
        // The highlighted row is separate from the ticked rows; only the checkbox flag decides
        // what gets exported.
        tvLocataires.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        // The constrained policy shares the table width among the columns, so no horizontal
        // scrollbar appears.
        tvLocataires.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        
    }
    
    public void fillTv()
    {
        // When either date is empty, nothing is reloaded and the table keeps its previous rows.
        if( dpDebut.getValue() != null && dpFin.getValue() != null )
        {
            // The DAO returns the occupations for the range and the chosen mode label; the list is
            // kept in listeHabiter for later searches.
            listeHabiter = DAOFactory.getHabiterDAO().getListeObj( dpDebut.getValue(), dpFin.getValue(), cbxMode.getValue() );
            // A fresh observable copy replaces any filtered view set by Rechercher. Reloading
            // therefore shows every row again, even if tfRecherche still holds text.
            tvLocataires.setItems( FXCollections.observableArrayList( listeHabiter ) );
            tvLocataires.refresh();
        }   
    }
    
    /**
     * #################################################################################################################
     * TEXTFIELD - Listener
     * #################################################################################################################
     */
    
    public void Rechercher(KeyEvent keyEvent)
    {
        
        // The filtered, sorted view is rebuilt on each key event. The search text is lowercased
        // and split on single spaces. Each word must be found in at least one field (tenant, lot,
        // owner or either date), and all words must match. For example "n v" keeps a row where
        // some field contains "n" and some field contains "v".
        SortedList<Habiter> sortedList = new SortedList<>(
                FXCollections
                .observableArrayList( listeHabiter )
                .filtered( new Predicate<Habiter>()
        {
            @Override
            public boolean test(Habiter hab)
            {
                String recherche = tfRecherche.getText().toLowerCase();
                boolean valid = true;
                if (!recherche.isEmpty())
                {
                    // Two spaces in a row produce an empty word, which matches any field because
                    // contains("") is always true.
                    String[] motsCles = recherche.split(" ");
                    for (String motCle : motsCles)
                    {
                        // precedent holds the result of the earlier words, so once one word fails,
                        // the row stays rejected for the remaining words.
                        boolean precedent = valid;
                        valid = hab.getLeLocataire().getNom().toLowerCase().contains(motCle);
                        valid = valid || hab.getLeLocataire().getPrenom().toLowerCase().contains(motCle);
                        valid = valid || hab.getLeLocataire().getCode().toLowerCase().contains(motCle);
                        valid = valid || hab.getLeLot().getCode().toLowerCase().contains(motCle);
                        valid = valid || hab.getLeLot().getAdresse1().toLowerCase().contains(motCle);
                        valid = valid || hab.getLeLot().getAdresse2().toLowerCase().contains(motCle);
                        valid = valid || hab.getLeLot().getAdresse3().toLowerCase().contains(motCle);
                        valid = valid || hab.getLeLot().getCP().toLowerCase().contains(motCle);
                        valid = valid || hab.getLeLot().getVille().toLowerCase().contains(motCle);
                        valid = valid || hab.getLeLot().getLeProprietaire().getNom().toLowerCase().contains(motCle);
                        valid = valid || hab.getLeLot().getLeProprietaire().getPrenom().toLowerCase().contains(motCle);
                        valid = valid || hab.getLeLot().getLeProprietaire().getCode().toLowerCase().contains(motCle);
                        // Dates are compared as formatted strings without lowercasing. A word
                        // typed in the same date format as the table can match them.
                        valid = valid || UtilForm.convertDateToStringStandardFormat( hab.getLeBail().getDateDebut()).contains(motCle);
                        valid = valid || UtilForm.convertDateToStringStandardFormat( hab.getDateSortie()).contains(motCle);
                        valid = precedent && valid;
                    }
                }
                return valid;
            }
        }));
        
        // Binding to the table's comparator keeps column-header sorting working on the filtered
        // view. The rows are the same Habiter objects, so ticks survive filtering.
        sortedList.comparatorProperty().bind(tvLocataires.comparatorProperty());
        tvLocataires.setItems(sortedList);
        tvLocataires.refresh();
        
    }
    
    /**
     * #################################################################################################################
     * EDITION PDF - CSV
     * #################################################################################################################
     */
    
    public void genererPDF(ActionEvent actionEvent)
    {
       // Report parameters: current company, agency and the chosen date range, passed to the PDF
       // report together with the rows.
       HashMap h = new HashMap();
       h.put("Societe", SocieteController.getMySociete() );
       h.put("Agence", SocieteController.getMyAgence() );
       h.put("dateDebut",  dpDebut.getValue() );   
       h.put("dateFin",  dpFin.getValue() );
       
       String name  = "MouvementLocataire";
       List<Habiter> listePDF = new ArrayList();
       // Only ticked rows among those currently displayed go into the report. A ticked row hidden
       // by the search is left out.
       for( Habiter hab : tvLocataires.getItems() )
       {
           if( hab.isSelected() )listePDF.add( hab );
       }
       String dir = DirDocGeneraux.Listes.name();
       // makePDF builds the report under the "Listes" documents folder from the
       // "MouvementLocataire" name. Its returned message is handed to Tache.executePDF.
       String msg = ExportPDF.makePDF(name , name, dir , listePDF, h );
       Tache.executePDF( msg );
    }
    
    public void exportCSV(ActionEvent actionEvent)
    {
        try
        {
            
            // Target folder is documents root / company folder / Listes / current year / month
            // number, with no leading zero, so March gives "3".
            String dir = Parametre.getMyInstance().getCheminDocuments()
                    + File.separator
                    + SocieteController.getMySociete().getCheminDoc()
                    + File.separator
                    + DirDocGeneraux.Listes.name()
                    + File.separator
                    + LocalDate.now().getYear()
                    + File.separator
                    + LocalDate.now().getMonth().getValue();
            
            String csv = "MouvementLocataire";

            // The timestamp parts are not zero-padded, for example year Y, month 3, day 5 at
            // 9:07:03 gives "_Y_3_5-9h7m3s". Files made within the same second share a name.
            String date = "_" + LocalDateTime.now().getYear() + "_" + LocalDateTime.now().getMonthValue() + "_" + LocalDateTime.now().getDayOfMonth() + "-" + LocalDateTime.now().getHour() + "h" + LocalDateTime.now().getMinute() + "m" + LocalDateTime.now().getSecond() + "s";
            
            csv = csv + date + ".csv";
            File fDir = new File(dir);
            File fCSV = new File(dir + File.separator + csv);
            Boolean exist = false;
            
            // mkdirs creates the whole folder chain, since FileWriter fails when a parent folder
            // is missing.
            if (!fDir.exists()) fDir.mkdirs();
            FileWriter writer = new FileWriter(fCSV);
            
            // Header row separated by semicolons with a trailing separator. Each data row begins
            // with a newline, so the file does not end with one.
            writer.append("Locataire;LOT;PROPRIETAIRE;DATE ENTREE;DATE SORTIE;");
            
            for( Habiter hab : tvLocataires.getItems() )
            {
                // As for the PDF, only ticked rows currently shown in the table are written.
                if( hab.isSelected() )
                {
                    writer.append("\n");
                    // Semicolons are removed from the toString output so that a value cannot
                    // create an extra column.
                    writer.append(hab.getLeLocataire().toString().replaceAll(";", "") + ";");
                    writer.append(hab.getLeLot().toString().replaceAll(";", "") + ";");
                    writer.append(hab.getLeLot().getLeProprietaire().toString().replaceAll(";", "") + ";");
                    writer.append(UtilForm.convertDateToStringStandardFormat( hab.getLeBail().getDateDebut() ) + ";");
                    // Same blank rule as the table: an exit date formatted as "01/01/2100" is
                    // written as an empty field.
                    writer.append((UtilForm.convertDateToStringStandardFormat( hab.getDateSortie() ).equals("01/01/2100") ? "" : UtilForm.convertDateToStringStandardFormat( hab.getDateSortie() )) + ";");
                }
            }
            
            writer.close();
            
            // The dialog shows the folder and file name joined by " / " and gets the bare folder
            // so it can open it.
            gestionAlert(dir + " / " + csv , dir);
            
        } catch (Exception e)
        {
            // Any exception, such as a folder or file that cannot be created, is reported through
            // ExceptionManager, and no dialog is shown.
            ExceptionManager.showException(e);
        }
    }
    
    private void gestionAlert(String fileName, String dir)
    {
        
        // Information dialog with the folder button on the left, spanning both message rows, and
        // the two labels beside it.
        MyAlert myAlertSepa = new MyAlert(Alert.AlertType.INFORMATION);
        GridPane gpAlertSepa = new GridPane();
        
        Button btnOpenFolder = new Button();
        btnOpenFolder.getStyleClass().add("btnOk");
        btnOpenFolder.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/open-folder.png"));
        btnOpenFolder.setPrefSize(50, 50);
        btnOpenFolder.setTooltip(new Tooltip("Ouvrir le dossier"));
        
        myAlertSepa.setHeaderText("Le fichier CSV a été généré.");
        myAlertSepa.setTitle("Fichier CSV");
        
        Label lblMessage = new Label("Ce dernier est disponible sous le nom ");
        
        Label lblMessage2 = new Label(fileName);
        
        gpAlertSepa.add(lblMessage, 2, 1);
        gpAlertSepa.add(lblMessage2, 2, 2);
        gpAlertSepa.add(btnOpenFolder, 1, 1, 1, 2);
        gpAlertSepa.setHgap(20);
        gpAlertSepa.setVgap(20);
        
        myAlertSepa.setGridPaneContent(gpAlertSepa, false);
        
        btnOpenFolder.setOnAction(new EventHandler<ActionEvent>()
        {
            public void handle(ActionEvent event)
            {
                // The explorer.exe command runs in a background Task on a new thread, so the
                // JavaFX thread is not held while it runs. The folder path is quoted so spaces in
                // it are kept.
                Task taskExplorer = new Task()
                {
                    @Override
                    protected Object call()
                    {
                        CMDTools.executeCommand("explorer.exe \"" + dir + "\"");
                        return true;
                    }
                };
                new Thread(taskExplorer).start();
            }
        });
        myAlertSepa.show();
    }
    
    /**
     * #################################################################################################################
     * TOOLBAR - Event
     * #################################################################################################################
     */
    public void toolBarEditionDetailsShow(MouseEvent mouseEvent)
    {
        // Replays the shared fade on the toolbar on the mouse event, raising its opacity from 0.5
        // to 1.
        ftToolBar.play();
    }

    /**
     * #################################################################################################################
     * ANIMATION
     * #################################################################################################################
     */
    
    private void animation()
    {
        // A 400 ms fade of the toolbar grid, stored in the inherited ftToolBar field. With a cycle
        // count of 1, auto-reverse has no effect, so each play ends fully opaque.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1.0);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);

    }
    
}
