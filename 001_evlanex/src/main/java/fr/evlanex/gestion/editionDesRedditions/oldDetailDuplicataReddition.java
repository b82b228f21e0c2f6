package fr.evlanex.gestion.editionDesRedditions;

import fr.evlanex.gestion.reddition.oldDetailReddition;

/**
 * Détail d'un duplicata de reddition : un oldDetailReddition relu de T_DetailReddition_DRE (son
 * numéro DRE_Num, le locataire et le lot tels qu'ils étaient à la reddition), auquel les DAO
 * d'édition ajoutent les lignes de reddition et d'écriture relues.
 */
public class oldDetailDuplicataReddition extends oldDetailReddition {

    public oldDetailDuplicataReddition() {
        super();
    }
}
