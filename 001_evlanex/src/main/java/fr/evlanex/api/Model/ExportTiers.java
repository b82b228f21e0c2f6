/*
 * Carries the data for one lot: the lot code, the agency code and password, a publication type,
 * and the lists of export elements and photos. It is a plain bean: its setters do no checks and
 * store each list as given.
 */
package fr.evlanex.api.Model;

import fr.evlanex.app.photo.Photo;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance also writes both lists, so ElementExport and Photo must be
 * serializable for the write to succeed.
 */
public class ExportTiers implements Serializable {
    private String lot_code;
    private String code_agence;
    private String mdp_agence;
    private int typePublication;

    private List<ElementExport> elements;
    private List<Photo> photos;

    public int getTypePublication() {
        return typePublication;
    }

    public void setTypePublication(int typePublication) {
        this.typePublication = typePublication;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public String getMdp_agence() {
        return mdp_agence;
    }

    public void setMdp_agence(String mdp_agence) {
        this.mdp_agence = mdp_agence;
    }

    public String getCode_agence() {
        return code_agence;
    }

    public void setCode_agence(String code_agence) {
        this.code_agence = code_agence;
    }

    public String getLot_code() {
        return lot_code;
    }

    public void setLot_code(String lot_code) {
        this.lot_code = lot_code;
    }

    public List<ElementExport> getElements() {
        return elements;
    }

    public void setElements(List<ElementExport> elements) {
        this.elements = elements;
    }

    /**
     * Calls toString on elements and photos, so both must be set first. typePublication is left
     * out of the text.
     */
    @Override
    public String toString() {
        return "ExportTiers{" +
                "lot_code='" + lot_code + '\'' +
                ", code_agence='" + code_agence + '\'' +
                ", mdp_agence='" + mdp_agence + '\'' +
                ", elements=" + elements.toString() +
                ", photos=" + photos.toString() +
                '}';
    }
}
