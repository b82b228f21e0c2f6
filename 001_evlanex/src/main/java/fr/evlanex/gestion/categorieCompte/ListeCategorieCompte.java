package fr.evlanex.gestion.categorieCompte;

/**
 * Each value is bound as CCO_NUM in CategorieCompteDAO, so the numbers must match the rows of
 * T_CATEGORIECOMPTE_CCO. CCO_NUM 11, 13 and 19 are the fee accounts that the prélèvement des
 * honoraires transfers (PrelevementHonoraireDAO); 18 is not used by the code.
 */
public enum ListeCategorieCompte {

    CENTRALISATEURLOCATAIRE(1),
    TROPPERCULOCATAIRE(2),
    QUITTANCESARECOUVRER(3),
    CENTRALISATEURPROPRIETAIRE(4),
    GENERALDEBANQUE(5),
    DEPOTDEGARANTIECONSERVE(6),
    CHARGESGARDEES(7),
    CENTRALISATEURFOURNISSEUR(8),
    VALIDATIONREDDITIONNEGATIVE(9),
    COMPTEDATTENTE(10),
    HONORAIRESDEGESTION(11),
    PNO(12),
    HONORAIRESASSURANCES(13),
    OFFICE(14),
    MOUVEMENTSDEFONDS(15),
    FRAISBANCAIRES(16),
    FRAISADMINISTRATIFS(17),
    TVASURHONORAIRES(19);

    private final int value;
    public int getValue(){
        return value;
    }

    private ListeCategorieCompte (int value){
    this.value = value;
    }
}
