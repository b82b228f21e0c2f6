/*
 * Defines a JavaFX Tab that also carries a path to an HTML document. Its constructors mirror those
 * of Tab and store the path, which can be changed later through the setter.
 */
package fr.evlanex.app.onglet;

import javafx.scene.Node;
import javafx.scene.control.Tab;

public class TabDocumentee extends Tab {

    /**
     * This field is null only if a caller passes null.
     */
    private String cheminHtmlDoc;

    public TabDocumentee(String cheminHtmlDoc){
        this.cheminHtmlDoc=cheminHtmlDoc;
    }

    public TabDocumentee(String text, String cheminHtmlDoc) {
        super(text);
        this.cheminHtmlDoc=cheminHtmlDoc;
    }

    public TabDocumentee(String text, Node content, String cheminHtmlDoc) {
        super(text, content);
        this.cheminHtmlDoc=cheminHtmlDoc;
    }

    public String getCheminHtmlDoc() {
        return cheminHtmlDoc;
    }

    public void setCheminHtmlDoc(String cheminHtmlDoc) {
        this.cheminHtmlDoc = cheminHtmlDoc;
    }
}
