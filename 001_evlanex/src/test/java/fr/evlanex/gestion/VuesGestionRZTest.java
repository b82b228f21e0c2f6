package fr.evlanex.gestion;

import static org.junit.jupiter.api.Assertions.*;

import fr.evlanex.app.main.ProgrammeDemarre;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.collaborateur.Collaborateur;
import fr.evlanex.gestion.collaborateur.TypeCollaborateur;
import fr.evlanex.gestion.dataSet.DataSetController;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.TypeLot;
import fr.evlanex.gestion.promoteur.Promoteur;
import fr.evlanex.gestion.residence.Residence;
import fr.evlanex.gestion.residence.ResidenceController;

import java.time.LocalDate;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Câblage des vues de gestion (relances … visualisationEcriture) : chaque gestionnaire est déclenché
 * par le contrôle dont il lit la valeur, comme l'utilisateur le fait sur l'écran.
 */
@Order(19)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class VuesGestionRZTest {

    private static final String RESIDENCE = "LES TILLEULS";

    @BeforeAll
    static void init() throws Exception {
        ProgrammeDemarre.demarrer();
        if (DAOFactory.getLocataireDAO().getListeObj().isEmpty()) {
            ProgrammeDemarre.surFx(() -> DataSetController.creerJeuComplet());
        }
        ProgrammeDemarre.clearAlertes();
    }

    static ResidenceController residence() throws Exception {
        return (ResidenceController) TiersEtRelancesTest.ouvrir("afficherFicheResidence", "residenceC");
    }

    static <T> T champ(Object o, String nom) throws Exception {
        @SuppressWarnings("unchecked")
        T t = (T) TiersEtRelancesTest.champ(o, nom);
        return t;
    }

    /** Le bouton de ce texte dans l'onglet affiché. */
    static Button bouton(String texte) throws Exception {
        return ProgrammeDemarre.surFx(() -> ProgrammeDemarre.bouton(ProgrammeDemarre.onglets().getSelectionModel().getSelectedItem().getContent(), texte));
    }

    /** Résidence : la ville choisie ne déclenche rien ; la résidence neuve s'enregistre sans erreur. */
    @Test
    @Order(1)
    void residenceVilleChoisieEtEnregistree() throws Exception {
        Collaborateur col = new Collaborateur();
        col.setNom("AGENT");
        col.setPrenom("Loueur");
        TypeCollaborateur type = new TypeCollaborateur();
        type.setNum(2);
        col.setTypeCollaborateur(type);
        col.setQualite(DAOFactory.getQualiteDAO().getListeObj().get(0));
        DAOFactory.getCollaborateurDAO().create(col);
        Promoteur promoteur = new Promoteur();
        promoteur.setNom("BATISSEUR");
        promoteur.setQualite(col.getQualite());
        DAOFactory.getPromoteurDAO().create(promoteur);
        ResidenceController c = residence();
        ProgrammeDemarre.surFx(() -> {
            c.ajouter();
            this.<TextInputControl>champ(c, "tfNom").setText(RESIDENCE);
            this.<TextInputControl>champ(c, "tfAdresse1").setText("3 rue des Tilleuls");
            this.<TextInputControl>champ(c, "tfCp").setText("75003");
            this.<TextInputControl>champ(c, "tfConstruction").setText("1990");
            this.<DatePicker>champ(c, "dpLivraison").setValue(LocalDate.of(1991, 6, 1));
            c.cbxCollaborateur.getItems().setAll(col);
            c.cbxCollaborateur.getSelectionModel().selectFirst();
            c.cbxPromoteur.getItems().setAll(promoteur);
            c.cbxPromoteur.getSelectionModel().selectFirst();
            ComboBox<String> ville = champ(c, "cbxVille");
            ville.getItems().setAll("PARIS");
            ville.getSelectionModel().selectFirst();
            return null;
        });
        TiersEtRelancesTest.sansErreur();
        Button valider = champ(c, "btnValider");
        ProgrammeDemarre.surFx(valider::fire);
        TiersEtRelancesTest.sansErreur();
        assertNotNull(DAOFactory.getResidenceDAO().find(RESIDENCE));
    }

    /** Résidence enregistrée : son bouton recopie l'adresse saisie sur ses lots. */
    @Test
    @Order(2)
    void residenceAdresseRecopieeSurLesLots() throws Exception {
        Residence r = DAOFactory.getResidenceDAO().find(RESIDENCE);
        Lot lot = DAOFactory.getLotDAO().getListeObj().get(0);
        lot.setResidence(r);
        DAOFactory.getLotDAO().update(lot);
        ResidenceController c = residence();
        ProgrammeDemarre.surFx(() -> {
            ComboBox<Object> liste = champ(c, "cbxListeResidence");
            liste.getSelectionModel().select(liste.getItems().stream().filter(i -> i.toString().contains(RESIDENCE)).findFirst().get());
            this.<TextInputControl>champ(c, "tfAdresse1").setText("5 rue des Tilleuls");
            return null;
        });
        Button recopier = bouton("Recopier l'adresse sur les lots");
        ProgrammeDemarre.surFx(recopier::fire);
        TiersEtRelancesTest.vider();
        assertTrue(ProgrammeDemarre.alertes().contains("Adresses des lots mises à jour !"), "" + ProgrammeDemarre.alertes());
        ProgrammeDemarre.clearAlertes();
        assertEquals("5 rue des Tilleuls", DAOFactory.getLotDAO().find(lot.getNum()).getAdresse1());
    }

    /** Onglets descriptif et listing : le type de lot choisi affiche son descriptif et ses lots ; la recopie vient de son bouton. */
    @Test
    @Order(3)
    void residenceTypeDeLotAfficheDescriptifEtListing() throws Exception {
        ResidenceController c = residence();
        Lot lot = DAOFactory.getLotDAO().getListeObj().get(0);
        // Un autre type, puis celui du lot : chaque choix change la valeur du combo
        for (boolean autre : new boolean[] {true, false}) {
            ProgrammeDemarre.surFx(() -> {
                for (ComboBox<TypeLot> cbx : List.of(c.cbxTypeLot, c.cbxTypeLotListing)) {
                    cbx.getSelectionModel().select(cbx.getItems().stream().filter(t -> (t.getNum() != lot.getLeTypeLot().getNum()) == autre).findFirst().get());
                }
                return null;
            });
        }
        TiersEtRelancesTest.sansErreur();
        GridPane descriptif = champ(c, "gpDescriptifDynamique");
        assertFalse(ProgrammeDemarre.surFx(() -> descriptif.getChildren().isEmpty()));
        assertFalse(c.tvLots.getItems().isEmpty());
        assertTrue(c.tvLots.getItems().stream().allMatch(l -> l.getLot().getNum() == lot.getNum()));
        ProgrammeDemarre.surFx(() -> {
            Node onglet = champ(c, "gpDescriptif");
            ProgrammeDemarre.bouton(onglet, "Recopier le descriptif sur les lots").fire();
            return null;
        });
        TiersEtRelancesTest.vider();
        List<String> alertes = ProgrammeDemarre.alertes();
        ProgrammeDemarre.clearAlertes();
        assertEquals(List.of("Descriptifs mis à jours !"), alertes);
    }
}
