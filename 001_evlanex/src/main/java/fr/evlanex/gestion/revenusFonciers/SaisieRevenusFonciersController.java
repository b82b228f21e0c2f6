/*
 * JavaFX screen for entering and editing an owner's rental income lines. Choosing an owner runs
 * details, which reloads the owner through the DAO, fills the table for the year in cbxAnnee and
 * loads tax codes and lots for the form. A row click loads that line with action set to update,
 * while ajouterLigne starts a fresh line with action set to create; validerLigne copies the form
 * into it, saves it and reloads the table. The fields myProprio, myLigne and action carry this
 * state between handlers.
 */
package fr.evlanex.gestion.revenusFonciers;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.exception.EVLANEXException;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.rubrique.CodeImpot;

import java.net.URL;
import java.time.Year;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;

/**
 * Saisie des Revenus Fonciers du Propriétaire
 *
 *
 */
public class SaisieRevenusFonciersController extends FicheController {

    public Button btnSupprimerLigne;
    public Button btnAjouterLigne;
    public GridPane gpSaisie;
    public GridPane gpFormContrat;
    public GridPane gpFiche;
    public TextField tfRecherche;
    public TextField tfLibelle;
    public TextField tfMontantRec;
    public TextField tfMontantDep;
    public ComboBox<Proprietaire> cbxListePro;
    public ComboBox<Lot> cbxListeLot;
    public ComboBox<Year> cbxAnnee;
    public ComboBox<Year> cbxListeAnnee;
    public ComboBox<CodeImpot> cbxListeCodeImp;
    public TableView<LigneRevenusFonciers> tvLignesRevenusFonciers;
    public TableColumn<LigneRevenusFonciers, Proprietaire> colPro;
    public TableColumn<LigneRevenusFonciers, Lot> colLot;
    public TableColumn<LigneRevenusFonciers, String> colAnnee;
    public TableColumn<LigneRevenusFonciers, CodeImpot> colCodeImp;
    public TableColumn<LigneRevenusFonciers, String> colLib;
    public TableColumn<LigneRevenusFonciers, BigDecimalCompta> colMonD;
    public TableColumn<LigneRevenusFonciers, BigDecimalCompta> colMonR;
    public Button btnValiderLigne;

    private AutoCompleteComboBoxListener autoCbxListePro;
    /**
     * Owner whose lines are shown; set only by details from a fresh DAO lookup and read by
     * fillTvLigne, majObj and majCbxSaisieForm, so those need details to have run first.
     */
    private Proprietaire myProprio;
    /**
     * Line being edited or created, set by a row click or ajouterLigne; validerLigne and
     * supprimerLigne act on it.
     */
    private LigneRevenusFonciers myLigne;
    /**
     * Last list loaded by fillTvLigne; rechercher filters a copy of it, so searching never shrinks
     * it and each keystroke filters the full loaded set again.
     */
    private ObservableList<LigneRevenusFonciers> lrfData = FXCollections.observableArrayList();

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        dynamicController();
        majComboBox();
        initTvLigne();
        validator();
    }

    @Override
    protected void majComboBox() {
        // cbxListePro
        resetCbx(cbxListePro);
        cbxListePro.setItems(FXCollections.observableArrayList(DAOFactory.getProprietaireDAO().getListeObj()));
        autoCbxListePro = new AutoCompleteComboBoxListener<>(cbxListePro);

        // cbxListeAnnee,cbxAnnee
        int nbAnnees = 10;
        // Twenty years, from ten before the current year up to nine after it, go into both year
        // combo boxes; for a current year Y that is Y-10 to Y+9.
        for (int i = (Year.now().getValue() - nbAnnees); i < (Year.now().getValue() + nbAnnees); i++) {
            cbxAnnee.getItems().add(Year.of(i));
            cbxListeAnnee.getItems().add(Year.of(i));
        }
        // Year compares by value, so the current year, which lies in the range just built, is
        // found and selected.
        cbxAnnee.getSelectionModel().select(Year.now());
        resetCbx(cbxListeAnnee);
    }

    @Override
    protected void dynamicController() {
        cbxListePro.setPrefWidth(Double.MAX_VALUE);
        cbxAnnee.setPrefWidth(Double.MAX_VALUE);
        cbxListeLot.setPrefWidth(Double.MAX_VALUE);
        cbxListeAnnee.setPrefWidth(Double.MAX_VALUE);
        cbxListeCodeImp.setPrefWidth(Double.MAX_VALUE);
    }

    private void initTvLigne() {
        tvLignesRevenusFonciers.setEditable(true);

        // Each displayed line needs a year and a lot, since these cell values call methods on them
        // directly.
        colAnnee.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(param.getValue().getAnnee().toString())
        );
        // The lot column shows text built from code, first address line, postcode and city rather
        // than the Lot itself.
        colLot.setCellValueFactory(param -> new ReadOnlyObjectWrapper(
                param.getValue().getLot().getCode() + " - " + param.getValue().getLot().getAdresse1() + " "
                + param.getValue().getLot().getCP() + " " + param.getValue().getLot().getVille())
        );
        colMonD.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(
                param.getValue().getMontantDepense())
        );
        colMonR.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(
                param.getValue().getMontantRecette())
        );
        colLib.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(
                param.getValue().getLibelle())
        );
        colCodeImp.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(
                param.getValue().getCodeImpot())
        );

        tvLignesRevenusFonciers.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        tvLignesRevenusFonciers.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        eventTvLigne();
    }

    private void eventTvLigne() {
        // Every row gets a click handler; clicks on empty filler rows are ignored, and a click on
        // a filled row makes its item the current line and loads it into the form.
        tvLignesRevenusFonciers.setRowFactory(tvClasse -> {
            TableRow<LigneRevenusFonciers> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (!row.isEmpty()) {
                    myLigne = row.getItem();
                    detailsLigne();
                    gpFormContrat.setVisible(true);
                }
            });

            return row;
        });
    }

    @Override
    protected void eventForm() {
    }

    /**
     * Validateur des différents TextField
     */
    @Override
    protected void validator() {
        // Sets up the checks on the two amount fields and the libellé, tied to lblError and the
        // validate button; creation must precede validateControls, which only tests what was
        // created.
        SaisieRevenusFonciersValidatorController vc = new SaisieRevenusFonciersValidatorController(tfMontantDep,
                tfMontantRec, tfLibelle);
        vc.createValidatorControls();
        vc.validateControls(lblError, btnValiderLigne);
    }

    @Override
    protected void historiqueUtilisateur() {
    }

    @Override
    protected void updateOrCreate() {
    }

    private void detailsLigne() {
        // Marks the form as editing, so validerLigne calls update; myLigne is the table's own
        // item, so majObj changes it in place before the update.
        action = "update";
        cbxListeLot.getSelectionModel().select(myLigne.getLot());
        cbxListeAnnee.getSelectionModel().select(myLigne.getAnnee());
        cbxListeCodeImp.getSelectionModel().select(myLigne.getCodeImpot());
        tfLibelle.setText(myLigne.getLibelle());
        tfMontantDep.setText(myLigne.getMontantDepense().toString());
        tfMontantRec.setText(myLigne.getMontantRecette().toString());
        gpFormContrat.setVisible(true);
        // Deletion is enabled here; ajouterLigne disables it, so an unsaved new line cannot be
        // deleted from the button.
        btnSupprimerLigne.setDisable(false);
    }

    @Override
    protected void addGridPanesToClear() {
    }

    @Override
    protected void factoryDAO() {
    }
    /*************************
     * GESTION ENTITY LIGNE  *
     *************************/

    /**
     * Création de la liste de revenus fonciers et remplissage du tableau
     * d'affichage
     */
    public void fillTvLigne() {
        // Lines are loaded for myProprio and the year in the upper cbxAnnee, not the form's
        // cbxListeAnnee, so a line saved under another year drops out of the table after refresh.
        List<LigneRevenusFonciers> listeLRF = DAOFactory.getRevenusFonciersDAO().getListeLRF(myProprio,
                cbxAnnee.getValue());

        lrfData = FXCollections.observableList(listeLRF);
        // Replaces any filtered view set by rechercher, so a reload shows every line even if
        // tfRecherche still holds text.
        tvLignesRevenusFonciers.setItems(lrfData);
    }

    /**
     * Remet le TextField à 0.00 s'il ne contient pas déjà 0.00
     */
    @FXML
    private void clearTfDepense() {
        if (!tfMontantDep.getText().equals("0.00")) {
            tfMontantDep.setText("0.00");
        }
    }

    /**
     * Remet le TextField à 0.00 s'il ne contient pas déjà 0.00
     */
    @FXML
    private void clearTfRecette() {
        if (!tfMontantRec.getText().equals("0.00")) {
            tfMontantRec.setText("0.00");
        }
    }

    /**
     * Rafraichit la liste des lignes de revenus fonciers après modification.
     */
    @FXML
    private void refresh() {
        // Clearing and hiding the form before reloading leaves no stale line in it; the reload
        // then shows what the DAO now holds after a create, update or delete.
        clearSaisieForm();
        gpFormContrat.setVisible(false);
        fillTvLigne();
    }

    /**
     * Afficher la liste des revenus fonciers
     */
    @FXML
    private void details() {
        try {
            if (cbxListePro.getSelectionModel().getSelectedItem() != null
                    && cbxListePro.getSelectionModel().getSelectedItem() instanceof Proprietaire) {
                // The entry grid is shown before the reload, so if the owner is not found it stays
                // visible with the previous table contents.
                gpSaisie.setVisible(true);
                gpFormContrat.setVisible(false);
                myProprio = cbxListePro.getValue();
                // The owner is fetched again by its number so the screen works with stored data; a
                // null result is reported and the table is not reloaded.
                myProprio = DAOFactory.getProprietaireDAO().find(myProprio.getNum());
                if (myProprio != null) {
                    fillTvLigne();
                    // Tax codes and lots are reloaded for this owner before the form is cleared,
                    // so clearSaisieForm resets the newly set tax code list.
                    majCbxSaisieForm();
                    clearSaisieForm();
                } else {
                    ExceptionManager.showException(new EVLANEXException("Impossible d'afficher les informations relatives au propriétaire.", new NullPointerException()));
                }
            }
        } catch (Exception e) {
            // Any exception here is shown to the user, though the screen may be left partly updated.
            ExceptionManager.showException(e);
        }
    }

    /**
     * Nettoyage du form
     */
    private void clearSaisieForm() {
        // The form year defaults to the current year here; ajouterLigne then overrides it with the
        // table's year.
        cbxListeAnnee.getSelectionModel().select(Year.now());
        resetCbx(cbxListeCodeImp);
        tfLibelle.clear();
        tfMontantDep.clear();
        tfMontantRec.clear();
    }

    /**
     * Préparation de l'affichage avant ajout
     */
    @FXML
    private void ajouterLigne() {
        clearSaisieForm();
        btnSupprimerLigne.setDisable(true);
        gpFormContrat.setVisible(true);
        // action must be "create" before validerLigne runs. The new line has zero amounts until
        // majObj fills them in.
        action = "create";
        myLigne = new LigneRevenusFonciers();
        // Unless the user changes it, a new line takes the year shown in the table, so after
        // saving it appears in the reloaded list.
        cbxListeAnnee.getSelectionModel().select(cbxAnnee.getValue());

    }

    /**
     * Validation de la ligne et Insertion en base
     */
    @FXML
    private void validerLigne() {

        // Only the three combo boxes are checked here; the text fields fall under the
        // ValidatorControl rules set up in validator().
        if (cbxListeLot.getSelectionModel().getSelectedItem() != null
                && cbxListeAnnee.getSelectionModel().getSelectedItem() != null
                && cbxListeCodeImp.getSelectionModel().getSelectedItem() != null) {
            majObj();

            if (action.equals("create")) {
                // Création
                DAOFactory.getRevenusFonciersDAO().create(myLigne);
            } else {
                // Mise à jour
                DAOFactory.getRevenusFonciersDAO().update(myLigne);
            }

            // Runs after both create and update, clearing and hiding the form and reloading the
            // table from the DAO.
            refresh();

        } else {
            MyAlert myAlert = new MyAlert(AlertType.WARNING, "Certaines informations sont manquantes !",
                    ButtonType.OK);
            myAlert.showAndWait();
        }

    }

    /**
     * Mise à jour de l'objet
     */
    private void majObj() {
        myLigne.setProprietaire(myProprio);
        myLigne.setLot(cbxListeLot.getSelectionModel().getSelectedItem());
        myLigne.setAnnee(cbxListeAnnee.getValue());
        myLigne.setLibelle(tfLibelle.getText());
        myLigne.setCodeImpot(cbxListeCodeImp.getValue());
        // The amounts are rebuilt from the text fields each time, replacing the objects the line
        // held before.
        myLigne.setMontantDepense(new BigDecimalCompta(tfMontantDep.getText()));
        myLigne.setMontantRecette(new BigDecimalCompta(tfMontantRec.getText()));
    }

    /**
     * Supprime la ligne
     */
    @FXML
    private void supprimerLigne() {
        // myLigne is null until a row has been clicked or ajouterLigne has run; in that case a
        // warning is shown instead.
        if (myLigne != null) {
            MyAlert myAlert = new MyAlert(AlertType.CONFIRMATION, "Confirmer la suppression ?", ButtonType.NO,
                    ButtonType.YES);
            myAlert.showAndWait();

            // YES deletes; NO leaves the line and the form untouched.
            if (myAlert.getResult().equals(ButtonType.YES)) {
                DAOFactory.getRevenusFonciersDAO().delete(myLigne);
                clearSaisieForm();
                refresh();
                MyAlert myAlert1 = new MyAlert(AlertType.INFORMATION, "Suppression effectuée !", ButtonType.OK);
                myAlert1.showAndWait();
            }
        } else {
            MyAlert myAlert = new MyAlert(AlertType.WARNING, "Impossible de supprimer cette ligne !", ButtonType.OK);
            myAlert.showAndWait();
        }
    }

    /**
     * Rechercher
     */
    @FXML
    private void rechercher(KeyEvent event) {
        // Runs on each key event and builds a new filter over a copy of lrfData; the predicate
        // reads tfRecherche when it tests each line.
        FilteredList<LigneRevenusFonciers> filteredData = new FilteredList<>(FXCollections.observableArrayList(lrfData), new Predicate<LigneRevenusFonciers>() {
            @Override
            public boolean test(LigneRevenusFonciers lrf) {
                String recherche = tfRecherche.getText();
                boolean valid = true;

                if (!recherche.isEmpty()) {
                    // Keywords split on single spaces must all match, each in any one of the
                    // fields: for loyer rue, a line passes only if loyer and then rue each appear
                    // in its libellé, tax code, amounts, first address line or year; libellé and
                    // address are compared ignoring case, the others as written.
                    String[] motsCles = recherche.split(" ");
                    for (String motCle : motsCles) {
                        // The first keyword that matches nothing ends the loop with false.
                        if (!valid) {
                            return valid;
                        } else {
                            valid = lrf.getLibelle().toLowerCase().contains(motCle.toLowerCase());
                            valid = valid || lrf.getCodeImpot().toString().contains(motCle);
                            valid = valid || lrf.getMontantDepense().toString().contains(motCle);
                            valid = valid || lrf.getMontantRecette().toString().contains(motCle);
                            valid = valid || lrf.getLot().getAdresse1().toLowerCase().contains(motCle.toLowerCase());
                            valid = valid || lrf.getAnnee().toString().contains(motCle);
                        }
                    }
                } else {
                    return valid;
                }
                return valid;
            }
        });

        SortedList<LigneRevenusFonciers> sortedData = new SortedList<LigneRevenusFonciers>(filteredData);
        // Binding the comparator keeps column sorting working on the filtered view.
        sortedData.comparatorProperty().bind(tvLignesRevenusFonciers.comparatorProperty());
        tvLignesRevenusFonciers.setItems(sortedData);
        tvLignesRevenusFonciers.refresh();
    }

    /**
     * Fonctions utilitaires
     */
    /**
     * Met à jour le ComboBox listeLot en fonction du Propriétaire sélectionné.
     */
    public void majCbxSaisieForm() {
        try {
            // Owners flagged by isDec2072C or isDec2072S get the code list from getListeSCI, all
            // others the one from getListe.
            if (myProprio.isDec2072C() || myProprio.isDec2072S()) {
                cbxListeCodeImp.setItems(FXCollections.observableArrayList(CodeImpot.getListeSCI()));
            } else {
                cbxListeCodeImp.setItems(FXCollections.observableArrayList(CodeImpot.getListe()));
            }
            cbxListeCodeImp.getSelectionModel().select(-1);
            resetCbx(cbxListeLot);
            // The lot list holds only the lots the DAO returns for this owner, with no lot
            // preselected.
            cbxListeLot.setItems(FXCollections.observableArrayList(DAOFactory.getLotDAO().getListeObjBy(myProprio)));
            cbxListeLot.getSelectionModel().select(-1);
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }
}
