/*
 * Runs the annual closing dialog: a checkbox table of rubriques, a search field, a closing date
 * and, in mode huissier, a result account picker. initialize wires and loads the table. valider
 * then gathers the checked rubriques from the rows on screen, exports FEC lines up to the closing
 * date to a chosen folder, and calls cloturer with the favourite journal of the ANOUVEAU category.
 * Selection lives in each Rubrique's selected property, which checkboxes, row clicks and the
 * header label all change. setStage must run before valider or annuler, since both close the
 * stage.
 */
package fr.evlanex.gestion.clotureAnnuelle;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.fec.Fec;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.rubrique.Rubrique;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;
import javafx.util.Callback;

public class ClotureAnnuelleController extends FicheController {

    @FXML
    private TableColumn<Rubrique, Boolean> colSelect;
    @FXML
    public TableColumn<Rubrique, Integer> colNum;
    @FXML
    private TableColumn<Rubrique, String> colLibelle;
    @FXML
    private TableColumn<Rubrique, String> colType;
    @FXML
    private TableView<Rubrique> tvRubriques;
    @FXML
    public GridPane gpFiche, gpDetails;
    @FXML
    private TextField tfRecherche;
    @FXML
    private DatePickerSmart dpCloture;
    public ComboBox<PlanComptable> cbxCompte;
    public Label lblCompte;
    /**
     * Rebuilt on each valider call from the checked rows and passed to cloturer.
     */
    public List<Rubrique> listeRubSelected = new ArrayList<>();
    /**
     * Full list last loaded by fillTvRubriques. The search builds filtered copies from it, so it
     * stays unfiltered.
     */
    private ObservableList<Rubrique> rubDAO = FXCollections.observableArrayList();
    /**
     * Identity-based, so two Rubrique objects that are equal by equals are still tracked
     * separately. Each instance gets the checkbox listener once, even though the callback runs
     * again whenever a cell is reused.
     */
    private final Set<Rubrique> rubEcoutees = Collections.newSetFromMap(new IdentityHashMap<>());
    private ImageView imgvSelectDeselectAll;
    private Label lblSelectDeselectAll;
    /**
     * Flipped by each header click and independent of individual checks: if it is false, the next
     * click selects every shown row, whatever was ticked by hand.
     */
    private boolean selectAll = false;
    private Stage stage;
    /**
     * Result account passed to cloturer. initialize fills it only in mode huissier, so otherwise
     * it stays null unless getPco sets it.
     */
    private PlanComptable pcoResultat;

    @Override
    protected void factoryDAO() {
    }

    @Override
    protected void dynamicController() {
    }

    @Override
    protected void updateOrCreate() {
    }

    @Override
    protected void majComboBox() {
        // Preselects the first account so that pcoResultat is non-null whenever the list is
        // non-empty.
        cbxCompte.setItems(FXCollections.observableArrayList(DAOFactory.getPlanComptableDAO().getListeObj("G")));
        cbxCompte.getSelectionModel().selectFirst();
        pcoResultat = cbxCompte.getValue();
    }

    @Override
    protected void validator() {
    }

    @Override
    public void addGridPanesToClear() {
    }

    @Override
    protected void historiqueUtilisateur() {
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public void fillTvRubriques() {
        // Refills the same list instance, then restores each checkbox from the stored
        // isSelectionnee flag. Setting the items back to rubDAO also drops any search filter in
        // place.
        rubDAO.clear();
        rubDAO.addAll(DAOFactory.getRubriqueDAO().getListeObjQ());
        for (Rubrique rub : rubDAO) {
            rub.setSelected(rub.isSelectionnee());
        }
        tvRubriques.setItems(rubDAO);
    }

    @Override
    protected void eventForm() {
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        gpDetails.setVisible(true);
        // The account picker is only shown and filled in mode huissier.
        if(SocieteController.getMySociete().isModeHuissier()){
            cbxCompte.setVisible(SocieteController.getMySociete().isModeHuissier());
            lblCompte.setVisible(SocieteController.getMySociete().isModeHuissier());
            cbxCompte.setPrefWidth(Double.MAX_VALUE);
            majComboBox();
        }
        tvRubriques.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tvRubriques.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        colSelect.setCellFactory(new Callback<TableColumn<Rubrique, Boolean>, TableCell<Rubrique, Boolean>>() {
            @Override
            public TableCell<Rubrique, Boolean> call(TableColumn<Rubrique, Boolean> p) {
                CheckBoxTableCell<Rubrique, Boolean> ctCell = new CheckBoxTableCell<Rubrique, Boolean>();
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        Rubrique rub = tvRubriques.getItems().get(index);
                        // add returns false when this instance already has the listener; the
                        // property is then returned without adding a second one.
                        if (!rubEcoutees.add(rub)) {
                            return rub.selectedProperty();
                        }
                        rub.selectedProperty().addListener(new ChangeListener<Boolean>() {
                            @Override
                            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                                rub.setSelected(newValue);
                            }
                        });
                        // A writable property returned here is bound both ways to the checkbox, so
                        // ticking a box, clicking a row and using the header label all change the
                        // same state that valider reads.
                        return tvRubriques.getItems().get(index).selectedProperty();
                    }
                });
                return ctCell;
            }
        });

        colNum.setCellValueFactory((param)
                -> new ReadOnlyObjectWrapper<Integer>(param.getValue().getNumProp()));

        colLibelle.setCellValueFactory((param)
                -> new ReadOnlyStringWrapper(param.getValue().getLibProp()));

        colType.setCellValueFactory((param)
                -> new ReadOnlyStringWrapper(param.getValue().getTypeProp()));

        Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAll = new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAll);
        lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new Insets(2));
        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                selectAll = !selectAll;
                // Only the current items are changed, so while a search is active, hidden
                // rubriques keep their state.
                for (Rubrique currentItem : tvRubriques.getItems()) {
                    currentItem.setSelected(selectAll);
                }
            }
        });
        colSelect.setGraphic(lblSelectDeselectAll);

        tvRubriques.setRowFactory(tvRubrique -> {
            TableRow<Rubrique> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                // Any click on a non-empty row flips that rubrique's selection.
                if (!row.isEmpty()) {
                    row.getItem().setSelected(!row.getItem().getSelected());
                }
            });
            return row;
        });

        fillTvRubriques();
    }

    @FXML
    public void valider() {
        // The condition reduces to "mode huissier and no account chosen". With the mode off,
        // validation goes on, and pcoResultat is passed to cloturer as it is.
        if (SocieteController.getMySociete().isModeHuissier() && (!SocieteController.getMySociete().isModeHuissier() || pcoResultat == null)) {
            MyAlert alert = new MyAlert(Alert.AlertType.ERROR, "Veuillez sélectionner un compte de résultat", ButtonType.CANCEL);
            alert.showAndWait();
        } else {
            listeRubSelected.clear();
            // Reads the table's current items, which after a search are only the filtered rows, so
            // a checked rubrique hidden by the filter is left out.
            for (Rubrique rub : tvRubriques.getItems()) {
                if (rub.getSelected()) {
                    listeRubSelected.add(rub);
                }
            }
            // Closing needs at least one rubrique and a date. Otherwise each missing one gets its
            // own warning, so both alerts can appear one after the other.
            if (listeRubSelected.size() != 0 && dpCloture.getValue() != null) {
                try {
                    Journal journal = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.ANOUVEAU);
                    DAOFactory.getEcritureDAO().getListeEcritureNonletree(dpCloture.getValue(), journal);
                    // FEC lines run from UtilForm.DATEMIN to the closing date, and the file is
                    // written only when more than one line comes back. creerFichier reports its
                    // own errors, so a cancelled or failed export does not stop the closure that
                    // follows.
                    List<Fec> listeFec = DAOFactory.getFecDAO().getLignesFec(UtilForm.DATEMIN, dpCloture.getValue());
                    if (listeFec.size() > 1) {
                        creerFichier(listeFec);
                    }
                    DAOFactory.getClotureAnnuelleDAO().cloturer(dpCloture.getValue(), journal, pcoResultat, listeRubSelected);
                    // The window closes only after cloturer returns. An exception leaves the
                    // window open once the error has been shown.
                    stage.close();
                } catch (Exception e) {
                    ExceptionManager.showException(e);
                }
            } else {
                if (listeRubSelected.size() == 0) {
                    MyAlert alertSuppr = new MyAlert(Alert.AlertType.WARNING);
                    alertSuppr.setContentText("Veuillez sélectionner au moins une rubrique.");
                    alertSuppr.showAndWait();
                }
                if (dpCloture.getValue() == null) {
                    MyAlert alertSuppr = new MyAlert(Alert.AlertType.WARNING);
                    alertSuppr.setContentText("Veuillez renseigner une date de cloture valide.");
                    alertSuppr.showAndWait();
                }
            }
        }
    }

    @FXML
    public void annuler() {
        stage.close();
    }

    @FXML
    private void rechercher(KeyEvent event) {
        // Each key press filters a new copy of rubDAO holding the same Rubrique objects, so boxes
        // ticked while filtered stay ticked when the search is cleared.
        SortedList<Rubrique> sortedList = new SortedList<>(FXCollections.observableArrayList(rubDAO).filtered(new Predicate<Rubrique>() {
            @Override
            public boolean test(Rubrique rub) {
                String recherche = tfRecherche.getText();
                boolean valid = true;
                if (!recherche.isEmpty()) {
                    // every keyword must appear in the label
                    String[] motsCles = recherche.split(" ");
                    for (String motCle : motsCles) {
                        // Stops at the first keyword that fails. The return after the loop covers
                        // a failure on the last keyword.
                        if (!valid) {
                            return valid;
                        }
                        valid = rub.getLibProp().toLowerCase().contains(motCle.toLowerCase());
                    }
                }
                return valid;
            }
        }));

        // Binding to the table's comparator keeps sorting by column header working on the filtered
        // list.
        sortedList.comparatorProperty().bind(tvRubriques.comparatorProperty());
        tvRubriques.setItems(sortedList);
        tvRubriques.refresh();
    }

    public void getPco(ActionEvent actionEvent) {
        // Called when the combo fires an action. A null value keeps the previous account.
        if (cbxCompte.getValue() != null && cbxCompte.getValue() instanceof PlanComptable) {
            pcoResultat = cbxCompte.getValue();
        }
    }

    private void creerFichier(List<Fec> liste) {
        try {
            FileWriter fw = null;
            // The file name is the SIREN, then "FEC", then the closing date as yyyyMMdd, with
            // ".csv" added below.
            String name = SocieteController.getMySociete().getSiren();
            name += "FEC";
            SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd");
            name += formater.format(Date.valueOf(dpCloture.getValue()));
            DirectoryChooser chooser = new DirectoryChooser();
            chooser.setTitle("Choix du dossier de destination du fichier FEC");
            // If the chooser is cancelled it returns null and nothing is written; valider is not
            // told.
            File f = chooser.showDialog(new Stage());
            if (f != null) {
                if (!f.exists()) {
                    // Creates the chosen folder when it does not exist yet, before the file path
                    // is built inside it.
                    f.mkdir();
                }
                f = new File(f.getAbsolutePath() + File.separator + name + ".csv");
                if (!f.exists()) {
                    f.createNewFile();
                }
                // Written afresh, so a file already there is replaced. Each FEC line ends with "\n".
                fw = new FileWriter(f);
                for (Fec fec : liste) {
                    fw.append(fec.writeObject() + "\n");
                }
                if (fw != null) {
                    fw.close();
                }
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

}
