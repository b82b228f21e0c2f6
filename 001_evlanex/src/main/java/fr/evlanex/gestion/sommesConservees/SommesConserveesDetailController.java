/*
 * Shows the detailed ledger lines that the ledger-line DAO returns for a date range, a tenant and
 * a list of chart accounts, and exports them to PDF. Once the view is loaded, initialize binds
 * each column to a getter of LigneEcritureDetaillee. A caller then calls fill, which asks the DAO
 * for the rows and puts them in the table. genererPDF later reads those same table rows and hands
 * them, with the company and agency, to ExportPDF inside a background Task passed to Tache.
 */
package fr.evlanex.gestion.sommesConservees;

import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.GridPane;

/**
 * FXML Controller class
 */
public class SommesConserveesDetailController implements Initializable {

    @FXML
    private GridPane gpFiche;
    @FXML
    private TableView<LigneEcritureDetaillee> tvEcritures;
    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colCompte;
    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colNumEcriture;
    @FXML
    private TableColumn<LigneEcritureDetaillee, LocalDate> colDateEcriture;
    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colLibelleEcriture;
    /**
     * Each cell shows only getMontantDebit of its line, so no credit amount appears in this table.
     */
    @FXML
    private TableColumn<LigneEcritureDetaillee, BigDecimalCompta> colMontant;
    /**
     * Each cell joins the row tenant's code, nom and prenom as code-nom prenom.
     */
    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colLocataire;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        /*
        * Colonne Compte
         */
        colCompte.setCellValueFactory(param
                -> new ReadOnlyStringWrapper(param.getValue().getLePlanComptableGeneral().getNumCompteGeneral()));

        /*
        * Colonne Num Ecriture
         */
        colNumEcriture.setCellValueFactory(param
                -> new ReadOnlyStringWrapper(Integer.toString(param.getValue().getLecriture().getNum())));

        /*
        * Date d'écritures
         */
        colDateEcriture.setCellValueFactory(param
                -> new ReadOnlyObjectWrapper<>(param.getValue().getLecriture().getDateEcriture()));

        /*
        * Libelle Ecriture
         */
        colLibelleEcriture.setCellValueFactory(param
                -> new ReadOnlyStringWrapper(param.getValue().getLecriture().getLib()));

        /*
        * Montant
         */
        colMontant.setCellValueFactory(param
                -> new ReadOnlyObjectWrapper<>(param.getValue().getMontantDebit()));

        /*
        * Locataire
         */
        colLocataire.setCellValueFactory(param
                -> new ReadOnlyStringWrapper(param.getValue().getLeLocataire().getCode()
                + "-" + param.getValue().getLeLocataire().getNom() + " "
                + param.getValue().getLeLocataire().getPrenom()));

        // Only one row can be selected at a time, and the constrained policy makes the columns
        // share exactly the table's width.
        tvEcritures.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        tvEcritures.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

    }

    /**
     * Each call replaces the table contents with a new list, so earlier rows are dropped. The four
     * arguments go unchanged to getListeSommesConserveesDetail. This must run after initialize,
     * because it uses the injected table.
     */
    public void fill(LocalDate dateDebut, LocalDate dateFin, Locataire locataire, List<PlanComptable> listeType) {
        ObservableList<LigneEcritureDetaillee> ligneEcritureDetailleeListDao = FXCollections.observableArrayList();
        ligneEcritureDetailleeListDao.addAll(DAOFactory.getLigneEcritureDAO().getListeSommesConserveesDetail(dateDebut, dateFin, locataire, listeType));
        tvEcritures.setItems(ligneEcritureDetailleeListDao);
    }

    @FXML
    private void genererPDF() {
        // Nothing is exported from an empty table: the output folder is read from its first row.
        if (tvEcritures.getItems().isEmpty()) {
            return;
        }
        // The export runs in a Task so the PDF is built away from the calling thread. The Task's
        // message starts as a preparation notice and ends as the text that makePDF returns.
        Task taskPDF = new Task() {

            @Override
            protected Object call() throws Exception {

                updateMessage("Préparation du PDF...");

                /* Préparation des paramètres du PDF */
                HashMap parametres = new HashMap<>();
                // The company and agency come from SocieteController's static getters and reach
                // the report under the keys Societe and Agence.
                parametres.put("Societe", SocieteController.getMySociete());
                parametres.put("Agence", SocieteController.getMyAgence());

                // The rows are copied in table order into a plain ArrayList, so the report gets
                // the same rows the table shows.
                List<LigneEcritureDetaillee> listToPrint = new ArrayList<>();
                for (LigneEcritureDetaillee led : tvEcritures.getItems()) {
                    listToPrint.add(led);
                }
                // The output folder comes from the first row's tenant. The folders of the other rows
                // are never read.
                String chemin = File.separator + "Proprietaires" + listToPrint.get(0).getLeLocataire().getDossier();

                String nomPDF = "DetailsSommesConservees";
                // The same name is passed as the first two arguments, followed by the folder built
                // above, the copied rows and the parameters.
                String msg = ExportPDF.makePDF("DetailsSommesConservees", nomPDF, chemin, listToPrint, parametres);

                updateMessage(msg);

                return true;
            }
        };

        Tache.pleaseWaitPDFPath(taskPDF);
    }

}
