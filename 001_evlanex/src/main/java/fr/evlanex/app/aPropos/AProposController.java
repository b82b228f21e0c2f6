/*
 * Sets up an about screen. After the base initialization it shows the application version from
 * Parametre in a label and sizes the logo from the screen dimensions.
 */
package fr.evlanex.app.aPropos;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.parametre.Parametre;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class AProposController extends FicheController {

    @FXML
    public Image imgLogo;

    @FXML
    public ImageView imgvLogo;
    
    @FXML
    public Label lblLogiciel;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        lblLogiciel.setText("ADB Gestion Version : "+Parametre.getMyInstance().getVersionAppli());
        // The screen size comes from AWT's default toolkit rather than JavaFX. On a 1920x1080
        // screen the logo box becomes 1080/4 = 270 high and 1920/7 = 274 wide, using integer
        // division before the value is widened.
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        int height = (int) dimension.getHeight();
        int width = (int) dimension.getWidth();
        imgvLogo.setFitHeight(height / 4);
        imgvLogo.setFitWidth(width / 7);
    }

    @Override
    protected void addGridPanesToClear() {

    }

    @Override
    protected void factoryDAO() {

    }

    @Override
    protected void majComboBox() {

    }

    @Override
    protected void dynamicController() {

    }

    @Override
    protected void validator() {

    }

    @Override
    protected void eventForm() {

    }

    @Override
    protected void historiqueUtilisateur() {

    }

    @Override
    protected void updateOrCreate() {

    }

}
