package fr.evlanex.app.licence;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.licence.key.LicenceProvider;
import fr.evlanex.app.licence.key.LicenceReceiver;
import fr.evlanex.app.licence.security.KeyManager;
import fr.evlanex.app.licence.security.PlainLicence;
import fr.evlanex.app.main.MainApp;
import fr.evlanex.app.tools.MyAlert;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class LicenceController implements Initializable {

    @FXML
    private GridPane gpLicence;
    @FXML
    private ImageView imgvIcone;
    @FXML
    private TextField tfCleLicence;
    @FXML
    private Button btnReadLicence;

    private MainApp mainApp;

    public static PlainLicence plainLicence;

    /**
     * Initializes the controller class.
     */
    public void initialize(URL url, ResourceBundle rb) {

    }

    /**
     * Lit la clé saisie, crée et sauvegarde la licence chiffrée puis ferme la
     * fenêtre.
     *
     * @param event
     */
    @FXML
    private void readAndCreateLicence(ActionEvent event) {
        if (tfCleLicence.getText().length() == 19) {
            try {
                KeyManager.generatePair();
                plainLicence = LicenceReceiver.transformToLicenceObject(tfCleLicence.getText());
                LicenceProvider.encryptLicence(plainLicence);
                ((Stage)gpLicence.getScene().getWindow()).close();
            } catch (Exception ex) {
                ExceptionManager.showException(ex);
            }
        } else {
            MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Renseignez une clé de licence valide.", ButtonType.CLOSE);
            myAlert.showAndWait();
        }
    }

    public static void readLicence() throws Exception {
        plainLicence = new PlainLicence(LicenceReceiver.decryptLicence());
    }

    public void setMainApp(MainApp mainApp) {
        this.mainApp = mainApp;
    }

    /**
     * Fonction qui va créer une entrée dans l'objet plainLicence avec le numéro
     * de société et le maximum possible de lots associé.
     *
     * @param numSociete
     */
    public static void initLotsSociete(int numSociete) {
        plainLicence.addLotsPourSociete(String.format("%02d", numSociete) + "000");
    }

    /**
     * Fonction qui va chercher dans l'objet plainLicence le nombre max possible
     * de lots associé à la société passée en paramètre.
     *
     * @param numSociete
     * @return
     */
    public static int getMaxLotsSociete(int numSociete) {
        return plainLicence.findLotsParSociete(numSociete);
    }

    /**
     * Fonction qui va incrémenter ou décrémenter le nombre de lots associés à
     * une société dans l'objet plainLicence en fonction de la valeur donnée en
     * paramètre.
     *
     * @param numSociete
     * @param nbLots
     */
    public static void addLotsSociete(int numSociete, int nbLots) {
        plainLicence.updateLotsPourSociete(numSociete, nbLots);
    }
}
