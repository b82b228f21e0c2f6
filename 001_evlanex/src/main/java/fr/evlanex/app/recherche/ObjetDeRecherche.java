/*
 * Holds one search entry, two integer keys, a code, a type and a display text, and prints as the
 * display text followed by the code in parentheses unless the code is empty.
 */
package fr.evlanex.app.recherche;

public class ObjetDeRecherche {

    // Identifiant
    private int num;
    private int numPro;

    // Informations 
    private String code;
    private String type;
    private String affichage;

    /**
     * Placeholder for no match: zero keys and empty code and type, so toString prints only the
     * display text.
     */
    public ObjetDeRecherche() {
        this.num = 0;
        this.numPro = 0;
        this.code = "";
        this.type = "";
        this.affichage = "Aucun résultat.";
    }

    public ObjetDeRecherche(int num, int numPro, String code, String type, String affichage) {
        this.num = num;
        this.numPro = numPro;
        // A null code becomes empty so toString adds no parentheses; type and display text are
        // kept as given.
        if (code != null) {
            this.code = code;
        } else {
            this.code = "";
        }
        this.type = type;
        this.affichage = affichage;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getNumPro() {
        return numPro;
    }

    public void setNumPro(int numPro) {
        this.numPro = numPro;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAffichage() {
        return affichage;
    }

    public void setAffichage(String affichage) {
        this.affichage = affichage;
    }

    @Override
    public String toString() {

        String string = this.affichage;
        // For example, display "Lot A" with code "L01" gives "Lot A (L01)".
        if (!"".equals(this.code)) {
            string += " (" + this.code + ")";
        }
        return string;

    }

}
