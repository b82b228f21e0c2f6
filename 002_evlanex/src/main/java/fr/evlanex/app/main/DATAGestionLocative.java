/*
 * Opens the fixed-size, non-fullscreen "Récupération données" window from the recuperation FXML
 * screen, then gives that stage to RecuperationController through its static mainStage field.
 */
package fr.evlanex.app.main;

import fr.evlanex.data.recuperation.RecuperationController;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

public class DATAGestionLocative extends Application
{
    @Override
    public void start(Stage stage) throws Exception
    {
        Parent root = FXMLLoader.load(getClass().getResource("/fr/evlanex/data/recuperation/recuperation.fxml"));
        Scene scene = new Scene(root);
        stage.setTitle("Récupération données");
        stage.getIcons().add(new Image("fr/evlanex/app/image/dataGestionLocative@3x.png"));
        stage.toFront();
        stage.setFullScreen(false);
        stage.setResizable(false);
        stage.setScene(scene);
        stage.show();
        // The stage is stored only after the FXML is loaded and the window is shown, so any code
        // that runs while the FXML loads still sees the field's earlier value.
        RecuperationController.mainStage = stage;
    }
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args)
    {
        launch(args);
    }
}
