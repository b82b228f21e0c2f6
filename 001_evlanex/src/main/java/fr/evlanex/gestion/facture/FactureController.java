/*
 * Drives a JavaFX invoice screen: a table of invoices loaded through DAOFactory, a detail form,
 * and a documents tab. Clicking a row loads that invoice into the form through details and marks
 * the action as "update". valider copies the form into myFacture with majObjFacture, persists it
 * with updateOrCreate, then reloads the table. The combo box handlers keep myFournisseur,
 * myProprietaire and myRubrique in step, and those fields, not the combo values, are what gets
 * saved. Deleting archives the invoice; an invoice already in reddition first goes through a
 * dialog whose controller receives this one.
 */
package fr.evlanex.gestion.facture;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.components.DocumentController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.fournisseur.Fournisseur;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.animation.FadeTransition;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.util.Duration;

public class FactureController extends FicheController {

    public GridPane gpToolBar;

    public Tab tabDocs;
    public TabPane tabPaneDetails;
    public Tab tabFacture;
    public GridPane gpMain;
    public TextFieldLimited tfLibelle;
    public TextFieldLimited tfNumero;
    public DatePickerSmart dpAPayerAvant;
    public TextFieldLimited tfMontant;
    public DatePickerSmart dpDate;
    public ComboBox<Rubrique> cbxRubrique;
    public ComboBox<String> cbxAffectation;
    public ComboBox<Proprietaire> cbxProprietaire;
    public ComboBox<MyIdentifiant> cbxLot;

    public TableView<Facture> tvFactures;
    public TableColumn<Facture, String> colLibelle;
    public TableColumn<Facture, String> colNumero;
    public TableColumn<Facture, String> colDate;
    public TableColumn<Facture, BigDecimalCompta> colMontant;
    public TableColumn<Facture, String> colFournisseur;
    public TableColumn<Facture, String> colProprietaire;
    public TableColumn<Facture, String> colValidee;
    public TableColumn<Facture, String> colPayee;
    public Label lblProprietaire;
    public Label lblLot;
    public DocumentController documentController;

    public ComboBox<Fournisseur> cbxFournisseur;
    public TextField tfRecherche;
    public Label lblFacture;
    /**
     * One Stage shared by every call to supprimer, so the deletion dialog reuses the same window;
     * pdfParProprietaire uses its own local Stage instead.
     */
    Stage stage = new Stage();
    public Fournisseur myFournisseur;
    /**
     * Set by the combo handlers in eventForm, cleared by resetForm, and required by valider before
     * anything is saved.
     */
    private Proprietaire myProprietaire;
    private Rubrique myRubrique;
    /**
     * Last list fetched by fillTvFactures; Rechercher always filters from this full list rather
     * than from the table's current items, so each search starts again from every loaded invoice.
     */
    private List<Facture> listeFactures;
    public Facture myFacture;

    //region initialisation
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The parent is initialised first, and the steps below follow a fixed order: columns
        // before data, combo items before resetForm selects in them, and validator last once the
        // controls are filled.
        super.initialize(url, rb);
        dynamicController();
        initTvFactures();
        animation();
        eventForm();
        majComboBox();
        fillTvFactures();
        resetForm();
        validator();
        // Called with true for its effect; the returned value is not used here.
        DAOFactory.getPreparationRedditionDAO().existePreparationReddition(true);
    }

    @Override
    protected void dynamicController() {
        tabDocs.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/docs.png"));
        tabFacture.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/infos.png"));
        cbxLot.setPrefWidth(Double.MAX_VALUE);
        cbxProprietaire.setPrefWidth(Double.MAX_VALUE);
        cbxAffectation.setPrefWidth(Double.MAX_VALUE);
        cbxFournisseur.setPrefWidth(Double.MAX_VALUE);
        dpAPayerAvant.setPrefWidth(Double.MAX_VALUE);
        dpDate.setPrefWidth(Double.MAX_VALUE);
    }

    private void initTvFactures() {
        tvFactures.setEditable(false);
        colLibelle.setCellValueFactory(cell -> new ReadOnlyStringWrapper((cell.getValue()).getLibelle()));
        colNumero.setCellValueFactory(cell -> new ReadOnlyStringWrapper((cell.getValue()).getNumero()));
        colDate.setCellValueFactory(cell -> new ReadOnlyStringWrapper(UtilForm.convertDateToStringStandardFormat((cell.getValue()).getDate())));
        colMontant.setCellValueFactory(cell -> new ReadOnlyObjectWrapper((cell.getValue()).getMontant()));
        colFournisseur.setCellValueFactory(cell -> new ReadOnlyStringWrapper(cell.getValue().getFournisseur().getNom()));
        // Invoices attached to a lot are saved with a null owner by majObjFacture, so this column
        // shows an empty string for them and "code - nom prenom" otherwise.
        colProprietaire.setCellValueFactory(cell -> new ReadOnlyStringWrapper(cell.getValue().getProprietaire() == null ? "" : cell.getValue().getProprietaire().getCode()
                + " - " + cell.getValue().getProprietaire().getNom() + " " + cell.getValue().getProprietaire().getPrenom()));
        colPayee.setCellValueFactory(cell -> new ReadOnlyStringWrapper((cell.getValue()).getPayee() ? "Payée" : "Non-Payée"));
        colValidee.setCellValueFactory(cell -> new ReadOnlyStringWrapper((cell.getValue()).getEnReddition() ? "Validée" : "Non-Validée"));
        // Each row handles its own click; empty filler rows are ignored. action is set to "update"
        // so that updateOrCreate later takes its update branch for this invoice.
        tvFactures.setRowFactory(tableView -> {
            final TableRow<Facture> row = new TableRow<>();
            row.setOnMouseClicked((MouseEvent event) -> {
                if (!row.isEmpty()) {
                    myFacture = row.getItem();
                    details();
                    this.action = "update";
                }
            });
            return row;
        });
        tvFactures.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        tvFactures.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    @Override
    protected void eventForm() {
        // Null values are skipped, so clearing a combo with select(-1) leaves the previous object
        // in the field; this is why resetForm also nulls the three fields explicitly.
        cbxFournisseur.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if ((cbxFournisseur.getValue() != null) && (cbxFournisseur.getValue() instanceof Fournisseur)) {
                    myFournisseur = (cbxFournisseur.getValue());
                }
            }
        });

        cbxProprietaire.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if ((cbxProprietaire.getValue() != null) && (cbxProprietaire.getValue() instanceof Proprietaire)) {
                    myProprietaire = (cbxProprietaire.getValue());
                }
            }
        });

        cbxRubrique.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if ((cbxRubrique.getValue() != null) && (cbxRubrique.getValue() instanceof Rubrique)) {
                    myRubrique = (cbxRubrique.getValue());
                }
            }
        });
    }

    @Override
    protected void validator() {
        // Validateur des controles
        FactureValidatorController factureVC = new FactureValidatorController(
                tfMontant, tfLibelle, tfNumero, dpDate, dpAPayerAvant);
        // The validator controller is given lblError and btnValider so it can report field errors
        // and gate the validate button.
        factureVC.createValidatorControls();
        factureVC.validateControls(lblError, btnValider);
    }

    @Override
    protected void addGridPanesToClear() {
        // Registering gpMain lets the parent's annuler clear the controls of this grid.
        listGp.add(gpMain);
    }

    public void toolBarEditionDetailsShow(MouseEvent mouseEvent) {
        ftToolBar.play();
    }

    private void animation() {
        // Fades the toolbar from half to full opacity over 400 ms; with a single cycle the
        // auto-reverse setting never plays backwards.
        ftToolBar = new FadeTransition(Duration.millis(400.0D), this.gpToolBar);
        ftToolBar.setFromValue(0.5D);
        ftToolBar.setToValue(1.0D);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }

    //endregion

    //region gestion Facture
    public void fillTvFactures() {
        // The search text is cleared first, so the table and the search field agree on showing the
        // unfiltered list.
        tfRecherche.setText("");
        tvFactures.refresh();
        listeFactures = DAOFactory.getFactureDAO().getListeObj();
        // The table receives a new observable list built from listeFactures, which keeps the plain
        // list available for Rechercher.
        tvFactures.setItems(FXCollections.observableArrayList(listeFactures));
        tvFactures.refresh();
    }

    @Override
    protected void majComboBox() {
        // Owners come from getListeObjPrincipaux and headings from getListeRubReddition, so the
        // form offers only those subsets.
        cbxProprietaire.setItems(FXCollections.observableArrayList(DAOFactory.getProprietaireDAO().getListeObjPrincipaux()));
        cbxRubrique.setItems(FXCollections.observableArrayList(DAOFactory.getRubriqueDAO().getListeRubReddition()));
        cbxAffectation.getItems().clear();
        // These two strings are compared literally in majObjFacture and changeTypeAffectation, and
        // their positions matter: detailsObj selects index 0 for an owner invoice and index 1 for
        // a lot invoice.
        cbxAffectation.getItems().add("Propriétaire");
        cbxAffectation.getItems().add("Lot");
        cbxFournisseur.setItems(FXCollections.observableArrayList(DAOFactory.getFournisseurDAO().getListeObj()));
        new AutoCompleteComboBoxListener(cbxFournisseur);
        new AutoCompleteComboBoxListener(cbxProprietaire);
        new AutoCompleteComboBoxListener(cbxRubrique);
    }

    @FXML
    private void majComboBoxLot() {
        // Without a held owner the lot list is left untouched. When called from resetForm it runs
        // before myProprietaire is nulled, so it loads the lots of the owner held until then.
        if (myProprietaire != null) {
            List<MyIdentifiant> liste = DAOFactory.getLotDAO().getListeLotWithLocataireByProprietaire(myProprietaire);
            cbxLot.getItems().clear();
            cbxLot.setItems(FXCollections.observableArrayList(liste));
            new AutoCompleteComboBoxListener(cbxLot);
            // The first lot is preselected, so a lot is always chosen when the list is not empty.
            cbxLot.getSelectionModel().selectFirst();
        }
    }

    //region Forms
    private void resetForm() {
        lblFacture.setText("");
        //LocalDate
        dpDate.setValue(LocalDate.now());
        // plusMonths clamps to the end of a shorter month: from a 31st, a following 30-day month
        // gives its 30th.
        dpAPayerAvant.setValue(LocalDate.now().plusMonths(1L));
        //Combobox
        cbxAffectation.getSelectionModel().selectFirst();
        cbxLot.getSelectionModel().selectFirst();
        // select(-1) clears the selection; the action handlers ignore the resulting null values.
        cbxProprietaire.getSelectionModel().select(-1);
        cbxFournisseur.getSelectionModel().select(-1);
        cbxRubrique.getSelectionModel().select(-1);
        majComboBoxLot();
        //TextField
        tfLibelle.setText("");
        tfMontant.setText("");
        tfNumero.setText("");
        //MyObject
        this.myRubrique = null;
        this.myProprietaire = null;
        this.myFournisseur = null;
    }

    private void detailsObj() {
        lblFacture.setText("FACTURE N°" + myFacture.getNumero() + " - " + myFacture.getLibelle());
        tfLibelle.setText(myFacture.getLibelle());
        tfNumero.setText(myFacture.getNumero());
        // select(Object) matches the given object against the combo's items by equals.
        cbxRubrique.getSelectionModel().select(myFacture.getRubrique());
        cbxFournisseur.getSelectionModel().select(myFacture.getFournisseur());
        tabDocs.setDisable(false);
        // A lot invoice selects "Lot" (index 1), takes its owner from the lot, and reads documents
        // from the lot folder; the path is separator, DirDocGeneraux.Proprietaires, lot folder,
        // separator, "Factures", separator, invoice folder.
        if (myFacture.getLot() != null) {
            cbxAffectation.getSelectionModel().select(1);
            cbxProprietaire.setValue(myFacture.getLot().getLeProprietaire());
            documentController.fill(File.separator + DirDocGeneraux.Proprietaires + myFacture.getLot().getDossier() + File.separator
                    + "Factures" + File.separator + myFacture.getDossier());
            // Lots are matched by lot number; if several entries share a number, the last one
            // stays selected.
            for (MyIdentifiant ident : cbxLot.getItems()) {
                if (ident.getLotNum() == myFacture.getLot().getNum()) {
                    cbxLot.getSelectionModel().select(ident);
                }
            }
        } else {
            // An owner invoice selects "Propriétaire" (index 0) and builds the documents path the
            // same way from the owner's folder.
            cbxAffectation.getSelectionModel().select(0);
            cbxProprietaire.setValue(myFacture.getProprietaire());
            documentController.fill(File.separator + DirDocGeneraux.Proprietaires + myFacture.getProprietaire().getDossier() + File.separator
                    + "Factures" + File.separator + myFacture.getDossier());
        }
        dpDate.setValue(myFacture.getDate());
        dpAPayerAvant.setValue(myFacture.getaPayerAvant());
        tfMontant.setText(myFacture.getMontant().toString());
    }

    @Override
    protected void updateOrCreate() {

        // The folder name is derived only once, while it is null or empty, so later changes to the
        // number do not rename it. Example: "AB 12345678901" is cut to ten characters, "AB
        // 1234567", and then loses its space to become "AB1234567"; because the cut comes before
        // spaces are removed, the result can be shorter than ten.
        if (myFacture.getDossier() == null || myFacture.getDossier().isEmpty()) {
            String dir = myFacture.getNumero();
            if (dir.length() > 10) {
                dir = dir.substring(0, 10);
            }
            myFacture.setDossier(UtilForm.removeIllegalCharactersForWindows(dir.replaceAll(" ", "")));
        }

        // For a new invoice, find is used to look for a similar one; if one exists, the user must
        // confirm. Answering NO leaves myFacture unsaved and unchanged.
        if (action.equals("create")) {

            // On empeche la creation d'un doublon de facture
            if (DAOFactory.getFactureDAO().find(myFacture) == null) {
                myFacture = DAOFactory.getFactureDAO().create(myFacture);
            } else {
                MyAlert alert = new MyAlert(Alert.AlertType.CONFIRMATION,
                        "Une facture similaire a été trouvée, êtes vous sûr de vouloir créer celle-ci ?",
                        ButtonType.YES, ButtonType.NO);
                alert.showAndWait();

                if (alert.getResult().equals(ButtonType.YES)) {
                    myFacture = DAOFactory.getFactureDAO().create(myFacture);
                }
            }
        } else {
            // Every action other than "create" updates the invoice, and myFacture is replaced by
            // what the DAO returns.
            myFacture = DAOFactory.getFactureDAO().update(myFacture);
        }
    }

    private void majObjFacture() {
        myFacture.setLibelle(tfLibelle.getText());
        myFacture.setNumero(tfNumero.getText());
        // The supplier and heading come from the tracked fields set by the combo handlers, not
        // from the combos themselves.
        myFacture.setFournisseur(myFournisseur);
        myFacture.setRubrique(myRubrique);
        // For "Lot", the lot is found by comparing each entry's display text with String.valueOf
        // of the selected item, then loaded by number; if nothing matches, the previous lot is
        // kept. The owner is cleared so that the invoice carries exactly one of the two links.
        if (cbxAffectation.getSelectionModel().getSelectedItem().equals("Lot")) {
            for (MyIdentifiant ident : cbxLot.getItems()) {
                if (ident.getAffichage().equals(String.valueOf(cbxLot.getSelectionModel().getSelectedItem()))) {
                    myFacture.setLot(DAOFactory.getLotDAO().find(ident.getLotNum()));
                }
            }
            myFacture.setProprietaire(null);
        } else {
            myFacture.setProprietaire(myProprietaire);
            myFacture.setLot(null);
        }
        myFacture.setaPayerAvant(dpAPayerAvant.getValue());
        myFacture.setDate(dpDate.getValue());
        // The amount is built from the raw field text by the BigDecimalCompta constructor.
        myFacture.setMontant(new BigDecimalCompta(tfMontant.getText()));
    }

    // Suppression de facture
    public void supprimer(ActionEvent actionEvent) {
        // An invoice in reddition is not archived directly: a dialog opens, and its controller
        // gets this one through init. Otherwise supprimerFac archives it at once.
        if (myFacture.getEnReddition()) {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/facture/suppFacture.fxml"));
            GridPane view = new GridPane();
            try {
                view = loader.load();
            } catch (IOException ex) {
                ExceptionManager.showException(ex);
            }
            SuppFactureController suppFacController = (SuppFactureController) loader.getController();
            stage.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
            Scene scene = new Scene(view);
            stage.setScene(scene);
            stage.setTitle("Suppression facture");
            stage.toFront();
            stage.setFullScreen(false);
            stage.setResizable(true);
            // Equal minimum and maximum values fix the dialog at 600 by 200 even though it is
            // resizable.
            stage.setMinHeight(200.0);
            stage.setMinWidth(600.0);
            stage.setMaxHeight(200.0);
            stage.setMaxWidth(600.0);
            stage.show();
            suppFacController.init(this);
        } else {
            supprimerFac();
        }
        // The details pane is closed straight away, even while the deletion dialog is still open.
        super.annuler(tabPaneDetails, listGp);
    }

    /**
     * Reverses the accounting entries written at validation, then archives the invoice held in
     * myFacture.
     */
    public void supprimerFactureValidation(Facture facture) {
        ValidationFactureController vfc = new ValidationFactureController();
        vfc.genererEcritureComptableInverse(facture);
        supprimerFac();
    }

    /**
     * Reverses both the validation entries and the payment entries for the given journal before
     * archiving, in that order.
     */
    public void supprimerFacturePaiement(Facture facture, Journal journal) {
        ValidationFactureController vfc = new ValidationFactureController();
        vfc.genererEcritureComptableInverse(facture);

        PaiementFactureController pfc = new PaiementFactureController();
        pfc.genererEcritureComptableInverse(facture, journal);
        supprimerFac();
    }

    /**
     * Deletion is an archive flag saved through update, not a row removal; the table is then
     * reloaded and the form reset.
     */
    public void supprimerFac() {
        //On supprime la facture
        myFacture.setArchive(true);
        DAOFactory.getFactureDAO().update(myFacture);

        fillTvFactures();
        resetForm();
    }

    public void annuler(ActionEvent actionEvent) {
        super.annuler(tabPaneDetails, listGp);
        resetForm();
        fillTvFactures();
    }

    /**
     * The owner, supplier and heading must all be held, including when the invoice is assigned to
     * a lot. The form is copied into myFacture before persisting, and temp keeps the saved
     * instance so it can be reselected in the freshly loaded table.
     */
    public void valider(ActionEvent actionEvent) {
        try {
            if (myProprietaire != null && myFournisseur != null && myRubrique != null) {
                majObjFacture();
                updateOrCreate();
                Facture temp = myFacture;
                super.valider(tabPaneDetails);
                resetForm();
                fillTvFactures();
                tvFactures.getSelectionModel().select(temp);
                details();
            } else {
                lblError.setText("Veuillez sélectionner un propriétaire, un fournisseur et une rubrique");
            }
        } catch (Exception e) {
            // Any failure during the save is shown to the user through ExceptionManager rather
            // than thrown further.
            ExceptionManager.showException(e);
        }
    }

    @FXML
    private void changeTypeAffectation() {
        // The lot label and combo are enabled only while "Lot" is selected.
        lblLot.setDisable(!cbxAffectation.getSelectionModel().getSelectedItem().equals("Lot"));
        cbxLot.setDisable(!cbxAffectation.getSelectionModel().getSelectedItem().equals("Lot"));
    }

    @FXML
    private void details() {
        // Does nothing without a current invoice. The validate button is hidden once the invoice
        // is in reddition, and the delete button is hidden when the DAO reports it in reddition
        // preparation.
        if (myFacture != null) {
            super.details(tabPaneDetails);
            //On ne peut pas modifier une facture en préparation de réddition
            btnValider.setVisible(!myFacture.getEnReddition());
            //On ne peut pas supprimer une facture provenant d'une préparation de réddition
            btnSupprimer.setVisible(!DAOFactory.getFactureDAO().estEnPrepaRedd(myFacture.getNum()));
            // A missing folder is derived in the same way as in updateOrCreate and saved at once,
            // before detailsObj builds the documents path from it.
            if (myFacture.getDossier().isEmpty()) {
                String dir = myFacture.getNumero();
                if (dir.length() > 10) {
                    dir = dir.substring(0, 10);
                }
                myFacture.setDossier(UtilForm.removeIllegalCharactersForWindows(dir.replaceAll(" ", "")));
                myFacture = DAOFactory.getFactureDAO().update(myFacture);
            }
            detailsObj();
        }
    }

    /**
     * The documents tab is disabled because a new invoice has no folder until it is saved. Delete
     * is hidden because there is nothing to delete yet.
     */
    public void Ajouter(ActionEvent actionEvent) {
        super.ajouter(tabPaneDetails);
        disableTab(true);
        resetForm();
        myFacture = new Facture();
        btnValider.setVisible(true);
        btnSupprimer.setVisible(false);
    }

    private void disableTab(Boolean disable) {
        tabDocs.setDisable(disable);
    }
    //endregion
    //endregion

    //region tableview
    @FXML
    private void Rechercher() {
        // The lowercased text is split on single spaces, and every keyword must match at least one
        // field. Text fields are matched with contains, while the status words must equal the
        // lowercased labels exactly. Example: "loyer payée" keeps paid invoices whose number,
        // label or names contain "loyer". Two spaces in a row produce an empty keyword, which
        // contains always accepts.
        SortedList<Facture> sortedList = new SortedList(FXCollections.observableArrayList(listeFactures).filtered(new Predicate<Facture>() {
            @Override
            public boolean test(Facture fac) {
                String recherche = tfRecherche.getText().toLowerCase();
                boolean valid = true;

                if (!recherche.isEmpty()) {
                    // On commence par separer les criteres de recherche
                    String[] motsCles = recherche.split(" ");
                    for (String motCle : motsCles) {
                        // si la facturation ne satisfait pas un motCle, on s'arrete
                        if (!valid) {
                            return valid;
                        }
                        // Si aucun champs n'est valide avec le motCle, alors c'est que la facture n'est pas la bonne.
                        // On vérifie que la facture possède bien les critères de recherche
                        valid = fac.getNumero().toLowerCase().contains(motCle);
                        valid = valid || fac.getLibelle().toLowerCase().contains(motCle);
                        // Amount and date are matched on their toString text without lowercasing;
                        // the date is a LocalDate, so its text has the ISO year-month-day form.
                        valid = valid || fac.getMontant().toString().contains(motCle);
                        valid = valid || fac.getDate().toString().contains(motCle);

                        valid = valid || fac.getFournisseur().getCode().toLowerCase().contains(motCle);
                        valid = valid || (fac.getProprietaire() != null && fac.getProprietaire().getCode().toLowerCase().contains(motCle));
                        valid = valid || fac.getFournisseur().getNom().toLowerCase().contains(motCle);
                        valid = valid || (fac.getProprietaire() != null && fac.getProprietaire().getNom().toLowerCase().contains(motCle));
                        valid = valid || (fac.getProprietaire() != null && fac.getProprietaire().getPrenom().toLowerCase().contains(motCle));
                        valid = valid || (fac.getPayee() ? "Payée" : "Non-Payée").toLowerCase().equals(motCle);
                        valid = valid || (fac.getEnReddition() ? "Validée" : "Non-Validée").toLowerCase().equals(motCle);
                    }
                }
                return valid;
            }
        }));
        // Binding the comparator keeps column sorting working on the filtered list.
        sortedList.comparatorProperty().bind(tvFactures.comparatorProperty());
        // The filtered list replaces the table items until fillTvFactures restores the full list.
        tvFactures.setItems(sortedList);
        tvFactures.refresh();
    }
    //endregion

    //region Impression
    public void pdfParProprietaire(ActionEvent actionEvent) {
        // Opens the per-owner invoice listing in a new window each time, with a minimum size of
        // 800 by 600.
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/facture/listeFactureParProprietaire.fxml"));
        GridPane view = new GridPane();
        try {
            view = loader.load();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        }
        ListeFactureParProprietaireController listeFactureParProprietaireController =
                (ListeFactureParProprietaireController) loader.getController();
        Stage stage = new Stage();
        stage.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
        Scene scene = new Scene(view);
        stage.setScene(scene);
        stage.setTitle("Liste des Facture par propriétaire");
        stage.toFront();
        stage.setFullScreen(false);
        stage.setResizable(true);
        stage.setMinHeight(600.0);
        stage.setMinWidth(800.0);
        stage.show();
        // The controller receives its Stage after the window is shown.
        listeFactureParProprietaireController.setStage(stage);
    }
    //endregion

    @Override
    protected void historiqueUtilisateur() {

    }

    /**
     * Left empty; DAOs are reached through static DAOFactory calls throughout this controller.
     */
    @Override
    protected void factoryDAO() {

    }
}
