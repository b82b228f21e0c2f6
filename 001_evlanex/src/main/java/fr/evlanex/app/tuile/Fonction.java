package fr.evlanex.app.tuile;

/**
 * Function a tile can trigger: number, label and return value. Two functions are equal when their
 * numbers match, whatever their label or return value.
 */
public class Fonction {

    private int num;
    private String lib;
    private String retour;

    
    /**
     * Constructeur par défaut
     */
    public Fonction() {
        this.num = 0;
        this.lib = "";
        this.retour = "";
    }

    /**
     * Constructeur
     *
     * @param num
     */
    public Fonction(int num) {
        // Only num is set here. lib and retour stay null, while the default constructor sets them
        // to "".
        this.num = num;
    }

    /**
     * Constructeur
     *
     * @param lib
     * @param retour
     */
    public Fonction(String lib, String retour) {
        this.lib = lib;
        this.retour = retour;
    }

    /**
     * Constructeur
     *
     * @param num
     * @param lib
     * @param retour
     */
    public Fonction(int num, String lib, String retour) {
        this.num = num;
        this.lib = lib;
        this.retour = retour;
    }

    /**
     * Retourne le libellé de la fonction
     *
     * @return
     */
    public String getLib() {
        return lib;
    }

    /**
     * Set le libellé de la fonction
     *
     * @param lib
     */
    public void setLib(String lib) {
        this.lib = lib;
    }

    /**
     * Retourne l'action de la fonction
     *
     * @return
     */
    public String getRetour() {
        return retour;
    }

    /**
     * Set l'action de la fonction
     *
     * @param retour
     */
    public void setRetour(String retour) {
        this.retour = retour;
    }

    /**
     * Retourne le numéro de la fonction
     *
     * @return
     */
    public int getNum() {
        return num;
    }

    /**
     * Set le numéro de la fonction
     *
     * @param num
     */
    public void setNum(int num) {
        this.num = num;
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals, which compares only num. Any other hash
        // must give equal numbers the same value.
        return 3;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Fonction other = (Fonction) obj;
        // Label and return value are ignored, so a Fonction rebuilt from a tile matches the list
        // entry that has the same number.
        if (this.num != other.getNum()) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // A ComboBox shows each item through toString, so the label is what the user sees.
        return lib;
    }

}
