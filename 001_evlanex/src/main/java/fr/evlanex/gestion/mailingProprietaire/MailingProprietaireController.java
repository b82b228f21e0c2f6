/*
 * Loads owners together with their lots and mandates and shows them in a sortable table with a
 * checkbox per row. The owners can then be filtered by city, by lot numeroCopro, by whether they
 * have an e-mail, and by mandate dates, and selected owners can be sent one merged e-mail each.
 * initialize fills the fixed first combo entries before refresh, so selectFirst always lands on
 * "Toutes", "Tous" or "Indifférent". Sending takes two steps: envoiMail loads the text template
 * and builds the recipient list into shared fields. okFromMailController, called back by the mail
 * form, then reads those fields to build and send the mails.
 */
package fr.evlanex.gestion.mailingProprietaire;

import fr.evlanex.app.champDeFusion.Fusion;
import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.mail.EnvoiMail;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.texte.Texte;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.mandat.Mandat;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.SocieteController;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

/**
 * Most inherited hooks (validator, eventForm, updateOrCreate, historiqueUtilisateur) are
 * overridden with empty bodies, so only loading, filtering and mailing do work here.
 */
public class MailingProprietaireController extends FicheController {

    // élements de la fiche 
    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpFiltre;
    @FXML
    private Button btnRefresh;
    @FXML
    private GridPane gpDetails;
    @FXML
    private GridPane gpToolBar;
    @FXML
    private VBox vbToolBarEdition;
    @FXML
    private CheckBox cbProPlusGeres;
    @FXML
    private ComboBox<String> cbxVille;
    @FXML
    private ComboBox<String> cbxRegroupement;
    @FXML
    private ComboBox<String> cbxEmail;
    @FXML
    private DatePickerSmart dpMandatDu;
    @FXML
    private DatePickerSmart dpMandatAu;
    @FXML
    private ComboBox<Agence> cbxAgence;
    // tableview
    @FXML
    private TableView<Proprietaire> tvMailingProprietaire;

    @FXML
    private TableColumn<Proprietaire, Boolean> colSelect;
    @FXML
    private TableColumn<Proprietaire, String> colQualite;
    @FXML
    private TableColumn<Proprietaire, String> colNom;
    @FXML
    private TableColumn<Proprietaire, String> colEmail;
    @FXML
    private TableColumn<Proprietaire, String> colCodePostal;
    @FXML
    private TableColumn<Proprietaire, String> colVille;
    // boutons
    @FXML
    private Button btnEnvoiMail;
    @FXML
    private ImageView imgvMail;
    @FXML
    private Button btnExportDOC;
    @FXML
    private ImageView imgvDoc;

    // listes
    private List<Proprietaire> listeProprio;
    private List<String> listeVille;
    private List<String> listeRegroupement;
    private List<String> listeAvecSansEmail;

    // DAO
    private DAO<Proprietaire> myProprioDao;

    /**
     * Header toggle state; because it starts true, the first click on the header label unticks
     * every row.
     */
    private boolean selectAll = true;

    /**
     * Recipients chosen in envoiMail, kept so okFromMailController can build one mail per owner.
     */
    private List<Proprietaire> listePro;
    /**
     * Template text loaded in envoiMail and merged per owner in okFromMailController; it is null
     * until envoiMail has run.
     */
    private Texte txt;

    /**
     * The order matters: the columns and fixed combo entries must exist before refresh loads data,
     * selects the first entries and applies the filter.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        // initialiser les composants et autres parties de la fiche
        addGridPanesToClear();
        factoryDAO();
        eventForm();
        historiqueUtilisateur();
        dynamicController();
        initTvMailingProprietaire();
        initComboBoxAndDatePicker();
        refresh(null);

    }

    @Override
    protected void addGridPanesToClear() {
        // Both grids are added to the inherited list that the dynamic controller resizes.
        listGp.add(gpFiltre);
        listGp.add(gpDetails);
    }

    @Override
    protected void factoryDAO() {
        myProprioDao = DAOFactory.getProprietaireDAO();
    }

    @Override
    protected void majComboBox() {
        // maj de la ville
        for (Proprietaire proprio : listeProprio) {
            // Cities found in the data are appended after "Toutes". The contains check stops a
            // repeated refresh from adding duplicates, and old values are never removed.
            String ville = proprio.getVille();
            if (!cbxVille.getItems().contains(ville)) {
                cbxVille.getItems().add(ville);
            }
            // Each distinct lot numeroCopro across all owners becomes a choice in the regroupement
            // filter.
            for (Lot lot : proprio.getLesLots()) {
                // maj du regroupement
                String regroupement = lot.getNumeroCopro();
                if (!cbxRegroupement.getItems().contains(regroupement)) {
                    cbxRegroupement.getItems().add(regroupement);
                }
            }
        }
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

    @Override
    protected void dynamicController() {
        MailingDynamicController mailingProprietaireDC = new MailingDynamicController();
        // Runs after addGridPanesToClear so that listGp already holds gpFiltre and gpDetails when
        // they are resized.
        mailingProprietaireDC.resizeForm(gpFiche, listGp);
        // permet de redimensionner les colonnes des tableview
        tvMailingProprietaire.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    private void initTvMailingProprietaire() {

        // valeurs affichées dans les cellules du tableview
        colCodePostal.setCellValueFactory((CellDataFeatures<Proprietaire, String> cellData)
                -> new ReadOnlyObjectWrapper(cellData.getValue().getCP()));
        // Shows the name then the first name, separated by one space.
        colNom.setCellValueFactory((CellDataFeatures<Proprietaire, String> cellData)
                -> new ReadOnlyObjectWrapper(cellData.getValue().getNom() + " "
                        + cellData.getValue().getPrenom()));
        colEmail.setCellValueFactory((CellDataFeatures<Proprietaire, String> cellData)
                -> new ReadOnlyObjectWrapper(cellData.getValue().getEmail1()));
        // Shows the label of the owner's qualite rather than the object itself.
        colQualite.setCellValueFactory((CellDataFeatures<Proprietaire, String> cellData)
                -> new ReadOnlyObjectWrapper(cellData.getValue().getQualite().getLib()));
        colSelect.setCellValueFactory((CellDataFeatures<Proprietaire, Boolean> cellData)
                -> new ReadOnlyObjectWrapper(cellData.getValue().isSelected()));

        // Value factory alone would give a read-only copy of the flag; this cell factory binds
        // each checkbox to the row's selectedProperty so ticking a box changes the Proprietaire
        // itself, which envoiMail later reads.
        colSelect.setCellFactory(new Callback<TableColumn<Proprietaire, Boolean>, TableCell<Proprietaire, Boolean>>() {

            @Override
            public TableCell<Proprietaire, Boolean> call(TableColumn<Proprietaire, Boolean> column) {
                CheckBoxTableCell<Proprietaire, Boolean> ctCell = new CheckBoxTableCell<>();
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {

                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        // The index is looked up in the table's current items, which after
                        // filtering is the sorted and filtered view rather than listeProprio.
                        return tvMailingProprietaire.getItems().get(index).selectedProperty();
                    }
                });

                return ctCell;
            }
        });

        colVille.setCellValueFactory((CellDataFeatures<Proprietaire, String> cellData)
                -> new ReadOnlyObjectWrapper(cellData.getValue().getVille()));

        // label d'en-tête de colonne pour sélectionner / désélectionner toutes les lignes
        Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        final ImageView imgvSelectDeselectAll = new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAll);
        Label lblSelectDeselectAll = new Label("" , imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new Insets(2));
        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                // Flips the flag and applies it to every row currently shown, so owners hidden by
                // the filter keep their old selection.
                selectAll = !selectAll;
                for (Proprietaire currentItem : tvMailingProprietaire.getItems()) {
                    currentItem.setSelected(selectAll);
                }
            }
        });

        colSelect.setGraphic(lblSelectDeselectAll);
    }

    private void initComboBoxAndDatePicker() {
        // These placeholders must be the first items, since selectFirstComboBoxAndDatePicker
        // selects index 0 and the filter compares against "Tous" and "Toutes".
        cbxVille.getItems().add("Toutes");
        cbxRegroupement.getItems().add("Tous");

        Agence toutesAgences = new Agence();
        toutesAgences.setRaisonSociale("Toutes");
        cbxAgence.getItems().add(toutesAgences);

        cbxEmail.getItems().add("Indifférent");
        cbxEmail.getItems().add("Propriétaires avec e-mail");
        cbxEmail.getItems().add("Propriétaires sans e-mail");

    }

    /**
     * Resets every filter to its widest setting: the date range from UtilForm.DATEMIN to DATEMAX
     * and the first entry of each combo.
     */
    private void selectFirstComboBoxAndDatePicker() {
        dpMandatDu.setValue(UtilForm.DATEMIN);
        dpMandatAu.setValue(UtilForm.DATEMAX);
        cbxVille.getSelectionModel().selectFirst();
        cbxRegroupement.getSelectionModel().selectFirst();
        cbxAgence.getSelectionModel().selectFirst();
        cbxEmail.getSelectionModel().selectFirst();
    }

    @FXML
    private void refresh(ActionEvent event) {
        // remplissage de la listes des propriétaires
        listeProprio = DAOFactory.getProprietaireDAO().getListeProAvecLotEtMandat();
        // Temporary plain list; filtrageTvMailingProprietaire replaces it with the filtered,
        // sorted view at the end of this method.
        tvMailingProprietaire.setItems(FXCollections.observableArrayList(listeProprio));

        // The combos are updated and reset before filtering because the predicate reads their
        // values.
        majComboBox();
        selectFirstComboBoxAndDatePicker();
        filtrageTvMailingProprietaire();
    }

    @FXML
    public void toolBarEditionDetailsShow() {

    }

    @FXML
    public void toolBarEditionDetailsHide() {

    }

    @FXML
    private void envoiMail(ActionEvent event) {

        // The inherited call opens the mail form titled for this mailing. The lines below then
        // configure mailC, the mail controller it prepares.
        super.envoiMail(this, "Mailing propriétaires");

        // Clears any earlier recipients so that only this run's selection is used.
        mailC.setListeDestinataires(new ArrayList<>());
        mailC.setModeIndividuel();

        mailC.setWaitingForResponse(true);
        mailC.tfObjet.setText("Lettre propriétaire");
        // The type 14 text is put before the editor's existing HTML with a line break. It is also
        // kept in txt for the per-owner merge.
        txt = DAOFactory.getTexteDAO().getTexteByType(14);
        mailC.htmlEdMessage.setHtmlText(txt.getTexte()
                + "<br>"
                + mailC.htmlEdMessage.getHtmlText());

        // Only ticked rows in the current view count. Owners whose email1 is blank after trimming
        // are left out of both mailC and listePro.
        listePro = new ArrayList<>();
        for (Proprietaire proprio : tvMailingProprietaire.getItems()) {
            if (proprio.isSelected() && !proprio.getEmail1().trim().isEmpty()) {
                mailC.addDestinataire(proprio);
                listePro.add(proprio);
            }
        }

        // The cast picks the Mail overload of details; null shows the form with no existing mail
        // loaded.
        mailC.details((Mail) null);
    }

    @Override
    public void okFromMailController(Mail mailPartiel, ProgressIndicator indicatorControl, Label lblProgress) {

        try {
            List<Mail> mailsAEnvoyer = new ArrayList<>();
            // The label may still be bound to the task of an earlier send, so it is unbound before
            // being bound again below.
            lblProgress.textProperty().unbind();
            // A value of -1 shows the indicator as indeterminate while the mails are being built.
            indicatorControl.setProgress(-1.0);
            for (Proprietaire proprio : listePro) {
                List<Object> listeObjets = new ArrayList<>();
                listeObjets.add(proprio);
                listeObjets.add(SocieteController.getMySociete());
                // The merge context is set to this owner plus the company before each fusion, so
                // the fields resolve per recipient; the template object is shared and overwritten
                // on each pass.
                txt.getTypeTexte().setObjets(listeObjets);
                // Each owner gets a clone of the partial mail so that its message and recipient
                // list do not leak into the other mails.
                Mail mail = mailPartiel.clone();
                // Merges the text against the editor's current HTML, so edits made in the mail
                // form are kept.
                mail.setMessage(Fusion.fusionner(txt, mailC.htmlEdMessage
                        .getHtmlText()));
                List<Personne> listeDestinataires = new ArrayList<>();
                listeDestinataires.add(proprio);
                mail.setListeDestinataire(listeDestinataires);
                mailsAEnvoyer.add(mail);
            }

            // The task sends every mail; its progress and message drive the indicator and the
            // label.
            final Task envoiMail = EnvoiMail.envoyerHTML(mailsAEnvoyer);
            indicatorControl.progressProperty().bind(envoiMail.progressProperty());
            lblProgress.textProperty().bind(envoiMail.messageProperty());

            // Runs on a separate thread to keep the UI responsive. Exceptions raised inside the
            // task happen on that thread and are not caught by the catch below.
            new Thread(envoiMail).start();

        } catch (Exception ex) {
            // The new exception carries the partial mail in its message and the original stack
            // trace.
            Exception e = new Exception("Erreur lors de l'envoi du mail." + mailPartiel);
            e.setStackTrace(ex.getStackTrace());
            ExceptionManager.showException(e);
        }
    }

    /**
     * The predicate reads the filter controls only when this list is built, so the method has to
     * run again after any filter change to take effect. Every call starts from a fresh copy of
     * listeProprio.
     */
    @FXML
    private void filtrageTvMailingProprietaire() {

        // enveloppe la liste filtrée dans une sorted list
        SortedList<Proprietaire> sortedListProprio
                = new SortedList<>(
                        FXCollections.observableArrayList(listeProprio)
                        .filtered(
                                // le prédicat masque les éléments non valides
                                new Predicate<Proprietaire>() {
                                    @Override
                                    public boolean test(Proprietaire proprio) {

                                        // All three flags start true, so an owner with no lots
                                        // keeps mandatOk true when "Tous" is selected.
                                        boolean regroupementOk = true;
                                        boolean mandatOk = true;
                                        boolean mailOk = true;

                                        // différents cas : propriétaires avec / sans e-mail / peu importe
                                        if (cbxEmail.getSelectionModel().getSelectedIndex() == 1 && proprio.getEmail1().trim().isEmpty()) {
                                            // Index 1 keeps only owners whose trimmed email1 is
                                            // non-empty; index 2 keeps only owners whose email1 is
                                            // blank.
                                            mailOk = false;
                                        }
                                        if (cbxEmail.getSelectionModel().getSelectedIndex() == 2 && !proprio.getEmail1().trim().isEmpty()) {
                                            mailOk = false;
                                        }

                                        // An owner without lots cannot match a specific
                                        // regroupement, so both flags fail when a value other than
                                        // "Tous" is chosen.
                                        if (proprio.getLesLots().isEmpty() && !cbxRegroupement.getValue().equals("Tous")) {
                                            regroupementOk = false;
                                            mandatOk = false;
                                        }

                                        // parcourir la liste des lots du propriétaire
                                        regroupementOk = false;
                                        // mandatOk ends with the value from the last matching lot
                                        // that was checked, and a lot with no mandates leaves it
                                        // unchanged.
                                        for (Lot lot : proprio.getLesLots()) {
                                            // A lot whose numeroCopro differs from the selection is
                                            // skipped, so regroupementOk is true as soon as one lot
                                            // matches (every lot matches when "Tous" is selected).
                                            if (!lot.getNumeroCopro().equals(cbxRegroupement.getValue())
                                                    && !cbxRegroupement.getValue().equals("Tous")) {
                                                continue;
                                            }
                                            regroupementOk = true;

                                            // parcourir les mandats du lot
                                            for (Mandat mandat : lot.getLesMandats()) {
                                                // If either date picker is empty, every mandate
                                                // fails.
                                                if (dpMandatDu.getValue() != null && dpMandatAu.getValue() != null) {
                                                    // A mandate passes when it was signed on or after
                                                    // the start date and ends on or after the end date.
                                                    // For example, a mandate signed inside the range but
                                                    // ending before the end date fails unless
                                                    // cbProPlusGeres is ticked, which waives the
                                                    // end-date test.
                                                    boolean finMandat = mandat.getDateFinMandat().compareTo(dpMandatAu.getValue()) >= 0;
                                                    // si la checkbox proPlusGeres est cochée, on considère que date de fin de mandat
                                                    // est plus grande que celle saisie
                                                    if (cbProPlusGeres.isSelected()) {
                                                        finMandat = true;
                                                    }
                                                    // on vérifie que le mandat du_au soit compris entre les dates sélectionnées
                                                    mandatOk = mandat.getDateSignature().compareTo(dpMandatDu.getValue()) >= 0
                                                            && finMandat;


                                                } else {
                                                    // Leaving the loop on the first failing mandate
                                                    // means one bad mandate rejects the whole lot.
                                                    mandatOk = false;
                                                }

                                                if (!mandatOk) {
                                                    break;
                                                }
                                            }
                                            // un lot retenu dont les mandats passent le filtre de dates suffit
                                            if (mandatOk) {
                                                // Stops at the first matching lot whose mandates all
                                                // pass; otherwise the next lot is tried.
                                                break;
                                            }
                                        }

                                        // An owner is shown only if all four tests hold. Index 0
                                        // waives the e-mail test, "Tous" waives the regroupement
                                        // test, and "Toutes" waives the city test.
                                        return (mailOk || cbxEmail.getSelectionModel().getSelectedIndex() == 0)
                                        && mandatOk
                                        && (regroupementOk || cbxRegroupement.getValue().equals("Tous"))
                                        && (proprio.getVille().equals(cbxVille.getValue()) || cbxVille.getValue().equals("Toutes"));
                                    }
                                }));

        // A SortedList cannot be reordered by the table directly, so its comparator is bound to
        // the table's comparator to keep column-header sorting working.
        sortedListProprio.comparatorProperty().bind(tvMailingProprietaire.comparatorProperty());
        tvMailingProprietaire.setItems(sortedListProprio);
    }

}
