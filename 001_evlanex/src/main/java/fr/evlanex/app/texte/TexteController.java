/*
 * Drives the text-editing form: the user picks a TypeTexte in the combo box, the matching Texte is
 * loaded into an HTML editor, and its merge fields are listed in a table. Double-clicking a field
 * appends its label to the editor content, and typing in the search field filters the table.
 * Saving or clearing writes the editor content back through the DAO and then resets the form.
 * details must run before valider, supprimer or rechercher, because it sets texte and listeChamps.
 */
package fr.evlanex.app.texte;

import fr.evlanex.app.champDeFusion.ChampDeFusion;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.web.HTMLEditor;

/**
 * Controller d'affichage des Textes
 *
 */
public class TexteController extends FicheController
{
    // OBJETS FXML
    public GridPane gpFiche;
    public ComboBox<TypeTexte> cbxTypeTexte;
    public TabPane tabPaneDetails;
    public Tab tabTexte;
    public GridPane gpDetails;
    public TextField tfRecherche;
    public TableView<ChampDeFusion> tvChampsDeFusion;
    public TableColumn<ChampDeFusion, String> colLibelle;
    public TableColumn<ChampDeFusion, String> colDescription;
    public TableColumn<ChampDeFusion, String> colGroupe;
    public HTMLEditor htmlText;

    // OBJET JAVA
    private TypeTexte typeTexte;
    private Texte texte;
    private List<ChampDeFusion> listeChamps;

    /**
     * The order matters: the details grid is registered before the table and the events are set
     * up, and the combo box is filled last once the form is ready.
     */
    @Override
    // INITIALISATION
    public void initialize(URL url, ResourceBundle rb)
    {
        super.initialize(url, rb);
        this.addGridPanesToClear();
        this.dynamicController();
        this.initializeTVChampsDeFusion();
        this.eventForm();
        this.majComboBox();
    }

    @Override
    protected void addGridPanesToClear()
    {
        this.listGp.add(gpDetails);
    }

    @Override
    protected void dynamicController()
    {
        this.cbxTypeTexte.setPrefWidth(Double.MAX_VALUE);
    }

    /**
     * Each column reads its value straight from the ChampDeFusion, and the group column follows
     * getGroupeChampDeFusion, so every field must have a group.
     */
    public void initializeTVChampsDeFusion()
    {
        this.tvChampsDeFusion.setEditable(false);

        this.colLibelle.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getLibelle()));
        this.colDescription.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getDescription()));
        this.colGroupe.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getGroupeChampDeFusion().getLibelle()));

        this.tvChampsDeFusion.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

        this.tvChampsDeFusion.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    @Override
    protected void eventForm()
    {
        //double click
        this.tvChampsDeFusion.setRowFactory(param ->
        {
            TableRow<ChampDeFusion> row = new TableRow();

            row.setOnMouseClicked(event ->
            {
                if (event.getClickCount() == 2 && (!row.isEmpty()))
                {
                    ChampDeFusion champ = row.getItem();
                    // The label goes at the end of the whole HTML string, not at the caret, so it
                    // ends up after the closing tags the editor returns.
                    this.htmlText.setHtmlText(this.htmlText.getHtmlText() + champ.getLibelle());
                }
            });
            return row;
        });
    }

    @Override
    protected void majComboBox()
    {
        // Lists every type from the DAO, ordered by TTT_NUM, and the combo box shows each one
        // through TypeTexte.toString, its label.
        this.cbxTypeTexte.setItems(javafx.collections.FXCollections.observableList(fr.evlanex.gestion.DAOFactories.DAOFactory.getTypeTexteDAO().getListeObj()));
    }

    @FXML
    private void details(ActionEvent actionEvent)
    {
        try
        {
            // A selected index of -1 means nothing is chosen, so the details load only once a type
            // has been picked.
            if(!this.cbxTypeTexte.getSelectionModel().isSelected(-1))
            {
                super.details(this.gpDetails);

                this.typeTexte = this.cbxTypeTexte.getValue();
                // The texte field stays null until this line succeeds, which is why valider and
                // supprimer need details to run first.
                this.texte = DAOFactory.getTexteDAO().getTexteByType(this.typeTexte);

                this.tfRecherche.setText("");
                this.htmlText.setHtmlText(this.texte.getTexte());

                // Copying into a new list keeps the search filter working on the full set,
                // separate from whatever the table is currently showing.
                this.listeChamps = new ArrayList<>();
                this.listeChamps.addAll(this.texte.getListeChampDeFusion());

                this.tvChampsDeFusion.getItems().clear();
                this.tvChampsDeFusion.getItems().removeAll(new ChampDeFusion[]{});
                this.tvChampsDeFusion.refresh();

                this.tvChampsDeFusion.setItems(javafx.collections.FXCollections.observableList(this.listeChamps));
            }
        }
        catch (Exception e)
        {
            // Any failure while loading, such as no text found for the type, is shown to the user
            // instead of being passed on.
            ExceptionManager.showException(e);
        }
    }

    @Override
    protected void validator()
    {
    }

    @Override
    protected void factoryDAO()
    {
    }

    @Override
    protected void updateOrCreate()
    {
    }

    /**
     * Writes the editor's HTML into the loaded Texte and merges it, then clears the form and
     * resets the type selection.
     */
    public void valider(ActionEvent actionEvent)
    {
        this.texte.setTexte(this.htmlText.getHtmlText());
        DAOFactory.getTexteDAO().update(this.texte);
        super.valider(this.gpDetails,this.listGp);
        super.resetCbx(this.cbxTypeTexte);
    }

    public void annuler(ActionEvent actionEvent)
    {
        super.annuler(this.gpDetails,this.listGp);
        super.resetCbx(this.cbxTypeTexte);
    }

    /**
     * Stores an empty string as the text and updates the row instead of deleting it, so the type
     * keeps its Texte record.
     */
    public void supprimer(ActionEvent actionEvent)
    {
        this.htmlText.setHtmlText("");
        this.texte.setTexte(this.htmlText.getHtmlText());
        DAOFactory.getTexteDAO().update(this.texte);
        super.valider(this.gpDetails,this.listGp);
        super.resetCbx(this.cbxTypeTexte);
    }

    @Override
    protected void historiqueUtilisateur()
    {
    }

    @FXML
    public void rechercher(KeyEvent keyEvent)
    {
        // Does nothing before a type has been loaded, because listeChamps is still null or empty
        // then.
        if(this.listeChamps != null && !this.listeChamps.isEmpty())
        {
            SortedList<ChampDeFusion> sortedList =  new SortedList<>(javafx.collections.FXCollections.observableArrayList(this.listeChamps).filtered(new Predicate<ChampDeFusion>()
            {
                @Override
                public boolean test(ChampDeFusion champDeFusion)
                {
                    // Keywords are split on single spaces. A field passes when every keyword
                    // appears, ignoring case, in its label, its description or its group label.
                    // For example, "client nom" keeps a field labelled "NOM" in a group "Client".
                    // An empty search keeps every field.
                    String recherche = tfRecherche.getText();

                    boolean valid = true;

                    if (!recherche.isEmpty())
                    {
                        String[] motsCles = recherche.split(" ");
                        for (String motCle : motsCles)
                        {
                            // Stops at the first keyword that matched none of the three texts,
                            // because the field can no longer pass.
                            if (!valid)
                            {
                                return valid;
                            }

                            valid = champDeFusion.getLibelle().toLowerCase().contains(motCle.toLowerCase());
                            valid |= champDeFusion.getDescription().toLowerCase().contains(motCle.toLowerCase());
                            valid |= champDeFusion.getGroupeChampDeFusion().getLibelle().toLowerCase().contains(motCle.toLowerCase());

                        }
                    }
                    return valid;
                }
            }));
            sortedList.comparatorProperty().bind(tvChampsDeFusion.comparatorProperty());

            this.tvChampsDeFusion.setItems(javafx.collections.FXCollections.observableArrayList(sortedList));
            this.tvChampsDeFusion.refresh();
        }
    }
}
