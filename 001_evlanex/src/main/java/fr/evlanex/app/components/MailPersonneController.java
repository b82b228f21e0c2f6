/*
 * Lists a person's mails in a table and opens a locked detail view of one when its row is
 * double-clicked. init must run first to bind the columns and install the row factory. details
 * then reloads the table from the mail DAO using myPersonne's number. The double-click handler
 * goes through controllerParent, so that field must be set before the user clicks.
 */
package fr.evlanex.app.components;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.personne.Personne;

import java.util.List;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.layout.GridPane;

public class MailPersonneController {

    public GridPane gpMails;
    @FXML
    public TableView<Mail> tvMails;
    @FXML
    private TableColumn<Mail, String> colObjetMail;
    @FXML
    private TableColumn<Mail, String> colDestMail;
    @FXML
    private TableColumn<Mail, String> colDateMail;

    /**
     * Parent form that opens the mail detail screen; only the row click handler uses it.
     */
    public FicheController controllerParent;
    /**
     * Must be set before details, which reads its number.
     */
    public Personne myPersonne;


    /***********************************************************************
     * Initialise les listes.
     *
     ***********************************************************************/
    public void init() {

        tvMails.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        colDateMail.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getDateString()));
        colObjetMail.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getObjet()));
        colDestMail.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getAffichageDestinataires()));
        this.eventTvMail();

    }

    /*********************************************************************
     * Evenement sur la tableview
     *
     *********************************************************************/
    public void eventTvMail() {
        // Each row gets its own click handler, so the clicked mail comes from the row itself and
        // not from the selection.
        tvMails.setRowFactory(tv -> {
            TableRow<Mail> row = new TableRow<Mail>();
            row.setOnMouseClicked(event -> {
                // Empty rows below the last mail ignore clicks.
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    // The mail is fetched again by its number, and that fetched object, not the
                    // row item, fills the detail.
                    Mail mail = DAOFactory.getMailDAO().find(row.getItem().getNum());
                    // mailC is used only after envoiMail has run; the recipients and details are
                    // filled first, and bloqueFiche is called last.
                    controllerParent.envoiMail(controllerParent, "Detail mail", true);
                    controllerParent.mailC.setListeDestinataires(mail.getListeDestinataire());
                    controllerParent.mailC.details(mail);
                    controllerParent.mailC.bloqueFiche();

                }
            });
            return row;
        });
    }

    /**************************************************************
     * Charge les mails de la personne dans la table
     *
     **************************************************************/
    public void details() {
        // Clearing first keeps a reload from duplicating rows.
        this.tvMails.getItems().clear();
        List<Mail> listeMails = DAOFactory.getMailDAO().getListeObjBy(this.myPersonne.getNum());
        tvMails.getItems().addAll(listeMails);
    }
}
