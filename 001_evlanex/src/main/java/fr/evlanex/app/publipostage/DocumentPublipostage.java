package fr.evlanex.app.publipostage;

import javafx.beans.property.SimpleBooleanProperty;

/**
 * Document de publipostage : un modèle Word XML (.xml) dont les données de fusion sont dans le fichier .csv
 * du même nom, dans le même dossier.
 */
public class DocumentPublipostage {

    private TypeDocumentPublipostage leType;
    private String nom;
    /** true pour les modèles fournis (dossier "Modeles"), false pour ceux de l'utilisateur. */
    private boolean isModele;
    private String path;

    //JAVAFX PROPERTIES
    private SimpleBooleanProperty selected = new SimpleBooleanProperty(false);

    public DocumentPublipostage() {
    }

    public DocumentPublipostage(TypeDocumentPublipostage leType, String nom, boolean isModele, String path) {
        this.leType = leType;
        this.nom = nom;
        this.isModele = isModele;
        this.path = path;
    }

    public TypeDocumentPublipostage getLeType() {
        return leType;
    }

    public void setLeType(TypeDocumentPublipostage leType) {
        this.leType = leType;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public boolean getIsModele() {
        return isModele;
    }

    public void setIsModele(boolean isModele) {
        this.isModele = isModele;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean getSelected() {
        return selected.get();
    }

    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }

    public SimpleBooleanProperty selectedProperty() {
        return selected;
    }
}
