/*
 * Society record with coordinates, fiscal-year bounds, folder names, options and identifiers,
 * filled through setters. Identity is num within the exact class: equals, hashCode and list
 * selection rely on it, while toString shows the company name. The fiscal-year setters replace
 * null with the UtilForm bounds, so a missing date is held as DATEMIN or DATEMAX. clone builds a
 * plain Societe carrying every field. Mail-merge data comes as two parallel lists, values and
 * field names, in the same order, and serialization writes and restores nothing.
 */
package fr.evlanex.gestion.societe;

import fr.evlanex.app.tools.UtilForm;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Société (ligne de T_SOCIETE_SOC dans la base des sociétés) : coordonnées, exercice comptable,
 * répertoire de ses bases (cheminBd) et de ses documents (cheminDoc), options et identifiants.
 * Base de la classe Agence.
 */
public class Societe implements Serializable {

    private int num;
    private String raisonSociale;
    private String adresse1;
    private String adresse2;
    private String adresse3;
    private String CP;
    private String ville;
    private String telephone;
    private String fax;
    private String siteWeb;
    private String observations;
    /**
     * Nom du répertoire des bases de la société sous bd/Societes, par exemple "12-Dupont".
     */
    private String cheminBd;
    /**
     * Nom du répertoire des documents de la société sous le chemin des documents.
     */
    private String cheminDoc;
    /**
     * Starts at the open bounds; the setters turn null back into the same bounds.
     */
    private LocalDate debutExerciceComptable = UtilForm.DATEMIN;
    private LocalDate finExerciceComptable = UtilForm.DATEMAX;
    private boolean modeHuissier;
    private boolean etatsPerso;
    private String CRM_idAgenda;
    private String CRM_mdp;
    private boolean logoActive;
    private String ics;
    private String siren;
    /**
     * Static, so it is shared by every Societe: each getListChampPublipostage call replaces it
     * with a new list, and a list returned earlier keeps its old content.
     */
    private static List<Object> listChampPubli;

    public Societe() {
    }

    /**
     * Sets only num; the two dates keep their DATEMIN and DATEMAX defaults.
     */
    public Societe(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getRaisonSociale() {
        return raisonSociale;
    }

    public void setRaisonSociale(String raisonSociale) {
        this.raisonSociale = raisonSociale;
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

    public String getCP() {
        return CP;
    }

    public void setCP(String CP) {
        this.CP = CP;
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

    public String getSiteWeb() {
        return siteWeb;
    }

    public void setSiteWeb(String siteWeb) {
        this.siteWeb = siteWeb;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public String getCheminBd() {
        return cheminBd;
    }

    public void setCheminBd(String cheminBd) {
        this.cheminBd = cheminBd;
    }

    public String getCheminDoc() {
        return cheminDoc;
    }

    public void setCheminDoc(String cheminDoc) {
        this.cheminDoc = cheminDoc;
    }

    /**
     * Répertoire des documents de la société : même valeur que getCheminDoc.
     */
    public String getChemin() {
        return cheminDoc;
    }

    public LocalDate getDebutExerciceComptable() {
        return debutExerciceComptable;
    }

    /**
     * Une date vide est gardée comme UtilForm.DATEMIN (la fiche l'affiche vide).
     */
    public void setDebutExerciceComptable(LocalDate debutExerciceComptable) {
        // Example: passing null stores DATEMIN, so getDebutExerciceComptable then returns DATEMIN
        // and not null.
        this.debutExerciceComptable = debutExerciceComptable != null ? debutExerciceComptable : UtilForm.DATEMIN;
    }

    public LocalDate getFinExerciceComptable() {
        return finExerciceComptable;
    }

    /**
     * Une date vide est gardée comme UtilForm.DATEMAX (la fiche l'affiche vide).
     */
    public void setFinExerciceComptable(LocalDate finExerciceComptable) {
        // Passing null stores DATEMAX.
        this.finExerciceComptable = finExerciceComptable != null ? finExerciceComptable : UtilForm.DATEMAX;
    }

    public boolean isModeHuissier() {
        return modeHuissier;
    }

    public void setModeHuissier(boolean modeHuissier) {
        this.modeHuissier = modeHuissier;
    }

    public boolean isEtatsPerso() {
        return etatsPerso;
    }

    public void setEtatsPerso(boolean etatsPerso) {
        this.etatsPerso = etatsPerso;
    }

    public String getCRM_idAgenda() {
        return CRM_idAgenda;
    }

    public void setCRM_idAgenda(String CRM_idAgenda) {
        this.CRM_idAgenda = CRM_idAgenda;
    }

    public String getCRM_mdp() {
        return CRM_mdp;
    }

    public void setCRM_mdp(String CRM_mdp) {
        this.CRM_mdp = CRM_mdp;
    }

    public boolean isLogoActive() {
        return logoActive;
    }

    public void setLogoActive(boolean logoActive) {
        this.logoActive = logoActive;
    }

    public String getIcs() {
        return ics;
    }

    public void setIcs(String ics) {
        this.ics = ics;
    }

    public String getSiren() {
        return siren;
    }

    public void setSiren(String siren) {
        this.siren = siren;
    }

    /**
     * Copie de la société (la clôture annuelle en fait une nouvelle société, créée sous un autre
     * nom). Le numéro est copié aussi ; SocieteDAO.create le remplace.
     */
    @Override
    public Societe clone() {
        // num is copied through the constructor and the other 21 fields through setters, so all 22
        // instance fields are carried over. The result is always a plain Societe, even when the
        // method is called on a subclass instance, and that instance's extra fields are not
        // copied.
        Societe copie = new Societe(num);
        copie.setRaisonSociale(raisonSociale);
        copie.setAdresse1(adresse1);
        copie.setAdresse2(adresse2);
        copie.setAdresse3(adresse3);
        copie.setCP(CP);
        copie.setVille(ville);
        copie.setTelephone(telephone);
        copie.setFax(fax);
        copie.setSiteWeb(siteWeb);
        copie.setObservations(observations);
        copie.setCheminBd(cheminBd);
        copie.setCheminDoc(cheminDoc);
        copie.setDebutExerciceComptable(debutExerciceComptable);
        copie.setFinExerciceComptable(finExerciceComptable);
        copie.setModeHuissier(modeHuissier);
        copie.setEtatsPerso(etatsPerso);
        copie.setCRM_idAgenda(CRM_idAgenda);
        copie.setCRM_mdp(CRM_mdp);
        copie.setLogoActive(logoActive);
        copie.setIcs(ics);
        copie.setSiren(siren);
        return copie;
    }

    /**
     * Données de publipostage, dans l'ordre des noms de getListChampPublipostage.
     */
    public List<Object> getListPublipostage() {
        // Eleven values in the fixed order of getListChampPublipostage, with null fields kept as
        // entries, so index i of one list matches index i of the other. For example, index 4 is
        // the CP value here and SOC_CP there.
        List dataRecord = new ArrayList<>();
        dataRecord.add(getRaisonSociale());
        dataRecord.add(getAdresse1());
        dataRecord.add(getAdresse2());
        dataRecord.add(getAdresse3());
        dataRecord.add(getCP());
        dataRecord.add(getVille());
        dataRecord.add(getTelephone());
        dataRecord.add(getFax());
        dataRecord.add(getSiteWeb());
        dataRecord.add(getSiren());
        dataRecord.add(getIcs());
        return dataRecord;
    }

    public static List<Object> getListChampPublipostage(String prefixe) {
        // Eleven names, each made of the prefix followed by a SOC_ name; with the prefix "P_", the
        // fifth name is "P_SOC_CP".
        Object[] arrayChampPubli = {
            prefixe + "SOC_RaisonSociale",
            prefixe + "SOC_Adresse1",
            prefixe + "SOC_Adresse2",
            prefixe + "SOC_Adresse3",
            prefixe + "SOC_CP",
            prefixe + "SOC_Ville",
            prefixe + "SOC_Tel",
            prefixe + "SOC_Fax",
            prefixe + "SOC_SiteWeb",
            prefixe + "SOC_Siren",
            prefixe + "SOC_Ics"
        };
        // Copied into a LinkedList so that callers can add or remove names, which the fixed-size
        // Arrays.asList view does not allow.
        listChampPubli = new LinkedList<>(Arrays.asList(arrayChampPubli));
        return listChampPubli;
    }

    /**
     * Deux sociétés de même classe et de même numéro sont égales (la liste des sociétés
     * sélectionne la dernière société utilisée, relue de la base).
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass: objects of different classes never match, so a Societe and a subclass instance
        // both numbered 3 are not equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Every other field is ignored: two objects numbered 12 with different names are equal.
        return num == ((Societe) obj).num;
    }

    @Override
    public int hashCode() {
        // The hash equals num, which is consistent with equals; num must not change while the
        // object is a key in a hash collection.
        return num;
    }

    @Override
    public String toString() {
        // Returns null while no company name is set.
        return raisonSociale;
    }

    // Aucun champ n'est écrit ni lu lors de la sérialisation
    private void writeObject(ObjectOutputStream out) throws IOException {
    }

    /**
     * Without a defaultReadObject call, a deserialized Societe keeps Java defaults: num 0, null
     * texts, false flags and null dates. The field initializers of a Serializable class do not run
     * on deserialization, so DATEMIN and DATEMAX are not applied.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    }
}
