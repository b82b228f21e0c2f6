/*
 * Shows the per-lot lines of an insurance preparation in a table, posts them to the accounts on
 * validation, and prints a PDF summary of them. The owning screen must set
 * myPreparationAssuranceController, and fill must be called before either action. The parent
 * supplies the preparation, its new rubriques, the imputation date and the window to close. On
 * validation the preparation, its rubriques and its lines are saved. One accounting entry is built
 * with a debit per lot owner, a fees line wherever the owner and insurer amounts differ, and a
 * single insurer credit.
 */
package fr.evlanex.gestion.assurance;

import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.rubrique.Rubrique;
import fr.evlanex.gestion.societe.SocieteController;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

public class PreparationAssuranceLotDetailController implements Initializable {
    @FXML
    public TableView<LignePreparationAssuranceLot> tvLignePreparationAssurance;
    @FXML
    public TableColumn<LignePreparationAssuranceLot, String> colProprietaire;
    @FXML
    public TableColumn<LignePreparationAssuranceLot, BigDecimalCompta> colMontantProprietaire;
    @FXML
    public TableColumn<LignePreparationAssuranceLot, BigDecimalCompta> colMontantAssureur;
    @FXML
    public TableColumn<LignePreparationAssuranceLot, String> colLot;
    @FXML
    public Button btnValider;

    /**
     * Parent screen controller, assigned from outside; effectuerPrelevement and print dereference
     * it without a null check.
     */
    public PreparationAssuranceController myPreparationAssuranceController;
    /**
     * Stays null until fill runs, and both actions call isEmpty on it.
     */
    public List<LignePreparationAssuranceLot> listeLignePreparationAssurance;
    public LocataireContratDAO myLocataireContratDAO;
    /**
     * When true the preparation counts as already done, so the button stays disabled and
     * effectuerPrelevement does nothing.
     */
    public Boolean old = false;


    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Each cell factory wraps a value read from the row's lot, so a lot without an owner would
        // fail here when the row is rendered.
        colProprietaire.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLot().getLeProprietaire().toString()));
        colMontantProprietaire.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getMontantProprietaire()));
        colMontantAssureur.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getMontantAssureur()));
        colLot.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLot().getCode()));

        tvLignePreparationAssurance.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    /**
     * The table gets a new observable list, but the field keeps the caller's list, so later
     * changes to it by the caller show up in the actions.
     */
    public void fill(List<LignePreparationAssuranceLot> listeLignePreparationAssurance,Boolean old) {
        tvLignePreparationAssurance.setItems(FXCollections.observableArrayList(listeLignePreparationAssurance));
        this.listeLignePreparationAssurance = listeLignePreparationAssurance;
        this.old = old;

        // Nothing can be validated when there are no lines or the preparation is already done.
        btnValider.setDisable(listeLignePreparationAssurance.isEmpty()|| old);
    }

    @FXML
    public void effectuerPrelevement(ActionEvent actionEvent) {
        // Repeats the button rule, so a call that bypasses the disabled button still cannot post
        // twice.
        if (!listeLignePreparationAssurance.isEmpty()&& !old) {

            // An automatic backup is taken before any write, labelled with the contract type.
            SauvegardeController.doSvgAutoMetierCompta("SAUVEGARDE AUTO " + myPreparationAssuranceController.myPreparationAssurance.getContrat().getTypeContrat());
            // create returns the saved preparation, which replaces the parent's copy so the
            // rubriques and lines below attach to the persisted one.
            myPreparationAssuranceController.myPreparationAssurance = DAOFactory.getPreparationAssuranceDAO().create(myPreparationAssuranceController.myPreparationAssurance);
            DAOFactory.getPreparationAssuranceDAO().addRubrique(myPreparationAssuranceController.listeNewRubrique,myPreparationAssuranceController.myPreparationAssurance);
            // Keeps the in-memory rubrique list in step with what was just stored.
            myPreparationAssuranceController.myPreparationAssurance.getListeRubriques().addAll(myPreparationAssuranceController.listeNewRubrique);

            PlanComptable planAssureur = DAOFactory.getPlanComptableDAO().find(myPreparationAssuranceController.myPreparationAssurance.getContrat().getAssureur());
            // The journal is the favourite one for the ASSURANCESVACANCE journal category.
            Journal journal = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.ASSURANCESVACANCE);

            Ecriture ecriture = new Ecriture();
            // Gives a label such as "<type label> pour <month> <year>", which every line of the
            // entry reuses.
            ecriture.setLib(myPreparationAssuranceController.myPreparationAssurance.getContrat().getTypeContrat().getLibelle() + " pour " + myPreparationAssuranceController.myPreparationAssurance.getMoisToString() + " " + myPreparationAssuranceController.myPreparationAssurance.getAnnee());
            ecriture.setDateEcriture(myPreparationAssuranceController.dpImputation.getValue());
            ecriture.setDateSaisie(LocalDate.now());
            ecriture.setLeJournal(journal);
            ecriture.setAction("PREPASS");
            // The entry is saved first so that each line can reference the persisted entry.
            ecriture = DAOFactory.getEcritureDAO().create(ecriture);

            // One list is shared by every line; it is empty when the contract type has no
            // rubrique.
            List<Rubrique> listeRubrique = new ArrayList<>();
            if (myPreparationAssuranceController.myPreparationAssurance.getContrat().getTypeContrat().getRubrique() != null) {
                listeRubrique.add(myPreparationAssuranceController.myPreparationAssurance.getContrat().getTypeContrat().getRubrique());
            }
            // Running total of insurer amounts, credited once after the loop.
            BigDecimalCompta montantAssureur = new BigDecimalCompta(0.0);
            for (LignePreparationAssuranceLot ligne : listeLignePreparationAssurance) {
                PlanComptable planProprio = DAOFactory.getPlanComptableDAO().find(ligne.getLot().getLeProprietaire());

                //ecriture Proprio
                LigneEcritureDetaillee ligneEcritureProprio = new LigneEcritureDetaillee();
                ligneEcritureProprio.setLePlanComptable(planProprio);
                ligneEcritureProprio.setMontantDebit(ligne.getMontantProprietaire());
                ligneEcritureProprio.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
                ligneEcritureProprio.setLib(ecriture.getLib());
                ligneEcritureProprio.setLesRubriques(listeRubrique);
                ligneEcritureProprio.setLecriture(ecriture);
                ligneEcritureProprio.setNumCopro(ligne.getLot().getNumeroCopro());
                // Each lot owner's account is debited with that lot's owner amount.
                ligneEcritureProprio = DAOFactory.getLigneEcritureDAO().create(ligneEcritureProprio);

                montantAssureur = montantAssureur.add(ligne.getMontantAssureur());

                // Adds a fees line that balances the entry for this lot. With owner 120 and
                // insurer 100, compareTo gives -1 and fees are credited 20. With owner 90 and
                // insurer 100, fees are debited 10.
                if (!ligne.getMontantAssureur().equals(ligne.getMontantProprietaire())) {
                    LigneEcritureDetaillee ligneEcritureHono = new LigneEcritureDetaillee();
                    ligneEcritureHono.setLecriture(ecriture);
                    if (ligne.getMontantAssureur().compareTo(ligne.getMontantProprietaire()) == -1) {
                        BigDecimalCompta montantHono = ligne.getMontantProprietaire().subtract(ligne.getMontantAssureur());
                        ligneEcritureHono.setMontantCredit(montantHono);
                        ligneEcritureHono.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
                    } else {
                        BigDecimalCompta montantHono = ligne.getMontantAssureur().subtract(ligne.getMontantProprietaire());
                        ligneEcritureHono.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
                        ligneEcritureHono.setMontantDebit(new BigDecimalCompta(montantHono));
                    }
                    // The fees account is the favourite plan account of the HONORAIRESASSURANCES
                    // category.
                    ligneEcritureHono.setLePlanComptable(DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.HONORAIRESASSURANCES));
                    ligneEcritureHono.setLesRubriques(listeRubrique);
                    ligneEcritureHono.setLib(ecriture.getLib() + " Honoraires Assurances ");
                    DAOFactory.getLigneEcritureDAO().create(ligneEcritureHono);
                }

                // Each lot line is stored only after its accounting lines have been created.
                DAOFactory.getPreparationAssuranceDAO().createLignePreparationAssuranceLot(ligne);
            }

            //ecriture assureur : une seule ligne pour le total de tous les lots
            LigneEcritureDetaillee ligneEcritureAssureur = new LigneEcritureDetaillee();
            ligneEcritureAssureur.setLePlanComptable(planAssureur);
            ligneEcritureAssureur.setMontantCredit(montantAssureur);
            ligneEcritureAssureur.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
            ligneEcritureAssureur.setLib(ecriture.getLib());
            ligneEcritureAssureur.setLesRubriques(listeRubrique);
            ligneEcritureAssureur.setLecriture(ecriture);
            ligneEcritureAssureur = DAOFactory.getLigneEcritureDAO().create(ligneEcritureAssureur);

            // Closes the preparation window, then hands control back through the parent's
            // verifExistObj.
            myPreparationAssuranceController.stagePreparation.close();
            myPreparationAssuranceController.verifExistObj();
        }
    }

    /**
     * Builds a recap PDF from the current lines; nothing happens when the list is empty.
     */
    @FXML
    public void print(ActionEvent actionEvent) {
        BigDecimalCompta totalAss = new BigDecimalCompta(BigDecimal.ZERO);
        BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
        if (!listeLignePreparationAssurance.isEmpty()) {
            for(LignePreparationAssuranceLot lpo : listeLignePreparationAssurance){
                totalAss = totalAss.add(lpo.getMontantAssureur());
                // Total sums each lot's matrix amount, not the owner amounts shown in the table.
                total = total.add(lpo.getLot().getLaMatrice().getMontant());
            }
            // Parameters for the report template are passed by name next to the lines, which serve
            // as the data source.
            HashMap h = new HashMap();
            h.put("Societe", SocieteController.getMySociete());
            h.put("Agence", SocieteController.getMyAgence());
            h.put("PreparationAssurance", myPreparationAssuranceController.myPreparationAssurance);
            h.put("nbLots", listeLignePreparationAssurance.size());
            h.put("Total",total);
            h.put("TotalAss", totalAss);

            String name = "RecapitulatifAssuranceLot";
            // The output directory is chosen by the Assureurs constant's name.
            String dir = DirDocGeneraux.Assureurs.name();
            String msg = ExportPDF.makePDF(name, name, dir, listeLignePreparationAssurance, h);
            // The string returned by makePDF is passed on to Tache.executePDF.
            Tache.executePDF(msg);
        }
    }
}
