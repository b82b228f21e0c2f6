/*
 * Gives the maintenance screen an SQL console, a list of database tables, a list of saved queries
 * and a list of utilities, each in its own tab. A read query fills tvResultats with one column per
 * result label, and exporter writes those rows to a CSV file. A write query is sent only after the
 * user confirms. The tables tab loads listeTables for the base chosen in cbxBases2, and its
 * context menu drafts SQL into taRequete from myTable. Saved queries and utilities open on a
 * double-click, and the three search fields rebuild their table's items on each key press.
 */
package fr.evlanex.app.maintenance;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.exception.EVLANEXException;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

/**
 * Only the cbxBases and cbxBases2 combos link the SQL tab and the tables tab: fillTvTables copies
 * cbxBases2 into cbxBases, and changementBase copies cbxBases into cbxBases2.
 */
public class MaintenanceController extends FicheController {

    @FXML
    public TabPane tabPaneDetails;
    @FXML
    public Tab tabSql, tabTables, tabReq;
    @FXML
    public TextArea taRequete;
    @FXML
    public ComboBox<String> cbxBases, cbxAction;
    @FXML
    public Button btnExecuter, btnExporter;
    @FXML
    public TableView<ObjetLecture> tvResultats;
    @FXML
    public ComboBox<String> cbxBases2;
    @FXML
    public TextField tfRechercheTable;
    @FXML
    public TableView<Table> tvTables;
    @FXML
    public TableColumn<Table, String> colNomTable, colTypeTable;
    @FXML
    public TextArea taInfos;
    @FXML
    public TextField tfRechercheRequete;
    @FXML
    public TableView<Requete> tvRequetes;
    @FXML
    public TableColumn<Requete, String> colTitreRequete, colDescriptionRequete, colBaseRequete;
    @FXML
    public TextField txtNomTable;
    @FXML
    public TextField tfRechercheUtilitaire;
    @FXML
    public TableView<Utilitaire> tvUtilitaires;
    @FXML
    public TableColumn<Utilitaire, String> colTitreUtilitaire, colDescriptionUtilitaire;
    /**
     * Tables of the base last loaded by fillTvTables, kept as the unfiltered source for
     * rechercherTable; a failed load leaves an empty list, not null.
     */
    private List<Table> listeTables;
    /**
     * Table shown in the detail fields and used by every tables context-menu action; detailsTable
     * sets it and leaves it null when nothing is selected.
     */
    private Table myTable;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The combos are filled and a first item is selected before initTvTables runs, because
        // fillTvTables reads the cbxBases2 selection to know which base to list.
        super.initialize(url, rb);
        majComboBox();
        dynamicController();
        initTvTables();
        initTvRequetes();
        initTvUtilitaires();
        // executeLecture adds a FROM-clause item to this menu after each read; the menu starts
        // with no items.
        taRequete.setContextMenu(new ContextMenu());
    }

    /**
     * Both base combos hold the same five names in the same order, so either can be selected with
     * the other's value. executer treats index 0 of cbxAction ("Lecture") as the read mode.
     */
    @Override
    protected void majComboBox() {
        cbxBases.getItems().addAll("Metier", "Compta", "Application", "Societe", "Parametre");
        cbxBases2.getItems().addAll("Metier", "Compta", "Application", "Societe", "Parametre");
        cbxAction.getItems().addAll("Lecture", "Ecriture");
        cbxBases.getSelectionModel().selectFirst();
        cbxBases2.getSelectionModel().selectFirst();
        cbxAction.getSelectionModel().selectFirst();
    }

    @Override
    protected void dynamicController() {
        cbxAction.setPrefWidth(Double.MAX_VALUE);
        cbxBases.setPrefWidth(Double.MAX_VALUE);
    }

    /**
     * Overrides with an empty body, like the five methods that follow.
     */
    @Override
    protected void factoryDAO() {

    }

    @Override
    protected void addGridPanesToClear() {

    }

    @Override
    protected void validator() {

    }

    @Override
    protected void eventForm() {

    }

    @Override
    protected void updateOrCreate() {

    }

    @Override
    protected void historiqueUtilisateur() {

    }

    /**
     * Selects the same base name in the tables tab, keeping both tabs on one base.
     */
    public void changementBase(ActionEvent actionEvent) {
        cbxBases2.getSelectionModel().select(cbxBases.getSelectionModel().getSelectedItem());
    }

    /**
     * Execute la requete SQL
     */
    @FXML
    public void executer(ActionEvent actionEvent) {
        // Any exception from the DAO or a cast is caught at the bottom and shown, and nothing runs
        // when the text area is empty.
        try {
            if (!taRequete.getText().isEmpty()) {
                // The results are cleared on both paths, so after a write query the result table
                // stays empty.
                tvResultats.getColumns().clear();
                tvResultats.getItems().clear();
                String sql = taRequete.getText();
                // True only when the first cbxAction item is selected; "Ecriture" or no selection
                // takes the write path.
                Boolean lecture = cbxAction.getSelectionModel().isSelected(0);
                String bdd = cbxBases.getSelectionModel().getSelectedItem();
                if (!lecture) {
                    MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Attention vous allez modifier la base êtes-vous sûr ?", ButtonType.YES, ButtonType.NO);
                    myAlert.showAndWait();
                    if (myAlert.getResult().equals(ButtonType.YES)) {
                        // The DAO returns either an Integer, shown as a return code, or any other
                        // value, which is cast to String and shown as the message.
                        Object retour = DAOFactory.getToolsDAO().execute(bdd, sql);
                        if (retour instanceof Integer) {
                            Integer result = (Integer) retour;
                            MyAlert alertSQL = new MyAlert(Alert.AlertType.INFORMATION, "Requête SQL envoyée, code retour : " + result, ButtonType.FINISH);
                            alertSQL.show();
                        } else {
                            String result = (String) retour;
                            MyAlert alertSQL = new MyAlert(Alert.AlertType.INFORMATION, result, ButtonType.FINISH);
                            alertSQL.show();
                        }

                    }
                } else {
                    //on execute la requete
                    executeLecture(bdd, sql);
                    // Enabled even if executeLecture caught an error, since it does not rethrow;
                    // exporter then finds no rows and returns.
                    btnExporter.setDisable(false);
                }
            }
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        }
    }

    /**
     * Export des resultats de la requete dans un CSV
     */
    @FXML
    public void exporter(ActionEvent actionEvent) {
        //On calcule d'abord l'entete
        String entete = "";
        // The header is taken from the keys of the first row, so nothing is exported without a
        // result row.
        if (tvResultats.getItems().isEmpty()) {
            return;
        }
        // The header follows the key-set iteration order of the first row's map, not the column
        // order of tvResultats. The rows below iterate values() of their own maps.
        Set list = tvResultats.getItems().get(0).getHashMap().keySet();
        for (Object s : list) {
            entete += s + ";";
        }
        FileWriter fw = null;
        try {
            // The file is named "Export requête_" plus the current date as day_month_year with
            // underscores and a ".csv" extension. Two exports on the same day to the same folder
            // therefore share one file.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd_MM_yyyy");
            LocalDate date = LocalDate.now();
            String dateString = date.format(formatter);
            String name = "Export requête_" + dateString;
            DirectoryChooser chooser = new DirectoryChooser();
            chooser.setTitle("Choix du dossier de destination");
            File f = chooser.showDialog(new Stage());
            if (f != null) {
                if (!f.exists()) {
                    f.mkdirs();
                }
                f = new File(f.getAbsolutePath() + File.separator + name + ".csv");
                if (!f.exists()) {
                    f.createNewFile();
                }
                // Opened in append mode, so a second export into an existing file adds another
                // header line and its rows after the earlier content.
                fw = new FileWriter(f, true);
                fw.append(entete + "\n");
                //puis on ajoute chaque ligne
                for (int i = 0; i < tvResultats.getItems().size(); i++) {
                    String ligne = "";
                    // A null value becomes an empty cell. Semicolons are stripped from each value
                    // so they cannot split a cell.
                    for (Object s : tvResultats.getItems().get(i).getHashMap().values()) {
                        if (s != null) {
                            ligne += s.toString().replaceAll(";", "");
                        } else {
                            ligne += "";
                        }
                        // The line breaks and tabs are replaced across the whole line built so
                        // far, so each CSV record stays on one physical line.
                        ligne = ligne.replaceAll("\n", " ");
                        ligne = ligne.replaceAll("\r", " ");
                        ligne = ligne.replaceAll("\t", " ");
                        ligne = ligne + ";";
                    }
                    fw.append(ligne + "\n");
                }
                if (fw != null) {
                    fw.close();
                }
                MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Le fichier a été généré !", ButtonType.OK);
                alert.showAndWait();
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            // Also closes the writer when an exception stops the export partway.
            if (fw != null) {
                try {
                    fw.close();
                } catch (Exception e) {
                    ExceptionManager.showException(e);
                }
            }
        }
    }

    /**
     * Methode permettant l'execution d'une requete de lecture
     *
     * @param bdd base sur laquelle la requete est executee
     * @param sql requete de lecture a executer
     */
    private void executeLecture(String bdd, String sql) {
        // A new ConnexionH2 is made for each read and closed in finally, whether the query
        // succeeds or fails.
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection(bdd);
            PreparedStatement pstmt = connect.prepareStatement(sql);
            //on execute la requete
            ResultSet rs = pstmt.executeQuery();
            ResultSetMetaData rsmd = rs.getMetaData();
            //on recupere les entetes
            List<String> labels = new ArrayList<>();
            for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                String label = rsmd.getColumnLabel(i);
                String unique = label;
                // Duplicate labels get a numbered suffix. With two columns labelled ID, the first
                // keeps "ID"; for the second, "ID" is already taken, n=2 gives "ID (2)", which is
                // free. A third would become "ID (3)".
                for (int n = 2; labels.contains(unique); n++) {
                    unique = label + " (" + n + ")";
                }
                label = unique;
                labels.add(label);
                TableColumn<ObjetLecture, Object> colonne = new TableColumn<ObjetLecture, Object>(label);
                // Cells look up the row map by the column's header text, so each header must stay
                // equal to its map key. Renaming a column would blank its cells.
                colonne.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(param.getValue().getHashMap().get(colonne.getText())));
                tvResultats.getColumns().add(colonne);
            }
            List<ObjetLecture> liste = new ArrayList<>();
            while (rs.next()) {
                ObjetLecture obj = new ObjetLecture();
                for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                    // labels is indexed from 0 while JDBC columns start at 1, so column i is
                    // stored under labels.get(i - 1), the same unique label as its TableColumn.
                    obj.getHashMap().put(labels.get(i - 1), rs.getObject(i));
                }
                liste.add(obj);
            }
            // Rows are collected first and set in one call, so the table gets a single new list
            // instead of one change per row.
            tvResultats.setItems(FXCollections.observableArrayList(liste));
            try {
                // The match is case-sensitive. "SELECT * FROM CLIENT WHERE ID=1" yields " CLIENT "
                // once FROM is removed. Without an upper-case FROM, indexOf returns -1 and
                // substring throws an IndexOutOfBoundsException, which the catch below ignores.
                // The same happens when WHERE comes before FROM.
                String filtre = sql.substring(sql.indexOf("FROM"), sql.contains("WHERE") ? sql.indexOf("WHERE") : sql.length());
                filtre = filtre.replace("FROM", "");
                MenuItem menuItem = new MenuItem(filtre);
                menuItem.setOnAction(new EventHandler() {
                    @Override
                    public void handle(Event event) {
                        // Clicking the item appends the captured FROM text to the current query
                        // after a space.
                        taRequete.setText(taRequete.getText() + " " + menuItem.getText());
                    }
                });
                // An item is added on every read that has a FROM, even when an identical item is
                // already there.
                taRequete.getContextMenu().getItems().add(menuItem);
            } catch (IndexOutOfBoundsException ex) {
                //on ne fais rien ici
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * ------------------------
     * -------METHODES TV------
     * ------------------------
     */

    /*
     * Tv REQUETES
     * listener sur les colonnes
     * listner sur la tv pour la selection d'une ligne
     * pour charger la requete dans l'onglet SQL
     * remplissage de la tv
     */
    private void initTvRequetes() {
        // Rows are Requete objects from Requete.getListe(); the three columns show their title,
        // description and base.
        colTitreRequete.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(param.getValue().getTitre()));
        colDescriptionRequete.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(param.getValue().getDescription()));
        colBaseRequete.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(param.getValue().getBase()));

        tvRequetes.setRowFactory(tvClasse -> {
            TableRow<Requete> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                // Only a double-click on a filled row loads the query. A single click just selects
                // it.
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    taRequete.setText(row.getItem().getSql());
                    tabPaneDetails.getSelectionModel().select(tabSql);
                    // Base and mode are selected by value, so getBase() and getMode() are meant to
                    // match combo items such as "Metier" or "Lecture".
                    cbxBases.getSelectionModel().select(row.getItem().getBase());
                    cbxBases2.getSelectionModel().select(row.getItem().getBase());
                    cbxAction.getSelectionModel().select(row.getItem().getMode());
                }
            });
            return row;
        });
        //Une fois le remplissage des colonnes fait on applique un resize auto
        tvRequetes.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // Called after the columns and row factory are set up, so the first rows already use them.
        fillTvRequetes();
    }

    private void fillTvRequetes() {
        tvRequetes.setItems(FXCollections.observableArrayList(Requete.getListe()));
    }

    @FXML
    public void rechercherRequete(KeyEvent keyEvent) {
        // Each key press builds a new list from Requete.getListe() and filters it against the
        // current text of tfRechercheRequete.
        SortedList<Requete> sortedList = new SortedList<>(FXCollections.observableArrayList(Requete.getListe())
                .filtered(new Predicate<Requete>() {
                    @Override
                    public boolean test(Requete req) {
                        String recherche = tfRechercheRequete.getText();
                        boolean valid = true;
                        if (!recherche.isEmpty()) {
                            // Keywords are split on single spaces and all must match. Each keyword
                            // may match title, description, base or SQL, case-insensitively.
                            // Searching "client metier" keeps a query titled "Liste clients" on
                            // base "Metier". Two spaces in a row give an empty keyword, and an
                            // empty keyword matches every row.
                            String[] motsCles = recherche.split(" ");
                            for (String motCle : motsCles) {
                                // Si Une des réponses est FALSE on sort
                                if (!valid) {
                                    // The previous keyword failed, so the row is rejected without
                                    // testing the rest. The last keyword's result is returned
                                    // after the loop.
                                    return valid;
                                } else {
                                    valid = (req.getTitre().toLowerCase().contains(motCle.toLowerCase()));
                                    valid |= (req.getDescription().toLowerCase().contains(motCle.toLowerCase()));
                                    valid |= (req.getBase().toLowerCase().contains(motCle.toLowerCase()));
                                    valid |= (req.getSql().toLowerCase().contains(motCle.toLowerCase()));
                                }
                            }
                        }
                        return valid;
                    }
                }));
        // Bound to the table's comparator so that sorting by a column header still applies to the
        // filtered rows.
        sortedList.comparatorProperty()
                .bind(tvRequetes.comparatorProperty());
        // The items become a read-only SortedList until fillTvRequetes sets a plain list again.
        tvRequetes.setItems(sortedList);
        tvRequetes.refresh();
    }

    /*
     * Tv TABLES
     * listener sur les colonnes
     * listner sur la tv pour la selection d'une ligne
     * pour remplir la fiche DETAIL
     * remplissage de la tv
     */
    private void initTvTables() {
        colNomTable.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(param.getValue().getNom()));
        colTypeTable.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(param.getValue().getType()));

        // Any click on a filled row refreshes the detail fields. detailsTable reads the selection
        // model rather than the clicked row.
        tvTables.setRowFactory(tvClasse -> {
            TableRow<Table> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (!row.isEmpty()) {
                    detailsTable();
                }
            });
            return row;
        });
        //Une fois le remplissage des colonnes fait on applique un resize auto
        tvTables.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        //RAJOUT DES MENUS ITEM
        ContextMenu contextMenu = new ContextMenu();
        MenuItem miSelectAll = new MenuItem("SELECT *");
        miSelectAll.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Each action builds its text from myTable, so it uses the table last loaded by
                // detailsTable. The tab then switches to SQL, with the mode set for a read or a
                // write.
                taRequete.setText("SELECT * FROM " + myTable.getNom() + " ;");
                tabPaneDetails.getSelectionModel().select(tabSql);
                cbxAction.getSelectionModel().select("Lecture");
            }
        });

        MenuItem miSelect = new MenuItem("SELECT");
        miSelect.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                String req = "SELECT ";
                // The DAO builds the SELECT text from the base in cbxBases, which fillTvTables
                // keeps equal to cbxBases2.
                taRequete.setText(DAOFactory.getToolsDAO().getJointures(cbxBases.getValue(), myTable));
                tabPaneDetails.getSelectionModel().select(tabSql);
                cbxAction.getSelectionModel().select("Lecture");
            }
        });
        MenuItem miInsert = new MenuItem("INSERT");
        miInsert.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                String req = "INSERT INTO " + myTable.getNom() + " (";
                for (String champs : myTable.getChamps()) {
                    req += champs + ", ";
                }
                // Removes the trailing ", ". With fields ID and NOM the result is "INSERT INTO T
                // (ID, NOM) VALUES (?, ?) ;". The trims assume at least one field; with none, they
                // cut into the fixed text instead.
                req = req.substring(0, req.length() - 2);
                req += ") VALUES (";
                for (String champs : myTable.getChamps()) {
                    req += "?, ";
                }
                req = req.substring(0, req.length() - 2);
                req += ") ";
                taRequete.setText(req + ";");
                tabPaneDetails.getSelectionModel().select(tabSql);
                cbxAction.getSelectionModel().select("Ecriture");
            }
        });
        MenuItem miUpdate = new MenuItem("UPDATE");
        miUpdate.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                String req = "UPDATE " + myTable.getNom() + " SET ";
                for (String champs : myTable.getChamps()) {
                    req += champs + "=? , ";
                }
                // Removes the last ", " so that fields ID and NOM give "UPDATE T SET ID=? , NOM=?
                // ;".
                req = req.substring(0, req.length() - 2);
                taRequete.setText(req + ";");
                tabPaneDetails.getSelectionModel().select(tabSql);
                cbxAction.getSelectionModel().select("Ecriture");
            }
        });
        MenuItem miDelete = new MenuItem("DELETE");
        miDelete.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The first field is used as the key, so the table needs at least one field or
                // get(0) throws.
                taRequete.setText("DELETE FROM " + myTable.getNom() + " WHERE " + myTable.getChamps().get(0) + " =? ;");
                tabPaneDetails.getSelectionModel().select(tabSql);
                cbxAction.getSelectionModel().select("Ecriture");
            }
        });

        contextMenu.getItems().add(miSelectAll);
        contextMenu.getItems().add(miSelect);
        contextMenu.getItems().add(miInsert);
        contextMenu.getItems().add(miUpdate);
        contextMenu.getItems().add(miDelete);
        // One menu serves every row, since all the actions go through myTable rather than through
        // the clicked row.
        tvTables.setContextMenu(contextMenu);
        fillTvTables();
    }

    @FXML
    private void fillTvTables() {
        try {
            // If loading fails, the error is shown, listeTables is emptied and the base combo
            // falls back to "Application".
            listeTables = DAOFactory.getToolsDAO().getListeTables(cbxBases2.getSelectionModel().getSelectedItem());
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionManager.showException(e);
            listeTables = new ArrayList<>();
            cbxBases2.getSelectionModel().select("Application");
        }
        // Cleared here because detailsTable leaves taInfos unchanged when the new list is empty.
        taInfos.setText("");
        tvTables.setItems(FXCollections.observableArrayList(listeTables));
        // Selecting the first row before detailsTable makes the detail fields and myTable show
        // that row, or nothing when the list is empty.
        tvTables.getSelectionModel().selectFirst();
        detailsTable();
        // The SQL tab then runs against the base just listed.
        cbxBases.getSelectionModel().select(cbxBases2.getSelectionModel().getSelectedItem());

    }

    private void detailsTable() {
        // Reads the selected row; the text fields are filled from it.
        myTable = tvTables.getSelectionModel().getSelectedItem();
        // No selection, as with an empty list, leaves myTable null and clears the name field.
        if (myTable == null) {
            txtNomTable.setText("");
            return;
        }
        txtNomTable.setText(myTable.getNom());
        taInfos.setText(myTable.getStructure());
    }

    @FXML
    public void rechercherTable(KeyEvent keyEvent) {
        // Filters listeTables, so results come from the last load and not from a new query. Every
        // keyword must match the name or the type, case-insensitively, with the same early exit as
        // the query search.
        SortedList<Table> sortedList = new SortedList<>(FXCollections.observableArrayList(listeTables)
                .filtered(new Predicate<Table>() {
                    @Override
                    public boolean test(Table table) {
                        String recherche = tfRechercheTable.getText();
                        boolean valid = true;
                        if (!recherche.isEmpty()) {
                            String[] motsCles = recherche.split(" ");
                            for (String motCle : motsCles) {
                                // Si Une des réponses est FALSE on sort
                                if (!valid) {
                                    return valid;
                                } else {
                                    valid = (table.getNom().toLowerCase().contains(motCle.toLowerCase()));
                                    valid |= (table.getType().toLowerCase().contains(motCle.toLowerCase()));
                                }
                            }
                        }

                        return valid;
                    }
                }));
        sortedList.comparatorProperty()
                .bind(tvTables.comparatorProperty());
        // Replacing the items drops the selection, so myTable keeps the last table loaded until a
        // row is clicked again.
        tvTables.setItems(sortedList);
        tvTables.refresh();
    }

    /*
     * Tv UTILITAIRES
     * listener sur les colonnes
     * listner sur la tv pour la selection d'une ligne
     * pour lancer l'utilitaire
     * remplissage de la tv
     */
    private void initTvUtilitaires() {
        colTitreUtilitaire.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(param.getValue().getTitre()));
        colDescriptionUtilitaire.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(param.getValue().getDescription()));
        tvUtilitaires.setRowFactory(tvClasse -> {
            TableRow<Utilitaire> row = new TableRow<Utilitaire>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    try {
                        // A backup, named "Maintenance" plus the title with Windows-illegal
                        // characters removed, runs before the utility. If it throws, the utility
                        // does not run.
                        SauvegardeController.doSvgAutoMetierCompta("Maintenance" + UtilForm.removeIllegalCharactersForWindows(row.getItem().getTitre()));
                        // The Method is invoked with no arguments on the MethodesUtilitaires
                        // instance, so it must take no parameters. An exception inside it arrives
                        // wrapped by reflection and is shown inside an EVLANEXException.
                        row.getItem().getMethode().invoke(MethodesUtilitaires.getInstance());
                    } catch (Exception e) {
                        EVLANEXException ex = new EVLANEXException("Impossible d'utiliser cet utilitaire", e);
                        ExceptionManager.showException(ex);
                    }
                }
            });
            return row;
        });
        //Une fois le remplissage des colonnes fait on applique un resize auto
        tvUtilitaires.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        fillTvUtilitaires();
    }

    private void fillTvUtilitaires() {
        tvUtilitaires.setItems(FXCollections.observableArrayList(Utilitaire.getListe()));
    }

    @FXML
    public void rechercherUtilitaire(KeyEvent keyEvent) {
        // Rebuilt from Utilitaire.getListe() on each key press. Every keyword must match the title
        // or description, case-insensitively, and a failing keyword stops the test early.
        SortedList<Utilitaire> sortedList = new SortedList<>(FXCollections.observableArrayList(Utilitaire.getListe())
                .filtered(new Predicate<Utilitaire>() {
                    @Override
                    public boolean test(Utilitaire uti) {
                        String recherche = tfRechercheUtilitaire.getText();
                        boolean valid = true;
                        if (!recherche.isEmpty()) {
                            String[] motsCles = recherche.split(" ");
                            for (String motCle : motsCles) {
                                // Si Une des réponses est FALSE on sort
                                if (!valid) {
                                    return valid;
                                } else {
                                    valid = (uti.getTitre().toLowerCase().contains(motCle.toLowerCase()));
                                    valid |= (uti.getDescription().toLowerCase().contains(motCle.toLowerCase()));
                                }
                            }
                        }

                        return valid;
                    }
                }));
        // Bound to the table's comparator so that header sorting still applies to the filtered
        // utilities.
        sortedList.comparatorProperty()
                .bind(tvUtilitaires.comparatorProperty());
        tvUtilitaires.setItems(sortedList);
        tvUtilitaires.refresh();
    }

}
