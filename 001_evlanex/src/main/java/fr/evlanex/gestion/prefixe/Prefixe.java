/*
 * Holds one prefix record (database key num, code and label) as used by the prefix list screen and
 * its DAO. Ordering by code through compareTo drives list sorting, and equals, which matches on
 * key or code, drives the duplicate and existence checks.
 */
package fr.evlanex.gestion.prefixe;

public class Prefixe implements Comparable<Prefixe> {
    /*--------------------------*\
    |*          D'état          *|
    \*--------------------------*/
    private int num;            // Pour récupérer la clé primaire
    private String code;
    private String libelle; 

    /*--------------------------*\
    |*          Getter          *|
    \*--------------------------*/
    public int getNum() {
        return num;
    }
    public String getCode() {
        return code;
    }
    public String getLibelle() {
        return libelle;
    }

    /*--------------------------*\
    |*          Setter          *|
    \*--------------------------*/
    public void setNum(int num) {
        this.num = num;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLibelle(String libelle) {
        // Only this setter upper-cases the label; the constructors store it as given.
        this.libelle = libelle.toUpperCase();
    }
   
    @Override
    public String toString() {
        return getCode() + " - " + getLibelle();
    }
    
    @Override
    public int compareTo(Prefixe o) {
        // Walks the other code's characters: the first differing character decides; at a matching
        // position, a length difference decides, shorter first. E.g. "AB" vs "AC": 'A' matches
        // with equal lengths, then 'B' before 'C' gives a negative result; "A" vs "AB" gives -1 at
        // the first character. An empty other code yields 0.
        int resultat = 0;
        
        for (int i = 0; i < o.getCode().length(); i++) {
            if (o.getCode().charAt(i) != this.getCode().charAt(i)) {
                resultat = Character.compare(this.getCode().charAt(i), o.getCode().charAt(i));
                break;
            } else {
                if (o.getCode().length() > this.getCode().length()) {
                    resultat = -1;
                    break;
                } else if (o.getCode().length() < this.getCode().length()) {
                    resultat = 1;
                    break;
                }
            }               
        }
        return resultat;
    }
    
    @Override
    public boolean equals(Object obj) {
        boolean retour = false;
        if (obj instanceof Prefixe) {
            // Two prefixes are equal when their nums match or, failing that, their codes match; a
            // prefix built with the two-argument constructor has num 0.
            if (((Prefixe)obj).getNum() == this.getNum()) {
                retour = true;
            } else if (((Prefixe)obj).getCode().equals(this.getCode())) {
                retour = true;
            }
        }
        return retour;
    }

    /*--------------------------*\
    |*      Constructeurs       *|
    \*--------------------------*/
    public Prefixe() {
    }

    public Prefixe(String code, String libelle) {
        this.code = code;
        this.libelle = libelle;
    }
    
    public Prefixe(int num, String code, String libelle) {
        this.num = num;
        this.code = code;
        this.libelle = libelle;
    }
}
