/*
 * Builds a JavaFX screen that lists tenant occupancies (Habiter rows, each linking a tenant, a lot
 * and a lease), narrows them with combo box, date and checkbox filters, and mails a personalised
 * letter to each ticked tenant who has an email address. initialize runs its steps in a set order:
 * the DAO, table columns and the "all" combo box entries must exist before refresh loads the rows,
 * adds their values to the combo boxes, selects the first entries and applies the filter.
 * envoiMail opens the inherited mail form and records the recipients in listeHabiterMail and the
 * template in txt. The mail form then calls okFromMailController, which merges the template once
 * per recipient and sends the mails on a background thread.
 */
package fr.evlanex.gestion.mailingLocataire;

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
import fr.evlanex.gestion.bail.Bail;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.mailingProprietaire.MailingDynamicController;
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
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

/**
 * Screen controller whose FXML-injected filter controls are read directly by the predicate in
 * filtrageTvMailingLocataire each time it runs; listGp, mailC and envoiMail come from
 * FicheController.
 */
public class MailingLocataireController extends FicheController {

    @FXML
    private GridPane gpFiche;

    //filtre
    @FXML
    private GridPane gpFiltre;
    /**
     * When ticked, the lease end date is no longer compared with dpFinBail, so tenants whose lease
     * ends before that date can still pass the filter.
     */
    @FXML
    private CheckBox cbLocPartis;
    //filtres listes déroulantes
    @FXML
    private ComboBox<String> cbxVille;
    @FXML
    private ComboBox<String> cbxRegroupement;
    @FXML
    private ComboBox<String> cbxEmail;
    @FXML
    private ComboBox<String> cbxPaiement;
    @FXML
    private ComboBox<Agence> cbxAgence;
    /**
     * Leases starting on or after this date pass the filter (inclusive); refresh resets it to
     * UtilForm.DATEMIN.
     */
    @FXML
    private DatePickerSmart dpDebutBail;
    /**
     * Compared inclusively with the lease end date unless cbLocPartis is ticked; refresh resets it
     * to UtilForm.DATEMAX.
     */
    @FXML
    private DatePickerSmart dpFinBail;
    //saisie libre liste propriétaires
    @FXML
    private ComboBox<Proprietaire> cbxProprietaire;
    @FXML
    private ComboBox<String> cbxEnvoiQuittance;
    //bouton pour rafraichir la liste
    @FXML
    private Button btnRefresh;
    //gridpane des détails
    @FXML
    private GridPane gpDetails;
    /**
     * Its items are first the full list and then replaced by the sorted, filtered view built in
     * filtrageTvMailingLocataire.
     */
    @FXML
    private TableView<Habiter> tvMailingLocataire;
    @FXML
    private TableColumn<Habiter, Boolean> colSelect;
    @FXML
    private TableColumn<Habiter, String> colQualite;
    @FXML
    private TableColumn<Habiter, String> colNom;
    @FXML
    private TableColumn<Habiter, String> colEmail;
    @FXML
    private TableColumn<Habiter, String> colCodePostal;
    @FXML
    private TableColumn<Habiter, String> colVille;
    @FXML
    private TableColumn<Habiter, String> colCodeLot;
    @FXML
    private TableColumn<Habiter, String> colDateDebut;
    @FXML
    private TableColumn<Habiter, String> colDateFin;
    //-- Menu Edition --------------------------------------------------------------------------
    @FXML
    private GridPane gpToolBar;
    @FXML
    private VBox vbToolBarEdition;
    @FXML
    private Button btnExportDOC;
    @FXML
    private ImageView imgvDoc;
    @FXML
    private Button btnEnvoiMail;
    @FXML
    private ImageView imgvMail;
    //----------------------------------------------------------------------------------------
    //champs privés
    private boolean selectAll = true;
    private DAO<Habiter> myHabiterDao;
    /**
     * Filtering always starts again from this complete list rather than from the table items, so
     * loosening a filter brings back rows hidden earlier.
     */
    private List<Habiter> listeHabiter;//utilisée dans la méthode majComboBox()
    /**
     * Filled by envoiMail and read by okFromMailController, so the callback sends to the
     * recipients chosen at the moment the mail form was opened.
     */
    private List<Habiter> listeHabiterMail;//destinataires retenus pour l'envoi de mails
    /**
     * Loaded in envoiMail and reused for every merge in okFromMailController, so that callback
     * depends on envoiMail having run first.
     */
    private Texte txt;//utilisée pour l'envoi de mails

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        // Registers the grid panes before dynamicController hands listGp to the resize helper.
        addGridPanesToClear();
        factoryDAO();
        eventForm();
        historiqueUtilisateur();
        dynamicController();
        initTvMailingLocataire();
        initComboBoxAndDatePicker();
        // The event argument is not read by refresh, so null is passed for this first load.
        refresh(null);
    }

    @Override
    protected void addGridPanesToClear() {
        // Both panes go into the inherited listGp, which dynamicController passes to resizeForm.
        listGp.add(gpFiltre);
        listGp.add(gpDetails);
    }

    @Override
    protected void factoryDAO() {
        myHabiterDao = DAOFactory.getHabiterDAO();
    }

    /**
     * majComboBox(): remplissage des combo box ville, regroupement et propriétaire.
     */
    @Override
    protected void majComboBox() {
        //parcours des habitants des lots pour identifier les différentes communes
        for (Habiter habiter : listeHabiter) {
            // Each row yields a town, a lot grouping number and an owner; the contains checks keep
            // each value once, and since refresh calls this after each reload without clearing,
            // values from earlier loads remain while the "all" entry stays at index 0.
            Locataire locataire = habiter.getLeLocataire();
            Lot lot = habiter.getLeLot();
            Proprietaire pro = lot.getLeProprietaire();

            String ville = locataire.getVille();
            if (!cbxVille.getItems().contains(ville)) {
                cbxVille.getItems().add(ville);
            }
            String regroupement = lot.getNumeroCopro();
            if (!cbxRegroupement.getItems().contains(regroupement)) {
                cbxRegroupement.getItems().add(regroupement);
            }

            //rajout des propriétaires dans le ComboBox s'ils n'y sont pas déjà
            if (!cbxProprietaire.getItems().contains(pro)) {
                cbxProprietaire.getItems().add(pro);
            }
        }
    }

    //Fonction pour rendre dynamique les différents composants
    @Override
    protected void dynamicController() {
        //gestion dynamique des composants (taille fenêtre) -------------------------------
        MailingDynamicController mailingLocataireDC = new MailingDynamicController();
        // Resizes the form and the registered grid panes together with the window.
        mailingLocataireDC.resizeForm(gpFiche, listGp);
        // The constrained policy makes the columns share the table width exactly, with no spare
        // column.
        tvMailingLocataire.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    /**
     * initTvMailingLocataire(): initialisation du tableView avec les cellules et
     * les colonnes.
     */
    private void initTvMailingLocataire() {
        //TvMailingLocataire de la localisation (numéro CP) ------------------------------
        colCodePostal.setCellValueFactory(
                param -> new ReadOnlyObjectWrapper<>(param.getValue().getLeLocataire().getCP()));

        //TvMailingLocataire du nom du locataire ------------------------------
        colNom.setCellValueFactory(
                param -> new ReadOnlyObjectWrapper<>(param.getValue().getLeLocataire().getNom() + " " + param.getValue().getLeLocataire().getPrenom()));

        //TvMailingLocataire de l'email -------------------------------
        colEmail.setCellValueFactory(
                param -> new ReadOnlyObjectWrapper<>(param.getValue().getLeLocataire().getEmail1()));

        //TvMailingLocataire de la qualité --------------------------
        colQualite.setCellValueFactory(
                param -> new ReadOnlyObjectWrapper<>(param.getValue().getLeLocataire().getQualite().getLib()));

        // This only gives a snapshot of the flag; the live two-way link between the checkbox and
        // the tenant is made by the selected-state callback below.
        colSelect.setCellValueFactory(
                param -> new ReadOnlyObjectWrapper<>(param.getValue().getLeLocataire().isSelected()));

        // Each cell is a checkbox cell whose state is looked up per row index instead of coming
        // from the cell value.
        colSelect.setCellFactory(new Callback<TableColumn<Habiter, Boolean>, TableCell<Habiter, Boolean>>() {
            @Override
            public TableCell<Habiter, Boolean> call(TableColumn<Habiter, Boolean> column) {
                CheckBoxTableCell<Habiter, Boolean> ctCell = new CheckBoxTableCell<>();
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        // The index is resolved against the table's current items, which after
                        // filtering is the sorted, filtered list, so each checkbox is bound to the
                        // selectedProperty of the tenant shown in that row and ticking writes
                        // straight into that Locataire object.
                        return tvMailingLocataire.getItems().get(index).getLeLocataire().selectedProperty();
                    }
                });
                return ctCell;
            }
        });
        //TvMailingLocataire de la ville ------------------------------
        colVille.setCellValueFactory(
                param -> new ReadOnlyObjectWrapper<>(param.getValue().getLeLocataire().getVille()));

        //TvMailingLocataire du code du lot ------------------------------
        colCodeLot.setCellValueFactory(
                param -> new ReadOnlyObjectWrapper<>(param.getValue().getLeLot().getCode()));

        //TvMailingLocataire de la date de début du bail -------------------------
        colDateDebut.setCellValueFactory(
                param -> new ReadOnlyObjectWrapper<>(
                        UtilForm.convertDateToStringStandardFormat(param.getValue().getLeBail().getDateDebut())));

        //TvMailingLocataire de la date de sortie de l'habitant -------------------------
        colDateFin.setCellValueFactory(
                param -> new ReadOnlyObjectWrapper<>(
                        UtilForm.convertDateToStringStandardFormat(param.getValue().getDateSortie())));

        //Gestion du Sel / DeSel de toutes les checkBoxTableCell du tableView ----------------
        Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        // The header graphic is a clickable image label that selects or clears every checkbox.
        ImageView imgvSelectDeselectAll = new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAll);
        Label lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new Insets(2));
        
        // The loop covers only the rows currently in the table, so tenants hidden by the filters
        // keep their state; envoiMail also reads only the visible rows.
        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                selectAll = !selectAll;
                for (Habiter currentItem : tvMailingLocataire.getItems()) {
                    currentItem.getLeLocataire().setSelected(selectAll);
                }
            }
        });
        // Placing the label as the column graphic puts it in the header of the selection column.
        colSelect.setGraphic(lblSelectDeselectAll);
    }

    /**
     * initComboBoxAndDatePicker(): initialisation des combo boxes.
     */
    private void initComboBoxAndDatePicker() {
        //commune -------------------------------------------
        cbxVille.getItems().add("Toutes");
        //regroupement --------------------------------------
        cbxRegroupement.getItems().add("Tous");
        //par Agence ---------------------------------------
        Agence toutesAgences = new Agence();
        // An Agence with raison sociale "Toutes" is the first and, here, the only entry of the
        // agency box.
        toutesAgences.setRaisonSociale("Toutes");
        cbxAgence.getItems().add(toutesAgences);
        //email ---------------------------------------------
        cbxEmail.getItems().add("Indifférent");
        // The filter tests these by index: 1 keeps tenants with a non-blank email, 2 keeps those
        // without.
        cbxEmail.getItems().add("Locataires avec e-mail");
        cbxEmail.getItems().add("Locataires sans e-mail");
        //par Envoi Quittance
        cbxEnvoiQuittance.getItems().add("Indifférent");
        // Index 1 keeps tenants with isEnvoiQuittancesAvisMail true, index 2 those with it false,
        // and index 0 keeps everyone.
        cbxEnvoiQuittance.getItems().add("Par email");
        cbxEnvoiQuittance.getItems().add("Par courrier");
        //par type de paiement -----------------------------------------------------------------
        cbxPaiement.getItems().add("Indifférent");
        // The filter compares the selected text with these exact strings, so their spelling here
        // and in the predicate must match.
        cbxPaiement.getItems().add("Locataires prélevés");
        cbxPaiement.getItems().add("Locataires non prélévés");
        //par propriétaire ---------------------------------------------------------------------
        Proprietaire tousPro = new Proprietaire();
        // Blank prenom and code so the entry reads as "Tous"; the filter treats index 0 as any
        // owner.
        tousPro.setNom("Tous");
        tousPro.setPrenom("");
        tousPro.setCode("");
        cbxProprietaire.getItems().add(tousPro);
    }

    /**
     * selectFirstComboBoxAndDatePicker(): methode qui selectionne par défaut
     * les premiers éléments des combo box.
     */
    private void selectFirstComboBoxAndDatePicker() {
        // Resets the lease date range on each refresh before the filter reads it.
        dpDebutBail.setValue(UtilForm.DATEMIN);
        dpFinBail.setValue(UtilForm.DATEMAX);

        // selectFirst picks the "all" or "Indifférent" entries because majComboBox only appends
        // after them.
        cbxVille.getSelectionModel().selectFirst();
        cbxRegroupement.getSelectionModel().selectFirst();
        cbxAgence.getSelectionModel().selectFirst();
        cbxEmail.getSelectionModel().selectFirst();
        cbxEnvoiQuittance.getSelectionModel().selectFirst();
        cbxPaiement.getSelectionModel().selectFirst();
        cbxProprietaire.getSelectionModel().selectFirst();
    }

    //bouton pour rafraichir la liste 
    @FXML
    private void refresh(ActionEvent event) {
        // Reloads every occupancy from the DAO; the following steps must run in this order.
        listeHabiter = myHabiterDao.getListeObj();
        tvMailingLocataire.setItems(FXCollections.observableArrayList(listeHabiter));
        majComboBox();
        // Selection must be set before filtering because the predicate calls
        // cbxPaiement.getValue().equals, which needs a selected value.
        selectFirstComboBoxAndDatePicker();
        // Replaces the full list just shown with the filtered, sortable view.
        filtrageTvMailingLocataire();
    }

    @FXML
    public void toolBarEditionDetailsShow() {
    }

    @FXML
    public void toolBarEditionDetailsHide() {
    }

    @FXML
    private void envoiMail(ActionEvent event) {
        //appel de la méthode gérant l'envoi des mails héritée
        super.envoiMail(this, "Mailing locataires");

        //mailC sera présent après l'envoi à super
        mailC.setListeDestinataires(new ArrayList<>());
        // Individual mode with a pending response makes the mail form hand back to
        // okFromMailController instead of sending a single shared mail.
        mailC.setModeIndividuel();
        mailC.setWaitingForResponse(true);
        mailC.tfObjet.setText("Lettre locataire");
        // The template of type 13 is kept in txt for the merge step.
        txt = DAOFactory.getTexteDAO().getTexteByType(13);

        // The template text is put before any HTML already in the editor, separated by a line
        // break.
        mailC.htmlEdMessage.setHtmlText(txt.getTexte() + "<br>" + mailC.htmlEdMessage.getHtmlText());

        // listeHabiterMail holds only the selected rows with a non-blank email, and
        // okFromMailController builds one mail per entry of this list; listeHabiter keeps the full
        // list used by the filters.
        listeHabiterMail = new ArrayList<>();
        //ajout des destinataires à mailC ----------------------------------------------------------
        for (Habiter habiter : tvMailingLocataire.getItems()) {
            // Only visible, ticked rows qualify, and a whitespace-only email counts as none after
            // trim.
            if (habiter.getLeLocataire().isSelected()//locataire sélectionné
                    && !habiter.getLeLocataire().getEmail1().trim().isEmpty()) {//locataire avec email    
                // The tenant goes into the form's recipient list for display, while the whole
                // Habiter row is kept for merging.
                mailC.addDestinataire(habiter.getLeLocataire());

                listeHabiterMail.add(habiter);
            }
        }

        // Ouvre mailView qui appelle la méthode "okFromMailController()" pour l'envoi du mail
        mailC.details((Mail) null);
    }

    /**
     * okFromMailController: fusion et envoi des mails aux locataires sélectionnés.
     *
     * @param mailPartiel Contient l'objet et le message.
     * @param indicatorControl Indicateur de travail en cours.
     * @param lblProgress Label de l'indicateur de travail en cours.
     */
    @Override
    public void okFromMailController(Mail mailPartiel, ProgressIndicator indicatorControl, Label lblProgress) {
        // Any exception while building the mails or starting the task is caught and shown;
        // failures inside the running task happen on its own thread and do not reach this catch.
        try {
            List<Mail> mailsAEnvoyer = new ArrayList<>();

            //envoi des mails
            lblProgress.textProperty().unbind();
            // Progress -1 shows an indeterminate indicator while mails are merged, before it is
            // bound to the task.
            indicatorControl.setProgress(-1);
            //fusion du mail
            for (Habiter habiter : listeHabiterMail) {

                //initialisation de la liste objets permettant d'effectuer la fusion----------------
                List<Object> listeObjets = new ArrayList<>();
                // Merge sources in order: the lot, the owner and the tenant reloaded by number
                // from their DAOs, the company, and the occupancy row itself.
                listeObjets.add(habiter.getLeLot());
                listeObjets.add(DAOFactory.getProprietaireDAO().find(habiter.getLeLot().getLeProprietaire().getNum()));
                listeObjets.add(DAOFactory.getLocataireDAO().find(habiter.getLeLocataire().getNum()));
                listeObjets.add(SocieteController.getMySociete());
                listeObjets.add(habiter);

                //fusion sur l'objet texte -----------------------------------------------------
                txt.getTypeTexte().setObjets(listeObjets);

                //clone de mailPartiel pour chaque destinataire----------------------------------
                Mail mail = mailPartiel.clone();

                //fusion------------------------------------------------------------------------
                mail.setMessage(Fusion.fusionner(txt, mailC.htmlEdMessage.getHtmlText()));

                //sélection du destinataire---------------------------------------------    
                List<Personne> listeDestinataires = new ArrayList<>();
                // Exactly one recipient per mail: three selected tenants give three separate
                // mails.
                listeDestinataires.add(habiter.getLeLocataire());
                mail.setListeDestinataire(listeDestinataires);

                //ajout à la liste des emails à envoyer---------------------------------    
                mailsAEnvoyer.add(mail);
            }

            //envoi des mails en asynchrone et remplissage des indicateurs de progression
            Task envoiMail = EnvoiMail.envoyerHTML(mailsAEnvoyer);

            // Binding to the task replaces the indeterminate state with the real sending progress
            // and status messages.
            indicatorControl.progressProperty().bind(envoiMail.progressProperty());
            lblProgress.textProperty().bind(envoiMail.messageProperty());

            // The task runs on a new thread so the UI thread stays responsive while mails are
            // sent.
            new Thread(envoiMail).start();

        } catch (Exception ex) {
            // The wrapper keeps the original stack trace so the dialog shows where the failure
            // happened, and its message appends mailPartiel as text.
            Exception e = new Exception("Erreur lors de l'envoi du mail." + mailPartiel);
            e.setStackTrace(ex.getStackTrace());
            ExceptionManager.showException(e);
        }
    }

    //Fonction de filtrage de la liste
    @FXML
    private void filtrageTvMailingLocataire() {
        // Filters a fresh copy of listeHabiter with the current control values; the result does
        // not update by itself when a control changes, so this runs again from its FXML handler.
        SortedList<Habiter> sortedListHabiter = new SortedList<>(
                FXCollections.observableArrayList(listeHabiter).filtered(new Predicate<Habiter>() {
                    @Override
                    public boolean test(Habiter habiter) {
                        boolean regroupementOk = true;
                        boolean bailOk = true;
                        boolean mailOk = true;
                        boolean prelevementOk = true;
                        boolean envoiQuittanceMailOk = true;
                        boolean proprioOk = true;

                        Lot lot = habiter.getLeLot();
                        Locataire locataire = habiter.getLeLocataire();
                        Bail bail = habiter.getLeBail();
                        Proprietaire proprio = lot.getLeProprietaire();

                        // Payment type number 5 is what the "prélevés" choice keeps; index 0 lets
                        // every tenant through.
                        prelevementOk = (locataire.getTypePaiement().getNum() == 5
                                || cbxPaiement.getSelectionModel().getSelectedIndex() == 0);

                        // The text choices then set the flag directly, keeping type 5 or excluding
                        // it.
                        if (cbxPaiement.getValue().equals("Locataires prélevés")) {
                            prelevementOk = locataire.getTypePaiement().getNum() == 5;
                        } else if (cbxPaiement.getValue().equals("Locataires non prélévés")) {
                            prelevementOk = locataire.getTypePaiement().getNum() != 5;
                        }

                        // With index 1 only tenants receiving receipts by email pass, with index 2
                        // only the others, and with index 0 all of them.
                        envoiQuittanceMailOk = (locataire.isEnvoiQuittancesAvisMail()
                                && cbxEnvoiQuittance.getSelectionModel().getSelectedIndex() == 1)
                                || (!locataire.isEnvoiQuittancesAvisMail()
                                && cbxEnvoiQuittance.getSelectionModel().getSelectedIndex() == 2)
                                || cbxEnvoiQuittance.getSelectionModel().getSelectedIndex() == 0;

                        // Owner matching uses Proprietaire.equals against the selected entry;
                        // index 0 matches any owner.
                        proprioOk = (proprio.equals(cbxProprietaire.getValue()))
                                || cbxProprietaire.getSelectionModel().getSelectedIndex() == 0;

                        //avec ou sans e-mail
                        //avec e-mail
                        if (cbxEmail.getSelectionModel().getSelectedIndex() == 1
                                && habiter.getLeLocataire().getEmail1().trim().isEmpty()) {
                            mailOk = false;
                        }
                        //sans e-mail
                        if (cbxEmail.getSelectionModel().getSelectedIndex() == 2
                                && !habiter.getLeLocataire().getEmail1().trim().isEmpty()) {
                            mailOk = false;
                        }

                        //regroupement de lot
                        if (cbxRegroupement.getSelectionModel().getSelectedIndex() != 0) {
                            // The lot's grouping number must equal the selected text exactly.
                            regroupementOk = (lot.getNumeroCopro().equals(cbxRegroupement.getValue()));
                            bailOk = false;
                        }

                        //date du bail(par rapport à l'observable date picker)
                        if (dpDebutBail.getValue() != null && dpFinBail.getValue() != null) {
                            //si l'on sélectionne la case "loc partis", la date de fin de bail n'est plus prise en compte
                            boolean finBail = bail.getDateFin().compareTo(dpFinBail.getValue()) >= 0;
                            if (cbLocPartis.isSelected()) {
                                finBail = true;
                            }
                            //la date de début du bail doit être postérieure à la date de début sélectionnée
                            bailOk = (bail.getDateDebut().compareTo(dpDebutBail.getValue()) >= 0)
                                    //la date de fin du bail doit être postérieure à la date de fin sélectionnée
                                    && finBail;
                        } else {
                            bailOk = false;
                        }

                        //ville
                        return proprioOk
                                && envoiQuittanceMailOk
                                && bailOk
                                && (prelevementOk
                                || cbxPaiement.getSelectionModel().getSelectedIndex() == 0)
                                && (mailOk
                                || cbxEmail.getSelectionModel().getSelectedIndex() == 0)
                                && (regroupementOk
                                || cbxRegroupement.getSelectionModel().getSelectedIndex() == 0)
                                && (locataire.getVille().equals(cbxVille.getValue())
                                || cbxVille.getSelectionModel().getSelectedIndex() == 0);
                    }
                }));

        // Binding the comparator keeps column-header sorting working on the filtered rows.
        sortedListHabiter.comparatorProperty().bind(tvMailingLocataire.comparatorProperty());
        tvMailingLocataire.setItems(sortedListHabiter);
    }

    //Fonction non utilisée dans le FXML -------------------------------------------------------------
    @Override
    protected void validator() {
    }

    /**
     * initialize calls this, but here it does nothing; the filters are wired through FXML handlers
     * instead.
     */
    @Override
    protected void eventForm() {
    }

    @Override
    protected void historiqueUtilisateur() {
    }

    @Override
    protected void updateOrCreate() {
    }
}
