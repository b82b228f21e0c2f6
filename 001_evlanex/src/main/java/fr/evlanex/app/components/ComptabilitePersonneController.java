/*
 * Shows one person's accounting lines in a table, totals their debits and credits into a balance,
 * and exports the lines with a running balance to a PDF. init sets how each column reads its value
 * from a LigneEcritureDetaillee. refreshCompta loads the lines for myPersonne through the DAO and
 * writes the four totals into text fields. genererPdf reads those text fields and the table's
 * current items, so the PDF reflects the last refresh. pdf runs genererPdf inside a Task passed to
 * Tache.pleaseWaitPDF.
 */
package fr.evlanex.app.components;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.societe.SocieteController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.GridPane;

public class ComptabilitePersonneController {

    @FXML
     public GridPane gpComptabilite;
    @FXML
    public Button btnRefreshCompta;
    @FXML
    private TableView<LigneEcritureDetaillee> tvSituationLoc;
    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colDate;
    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colCompteGen;
    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colCompteAux;
    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colLibelle;
    @FXML
    private TableColumn<LigneEcritureDetaillee, Integer> colNumEcriture;
    @FXML
    private TableColumn<LigneEcritureDetaillee, BigDecimalCompta> colDebit;
    @FXML
    private TableColumn<LigneEcritureDetaillee, BigDecimalCompta> colCredit;
    /**
     * Receive the formatted totals written by refreshCompta; genererPdf reads their text back as
     * PDF parameters rather than recomputing them.
     */
    public TextFieldLimited tfTotalDebit;
    public TextFieldLimited tfTotalCredit;
    public TextFieldLimited tfSoldeDebit;
    public TextFieldLimited tfSoldeCredit;
    // Autre
    public FicheController controllerParent;
    /**
     * Must be set before refreshCompta or genererPdf: its number selects the accounting lines and
     * its folder receives the PDF.
     */
    public Personne myPersonne;
    /**
     * Replaced by a new list on each refresh, and that same list becomes the table's items.
     */
    private ObservableList<LigneEcritureDetaillee> listeLignesEcriture;
    private SidebarController sidebarC;

    public void init() {
        // Fixe la taille de la colonne à la taille du tableau
        tvSituationLoc.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // Each factory wraps one value of the row's line in a read-only wrapper. The date is
        // formatted to text by UtilForm, and the columns below read the entry number, the general
        // and auxiliary account numbers, the label and the two amounts.
        colDate.setCellValueFactory(cellData
                -> (ObservableValue) new ReadOnlyObjectWrapper<>(UtilForm.convertDateToStringStandardFormat(cellData.getValue().getLecriture().getDateEcriture()))
        );
        colNumEcriture.setCellValueFactory(cellData
                -> (ObservableValue) new ReadOnlyObjectWrapper<>(cellData.getValue().getLecriture().getNum())
        );
        colCompteGen.setCellValueFactory(cellData
                -> (ObservableValue) new ReadOnlyObjectWrapper<>(cellData.getValue().getLePlanComptable().getNumCompteGeneral())
        );
        colCompteAux.setCellValueFactory(cellData
                -> (ObservableValue) new ReadOnlyObjectWrapper<>(cellData.getValue().getLePlanComptable().getNumCompteAuxiliaire())
        );
        colLibelle.setCellValueFactory(cellData
                -> (ObservableValue) new ReadOnlyObjectWrapper<>(cellData.getValue().getLib())
        );
        colDebit.setCellValueFactory(cellData
                -> (ObservableValue) new ReadOnlyObjectWrapper<>(cellData.getValue().getMontantDebit())
        );
        colCredit.setCellValueFactory(cellData
                -> (ObservableValue) new ReadOnlyObjectWrapper<>(cellData.getValue().getMontantCredit())
        );

    }

    @FXML
    public void refreshCompta() {
        // Each call fetches a fresh list for the person's number and replaces the table content;
        // nothing from a previous refresh is kept.
        listeLignesEcriture = FXCollections.observableArrayList(DAOFactory.getLigneEcritureDAO().getListeSituation(myPersonne.getNum()));
        tvSituationLoc.setItems(listeLignesEcriture);
        BigDecimalCompta totalDebit = new BigDecimalCompta(BigDecimal.ZERO);
        BigDecimalCompta totalCredit = new BigDecimalCompta(BigDecimal.ZERO);
        BigDecimalCompta soldeCredit = new BigDecimalCompta(BigDecimal.ZERO);
        BigDecimalCompta soldeDebit = new BigDecimalCompta(BigDecimal.ZERO);
        // Sums all debit amounts and all credit amounts separately over every displayed line.
        for (LigneEcritureDetaillee led : listeLignesEcriture) {
            totalDebit = totalDebit.add(led.getMontantDebit());
            totalCredit = totalCredit.add(led.getMontantCredit());
        }
        // Only one of the two balances is non-zero. For example, debit 150 and credit 100 give a
        // difference of 50, so the debit balance is 50 and the credit balance is 0. If the totals
        // are equal, both balances stay 0.
        BigDecimalCompta difference = totalDebit.subtract(totalCredit);
        if (difference.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1) {
            soldeDebit = difference;
        } else if (difference.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == -1) {
            // Credit minus debit keeps the credit balance positive: debit 80 and credit 120 give a
            // credit balance of 40.
            soldeCredit = totalCredit.subtract(totalDebit);
        }
        
        // Values go through UtilForm's formatter, so the PDF later receives these formatted
        // strings, not numbers.
        tfSoldeCredit.setText(UtilForm.convertBigDecimalComptaToString(soldeCredit));
        tfSoldeDebit.setText(UtilForm.convertBigDecimalComptaToString(soldeDebit));
        tfTotalCredit.setText(UtilForm.convertBigDecimalComptaToString(totalCredit));
        tfTotalDebit.setText(UtilForm.convertBigDecimalComptaToString(totalDebit));
    }

    @FXML
    private void pdf() {
        // Builds the PDF inside a Task run by Tache.pleaseWaitPDF. The task message ends as the
        // string returned by genererPdf. An exception is shown to the user and fails the task, so
        // no PDF is opened.
        Task taskPDF = new Task() {
            @Override
            protected Object call() throws Exception {
                updateMessage("Préparation du PDF...");
                try {
                    // The task's message is replaced by whatever genererPdf returns once the
                    // export ends.
                    updateMessage(genererPdf());
                } catch (Exception e) {
                    ExceptionManager.showException(e);
                    throw e;
                }
                return true;
            }
        };
        Tache.pleaseWaitPDF(taskPDF);
    }

    public String genererPdf() {
        // Named values handed to ExportPDF.makePDF alongside the line list, mixing company data,
        // application version, totals and the person.
        HashMap parametres = new HashMap();
        parametres.put("Societe", SocieteController.getMySociete());
        parametres.put("Agence", SocieteController.getMyAgence());
        parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
       
        // Read from the text fields, so the PDF shows the totals of the last refreshCompta, even
        // if the table was changed since.
        parametres.put("TotalDebit", tfTotalDebit.getText());
        parametres.put("TotalCredit", tfTotalCredit.getText());
        parametres.put("SoldeDebit", tfSoldeDebit.getText());
        parametres.put("SoldeCredit", tfSoldeCredit.getText());

        parametres.put("Personne", myPersonne);

        List<LigneEcritureDetaillee> listeLED = new ArrayList();
        // Running balance carried from one line to the next, as credit minus debit.
        BigDecimalCompta soldeOld = new BigDecimalCompta(BigDecimal.ZERO);
        // Iterates the table's own items and sets balance fields on those same objects, so the
        // displayed lines are modified in place.
        for (LigneEcritureDetaillee led : tvSituationLoc.getItems()) {
            BigDecimalCompta soldeTempo = new BigDecimalCompta(BigDecimal.ZERO);
            BigDecimalCompta soldeNew = new BigDecimalCompta(BigDecimal.ZERO);
            // A zero net takes the first branch. Both branches compute soldeNew as the carried
            // balance plus the net, and the sign of soldeNew decides whether it is stored as a
            // credit balance or as the absolute value of a debit balance.
            soldeTempo = led.getMontantCredit().subtract(led.getMontantDebit()); // Crédit positif, débit négatif
            // Trace: with a carried balance of 0, a line with credit 50 sets credit balance 50. A
            // next line with debit 80 has net -80, so soldeNew is -30 and debit balance 30 is set.
            if (soldeTempo.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) >= 0) {
                soldeTempo = soldeOld.add(soldeTempo);
                soldeNew = soldeNew.add(soldeTempo);
                if (soldeNew.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) >= 0) {
                    led.setSoldeCredit(soldeNew);
                } else {
                    led.setSoldeDebit(new BigDecimalCompta(soldeNew.abs()));
                }
            } else if (soldeTempo.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) <= 0) {
                soldeTempo = soldeOld.add(soldeTempo);
                soldeNew = soldeNew.add(soldeTempo);
                if (soldeNew.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) <= 0) {
                    led.setSoldeDebit(new BigDecimalCompta(soldeNew.abs()));
                } else {
                    led.setSoldeCredit(soldeNew);
                }
            }
            // Carried balance rebuilt from the fields just set; in the trace above it becomes -30
            // if that line's credit balance field is zero.
            soldeOld = led.getSoldeCredit().subtract(led.getSoldeDebit());

            listeLED.add(led);
        }
        
        // The PDF is written into the person's folder under the report name "ComptaPersonne".
        String dir = myPersonne.getDossier();
        return ExportPDF.makePDF("ComptaPersonne", "Comptabilité", dir, listeLED, parametres);
    }
}
