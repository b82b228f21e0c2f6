/*
 * Carries one export payload: the code_agence and mdp_agence strings plus seven lists of Gson
 * JsonObject records, one per field. There is no logic; a caller fills the object through the
 * setters and reads it back through the getters, and nothing checks that the lists agree with one
 * another.
 */
package fr.evlanex.api.Model;

import com.google.gson.JsonObject;

import java.util.List;

public class ExportDonnees {

    private String code_agence;
    private String mdp_agence;
    /**
     * Each list holds untyped JsonObject entries, so the keys and value types inside a record are
     * not checked here.
     */
    private List<JsonObject> proprietaires;
    private List<JsonObject> lots;
    private List<JsonObject> lignesDescription;
    private List<JsonObject> organismes;
    private List<JsonObject> locataires;
    private List<JsonObject> habiters;
    private List<JsonObject> bails;

    /**
     * Leaves every field null, so each getter returns null until its setter has been called.
     */
    public ExportDonnees() {
    }

    public String getCode_agence() {
        return code_agence;
    }

    public void setCode_agence(String code_agence) {
        this.code_agence = code_agence;
    }

    public String getMdp_agence() {
        return mdp_agence;
    }

    public void setMdp_agence(String mdp_agence) {
        this.mdp_agence = mdp_agence;
    }

    /**
     * Getters return the stored list reference itself, so changes made through it show up in this
     * object.
     */
    public List<JsonObject> getProprietaires() {
        return proprietaires;
    }

    /**
     * Setters keep the given reference as is, null included, without copying it.
     */
    public void setProprietaires(List<JsonObject> proprietaires) {
        this.proprietaires = proprietaires;
    }

    public List<JsonObject> getLignesDescription() {
        return lignesDescription;
    }

    public void setLignesDescription(List<JsonObject> lignesDescription) {
        this.lignesDescription = lignesDescription;
    }

    public List<JsonObject> getLots() {
        return lots;
    }

    public void setLots(List<JsonObject> lots) {
        this.lots = lots;
    }

    public List<JsonObject> getOrganismes() {
        return organismes;
    }

    public void setOrganismes(List<JsonObject> organismes) {
        this.organismes = organismes;
    }

    public List<JsonObject> getLocataires() {
        return locataires;
    }

    public void setLocataires(List<JsonObject> locataires) {
        this.locataires = locataires;
    }

    public List<JsonObject> getHabiters() {
        return habiters;
    }

    public void setHabiters(List<JsonObject> habiters) {
        this.habiters = habiters;
    }

    public List<JsonObject> getBails() {
        return bails;
    }

    public void setBails(List<JsonObject> bails) {
        this.bails = bails;
    }
}
