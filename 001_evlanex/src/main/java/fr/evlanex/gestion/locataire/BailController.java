/*
 * Binds the lease section of a tenant form to the Bail held here and to the Locataire, Habiter and
 * TypeBail objects shared through the parent LocataireController. init fills the lease-type and
 * revision-month lists and registers the start-date check. details copies model values into the
 * widgets, and majObj copies them back into the same objects. afficherMoisQuittancementEtIndices
 * rebuilds the billing-period list in the sibling quittancement controller and both index lists
 * from the selected lease type. Other handlers look up the lot's previous occupant, align the
 * index selections with the start date, and request an inventory PDF export through ApiController.
 */
package fr.evlanex.gestion.locataire;

import fr.evlanex.api.Controller.ApiController;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.bail.Bail;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.indice.Indice;
import fr.evlanex.gestion.parametre.TypeBail;
import fr.evlanex.gestion.periode.Periode;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class BailController {

    // ComboBox
    @FXML
    public ComboBox<TypeBail> cbxTypeBail;
    // DatePicker
    @FXML
    public DatePickerSmart dpSignatureBail;
    @FXML
    public DatePickerSmart dpDebutBail;
    @FXML
    public DatePickerSmart dpFinBail;
    @FXML
    public TextFieldLimited tfPeriodiciteAnnuelleRevision;
    // ComboBox
    @FXML
    public ComboBox cbxMoisRevision;
    // TextField
    @FXML
    public TextFieldLimited tfAnneeDerniereRevision;
    // ComboBox
    @FXML
    public ComboBox<Indice> cbxDernierIndice;
    @FXML
    public ComboBox<Indice> cbxIndiceEntree;
    // TextField
    @FXML
    public TextFieldLimited tfLoyerEntree;
    @FXML
    public TextFieldLimited tfLoyerActuel;
    // CheckBox
    @FXML
    public CheckBox cbNoReviserLoyer;
    @FXML
    public CheckBox cbReviserDG;
    @FXML
    public CheckBox cbEtudiant;
    // TextField
    @FXML
    public TextFieldLimited tfDGPro;
    // TextField
    @FXML
    public TextFieldLimited tfDGAge;

    // Label
    @FXML
    public Label lblLocPrecedent;
    // Button
    @FXML
    public Button btnLocPrecedent;
    // ImageView
    @FXML
    public ImageView imgvReset;
    // TextField
    @FXML
    public TextFieldLimited tfLoyerPrecedent;
    // DatePicker
    @FXML
    public DatePickerSmart dpDebutBailPrecedent;
    @FXML
    public DatePickerSmart dpDernierRegPrecedent;
    @FXML
    public DatePickerSmart dpRelance;

    // GridPane
    @FXML
    public GridPane gpLocataire;

    // External controller
    public LocataireController locataireController;

    /**
     * Lease being edited; it must be assigned before details or majObj run, since both dereference
     * it without checks.
     */
    public Bail myBail;
    /**
     * Entry and latest index. details reads them from the parent's myHabiter, and majObj reads
     * them from the combo boxes and writes them back to it.
     */
    public Indice myIndiceEntree;
    public Indice myDernierIndice;

    /**
     * Call once after FXML injection. locataireController must be set before the start-date picker
     * fires, because the handler registered by eventForm reads it.
     */
    public void init() {
        // Initialize ComboBox
        // CBX Type bail
        ObservableList cbxData = FXCollections
                .observableArrayList(DAOFactory.getTypeBailDAO().getListeObj());
        this.cbxTypeBail.setItems(cbxData);
        // Leaves a type selected so afficherMoisQuittancementEtIndices has one to read; that
        // method reads the lease type's billing period and index type from this selection.
        this.cbxTypeBail.getSelectionModel().selectFirst();

        // --------------- CBX Mois revision -----------------------
        List<String> listMoisRevision = new ArrayList<>();
        // Twelve month names in calendar order. majObj stores the selected name as a string and
        // details selects by the string read back from the tenant, so stored values only match an
        // entry when spelled exactly like these, e.g. "Aout" without an accent.
        listMoisRevision.add("Janvier");
        listMoisRevision.add("Février");
        listMoisRevision.add("Mars");
        listMoisRevision.add("Avril");
        listMoisRevision.add("Mai");
        listMoisRevision.add("Juin");
        listMoisRevision.add("Juillet");
        listMoisRevision.add("Aout");
        listMoisRevision.add("Septembre");
        listMoisRevision.add("Octobre");
        listMoisRevision.add("Novembre");
        listMoisRevision.add("Décembre");
        ObservableList dataMoisRevision = FXCollections.observableArrayList(listMoisRevision);
        this.cbxMoisRevision.setItems(dataMoisRevision);
        this.cbxMoisRevision.getSelectionModel().selectFirst();

        // Define all event required with form
        eventForm();
    }

    /**
     * Warns but does not block: if the chosen start date is before the last date the Habiter DAO
     * returns for the parent's lot and tenant, an error is shown in the parent's shared label. A
     * valid date clears the label. For example, a start one day before that date shows the
     * message, and the same day clears it.
     */
    public void eventForm() {
        this.dpDebutBail.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Clearing the picker gives a null value; the check is then skipped and any
                // previous message stays.
                if (dpDebutBail.getValue() != null) {
                    // Verification d'incohérence ...
                    LocalDate lastDate = DAOFactory.getHabiterDAO().getLastDate(locataireController.myLot,
                            locataireController.myLocataire);
                    // A null lastDate means nothing is recorded for this lot and tenant, so any
                    // start date is accepted.
                    if (lastDate != null && dpDebutBail.getValue().compareTo(lastDate) < 0) {
                        locataireController.lblError.setText("Impossible de saisir une date de début de bail antérieure à la date de disponibilité du lot.");
                    } else {
                        locataireController.lblError.setText("");
                    }
                }
            }
        });
    }

    /**
     * Fills the widgets from myBail and the parent's myLocataire and myHabiter, so all three must
     * be loaded first. Signature and previous-tenant dates equal to UtilForm.DATEMIN, and end and
     * reminder dates equal to UtilForm.DATEMAX, are shown as empty pickers. The agency deposit is
     * fetched from the Locataire DAO rather than read from the tenant object.
     */
    public void details() {
        // ----------- Bail ------------
        this.dpSignatureBail
                .setValue(((myBail.getDateSignature().equals(UtilForm.DATEMIN)) ? null : myBail.getDateSignature()));
        this.dpDebutBail.setValue(myBail.getDateDebut());
        this.dpFinBail.setValue(((myBail.getDateFin().equals(UtilForm.DATEMAX)) ? null : myBail.getDateFin()));
        this.dpRelance
                .setValue(((myBail.getDateRelance().equals(UtilForm.DATEMAX)) ? null : myBail.getDateRelance()));
        // ----------- Bail / (Bail / TypeBail) -----------
        this.locataireController.myTypeBail = myBail.getLeTypeBail();
        // The type must be selected before afficherMoisQuittancementEtIndices runs, because that
        // method builds the period and index lists from this combo box's selection.
        this.cbxTypeBail.getSelectionModel().select(this.locataireController.myTypeBail);
        // ---------------- Locataire ---------------------
        this.cbxMoisRevision.getSelectionModel().select(this.locataireController.myLocataire.getMoisRevision());
        this.tfPeriodiciteAnnuelleRevision
                .setText(Integer.toString(locataireController.myLocataire.getPeriodiciteAnnuelleRevision()));
        this.tfAnneeDerniereRevision
                .setText(Integer.toString(locataireController.myLocataire.getAnneeDerniereRevision()));
        this.cbNoReviserLoyer.setSelected(locataireController.myLocataire.isNoReviserLoyer());
        this.cbReviserDG.setSelected(locataireController.myLocataire.isRevisionDepotGarantie());
        this.cbEtudiant.setSelected(locataireController.myLocataire.isEtudiant());
        this.tfDGPro
                .setText(UtilForm.convertBigDecimalComptaToString(this.locataireController.myLocataire.getDepotGarantiePro()));
        this.tfDGAge.setText(UtilForm
                .convertBigDecimalComptaToString(
                DAOFactory.getLocataireDAO().getDGAgence(this.locataireController.myLocataire)));
        this.tfLoyerActuel
                .setText(UtilForm.convertBigDecimalComptaToString(this.locataireController.myLocataire.getLoyerActuel()));

        // Habiter
        tfLoyerEntree.setText(UtilForm.convertBigDecimalComptaToString(this.locataireController.myHabiter.getLoyerEntree()));
        // ---------- Locataire / Lot champs spécifiques -------------
        lblLocPrecedent.setText(this.locataireController.myLocataire.getLocPrecedent());
        tfLoyerPrecedent.setText(
                UtilForm.convertBigDecimalComptaToString(this.locataireController.myLocataire.getLoyerLocPrecedent()));
        dpDebutBailPrecedent
                .setValue(this.locataireController.myLocataire.getDateDebutBailLocPrecedent().equals(UtilForm.DATEMIN)
                        ? null
                        : this.locataireController.myLocataire.getDateDebutBailLocPrecedent());
        dpDernierRegPrecedent.setValue(this.locataireController.myLocataire.getDateDernierReglementLocPrecedent().equals(
                UtilForm.DATEMIN) ? null
                        : this.locataireController.myLocataire.getDateDernierReglementLocPrecedent());
        // ---------- Indices ---------------
        afficherMoisQuittancementEtIndices();
        // These selections must come after afficherMoisQuittancementEtIndices, which replaces both
        // index lists and selects their first items. Selecting earlier would lose the saved
        // indices.
        this.myIndiceEntree = this.locataireController.myHabiter.getlIndiceEntree();
        this.myDernierIndice = this.locataireController.myHabiter.getLeDernierIndice();
        this.cbxIndiceEntree.getSelectionModel().select(myIndiceEntree);
        this.cbxDernierIndice.getSelectionModel().select(myDernierIndice);
    }

    /**
     * Writes every widget back into the shared objects, as the reverse of details. Empty pickers
     * produce null dates, which are stored as they are; nothing here converts them back to DATEMIN
     * or DATEMAX. Amounts and integers go through the UtilForm text converters.
     */
    public void majObj() {
        // ---------------- Locataire ---------------------
        this.locataireController.myLocataire.setMoisRevision(this.cbxMoisRevision.getSelectionModel().getSelectedItem().toString());
        this.locataireController.myLocataire.setPeriodiciteAnnuelleRevision(UtilForm.convertTextToInt(tfPeriodiciteAnnuelleRevision.getText()));
        this.locataireController.myLocataire.setAnneeDerniereRevision(UtilForm.convertTextToInt(tfAnneeDerniereRevision.getText()));
        this.locataireController.myLocataire.setNoReviserLoyer(cbNoReviserLoyer.isSelected());
        this.locataireController.myLocataire.setRevisionDepotGarantie(cbReviserDG.isSelected());
        this.locataireController.myLocataire.setEtudiant(cbEtudiant.isSelected());
        this.locataireController.myLocataire.setDepotGarantiePro(UtilForm.convertStringToBigDecimalCompta(tfDGPro.getText()));
        this.locataireController.myLocataire.setDepotGarantieAge(UtilForm.convertStringToBigDecimalCompta(tfDGAge.getText()));
        // ---------- Locataire / Lot champs spécifiques -------------
        this.locataireController.myLocataire.setLocPrecedent(this.lblLocPrecedent.getText());
        this.locataireController.myLocataire
                .setLoyerLocPrecedent(UtilForm.convertStringToBigDecimalCompta(this.tfLoyerPrecedent.getText()));
        this.locataireController.myLocataire.setDateDebutBailLocPrecedent(this.dpDebutBailPrecedent.getValue());
        this.locataireController.myLocataire.setDateDernierReglementLocPrecedent(this.dpDernierRegPrecedent.getValue());
        // Bail
        this.myBail.setDateSignature(this.dpSignatureBail.getValue());
        this.myBail.setDateDebut(this.dpDebutBail.getValue());
        this.myBail.setDateFin(this.dpFinBail.getValue());
        this.myBail.setDateRelance(this.dpRelance.getValue());
        // Habiter
        this.locataireController.myHabiter.setLoyerEntree(UtilForm.convertStringToBigDecimalCompta(tfLoyerEntree.getText()));
        // The current-rent field is saved as the Habiter's exit rent, not back into the tenant's
        // current rent.
        this.locataireController.myHabiter.setLoyerSortie(UtilForm.convertStringToBigDecimalCompta(tfLoyerActuel.getText()));
        // ---------- Indice -------------
        this.myIndiceEntree = this.cbxIndiceEntree.getSelectionModel().getSelectedItem();
        this.locataireController.myHabiter.setlIndiceEntree(myIndiceEntree);
        this.myDernierIndice = this.cbxDernierIndice.getSelectionModel().getSelectedItem();
        this.locataireController.myHabiter.setLeDernierIndice(myDernierIndice);
        // ----------- Bail / (Bail / TypeBail) -----------
        this.locataireController.myTypeBail = cbxTypeBail.getSelectionModel().getSelectedItem();
        this.myBail.setLeTypeBail(this.locataireController.myTypeBail);
    }

    // ----------------- Method ------------------------
    /**
     * Fonction qui remplit la combo box Mois de quittancement, cbxDernierIndice et
     * cbxIndiceEntree en fonction de la période de quittancement et du type indice
     * du type de bail.
     */
    @FXML
    public void afficherMoisQuittancementEtIndices() {
        // ----------------------- Mois de quittancement ------------------------
        List<Periode> listMoisQuittancement = new ArrayList<>();
        // Copies the current selection into the parent's shared type, so the parent and the lists
        // built below use the same lease type.
        this.locataireController.myTypeBail = this.cbxTypeBail.getSelectionModel().getSelectedItem();
        // Tout dépend de la périodicité du type de bail
        switch (this.locataireController.myTypeBail.getPeriodeQuittancement()) {
            // "Mensuel" gives one entry, "Trimestriel" three, "Semestriel" six, and any other
            // value all twelve months.
            case "Mensuel":
                listMoisQuittancement.add(Periode.MENSUEL);
                break;
            case "Trimestriel":
                listMoisQuittancement.add(Periode.TRIMESTRIEL1);
                listMoisQuittancement.add(Periode.TRIMESTRIEL2);
                listMoisQuittancement.add(Periode.TRIMESTRIEL3);
                break;
            case "Semestriel":
                listMoisQuittancement.add(Periode.SEMESTRIEL1);
                listMoisQuittancement.add(Periode.SEMESTRIEL2);
                listMoisQuittancement.add(Periode.SEMESTRIEL3);
                listMoisQuittancement.add(Periode.SEMESTRIEL4);
                listMoisQuittancement.add(Periode.SEMESTRIEL5);
                listMoisQuittancement.add(Periode.SEMESTRIEL6);
                break;
            default:
                listMoisQuittancement.add(Periode.JANVIER);
                listMoisQuittancement.add(Periode.FEVRIER);
                listMoisQuittancement.add(Periode.MARS);
                listMoisQuittancement.add(Periode.AVRIL);
                listMoisQuittancement.add(Periode.MAI);
                listMoisQuittancement.add(Periode.JUIN);
                listMoisQuittancement.add(Periode.JUILLET);
                listMoisQuittancement.add(Periode.AOUT);
                listMoisQuittancement.add(Periode.SEPTEMBRE);
                listMoisQuittancement.add(Periode.OCTOBRE);
                listMoisQuittancement.add(Periode.NOVEMBRE);
                listMoisQuittancement.add(Periode.DECEMBRE);
                break;
        }
        ObservableList dataMoisQuittancement = FXCollections
                .observableArrayList(listMoisQuittancement);
        // The period list is pushed into the sibling quittancement controller, which is reached
        // through the parent.
        this.locataireController.quittancementController.cbxMoisQuittancement.setItems(dataMoisQuittancement);
        // ----------------------- Indice ---------------------------------
        int typeIndiceNum = this.locataireController.myTypeBail.getLeTypeIndice().getNum();
        this.locataireController.updateCbxLinkedWithObj(cbxIndiceEntree, DAOFactory.getIndiceDAO(), typeIndiceNum);
        this.locataireController.updateCbxLinkedWithObj(cbxDernierIndice, DAOFactory.getIndiceDAO(), typeIndiceNum);
        // After refilling, the first entry of each list is selected, so earlier choices are not
        // kept. Callers that restore saved values must select them afterwards, as details does.
        this.locataireController.quittancementController.cbxMoisQuittancement.getSelectionModel().selectFirst();
        this.cbxIndiceEntree.getSelectionModel().selectFirst();
        this.cbxDernierIndice.getSelectionModel().selectFirst();
        // Périodicité
        if ("create".equals(this.locataireController.action)) {
            this.tfPeriodiciteAnnuelleRevision
                    .setText(Integer.toString(this.locataireController.myTypeBail.getPeriodiciteRevision()));
        }
    }

    @FXML
    private void getLocatairePrecedent() {
        // Runs only in "update" mode, where myHabiter already has a lot and a lease start date.
        // The Locataire DAO is asked for the occupancy that preceded that start on the same lot.
        if (this.locataireController.action.equals("update")) {
            // Récolter l'habitant précédent
            Habiter habiterLocPrecedent = DAOFactory.getLocataireDAO().getLocatairePrecedent(
                    this.locataireController.myHabiter.getLeLot().getNum(),
                    this.locataireController.myHabiter.getLeBail().getDateDebut());

            // If an occupancy is found, the label shows the tenant's last name, first name and
            // code. The rent field shows that occupancy's exit rent, and the dates show its lease
            // start and the tenant's last payment date. If none is found, the label reads
            // "Locataire inconnu" and the other fields are cleared.
            if (habiterLocPrecedent != null) {
                // Récupérer le locataire
                Locataire locPrecedent = DAOFactory.getLocataireDAO()
                        .find(habiterLocPrecedent.getLeLocataire().getNum());

                habiterLocPrecedent.setLeLocataire(locPrecedent);
                // Map
                lblLocPrecedent
                        .setText(locPrecedent.getNom() + " " + locPrecedent.getPrenom() + " (" + locPrecedent.getCode() + ")");
                tfLoyerPrecedent.setText(UtilForm.convertBigDecimalComptaToString(habiterLocPrecedent.getLoyerSortie()));
                dpDebutBailPrecedent.setValue(habiterLocPrecedent.getLeBail().getDateDebut());
                LocalDate dateDernierReglement = DAOFactory.getLocataireDAO().getDateDernierReglement(locPrecedent);
                dpDernierRegPrecedent.setValue(dateDernierReglement);
            } else {
                lblLocPrecedent.setText("Locataire inconnu");
                tfLoyerPrecedent.setText("");
                dpDebutBailPrecedent.setValue(null);
                dpDernierRegPrecedent.setValue(null);
            }
        }
    }

    /*
     * Méthode qui met à jour les combobox des indices selon la date de début du
     * bail en mode création.
     */
    public void majComboBoxIndices() {

        // Only acts in "create" mode. It needs a start date in dpDebutBail and at least one item
        // in cbxDernierIndice.
        if ("create".equals(this.locataireController.action)) {

            // Get date
            LocalDate dateSelected = this.dpDebutBail.getValue();
            // Month
            int monthSelected = dateSelected.getMonthValue();
            // Year
            int yearSelected = dateSelected.getYear();
            // Trimestre
            int trimestreSelected = (monthSelected + 2) / 3;

            // Construct indice associated
            Indice indice = new Indice();
            indice.setAnnee(yearSelected);
            indice.setTrimestre(trimestreSelected);

            // Item 0 of the latest-index list serves as the newest available index, which the
            // start quarter is compared against.
            Indice dernierIndice = this.cbxDernierIndice.getItems().get(0);

            // A start quarter after the newest index selects the first entries. Otherwise both
            // combo boxes select an Indice built from the start year and quarter; whether that
            // matches a list item depends on how Indice defines equality.
            if (indice.getAnnee() > dernierIndice.getAnnee()
                    || (indice.getAnnee() == dernierIndice.getAnnee() && indice.getTrimestre() > dernierIndice.getTrimestre())) {
                this.cbxDernierIndice.getSelectionModel().selectFirst();
                this.cbxIndiceEntree.getSelectionModel().selectFirst();
            } else {
                this.cbxDernierIndice.getSelectionModel().select(indice);
                this.cbxIndiceEntree.getSelectionModel().select(indice);
            }

        }

    }

    @FXML
    /*
     * Méthode qui appelle une API pour utiliser le générateur de PDF et exporter un
     * EDL
     */
    private void exportEdl() {
        // Prendre locataire et savoir si locataire est sortant ou pas
        Habiter myHabiter = new Habiter();
        // The occupancy is fetched with the current tenant's number and decides which kind of
        // inventory is exported.
        myHabiter = DAOFactory.getHabiterDAO().find(this.locataireController.myLocataire.getNum());

        // typeEdl is 0 when the exit date equals UtilForm.DATEMAX, meaning no exit is recorded,
        // and 1 when an exit date is set. It is passed to the export with the parent's lot, owner
        // and tenant.
        int typeEdl = 1;
        if (UtilForm.DATEMAX.equals(myHabiter.getDateSortie())) {
            typeEdl = 0;
        }

        ApiController apiController = new ApiController();
        apiController.exportFormLocataire(this.locataireController.myLot, this.locataireController.myProprio,
                this.locataireController.myLocataire, typeEdl);
    }
}
