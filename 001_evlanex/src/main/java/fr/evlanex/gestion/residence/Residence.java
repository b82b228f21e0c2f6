/*
 * Plain residence record, filled through setters after the no-argument constructor. Identity rests
 * on num alone: equals and hashCode compare it, toMyIdentifiant pairs it with the name for lists,
 * and toString shows only the name. Two residences with the same number are therefore
 * interchangeable in combo boxes and hash collections, whatever their other fields hold.
 */
package fr.evlanex.gestion.residence;

import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.assurance.Assureur;
import fr.evlanex.gestion.collaborateur.Collaborateur;
import fr.evlanex.gestion.promoteur.Promoteur;

import java.time.LocalDate;

/**
 * Résidence (T_RESIDENCE_RES) : adresse, année de construction, date de livraison, descriptif,
 * dossier, assurances immeuble et dommages-ouvrage avec leurs contrats, collaborateur et promoteur.
 */
public class Residence {

    /**
     * Key of the residence; 0 until set, so every new unsaved Residence equals every other one.
     */
    private int num;
    private String nom;
    private String adresse1;
    private String adresse2;
    private String adresse3;
    private String cp;
    private String ville;
    private String pays;
    /**
     * Primitive, so it holds 0 when never set and is never null.
     */
    private int anneConstruction;
    /**
     * Null until set, unlike the construction year.
     */
    private LocalDate livraison;
    private String descriptif;
    private String dossier;
    /**
     * Each insurer has its own contract number, held as text; the building pair and the DO pair
     * are independent of each other.
     */
    private Assureur assuranceImmeuble;
    private String numContratImmeuble;
    private Assureur assuranceDO;
    private String numContratDO;
    private Collaborateur collaborateur;
    private Promoteur promoteur;

    public Residence() {
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getAdresse1() {
        return adresse1;
    }

    public void setAdresse1(String adresse1) {
        this.adresse1 = adresse1;
    }

    public String getAdresse2() {
        return adresse2;
    }

    public void setAdresse2(String adresse2) {
        this.adresse2 = adresse2;
    }

    public String getAdresse3() {
        return adresse3;
    }

    public void setAdresse3(String adresse3) {
        this.adresse3 = adresse3;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getVille() {
        return ville;
    }

    public void setVille(String ville) {
        this.ville = ville;
    }

    public String getPays() {
        return pays;
    }

    public void setPays(String pays) {
        this.pays = pays;
    }

    public int getAnneConstruction() {
        return anneConstruction;
    }

    public void setAnneConstruction(int anneConstruction) {
        this.anneConstruction = anneConstruction;
    }

    public LocalDate getLivraison() {
        return livraison;
    }

    public void setLivraison(LocalDate livraison) {
        this.livraison = livraison;
    }

    public String getDescriptif() {
        return descriptif;
    }

    public void setDescriptif(String descriptif) {
        this.descriptif = descriptif;
    }

    public String getDossier() {
        return dossier;
    }

    public void setDossier(String dossier) {
        this.dossier = dossier;
    }

    public Assureur getAssuranceImmeuble() {
        return assuranceImmeuble;
    }

    public void setAssuranceImmeuble(Assureur assuranceImmeuble) {
        this.assuranceImmeuble = assuranceImmeuble;
    }

    public String getNumContratImmeuble() {
        return numContratImmeuble;
    }

    public void setNumContratImmeuble(String numContratImmeuble) {
        this.numContratImmeuble = numContratImmeuble;
    }

    public Assureur getAssuranceDO() {
        return assuranceDO;
    }

    public void setAssuranceDO(Assureur assuranceDO) {
        this.assuranceDO = assuranceDO;
    }

    public String getNumContratDO() {
        return numContratDO;
    }

    public void setNumContratDO(String numContratDO) {
        this.numContratDO = numContratDO;
    }

    public Collaborateur getCollaborateur() {
        return collaborateur;
    }

    public void setCollaborateur(Collaborateur collaborateur) {
        this.collaborateur = collaborateur;
    }

    public Promoteur getPromoteur() {
        return promoteur;
    }

    public void setPromoteur(Promoteur promoteur) {
        this.promoteur = promoteur;
    }

    /**
     * Identifiant de la liste des résidences : numéro et nom, comme ResidenceDAO.getListe.
     */
    public MyIdentifiant toMyIdentifiant() {
        // A new identifier is built on each call, so changing it does not change the residence.
        MyIdentifiant identifiant = new MyIdentifiant();
        identifiant.setNum(num);
        identifiant.setAffichage(nom);
        return identifiant;
    }

    /**
     * cbxResidence of the lot form is a ComboBox<Residence>: it shows the name.
     */
    @Override
    public String toString() {
        // Returns null while no name is set.
        return nom;
    }

    /**
     * Equal when num matches: the lot form selects its residence, read again from the base, in
     * the list of residences.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof: an instance of a subclass never equals a Residence with
        // the same number.
        if (o == null || getClass() != o.getClass()) return false;
        // Names and all other fields are ignored: residences numbered 7 and named "A" and "B" are
        // equal.
        return num == ((Residence) o).num;
    }

    @Override
    public int hashCode() {
        // The hash is the number itself, which matches equals; changing num while the object is in
        // a HashSet or is a HashMap key means it can no longer be found there.
        return num;
    }
}
