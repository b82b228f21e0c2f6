/*
 * Creates an owner, a lot with a 500 rent line and a tenant on that lot through their own screens,
 * then checks the wiring of screens g to o against them. The static `pro`, `lot` and `loc` are set
 * once in `init` and read by every test. Tests run in their `@Order` sequence, because some leave
 * state for later ones, such as a new bail type or a tenant screen that is already open. Dialogs
 * opened by a control are found by window title and driven by their buttons or by CSS-id lookups.
 * Failures report the alerts shown, through `ProgrammeDemarre.alertes()`.
 */
package fr.evlanex.gestion;

import static org.junit.jupiter.api.Assertions.*;

import fr.evlanex.app.main.ProgrammeDemarre;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.attestation.Attestation;
import fr.evlanex.gestion.attestation.AttestationLocataireController;
import fr.evlanex.gestion.indice.Indice;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.locataire.LocataireController;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.lot.LotController;
import fr.evlanex.gestion.matrice.LigneMatrice;
import fr.evlanex.gestion.matrice.MatriceController;
import fr.evlanex.gestion.parametre.TypeIndice;
import fr.evlanex.gestion.personne.PersonneBisController;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.proprietaire.ProprietaireController;

import java.time.LocalDate;

import javafx.collections.ListChangeListener;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Vues des écrans g à o branchées comme le veut le code : propriétaire et ajout sur la fiche lot,
 * attestation, colocataire et bail sur la fiche locataire.
 */
@Order(17)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VuesGestionGOTest {

    /**
     * Owner named VUESGO, read back from the DAO after its screen validated it.
     */
    private static Proprietaire pro;

    /**
     * The only lot of `pro`, taken from the DAO after the lot screen validated it.
     */
    private static Lot lot;

    /**
     * Tenant named VUESLOC living in `lot`, read back after creation.
     */
    private static Locataire loc;

    /** Un propriétaire, son lot (loyer 500) et son locataire, créés par leurs fiches. */
    @BeforeAll
    static void init() throws Exception {
        // Setup runs in a fixed order: the owner comes first because the lot needs its number and
        // code, and the lot comes before the tenant because the tenant dialog selects it.
        ProgrammeDemarre.demarrer();
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherFicheProprietaire(null));
        ProprietaireController pc = ProgrammeDemarre.sidebar().proprietaireC;
        ProgrammeDemarre.surFx(() -> {
            pc.ajouter();
            pc.coordonneesController.tfNom.setText("VUESGO");
            pc.coordonneesController.tfAdresse1.setText("3 rue Basse");
            pc.coordonneesController.tfCp.setText("75003");
            pc.coordonneesController.cbxVille.setValue("PARIS");
            // The owner is saved only if validation accepts the name, address, postcode and city
            // set above.
            pc.valider();
        });
        // Looks the owner up by name, and `orElseThrow` stops the whole class if validation did
        // not save it.
        pro = DAOFactory.getProprietaireDAO().getListeObj().stream().filter(p -> "VUESGO".equals(p.getNom())).findFirst().orElseThrow();
        LotController c = ouvrirLot();
        ProgrammeDemarre.surFx(() -> {
            // Prepares a new lot for this owner's number and code before its fields are filled.
            c.ajouterLot(pro.getNum(), pro.getCode());
            VuesGestionGOTest.<TextInputControl>champ(c, "tfAdresse1").setText("4 rue Basse");
            VuesGestionGOTest.<TextInputControl>champ(c, "tfCp").setText("75003");
            VuesGestionGOTest.<ComboBox<String>>champ(c, "cbxVille").setValue("PARIS");
            VuesGestionGOTest.<TextInputControl>champ(c, "tfPourcentageHono").setText("8");
            // Ligne Loyer de la matrice neuve : montant saisi dans sa cellule
            TableView<LigneMatrice> tv = ((MatriceController) champ(c, "matriceController")).tvMatrice;
            // The first row of the lot's new matrix is the rent line, selected before its amount
            // is entered.
            tv.getSelectionModel().select(0);
            // Column 6 is the one the amount is committed to, so the cast and the index must
            // follow the matrix's column order.
            TableColumn<LigneMatrice, BigDecimalCompta> mon = (TableColumn<LigneMatrice, BigDecimalCompta>) tv.getColumns().get(6);
            // Firing an edit-commit event on the column runs its `onEditCommit` handler just as if
            // 500 had been typed in row 0, which updates the matrix line before `valider`.
            Event.fireEvent(mon, new TableColumn.CellEditEvent<>(tv, new TablePosition<>(tv, 0, mon), TableColumn.editCommitEvent(), new BigDecimalCompta("500")));
            c.valider();
        });
        // The owner is new, so index 0 is the lot just created.
        lot = DAOFactory.getLotDAO().getListeObjBy(pro.getNum()).get(0);
        TypeIndice type = DAOFactory.getTypeBailDAO().getListeObj().get(0).getLeTypeIndice();
        // An index is created for the index type of the first bail type only when that type has
        // none, so repeated runs do not add duplicates.
        if (DAOFactory.getIndiceDAO().getListeObjBy(type.getNum()).isEmpty()) {
            DAOFactory.getIndiceDAO().create(new Indice(0, LocalDate.now().getYear() - 1, 4, new BigDecimalCompta("140.59"), type));
        }
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherFicheLocataire(null));
        LocataireController lc = ProgrammeDemarre.sidebar().locataireC;
        ProgrammeDemarre.surFx(() -> {
            // Adding a tenant opens the Ajouter locataire dialog, which is read by title in the
            // same FX block.
            lc.ajouter();
            Parent f = ProgrammeDemarre.fenetre("Ajouter locataire");
            TableView<Lot> tvLots = (TableView<Lot>) f.lookup("#tvLots");
            // If the lot is not listed, nothing is selected, and the `orElseThrow` below then
            // fails because no tenant was created.
            tvLots.getItems().stream().filter(l -> l.getNum() == lot.getNum()).findFirst().ifPresent(l -> tvLots.getSelectionModel().select(l));
            ((DatePicker) f.lookup("#dpDateDebut")).setValue(LocalDate.now().withDayOfMonth(1));
            // The dialog is validated first, and only then does the tenant screen receive the name
            // and the rent-collection city checked by `valider`.
            ProgrammeDemarre.bouton(f, "Valider").fire();
            lc.coordonneesController.tfNom.setText("VUESLOC");
            lc.quittancementController.cbxVilleQuittan.setValue("PARIS");
            lc.valider();
        });
        loc = DAOFactory.getLocataireDAO().getListeObj().stream().filter(l -> "VUESLOC".equals(l.getNom())).findFirst().orElseThrow();
    }

    @Test
    @Order(1)
    void lotLeProprietaireChoisiChargeSesLotsEtAjouterLotPrepareUnNouveauLot() throws Exception {
        // The lot screen is reopened so its owner list includes `pro`.
        LotController c = ouvrirLot();
        ProgrammeDemarre.surFx(() -> {
            // Selecting the owner must load that owner's lots into `cbxListeLot` and make its
            // first lot the current `myLot`, which the two assertions check.
            c.cbxListePro.getItems().stream().filter(p -> p.getNum() == pro.getNum()).findFirst().ifPresent(p -> c.cbxListePro.getSelectionModel().select(p));
        });
        assertEquals(lot.getNum(), c.cbxListeLot.getValue().getNum(), "lots du propriétaire non chargés");
        assertEquals(lot.getNum(), c.myLot.getNum());
        // Fenêtre « Ajouter un lot » : le propriétaire y est choisi avant que le dialogue soit validé
        ListChangeListener<Window> choix = ch -> {
            // A change may group several additions, so every batch is walked.
            while (ch.next()) {
                for (Window w : ch.getAddedSubList()) {
                    if (w.getScene() != null && w.getScene().getRoot() instanceof DialogPane) {
                        Parent gp = (Parent) ((DialogPane) w.getScene().getRoot()).getContent();
                        gp.getChildrenUnmodifiable().stream().filter(n -> n instanceof ComboBox).map(n -> (ComboBox<Proprietaire>) n)
                                .forEach(cbx -> cbx.getItems().stream().filter(p -> p.getNum() == pro.getNum()).findFirst()
                                        .ifPresent(p -> cbx.getSelectionModel().select(p)));
                    }
                }
            }
        };
        ProgrammeDemarre.surFx(() -> {
            // The listener is added right before the click and removed in `finally`, so it acts
            // only on windows opened by this click and never on dialogs in later tests, even when
            // `fire()` throws.
            Window.getWindows().addListener(choix);
            try {
                VuesGestionGOTest.<Button>champ(c, "btnAjouterLot").fire();
            } finally {
                Window.getWindows().removeListener(choix);
            }
        });
        // Action `create` together with number 0 shows that an unsaved new lot was prepared.
        assertEquals("create", c.action, "dialogues : " + ProgrammeDemarre.alertes());
        assertEquals(0, c.myLot.getNum());
        // Cancelling drops the unsaved lot so later tests find the screen in its normal state.
        ProgrammeDemarre.surFx(() -> c.annuler());
    }

    @Test
    @Order(2)
    void locataireAttestationEnregistreeEtFormulaireToujoursUtilisable() throws Exception {
        // Reselecting `loc` each time means the test does not depend on what an earlier test left
        // selected.
        LocataireController c = ouvrirLocataire();
        AttestationLocataireController a = c.attestationLocataireController;
        ProgrammeDemarre.surFx(() -> {
            // The attestation tab is selected before the form is filled.
            c.tabAttestation.getTabPane().getSelectionModel().select(c.tabAttestation);
            a.cbxTypeAttestation.getSelectionModel().selectFirst();
            a.tfNumContrat.setText("CT-42");
            a.btnValider.fire();
        });
        // The attestation is read back from the DAO by tenant and first type, so the test proves
        // it was saved and not only shown.
        Attestation att = DAOFactory.getAttestationDAO().getObjBy(loc, a.cbxTypeAttestation.getItems().get(0));
        assertNotNull(att, "attestation non enregistrée ; dialogues : " + ProgrammeDemarre.alertes());
        assertEquals("CT-42", att.getNumContrat());
        // Le choix du type reste affiché et rouvre l'attestation enregistrée
        assertTrue(ProgrammeDemarre.surFx(() -> affiche(a.cbxTypeAttestation)), "type d'attestation masqué");
        // Selecting the type again must refill the form from the saved attestation, so the field
        // shows CT-42 again.
        ProgrammeDemarre.surFx(() -> a.cbxTypeAttestation.getSelectionModel().selectFirst());
        assertTrue(ProgrammeDemarre.surFx(() -> affiche(a.tfNumContrat)));
        assertEquals("CT-42", a.tfNumContrat.getText());
    }

    @Test
    @Order(3)
    void locataireColocataireEnregistreApresRechargementParSonOnglet() throws Exception {
        LocataireController c = ouvrirLocataire();
        PersonneBisController coloc = c.colocataireController;
        // Selecting the COLOCATAIRES tab must reload it, and the 30 items in the debit-day combo
        // are taken as proof that this happened.
        ProgrammeDemarre.surFx(() -> c.tabColocataire.getTabPane().getSelectionModel().select(c.tabColocataire));
        assertEquals(30, ((ComboBox<?>) champ(coloc, "cbxJoursPrelevement")).getItems().size(), "onglet COLOCATAIRES non rechargé");
        ProgrammeDemarre.surFx(() -> {
            // `ajouter` and `valider` take an event argument here and are called with null.
            coloc.ajouter(null);
            coloc.coordonneesPersonneBisController.tfNom.setText("VUESCOLOC");
            coloc.tfPourcentage.setText("60");
            coloc.valider(null);
        });
        // Saving is checked through the DAO's list of co-tenants for `loc`.
        assertTrue(DAOFactory.getLocataireDAO().getListeColocs(loc).stream().anyMatch(l -> "VUESCOLOC".equals(l.getNom())),
                "colocataire non enregistré ; dialogues : " + ProgrammeDemarre.alertes());
        // Rouvert, sa part de 60 % n'est pas comptée deux fois dans le total des parts
        ProgrammeDemarre.surFx(() -> {
            // The co-tenant is found by its display text, which must contain the name, and
            // `orElseThrow` fails if it is not listed.
            ComboBox<MyIdentifiant> cbx = champ(coloc, "cbxPersonneBis");
            cbx.getSelectionModel().select(cbx.getItems().stream().filter(i -> i.toString().contains("VUESCOLOC")).findFirst().orElseThrow());
            // `details` loads the saved co-tenant, and entering its same 60 again must leave the
            // error label empty. If its share were counted a second time, the total would reach
            // 120.
            coloc.details();
            coloc.tfPourcentage.setText("60");
        });
        assertEquals("", coloc.lblError.getText());
    }

    @Test
    @Order(4)
    void locataireLeTypeDeBailChoisiDonneSesMoisDeQuittancement() throws Exception {
        // Un type de bail trimestriel, saisi sur l'écran Paramètres métier
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherFicheParametresMetier());
        Object types = TiersEtRelancesTest.champ(TiersEtRelancesTest.champ(ProgrammeDemarre.sidebar(), "parametresMetierC"), "moduleTypeBailController");
        // `ajouter` and `valider` are called by name through the shared helper, on each side of
        // the field entry.
        TiersEtRelancesTest.action(types, "ajouter");
        ProgrammeDemarre.surFx(() -> {
            TiersEtRelancesTest.texte(types, "tfLib", "Bail commercial trimestriel");
            TiersEtRelancesTest.texte(types, "tfDuree", "9");
            TiersEtRelancesTest.texte(types, "tfPeriodeRevision", "3");
            TiersEtRelancesTest.texte(types, "tfRelance", "6");
            // Trimestriel sets the rent-collection period, and the first index type is taken
            // because the form requires one.
            VuesGestionGOTest.<ComboBox<String>>champ(types, "cbxPeriodeQuittancement").setValue("Trimestriel");
            VuesGestionGOTest.<ComboBox<TypeIndice>>champ(types, "cbxIndice").getSelectionModel().selectFirst();
            // Returns a value like the other blocks that call the shared field helpers.
            return null;
        });
        TiersEtRelancesTest.action(types, "valider");
        // La fiche locataire rouverte relit les types de bail
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().fermerOnglet("LOCATAIRE"));
        LocataireController c = ouvrirLocataire();
        // If the new type is missing, nothing is selected and the count assertion below fails.
        ProgrammeDemarre.surFx(() -> c.bailController.cbxTypeBail.getItems().stream().filter(t -> "Bail commercial trimestriel".equals(t.getLib())).findFirst()
                .ifPresent(t -> c.bailController.cbxTypeBail.getSelectionModel().select(t)));
        // Choosing the type must refill the rent-collection months, with 3 entries for this type.
        assertEquals(3, c.quittancementController.cbxMoisQuittancement.getItems().size());
        // Cancelling leaves the tenant unchanged for the tests that follow.
        ProgrammeDemarre.surFx(() -> c.annuler());
    }

    @Test
    @Order(5)
    void lotContactLieEtDelieParSesBoutons() throws Exception {
        // Un contact libre, créé par sa fiche
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherFicheContact(null));
        fr.evlanex.gestion.contact.ContactController cc = ProgrammeDemarre.sidebar().contactC;
        ProgrammeDemarre.surFx(() -> {
            cc.ajouter();
            cc.coordonneesController.tfNom.setText("VUESCONTACT");
            cc.coordonneesController.tfAdresse1.setText("5 rue Basse");
            cc.coordonneesController.tfCp.setText("75003");
            cc.coordonneesController.cbxVille.setValue("PARIS");
            // The first agency is chosen because the contact screen is filled with it before
            // validation.
            cc.coordonneesController.cbxAgence.getSelectionModel().selectFirst();
            cc.valider();
        });
        LotController c = ouvrirLot();
        // Selects `pro`'s lot so the contact tables belong to it.
        ProgrammeDemarre.surFx(() -> c.selectCbxListeLot(pro.getNum(), lot.getNum()));
        Object contacts = champ(c, "contactController");
        // The linked table is kept outside the FX blocks so it can be read after each button.
        TableView<?> lies = champ(contacts, "tvContactsLies");
        ProgrammeDemarre.surFx(() -> {
            TableView<fr.evlanex.gestion.personne.Personne> dispo = champ(contacts, "tvContactsDispo");
            dispo.getItems().stream().filter(p -> "VUESCONTACT".equals(p.getNom())).findFirst().ifPresent(p -> dispo.getSelectionModel().select(p));
            // Linking moves the selected contact. Nothing is selected if VUESCONTACT is not
            // listed, and the count check below then fails.
            VuesGestionGOTest.<Button>champ(contacts, "btnLierContact").fire();
        });
        // The lot is new, so exactly one linked contact means this link was made.
        assertEquals(1, lies.getItems().size(), "dialogues : " + ProgrammeDemarre.alertes());
        ProgrammeDemarre.surFx(() -> {
            lies.getSelectionModel().selectFirst();
            // The unlink button is found by its text next to the table, through the table's
            // parent.
            ProgrammeDemarre.bouton(lies.getParent(), "Délier le contact").fire();
        });
        // The DAO check shows the link was removed from storage and not only from the table.
        assertTrue(DAOFactory.getLotContactDAO().findContactLies(lot).isEmpty());
    }

    @Test
    @Order(6)
    void comptesEtImpayesLesChampsDeclenchentLeurAction() throws Exception {
        // Grand livre général : le compte de départ choisi devient aussi le compte de fin
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherGrandLivreGeneral(null));
        ComboBox<Object> du = champ(champ(ProgrammeDemarre.sidebar(), "grandLivreGeneralC"), "cbxDuCompte");
        ComboBox<Object> au = champ(champ(ProgrammeDemarre.sidebar(), "grandLivreGeneralC"), "cbxAuCompte");
        // Selecting index 1 in the start account must set the end account to the same object,
        // which `assertSame` checks.
        ProgrammeDemarre.surFx(() -> du.getSelectionModel().select(1));
        assertSame(du.getValue(), au.getValue());
        // Impayés : un clic dans le seuil le vide
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherFicheImpayesLocataires(null));
        TextInputControl seuil = champ(champ(ProgrammeDemarre.sidebar(), "impayesLocatairesC"), "tfSeuilMontantImpaye");
        ProgrammeDemarre.surFx(() -> {
            // A value is set first, so that an empty field afterwards can only come from the click
            // handler.
            seuil.setText("100");
            // A synthetic single primary click is fired, with the primary button down and no
            // modifier keys, as a real click in the field would be.
            Event.fireEvent(seuil, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, false, false, false, null));
        });
        assertEquals("", seuil.getText());
    }

    @Test
    @Order(7)
    void regularisationLaProvisionSaisieEstAjouteeParSonBouton() throws Exception {
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherRegularisationDeCharge(null));
        fr.evlanex.gestion.regularisationDeCharge.RegularisationDeChargeController c = champ(ProgrammeDemarre.sidebar(), "regularisationDeChargeC");
        ProgrammeDemarre.surFx(() -> {
            // After the tenant is selected, `getRDCByLoc` loads its regularisations, and `ajouter`
            // then opens the rubric selection window read just below.
            c.cbxListeLocataire.getItems().stream().filter(l -> l.getNum() == loc.getNum()).findFirst().ifPresent(l -> c.cbxListeLocataire.getSelectionModel().select(l));
            c.getRDCByLoc();
            c.ajouter();
            // Fenêtre « Sélection de rubriques » : rubrique Loyer cochée, période de l'année
            Parent f = ProgrammeDemarre.fenetre("Sélection de rubriques");
            ((TableView<fr.evlanex.gestion.rubrique.Rubrique>) f.lookup("#tvRubriques")).getItems().stream()
                    .filter(r -> r.getNumProp() == 1).findFirst().ifPresent(r -> r.setSelected(true));
            ((DatePicker) f.lookup("#dpsDebut")).setValue(LocalDate.now().withDayOfYear(1));
            ((DatePicker) f.lookup("#dpsFin")).setValue(LocalDate.now().withMonth(12).withDayOfMonth(31));
            ProgrammeDemarre.bouton(f, "Valider").fire();
            // The provision's label and amount are entered after the dialog closes, and its button
            // must add a line to `tvLPR`, found again by label.
            c.slmpController.tfLib.setText("Provision saisie");
            c.slmpController.tfMontant.setText("10");
            c.slmpController.btnValider.fire();
        });
        assertTrue(c.lprController.tvLPR.getItems().stream().anyMatch(l -> "Provision saisie".equals(l.getLibelle())), "dialogues : " + ProgrammeDemarre.alertes());
    }

    /** Fiche lot rouverte : sa liste de propriétaires est relue. */
    private static LotController ouvrirLot() throws Exception {
        ProgrammeDemarre.surFx(() -> {
            // The tabs are copied first because tabs are removed from the live list inside the
            // loop.
            for (javafx.scene.control.Tab t : new java.util.ArrayList<>(ProgrammeDemarre.onglets().getTabs())) {
                if ("LOT".equals(t.getText())) {
                    // The close-request event, the removal and then the closed event copy a user
                    // closing the tab, so the screen's close handlers run before it is built
                    // again.
                    Event.fireEvent(t, new Event(javafx.scene.control.Tab.TAB_CLOSE_REQUEST_EVENT));
                    t.getTabPane().getTabs().remove(t);
                    Event.fireEvent(t, new Event(javafx.scene.control.Tab.CLOSED_EVENT));
                }
            }
            // Reopened with null, so no lot is preselected and each caller chooses its own.
            ProgrammeDemarre.sidebar().afficherFicheLot(null);
        });
        // Read after the screen is shown, since `lotC` then refers to the new controller.
        return ProgrammeDemarre.sidebar().lotC;
    }

    /**
     * Unlike `ouvrirLot`, the open tab is kept, and only `loc` is selected again.
     */
    private static LocataireController ouvrirLocataire() throws Exception {
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherFicheLocataire(null));
        LocataireController c = ProgrammeDemarre.sidebar().locataireC;
        ProgrammeDemarre.surFx(() -> c.selectCbxListeLocataire(loc.getNum()));
        return c;
    }

    /** Le noeud et tous ses parents sont visibles. */
    private static boolean affiche(Node n) {
        // Goes up to the root. A single hidden ancestor makes the node hidden even if its own flag
        // is true.
        for (Node p = n; p != null; p = p.getParent()) {
            if (!p.isVisible()) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <T> T champ(Object controleur, String nom) {
        try {
            return (T) TiersEtRelancesTest.champ(controleur, nom);
        } catch (Exception e) {
            // Exceptions from the shared lookup are wrapped in an unchecked exception, so the
            // helper can be called inside FX lambdas that allow no checked exceptions.
            throw new IllegalStateException(e);
        }
    }
}
