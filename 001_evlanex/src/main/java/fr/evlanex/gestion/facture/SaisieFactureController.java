/*
 * Form controller for entering one invoice and assigning it either to a lot or to an owner. The
 * affectation combo decides which of two tables, built in code, sits in the grid, and the search
 * field filters that table by keywords. Ajouter prepares a fresh invoice on the shared
 * FactureController. valider copies the form into that invoice, then creates or updates it
 * depending on factureController.action. init must run before the other methods, since it builds
 * the tables and fills the combos that they read.
 */
package fr.evlanex.gestion.facture;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.util.List;
import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;

public class SaisieFactureController {

    public GridPane gpDetails;
    public TextField tfLibelle;
    public TextField tfNumero;
    public DatePickerSmart dpAPayerAvant;
    public TextField tfMontant;
    public DatePickerSmart dpDate;
    public ComboBox<Rubrique> cbxRubrique;
    public TextField tfRecherche;
    public ComboBox<String> cbxAffectation;
    public ListView lvDocuments;
    public Button btnAjouterDoc;
    public Button btnSupprimerDoc;


    /**
     * Holds the invoice being edited: Ajouter, majObjFacture and updateOrCreate read and write its
     * action, myFacture and myFournisseur fields.
     */
    public FactureController factureController;

    /**
     * Unfiltered data last loaded by fillTvObjAAffecter; Rechercher filters from these lists, not
     * from the current table contents.
     */
    public List<Lot> listeLot;
    public List<Proprietaire> listeProprietaire;

    public TableView<Lot> tvLot;
    public TableView<Proprietaire> tvProprietaire;

    //Initialisation
    public void init() {
        dynamicController();
        // The affectation choice is selected before initTvObjAAffecter because fillTvObjAAffecter
        // calls equals on the selected item, which would fail on a null selection.
        cbxAffectation.getItems().add("Lot");
        cbxAffectation.getItems().add("Propriétaire");
        cbxAffectation.getSelectionModel().selectFirst();
        initTvObjAAffecter();
        majComBoBox();

        DAOFactory.getPreparationRedditionDAO().existePreparationReddition(true);

    }

    public void dynamicController() {

        gpDetails.setHgap(10);
        gpDetails.setVgap(10);

        cbxAffectation.setPrefWidth(Double.MAX_VALUE);
        cbxRubrique.setPrefWidth(Double.MAX_VALUE);
        dpDate.setPrefWidth(Double.MAX_VALUE);
        dpAPayerAvant.setPrefWidth(Double.MAX_VALUE);

    }

    public void majComBoBox() {
        //todo: mettre que les annexes pour la validation

        cbxRubrique.setItems(FXCollections.observableArrayList(DAOFactory.getRubriqueDAO().getListeObj()));
        // Selecting the first rubrique gives majObjFacture a rubrique to store, as long as the DAO
        // list is not empty.
        cbxRubrique.getSelectionModel().selectFirst();

    }

    public void initTvObjAAffecter() {

        // Both tables are created here rather than in the layout file, so they only appear when
        // fillTvObjAAffecter adds one to gpDetails.
        tvLot = new TableView<>();

        TableColumn<Lot, String> colCodeLot = new TableColumn<>("CODE");
        colCodeLot.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getCode()));

        TableColumn<Lot, String> colAffichageLot = new TableColumn<>("NOM");
        // The NOM column joins adresse, code postal and ville with single spaces; for example, "1
        // rue Haute", "75001" and "Paris" show as "1 rue Haute 75001 Paris".
        colAffichageLot.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getAdresse1()
                + " " + cellData.getValue().getCP()
                + " " + cellData.getValue().getVille()));

        TableColumn<Lot, String> colProprietaire = new TableColumn<>("PROPRIETAIRE");
        // Reads the lot's owner for every row, so each listed lot is expected to have an owner.
        colProprietaire.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getLeProprietaire().getCode()
                + " " + cellData.getValue().getLeProprietaire().getNom()
                + " " + cellData.getValue().getLeProprietaire().getPrenom()));


        tvLot.getColumns().add(colCodeLot);
        tvLot.getColumns().add(colAffichageLot);
        tvLot.getColumns().add(colProprietaire);

        // Single selection leaves exactly one lot or owner for majObjFacture to store on the
        // invoice.
        tvLot.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        tvLot.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        //Permets d'accepter un propriétaire
        //Meme traitement qu'un lot
        tvProprietaire = new TableView<>();

        TableColumn<Proprietaire, String> colCodePro = new TableColumn<>("CODE");
        colCodePro.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getCode()));

        TableColumn<Proprietaire, String> colAffichagePro = new TableColumn<>("NOM");
        colAffichagePro.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getNom()
                + " " + cellData.getValue().getPrenom()
                + " "));

        tvProprietaire.getColumns().add(colCodePro);
        tvProprietaire.getColumns().add(colAffichagePro);

        tvProprietaire.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        tvProprietaire.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        fillTvObjAAffecter();
    }

    public void fillTvObjAAffecter() {
        //Récupération de la liste et du type à afficher...
        //Réinitialisation de la recherche
        tfRecherche.setText("");

        // The list is reloaded from the DAO on each call, and the search text was just cleared, so
        // the table shows fresh, unfiltered data.
        if (cbxAffectation.getSelectionModel().getSelectedItem().equals("Lot")) {
            listeLot = DAOFactory.getLotDAO().getListeObj();

            //On enlève le tableau des propriétaires du gridpane...
            gpDetails.getChildren().remove(tvProprietaire);

            //On défini les colonnes ou afficher
            gpDetails.add(tvLot, 1, 4, 7, 1);
            //On ajoute nos lots à la first table
            tvLot.setItems(FXCollections.observableArrayList(listeLot));

            // Selecting the first row gives majObjFacture a lot to assign even if the user clicks
            // nothing, as long as the list is not empty.
            tvLot.getSelectionModel().selectFirst();
            tvLot.refresh();


        } else {
            //Sinon on charge une liste de propriétaire
            listeProprietaire = DAOFactory.getProprietaireDAO().getListeObj();

            //On enlève le tableau de lots du gridpane...
            gpDetails.getChildren().remove(tvLot);

            //On défini les colonnes ou afficher
            gpDetails.add(tvProprietaire, 1, 4, 7, 1);
            //On ajoute nos propriétaires à la second table
            tvProprietaire.setItems(FXCollections.observableArrayList(listeProprietaire));

            // Same default selection as for lots, so an owner is already chosen when the invoice
            // is saved.
            tvProprietaire.getSelectionModel().selectFirst();
            tvProprietaire.refresh();
        }
    }

    /**
     * Handles each key event in the search field. It builds a new filtered and sorted view from
     * the last loaded list and sets it on the visible table, replacing any earlier view.
     */
    public void Rechercher(KeyEvent keyEvent) {
        //todo: cette fonction ne sert plus à rien ?! -> a mettre que sur proprietaire et t passer au tout proprietaire...
        if (cbxAffectation.getSelectionModel().getSelectedItem().equals("Lot")) {

            // The filtered view is built on a fresh copy of listeLot. The predicate reads
            // tfRecherche when the view is built, so the view reflects the text at this key event.
            SortedList<Lot> sortedList = new SortedList<>(FXCollections.observableArrayList(listeLot).filtered(new Predicate<Lot>() {
                @Override
                public boolean test(Lot lot) {
                    String recherche = tfRecherche.getText();
                    boolean valid = true;
                    if (!recherche.isEmpty()) {
                        //todo: il faut que le lot comprenne ?
                        String[] motsCles = recherche.split(" ");
                        for (String motCle : motsCles) {
                            // The check sits before each test, so a failure on the last keyword is
                            // returned by the return after the loop instead.
                            if (!valid) {
                                return valid;
                            }
                            valid = lot.getCode().contains(motCle);
                            valid = valid || lot.getAdresse1().contains(motCle);
                            valid = valid || lot.getCP().contains(motCle);
                            valid = valid || lot.getVille().contains(motCle);
                            // Owner fields are searched too, so typing an owner's name finds all
                            // of that owner's lots.
                            valid = valid || lot.getLeProprietaire().getNom().contains(motCle);
                            valid = valid || lot.getLeProprietaire().getCode().contains(motCle);
                            valid = valid || lot.getLeProprietaire().getPrenom().contains(motCle);
                        }
                        return valid;
                    }
                    return valid;
                }
            }));
            // Binding to the table's comparator keeps column-header sorting active on the filtered
            // rows.
            sortedList.comparatorProperty().bind(tvLot.comparatorProperty());
            tvLot.setItems(sortedList);
            tvLot.refresh();
        } else {
            SortedList<Proprietaire> sortedList = new SortedList<>(FXCollections.observableArrayList(listeProprietaire).filtered(new Predicate<Proprietaire>() {
                @Override
                public boolean test(Proprietaire pro) {
                    String recherche = tfRecherche.getText();
                    boolean valid = true;
                    if (!recherche.isEmpty()) {
                        String[] motsCles = recherche.split(" ");
                        for (String motCle : motsCles) {
                            if (!valid) {
                                return valid;
                            }

                            valid = pro.getNom().contains(motCle);

                            // The owner code is tested only when it is not null; the other owner
                            // fields are read without such a check.
                            if (pro.getCode() != null) {
                                valid = valid || pro.getCode().contains(motCle);
                            }
                            valid = valid || pro.getPrenom().contains(motCle);
                            valid = valid || pro.getAdresse1().contains(motCle);
                            valid = valid || pro.getCP().contains(motCle);
                            valid = valid || pro.getVille().contains(motCle);
                        }
                        return valid;
                    }
                    return valid;
                }
            }));
            sortedList.comparatorProperty().bind(tvProprietaire.comparatorProperty());
            tvProprietaire.setItems(sortedList);
            tvProprietaire.refresh();
        }


    }

    public void fill() {
    }


    /**
     * Starts a new invoice: sets action to create, attaches the current supplier from
     * factureController, then clears the form.
     */
    public void Ajouter() {

        factureController.action = "create";
        factureController.myFacture = new Facture();

        //On affecte le fournisseur à la facture
        factureController.myFacture.setFournisseur(factureController.myFournisseur);
        resetForm();
    }

    public void resetForm() {
        tfLibelle.setText("");
        tfMontant.setText("");
        tfNumero.setText("");
        tfRecherche.setText("");

        dpAPayerAvant.setValue(null);
        dpDate.setValue(null);
        // Affectation and the table selection are left unchanged, so the next invoice keeps the
        // last chosen lot or owner unless the user picks another.
        cbxRubrique.getSelectionModel().selectFirst();
    }

    public void addDocument(ActionEvent actionEvent) {
    }

    public void supprimerDoc(ActionEvent actionEvent) {
    }

    public void supprimer(ActionEvent actionEvent) {
    }

    public void annuler(ActionEvent actionEvent) {
        //todo faire popup
        //si une facture existante, proposer retablir les données d'origine..
    }

    public void valider(ActionEvent actionEvent) {
        // The form is copied into myFacture before saving, so the DAO receives the values
        // currently on screen.
        majObjFacture();
        updateOrCreate();
    }

    public void updateOrCreate() {
        // Any action value other than create leads to an update of myFacture.
        if (factureController.action.equals("create")) {
            DAOFactory.getFactureDAO().create(factureController.myFacture);
        } else {
            DAOFactory.getFactureDAO().update(factureController.myFacture);
        }
        // The form is cleared after saving, while myFacture and action keep their current values.
        resetForm();
    }

    public void majObjFacture() {

        factureController.myFacture.setLibelle(tfLibelle.getText());
        factureController.myFacture.setNumero(tfNumero.getText());
        factureController.myFacture.setRubrique(cbxRubrique.getSelectionModel().getSelectedItem());

        // Only the link matching the affectation is set; the invoice's other link keeps whatever
        // value it already had.
        if (cbxAffectation.getSelectionModel().getSelectedItem().equals("Lot")) {
            factureController.myFacture.setLot(tvLot.getSelectionModel().getSelectedItem());
        } else {
            factureController.myFacture.setProprietaire(tvProprietaire.getSelectionModel().getSelectedItem());
        }

        factureController.myFacture.setaPayerAvant(dpAPayerAvant.getValue());
        factureController.myFacture.setDate(dpDate.getValue());
        // The amount text goes through BigDecimalCompta's String constructor, so its parsing rules
        // decide which entries are accepted.
        factureController.myFacture.setMontant(new BigDecimalCompta(tfMontant.getText()));

    }


}
