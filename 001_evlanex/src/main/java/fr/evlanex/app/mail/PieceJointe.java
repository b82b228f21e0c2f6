package fr.evlanex.app.mail;

/**
 * Pièce jointe d'un mail (table T_PieceJointe_PIJ : PIJ_Num, PIJ_Chemin, PIJ_Nom, PIJ_Description, MAI_Num).
 * Le fichier joint est chemin + nom : le chemin est le dossier, terminé par un séparateur.
 *
 * @see Mail
 */
public class PieceJointe {

    private int num;
    private String chemin;
    private String nom;
    private String description;

    public PieceJointe() {
    }

    public PieceJointe(String chemin, String nom) {
        this.chemin = chemin;
        this.nom = nom;
        this.description = nom;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getChemin() {
        return chemin;
    }

    public void setChemin(String chemin) {
        this.chemin = chemin;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Texte affiché dans la liste des pièces jointes du mail. */
    @Override
    public String toString() {
        return nom;
    }
}
