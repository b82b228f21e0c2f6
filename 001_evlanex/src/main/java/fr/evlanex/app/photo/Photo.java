package fr.evlanex.app.photo;

import java.io.File;

import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;

/**
 * Photo d'un lot, d'une résidence ou d'un EDL (table T_PHOTO_PHO).
 * Le type donne l'objet parent : 1 = lot, 2 = résidence, 3 = EDL ; numObjParent est le numéro de cet objet.
 *
 * @see PhotoController
 */
public class Photo {

    private int num;
    /** Position de la photo dans la liste de l'objet parent. */
    private int index;
    /** Vide tant qu'aucun libellé n'est donné (addToList le garde alors) ; l'export des annonces en fait le nom envoyé. */
    private String libelle = "";
    /** Chemin du fichier choisi par l'utilisateur, la copie se trouvant dans le dossier Photos. */
    private String path;
    private int type;
    private int numObjParent;
    /** Nom du fichier envoyé lors de l'export des annonces. */
    private String url;

    //AFFICHAGE
    private File file;
    private Image image;
    private GridPane gpDisplay;
    private int row;
    private int column;

    public Photo() {
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNumObjParent() {
        return numObjParent;
    }

    public void setNumObjParent(int numObjParent) {
        this.numObjParent = numObjParent;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public GridPane getGpDisplay() {
        return gpDisplay;
    }

    public void setGpDisplay(GridPane gpDisplay) {
        this.gpDisplay = gpDisplay;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    @Override
    public String toString() {
        return "Photo{" + "num=" + num + ", index=" + index + ", libelle=" + libelle + ", path=" + path + ", type=" + type + ", url=" + url + '}';
    }
}
