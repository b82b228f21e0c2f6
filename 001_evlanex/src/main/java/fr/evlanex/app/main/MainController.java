package fr.evlanex.app.main;

import fr.evlanex.app.sidebar.SidebarController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;

/**
 * Controle la vue principale Main.fxml.
 */
public class MainController implements Initializable {
	
	//LES VUES
	/**  sidebar *. */
	@FXML GridPane sidebar;

	/** Le controleur de la sidebar. */
	@FXML public SidebarController sidebarController;
	
	/** Le main. */
	private MainApp mainApp;
	
	/** Le PanelPrincipal. */
	@FXML private GridPane gpMain;
	
	/** TabPane principal. */
	@FXML private TabPane tpMain;


	/**
	 * Nothing to set up here; wiring happens in setMainApp after loading.
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {
	}
	
	/**
	 * Sets the main.
	 *
	 * @param mainApp the new main
	 */
	public void setMainApp(MainApp mainApp) {
		this.mainApp = mainApp;
		// The loader injects sidebarController only when Main.fxml includes the sidebar with fx:id
		// "sidebar".
		this.sidebarController.setMainApp(mainApp);
   }
}
