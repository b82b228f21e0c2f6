/*
 * Drives a JavaFX screen that lists property owners with their account balance, filters them and
 * exports the ticked ones. initialize fills the filter combo boxes and sets up the table,
 * including a checkbox column bound to each owner's selected flag. refresh loads the owners with
 * their lots and mandates, computes each balance as at today, ticks them all, sorts them by name
 * and applies the expert filter. The expert filter and the keyword search both rebuild the table
 * from a fresh copy of listeProprio, so each replaces the other's result, and neither shows
 * anything before refresh has run. The PDF, mail-merge and CSV exports take the ticked owners
 * among the rows currently shown.
 */
package fr.evlanex.gestion.proprietaire;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.mailingProprietaire.MailingDynamicController;
import fr.evlanex.gestion.mandat.Mandat;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;
import javafx.util.Callback;

/**
 * The form hooks at the end of the class have empty bodies; the work is done by refresh, the two
 * filters and the three exports.
 */
public class ListeProController extends FicheController {

    // <editor-fold defaultstate="collapsed" desc="Variables">
    @FXML
    private GridPane gpDetails;
    @FXML
    private DatePickerSmart dpMandatAu;
    @FXML
    private TextFieldLimited tfRechercheSimple;
    @FXML
    private Button btnExportPDF;
    @FXML
    private Button btnExportDOC;
    @FXML
    private Button btnExportCSV;

    @FXML
    private ComboBox<String> cbxVille;
    @FXML
    private ComboBox<TypePaiement> cbxTypePaiement;
    @FXML
    private ComboBox<String> cbxCredDeb;
    @FXML
    private TableView<Proprietaire> tvListePro;
    @FXML
    private TableColumn<Proprietaire, Boolean> colSelect;
    @FXML
    private TableColumn<Proprietaire, String> colQualite;
    @FXML
    private TableColumn<Proprietaire, String> colNom;
    @FXML
    private TableColumn<Proprietaire, String> colEmail;
    @FXML
    private TableColumn<Proprietaire, String> colVille;
    @FXML
    private TableColumn<Proprietaire, BigDecimalCompta> colSolde;

    /**
     * Master list filled by refresh. Both filters start from a new copy of it, so a filter never
     * narrows an earlier filtered view. It starts empty, so filtering before refresh shows no
     * rows.
     */
    List<Proprietaire> listeProprio = new ArrayList<>();
    private ObservableList<LigneEcritureDetaillee> listeLignesEcriture;
    /**
     * The header label flips this before applying it. Because refresh ticks every owner, starting
     * at true makes the first click untick all rows.
     */
    private boolean selectAll = true;

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Initialisation">
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        init();
        initTvListePro();
        majComboBox();
        dynamicController();
    }

    public void init() {
        // Sets the mandate cutoff to today, so the expert filter keeps owners whose mandate ends
        // today or later.
        dpMandatAu.setValue(LocalDate.now());
    }

    private void initTvListePro() {

        // Each value factory wraps a plain value in a ReadOnlyObjectWrapper. The cell therefore
        // shows a snapshot and does not follow later changes to the owner until the table redraws.
        colQualite.setCellValueFactory(
                (TableColumn.CellDataFeatures<Proprietaire, String> param)
                -> new ReadOnlyObjectWrapper(param.getValue().getQualite().getLib()));

        colNom.setCellValueFactory(
                (TableColumn.CellDataFeatures<Proprietaire, String> param)
                -> new ReadOnlyObjectWrapper(param.getValue().getNom() + " " + param.getValue().getPrenom()));

        colEmail.setCellValueFactory(
                (TableColumn.CellDataFeatures<Proprietaire, String> param)
                -> new ReadOnlyObjectWrapper(param.getValue().getEmail1()));

        // Shows "ville CP", the same text as the cbxVille items, which the expert filter compares
        // against.
        colVille.setCellValueFactory(
                (TableColumn.CellDataFeatures<Proprietaire, String> param)
                -> new ReadOnlyObjectWrapper(param.getValue().getVille() + " " + param.getValue().getCP()));

        // The balance is not read here; refresh stores it on each owner first.
        colSolde.setCellValueFactory(
                (TableColumn.CellDataFeatures<Proprietaire, BigDecimalCompta> param)
                -> new ReadOnlyObjectWrapper(param.getValue().getSolde()));

        // CHECKBOX
        colSelect.setCellValueFactory(
                (TableColumn.CellDataFeatures<Proprietaire, Boolean> param)
                -> new ReadOnlyObjectWrapper(param.getValue().isSelected())
        );

        // The value factory above only gives a snapshot. This cell factory makes the checkbox
        // two-way by binding each cell to the owner's selectedProperty, so a click changes the
        // owner itself, and the exports read that flag later.
        colSelect.setCellFactory(new Callback<TableColumn<Proprietaire, Boolean>, TableCell<Proprietaire, Boolean>>() {
            @Override
            public TableCell<Proprietaire, Boolean> call(TableColumn<Proprietaire, Boolean> p) {
                final CheckBoxTableCell<Proprietaire, Boolean> ctCell = new CheckBoxTableCell();

                // The index is the row position in the table's current items, which after
                // filtering is the sorted, filtered view. The lookup must therefore use
                // tvListePro.getItems() and not listeProprio.
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        // La case à cocher est liée à la propriété "selected" du propriétaire
                        return tvListePro.getItems().get(index).selectedProperty();
                    }
                });

                return ctCell;
            }
        });

        Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        ImageView imgvSelectDeselectAll = new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAll);

        // The icon label becomes the column header graphic. A click applies the flipped selectAll
        // only to the rows currently shown, so owners hidden by a filter keep their flag.
        Label lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new Insets(2));
        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {

                selectAll = !selectAll;
                for (Proprietaire currentItem : tvListePro.getItems()) {
                    currentItem.setSelected(selectAll);
                }
            }
        });

        colSelect.setGraphic(lblSelectDeselectAll);

        // Every row gets a context menu that opens the owner's own form, and its text is bound to
        // the owner's affichage property.
        tvListePro.setRowFactory(tv -> {
            final TableRow<Proprietaire> row = new TableRow<>();
            final ContextMenu contextMenu = new ContextMenu();
            final MenuItem myProprio = new MenuItem();

            myProprio.textProperty().bind(Bindings.format("Afficher le propriétaire"));

            myProprio.setOnAction((event) -> {
                // An owner number of 0 is taken as no owner, and the menu does nothing.
                int item = row.getItem().getNum();
                if (item != 0) {
                    // The owner form is shown first, and then the owner is selected in its list by
                    // number.
                    sidebarC.afficherFicheProprietaire(null);
                    SidebarController.getMyInstance().proprietaireC.selectCbxListeProprietaire(item);
                }
            });

            contextMenu.getItems().addAll(myProprio);

            // The menu is attached only while the row holds an owner, so row.getItem() in the
            // action above is not null.
            row.emptyProperty().addListener((obs, wasEmpty, isNowEmpty) -> {
                if (isNowEmpty) {
                    row.setContextMenu(null);
                } else {
                    row.setContextMenu(contextMenu);
                    row.textProperty().bind(row.getItem().affichageProperty());
                }
            });
            return row;
        });

    }

    @Override
    protected void dynamicController() {
        // Appel de la méthode de redimensionnement de la fiche à partir du controler de MailingProprietaire
        MailingDynamicController mailingProprietaireDC = new MailingDynamicController();
        // Sizing reuses MailingDynamicController's resizeForm on gpDetails and the parent's
        // listGp. The constrained policy makes the table columns share the table width with no
        // filler column.
        mailingProprietaireDC.resizeForm(gpDetails, super.listGp);
        tvListePro.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        // ZONE BASSE DE LA FORM
        cbxVille.setPrefWidth(Double.MAX_VALUE);
        cbxTypePaiement.setPrefWidth(Double.MAX_VALUE);
        cbxCredDeb.setPrefWidth(Double.MAX_VALUE);

    }

    @Override
    protected void majComboBox() {
        // Remplissage cbxVille
        for (Proprietaire proprio : DAOFactory.getProprietaireDAO().getListeVille()) {
            String ville = proprio.getVille() + " " + proprio.getCP();
            if (!cbxVille.getItems().contains(ville)) {
                cbxVille.getItems().add(ville);
            }
            cbxVille.getItems().sort(String::compareTo);
        }
        // "Toutes" is inserted after sorting so it stays first and is the default; the filter
        // treats it as any city.
        cbxVille.getItems().add(0, "Toutes");
        cbxVille.getSelectionModel().selectFirst();

        //Remplissage cbxCredDeb
        cbxCredDeb.getItems().add("Tous");
        cbxCredDeb.getItems().add("Créditeur");
        cbxCredDeb.getItems().add("Débiteur");
        cbxCredDeb.getSelectionModel().selectFirst();

        // Remplisage cbxTypePaiement
        TypePaiement typePaiement = new TypePaiement();
        typePaiement.setNum(0);
        typePaiement.setLib("Tous");
        cbxTypePaiement.setItems(FXCollections.observableArrayList(DAOFactory.getTypePaiementDAO().getListeObj()));
        cbxTypePaiement.getItems().add(0, typePaiement);
        cbxTypePaiement.getSelectionModel().selectFirst();
    }
    // </editor-fold>

    @FXML
    private void refresh(ActionEvent event) {
        // On valorise les propriétaires existants de la base
        listeProprio = DAOFactory.getProprietaireDAO().getListeProAvecLotEtMandat();

        // On valorise le solde des propriétaires
        for (Proprietaire proprietaire : listeProprio) {
            // Each balance is read for the account that PlanComptableDAO finds for the owner, as
            // at today's date and not dpMandatAu's date.
            proprietaire.setSolde(DAOFactory.getLigneEcritureDAO().getSoldeCompte(DAOFactory.getPlanComptableDAO().find(proprietaire).getNumPlanComptable(), LocalDate.now()));
            // Every reload ticks all owners again, so earlier manual choices are lost.
            proprietaire.setSelected(true);
        }

        // On trie la liste par nom de propriétaire
        listeProprio.sort(Comparator.comparing(Personne::getNom));
        // This unfiltered view is replaced straight away by filtrageTvListePro below.
        tvListePro.setItems(FXCollections.observableArrayList(listeProprio));

        // on filtre les propriétaires sur leur table de données
        filtrageTvListePro();

        // Turns the export buttons on once owners have been loaded.
        btnExportPDF.setDisable(false);
        btnExportDOC.setDisable(false);
        btnExportCSV.setDisable(false);
    }

    // Filtrage RECHERCHE EXPERT
    @FXML
    private void filtrageTvListePro() {

        // The source is a new copy that nothing else changes, so the predicate is applied only
        // while this list is built. Changing a control takes effect only when this method runs
        // again.
        SortedList<Proprietaire> sortedListProprio = new SortedList(FXCollections.observableArrayList(listeProprio)
                .
                filtered(new Predicate<Proprietaire>() {

                    @Override
                    public boolean test(Proprietaire proprietaire) {
                        boolean mandatOk = true;
                        boolean mandatTrouve = false;
                        String solde = "";

                        // Condition si dpMandatAu.getValue() != null
                        for (Lot lot : proprietaire.getLesLots()) {

                            for (Mandat mandat : lot.getLesMandats()) {

                                // The first mandate met turns the default from keep to reject, and
                                // any later mandate can turn it back. An owner with no lot or no
                                // mandate never reaches here and is kept. For example, with the
                                // cutoff at today, a mandate that ended last month sets false, and
                                // a second one ending next year sets true, so the owner is kept.
                                if (!mandatTrouve) {
                                    mandatTrouve = true;
                                    mandatOk = false;
                                }
                                if (dpMandatAu.getValue() != null && mandat.getDateFinMandat() != null) {

                                    boolean finMandat = mandat.getDateFinMandat().compareTo(dpMandatAu.getValue()) >= 0;

                                    // One mandate, on any lot, that runs up to the date or past
                                    // it is enough to keep the owner.
                                    mandatOk = mandatOk || finMandat;
                                } else {
                                    // A mandate with no end date, or no date picked, keeps the
                                    // owner.
                                    mandatOk = true;

                                }

                            }
                        }

                        // A negative balance counts as "Créditeur" and a positive one as
                        // "Débiteur". A zero balance leaves solde empty, so such owners pass only
                        // when cbxCredDeb is "Tous".
                        if (proprietaire.getSolde().compareTo(new BigDecimalCompta(0.0)) == -1) {
                            solde = "Créditeur";
                        } else if (proprietaire.getSolde().compareTo(new BigDecimalCompta(0.0)) == 1) {
                            solde = "Débiteur";
                        }

                        // All four tests must hold. The city is matched on the "ville CP" text,
                        // the payment type on its lib, and each "Toutes" or "Tous" choice passes
                        // everyone.
                        return (mandatOk
                                && (((proprietaire.getVille() + " " + proprietaire.getCP()).equals(cbxVille.getValue())) || cbxVille.getValue().equals("Toutes")))
                                && ((proprietaire.getTypePaiement().getLib().equals(cbxTypePaiement.getValue().getLib()) || cbxTypePaiement.getValue().getLib().equals("Tous")))
                                && ((solde.equals(cbxCredDeb.getValue()) || cbxCredDeb.getValue().equals("Tous")));
                    }
                }));

        // Binding to the table's comparator keeps header-click sorting working on the filtered
        // view.
        sortedListProprio.comparatorProperty().bind(tvListePro.comparatorProperty());
        tvListePro.setItems(sortedListProprio);
    }

    // Filtrage RECHERCHE SIMPLE
    @FXML
    private void recherche() {
        // This also starts from listeProprio, so the keyword search ignores the expert filter's
        // combo boxes and date, and vice versa.
        SortedList<Proprietaire> sortedListProprio = new SortedList(FXCollections.observableArrayList(listeProprio)
                .
                filtered(new Predicate<Proprietaire>() {
                    @Override
                    public boolean test(Proprietaire proprietaire) {
                        String recherche = tfRechercheSimple.getText();
                        // The fields are joined with no separator, so a keyword can match across a
                        // boundary: nom "Dupont" and prenom "Jean" give "DupontJean", which
                        // contains "ontje". getQualite() is appended as the object itself, using
                        // its toString.
                        String data = proprietaire.getQualite()
                                + proprietaire.getNom()
                                + proprietaire.getPrenom()
                                + proprietaire.getEmail1()
                                + proprietaire.getCP()
                                + proprietaire.getVille();

                        boolean valid = true;

                        // Empty text keeps every owner. Otherwise every space-separated keyword
                        // must appear, ignoring case. For example, "dup paris" keeps nom Dupont in
                        // ville Paris, but drops a Dupont in Lyon at the second keyword.
                        if (!recherche.isEmpty()) {
                            // Doubled spaces give empty keywords, and contains("") is true, so
                            // they do not reject anyone.
                            String[] motsCles = recherche.split(" ");
                            for (String motCle : motsCles) {
                                if (!valid) {
                                    return valid;
                                }
                                valid = data.trim().toLowerCase().contains(motCle.trim().toLowerCase());
                            }
                        }
                        return valid;

                    }
                }));

        sortedListProprio.comparatorProperty().bind(tvListePro.comparatorProperty());
        tvListePro.setItems(sortedListProprio);
        // Forces the cells to redraw against the new item list.
        tvListePro.refresh();
    }

    // <editor-fold defaultstate="collapsed" desc="Export PDF">
    private void alerte() {
        // Shared by the three exports when no owner is ticked among the visible rows.
        MyAlert alerte = new MyAlert(Alert.AlertType.ERROR, "Veuillez sélectionner au moins un propriétaire", ButtonType.CLOSE);
        alerte.showAndWait();
    }

    @FXML
    private void exportPdf(ActionEvent event) {

        // Only rows currently shown are scanned, so owners hidden by a filter are never exported,
        // even when ticked.
        List<Proprietaire> listeProprietaire = new ArrayList<>();

        for (Proprietaire proprietaire : tvListePro.getItems()) {

            if (proprietaire.isSelected()) {
                listeProprietaire.add(proprietaire);
            }
        }
        // On envoie la liste des propriétaires sélectionnés à la classe Export PDF
        if (listeProprietaire.size() > 0) {

            // The task builds the list again inside call(); the scan above only decides whether to
            // start it.
            Task<Boolean> taskPDF = new Task<Boolean>() {
                @Override
                protected Boolean call() throws Exception {
                    updateMessage("Préparation du PDF...");

                    List<Proprietaire> listToPrint = new ArrayList<>();

                    for (Proprietaire proprietaire : tvListePro.getItems()) {
                        if (proprietaire.isSelected()) {
                            listToPrint.add(proprietaire);
                        }
                    }

                    // On récupère les caractéristiques de la société pour L'intégrer au PDF 
                    // Via un object hashMap
                    HashMap parametres = new HashMap();
                    // Company, agency and application version are passed to the PDF report under
                    // these keys.
                    parametres.put("Societe", SocieteController.getMySociete());
                    parametres.put("Agence", SocieteController.getMyAgence());
                    parametres.put("Version", Parametre.getMyInstance().getVersionAppli());

                    // On récupère l'adresse ou sera enregistré le fichier PDF
                    String dir = DirDocGeneraux.Proprietaires.name();

                    // On appelle sur la classe Export et la méthode d'édition du PDF
                    // La methode renvoi un message qui informe du succés de la création du fichier
                    String msg = ExportPDF.makePDF("ListeProprietaires", "ListeProprietaires", dir, listToPrint, parametres);
                    updateMessage(msg);
                    return true;

                }
            };
            Tache.pleaseWaitPDF(taskPDF);

        } else {
            alerte();
        }

    }

    @FXML
    private void exportDoc(ActionEvent event) {
        List<Proprietaire> listeProprietaire = new ArrayList<>();

        for (Proprietaire proprietaire : tvListePro.getItems()) {

            if (proprietaire.isSelected()) {
                listeProprietaire.add(proprietaire);
            }
        }
        // On lance le publipostage pour les propriétaires sélectionnés
        if (listeProprietaire.size() > 0) {
            // Passes this controller to the parent's mail merge. makeMailMerging below is the
            // override that supplies this screen's merge data.
            super.publipostage(this, "Publipostage_Propriétaire", "");
        } else {
            alerte();
        }
    }

    @Override
    public void makeMailMerging(String pathDoc) {

        // Replaces the last three characters of the document path with "csv". For example,
        // "lettre.doc" gives "lettre.csv", but "lettre.docx" gives "lettre.dcsv".
        String pathCSV = pathDoc.substring(0, pathDoc.length() - 3) + "csv";
        List<Object> listChampPublipostage = new ArrayList<>();
        // Company fields come before owner fields, in the same order as each data row below, so
        // the columns line up.
        listChampPublipostage.addAll(Societe.getListChampPublipostage(""));
        listChampPublipostage.addAll(Proprietaire.getListChampPublipostage(""));
        publipostageC.initCSVPrinter(pathCSV, listChampPublipostage);

        List<Proprietaire> listeProprietaire = new ArrayList<>();

        for (Proprietaire proprietaire : tvListePro.getItems()) {

            if (proprietaire.isSelected()) {
                listeProprietaire.add(proprietaire);
            }
        }

        // Writes one row per ticked visible owner, repeating the company fields on every row.
        for (Proprietaire proprietaire : listeProprietaire) {

            List<Object> listCSV = new ArrayList<>();
            listCSV.addAll(SocieteController.getMySociete().getListPublipostage());
            listCSV.addAll(proprietaire.getListPublipostage());
            publipostageC.writeCsvFile(listCSV);

        }
        // The writer is closed only after every row has been written.
        publipostageC.closeCsvWriter();
    }

    @FXML
    private void exportCsv(ActionEvent event
    ) {

        List<Proprietaire> listeProprietaire = new ArrayList<>();

        for (Proprietaire proprietaire : tvListePro.getItems()) {

            if (proprietaire.isSelected()) {
                listeProprietaire.add(proprietaire);
            }
        }

        if (listeProprietaire.size() > 0) {

            // Five headed columns, matching the five fields of each row.
            String entete = "QUALITE;NOM;EMAIL;VILLE;SOLDE";

            try {
                // The date goes into the file name, so a second export on the same day reuses the
                // same file. FileWriter, opened without append, truncates it.
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd_MM_yyyy");
                LocalDate date = LocalDate.now();
                String dateString = date.format(formatter);

                FileWriter fw = null;
                String name = "Export listeProprietaires_" + dateString;

                DirectoryChooser chooser = new DirectoryChooser();
                chooser.setTitle("Choix du dossier de destination");
                // Cancelling the chooser returns null; nothing is written and no message is shown.
                File f = chooser.showDialog(new Stage());
                if (f != null) {

                    // Creates the chosen folder if it does not exist yet.
                    if (!f.exists()) {
                        f.mkdirs();
                    }

                    f = new File(f.getAbsolutePath() + File.separator + name + ".csv");
                    if (!f.exists()) {
                        f.createNewFile();
                    }

                    fw = new FileWriter(f);
                    fw.append(entete + "\n");

                    for (int i = 0; i < listeProprietaire.size(); i++) {

                        String ligne = "";
                        Proprietaire proprietaire = listeProprietaire.get(i);

                        // Construction de la ligne
                        ligne = proprietaire.getQualite() + ";" + proprietaire.getNom() + " " + proprietaire.getPrenom() + ";"
                                + proprietaire.getEmail1() + ";" + proprietaire.getVille() + " " + proprietaire.getCP() + ";"
                                + proprietaire.getSolde();
                        // Suppression des caractères spéciaux
                        ligne = ligne.replaceAll("\n", " ");
                        ligne = ligne.replaceAll("\r", " ");
                        ligne = ligne.replaceAll("\t", " ");

                        // Only the accented characters listed here are mapped to plain letters;
                        // any other character passes through unchanged. For example, "Élodie
                        // Bérénice" becomes "Elodie Berenice".
                        ligne = ligne.replaceAll("É", "E");
                        ligne = ligne.replaceAll("È", "E");
                        ligne = ligne.replaceAll("Ê", "E");
                        ligne = ligne.replaceAll("Ë", "E");

                        ligne = ligne.replaceAll("é", "e");
                        ligne = ligne.replaceAll("è", "e");
                        ligne = ligne.replaceAll("ê", "e");
                        ligne = ligne.replaceAll("ë", "e");

                        ligne = ligne.replaceAll("á", "a");
                        ligne = ligne.replaceAll("â", "a");
                        ligne = ligne.replaceAll("à", "a");
                        ligne = ligne.replaceAll("ã", "a");

                        ligne = ligne.replaceAll("Á", "A");
                        ligne = ligne.replaceAll("Â", "A");
                        ligne = ligne.replaceAll("À", "A");
                        ligne = ligne.replaceAll("Ã", "A");

                        ligne = ligne.replaceAll("û", "u");
                        ligne = ligne.replaceAll("ù", "u");

                        ligne = ligne.replaceAll("ô", "o");
                        ligne = ligne.replaceAll("ö", "o");
                        ligne = ligne.replaceAll("Ö", "O");
                        ligne = ligne.replaceAll("Ô", "O");

                        ligne = ligne.replaceAll("ï", "i");
                        ligne = ligne.replaceAll("î", "i");

                        ligne = ligne.replaceAll("°", "o");

                        ligne = ligne.replaceAll("ç", "c");
                        ligne = ligne.replaceAll("Ç", "C");

                        // The trailing ";" adds an empty sixth field that the header line does not
                        // have.
                        ligne = ligne + ";";

                        fw.append(ligne + "\n");

                    }

                    if (fw != null) {
                        fw.close();
                    }

                    // This confirmation is reached only after the file has been written and
                    // closed.
                    MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Le fichier a été généré !", ButtonType.OK);
                    alert.showAndWait();
                }

            } catch (Exception e) {
                // Any failure while choosing, creating or writing the file is reported through
                // ExceptionManager, and the success alert is skipped.
                ExceptionManager.showException(e);
            }

        } else {
            alerte();
        }
    }

    // </editor-fold>
    @Override
    public void addGridPanesToClear() {
        //nothing
    }

    /**
     * This hook and those after it, like addGridPanesToClear above, have empty bodies, so calls to
     * them do nothing on this screen.
     */
    @Override
    public void validator() {
        //nothing
    }

    @Override
    public void historiqueUtilisateur() {
        //nothing
    }

    @Override
    public void eventForm() {
        //nothing
    }

    @Override
    public void updateOrCreate() {
        //nothing
    }

    @Override
    public void factoryDAO() {
        //nothing
    }
}
