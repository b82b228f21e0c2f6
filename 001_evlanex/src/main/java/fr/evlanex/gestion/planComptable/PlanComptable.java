package fr.evlanex.gestion.planComptable;

import fr.evlanex.app.reporting.DetailToPrint;
import fr.evlanex.gestion.personne.Personne;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Objects;

import javafx.beans.property.SimpleBooleanProperty;

/**
 *
 * Gestion des plans comptable. Cette classe a pour objectif de gérer le numero
 * comptable de base mais aussi le numero comptable individuelle par copro
 *
 */
public class PlanComptable extends DetailToPrint<PlanComptable> implements Serializable {

    // variable de gestion print

    protected SimpleBooleanProperty selected;

    /**
     * Identity key: equals and hashCode depend on it, so changing it on a stored instance changes
     * its hash.
     */
    private int numPlanComptable;
    /**
     * Défini le numéro complet du compte
     */
    private String numCompteGeneral;
    /**
     * défini le numéro complet du compte individuelle
     */
    private String numCompteAuxiliaire;
    /**
     * défini le type de compte
     */
    private String type;
    /**
     * défini le libelle du compte
     */
    private String lib;
    /**
     * défini si le compte est oligatoire au niveau des transactions
     */
    private boolean locObligatoire;
    /**
     * Défini la personne concernée si le compte comptable en individuelle
     */
    private Personne laPersonne;

    /**
     * Display text returned by toString; it is also serialized.
     */
    private String affichage;
    /**
     * indique si le compte est à clôturer
     */
    private boolean aCloturer;
    /**
     * référence au numero de compte attaché à la tva de ce compte
     */
    private PlanComptable lePlanComptableTVA;
    /**
     * référence au numero de compte attaché à la ht de ce compte
     */
    private PlanComptable lePlanComptableHT;
    /**
     * indique si le compte est actif
     */
    private Boolean actif;

    /**
     * Leaves selected null, so selectedProperty returns null and getSelected and setSelected throw
     * until the field is set.
     */
    public PlanComptable() {
    }

    public PlanComptable(int numPlanComptable, String numCompteGeneral, String numCompteAuxiliaire, String type, String lib,
            boolean aCloturer, PlanComptable lePlanComptableTVA, PlanComptable lePlanComptableHT) {
        this.numPlanComptable = numPlanComptable;
        this.numCompteGeneral = numCompteGeneral;
        this.numCompteAuxiliaire = numCompteAuxiliaire;
        this.type = type;
        this.lib = lib;
        this.aCloturer = aCloturer;
        this.lePlanComptableTVA = lePlanComptableTVA;
        this.lePlanComptableHT = lePlanComptableHT;
        selected = new SimpleBooleanProperty(false);
    }

    public PlanComptable(int numPlanComptable, String numCompteGeneral, String numCompteAuxiliaire, String type, String lib) {
        this.numPlanComptable = numPlanComptable;
        this.numCompteGeneral = numCompteGeneral;
        this.numCompteAuxiliaire = numCompteAuxiliaire;
        this.type = type;
        this.lib = lib;
        selected = new SimpleBooleanProperty(false);
    }

    /**
     * Starts with an empty Personne rather than null, unlike the constructors that take no
     * personne.
     */
    public PlanComptable(int numCompte, String codeCompte, String codeCompteAuxiliaire, String type, String lib, boolean locObligatoire) {
        this.numPlanComptable = numCompte;
        this.numCompteGeneral = codeCompte;
        this.numCompteAuxiliaire = codeCompteAuxiliaire;
        this.type = type;
        this.lib = lib;
        this.locObligatoire = locObligatoire;
        this.laPersonne = new Personne();
        selected = new SimpleBooleanProperty(false);
    }

    public PlanComptable(int numPlanComptable, String numCompteGeneral, String numCompteAuxiliaire, String type, String lib,
            boolean locObligatoire, Personne laPersonne, boolean aCloturer, PlanComptable lePlanComptableTVA,
            PlanComptable lePlanComptableHT) {
        this.numPlanComptable = numPlanComptable;
        this.numCompteGeneral = numCompteGeneral;
        this.numCompteAuxiliaire = numCompteAuxiliaire;
        this.type = type;
        this.lib = lib;
        this.locObligatoire = locObligatoire;
        this.laPersonne = laPersonne;
        this.aCloturer = aCloturer;
        this.lePlanComptableTVA = lePlanComptableTVA;
        this.lePlanComptableHT = lePlanComptableHT;
        selected = new SimpleBooleanProperty(false);
    }

    /**
     * numPlanComptable stays 0 here. Because equals and hashCode use that number, such accounts
     * compare only on numCompteGeneral until a number is assigned.
     */
    public PlanComptable(String numCompteGeneral, String numCompteAuxiliaire, String type, String lib, boolean locObligatoire) {

        this.numCompteGeneral = numCompteGeneral;
        this.numCompteAuxiliaire = numCompteAuxiliaire;
        this.type = type;
        this.lib = lib;
        this.locObligatoire = locObligatoire;
        this.laPersonne = new Personne();
        selected = new SimpleBooleanProperty(false);
    }

    public PlanComptable(int numPlanComptable, String numCompteGeneral, String numCompteAuxiliaire, String type, String lib, boolean locObligatoire,
            Personne laPersonne, String affichage, boolean aCloturer, PlanComptable lePlanComptableTVA, PlanComptable lePlanComptableHT, Boolean actif) {
        this.numPlanComptable = numPlanComptable;
        this.numCompteGeneral = numCompteGeneral;
        this.numCompteAuxiliaire = numCompteAuxiliaire;
        this.type = type;
        this.lib = lib;
        this.locObligatoire = locObligatoire;
        this.laPersonne = laPersonne;
        this.affichage = affichage;
        this.aCloturer = aCloturer;
        this.lePlanComptableTVA = lePlanComptableTVA;
        this.lePlanComptableHT = lePlanComptableHT;
        this.actif = actif;
        selected = new SimpleBooleanProperty(false);
    }

    public String getNumCompteGeneral() {
        return numCompteGeneral;
    }

    public void setNumCompteGeneral(String numCompteGeneral) {
        this.numCompteGeneral = numCompteGeneral;
    }

    public String getNumCompteAuxiliaire() {
        return numCompteAuxiliaire;
    }

    public void setNumCompteAuxiliaire(String numCompteAuxiliaire) {
        this.numCompteAuxiliaire = numCompteAuxiliaire;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getLib() {
        return lib;
    }

    @Override
    public void setLib(String lib) {
        this.lib = lib;
    }

    public boolean isLocObligatoire() {
        return locObligatoire;
    }

    /**
     * Boolean as 1 or 0 for callers that need an integer flag.
     */
    public int isLocObligatoireInt() {
        return locObligatoire == true ? 1 : 0;
    }

    public void setLocObligatoire(boolean locObligatoire) {
        this.locObligatoire = locObligatoire;
    }

    public Personne getLaPersonne() {
        return laPersonne;
    }

    public void setLaPersonne(Personne laPersonne) {
        this.laPersonne = laPersonne;
    }

    public int getNumPlanComptable() {
        return numPlanComptable;
    }

    public void setNumPlanComptable(int numPlanComptable) {
        this.numPlanComptable = numPlanComptable;
    }

    public String getAffichage() {
        return affichage;
    }

    public void setAffichage(String affichage) {
        this.affichage = affichage;
    }

    public boolean isaCloturer() {
        return aCloturer;
    }

    public void setaCloturer(boolean aCloturer) {
        this.aCloturer = aCloturer;
    }

    public PlanComptable getLePlanComptableTVA() {
        return lePlanComptableTVA;
    }

    public void setLePlanComptableTVA(PlanComptable lePlanComptableTVA) {
        this.lePlanComptableTVA = lePlanComptableTVA;
    }

    public PlanComptable getLePlanComptableHT() {
        return lePlanComptableHT;
    }

    public void setLePlanComptableHT(PlanComptable lePlanComptableHT) {
        this.lePlanComptableHT = lePlanComptableHT;
    }

    public Boolean getActif() {
        return actif;
    }

    /**
     * A null actif is shown as "Non", the same as false.
     */
    public String getActifToString() {
        if(Boolean.TRUE.equals(actif))
            return "Oui";
        else
            return "Non";
    }

    public void setActif(Boolean actif) {
        this.actif = actif;
    }

    public SimpleBooleanProperty selectedProperty() {
        return selected;
    }

    public boolean getSelected() {
        return selected.get();
    }

    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }

    @Override
    public String toString() {
        // Returns affichage, which only the twelve-argument constructor and the setter fill.
        // Instances built otherwise show null until it is set.
        return affichage;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class match, so an instance of a subclass never equals a PlanComptable.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PlanComptable other = (PlanComptable) obj;
        if (other.getNumPlanComptable() != this.getNumPlanComptable()) {
            return false;
        }
        if (!Objects.equals(other.getNumCompteGeneral(), this.getNumCompteGeneral())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only numPlanComptable, which keeps it consistent with equals because equals also
        // compares that number. Example: number 3 gives 67 * 5 + 3 = 338.
        int hash = 5;
        hash = 67 * hash + this.numPlanComptable;
        return hash;
    }

    @Override
    public int compareTo(PlanComptable o) {
        // Orders by the general number followed by the auxiliary number, read as one decimal
        // value: "411" and "0012" give 4110012. Both numbers must be non-null digit strings, or
        // parseDouble throws NumberFormatException. Equal values return 0.
        return Double.compare(Double.parseDouble(this.getNumCompteGeneral() + this.getNumCompteAuxiliaire()),
                Double.parseDouble(o.getNumCompteGeneral() + o.getNumCompteAuxiliaire()));
    }
    
    /**
     * Only these six fields are written. The reading order in readObject must match this order
     * exactly. writeUTF throws NullPointerException on a null string, so the first four strings
     * must be set before serializing; a null affichage, which most constructors leave, is written
     * as an empty one.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(numPlanComptable);
        out.writeUTF(numCompteGeneral);
        out.writeUTF(numCompteAuxiliaire);
        out.writeUTF(type);
        out.writeUTF(lib);
        out.writeUTF(affichage == null ? "" : affichage);
    }

    /**
     * selected starts unselected. Other fields not read here come back at Java defaults:
     * laPersonne, the TVA and HT accounts and actif are null, and the booleans are false.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        numPlanComptable = in.readInt();
        numCompteGeneral = in.readUTF();
        numCompteAuxiliaire = in.readUTF();
        type = in.readUTF();
        lib = in.readUTF();
        affichage = in.readUTF();
        selected = new SimpleBooleanProperty(false);
    }

}
