/*
 * Holds one suivi record: number, label, creation date, user, type, lot, optional locataire,
 * fournisseur, assureur, commentaire, dossier, latest step and a finished flag, each with a getter
 * and setter. The list controller reads these to build table cells and to match search keywords.
 * Equality and hash codes come from field values rather than identity, so two instances loaded
 * separately compare equal when their compared fields match.
 */
package fr.evlanex.gestion.suivi;

import fr.evlanex.app.utilisateur.Utilisateur;
import fr.evlanex.gestion.assurance.Assureur;
import fr.evlanex.gestion.fournisseur.Fournisseur;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;

import java.time.LocalDate;

public class Suivi {
    private int num;
    private String libelle;
    private LocalDate dateCreation;
    private Utilisateur utilisateur;
    private TypeSuivi typeSuivi;
    private Lot lot;
    /**
     * May be null. The list view then shows an empty cell and skips the locataire in keyword
     * search.
     */
    private Locataire locataire;
    private Fournisseur fournisseur;
    private Assureur assureur;
    private String commentaire;
    private String dossier;
    /**
     * Null when no step is known. The list's two last-step columns then show blank.
     */
    private EtapeSuivi derniereEtape;

    /**
     * Boxed, so it may be null as well as true or false. equals and hashCode treat null as a
     * distinct value.
     */
    private Boolean fini;



    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public LocalDate getDateCreation() {
        return dateCreation;
    }

    public void setDateCreation(LocalDate dateCreation) {
        this.dateCreation = dateCreation;
    }

    public Utilisateur getUtilisateur() {
        return utilisateur;
    }

    public void setUtilisateur(Utilisateur utilisateur) {
        this.utilisateur = utilisateur;
    }

    public TypeSuivi getTypeSuivi() {
        return typeSuivi;
    }

    public void setTypeSuivi(TypeSuivi typeSuivi) {
        this.typeSuivi = typeSuivi;
    }

    public Lot getLot() {
        return lot;
    }

    public void setLot(Lot lot) {
        this.lot = lot;
    }

    public Locataire getLocataire() {
        return locataire;
    }

    public void setLocataire(Locataire locataire) {
        this.locataire = locataire;
    }

    public Fournisseur getFournisseur() {
        return fournisseur;
    }

    public void setFournisseur(Fournisseur fournisseur) {
        this.fournisseur = fournisseur;
    }

    public Assureur getAssureur() {
        return assureur;
    }

    public void setAssureur(Assureur assureur) {
        this.assureur = assureur;
    }

    public Boolean getFini() {
        return fini;
    }

    public void setFini(Boolean fini) {
        this.fini = fini;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public String getCommentaire() {
        return commentaire;
    }

    public void setCommentaire(String commentaire) {
        this.commentaire = commentaire;
    }

    public String getDossier() {
        return dossier;
    }

    public void setDossier(String dossier) {
        this.dossier = dossier;
    }

    public EtapeSuivi getDerniereEtape() {
        return derniereEtape;
    }

    public void setDerniereEtape(EtapeSuivi derniereEtape) {
        this.derniereEtape = derniereEtape;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Suivi suivi = (Suivi) o;

        // Compares num first, then the other fields with null-safe equals. dossier and
        // derniereEtape are not compared, so two records that differ only in those count as equal.
        if (num != suivi.num) return false;
        if (libelle != null ? !libelle.equals(suivi.libelle) : suivi.libelle != null) return false;
        if (dateCreation != null ? !dateCreation.equals(suivi.dateCreation) : suivi.dateCreation != null) return false;
        if (utilisateur != null ? !utilisateur.equals(suivi.utilisateur) : suivi.utilisateur != null) return false;
        if (typeSuivi != null ? !typeSuivi.equals(suivi.typeSuivi) : suivi.typeSuivi != null) return false;
        if (lot != null ? !lot.equals(suivi.lot) : suivi.lot != null) return false;
        if (locataire != null ? !locataire.equals(suivi.locataire) : suivi.locataire != null) return false;
        if (fournisseur != null ? !fournisseur.equals(suivi.fournisseur) : suivi.fournisseur != null) return false;
        if (assureur != null ? !assureur.equals(suivi.assureur) : suivi.assureur != null) return false;
        if (commentaire != null ? !commentaire.equals(suivi.commentaire) : suivi.commentaire != null) return false;
        return fini != null ? fini.equals(suivi.fini) : suivi.fini == null;
    }

    @Override
    public int hashCode() {
        // Folds the same eleven fields as equals, in the same order, multiplying by 31 at each
        // step with null counting as 0, so equal objects hash alike. For example, num 5 with every
        // other field null gives 5·31^10, wrapped to int.
        int result = num;
        result = 31 * result + (libelle != null ? libelle.hashCode() : 0);
        result = 31 * result + (dateCreation != null ? dateCreation.hashCode() : 0);
        result = 31 * result + (utilisateur != null ? utilisateur.hashCode() : 0);
        result = 31 * result + (typeSuivi != null ? typeSuivi.hashCode() : 0);
        result = 31 * result + (lot != null ? lot.hashCode() : 0);
        result = 31 * result + (locataire != null ? locataire.hashCode() : 0);
        result = 31 * result + (fournisseur != null ? fournisseur.hashCode() : 0);
        result = 31 * result + (assureur != null ? assureur.hashCode() : 0);
        result = 31 * result + (commentaire != null ? commentaire.hashCode() : 0);
        result = 31 * result + (fini != null ? fini.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Gives "Suivi N°42 - X" for num 42 and libelle X. A null libelle prints as "null".
        return "Suivi N°"+num+" - "+libelle;
    }
}
