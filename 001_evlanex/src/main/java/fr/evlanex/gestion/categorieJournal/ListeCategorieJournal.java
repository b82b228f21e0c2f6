/*
 * Names the journal categories with their numeric keys; getValue is bound as CJO_NUM when looking
 * up a category's favourite journal.
 */
package fr.evlanex.gestion.categorieJournal;

public enum ListeCategorieJournal {
    
    QUITTANCES(1),
    TROPPERCULOCATAIRE(2),
    DEPOTDEGARANTIE(3),
    CHARGES(4),
    BANQUEPARDEFAUT(5),
    CAISSEPARDEFAUT(6),
    COMPTEOFFICE(7),
    HONORAIRES(8),
    FRAISADMINISTRATIFS(9),
    PNOMONTANTSFORFAITAIRES(10),
    AGL(11),
    ASSURANCESVACANCE(12),
    OPERATIONSDIVERSES(13),
    ESPECES(14),
    ANOUVEAU(15);
    
    private final int value;
    public int getValue(){
        return value;
    }
    
    private ListeCategorieJournal (int value){
    this.value = value;
    }
}
