package fr.evlanex.app.tuile;

/**
 * Groupe de tuiles de l'accueil (colonne GRO_NUM de T_TUILE_TUI).
 */
public class Groupe {

    private int num;

    /**
     * Constructeur
     *
     * @param num
     */
    public Groupe(int num) {
        this.num = num;
    }

    /**
     * Retourne le numéro du groupe
     *
     * @return num
     */
    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
