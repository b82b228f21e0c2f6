/*
 * Holds one exported document: its number, which has a setter, plus year, month, title, type, a
 * visibility flag and the number of the person concerned, which have getters only. Year and month
 * are kept as text, not as numbers or dates.
 */
package fr.evlanex.gestion.exportDocuments;

/**
 * Document exporté (T_EXPORTDOCUMENTS_DEX) : année, mois, titre, type, visibilité et personne
 * concernée (PER_NUM).
 */
public class ExportDocuments {

    private int num;
    private String annee;
    private String mois;
    private String titre;
    private String type;
    private boolean visible;
    private int perNum;

    public ExportDocuments() {
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getAnnee() {
        return annee;
    }

    public String getMois() {
        return mois;
    }

    public String getTitre() {
        return titre;
    }

    public String getType() {
        return type;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getPerNum() {
        return perNum;
    }
}
