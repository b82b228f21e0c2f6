package fr.evlanex.app.option;

import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.util.HashMap;

/**
 * Class qui instancie les différentes options disponibles pour l'application avec un index associé
 * Cela permettra ensuite de le tester dans les différentes parties de l'application pour activer ou non les fonctionnalités
 * concernées
 */
public enum ListeOptions {
    /**
     * The numbers are only kept as a field. Loading from the database maps each row through the
     * constant name, not through this number.
     */
    MODULEFOURNISSEURS(1),
    PRELEVEMENTSLOCATAIRE(2),
    SAUVEGARDEFTP(3),
    RESIDENCES(4),
    FEC(5),
    MODULESUIVI(6),
    EXPORTTIERS(7),
    PARTENARIATASSURANCE(8),
    MULTI_AGENCES(9),
    ADB_CLOUD(10);

    // Numéro de valeur de l'option
    private final int value;

    // Cache de l'état activé ou non de chacune des options, chargé depuis la base au premier appel
    private static HashMap<ListeOptions, Boolean> optionsActivees;

    public int getValue() {
        return value;
    }

    ListeOptions(int value) {
        this.value = value;
    }

    /**
     * Méthode permettant d'envoyer une HashMap pour récupérer la liste de toutes les options activées ainsi que
     * désactivées qu'on a en base
     *
     * @return HashMap contenant toute les options dans la BDD
     */
    public static HashMap<ListeOptions, Boolean> getOptionsActivees() {
        // Loaded once and never reloaded, so later changes to the options in the database are not
        // seen through this map.
        if (optionsActivees == null) {
            optionsActivees = new HashMap<>();
            for (Option opt : DAOFactory.getOptionDAO().getListeObj()) {
                // The label must equal a constant name exactly, including case. An unknown label
                // throws IllegalArgumentException, and since the map is already assigned, later
                // calls return only the entries put before it.
                optionsActivees.put(ListeOptions.valueOf(opt.getLibelle()), opt.getActive());
            }
        }
        return optionsActivees;
    }
}
