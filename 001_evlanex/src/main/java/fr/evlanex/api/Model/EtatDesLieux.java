/*
 * Holds a type number, an agency code and password, the lot as a Gson JsonObject, and the owners
 * and tenants as lists of JsonObject. The JSON parts stay untyped trees, so code reading them
 * looks up members by key.
 */
package fr.evlanex.api.Model;

import com.google.gson.JsonObject;

import java.util.List;

public class EtatDesLieux {

    private int type_edl;
    private String code_agence;
    private String mdp_agence;
    private JsonObject lot;
    private List<JsonObject> proprietaires;
    private List<JsonObject> locataires;

    public int getType_edl() {
        return type_edl;
    }

    public void setType_edl(int type_edl) {
        this.type_edl = type_edl;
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

    public JsonObject getLot() {
        return lot;
    }

    public void setLot(JsonObject lot) {
        this.lot = lot;
    }

    public List<JsonObject> getProprietaire() {
        return proprietaires;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through
     * getProprietaire. setLocataires does the same for locataires.
     */
    public void setProprietaire(List<JsonObject> proprietairesTemp) {

        this.proprietaires = proprietairesTemp;
    }

    public List<JsonObject> getLocataires() {
        return locataires;
    }

    public void setLocataires(List<JsonObject> locatairesTemp) {

        this.locataires = locatairesTemp;
    }
}
