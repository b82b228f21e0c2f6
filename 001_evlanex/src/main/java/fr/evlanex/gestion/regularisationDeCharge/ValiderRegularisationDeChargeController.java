/*
 * Lists the charge regularisations loaded from the DAO in a JavaFX table. The user ticks rows, and
 * the text field shows the sum of the ticked amounts. On validation, each ticked regularisation
 * produces either an accounting entry or a rent call, depending on the sign of its amount. It is
 * then marked valid and saved, and the table is reloaded. The list `listeReguls` is shared by the
 * table, the total and the validation. Because of that, `initialize` configures the columns before
 * `fillTvRegularisations` loads the data and computes the first total.
 */
package fr.evlanex.gestion.regularisationDeCharge;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.appelLoyer.Appel;
import fr.evlanex.gestion.appelLoyer.AppelLoyerComptaController;
import fr.evlanex.gestion.appelLoyer.LigneAppel;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.categorieRubrique.ListeCategorieRubrique;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

public class ValiderRegularisationDeChargeController extends FicheController {

    public TextField tfRecherche;
    public TableView<RegularisationDeCharge> tvRegularisations;
    public TableColumn<RegularisationDeCharge, Boolean> colSelect;
    public TableColumn<RegularisationDeCharge, String> colLocataire;
    public TableColumn<RegularisationDeCharge, Integer> colNumero;
    public TableColumn<RegularisationDeCharge, String> colDateDebut;
    public TableColumn<RegularisationDeCharge, String> colDateFin;
    public TableColumn<RegularisationDeCharge, String> colMontant;
    public TextField tfMontantTotal;

    private ImageView imgvSelectDeselectAllSelect;
    private Label lblSelectDeselectAllSelect;
    /**
     * Starts at true, so the first click on the header icon flips it to false and unticks every
     * row; the second click ticks them all again.
     */
    private Boolean selectAllSelect = true;

    /**
     * The list that `calculMontantTotal` and `valider` iterate, whatever the table currently
     * shows. A ticked row hidden by a search filter is therefore still counted and still
     * validated.
     */
    private List<RegularisationDeCharge> listeReguls = new ArrayList<>();

    /**
     * Kept in a field so the exact same listener instance can be removed and re-added on each
     * item's `selectedProperty`.
     */
    private final ChangeListener<Boolean> selectionListener = (observable, oldValue, newValue) -> calculMontantTotal();

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        initializeTvRegularisation();
        fillTvRegularisations();
    }

    /**
     * Ticking is handled by the mouse handler on each check-box cell rather than by table editing.
     * The header label gives an all/none toggle for the check-box column.
     */
    public void initializeTvRegularisation() {
        tvRegularisations.setEditable(false);

        colSelect.setCellFactory(new Callback<TableColumn<RegularisationDeCharge, Boolean>, TableCell<RegularisationDeCharge, Boolean>>() {
            @Override
            public TableCell<RegularisationDeCharge, Boolean> call(final TableColumn<RegularisationDeCharge, Boolean> column) {

                CheckBoxTableCell<RegularisationDeCharge, Boolean> ctCell = new CheckBoxTableCell<>();
                ctCell.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        // Acts on the row of the clicked cell; an empty cell does nothing.
                        RegularisationDeCharge regularisationDeCharge = ctCell.isEmpty() ? null : tvRegularisations.getItems().get(ctCell.getIndex());
                        if (regularisationDeCharge != null) {
                            regularisationDeCharge.setSelected(!regularisationDeCharge.isSelected());
                            calculMontantTotal();
                        }
                    }
                });
                // Binds each check box to its row's `selectedProperty`. This callback runs again
                // whenever a cell is reused for a row, so removing `selectionListener` before
                // adding it keeps at most one copy per item; otherwise the total would be
                // recomputed once per extra registration.
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        RegularisationDeCharge regularisationDeCharge = tvRegularisations.getItems().get(index);
                        if (regularisationDeCharge != null) {
                            regularisationDeCharge.selectedProperty().removeListener(selectionListener);
                            regularisationDeCharge.selectedProperty().addListener(selectionListener);
                        }
                        return (ObservableValue<Boolean>) tvRegularisations.getItems().get(index).selectedProperty();
                    }
                });
                return ctCell;
            }
        });

        // Displays the tenant as "code - nom prénom"; `rechercher` matches keywords against these
        // same three fields separately.
        colLocataire.setCellValueFactory(cellData -> {
            return new ReadOnlyStringWrapper(
                    cellData.getValue().getLocataire().getCode() + " - " +
                            cellData.getValue().getLocataire().getNom() + " " + cellData.getValue().getLocataire().getPrenom()
            );
        });

        colNumero.setCellValueFactory(cellData -> {
            return new ReadOnlyObjectWrapper(cellData.getValue().getNum());
        });

        colDateDebut.setCellValueFactory(cellData -> {
            return new ReadOnlyStringWrapper(UtilForm.convertDateToStringStandardFormat(cellData.getValue().getPeriodeDebut()));
        });

        colDateFin.setCellValueFactory(cellData -> {
            return new ReadOnlyStringWrapper(UtilForm.convertDateToStringStandardFormat(cellData.getValue().getPeriodeFin()));
        });

        colMontant.setCellValueFactory(cellData -> {
            // The amount is shown with the same `toString` text that `rechercher` searches, so a
            // keyword typed as displayed will match.
            return new ReadOnlyStringWrapper(cellData.getValue().getMontant().toString());
        });

        // Row selection is independent of the check boxes; only the `selected` flag drives the
        // total and validation.
        tvRegularisations.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        tvRegularisations.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        Image imgSelectDeselectAllSelect = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAllSelect = new ImageView();
        imgvSelectDeselectAllSelect.setImage(imgSelectDeselectAllSelect);
        lblSelectDeselectAllSelect = new Label("", imgvSelectDeselectAllSelect);
        lblSelectDeselectAllSelect.setPadding(new Insets(2));
        // Setting each item's flag fires `selectionListener` for rows whose check boxes have been
        // bound, so the total field follows the toggle.
        lblSelectDeselectAllSelect.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                selectAllSelect = !selectAllSelect;
                for (RegularisationDeCharge currentItem : tvRegularisations.getItems()) {
                    currentItem.setSelected(selectAllSelect);
                }
            }
        });
        colSelect.setGraphic(lblSelectDeselectAllSelect);
    }

    /**
     * Replaces `listeReguls` with a fresh load and resets the table items to it. Any filter from
     * `rechercher` is dropped and the total is recomputed from the new objects.
     */
    public void fillTvRegularisations() {
        listeReguls = DAOFactory.getRegularisationDeChargeDAO().getListeObj();
        tvRegularisations.setItems(FXCollections.observableList(listeReguls));
        tvRegularisations.refresh();
        calculMontantTotal();
    }

    /**
     * Sums the amounts of the ticked entries of `listeReguls`, starting from zero. For example,
     * ticked amounts of 120.50 and -30.00 give 90.50, and nothing ticked gives zero.
     */
    public void calculMontantTotal() {
        BigDecimalCompta total = new BigDecimalCompta(0.0);
        for (RegularisationDeCharge regul : listeReguls) {
            if (regul.isSelected()) {
                total = total.add(regul.getMontant());
            }
        }
        tfMontantTotal.setText(total.toString());
    }

    /**
     * Called on each key event. It rebuilds a filtered copy of `listeReguls` from scratch, so
     * deleting characters widens the result again; with no loaded data it does nothing.
     */
    public void rechercher(KeyEvent keyEvent) {
        if (listeReguls != null && !listeReguls.isEmpty()) {
            SortedList<RegularisationDeCharge> sortedList = new SortedList<>(FXCollections.observableArrayList(listeReguls).filtered(new Predicate<RegularisationDeCharge>() {
                @Override
                public boolean test(RegularisationDeCharge regularisationDeCharge) {
                    String recherche = tfRecherche.getText();
                    boolean valid = true;
                    // An empty search keeps every row.
                    if (!recherche.isEmpty()) {
                        // Keywords are combined with AND, while the fields per keyword are
                        // combined with OR, case-insensitively. For "dup 2021", a row stays only
                        // if "dup" appears in some field and "2021" also appears in some field.
                        // Consecutive spaces produce empty keywords, which match any field.
                        String[] motsCles = recherche.split(" ");
                        for (String motCle : motsCles) {
                            if (valid) {
                                valid = regularisationDeCharge.getLocataire().getNom().toLowerCase().contains(motCle.toLowerCase());
                                valid |= regularisationDeCharge.getLocataire().getPrenom().toLowerCase().contains(motCle.toLowerCase());
                                valid |= regularisationDeCharge.getLocataire().getCode().toLowerCase().contains(motCle.toLowerCase());
                                valid |= regularisationDeCharge.getMontant().toString().toLowerCase().contains(motCle.toLowerCase());
                                valid |= UtilForm.convertDateToStringStandardFormat(regularisationDeCharge.getPeriodeDebut()).toLowerCase().contains(motCle.toLowerCase());
                                valid |= UtilForm.convertDateToStringStandardFormat(regularisationDeCharge.getPeriodeFin()).toLowerCase().contains(motCle.toLowerCase());
                            } else {
                                return valid;
                            }
                        }
                    }
                    return valid;
                }
            }));

            // Binding to the table's comparator keeps column-header sorting working on the
            // filtered list.
            sortedList.comparatorProperty().bind((ObservableValue) tvRegularisations.comparatorProperty());
            tvRegularisations.setItems(sortedList);
            tvRegularisations.refresh();
        }
    }

    /**
     * A backup is requested before any write, so a failure part-way through the loop happens after
     * the snapshot.
     */
    public void valider(ActionEvent actionEvent) {
        SauvegardeController.doSvgAutoMetierCompta("VALIDATION REGUL");
        for (RegularisationDeCharge regul : listeReguls) {
            if (regul.isSelected()) {
                // `compareTo(...) == 1` takes only strictly positive amounts; a zero amount
                // therefore goes to `genererAppel` along with negatives.
                if (regul.getMontant().compareTo(new BigDecimalCompta(0.0)) == 1) { // génération de la compta direct
                    genererCompta(regul);
                } else {    // on veut négatif pour les appels
                    genererAppel(regul);
                }
                if (regul.getModifier()) {    // mettre à jour la matrice de provisions
                    modifierMatrice(regul);
                }
                // The flag is set and persisted after the accounting or call has been generated
                // for this row, then the whole list is reloaded once at the end.
                regul.setValide(true);
                DAOFactory.getRegularisationDeChargeDAO().update(regul);
            }
        }
        fillTvRegularisations();
    }

    /**
     * Writes one entry in the favourite miscellaneous-operations journal with four lines, each for
     * the full amount. There are two debits (quittances à recouvrer, then owner or charges
     * gardées) and two credits (tenant account, trop perçu), so the entry balances. For an amount
     * of 150, debits and credits each total 300. The `Ecriture` is created first so the lines can
     * reference the persisted entry.
     */
    public void genererCompta(RegularisationDeCharge regul) {
        // info écriture
        Ecriture ecr = new Ecriture();
        ecr.setLib("Régularisation de charges " + regul.getLocataire().getCode() + " - " + regul.getLocataire().getNom() + " " + regul.getLocataire().getPrenom());
        ecr.setDateEcriture(LocalDate.now());
        ecr.setDateSaisie(LocalDate.now());
        ecr.setAction("REGUL");
        ecr.setLeJournal(DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.OPERATIONSDIVERSES));
        DAOFactory.getEcritureDAO().create(ecr);

        // débit quittance à recouvrer
        LigneEcritureDetaillee ligneDebitQuittance = new LigneEcritureDetaillee();
        ligneDebitQuittance.setLecriture(ecr);
        ligneDebitQuittance.setLib(ecr.getLib());
        ligneDebitQuittance.setMontantDebit(regul.getMontant());
        ligneDebitQuittance.setMontantCredit(new BigDecimalCompta(0.0));
        ligneDebitQuittance.setLeLocataire(regul.getLocataire());
        ligneDebitQuittance.setLePlanComptable(DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.QUITTANCESARECOUVRER));

        // credit Locataire
        LigneEcritureDetaillee ligneCreditLocataire = new LigneEcritureDetaillee();
        ligneCreditLocataire.setLecriture(ecr);
        ligneCreditLocataire.setLib(ecr.getLib());
        ligneCreditLocataire.setMontantCredit(regul.getMontant());
        ligneCreditLocataire.setMontantDebit(new BigDecimalCompta(0.0));
        ligneCreditLocataire.setLeLocataire(regul.getLocataire());
        // The tenant's own account is looked up by the general number of the favourite
        // centralisateur-locataire account combined with the tenant code.
        ligneCreditLocataire.setLePlanComptable(DAOFactory.getPlanComptableDAO().find(DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURLOCATAIRE).getNumCompteGeneral(), regul.getLocataire().getCode()));

        // crédit trop perçu du locataire
        LigneEcritureDetaillee ligneCreditTp = new LigneEcritureDetaillee();
        ligneCreditTp.setLecriture(ecr);
        ligneCreditTp.setLib(ecr.getLib());
        ligneCreditTp.setMontantCredit(regul.getMontant());
        ligneCreditTp.setMontantDebit(new BigDecimalCompta(0.0));
        ligneCreditTp.setLePlanComptable(DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.TROPPERCULOCATAIRE));
        ligneCreditTp.setLeLocataire(regul.getLocataire());

        // débit proprio ou charges gardées
        LigneEcritureDetaillee ligneDebitProprio = new LigneEcritureDetaillee();
        ligneDebitProprio.setLecriture(ecr);
        ligneDebitProprio.setLib(ecr.getLib());
        ligneDebitProprio.setMontantDebit(regul.getMontant());
        ligneDebitProprio.setMontantCredit(new BigDecimalCompta(0.0));
        ligneDebitProprio.setLeLocataire(regul.getLocataire());

        // Defaults to the owner-side rubrique; the `else` branch replaces it when the
        // regularisation is not assigned to the owner.
        Rubrique rub = DAOFactory.getCategorieRubriqueDAO().findRubriqueFavorieByCategorie(ListeCategorieRubrique.REGULARISATIONDECHARGESPPLUS);

        if (regul.getAffecter()) {
            // The owner auxiliary code is "0000" plus the first four characters of the tenant
            // code; for example "1234A7" gives "00001234". A tenant code shorter than four
            // characters makes `substring` throw `StringIndexOutOfBoundsException`.
            ligneDebitProprio.setLePlanComptable(DAOFactory.getPlanComptableDAO().find(DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURPROPRIETAIRE).getNumCompteGeneral(), "0000" + regul.getLocataire().getCode().substring(0, 4)));
        } else {
            ligneDebitProprio.setLePlanComptable(DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.CHARGESGARDEES));
            rub = DAOFactory.getCategorieRubriqueDAO().findRubriqueFavorieByCategorie(ListeCategorieRubrique.REGULARISATIONDECHARGESGPLUS);
        }

        // ajout de la rub aux lignes d'écriture
        ligneDebitQuittance.getLesRubriques().add(rub);
        ligneCreditLocataire.getLesRubriques().add(rub);
        ligneCreditTp.getLesRubriques().add(rub);
        ligneDebitProprio.getLesRubriques().add(rub);

        // The lines are persisted only after their rubriques are attached, so they are created
        // with them.
        DAOFactory.getLigneEcritureDAO().create(ligneDebitQuittance);
        DAOFactory.getLigneEcritureDAO().create(ligneCreditLocataire);
        DAOFactory.getLigneEcritureDAO().create(ligneCreditTp);
        DAOFactory.getLigneEcritureDAO().create(ligneDebitProprio);
    }

    /**
     * Turns a zero or negative regularisation into an unpaid call (`estReglee` 0) for its absolute
     * value; for example, -80 becomes a call of 80. The call is created first because the call
     * line and both accounting steps refer to it.
     */
    public void genererAppel(RegularisationDeCharge regul) {

        // création de l'appel
        Appel appel = new Appel();
        appel.setLocataire(regul.getLocataire());
        appel.setEstReglee(0);
        appel.setDateDebut(regul.getPeriodeDebut());
        appel.setDateFin(regul.getPeriodeFin());
        appel.setLibelle("Régularisation de charges");
        // The lot comes from the Habiter record found by the tenant's number; if none is found,
        // `getLeLot()` throws `NullPointerException`.
        appel.setLot(DAOFactory.getHabiterDAO().find(regul.getLocataire().getNum()).getLeLot());
        appel.setDateImpression(LocalDate.now());
        // A minimum date and zero balances mean the call carries no previous balance.
        appel.setDateSoldeAnterieur(UtilForm.DATEMIN);
        appel.setMontant(new BigDecimalCompta(regul.getMontant().abs()));
        appel.setMontantSoldeAnterieur(new BigDecimalCompta(0.0));
        appel.setMontantSoldeApresAppel(new BigDecimalCompta(0.0));
        DAOFactory.getAppelDAO().create(appel);

        // création de lignes d'appel
        LigneAppel ligneAppel = new LigneAppel();
        ligneAppel.setAppel(appel);
        ligneAppel.setMontantProp(new BigDecimalCompta(regul.getMontant().abs()));
        ligneAppel.setDateDebutProp(regul.getPeriodeDebut());
        ligneAppel.setDateFinProp(regul.getPeriodeFin());

        // Uses the same owner/charges-gardées rubrique choice as `genererCompta`, so both paths
        // classify the amount the same way.
        if (regul.getAffecter()) {
            ligneAppel.setRubriqueProp(DAOFactory.getCategorieRubriqueDAO().findRubriqueFavorieByCategorie(ListeCategorieRubrique.REGULARISATIONDECHARGESPPLUS));
        } else {
            ligneAppel.setRubriqueProp(DAOFactory.getCategorieRubriqueDAO().findRubriqueFavorieByCategorie(ListeCategorieRubrique.REGULARISATIONDECHARGESGPLUS));
        }
        DAOFactory.getLigneAppelDAO().create(ligneAppel);

        // compta de l'appel
        AppelLoyerComptaController appelLoyerComptaController = new AppelLoyerComptaController();
        appelLoyerComptaController.genererEcritureComptableCreation(appel);
        appelLoyerComptaController.genererEcritureComptableCreationLigne(appel, regul.getLocataire());
    }

    public void modifierMatrice(RegularisationDeCharge regul) {
    }

    /**
     * These `FicheController` hooks have empty bodies here. The work on this screen runs through
     * `initialize`, `rechercher` and `valider`.
     */
    @Override
    protected void factoryDAO() {

    }

    @Override
    protected void majComboBox() {

    }

    @Override
    protected void dynamicController() {

    }

    @Override
    protected void eventForm() {

    }

    @Override
    protected void historiqueUtilisateur() {

    }

    @Override
    protected void addGridPanesToClear() {

    }

    @Override
    protected void updateOrCreate() {

    }

    @Override
    protected void validator() {

    }
}
