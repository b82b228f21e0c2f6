package fr.evlanex.app.maintenance;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Ligne de résultat d'une requête de lecture de la console de maintenance : nom de colonne vers valeur.
 * Les colonnes gardent l'ordre de la requête, pour que l'entête et les valeurs de l'export restent alignées.
 */
public class ObjetLecture {

    private final HashMap<String, Object> hashMap = new LinkedHashMap<>();

    public HashMap<String, Object> getHashMap() {
        return hashMap;
    }
}
