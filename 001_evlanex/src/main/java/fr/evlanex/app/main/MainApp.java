/*
 * JavaFX entry point that runs the startup window sequence. start stores the primary stage in the
 * static mainStage and opens the launcher window. The launcher's controller gets this MainApp,
 * then the licence window is prepared but shown only if reading the licence throws. The main
 * window is set up by chargementAccueil and displayed by afficherAccueil, which hands over from
 * the launcher. mainStage and rootLayout are static so other classes can reach them through the
 * getters.
 */
package fr.evlanex.app.main;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.launcher.LauncherController;
import fr.evlanex.app.licence.LicenceController;
import fr.evlanex.app.parametre.ManageParametres;
import fr.evlanex.app.tools.Computer;

import java.io.IOException;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Charge le Main.fxml et les differents controller.
 */
public class MainApp extends Application {
	
	/** la fenetre principale. */
	public static Stage mainStage;
	
	/**
	 * Root of Main.fxml, assigned in chargementFenetrePrincipale. It is null before that runs or
	 * if loading fails.
	 */
	public static GridPane rootLayout;
	
	// MainController
	private MainController mainController;
	// LauncherController
	private LauncherController launcherC;
	// LauncherStage
	private Stage launcherStage;
	// LicenceController
	private LicenceController licenceC;
	// LicenceStage
	private Stage licenceStage;
	// LauncherView
	private GridPane launcherView;

    @Override
    public void start(Stage stage) throws Exception {
    	// The primary stage is only stored here. It stays hidden until afficherAccueil shows it.
    	mainStage = stage;
    	launcher();
    }
    
    /**
     * Lance l'application.
     *
     * @param args the arguments
     */
    public static void main(String[] args) {
        launch(args);
    }
    
    /**
     * Chargement accueil.
     */
    public void chargementAccueil() {
    	
    	/* Affichage : */
    	String version = ManageParametres.getParameter("version", "Info");
    	mainStage.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
		mainStage.setTitle("ADB Gestion - Version "+version);
    	mainStage.setResizable(true);
    	
    	// On force la fenetre dans le premier screen
    	Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
    	// Anchoring at the minimum corner of the primary screen's visual bounds keeps the window
    	// on that screen when several monitors are attached.
    	mainStage.setX(primaryScreenBounds.getMinX());
    	mainStage.setY(primaryScreenBounds.getMinY());

    	// Puis on passe en full screen sur Mac
    	if (Computer.isMac()) {
    		// Full screen is used only on macOS. Other systems rely on the maximize and explicit
    		// size below.
    		mainStage.setFullScreen(true);
    	} else {
    		mainStage.setFullScreen(false);
    	}
    	mainStage.setMaximized(true);
    	
    	// On le redimensionne pour quil prenne tout le screen
    	mainStage.setWidth(primaryScreenBounds.getWidth());
    	// Visual bounds leave out the taskbar, so on a 1920x1080 screen with a 40-pixel taskbar
    	// the window becomes 1920x1040.
    	mainStage.setHeight(primaryScreenBounds.getHeight());

    	chargementFenetrePrincipale();
    }

    /**
     * Charge la fenetre principale.
     */
    private void chargementFenetrePrincipale() {
	    try {
	        FXMLLoader loader = new FXMLLoader();
			loader.setLocation(getClass().getResource("/fr/evlanex/app/main/Main.fxml"));
			rootLayout = (GridPane) loader.load();
	        Scene scene = new Scene(rootLayout);
	        mainStage.setScene(scene);
	        
	        //Panel principal
	        mainController = loader.getController();
	        // MainController passes this same reference on to the sidebar controller.
	        mainController.setMainApp(this);
	        
	        // The handler is attached to launcherStage, not mainStage, and relies on launcher()
	        // having already created that stage.
	        launcherStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
				@Override public void handle(WindowEvent event) {
					CloseAppli.fermerAppliPropre();
				}
			});
	    } catch (IOException e) {
	    	// On failure the error is shown and the stage keeps no scene.
	    	ExceptionManager.showException(e);
	    }
    }
    
    public void afficherAccueil() {
    	mainStage.show();
    	// Window.close does not fire a close request, so closing the launcher here does not
    	// trigger the shutdown handler set above.
    	launcherStage.close();
    }
	
	/**
	 * Lance la fenetre de lancement*.
	 */
	private void launcher() {
		
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/app/launcher/launcher.fxml"));
		// An empty pane serves as the scene root if the FXML load throws.
		launcherView = new GridPane();
		try {
			launcherView = loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		
		launcherC = loader.getController();
		launcherC.setMainApp(this);
		
		launcherStage = new Stage();
		launcherStage.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
		Scene scene = new Scene(launcherView);
		launcherStage.setScene(scene);
		launcherStage.setTitle("Bienvenue");
		launcherStage.toFront();
		launcherStage.setFullScreen(false);
		launcherStage.setResizable(false);
		launcherStage.show();
		
		// initializeBis runs only after the launcher stage is visible.
		launcherC.initializeBis();
		
		// The licence check comes after the launcher is on screen, so both windows can be open at
		// once.
		licenceController();
	}
	
	private void licenceController() {
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/app/licence/licence.fxml"));
		GridPane licenceView = new GridPane();
		try {
			licenceView = loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		
		licenceC = loader.getController();
		licenceC.setMainApp(this);
		
		licenceStage = new Stage();
		
		Scene scene = new Scene(licenceView);
		licenceStage.setScene(scene);
		licenceStage.setTitle("Clé de produit");
		licenceStage.getIcons().add(new Image("fr/evlanex/app/image/logoLicence@3x.png"));
		licenceStage.toFront();
		licenceStage.setFullScreen(false);
		licenceStage.setResizable(false);
		
		// La fenetre de licence ne s'affiche que si la lecture de la licence echoue
		try {
			// If readLicence returns normally, the licence window stays hidden. Any exception from
			// it shows the window so a product key can be entered.
			LicenceController.readLicence();
		} catch (Exception ex) {
			licenceStage.show();
		}
	}
	
	public Stage getMainStage() {
		return mainStage;
	}

	public static GridPane getRootLayout() {
		return rootLayout;
	}

}
