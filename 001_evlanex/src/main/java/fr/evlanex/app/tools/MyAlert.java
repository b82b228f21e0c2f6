/*
 * JavaFX alert with the application title and a shared look. Each constructor, once the base Alert
 * has built its dialog pane, applies the myAlert.css stylesheet, style classes, a window icon and
 * a custom graphic. Callers can then place a grid of controls, first resized by
 * FicheDynamicController, as the main or expandable content.
 */
package fr.evlanex.app.tools;

import fr.evlanex.app.commons.FicheDynamicController;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class MyAlert extends Alert {

	private GridPane gridPaneContent;

	
	public MyAlert (AlertType alertType){
		super(alertType);
		this.setTitle("ADB Gestion");
		this.setStyle();
	}
	
	public MyAlert(AlertType alertType, String contentText, ButtonType... buttons) {
		super(alertType, contentText, buttons);
		this.setTitle("ADB Gestion");
		this.setStyle();
		
	}

	public GridPane getGridPaneContent() {
		return gridPaneContent;
	}

	public void setGridPaneContent(GridPane gridPaneContent, boolean isExpandable) {
		/* Redimensionne les contrôles du contenu de l'alerte */
		FicheDynamicController fdc = new FicheDynamicController();
		List<GridPane> listGp = new ArrayList<>();
		listGp.add(gridPaneContent);
		fdc.resizeControlAlert(listGp);
		this.gridPaneContent = gridPaneContent;
		this.gridPaneContent.getStylesheets().add(MyAlert.class.getResource("myAlert.css").toExternalForm());
		
		// When isExpandable is true the grid goes to the expandable area; otherwise it replaces
		// the main content.
		if(isExpandable){
			getDialogPane().setExpandableContent(this.gridPaneContent);
		}else{
			getDialogPane().setContent(this.gridPaneContent);
		}
	}
	
	private void setStyle(){
	
		// The button bar and header panel are found by style-class selectors inside the dialog
		// pane. Each gets the stylesheet plus a class defined in it.
		ButtonBar buttonBar = (ButtonBar) getDialogPane().lookup(".button-bar");
		buttonBar.getStylesheets().add(MyAlert.class.getResource("myAlert.css").toExternalForm());
		buttonBar.getStyleClass().add("btnBarAlert");
		
		GridPane grid = (GridPane) getDialogPane().lookup(".header-panel");
		grid.getStylesheets().add(MyAlert.class.getResource("myAlert.css").toExternalForm());
		grid.getStyleClass().add("gridAlert");
		
		// The first button gets the affirmative style, which requires the bar to hold at least one
		// button; a second button, if present, gets the negative style.
		Node buttonYes = buttonBar.getButtons().get(0);
		buttonYes.getStyleClass().add("btnAlertYes");
		
		if (buttonBar.getButtons().size()>1) {
			Node buttonNo = buttonBar.getButtons().get(1);
			buttonNo.getStyleClass().add("btnAlertNo");
		}
		
		DialogPane dialogPane = getDialogPane();
		dialogPane.getStylesheets().add(MyAlert.class.getResource("myAlert.css").toExternalForm());
		dialogPane.getStyleClass().add("dialogAlert");

		((Stage)dialogPane.getScene().getWindow()).getIcons().add(new Image("fr/evlanex/app/image/logoGesLocPopUp.png"));
		
		// Error alerts keep their standard graphic; every other type gets the pop-up image.
		if (getAlertType() != null && !getAlertType().equals(AlertType.ERROR)) {
			this.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/pop-up.png"));
		}
	}

}
