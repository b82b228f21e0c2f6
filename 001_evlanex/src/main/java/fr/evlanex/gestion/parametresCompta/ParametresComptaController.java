/*
 * Drives a JavaFX form that links accounting categories to a rubric number, a general account
 * number and a journal code. Each category has one text field, spread over three grid panes. A
 * field's id holds its category number as text; that id is how fields are matched with link rows
 * when loading and when saving. initialize wires up the grids, DAOs and sizing, then details fills
 * every field from the link tables. valider saves all three grids, and only when none reports an
 * error does it reload the fields and confirm.
 */
package fr.evlanex.gestion.parametresCompta;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieCompte.CategorieCompte;
import fr.evlanex.gestion.categorieCompte.LiaisonCategorieCompte;
import fr.evlanex.gestion.categorieJournal.CategorieJournal;
import fr.evlanex.gestion.categorieJournal.LiaisonCategorieJournal;
import fr.evlanex.gestion.categorieRubrique.CategorieRubrique;
import fr.evlanex.gestion.categorieRubrique.LiaisonCategorieRubrique;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.GridPane;

public class ParametresComptaController extends FicheController {

    /**
     * gpFiche receives the outer padding; the other three are the grids whose TextFieldLimited
     * children are read and written.
     */
    @FXML
    private GridPane gpParametresComptes, gpParametresJournaux, gpParametresRubriques, gpFiche;

    private DAO<LiaisonCategorieRubrique> myLiaisonCategorieRubriqueDao;
    private DAO<LiaisonCategorieCompte> myLiaisonCategorieCompteDao;
    private DAO<LiaisonCategorieJournal> myLiaisonCategorieJournalDao;
    private DAO<Journal> myJournalDao;

    /**
     * Order matters here. addGridPanesToClear must fill listGp before dynamicController resizes
     * those grids, and factoryDAO must create the DAOs before details uses them.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        addGridPanesToClear();
        eventForm();
        factoryDAO();
        dynamicController();
        details();
    }

    /**
     * For each grid, every field is first set to "0" and then overwritten by any link whose
     * category number equals the field's id. If several links share a category, the last one in
     * the list wins. A non-integer id makes Integer.parseInt throw once links exist, and details
     * does not catch it.
     */
    private void details() {
        //Rubriques
        List<LiaisonCategorieRubrique> listeLiaisonCategorieRubrique = myLiaisonCategorieRubriqueDao.getListeObj();
        for (Node node : gpParametresRubriques.getChildren()) {
            if (node instanceof TextFieldLimited) {
                TextFieldLimited textfield = (TextFieldLimited) node;
                // Default shown when no link names this category.
                textfield.setText("0");
                for (LiaisonCategorieRubrique liaisonCategorieRubrique : listeLiaisonCategorieRubrique) {
                    // For example, the field with id "3" takes the value from the link whose
                    // category num is 3; if that link points to a rubric with numProp 412, the
                    // field shows 412.
                    if (liaisonCategorieRubrique.getLaCategorieRubrique().getNum() == Integer.parseInt(textfield.getId())) {
                        textfield.setText(Integer.toString(liaisonCategorieRubrique.getLaRubrique().getNumProp()));
                    }
                }
            }
        }
        //Comptes
        List<LiaisonCategorieCompte> listeLiaisonCategorieCompte = myLiaisonCategorieCompteDao.getListeObj();
        for (Node node : gpParametresComptes.getChildren()) {
            if (node instanceof TextFieldLimited) {
                TextFieldLimited textfield = (TextFieldLimited) node;
                textfield.setText("0");
                for (LiaisonCategorieCompte liaisonCategorieCompte : listeLiaisonCategorieCompte) {
                    if (liaisonCategorieCompte.getLaCategorieCompte().getNum() == Integer.parseInt(textfield.getId())) {
                        // Account fields show the general account number string and journal fields
                        // show the journal code, whereas rubric fields show an integer.
                        textfield.setText(liaisonCategorieCompte.getLePlanComptable().getNumCompteGeneral());
                    }
                }
            }
        }
        //Journaux
        List<LiaisonCategorieJournal> listeLiaisonCategorieJournal = myLiaisonCategorieJournalDao.getListeObj();
        for (Node node : gpParametresJournaux.getChildren()) {
            if (node instanceof TextFieldLimited) {
                TextFieldLimited textfield = (TextFieldLimited) node;
                textfield.setText("0");
                for (LiaisonCategorieJournal liaisonCategorieJournal : listeLiaisonCategorieJournal) {
                    if (liaisonCategorieJournal.getLaCategorieJournal().getNum() == Integer.parseInt(textfield.getId())) {
                        textfield.setText(liaisonCategorieJournal.getLeJournal().getCode());
                    }
                }
            }
        }
    }

    /**
     * listGp is inherited; these three grids are the ones passed to resizeForm.
     */
    @Override
    protected void addGridPanesToClear() {
        listGp.add(gpParametresRubriques);
        listGp.add(gpParametresComptes);
        listGp.add(gpParametresJournaux);
    }

    @Override
    protected void factoryDAO() {
        myLiaisonCategorieRubriqueDao = DAOFactory.getLiaisonCategorieRubriqueDAO();
        myLiaisonCategorieCompteDao = DAOFactory.getLiaisonCategorieCompteDAO();
        myLiaisonCategorieJournalDao = DAOFactory.getLiaisonCategorieJournalDAO();
        myJournalDao = DAOFactory.getJournalDAO();
    }

    /**
     * Pads the outer grid and resizes the controls of the grids collected in listGp; the list is
     * empty if addGridPanesToClear has not run.
     */
    @Override
    public void dynamicController() {

        ParametresComptaDynamicController parametreDC = new ParametresComptaDynamicController();
        parametreDC.resizeForm(gpFiche, listGp);
    }

    @Override
    protected void eventForm() {

    }

    @Override
    protected void validator() {

    }

    @FXML
    private void valider(ActionEvent actionEvent) {
        MyAlert myAlert;

        // The non-short-circuit & makes all three save methods run even when an earlier one fails,
        // so every grid is written and its bad fields are outlined in red. Each method returns
        // true on error, so the reload and confirmation happen only when all three return false.
        if (!validerParametresRubriques() & !validerParametresCompte() & !validerParametresJournaux()) {
            // Reloads from the link tables so the fields show what was stored.
            details();
            myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Paramètres comptables enregistrés.", ButtonType.OK);
            myAlert.showAndWait();
        }
    }

    @Override
    protected void historiqueUtilisateur() {

    }

    @Override
    protected void updateOrCreate() {

    }

    @Override
    protected void majComboBox() {

    }

    /**
     * Saves each non-empty account field as a favourite link between the category named by the
     * field's id and the account found by its number. Empty fields are skipped and their link is
     * left untouched. Errors are collected rather than shown per field. Only the last number error
     * and the last lookup or save error are shown, once each, after the loop, and true is returned
     * if either occurred.
     */
    private boolean validerParametresCompte() {
        boolean error = false;
        Exception exNumber = null;
        Exception exSQL = null;
        for (Node node : gpParametresComptes.getChildren()) {
            if (node instanceof TextFieldLimited) {
                TextFieldLimited textfield = (TextFieldLimited) node;
                PlanComptable compte = new PlanComptable();
                String compteNumText = textfield.getText();
                if (compteNumText.isEmpty()) {
                    compteNumText = "0";
                } else {
                    try {
                        // Looks up the account by the typed number together with a constant second
                        // key. A miss (null) falls back to an account numbered "0", so the link is
                        // still updated.
                        compte = DAOFactory.getPlanComptableDAO().find(compteNumText, "00000000");
                        if (compte == null) {
                            compte = new PlanComptable();
                            compte.setNumCompteGeneral("0");
                        }
                        CategorieCompte categorieCompte = new CategorieCompte();
                        categorieCompte.setNum(Integer.parseInt(textfield.getId()));
                        LiaisonCategorieCompte liaisonCategorieCompte = new LiaisonCategorieCompte(compte, categorieCompte);
                        // Every link saved from this form is flagged as a favourite.
                        liaisonCategorieCompte.setFavori(true);
                        DAOFactory.getLiaisonCategorieCompteDAO().update(liaisonCategorieCompte);
                        // Resets the border after a successful save, clearing a red outline left
                        // by an earlier attempt.
                        textfield.setStyle("-fx-border-color:lightgray");
                    } catch (NumberFormatException ex) {
                        exNumber = new Exception("Saisir un numéro de compte valide.");
                        exNumber.setStackTrace(ex.getStackTrace());
                        textfield.setStyle("-fx-border-color:red");
                    } catch (Exception ex) { //Gestion erreur fk
                        exSQL = new Exception("Ce numéro de compte n'existe pas !");
                        exSQL.setStackTrace(ex.getStackTrace());
                        textfield.setStyle("-fx-border-color:red");
                    }
                }
            }
        }
        if (exNumber != null) {
            ExceptionManager.showException(exNumber);
            error = true;
        }
        if (exSQL != null) {
            ExceptionManager.showException(exSQL);
            error = true;
        }
        return error;
    }

    /**
     * Same scheme as the account grid, but it links a journal found by its code and saves through
     * s_update without setting a favourite flag. It returns true if any number or lookup error
     * occurred.
     */
    private boolean validerParametresJournaux() {
        boolean error = false;
        Exception exNumber = null;
        Exception exSQL = null;
        for (Node node : gpParametresJournaux.getChildren()) {
            if (node instanceof TextFieldLimited) {
                TextFieldLimited textfield = (TextFieldLimited) node;
                String journalCodeText = textfield.getText();
                if (journalCodeText.isEmpty()) {
                    journalCodeText = "0";
                } else {
                    try {
                        Journal journal = myJournalDao.find(journalCodeText);
                        // A code with no matching journal falls back to a journal coded "0", so
                        // the link is still saved.
                        if (journal == null) {
                            journal = new Journal();
                            journal.setCode("0");
                        }
                        CategorieJournal categorieJournal = new CategorieJournal();
                        categorieJournal.setNum(Integer.parseInt(textfield.getId()));
                        LiaisonCategorieJournal liaisonCategorieJournal = new LiaisonCategorieJournal(journal, categorieJournal);
                        DAOFactory.getLiaisonCategorieJournalDAO().s_update(liaisonCategorieJournal);
                        textfield.setStyle("-fx-border-color:lightgray");
                    } catch (NumberFormatException ex) {
                        exNumber = new Exception("Saisir un numéro de journal valide.");
                        exNumber.setStackTrace(ex.getStackTrace());
                        textfield.setStyle("-fx-border-color:red");
                    } catch (Exception ex) { //Gestion erreur fk
                        exSQL = new Exception("Ce numéro de journal n'existe pas !");
                        exSQL.setStackTrace(ex.getStackTrace());
                        textfield.setStyle("-fx-border-color:red");
                    }
                }
            }
        }
        if (exNumber != null) {
            ExceptionManager.showException(exNumber);
            error = true;
        }
        if (exSQL != null) {
            ExceptionManager.showException(exSQL);
            error = true;
        }
        return error;
    }

    /**
     * Unlike the other two grids, this one stores the typed rubric number directly without looking
     * the rubric up. A non-numeric entry such as "12a" fails Integer.parseInt and shows the number
     * message. A number with no matching rubric is reported only if s_update throws.
     */
    private boolean validerParametresRubriques() {
        boolean error = false;
        Exception exNumber = null;
        Exception exSQL = null;
        for (Node node : gpParametresRubriques.getChildren()) {
            if (node instanceof TextFieldLimited) {
                TextFieldLimited textfield = (TextFieldLimited) node;
                Rubrique rubrique = new Rubrique();
                String rubNumText = textfield.getText();
                if (rubNumText.isEmpty()) {
                    int rubNum = 0;
                } else {
                    try {
                        int rubNum = Integer.parseInt(rubNumText);
                        rubrique.setNumProp(rubNum);
                        CategorieRubrique categorieRubrique = new CategorieRubrique();
                        categorieRubrique.setNum(Integer.parseInt(textfield.getId()));
                        LiaisonCategorieRubrique liaisonCategorieRubrique = new LiaisonCategorieRubrique(rubrique, categorieRubrique);
                        // A failure thrown here lands in the general catch below and is reported
                        // as a rubric that does not exist.
                        DAOFactory.getLiaisonCategorieRubriqueDAO().s_update(liaisonCategorieRubrique);
                        textfield.setStyle("-fx-border-color:lightgray");
                    } catch (NumberFormatException ex) {
                        exNumber = new Exception("Saisir un numéro de rubrique valide.");
                        exNumber.setStackTrace(ex.getStackTrace());
                        textfield.setStyle("-fx-border-color:red");
                    } catch (Exception ex) { //Gestion erreur fk
                        exSQL = new Exception("Ce numéro de rubrique n'existe pas !");
                        exSQL.setStackTrace(ex.getStackTrace());
                        textfield.setStyle("-fx-border-color:red");
                    }
                }
            }
        }
        // As in the other grids, only the last error of each kind is shown, after every field has
        // been tried.
        if (exNumber != null) {
            ExceptionManager.showException(exNumber);
            error = true;
        }
        if (exSQL != null) {
            ExceptionManager.showException(exSQL);
            error = true;
        }
        return error;
    }
}
