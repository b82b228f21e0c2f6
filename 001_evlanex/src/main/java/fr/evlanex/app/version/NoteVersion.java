/*
 * Plain bean for one release note: a number, a text, whether it is a new feature, and the Version
 * it belongs to. The setters only store values.
 */
package fr.evlanex.app.version;

/**
 * Note d'une version (table T_NOTEVERSION_NVE) : une nouveaute ou une amelioration.
 */
public class NoteVersion {

    private int num;
    private String libelle;
    private Boolean nouveaute;
    private Version version;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    /**
     * Returns null until setNouveaute has been called, because the field is a boxed Boolean while
     * the setter takes a primitive.
     */
    public Boolean getNouveaute() {
        return nouveaute;
    }

    public void setNouveaute(boolean nouveaute) {
        this.nouveaute = nouveaute;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }
}
