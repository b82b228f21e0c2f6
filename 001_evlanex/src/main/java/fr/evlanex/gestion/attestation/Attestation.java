/*
 * Holds one attestation record as plain mutable fields and exposes it two ways: through getters
 * and setters, and as a publipostage row. getListPublipostage and getListChampPublipostage must
 * stay aligned position by position, since the first gives the values and the second the matching
 * field names; changing one without the other shifts every later column. The selected flag is a
 * JavaFX property, so list views can bind to it while getSelected and setSelected read and write
 * the same value.
 */
package fr.evlanex.gestion.attestation;

import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.fournisseur.Fournisseur;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.parametre.TypeAttestation;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;

/**
 * Attestation d'un locataire (T_ATTESTATION_ATT) : contrat, assureur et ses coordonnées, échéance,
 * entretien par l'agence, type d'attestation et fournisseur éventuel. selected sert aux listes de
 * relance.
 */
public class Attestation {

    private int num;
    private String numContrat;
    private String nomAssureur;
    private String adresse1;
    private String adresse2;
    private String adresse3;
    private String cp;
    private String ville;
    private String telephone;
    private String fax;
    private String mail;
    private LocalDate echeance;
    /**
     * Primitive, so it is false until set.
     */
    private boolean entretienAgence;
    private Locataire locataire;
    private TypeAttestation typeAttestation;
    private Fournisseur fournisseur;
    /**
     * Final and created once, so any binding made through getSelectedProperty stays attached for
     * the object's lifetime; it starts unselected.
     */
    private final SimpleBooleanProperty selected = new SimpleBooleanProperty(false);
    /**
     * Static, so shared by all instances; each getListChampPublipostage call replaces it with a
     * new list.
     */
    private static List<Object> listChampPubli;

    public Attestation() {
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getNumContrat() {
        return numContrat;
    }

    public void setNumContrat(String numContrat) {
        this.numContrat = numContrat;
    }

    public String getNomAssureur() {
        return nomAssureur;
    }

    public void setNomAssureur(String nomAssureur) {
        this.nomAssureur = nomAssureur;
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

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public LocalDate getEcheance() {
        return echeance;
    }

    public void setEcheance(LocalDate echeance) {
        this.echeance = echeance;
    }

    public boolean getEntretienAgence() {
        return entretienAgence;
    }

    public void setEntretienAgence(boolean entretienAgence) {
        this.entretienAgence = entretienAgence;
    }

    public Locataire getLocataire() {
        return locataire;
    }

    public void setLocataire(Locataire locataire) {
        this.locataire = locataire;
    }

    public TypeAttestation getTypeAttestation() {
        return typeAttestation;
    }

    public void setTypeAttestation(TypeAttestation typeAttestation) {
        this.typeAttestation = typeAttestation;
    }

    public Fournisseur getFournisseur() {
        return fournisseur;
    }

    public void setFournisseur(Fournisseur fournisseur) {
        this.fournisseur = fournisseur;
    }

    public boolean getSelected() {
        return selected.get();
    }

    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }

    /**
     * Returns the property itself, so a check box bound to it and setSelected see the same state.
     */
    public SimpleBooleanProperty getSelectedProperty() {
        return selected;
    }

    /**
     * Données de publipostage, dans l'ordre des noms de getListChampPublipostage.
     */
    public List<Object> getListPublipostage() {
        // Raw List, so entries are held as Object; index 0 holds numContrat and index 11 the type
        // label, twelve entries in all.
        List dataRecord = new ArrayList<>();
        dataRecord.add(getNumContrat());
        dataRecord.add(getNomAssureur());
        dataRecord.add(getAdresse1());
        dataRecord.add(getAdresse2());
        dataRecord.add(getAdresse3());
        dataRecord.add(getCp());
        dataRecord.add(getVille());
        dataRecord.add(getTelephone());
        dataRecord.add(getFax());
        dataRecord.add(getMail());
        // The echeance is passed through UtilForm's formatter here rather than added as a
        // LocalDate, unlike the text fields above it.
        dataRecord.add(UtilForm.convertDateToStringStandardFormat(getEcheance()));
        // A missing type gives null at index 11 instead of a NullPointerException, keeping the row
        // at twelve entries to match the field names.
        dataRecord.add(typeAttestation != null ? typeAttestation.getLibelle() : null);
        return dataRecord;
    }

    /**
     * Builds the twelve field names with the given prefix placed before each; for example, prefixe
     * "LOC_" gives "LOC_ATT_NumContrat" first and "LOC_TAT_Libelle" last.
     */
    public static List<Object> getListChampPublipostage(String prefixe) {
        Object[] arrayChampPubli = {
            prefixe + "ATT_NumContrat",
            prefixe + "ATT_NomAssureur",
            prefixe + "ATT_Adresse1",
            prefixe + "ATT_Adresse2",
            prefixe + "ATT_Adresse3",
            prefixe + "ATT_CP",
            prefixe + "ATT_Ville",
            prefixe + "ATT_Telephone",
            prefixe + "ATT_Fax",
            prefixe + "ATT_Mail",
            prefixe + "ATT_Echeance",
            prefixe + "TAT_Libelle"
        };
        // Copied into a LinkedList because Arrays.asList is fixed-size, so callers can append
        // further names; the same list is also stored in the static field.
        listChampPubli = new LinkedList<>(Arrays.asList(arrayChampPubli));
        return listChampPubli;
    }
}
