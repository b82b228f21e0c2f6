package fr.evlanex.gestion.preparationReddition;

import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.util.HashMap;
import java.util.List;

/**
 * Builds, for each principal owner, the list of owners sharing an indivision with them.
 */
public class IndivisionDAO {
	
	public IndivisionDAO() {
	}

	// retourne une hashMap contenant comme clé le code propriétaire,
	// et en valeur une liste de propriétaires contenant les co-indivisaires.
	public HashMap<String, List<Proprietaire>> getListeIndivision() {
		HashMap<String, List<Proprietaire>> hashMapRetour = new HashMap<>();

		for (Proprietaire pro : DAOFactory.getProprietaireDAO().getListeObjPrincipaux()) {
			List<Proprietaire> Liste = DAOFactory.getProprietaireDAO().getListeProByPro(pro);

			// An owner with no co-owners keeps an empty list. Otherwise the owner is appended, so
			// the list holds every co-owner including that owner.
			if (!Liste.isEmpty()) {
				Liste.add(pro);
			}
			// Keys are owner codes, so a later owner with the same code replaces the earlier
			// entry.
			hashMapRetour.put(pro.getCode(), Liste);
		}
		return hashMapRetour;
	}
}
