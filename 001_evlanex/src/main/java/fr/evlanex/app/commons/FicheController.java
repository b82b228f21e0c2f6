package fr.evlanex.app.commons;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.mail.MailController;
import fr.evlanex.app.publipostage.PublipostageController;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.bail.Bail;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TabPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

import org.controlsfx.control.Notifications;
import org.controlsfx.validation.ValidationMessage;
import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.Validator;

/**
 * Classe abstraite dont héritent les contrôleurs des fiches
 */
public abstract class FicheController implements Initializable {

    /**
     * Bouton permettant la remise à zéro des différents contrôles de la fiche
     */
    @FXML
    protected Button btnEffacer;

    /**
     * Bouton Annuler de la fiche
     */
    @FXML
    protected Button btnAnnuler;

    /**
     * Bouton Valider de la fiche
     */
    @FXML
    protected Button btnValider;

    /**
     * Bouton Ajouter à la fiche
     */
    @FXML
    protected Button btnAjouter;

    /**
     * Button Supprimer de la fiche
     */
    @FXML
    protected Button btnSupprimer;

    /**
     * Label affichant les messages d'erreur
     */
    @FXML
    public Label lblError;

    /**
     * C'est l'action qui va être réalisé, cela peut être "create" ou "update".
     * Couplé avec le bouton Valider, c'est ce qui va expliciter le fait que l'on crée un nouvel enregistrement ou qu'on met à jour un enregistrement existant
     */
    public String action;

    /**
     * Liste des gridPane qui peuvent être nettoyés après chaque opération (enregistrement, ne dois pas contenir les grid des listes des controles automatiques
     */
    protected List<GridPane> listGp;

    /**
     * Initialisation du contrôle de l'interface avec ControlsFX
     */
    protected ValidationSupport support;

    /**
     * Pour valider la saisie dans chaque contrôle
     */
    protected Validator<String> validator;

    /**
     * Message de validation pour chacun des champs
     */
    protected List<ValidationMessage> validationMessage;

    /**
     * Fondu d'apparition des boutons valider, supprimer, ... en haut de la fiche
     */
    protected FadeTransition ftToolBar;

    /**
     * Contrôleur permettant la réalisation de publipostages
     */
    protected PublipostageController publipostageC = null;

    /**
     * La vue associée au publipostage
     */
    protected GridPane publipostageView = null;

    /**
     * Contrôleur permettant la gestion des envois de mail depuis la fiche
     */
    public MailController mailC = null;

    /**
     * La vue associée à l'envoi de mail
     */
    protected GridPane mailView = null;

    /**
     * Le contrôleur de la bande latérale du programme
     */
    protected SidebarController sidebarC;

    /**
     * Instance de la fenêtre de publipostage
     */
    private Stage publipostageStage;

    /**
     * Le builder permettant d'afficher les notifications
     */
    private Notifications notificationBuilder;

    /**
     * Méthode d'initialisation qui sera commune à tous les contrôleurs de
     * fiche<br>
     * Elle initialise les listes et ControlsFX, désactive l'ajout pour le rang 3
     * et met en forme les boutons et le label d'erreur.
     *
     * @param location L'URL de l'interface FXML utilisée (généré automatiquement par FXMLLoader)
     * @param rb       L'instance de la ressource utilisée pour localiser l'objet (généré automatiquement par FXMLLoader)
     */
    @Override
    public void initialize(URL location, ResourceBundle rb) {
        // Fresh lists and a fresh ValidationSupport are created on every call. A subclass must add
        // its grids and validators after calling super.initialize, or they are replaced.
        listGp = new ArrayList<>();
        support = new ValidationSupport();
        validationMessage = new ArrayList<>();
        // Users whose rank number is 3 can never add. btnAjouter is checked for null because a
        // fiche's FXML may not declare it.
        if ((Historique.getMyInstance().getUtilisateur().getRang().getNum() == 3) && (btnAjouter != null)) {
            btnAjouter.setDisable(true);
        }
        if (lblError != null) {
            lblError.setVisible(false);
            // The label is widened to fill its cell every time it becomes visible. The cast to
            // Boolean holds because visibleProperty is a boolean property.
            lblError.visibleProperty().addListener(new ChangeListener<Object>() {
                @Override
                public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
                    if ((Boolean) newValue) {
                        lblError.setPrefWidth(Double.MAX_VALUE);
                    }
                }
            });
        }
        // Each of these buttons is optional in the FXML. When present, it gets a 5 px margin on
        // the left and right and stretches to the full width.
        if (btnValider != null) {
            GridPane.setMargin(btnValider, new Insets(0, 5, 0, 5));
            btnValider.setPrefWidth(Double.MAX_VALUE);
        }
        if (btnAnnuler != null) {
            GridPane.setMargin(btnAnnuler, new Insets(0, 5, 0, 5));
            btnAnnuler.setPrefWidth(Double.MAX_VALUE);
            // As the cancel button, Annuler is also fired by the Escape key.
            btnAnnuler.setCancelButton(true);
        }
        if (btnSupprimer != null) {
            GridPane.setMargin(btnSupprimer, new Insets(0, 5, 0, 5));
            btnSupprimer.setPrefWidth(Double.MAX_VALUE);
        }
        // The sidebar controller is a shared instance, fetched after the form is set up.
        sidebarC = SidebarController.getMyInstance();
    }

    /**
     * Permet de rajouter des objets de type gridPane (panneau de formulaire) à la liste des panneaux à réinitialiser lorsque le formulaire est rempli. Cette liste est envoyée en paramètre à des méthodes de cette classe pour mettre à jour les données.
     * Les grid à rajouter à la liste sont uniquement ceux ne contenant pas les listView des éléments dont on peut avoir plusieurs références. 
     * Les contrôles dont on peut avoir plusieurs références peuvent être :
     * <ul>
     * <li>TextField</li>
     * <li>DatePicker</li>
     * <li>ComboBox</li>
     * <li>TextArea</li>
     * <li>ListView</li>
     * <li>TableView</li>
     * </ul>
     */
    protected abstract void addGridPanesToClear();

    /**
     * L'utilisation de chaque DAO nécessaire pour les différents contrôles,
     * initialisé dans la fiche
     */
    protected abstract void factoryDAO();

    /**
     * Méthode appelée pour mettre à jour les comboBox
     */
    protected abstract void majComboBox();

    /**
     * Méthode appelée pour gérer le redimensionnement et le placement dynamique de l'interface
     */
    protected abstract void dynamicController();

    /**
     * Méthode qui gère la validation du champ.
     * Pour cela, une boite de validation est rattachée au contrôle puis elle est surlignée lorsqu'elle y est autorisée et qu'une erreur est détectée.
     * Cela implique également de gérer la couleur du bouton valider par rapport à l'erreur
     */
    protected abstract void validator();

    /**
     * Méthode qui dicte la réaction à avoir au niveau de la fiche pour les évenements provoqués par les contrôles
     */
    protected abstract void eventForm();

    /**
     * Méthode permettant une trace de l'utilisateur, de ce qu'il fait, ... via la classe Historique
     */
    protected abstract void historiqueUtilisateur();

    /**
     * Méthode qui s'exécute lors d'un action du bouton valider, c'est elle qui met à jour la fiche, via un DAO, et en base de données
     */
    protected abstract void updateOrCreate();

    /**
     * Réalise le publipostage, à redéfinir dans les fiches qui le proposent
     *
     * @param docName Nom du document principal
     */
    public void makeMailMerging(String docName) {
    }

    /**
     * Méthode de remise à zéro d'un comboBox, préalablement renseigné en paramètre
     *
     * @param cbx initialisé dans la fiche courante, type et nom à passer en paramètre
     */
    public void resetCbx(ComboBox cbx) {
        // An index of -1 clears the selection without touching the items.
        cbx.getSelectionModel().select(-1);
    }

    /**
     * Méthode permettant de mettre à jour une combobox en fonction de son DAO
     *
     * @param cbx   initialisé dans la fiche courante et récupéré en paramètre
     * @param myDao récupéré en paramètre
     */
    protected void updateCbx(ComboBox cbx, DAO myDao) {
        // The combo receives the identifiers returned by getListe, not the objects. Use
        // updateCbxWithObj when the objects themselves are needed.
        ObservableList cbxData = FXCollections.observableArrayList(myDao.getListe());
        cbx.setItems(cbxData);
    }

    /**
     * Méthode permettant de mettre à jour une combobox avec les objets
     * renvoyés par son DAO
     *
     * @param cbx   initialisé dans la fiche courante et récupéré en paramètre
     * @param myDao récupéré en paramètre
     */
    public void updateCbxWithObj(ComboBox cbx, DAO myDao) {
        ObservableList cbxData = FXCollections.observableArrayList(myDao.getListeObj());
        cbx.setItems(cbxData);
    }

    /**
     * Méthode permettant de mettre à jour une combobox en fonction de son DAO en
     * renseignant un indice
     *
     * @param cbx   initialisé dans la fiche courante et récupéré en paramètre
     * @param myDao récupéré en paramètre
     */
    protected void updateCbxLinked(ComboBox cbx, DAO myDao, int num) {
        // Only the identifiers linked to num are listed, so the combo is emptied when nothing
        // matches.
        ObservableList cbxData = FXCollections.observableArrayList(myDao.getListeBy(num));
        cbx.setItems(cbxData);
    }

    /**
     * Méthode permettant de mettre à jour une combobox en fonction de son DAO en
     * renseignant un indice
     *
     * @param cbx   initialisé dans la fiche courante et récupéré en paramètre
     * @param myDao récupéré en paramètre
     */
    public void updateCbxLinkedWithObj(ComboBox cbx, DAO myDao, int num) {
        ObservableList cbxData = FXCollections.observableArrayList(myDao.getListeObjBy(num));
        cbx.setItems(cbxData);
    }

    /**
     * Méthode commune à toutes les fiches utilisée lorsque l'on souhaite ajouter
     * un enregistrement et non modifier ou supprimer
     *
     * @param region Correspond au panneau de formulaire qui contient les données à ajouter (côté droit)
     */
    protected void ajouter(Region region) {
        // Rank 3 users get no effect at all. Every other user switches the fiche to "create" mode,
        // which updateOrCreate relies on.
        if (Historique.getMyInstance().getUtilisateur().getRang().getNum() != 3) {
            action = "create";
            UtilForm.clearInfos(listGp);
            if (region instanceof TabPane) {
                UtilForm.selectFirstTab((TabPane) region);
            }
            // These three buttons are not null-checked here, so any fiche calling ajouter must
            // declare btnSupprimer, btnValider and btnAnnuler.
            btnSupprimer.setVisible(false);
            btnValider.setVisible(true);
            btnAnnuler.setVisible(true);
            // Valider starts disabled in creation mode.
            btnValider.setDisable(true);
            region.setVisible(true);
            if (lblError != null) {
                lblError.setVisible(true);
            }
        }
    }

    /**
     * Méthode commune à toutes les fiches utilisée lorsque l'on souhaite
     * annuler
     *
     * @param region   correspond au panneau de formulaire qui contient les données (côté droit)
     * @param gpToClear correspond à la liste des panneaux à réinitialiser
     */
    protected void annuler(Region region, List<GridPane> gpToClear) {
        // This hides the action buttons and the form and clears the grids passed in. For rank 3 it
        // does nothing.
        if (Historique.getMyInstance().getUtilisateur().getRang().getNum() != 3) {
            btnSupprimer.setVisible(false);
            btnValider.setVisible(false);
            btnAnnuler.setVisible(false);
            UtilForm.hideAndClearForm(region, gpToClear);
            if (lblError != null) {
                lblError.setVisible(false);
            }
        }
    }

    /**
     * Méthode commune à toutes les fiches utilisée lorsque l'on souhaite
     * valider un enregistrement
     *
     * @param region   correspond au panneau de formulaire qui contient les données à valider (côté droit)
     * @param gpToClear correspond à la liste des panneaux à réinitialiser
     */
    protected void valider(Region region, List<GridPane> gpToClear) {
        // This has the same effect as annuler. It is used after a successful save.
        if (Historique.getMyInstance().getUtilisateur().getRang().getNum() != 3) {
            btnSupprimer.setVisible(false);
            btnValider.setVisible(false);
            btnAnnuler.setVisible(false);
            UtilForm.hideAndClearForm(region, gpToClear);
            if (lblError != null) {
                lblError.setVisible(false);
            }
        }
    }

    /**
     * Méthode commune à toutes les fiches utilisée lorsque l'on souhaite
     * valider un enregistrement
     *
     * @param region correspond au panneau de formulaire qui contient les données à valider (côté droit)
     */
    protected void valider(Region region) {
        // After the notification, details is called, so the form stays open in "update" mode on
        // the saved record.
        if (Historique.getMyInstance().getUtilisateur().getRang().getNum() != 3) {
            notifier("Enregistrement effectué !");
            details(region);
        }
    }

    /**
     * Méthode commune à toutes les fiches utilisée lorsque l'on souhaite
     * valider une action sur un enregistrement
     *
     * @param region  correspond au panneau de formulaire qui contient les données à valider (côté droit)
     * @param message précise l'enregistrement concerné, inséré dans la notification
     * Cela générera 'Enregistrement [message] effectué !'
     */
    protected void valider(Region region, String message) {
        if (Historique.getMyInstance().getUtilisateur().getRang().getNum() != 3) {
            // For example, message "du bail" gives "Enregistrement du bail effectué !".
            notifier("Enregistrement " + message + " effectué !");
            details(region);
        }
    }

    /**
     * Méthode commune à toutes les fiches utilisée lorsque l'on souhaite
     * supprimer un enregistrement.
     *
     * @param myDao            correspond au DAO de la fiche courante pour permettre la suppression dans la base de données
     * @param objectToDelete correspond à l'objet à supprimer
     * @param region         correspond au panneau de formulaire qui contient les données à supprimer (côté droit)
     * @param gpToClear       correspond à la liste des panneaux à réinitialiser
     * @return Le résultat de la suppression, réussie ou non, présentée dans un
     * booléen
     */
    protected boolean supprimer(DAO myDao, Object objectToDelete, Region region, List<GridPane> gpToClear) {
        // The result stays false for rank 3 users and whenever the user does not confirm.
        boolean suppression = false;
        if (Historique.getMyInstance().getUtilisateur().getRang().getNum() != 3) {
            MyAlert alertSuppr = new MyAlert(Alert.AlertType.CONFIRMATION, "Confirmer la suppression ?", ButtonType.YES, ButtonType.NO);
            alertSuppr.showAndWait();
            ButtonType result = alertSuppr.getResult();
            // The delete runs only when the chosen button is the yes button.
            if (result == ButtonType.YES) {
                myDao.delete(objectToDelete);
                UtilForm.hideAndClearForm(region, gpToClear);
                suppression = true;
                btnSupprimer.setVisible(false);
                btnValider.setVisible(false);
                btnAnnuler.setVisible(false);
                if (lblError != null) {
                    lblError.setVisible(false);
                }
            }
        }
        return suppression;
    }

    /**
     * Méthode commune à toutes les fiches utilisée lorsque l'on souhaite
     * supprimer un locataire.
     *
     * @param myLocataireDao correspond au DAO de la fiche locataire
     * @param locataireToDelete correspond au locataire à supprimer
     * @param lotLinked le lot associé au locataire de cette fiche
     * @param bailLinked le bail associé au lot et locataire de cette fiche
     * @param region correspond au panneau de formulaire qui contient les données à supprimer (côté droit)
     * @param gpToClear correspond à la liste des panneaux à réinitialiser
     * @return Le résultat de la suppression, réussie ou non, présentée dans un
     * booléen
     */
    protected boolean supprimer(DAO<Locataire> myLocataireDao, Locataire locataireToDelete, Lot lotLinked, Bail bailLinked, Region region, List<GridPane> gpToClear) {
        boolean suppression = false;
        if (Historique.getMyInstance().getUtilisateur().getRang().getNum() != 3) {
            MyAlert alertSuppr = new MyAlert(Alert.AlertType.CONFIRMATION, "Confirmer la suppression ?", ButtonType.YES, ButtonType.NO);
            alertSuppr.showAndWait();
            ButtonType result = alertSuppr.getResult();
            if (result == ButtonType.YES) {
                // The locataire is deleted through DAOFactory.getLocataireDAO(), not through the
                // DAO passed in.
                DAOFactory.getLocataireDAO().delete(locataireToDelete);
                UtilForm.hideAndClearForm(region, gpToClear);
                suppression = true;
                btnSupprimer.setVisible(false);
                btnValider.setVisible(false);
                btnAnnuler.setVisible(false);
                if (lblError != null) {
                    lblError.setVisible(false);
                }
            }
        }
        return suppression;
    }

    /**
     * Méthode commune à toutes les fiches utilisée lorsque l'on souhaite afficher
     * les détails d'un enregistrement à partir de la barre latérale
     *
     * @param region correspond au panneau de formulaire qui contient les données (côté droit)
     */
    protected void details(Region region) {
        // Unlike ajouter, every button is null-checked here. Setting "update" makes the next
        // validation modify the shown record instead of creating one.
        if (Historique.getMyInstance().getUtilisateur().getRang().getNum() != 3) {
            if (btnValider != null) {
                btnValider.setDisable(false);
                btnValider.setVisible(true);
            }
            action = "update";
            if (btnSupprimer != null) {
                btnSupprimer.setVisible(true);
            }
            if (btnAnnuler != null) {
                btnAnnuler.setVisible(true);
            }
            region.setVisible(true);
            if (lblError != null) {
                lblError.setVisible(true);
            }
        }
    }

    /**
     * Ouverture de la fiche de publipostage selon la fiche appelant, cette méthode
     * ouvre une fenêtre de publipostage
     *
     * @param controller         doit être assignée à this, le but étant de passer le FicheController en paramètre et de permettre au publipostage de communiquer avec lui
     * @param fiche              précise le nom de la fiche appelant le publipostage, permet de sélectionner les champs de fusion à rajouter dans la fenêtre
     * @param cheminDocuments    le chemin vers les documents selon la fiche
     */
    protected void publipostage(FicheController controller, String fiche, String cheminDocuments) {
        // A new window opens only when none is tracked or the tracked one is no longer showing.
        // The null test comes first so publipostageStage is never read before it exists.
        if ((publipostageC == null) || !publipostageStage.isShowing()) {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(getClass().getResource("/fr/evlanex/app/publipostage/publipostage.fxml"));
            // The empty GridPane is only a fallback. It is replaced by the loaded view when the
            // FXML loads.
            publipostageView = new GridPane();
            try {
                publipostageView = (GridPane) loader.load();
            } catch (Exception ex) {
                ExceptionManager.showException(ex);
            }
            publipostageC = loader.getController();
            publipostageC.setControllerAskingMailMerging(controller);
            publipostageC.setFicheControllerAskingMailMerging(fiche);
            publipostageC.setCheminDocuments(cheminDocuments);
            publipostageStage = new Stage();
            Scene scene = new Scene(publipostageView);
            publipostageStage.setScene(scene);
            // Closing the window clears the controller and view so the next call opens a new
            // window.
            publipostageStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    publipostageC = null;
                    publipostageView = null;
                }
            });
            publipostageStage.setTitle("Publipostage");
            publipostageStage.getIcons().add(new Image("/fr/evlanex/app/image/logoGesLocPublipostage.png"));
            publipostageC.setStage(publipostageStage);
            publipostageStage.show();
        }
    }

    /**
     * Méthode permettant d'appeler depuis une fiche quelconque l'envoi de mail en mode écriture.
     *
     * @param controller La fiche doit être assignée à this, le but étant de passer le FicheController en paramètre et de permettre au mail de communiquer avec lui
     * @param fiche      le nom du fichier FXML courant, cette information est nécessaire pour établir le fichier fxml où envoyer le contenu du mail (ou le lire). C'est l'information qui joue le rôle de liaison.
     */
    public void envoiMail(FicheController controller, String fiche) {
        // Without the flag, the mail window opens in writing mode.
        envoiMail(controller, fiche, false);
    }

    /**
     * Méthode permettant d'appeler depuis une fiche quelconque l'envoi de mail en mode lecture ou écriture.
     *
     * @param controller La fiche doit être assignée à this, le but étant de passer le FicheController en paramètre et de permettre au mail de communiquer avec lui
     * @param fiche      le nom du fichier FXML courant, cette information est nécessaire pour établir le fichier fxml où envoyer le contenu du mail (ou le lire). C'est l'information qui joue le rôle de liaison.
     * @param lecture    définit le mode de la fenêtre (lecture ou écriture) en fonction du comportement souhaité.
     */
    public void envoiMail(FicheController controller, String fiche, Boolean lecture) {
        // At most one mail window per fiche. mailC is reset by the close handler or by
        // setMailC(null).
        if (mailC == null) {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(getClass().getResource("/fr/evlanex/app/mail/mail.fxml"));
            mailView = new GridPane();
            try {
                mailView = loader.load();
            } catch (IOException ex) {
                ExceptionManager.showException(ex);
            }
            mailC = loader.getController();
            mailC.setControllerAskingMail(controller);
            mailC.setFicheControllerAskingMail(fiche);
            // The signature is added only in writing mode. lecture must not be null, since it is
            // unboxed here.
            if (! lecture){
                mailC.gestionSignature();
            }
            Stage stage = new Stage();
            Scene scene = new Scene(mailView);
            stage.setScene(scene);
            stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    mailC = null;
                    mailView = null;
                }
            });
            stage.setTitle("Mail");
            stage.getIcons().add(new Image("/fr/evlanex/app/image/logoGesLocMail.png"));
            mailC.setMailStage(stage);
            stage.show();
        }
    }

    /**
     * Méthode appelée par mailController à la suite d'une validation de l'écran MailController
     */
    public void okFromMailController(Mail mailPartiel, ProgressIndicator indicatorControl, Label lblProgress) {
    }

    /**
     * Passing null allows envoiMail to open a new window.
     */
    public void setMailC(MailController mailC) {
        this.mailC = mailC;
    }

    /**
     * Méthode permettant l'affichage d'une notification
     */
    public void notifier(String texte) {
        // A new builder is made on each call. The notification appears at the bottom centre and
        // hides after 2 seconds.
        notificationBuilder = Notifications.create()
                .title("Informations")
                .position(Pos.BOTTOM_CENTER);
        notificationBuilder.hideAfter(Duration.seconds(2));
        ImageView img = new ImageView("fr/evlanex/app/image/glyphicons/pop-up.png");
        Label lblAction = new Label(texte);
        HBox hb = new HBox();
        hb.getChildren().addAll(img, lblAction);
        // The content box is fixed at 600 × 70 with a 5 px gap between the icon and the text.
        hb.setPrefSize(600, 70);
        hb.setSpacing(5);
        notificationBuilder.graphic(hb);
        notificationBuilder.show();
    }

    /**
     * Méthode permettant de fermer une vue de publipostage
     */
    public void closePublipostageView() {
        // Clearing the controller lets the next publipostage call open a new window even if the
        // old stage still exists.
        publipostageC = null;
        publipostageView = null;
    }
}
