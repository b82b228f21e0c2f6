package fr.evlanex.app.sidebar;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.httpserver.EventDoc;
import fr.evlanex.app.main.MainApp;
import fr.evlanex.app.onglet.OngletUtilisateur;
import fr.evlanex.app.onglet.TabDocumentee;
import fr.evlanex.app.option.ListeOptions;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.recherche.ObjetDeRecherche;
import fr.evlanex.app.reseau.ReseauController;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.ecartsComptaReddition.EcartsComptaRedditionController;
import fr.evlanex.gestion.ecartsComptaReglement.EcartsComptaReglementController;
import fr.evlanex.gestion.editionDesAppels.EditionDesAppelsController;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteDAO;
import java.util.List;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Separator;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.GridPane;

/**
 * Controller of the sidebar. It enables panes and buttons according to the user's rank, keeps the
 * F1 documentation reference in line with the selected main tab, and tracks open tabs by name in
 * hmOnglets.
 */
public class SidebarController implements Initializable {

    private EventDoc eventDocF1;


    public static GridPane gpSidebar;

    @FXML
    private ComboBox<ObjetDeRecherche> cbxRechercher;
    @FXML
    private ComboBox<Societe> cbxSociete;
    public ComboBox<Agence> cbxAgence;
    @FXML
    private Button btnFicheProprietaire;
    @FXML
    private Button btnPrepaReddition;
    @FXML
    private Button btnValidationReddition;
    @FXML
    private Button btnEditionDesRedditions;
    @FXML
    private Button btnFicheLot;
    @FXML
    private Button btnFicheResidence;
    @FXML
    private Button btnLotsVacants;
    @FXML
    private Button btnFicheLocataire;
    @FXML
    private Button btnRevisionLoyer;
    @FXML
    private Button btnRegularisationDeCharge;
    @FXML
    private Button btnTaxeOrduresMenageres;
    @FXML
    private Button btnReglementLocataire;
    @FXML
    private Button btnRubrique;
    @FXML
    private Button btnIndices;
    @FXML
    private Button btnRevenusFonciers;
    @FXML
    private Button btnRechercher;
    @FXML
    private Button btnDepartLocataire;
    @FXML
    private Button btnImpayesLocataires;
    @FXML
    private Button btnFicheSociete;
    @FXML
    private Button btnDashboardSuivi;
    @FXML
    private Button btnMouvementLocataire;
    @FXML
    private Button btnFicheAgence;
    @FXML
    private Button btnPersonne;
    @FXML
    private Button btnFournisseur;
    @FXML
    private Button btnParametresMetier;
    @FXML
    private Button btnMonCompte;
    @FXML
    private Button btnFacture;
    @FXML
    private Button btnValidationFacture;
    @FXML
    private Button btnListeSuivis;
    @FXML
    private Button btnSuivi;
    @FXML
    private Button btnAppelLoyer;
    @FXML
    private Button btnSupprReglementLocataire;
    @FXML
    private Button btnPaiementFacture;
    @FXML
    private Button btnHistoriqueFacture;
    @FXML
    private Button btnValidationBordReglementLocataire;
    @FXML
    private Button btnUtilisateur;
    @FXML
    private Button btnMailingLoc;
    @FXML
    private Button btnMailingPro;
    @FXML
    private Button btnBoiteEnvoi;
    @FXML
    private Button btnEditionDesAppels;
    @FXML
    private Button btnSauvegarde;
    @FXML
    private Button btnPrelevementLocataire;
    @FXML
    private Button btnParametresAppli;
    @FXML
    private Button btnEcartsComptaReg;
    @FXML
    private Button btnTexte;
    @FXML
    private Button btnListeLoyersAppeles;
    @FXML
    private Button btnListeLoyersAppelesParMois;
    @FXML
    private Button btnAssureur;
    @FXML
    private Button btnOrganisme;
    @FXML
    private Button btnPreparationFraisProprietaire;
    @FXML
    private Button btnValidationFraisProprietaire;
    @FXML
    private Button btnModele;
    @FXML
    private Button btnVersion;
    @FXML
    private Button btnCentreDesImpots;
    @FXML
    private Button btnCollaborateur;
    @FXML
    private Button btnPromoteur;
    @FXML
    private Button btnDuplicataBordereauRemise;
    @FXML
    private Button btnBauxATerme;
    @FXML
    private Button btnEcheanceFicheLot;
    @FXML
    private Button btnCautionSolidaire;
    @FXML
    private Button btnAssurance;
    @FXML
    private Button btnCasesACocher;
    @FXML
    private Button btnListePro;
    @FXML
    private Button btnListeLot;
    @FXML
    private Button btnTaxesfonciere;
    @FXML
    private Button btnAssuranceProprietaire;
    @FXML
    private Button btnRemboursementDG;
    @FXML
    private Button btnMandatsATerme;
    @FXML
    private Button btnListeLocataire;
    @FXML
    private TitledPane tpProprietaire;
    @FXML
    private TitledPane tpLot;
    @FXML
    private TitledPane tpLocataire;
    @FXML
    private TitledPane tpReglement;
    @FXML
    private TitledPane tpMetier;
    @FXML
    private TitledPane tpAutre;
    @FXML
    private TitledPane tpRelances;
    @FXML
    private TitledPane tpSociete;
    @FXML
    private TitledPane tpOutils;
    @FXML
    private TitledPane tpParametres;
    @FXML
    private TitledPane tpAssurance;
    @FXML
    private TitledPane tpOrganisme;
    @FXML
    private TitledPane tpFournisseurs;
    @FXML
    private TitledPane tpListe;
    @FXML
    private Tab tabMetier;
    @FXML
    private Tab tabCompta;
    @FXML
    private Tab tabTechnique;
    @FXML
    private Tab tabParametre;
    @FXML
    private Separator sepResidence;
    @FXML
    private Separator sp1;
    @FXML
    private Separator sp2;
    @FXML
    private Separator sp3;
    @FXML
    private Separator sp4;

    public void resizeMenu(){
    }

    public static void disableSidebar(){
        // gpSidebar is static and must be assigned before this call, otherwise it throws
        // NullPointerException. Disabling the GridPane greys out all its children whatever their
        // own state.
        gpSidebar.setDisable(true);
    }

    /**
     * Déplie le volet 'Lot'.
     */
    public void focusLot() {
        tpLot.setExpanded(true);
    }

    /**
     * Déplie le volet 'Locataire'.
     */
    public void focusLocataire() {
        tpLocataire.setExpanded(true);
    }


    /**
     * Active les boutons selon les droits de l'utilisateur
     */
    public void gestionRang() {
        // Each rank enables its own set by passing false, and the methods chain: rank 1 reaches
        // btnAdministrateur, btnUtilisateur, btnConsultation and btnCompta. Rank 5 and any unknown
        // number fall to default and leave every control as the FXML declares it.
        switch (Historique.getMyInstance().getUtilisateur().getRang().getNum()) {
            case 1:
                btnADB(false);
                // Only rank 1 gets the coloured separators and tabs.
                gestionCouleurs();
                break;
            case 2:
                btnUtilisateur(false);
                break;
            case 3:
                btnConsultation(false);
                break;
            case 4:
                btnCompta(false);
                break;
            case 6:
                btnDebloqueur(false);
                break;
            case 7:
                btnAdministrateur(false);
                break;
            default:
                break;
        }
    }

    private void gestionCouleurs() {
        // Eight-digit hex colour, where the last pair ff is full opacity. Separators take
        // -fx-background, tabs take -fx-background-color.
        String couleur = "#B21313ff";

        sp1.setStyle("-fx-background:"+couleur+";");
        sp2.setStyle("-fx-background:"+couleur+";");
        sp3.setStyle("-fx-background:"+couleur+";");
        sp4.setStyle("-fx-background:"+couleur+";");
        tabCompta.setStyle("-fx-background-color:"+couleur+";");
        tabMetier.setStyle("-fx-background-color:"+couleur+";");
        tabTechnique.setStyle("-fx-background-color:"+couleur+";");
        tabParametre.setStyle("-fx-background-color:"+couleur+";");
    }

    /**
     * Active ou désactive les boutons de consultation (rang 3).
     *
     * @param disable
     */
    public void btnConsultation(boolean disable) {
        cbxRechercher.setDisable(disable);

        btnRechercher.setDisable(disable);//recherche

        cbxSociete.setDisable(disable);

        btnVersion.setDisable(disable);

        // isSelected(-1) is true while no société is selected, so none of the société-dependent
        // panes and buttons change until one is chosen.
        if (!cbxSociete.getSelectionModel().isSelected(-1)) {
            /**
             * Structure
             */
            tpSociete.setDisable(disable);
            btnFicheSociete.setDisable(disable);

            /**
             * Propriétaire
             */
            tpProprietaire.setDisable(disable);
            btnFicheProprietaire.setDisable(disable);
            btnPrepaReddition.setDisable(disable);
            btnValidationReddition.setDisable(disable);
            btnEditionDesRedditions.setDisable(disable);

            btnPreparationFraisProprietaire.setDisable(disable);
            btnValidationFraisProprietaire.setDisable(disable);

            /**
             * Autres
             */
            tpAutre.setDisable(disable);
            btnPersonne.setDisable(disable);

            /**
             * Locataire
             */
            tpLocataire.setDisable(disable);
            btnFicheLocataire.setDisable(disable);
            btnRevisionLoyer.setDisable(disable);
            btnAppelLoyer.setDisable(disable);

            /**
             * Réglement
             */
            tpReglement.setDisable(disable);
            btnReglementLocataire.setDisable(disable);
            btnSupprReglementLocataire.setDisable(disable);
            btnValidationBordReglementLocataire.setDisable(disable);
            btnDuplicataBordereauRemise.setDisable(disable);

            /**
             * Relances
             */
            btnEditionDesAppels.setDisable(disable);
            btnDepartLocataire.setDisable(disable);
            btnMouvementLocataire.setDisable(disable);
            btnImpayesLocataires.setDisable(disable);
            btnListeLoyersAppeles.setDisable(disable);
            btnListeLoyersAppelesParMois.setDisable(disable);

            /**
             * Lot
             */
            tpLot.setDisable(disable);
            btnFicheLot.setDisable(disable);
            btnLotsVacants.setDisable(disable);

            /**
             * Metier
             */
            tpMetier.setDisable(disable);
            btnIndices.setDisable(disable);
            btnParametresMetier.setDisable(disable);
            btnRubrique.setDisable(disable);
            btnModele.setDisable(disable);

            /**
             * Listes
             */
            tpListe.setDisable(disable);
            btnCasesACocher.setDisable(disable);
            btnListePro.setDisable(disable);
            btnListeLot.setDisable(disable);
            btnListeLocataire.setDisable(disable);

            /**
             * Outils
             */
            tpOutils.setDisable(disable);
            btnMailingLoc.setDisable(disable);
            btnMailingPro.setDisable(disable);
            btnBoiteEnvoi.setDisable(disable);

            /**
             * Assurance
             */
            tpAssurance.setDisable(disable);
            btnAssureur.setDisable(disable);

            /**
             * Organismes
             */
            tpOrganisme.setDisable(disable);
            btnOrganisme.setDisable(disable);

            /**
             * Fournisseurs
             */
            tpFournisseurs.setDisable(disable);
            btnFournisseur.setDisable(disable);

            /**
             * Autre
             */
            tpRelances.setDisable(disable);
            btnBauxATerme.setDisable(disable);
            btnAssurance.setDisable(disable);
            btnCautionSolidaire.setDisable(disable);
            btnEcheanceFicheLot.setDisable(disable);
            btnRemboursementDG.setDisable(disable);
            btnAssuranceProprietaire.setDisable(disable);
            btnTaxesfonciere.setDisable(disable);
            btnMandatsATerme.setDisable(disable);

            btnEcartsComptaReg.setDisable(disable);

            btnCollaborateur.setDisable(disable);
            btnPromoteur.setDisable(disable);
            btnTexte.setDisable(disable);
            
            btnRevenusFonciers.setDisable(disable);

            //si le module fournisseurs est activé
            if (ListeOptions.getOptionsActivees().get(ListeOptions.MODULEFOURNISSEURS)) {
                btnFacture.setDisable(disable);
                btnValidationFacture.setDisable(disable);
                btnPaiementFacture.setDisable(disable);
                btnHistoriqueFacture.setDisable(disable);
            }
            //si le module résidences est activé
            if (ListeOptions.getOptionsActivees().get(ListeOptions.RESIDENCES)) {
                // When disabled, the residence button and its separator are also hidden, not just
                // greyed out.
                btnFicheResidence.setVisible(!disable);
                btnFicheResidence.setDisable(disable);
                sepResidence.setVisible(!disable);
            }
        }
    }

    /**
     * Active ou désactive les boutons de l'utilisateur (rang 2).
     *
     * @param disable
     */
    public void btnUtilisateur(boolean disable) {
        
        // Rank 2 includes the consultation (rank 3) and accounting (rank 4) sets.
        btnConsultation(disable);
        btnCompta(disable);

        btnMonCompte.setDisable(disable);
        
        // The backup button is only toggled on the server install; elsewhere its state is left
        // unchanged.
        if (Parametre.getMyInstance().getIsServeur()) {
            btnSauvegarde.setDisable(disable);
        }

        tpParametres.setDisable(disable);
        btnParametresAppli.setDisable(disable);

        btnCentreDesImpots.setDisable(disable);
        btnRegularisationDeCharge.setDisable(disable);
        btnTaxeOrduresMenageres.setDisable(disable);
        
        if (ListeOptions.getOptionsActivees().get(ListeOptions.PRELEVEMENTSLOCATAIRE)) {
            btnPrelevementLocataire.setDisable(disable);
        }

        /**suivi**/
        if (ListeOptions.getOptionsActivees().get(ListeOptions.MODULESUIVI)) {
            tpSuivi.setDisable(disable);
            btnListeSuivis.setDisable(disable);
            btnSuivi.setDisable(disable);
            btnDashboardSuivi.setDisable(disable);
        }

        // Depends only on the MULTI_AGENCES option, not on disable, so even btnUtilisateur(true)
        // enables the agency sheet when the option is on.
        btnFicheAgence.setDisable(! ListeOptions.getOptionsActivees().get(ListeOptions.MULTI_AGENCES));
        cbxAgence.setVisible(ListeOptions.getOptionsActivees().get(ListeOptions.MULTI_AGENCES));
    }

    /**
     * Active ou désactive les boutons de comptabilité (rang 4).
     *
     * @param disable
     */
    public void btnCompta(boolean disable) {
        // Same guard as btnConsultation: nothing changes while no société is selected.
        if (!cbxSociete.getSelectionModel().isSelected(-1)) {
            tpSaisieComptable.setDisable(disable);
            tpUtilitaires.setDisable(disable);
            btnEcartsComptaRedd.setDisable(disable);
            btnListeReglements.setDisable(disable);
            btnOperationComptable.setDisable(disable);
            btnPrelevementHonoraire.setDisable(disable);
            btnVisualisationEcriture.setDisable(disable);
            /**
             * Paramètres comptables
             */
            tpParametresCompta.setDisable(disable);
            btnPlanComptable.setDisable(disable);
            btnJournaux.setDisable(disable);
            btnEcrituresAutomatisees.setDisable(disable);
            /**
             * Edition comptable
             */
            tpEditionComptable.setDisable(disable);
            btnEditionJournal.setDisable(disable);
            btnGrandLivreAuxiliaire.setDisable(disable);
            btnGrandLivreGeneral.setDisable(disable);
            btnBalanceGenerale.setDisable(disable);
            btnBalanceAuxiliaire.setDisable(disable);
            btnRapprochementBancaire.setDisable(disable);

            /**
             * Maintenance comptable
             */
            btnClotureQuotidienne.setDisable(disable);
            btnSommesConservees.setDisable(disable);
            btnPreparationAssurance.setDisable(disable);
            btnParametresCompta.setDisable(disable);
            btnPointe.setDisable(disable);

            btnTableauHuissier.setDisable(disable);
            btnVirementOrganisme.setDisable(disable);

            btnSaisieRevenusFonciers.setDisable(disable);
        }
    }

    /**
     * Active ou désactive les boutons de l'administrateur (rang 1).
     *
     * @param disable
     */
    public void btnADB(boolean disable) {
        // Rank 1 includes everything of rank 7, which in turn includes ranks 2, 3 and 4.
        btnAdministrateur(disable);
        btnRang.setDisable(disable);

        // The maintenance pane and the option sheet are visible only when disable is false, so
        // they stay hidden for every rank but 1.
        tpMaintenance.setVisible(!disable);
        tpMaintenance.setDisable(disable);
        btnFicheOption.setVisible(!disable);
        btnFicheOption.setDisable(disable);
        btnMaintenance.setDisable(disable);
        btnDesarchiverSupprimer.setDisable(disable);
        btnDebloquer.setDisable(disable);
        if (ListeOptions.getOptionsActivees().get(ListeOptions.EXPORTTIERS)) {
            tpExportTiers.setDisable(disable);
            btnExportTiers.setDisable(disable);
        }

        if (Parametre.getMyInstance().getIsServeur()) {
            btnAjouterSociete.setDisable(disable);
        }
        btnClotureAnnuelle.setDisable(disable);
        btnExportDonnees.setDisable(disable);

        btnStatistique.setDisable(disable);
        btnSituation.setDisable(disable);
    }

    /**
     * Active ou désactive les boutons de l'administrateur (rang 7).
     *
     * @param disable
     */
    public void btnAdministrateur(boolean disable) {
        // Rank 7 includes ranks 2, 3 and 4 through btnUtilisateur.
        btnUtilisateur(disable);
        btnUtilisateur.setDisable(disable);
        tpUtilisateur.setDisable(disable);
        if (ListeOptions.getOptionsActivees().get(ListeOptions.MODULESUIVI)) {
            btnTypeSuivi.setDisable(disable);
        }
    }

    public void btnDebloqueur(boolean disable) {
        // Unlike the other rank methods this one chains to none, so rank 6 gets only these
        // controls plus whatever the FXML leaves enabled.
        tpUtilisateur.setDisable(disable);
        btnDebloquer.setDisable(disable);
        btnSauvegarde.setDisable(disable);
        tpOutils.setDisable(disable);
        tpParametres.setDisable(disable);
        btnParametresAppli.setDisable(disable);
    }

    public void selectFirstSociete(){
        // Does nothing if the list is empty.
        cbxSociete.getSelectionModel().selectFirst();
    }

    public void btnDefault() {
        // Only re-enables the société combo box; every other control keeps its state.
        cbxSociete.setDisable(false);
    }

    @FXML
    public void pdfEcartsComptaRedd() {
        EcartsComptaRedditionController.pdfEcartsComptaRedd();
    }

    @FXML
    private void pdfListeReglements(ActionEvent event) {
        chargementFicheListeReglement();
    }

    @FXML
    public void pdfEcartsComptaReg() {
        EcartsComptaReglementController.pdfEcartsComptaReg();
    }

    @FXML
    public void pdfListeLoyersAppeles() {
        EditionDesAppelsController.listeLoyersAppeles();
    }

    @FXML
    public void pdfListeLoyersAppelesParMois() {
        EditionDesAppelsController.listeLoyersAppelesParMois();
    }


    /**
     * Définit la documentation associée à la touche F1.
     *
     * @param documentationAssociee  La référence à la documentation (nom du menu associé)
     */
    public void documentationF1(String documentationAssociee) {
        // eventDocF1 is created by gestionDocumentationUtilisateur, so calling this earlier throws
        // NullPointerException.
        this.eventDocF1.setDocumentationAssociee(documentationAssociee);
    }

    /**
     * Gestion de la documentation utilisateur : Detection de l'onglet et de la fenêtre courante pour l'affichage de la bonne documentation.
     */
    private void gestionDocumentationUtilisateur() {
        // Must run before any call to documentationF1, which dereferences eventDocF1.
        this.eventDocF1 = new EventDoc("index");
        // Relies on the root layout holding a SplitPane as child 0 whose item 1 is the main
        // TabPane; if that layout changes, these casts throw ClassCastException.
        TabPane tpMain = ((TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1));
        tpMain.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Tab>() {
            @Override
            public void changed(ObservableValue<? extends Tab> observable, Tab oldValue, Tab newValue) {
                String doc = "index";

                // A null selection, as when the last tab is closed, or a tab without its own
                // documentation falls back to the "index" page.
                if (newValue != null && newValue instanceof TabDocumentee) {
                    TabDocumentee tabDocumentee = (TabDocumentee) newValue;
                    doc = tabDocumentee.getCheminHtmlDoc();
                }
                documentationF1(doc);
            }
        });
    }

    /**
     * Permet de sélectionner la dernière société utilisée
     */
    private void gestionDerniereSocieteUtilisee() {
        cbxSociete.getSelectionModel().select(SocieteDAO.getDerniereSocieteUtilisee(Historique.getMyInstance().getUtilisateur()));
        // Falls back to the first société when the last used one ends up not selected. With an
        // empty list the selection stays empty.
        if (cbxSociete.getSelectionModel().isEmpty()) {
            cbxSociete.getSelectionModel().selectFirst();
        }
    }


    /**
     * Permet de mettre l'evenement sur la croix de l'onglet
     *
     * @param tab
     */
    private void setEventForTab(Tab tab, String name) {
        tab.setOnClosed(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                // 43200000 ms is 12 hours (12 × 3600 × 1000). The token field is read as a start
                // time in milliseconds.
                if ((System.currentTimeMillis() - ReseauController.getMyInstance().token) > 43200000) {
                    MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Le logiciel est démarré depuis maintenant 12heures, nous conseillons de le redémarrer.", ButtonType.OK);
                    alert.showAndWait();
                }
                // Frees the name so a tab with it can be registered again; removing a key that is
                // already gone has no effect.
                hmOnglets.remove(name);
            }
        });
        tab.setOnCloseRequest(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                if ((System.currentTimeMillis() - ReseauController.getMyInstance().token) > 43200000) {
                    MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Le logiciel est démarré depuis maintenant 12heures, nous conseillons de le redémarrer.", ButtonType.OK);
                    alert.showAndWait();
                }
                hmOnglets.remove(name);
            }
        });
        // A second tab registered under the same name replaces the earlier entry in hmOnglets.
        hmOnglets.put(name, tab);
    }

    /**
     * Permet de mettre l'evenement sur la croix de l'onglet
     *
     * @param tab
     */
    private void setEventForTab(Tab tab, String name, OngletUtilisateur onglet) {
        tab.setOnClosed(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                hmOnglets.remove(name);
                // Deleting the open-tab record lets other users pass verifierRedditionOuverte and
                // verifierRedditionOuvrable for this tab.
                DAOFactory.getOngletOuvertDAO().delete(onglet);
            }
        });
        tab.setOnCloseRequest(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                hmOnglets.remove(name);
                DAOFactory.getOngletOuvertDAO().delete(onglet);
            }
        });
        hmOnglets.put(name, tab);
    }

    /**
     * Permet de vérifier si les onglets simultanés sont activés
     *
     * @return true si activé
     */
    public Boolean verifierOnglet() {
        // Queried on every check rather than kept in a field.
        return DAOFactory.getParametreDAO().find().isOngletsSimultanes();
    }

    /**
     * Permet de vérifier si l'onglet s'ouvre
     *
     * @param nameTab nom de l'onglet
     * @return true si l'onglet peut être ouvert
     */
    public Boolean verifierRedditionOuverte(String nameTab) {
        //Onglets simultanés autorisés
        if (verifierOnglet()) {
            return true;
        }
        //Vérifie si l'onglet est ouvert
        OngletUtilisateur obj = DAOFactory.getOngletOuvertDAO().find("REDDITION");
        String msg = "Impossible d'ouvrir l'onglet ";
        if (obj == null) {
            obj = DAOFactory.getOngletOuvertDAO().find(nameTab);
            if (obj == null) {
                return true;
            } else {
                msg += nameTab;
            }
        } else {
            msg += nameTab;
        }
        // obj is non-null here, since every path where both lookups return null has already
        // returned true.
        msg += ".\nL'utilisateur " + obj.getUtilisateur().getNom() + " " + obj.getUtilisateur().getPrenom() + " l'a déjà ouvert.";
        MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, msg, ButtonType.OK);
        alert.showAndWait();
        return false;
    }

    /**
     * Permet de vérifier si l'onglet s'ouvre
     *
     * @return true si l'onglet Reddition peut être ouvert
     */
    public Boolean verifierRedditionOuvrable() {
        //Onglets simultanés autorisés
        if (verifierOnglet()) {
            return true;
        }
        //Vérifie si l'onglet est ouvert
        String msg = "";
        List<OngletUtilisateur> listeOnglet = DAOFactory.getOngletOuvertDAO().getAllBySociete();
        for (OngletUtilisateur onglet : listeOnglet) {
            // Compared in upper case so any casing of the stored name matches. Every user holding
            // the tab for the société gets a line of the message.
            if (onglet.getOnglet().toUpperCase().equals("REDDITION")) {
                // The header is added once, before the first holder.
                if (msg.isEmpty()) {
                    msg = "Impossible d'ouvrir l'onglet Reddition.\n";
                }
                msg += "L'onglet " + onglet.getOnglet().toUpperCase() + " est ouvert par " + onglet.getUtilisateur().getNom().toUpperCase() + " " + onglet.getUtilisateur().getPrenom().toUpperCase() + "\n";
            }
        }
        if (!msg.isEmpty()) {
            MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, msg, ButtonType.OK);
            alert.showAndWait();
            return false;
        }
        // An empty list, or one with no Reddition entry, means the tab may be opened.
        return true;
    }


}
