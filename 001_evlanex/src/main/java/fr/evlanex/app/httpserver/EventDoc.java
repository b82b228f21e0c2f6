/*
 * Handles the F1 key by opening the documentation page for one topic in its own JavaFX window. The
 * constructor registers the handler on the main window's scene. On F1 it either brings the open
 * window to the front, or starts a DocHttpServer and loads the topic page from it into a WebView
 * shown in a maximized stage. Closing that window clears the stage reference and stops the server
 * started for it, so the next F1 begins from scratch.
 */
package fr.evlanex.app.httpserver;

import fr.evlanex.app.sidebar.SidebarController;

import javafx.event.EventHandler;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class EventDoc implements EventHandler<KeyEvent> {

    private String documentationAssociee;
    private Stage stageDoc;
    private Scene sceneDoc;

    public EventDoc(String documentationAssociee) {
        this.documentationAssociee = documentationAssociee;
        // Registered as a filter, so F1 is seen before focused controls can consume it. The main
        // stage and its scene must already exist when this object is constructed.
        SidebarController.getMyInstance().getMainApp().getMainStage().getScene().addEventFilter(KeyEvent.KEY_PRESSED, this);
    }

    @Override
    public void handle(KeyEvent event) {
        // Any other key passes through untouched.
        if (event.getCode() == KeyCode.F1) {
            if (stageDoc != null) {
                stageDoc.toFront();
                return;
            }
            // A new server is created and started on each F1 press that opens the window; start
            // failures are reported inside startServeurHttp.
            DocHttpServer server = new DocHttpServer();
            server.startServeurHttp();
            server.setPage(documentationAssociee);
            WebView browser = new WebView();
            WebEngine webEngine = browser.getEngine();
            webEngine.load("http://" + server.getHost() + ":" + server.getPort() + server.getContext() + server.getPage() + ".html");
            // The early return above means stageDoc is null at this point, so a new window is
            // always built here.
            if (stageDoc == null) {
                stageDoc = new Stage();
                stageDoc.setTitle("Documentation " + documentationAssociee);
                stageDoc.getIcons().add(new Image("fr/evlanex/app/image/logoGesLocDocumentation.png"));
                stageDoc.setResizable(true);
                // Visual bounds leave out taskbars, so the window fills the usable area of the
                // primary screen.
                Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
                stageDoc.setX(primaryScreenBounds.getMinX());
                stageDoc.setY(primaryScreenBounds.getMinY());
                stageDoc.setFullScreen(false);
                stageDoc.setMaximized(true);
                stageDoc.setWidth(primaryScreenBounds.getWidth());
                stageDoc.setHeight(primaryScreenBounds.getHeight());
                sceneDoc = new Scene(browser);
                stageDoc.setScene(sceneDoc);
                stageDoc.setOnCloseRequest(new EventHandler<WindowEvent>() {

                    @Override
                    public void handle(WindowEvent event) {
                        // Clearing the reference lets the next F1 build a new window. The server
                        // captured here is the one started for this window.
                        stageDoc = null;
                        server.stopServeurHttp();
                    }
                });
                stageDoc.show();
            }
        }

    }

    /**
     * @return documentationAssociee
     */
    public String getDocumentationAssociee() {
        return documentationAssociee;
    }

    public void setDocumentationAssociee(String documentationAssociee) {
        this.documentationAssociee = documentationAssociee;
    }

}
