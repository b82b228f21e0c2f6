/*
 * Carries one person row across the application, from its identity and address to its phones,
 * mails, links to quality, payment type, category, agency, bank account and main person.
 * Constructors, setters and getters move values between the DAO layer and the forms, and the birth
 * date is kept at UtilForm.DATEMIN instead of null on every path shown. getListPublipostage and
 * the static getListChampPublipostage must stay in step: the first gives the merge values and the
 * second gives their names, in the same order, with the quality and payment type parts appended
 * after the person's own fields. majDossier builds the person's folder path from idSociete and
 * nom, and equality rests on class and num only.
 */
package fr.evlanex.gestion.personne;

import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.compteBancaire.CompteBancaire;
import fr.evlanex.gestion.parametre.CategoriePersonne;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypePaiement;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;

/**
 * Personne stockée dans T_PERSONNE_PER : identité, adresse, téléphones et leurs libellés, mails,
 * qualité, type de paiement, catégorie, agence et compte bancaire. Base des propriétaires,
 * locataires, fournisseurs, organismes, assureurs, cautions et collaborateurs.
 */
public class Personne {

    /**
     * Row number, and the only field that equals and hashCode read; changing it while the object
     * sits in a HashSet or HashMap key makes that entry unreachable.
     */
    protected int num;
    /**
     * Company letter put in front of folder names; when null or empty, getIdSocieteDossier puts
     * "A" in its place.
     */
    protected String idSociete;
    protected String nom;
    protected String prenom;
    protected String nomNaissance;
    protected String profession;
    protected String siretTVA;
    protected String lieuNaissance;
    /**
     * Une date de naissance inconnue vaut UtilForm.DATEMIN, jamais null : les DAO l'écrivent
     * avec Date.valueOf et la fiche la compare à DATEMIN.
     */
    protected LocalDate dateNaissance = UtilForm.DATEMIN;
    protected String adresse1;
    protected String adresse2;
    protected String adresse3;
    protected String CP;
    protected String ville;
    protected String pays;
    protected String tel1;
    protected String tel2;
    protected String tel3;
    protected String tel4;
    protected String labelTel1;
    protected String labelTel2;
    protected String labelTel3;
    protected String labelTel4;
    protected String email1;
    protected String email2;
    protected String email3;
    protected String email4;
    protected String remarque;
    protected String dossier;
    /**
     * A person starts out active whichever constructor builds it.
     */
    protected boolean actif = true;
    protected Qualite qualite;
    /**
     * Only the no-argument constructor fills this in; the (num, nom) constructor leaves it null,
     * and the long constructors store whatever they are given, null included.
     */
    protected TypePaiement typePaiement;
    protected CategoriePersonne categorie;
    /**
     * Private, unlike the fields above, so subclasses reach the agency and the bank account only
     * through their accessors.
     */
    private Agence agence;
    private CompteBancaire compteBancaire;
    /**
     * Personne principale d'un colocataire ou d'un indivisaire (PER_PERPRINCIPALE), null sinon.
     */
    private Personne personnePrincipale;
    /**
     * Final so that table cells bound through selectedProperty keep the same property object;
     * starts unchecked and plays no part in equals.
     */
    private final SimpleBooleanProperty selected = new SimpleBooleanProperty(false);
    /**
     * Static and shared by every instance; each getListChampPublipostage call points it at a newly
     * built list.
     */
    private static List<Object> listChampPubli;

    public Personne() {
        // Type de paiement par défaut (1), comme pour un assureur : les listes de personnes le joignent
        typePaiement = new TypePaiement(1, "");
    }

    /**
     * Light constructor for lists: the birth date keeps its DATEMIN initializer, actif stays true,
     * and typePaiement stays null.
     */
    public Personne(int num, String nom) {
        this.num = num;
        this.nom = nom;
    }

    /**
     * Sets neither categorie, nomNaissance, compteBancaire nor personnePrincipale; a null birth
     * date is swapped for DATEMIN so the field is never null.
     */
    public Personne(String idSociete, int num, String nom, String prenom, String profession, String siretTVA, String lieuNaissance, String adresse1, String adresse2, String adresse3, String CP, String ville, String pays, String tel1, String tel2, String tel3, String tel4, String labelTel1, String labelTel2, String labelTel3, String labelTel4, String email1, String email2, String email3, String email4, String remarque, String dossier, LocalDate dateNaissance, Qualite laQualite, TypePaiement leTypePaiement, Agence lAgence) {
        this.idSociete = idSociete;
        this.num = num;
        this.nom = nom;
        this.prenom = prenom;
        this.profession = profession;
        this.siretTVA = siretTVA;
        this.lieuNaissance = lieuNaissance;
        this.adresse1 = adresse1;
        this.adresse2 = adresse2;
        this.adresse3 = adresse3;
        this.CP = CP;
        this.ville = ville;
        this.pays = pays;
        this.tel1 = tel1;
        this.tel2 = tel2;
        this.tel3 = tel3;
        this.tel4 = tel4;
        this.labelTel1 = labelTel1;
        this.labelTel2 = labelTel2;
        this.labelTel3 = labelTel3;
        this.labelTel4 = labelTel4;
        this.email1 = email1;
        this.email2 = email2;
        this.email3 = email3;
        this.email4 = email4;
        this.remarque = remarque;
        this.dossier = dossier;
        this.dateNaissance = dateNaissance != null ? dateNaissance : UtilForm.DATEMIN;
        this.qualite = laQualite;
        this.typePaiement = leTypePaiement;
        this.agence = lAgence;
    }

    public Personne(String idSociete, int num, String nom, String prenom, String profession, String siretTVA, String lieuNaissance, String adresse1, String adresse2, String adresse3, String CP, String ville, String pays, String tel1, String tel2, String tel3, String tel4, String labelTel1, String labelTel2, String labelTel3, String labelTel4, String email1, String email2, String email3, String email4, String remarque, String dossier, LocalDate dateNaissance, Qualite laQualite, TypePaiement leTypePaiement, CategoriePersonne laCategorie, Agence lAgence) {
        // Reuses the long constructor for every shared field, then adds only the category.
        this(idSociete, num, nom, prenom, profession, siretTVA, lieuNaissance, adresse1, adresse2, adresse3, CP, ville, pays, tel1, tel2, tel3, tel4, labelTel1, labelTel2, labelTel3, labelTel4, email1, email2, email3, email4, remarque, dossier, dateNaissance, laQualite, leTypePaiement, lAgence);
        this.categorie = laCategorie;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getIdSociete() {
        return idSociete;
    }

    public void setIdSociete(String idSociete) {
        this.idSociete = idSociete;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getPrenom() {
        return prenom;
    }

    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }

    public String getNomNaissance() {
        return nomNaissance;
    }

    public void setNomNaissance(String nomNaissance) {
        this.nomNaissance = nomNaissance;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getSiretTVA() {
        return siretTVA;
    }

    public void setSiretTVA(String siretTVA) {
        this.siretTVA = siretTVA;
    }

    public String getLieuNaissance() {
        return lieuNaissance;
    }

    public void setLieuNaissance(String lieuNaissance) {
        this.lieuNaissance = lieuNaissance;
    }

    public LocalDate getDateNaissance() {
        return dateNaissance;
    }

    public void setDateNaissance(LocalDate dateNaissance) {
        // Une date vide est gardée comme UtilForm.DATEMIN.
        this.dateNaissance = dateNaissance != null ? dateNaissance : UtilForm.DATEMIN;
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

    public String getPays() {
        return pays;
    }

    public void setPays(String pays) {
        this.pays = pays;
    }

    public String getTel1() {
        return tel1;
    }

    public void setTel1(String tel1) {
        this.tel1 = tel1;
    }

    public String getTel2() {
        return tel2;
    }

    public void setTel2(String tel2) {
        this.tel2 = tel2;
    }

    public String getTel3() {
        return tel3;
    }

    public void setTel3(String tel3) {
        this.tel3 = tel3;
    }

    public String getTel4() {
        return tel4;
    }

    public void setTel4(String tel4) {
        this.tel4 = tel4;
    }

    public String getLabelTel1() {
        return labelTel1;
    }

    public void setLabelTel1(String labelTel1) {
        this.labelTel1 = labelTel1;
    }

    public String getLabelTel2() {
        return labelTel2;
    }

    public void setLabelTel2(String labelTel2) {
        this.labelTel2 = labelTel2;
    }

    public String getLabelTel3() {
        return labelTel3;
    }

    public void setLabelTel3(String labelTel3) {
        this.labelTel3 = labelTel3;
    }

    public String getLabelTel4() {
        return labelTel4;
    }

    public void setLabelTel4(String labelTel4) {
        this.labelTel4 = labelTel4;
    }

    public String getEmail1() {
        return email1;
    }

    public void setEmail1(String email1) {
        this.email1 = email1;
    }

    public String getEmail2() {
        return email2;
    }

    public void setEmail2(String email2) {
        this.email2 = email2;
    }

    public String getEmail3() {
        return email3;
    }

    public void setEmail3(String email3) {
        this.email3 = email3;
    }

    public String getEmail4() {
        return email4;
    }

    public void setEmail4(String email4) {
        this.email4 = email4;
    }

    public String getRemarque() {
        return remarque;
    }

    public void setRemarque(String remarque) {
        this.remarque = remarque;
    }

    public String getDossier() {
        return dossier;
    }

    public void setDossier(String dossier) {
        this.dossier = dossier;
    }

    public boolean isActif() {
        return actif;
    }

    public void setActif(boolean actif) {
        this.actif = actif;
    }

    public Qualite getQualite() {
        return qualite;
    }

    public void setQualite(Qualite qualite) {
        this.qualite = qualite;
    }

    /**
     * Même valeur que getQualite.
     */
    public Qualite getLaQualite() {
        return qualite;
    }

    /**
     * Writes the same field as setQualite, so the two pairs of accessors can never disagree.
     */
    public void setLaQualite(Qualite laQualite) {
        this.qualite = laQualite;
    }

    public TypePaiement getTypePaiement() {
        return typePaiement;
    }

    public void setTypePaiement(TypePaiement typePaiement) {
        this.typePaiement = typePaiement;
    }

    /**
     * Même valeur que getTypePaiement.
     */
    public TypePaiement getLeTypePaiement() {
        return typePaiement;
    }

    /**
     * Writes the same field as setTypePaiement.
     */
    public void setLeTypePaiement(TypePaiement leTypePaiement) {
        this.typePaiement = leTypePaiement;
    }

    public CategoriePersonne getCategorie() {
        return categorie;
    }

    public void setCategorie(CategoriePersonne categorie) {
        this.categorie = categorie;
    }

    /**
     * Même valeur que getCategorie.
     */
    public CategoriePersonne getLaCategorie() {
        return categorie;
    }

    /**
     * Writes the same field as setCategorie.
     */
    public void setLaCategorie(CategoriePersonne laCategorie) {
        this.categorie = laCategorie;
    }

    public Agence getAgence() {
        return agence;
    }

    public void setAgence(Agence agence) {
        this.agence = agence;
    }

    public CompteBancaire getCompteBancaire() {
        return compteBancaire;
    }

    public void setCompteBancaire(CompteBancaire compteBancaire) {
        this.compteBancaire = compteBancaire;
    }

    public Personne getPersonnePrincipale() {
        return personnePrincipale;
    }

    public void setPersonnePrincipale(Personne personnePrincipale) {
        this.personnePrincipale = personnePrincipale;
    }

    public boolean isSelected() {
        return selected.get();
    }

    public void setSelected(boolean selected) {
        // Goes through the JavaFX property, so listeners bound to selectedProperty are told when
        // the value changes.
        this.selected.set(selected);
    }

    public SimpleBooleanProperty selectedProperty() {
        return selected;
    }

    /**
     * Dossier de la personne sans code : chemin + séparateur + idSociete_nom, par exemple
     * "\A_Mairie" pour un chemin vide.
     */
    public void majDossier(String chemin) {
        // Example: with chemin "D:\docs" on Windows, idSociete "B" and nom "Martin", the result is
        // "D:\docs\B_Martin"; File.separator makes the separator follow the platform, and a null
        // nom is concatenated as the text "null".
        this.dossier = chemin + File.separator + getIdSocieteDossier() + "_" + nom;
    }

    /**
     * Dossier de la personne avec son code : chemin + séparateur + idSociete_code_nom, par exemple
     * "\A_0121_Dupont" pour un chemin vide (même forme que les dossiers créés par le jeu de
     * données).
     */
    public void majDossier(String chemin, String code) {
        // Example: chemin "D:\docs", no idSociete, code "0042" and nom "Martin" give
        // "D:\docs\A_0042_Martin".
        this.dossier = chemin + File.separator + getIdSocieteDossier() + "_" + code + "_" + nom;
    }

    /**
     * Les personnes rechargées par les DAO de mise à jour des dossiers n'ont pas d'idSociete : la
     * société courante "A" est alors prise, comme à la création des fiches.
     */
    private String getIdSocieteDossier() {
        // Both null and "" go to "A", so a folder name never starts with "null_" or "_".
        return (idSociete == null || idSociete.isEmpty()) ? "A" : idSociete;
    }

    /**
     * Nom, prénom, adresse, code postal et ville séparés par deux espaces, comme dans les listes
     * déroulantes des sous-classes.
     */
    public String affichage() {
        // String concatenation turns any null part into "null", so a person with no adresse3 shows
        // that word between two pairs of spaces.
        return nom + "  " + prenom + "  " + adresse1 + "  " + adresse2 + "  " + adresse3 + "  " + CP + "  " + ville;
    }

    /**
     * Données de publipostage, dans l'ordre des noms de getListChampPublipostage : les champs de la
     * personne, puis ceux de la qualité et du type de paiement.
     */
    public List<Object> getListPublipostage() {
        // Raw list so that the values of the quality and payment type can be appended to it; the
        // 22 person values added here line up one to one with the 22 names in
        // getListChampPublipostage, and the phone labels are in neither list.
        List dataRecord = new ArrayList<>();
        dataRecord.add(getNom());
        dataRecord.add(getPrenom());
        dataRecord.add(getNomNaissance());
        dataRecord.add(getProfession());
        dataRecord.add(getSiretTVA());
        // Une date inconnue (DATEMIN) est fusionnée vide.
        dataRecord.add(UtilForm.DATEMIN.equals(getDateNaissance()) ? "" : UtilForm.convertDateToStringStandardFormat(getDateNaissance()));
        dataRecord.add(getLieuNaissance());
        dataRecord.add(getAdresse1());
        dataRecord.add(getAdresse2());
        dataRecord.add(getAdresse3());
        dataRecord.add(getCP());
        dataRecord.add(getVille());
        dataRecord.add(getPays());
        dataRecord.add(getTel1());
        dataRecord.add(getTel2());
        dataRecord.add(getTel3());
        dataRecord.add(getTel4());
        dataRecord.add(getEmail1());
        dataRecord.add(getEmail2());
        dataRecord.add(getEmail3());
        dataRecord.add(getEmail4());
        dataRecord.add(getRemarque());
        // A missing quality or payment type is replaced by the values of a freshly built one, so
        // the record still has as many values as there are field names and the columns after it
        // stay aligned.
        dataRecord.addAll(qualite != null ? qualite.getListPublipostage() : new Qualite().getListPublipostage());
        dataRecord.addAll(typePaiement != null ? typePaiement.getListPublipostage() : new TypePaiement().getListPublipostage());
        return dataRecord;
    }

    /**
     * Noms des champs de publipostage, le préfixe devant chacun (par exemple "PRO_" donne
     * "PRO_PER_Nom").
     */
    public static List<Object> getListChampPublipostage(String prefixe) {
        // The same 22 names, in the same order as the values in getListPublipostage; moving or
        // adding an entry here means doing the same there.
        Object[] arrayChampPubli = {
            prefixe + "PER_Nom",
            prefixe + "PER_Prenom",
            prefixe + "PER_NomNaissance",
            prefixe + "PER_Profession",
            prefixe + "PER_SiretTVA",
            prefixe + "PER_DateNaissance",
            prefixe + "PER_LieuNaissance",
            prefixe + "PER_Adresse1",
            prefixe + "PER_Adresse2",
            prefixe + "PER_Adresse3",
            prefixe + "PER_CP",
            prefixe + "PER_Ville",
            prefixe + "PER_Pays",
            prefixe + "PER_Tel1",
            prefixe + "PER_Tel2",
            prefixe + "PER_Tel3",
            prefixe + "PER_Tel4",
            prefixe + "PER_Email1",
            prefixe + "PER_Email2",
            prefixe + "PER_Email3",
            prefixe + "PER_Email4",
            prefixe + "PER_Remarque"
        };
        // A new LinkedList on each call, so appending the quality and payment type names never
        // adds to a list built by an earlier call.
        listChampPubli = new LinkedList<>(Arrays.asList(arrayChampPubli));
        // The same prefix is passed on, so with "PRO_" the quality fields also start with "PRO_",
        // and they come in the same place as the quality values in the record.
        listChampPubli.addAll(Qualite.getListChampPublipostage(prefixe));
        listChampPubli.addAll(TypePaiement.getListChampPublipostage(prefixe));
        return listChampPubli;
    }

    /**
     * Deux personnes de même classe et de même numéro sont égales.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass rather than using instanceof means that a Personne and an instance of
        // a subclass with the same num are never equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return num == ((Personne) obj).num;
    }

    @Override
    public int hashCode() {
        // Built from num alone, the only field equals compares, so equal objects always share a
        // hash code.
        return num;
    }

    @Override
    public String toString() {
        // What a combo box or list shows by default; a null prenom is printed as the word "null"
        // after the name.
        return nom + " " + prenom;
    }
}
