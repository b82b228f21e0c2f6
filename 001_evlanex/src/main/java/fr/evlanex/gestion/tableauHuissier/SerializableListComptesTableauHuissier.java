/*
 * Groups chart-of-accounts entries into five category lists (assigned, office, VAT, fees, owners),
 * each with its own getter and setter. toString prints them under one header per category.
 * Although the class is itself an ArrayList of PlanComptable, toString reads only the five
 * category fields, never elements added to the list itself.
 */
package fr.evlanex.gestion.tableauHuissier;

import fr.evlanex.gestion.planComptable.PlanComptable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The inherited ArrayList equals and hashCode compare only the elements added directly, not the
 * five category lists, because neither method is overridden here.
 */
public class SerializableListComptesTableauHuissier extends ArrayList<PlanComptable> implements Serializable {

    private List<PlanComptable> comptesAffectes;
    private List<PlanComptable> comptesOffice;
    private List<PlanComptable> comptesTVA;
    private List<PlanComptable> comptesHonoraires;
    private List<PlanComptable> comptesProprietaires;

    /**
     * Each list starts empty, so toString can iterate all five without a null check. A setter
     * given null would make toString throw a NullPointerException.
     */
    public SerializableListComptesTableauHuissier() {

        this.comptesAffectes = new ArrayList();
        this.comptesOffice = new ArrayList();
        this.comptesTVA = new ArrayList();
        this.comptesHonoraires = new ArrayList();
        this.comptesProprietaires = new ArrayList();
    }

    public List<PlanComptable> getComptesAffectes() {
        return comptesAffectes;
    }

    public void setComptesAffectes(List<PlanComptable> comptesAffectes) {
        this.comptesAffectes = comptesAffectes;
    }

    public List<PlanComptable> getComptesOffice() {
        return comptesOffice;
    }

    public void setComptesOffice(List<PlanComptable> comptesOffice) {
        this.comptesOffice = comptesOffice;
    }

    public List<PlanComptable> getComptesTVA() {
        return comptesTVA;
    }

    public void setComptesTVA(List<PlanComptable> comptesTVA) {
        this.comptesTVA = comptesTVA;
    }

    public List<PlanComptable> getComptesHonoraires() {
        return comptesHonoraires;
    }

    public void setComptesHonoraires(List<PlanComptable> comptesHonoraires) {
        this.comptesHonoraires = comptesHonoraires;
    }

    public List<PlanComptable> getComptesProprietaires() {
        return comptesProprietaires;
    }

    public void setComptesProprietaires(List<PlanComptable> comptesProprietaires) {
        this.comptesProprietaires = comptesProprietaires;
    }

    @Override
    public String toString() {
        // Headers and entries are joined with no separators, and each entry is rendered by its own
        // toString. An empty category prints just its header.
        String text = new String();
        text += "------------- Compte Affectes";
        for (PlanComptable compte : comptesAffectes) {
            text += compte;
        }
        text += "------------- Comptes Office";
        for (PlanComptable compte : comptesOffice) {
            text += compte;
        }
        text += "------------- Comptes TVA";
        for (PlanComptable compte : comptesTVA) {
            text += compte;
        }
        text += "------------- Comptes Honoraires";
        for (PlanComptable compte : comptesHonoraires) {
            text += compte;
        }
        text += "------------- Comptes Proprietaires";
        for (PlanComptable compte : comptesProprietaires) {
            text += compte;
        }
        return text;
    }
}
