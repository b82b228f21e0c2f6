/*
 * Lists the sent mails held by the mail DAO in a single-selection table and opens a read-only
 * detail form on a double click. On initialize, the DAO is fetched first, then the columns are
 * bound and the table filled, and last the resize policy is set. The double-click handler reloads
 * the chosen mail by its number and hands it, with its recipients, to mailC before locking the
 * form.
 */
package fr.evlanex.app.mail;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;

public class BoiteEnvoiController extends FicheController {

    @FXML
    private GridPane gpFiche;
    @FXML
    private TabPane tabPaneDetails;
    @FXML
    private Tab tabMails;
    @FXML
    private GridPane gpDetails;
    @FXML
    private TableView<Mail> tvMails;
    @FXML
    private TableColumn<Mail, String> colObjet;
    @FXML
    private TableColumn<Mail, String> colDest;
    @FXML
    private TableColumn<Mail, String> colDate;

    private Mail myMail;
    private MailDAO myMailDao;
    /**
     * The same list instance is cleared and refilled, so the table stays bound to one list across
     * reloads.
     */
    private ObservableList<Mail> mailsListDao = FXCollections.observableArrayList();

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Must run first: fillTvMails reads myMailDao, which is null until this call.
        factoryDAO();
        initializeTvMails();
        dynamicController();
    }

    /**
     * Initialise la table view
     */
    public void initializeTvMails() {
        // Each cell wraps a Mail getter in a read-only wrapper, so the value is read once per cell
        // and later changes to the Mail do not refresh it.
        colObjet.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getObjet()));
        colDest.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getAffichageDestinataires()));
        colDate.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getDateString()));

        tvMails.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

        fillTvMails();
        eventTvMails();
    }

    /**
     * Rempli la Table View avec les objets mails
     */
    public void fillTvMails() {
        // Clearing before adding lets a repeat call reload from the DAO without duplicating rows.
        mailsListDao.clear();
        mailsListDao.addAll(myMailDao.getListeObj());
        tvMails.setItems(mailsListDao);
    }

    /**
     * Evènement sur la table view
     */
    public void eventTvMails() {
        tvMails.setRowFactory(tableView -> {
            TableRow<Mail> row = new TableRow<>();
            row.setOnMouseClicked((MouseEvent event) -> {
                // Only a double click on a row that holds a Mail acts; empty filler rows are
                // ignored.
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    Mail rowData = row.getItem(); //On récupère la ligne sur laquelle l'utilisateur a cliqué
                    // Looks the mail up again by its number rather than using the row object, so
                    // the detail shows what the DAO returns now.
                    Mail mail = myMailDao.find(rowData.getNum());

                    // Runs before the three calls below, which set recipients, fill the details
                    // and lock the form.
                    super.envoiMail(this, "Detail mail", true);

                    mailC.setListeDestinataires(mail.getListeDestinataire());
                    mailC.details(mail);
                    mailC.bloqueFiche();
                    
                }
            });
            return row;
        });

    }

    @Override
    public void factoryDAO() {
        this.myMailDao = DAOFactory.getMailDAO();
    }

    @Override
    public void dynamicController() {
        // Columns share the table width, so no empty filler column appears.
        tvMails.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    @Override
    public void addGridPanesToClear() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void validator() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void eventForm() {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public void historiqueUtilisateur() {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    protected void updateOrCreate() {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    protected void majComboBox() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); 
    }

}
