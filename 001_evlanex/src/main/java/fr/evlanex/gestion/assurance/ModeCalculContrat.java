/*
 * Lists the two contract calculation modes; their integer values are what the DAO queries compare
 * with MCC_NUM (Locataire is 1, Lot is 2). getListe returns both in declaration order, and
 * toString produces display labels such as "Lié au Lot".
 */
package fr.evlanex.gestion.assurance;

import java.util.ArrayList;
import java.util.List;

public enum ModeCalculContrat {
    Locataire (1),
    Lot (2);

    private final int value;

    public int getValue() {
        return value;
    }

    ModeCalculContrat(int value) { this.value = value; }

    public static List<ModeCalculContrat> getListe() {
        List<ModeCalculContrat> liste = new ArrayList<ModeCalculContrat>();
        liste.add(Locataire);
        liste.add(Lot);
        return liste;
    }

    @Override
    public String toString() {
        return "Lié au " + name();
    }

}
