/*
 * Represents a tax code as a number and a label, and keeps two catalogues of them as static lists:
 * one for owners (numbers in the 200s) and one for SCI (numbers 1 to 27). Each catalogue ends with
 * a 999 "Non-Soumis" entry. Each list is built on its first request and then reused, so every
 * caller gets the same list instance. To look up a number, the class builds a probe object that
 * holds only that number and finds the matching entry with indexOf. This works because equals and
 * hashCode look at the number alone. Before the lookup, the numbers 0 and 99 are mapped to 999.
 */
package fr.evlanex.gestion.rubrique;

import java.util.ArrayList;
import java.util.List;

public class CodeImpot {

    private int num;
    private String libelle;

    /**
     * Owner catalogue; null until getListe first runs, then shared by every caller, which receives
     * the list itself rather than a copy.
     */
    private static List<CodeImpot> listeCodeImpots;
    /**
     * SCI catalogue; built lazily by getListeSCI in the same way as the owner catalogue.
     */
    private static List<CodeImpot> listeCodeImpotsSCI;

    /**
     * Instancier un code impot
     *
     * @param num
     * @param libelle
     */
    public CodeImpot(int num, String libelle) {
        this.num = num;
        this.libelle = libelle;
    }

    /**
     * Instancier un code impot vide
     *
     */
    public CodeImpot() {
    }

    /**
     * Retourner le numéro du code impôt ex : 224
     *
     * @return
     */
    public int getNum() {
        return num;
    }

    /**
     * Assigner le numéro du code impôt ex : 224
     *
     * @param num
     */
    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Retourner le libellé du code Impôt
     *
     * @return
     */
    public String getLibelle() {
        return libelle;
    }

    /**
     * Assigner le libellé d'un code impôt
     *
     * @param libelle
     */
    private void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    @Override
    public String toString() {
        return num + " - " + libelle;
    }

    /**
     * Two codes are equal when their numbers match, whatever their labels, so a label-less probe
     * matches the catalogue entry with the same number.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CodeImpot codeImpot = (CodeImpot) o;

        return num == codeImpot.num;
    }

    @Override
    public int hashCode() {
        // Uses the number as the hash, which keeps hashCode consistent with equals since both
        // depend on num only.
        return num;
    }

    /**
     * Retourner le code Impôt correspondant au numéro fourni en paramètre.
     *
     * @param num
     * @return
     */
    public static CodeImpot getCodeImpot(int num) {
        // The probe starts with a null label; only its number matters for the indexOf search
        // below.
        CodeImpot codeImpot = new CodeImpot();
        // 0 and 99 both map to the 999 entry; for example, getCodeImpot(99) returns the
        // "Non-Soumis" entry.
        if (num == 0 || num == 99) {
            num = 999;
        }
        
        codeImpot.setNum(num);
        // indexOf gives -1 for a number absent from the owner list (for example 215), and get(-1)
        // then throws IndexOutOfBoundsException. On success, the shared catalogue object is
        // returned, not the probe.
        codeImpot = getListe().get(getListe().indexOf(codeImpot));
        return codeImpot;
    }
    
    /**
     * Same lookup as getCodeImpot but against the SCI catalogue. An owner number such as 224 is
     * not in this list, so it hits the same -1 index case.
     */
    public static CodeImpot getCodeImpotSCI(int num) {
        CodeImpot codeImpot = new CodeImpot();
        if (num == 0 || num == 99) {
            num = 999;
        }
        
        codeImpot.setNum(num);
        codeImpot = getListeSCI().get(getListeSCI().indexOf(codeImpot));
        return codeImpot;
    }

    /**
     * Obtenir la liste de tous les codes impôts permis pour un propriétaire
     *
     * @return
     */
    public static List<CodeImpot> getListe() {

        // Filled only on the first call; later calls return the already built list unchanged.
        if (listeCodeImpots == null) {
            listeCodeImpots = new ArrayList<>();

            listeCodeImpots.add(new CodeImpot(211, "Loyers (ou fermages) bruts encaissés"));
            listeCodeImpots.add(new CodeImpot(212, "Dépenses mises par convention à la charge des locataires"));
            listeCodeImpots.add(new CodeImpot(213, "Recettes brutes diverses"));
            listeCodeImpots.add(new CodeImpot(214, "Valeur locative réelle des propriétés"));
            listeCodeImpots.add(new CodeImpot(221, "Frais d’administration et de gestion"));
            listeCodeImpots.add(new CodeImpot(222, "Autres frais de gestion : 20 € par local"));
            listeCodeImpots.add(new CodeImpot(223, "Primes d’assurance"));
            listeCodeImpots.add(new CodeImpot(224, "Dépenses de réparation, d'entretien et amélioration"));
            listeCodeImpots.add(new CodeImpot(225, "Charges récupérables non récupérées au départ du locataire"));
            listeCodeImpots.add(new CodeImpot(226, "Indemnités d’éviction, frais de relogement"));
            listeCodeImpots.add(new CodeImpot(227, "Taxes foncières, taxes annexes de l'année précédente"));
            listeCodeImpots.add(new CodeImpot(229, "Provisions pour charges payées"));
            listeCodeImpots.add(new CodeImpot(230, "Régularisation des provisions pour charges déduites au titre de l'année précédente"));
            listeCodeImpots.add(new CodeImpot(262, "Réintégration du supplément de déduction"));
            // This entry is the target of the 0/99 mapping in getCodeImpot; without it those
            // lookups would fail.
            listeCodeImpots.add(new CodeImpot(999, "Non-Soumis"));
        }

        return listeCodeImpots;
    }
    
    public static List<CodeImpot> getListeSCI() {

        if (listeCodeImpotsSCI == null) {
            listeCodeImpotsSCI = new ArrayList<>();

            listeCodeImpotsSCI.add(new CodeImpot(1, "Montant brut des fermages ou des loyers encaissés"));
            listeCodeImpotsSCI.add(new CodeImpot(2, "Dépenses par nature déductibles [...]"));
            listeCodeImpotsSCI.add(new CodeImpot(3, "Recettes brutes diverses."));
            listeCodeImpotsSCI.add(new CodeImpot(4, "Recettes qu’aurait pu produire la location des propriétés [...]"));
            listeCodeImpotsSCI.add(new CodeImpot(6, "Frais d’administration et de gestion"));
            listeCodeImpotsSCI.add(new CodeImpot(7, "Autres frais de gestion non déductibles pour leur montant réel"));
            listeCodeImpotsSCI.add(new CodeImpot(8, "Primes d’assurance"));
            listeCodeImpotsSCI.add(new CodeImpot(9, "Dépenses de réparation, d’entretien et d’amélioration"));
            listeCodeImpotsSCI.add(new CodeImpot(10, "Dépenses spécifiques relatives aux propriétés rurales"));
            listeCodeImpotsSCI.add(new CodeImpot(13, "Charges récupérables non récupérées au départ du locataire"));
            listeCodeImpotsSCI.add(new CodeImpot(14, "Indemnités d’éviction, frais de relogement"));
            listeCodeImpotsSCI.add(new CodeImpot(15, "Impositions (y compris la CRL payée au titre de l’année considérée)"));
            listeCodeImpotsSCI.add(new CodeImpot(16, "Provisions pour charges de copropriété payées au titre de l’année considérée"));
            listeCodeImpotsSCI.add(new CodeImpot(17, "Régularisation des provisions pour charges de copropriété [...]"));
            listeCodeImpotsSCI.add(new CodeImpot(19, "Montant de la déduction spécifique"));
            listeCodeImpotsSCI.add(new CodeImpot(22, "Intérêts des emprunts contractés [...]"));
            listeCodeImpotsSCI.add(new CodeImpot(24, "Réintégration du supplément de déduction"));
            listeCodeImpotsSCI.add(new CodeImpot(25, "Rémunérations et avantages en nature attribués aux associés"));
            listeCodeImpotsSCI.add(new CodeImpot(27, "Revenus ou déficits relatifs aux parts détenues dans d’autres sociétés immobilières [...]"));
            // SCI counterpart of the 999 entry; getCodeImpotSCI maps 0 and 99 to it.
            listeCodeImpotsSCI.add(new CodeImpot(999, "Non-Soumis"));
        }

        return listeCodeImpotsSCI;
    }
}
