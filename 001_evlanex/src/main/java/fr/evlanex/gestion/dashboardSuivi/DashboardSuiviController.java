/*
 * Builds a dashboard of clickable count tiles for suivis in two rows: hbTuiles counts over all
 * users and hbTuilesUtilisateur counts for the user chosen in cbxUtilisateur. Each tile is loaded
 * from an FXML file by chargementTuile and filled by its TuileDashboardController with a number
 * from the suivi DAO and a caption. A click opens the suivi list through the SidebarController
 * singleton with matching criteria. initialize fills the combo box before createTuiles because the
 * user row reads its selection, and refreshTuiles empties both rows and rebuilds them so the
 * counts are queried again.
 */
package fr.evlanex.gestion.dashboardSuivi;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tuile.TuileDashboardController;
import fr.evlanex.app.utilisateur.Utilisateur;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.suivi.TypeSuivi;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.util.Pair;

public class DashboardSuiviController extends FicheController
{

    public GridPane gpTuiles;
    public GridPane gpTuilesUtilisateur;
    public ComboBox<Utilisateur> cbxUtilisateur;
    public HBox hbTuiles;
    public HBox hbTuilesUtilisateur;

    /**
     * This hook and the other form hooks (addGridPanesToClear, validator, eventForm,
     * updateOrCreate, historiqueUtilisateur) are left empty here, so any call to them does
     * nothing.
     */
    @Override
    protected void factoryDAO()
    {

    }

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        super.initialize(url, rb);
        dynamicController();
        majComboBox();
        createTuiles();
    }

    @Override
    protected void addGridPanesToClear()
    {

    }

    @Override
    protected void dynamicController()
    {
        // Double.MAX_VALUE lets the combo box grow to whatever width its container offers, and
        // both tile rows get a 10-pixel inset on every side.
        cbxUtilisateur.setPrefWidth(Double.MAX_VALUE);
        hbTuiles.setPadding(new Insets(10));
        hbTuilesUtilisateur.setPadding(new Insets(10));
    }

    @Override
    protected void validator()
    {

    }

    @Override
    protected void eventForm()
    {

    }

    @Override
    protected void majComboBox()
    {
        // The list holds every user from the DAO, and the first one is selected by default; if the
        // list is empty nothing is selected, and the user row is then built with a null user, the
        // same argument the all-users row passes.
        cbxUtilisateur.setItems(FXCollections.observableList(DAOFactory.getUtilisateurDAO().getListeObj()));
        cbxUtilisateur.getSelectionModel().selectFirst();
        // Seuls les rangs 1 et 7 peuvent consulter les tuiles des autres utilisateurs
        if(Historique.getMyInstance().getUtilisateur().getRang().getNum() != 1 && Historique.getMyInstance().getUtilisateur().getRang().getNum() != 7)
        {
            // Any rank other than 1 or 7 pins the combo box to the current user and disables it,
            // so the user row shows that user's own counts.
            cbxUtilisateur.getSelectionModel().select(Historique.getMyInstance().getUtilisateur());
            cbxUtilisateur.setDisable(true);
        }
    }

    public Pair<Button, TuileDashboardController> chargementTuile()
    {
        // Each call creates a fresh loader, so every tile gets its own view and its own controller
        // instance.
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/app/tuile/tuileDashboard.fxml"));
        GridPane view = new GridPane();
        try
        {
            // If loading fails, the exception is shown and the empty GridPane created above stays
            // as the button's graphic, so a tile is still returned.
            view = (GridPane) loader.load();
        }
        catch(Exception ex)
        {
            ExceptionManager.showException(ex);
        }
        TuileDashboardController tuileDashboardController = (TuileDashboardController) loader.getController();
        Button btnTuile = new Button();
        btnTuile.setGraphic(view);
        // Maximum preferred sizes let the button stretch to fill the space its HBox gives it, and
        // the Tuile style class ties it to stylesheet rules.
        btnTuile.setPrefHeight(Double.MAX_VALUE);
        btnTuile.setPrefWidth(Double.MAX_VALUE);
        btnTuile.getStyleClass().add("Tuile");
        // The key is the clickable button added to a row, and the value is the controller used to
        // set the count and caption.
        return new Pair<>(btnTuile, tuileDashboardController);
    }

    @Override
    protected void updateOrCreate()
    {
    }

    public void createTuiles()
    {
        // Every count below is read once, when the tile is built, and the numbers only change on
        // refreshTuiles.
        Pair<Button, TuileDashboardController> pairTotal = chargementTuile();
        pairTotal.getValue().init(DAOFactory.getSuiviDAO().getNbTotal(null).toString(), "Total");
        pairTotal.getKey().setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                // The list screen is shown first, then its criteria are set on listeSuivisC; the
                // global tiles pass null as the user, while the user tiles pass
                // cbxUtilisateur.getValue().
                SidebarController.getMyInstance().afficherFicheListeSuivis(null);
                SidebarController.getMyInstance().listeSuivisC.setCriteres(null, null, false, false);
            }
        });
        hbTuiles.getChildren().add(pairTotal.getKey());

        Pair<Button, TuileDashboardController> pairTotalUtilisateur = chargementTuile();
        // The count uses the selection at build time, but the click handler below reads
        // cbxUtilisateur.getValue() at click time, so after a selection change the shown number
        // and the opened list can refer to different users until the tiles are rebuilt.
        pairTotalUtilisateur.getValue().init(DAOFactory.getSuiviDAO().getNbTotal(cbxUtilisateur.getValue()).toString(), "Total");
        pairTotalUtilisateur.getKey().setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                SidebarController.getMyInstance().afficherFicheListeSuivis(null);
                SidebarController.getMyInstance().listeSuivisC.setCriteres(null, cbxUtilisateur.getValue(), false, false);
            }
        });
        hbTuilesUtilisateur.getChildren().add(pairTotalUtilisateur.getKey());

        Pair<Button, TuileDashboardController> pairEnCours = chargementTuile();
        // EN COURS counts getNbFini(false, …) and opens the list with the third criterion true and
        // the fourth false.
        pairEnCours.getValue().init(DAOFactory.getSuiviDAO().getNbFini(false, null).toString(), "EN COURS");
        pairEnCours.getKey().setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                SidebarController.getMyInstance().afficherFicheListeSuivis(null);
                SidebarController.getMyInstance().listeSuivisC.setCriteres(null, null, true, false);
            }
        });
        hbTuiles.getChildren().add(pairEnCours.getKey());

        Pair<Button, TuileDashboardController> pairEnCoursUtilisateur = chargementTuile();
        pairEnCoursUtilisateur.getValue().init(DAOFactory.getSuiviDAO().getNbFini(false, cbxUtilisateur.getValue()).toString(), "EN COURS");
        pairEnCoursUtilisateur.getKey().setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                SidebarController.getMyInstance().afficherFicheListeSuivis(null);
                SidebarController.getMyInstance().listeSuivisC.setCriteres(null, cbxUtilisateur.getValue(), true, false);
            }
        });
        hbTuilesUtilisateur.getChildren().add(pairEnCoursUtilisateur.getKey());

        Pair<Button, TuileDashboardController> pairFini = chargementTuile();
        pairFini.getValue().init(DAOFactory.getSuiviDAO().getNbFini(true, null).toString(), "Finis");
        pairFini.getKey().setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                SidebarController.getMyInstance().afficherFicheListeSuivis(null);
                SidebarController.getMyInstance().listeSuivisC.setCriteres(null, null, false, false);
                // The list has no finished-only filter, so the unfinished suivis are removed here.
                SidebarController.getMyInstance().listeSuivisC.tvSuivis.getItems().removeIf(suivi -> !suivi.getFini());
            }
        });
        hbTuiles.getChildren().add(pairFini.getKey());

        Pair<Button, TuileDashboardController> pairFiniUtilisateur = chargementTuile();
        pairFiniUtilisateur.getValue().init(DAOFactory.getSuiviDAO().getNbFini(true, cbxUtilisateur.getValue()).toString(), "Finis");
        pairFiniUtilisateur.getKey().setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                SidebarController.getMyInstance().afficherFicheListeSuivis(null);
                SidebarController.getMyInstance().listeSuivisC.setCriteres(null, cbxUtilisateur.getValue(), false, false);
                // The list has no finished-only filter, so the unfinished suivis are removed here.
                SidebarController.getMyInstance().listeSuivisC.tvSuivis.getItems().removeIf(suivi -> !suivi.getFini());
            }
        });
        hbTuilesUtilisateur.getChildren().add(pairFiniUtilisateur.getKey());

        Pair<Button, TuileDashboardController> pairRetard = chargementTuile();
        // En retard counts getNbRetard and opens the list with both the third and fourth criteria
        // true.
        pairRetard.getValue().init(DAOFactory.getSuiviDAO().getNbRetard(null).toString(), "En retard");
        pairRetard.getKey().setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                SidebarController.getMyInstance().afficherFicheListeSuivis(null);
                SidebarController.getMyInstance().listeSuivisC.setCriteres(null, null, true, true);
            }
        });
        hbTuiles.getChildren().add(pairRetard.getKey());

        Pair<Button, TuileDashboardController> pairRetardUtilisateur = chargementTuile();
        pairRetardUtilisateur.getValue().init(DAOFactory.getSuiviDAO().getNbRetard(cbxUtilisateur.getValue()).toString(), "EN Retard");
        pairRetardUtilisateur.getKey().setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                SidebarController.getMyInstance().afficherFicheListeSuivis(null);
                SidebarController.getMyInstance().listeSuivisC.setCriteres(null, cbxUtilisateur.getValue(), true, true);
            }
        });
        hbTuilesUtilisateur.getChildren().add(pairRetardUtilisateur.getKey());

        // Each suivi type adds one tile to each row, so with three types each row ends with three
        // type tiles after its four fixed ones; typeSuivi is final so the anonymous handlers can
        // capture it.
        for(final TypeSuivi typeSuivi : DAOFactory.getTypeSuiviDAO().getListeObj())
        {
            Pair<Button, TuileDashboardController> pair = chargementTuile();
            String nb = DAOFactory.getSuiviDAO().getNbByTypeSuivi(typeSuivi, null).toString();

            pair.getValue().init(nb, typeSuivi.getLibelle());
            pair.getKey().setOnAction(new EventHandler<ActionEvent>()
            {
                @Override
                public void handle(ActionEvent event)
                {
                    SidebarController.getMyInstance().afficherFicheListeSuivis(null);
                    // Type tiles filter on the type and pass the same third-criterion value, true,
                    // as the EN COURS tiles.
                    SidebarController.getMyInstance().listeSuivisC.setCriteres(typeSuivi, null, true, false);
                }
            });
            hbTuiles.getChildren().add(pair.getKey());

            Pair<Button, TuileDashboardController> pairUtilisateur = chargementTuile();
            String nbUtilisateur = DAOFactory.getSuiviDAO().getNbByTypeSuivi(typeSuivi, cbxUtilisateur.getValue()).toString();
            pairUtilisateur.getValue().init(nbUtilisateur, typeSuivi.getLibelle());
            pairUtilisateur.getKey().setOnAction(new EventHandler<ActionEvent>()
            {
                @Override
                public void handle(ActionEvent event)
                {
                    SidebarController.getMyInstance().afficherFicheListeSuivis(null);
                    SidebarController.getMyInstance().listeSuivisC.setCriteres(typeSuivi, cbxUtilisateur.getValue(), true, false);
                }
            });
            hbTuilesUtilisateur.getChildren().add(pairUtilisateur.getKey());
        }

    }

    public void refreshTuiles()
    {
        hbTuiles.getChildren().removeAll();
        hbTuilesUtilisateur.getChildren().removeAll();
        // clear() empties both rows before rebuilding; without it, createTuiles would append a
        // second full set of tiles next to the old ones.
        hbTuiles.getChildren().clear();
        hbTuilesUtilisateur.getChildren().clear();
        // Rebuilding queries every count again with the current combo box selection.
        createTuiles();
    }

    @Override
    protected void historiqueUtilisateur()
    {

    }
}
