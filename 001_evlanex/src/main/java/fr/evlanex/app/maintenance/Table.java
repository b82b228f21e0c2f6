package fr.evlanex.app.maintenance;

import java.util.ArrayList;
import java.util.List;

/**
 * Table d'une base H2 telle que la décrit INFORMATION_SCHEMA : nom, type, ordre SQL de création et noms des colonnes.
 *
 * @see fr.evlanex.app.tools.ToolsDAO#getListeTables(String)
 */
public class Table {

    private String nom;
    private String type;
    private String structure;
    private List<String> champs = new ArrayList<>();

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStructure() {
        return structure;
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }

    /** Noms des colonnes, dans l'ordre où INFORMATION_SCHEMA.COLUMNS les renvoie. */
    public List<String> getChamps() {
        return champs;
    }
}
