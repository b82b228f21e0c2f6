package fr.evlanex.app.publipostage;

import java.util.ArrayList;
import java.util.List;

/**
 * TOUS is a filter-all value, not a real template folder.
 */
public enum TypeDocumentPublipostage {
    TOUS, PROPRIETAIRE, LOT, CAUTIONNEUR, LOCATAIRE, DEPARTLOCATAIRE,IMPAYES,REVISION,ASSUREUR,FOURNISSEUR;
    
    /**
     * Permet de récupérer les types de l'enum dans une liste, sans TOUS
     * @return la liste des types
     */
    public static List<TypeDocumentPublipostage> getListEnum() {
        // This order is the order shown in the combo.
        List<TypeDocumentPublipostage> listType = new ArrayList<>();
        listType.add(LOT);
        listType.add(LOCATAIRE);
        listType.add(CAUTIONNEUR);
        listType.add(DEPARTLOCATAIRE);
        listType.add(PROPRIETAIRE);
        listType.add(IMPAYES);
        listType.add(REVISION);
        listType.add(FOURNISSEUR);
        listType.add(ASSUREUR);
        return listType;
    }
}
