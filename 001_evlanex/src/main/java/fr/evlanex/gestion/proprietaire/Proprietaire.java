/*
 * Holds a property owner as a Personne subtype, adding an owner code, reddition and
 * tax-declaration flags, a periodicity, an agency, an indivision percentage, a solde and the
 * owner's lots. Each boolean flag has an Int twin that returns 1 or 0. getListPublipostage and the
 * static getListChampPublipostage build matching value and field-name lists for mail merge. Both
 * lists run in the same order (owner fields first, then Personne, then Periodicite), so names and
 * values line up by position. toString, affichage and toMyIdentifiant turn the owner into display
 * text or an identifier.
 */
package fr.evlanex.gestion.proprietaire;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.Periodicite;
import fr.evlanex.gestion.personne.Personne;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;

public class Proprietaire extends Personne implements Serializable {

    private String code;
    private boolean recapReddition = false;
    private boolean impayesLocReddition = false;
    private boolean redditionMail = false;
    /**
     * dec2044 is the only flag that starts true; the other declaration and reddition flags start
     * false.
     */
    private boolean dec2044 = true;
    private boolean microFoncier = false;
    private boolean dec2072S = false;
    private boolean dec2072C = false;
    private String commReddition = "";
    private String moisPeriodicite = "";
    private Agence lAgence = new Agence();
    private Periodicite laPeriodicite = new Periodicite(1, "");
    /**
     * Starts at zero rather than null, so the indivision share can be read before one is set.
     */
    private BigDecimalCompta pourcentageIndivision = new BigDecimalCompta(BigDecimal.ZERO);
    private List<Lot> lesLots = new ArrayList<>();
    
    /**
     * Has no default and stays null until setSolde is called.
     */
    private BigDecimalCompta solde;
    private SimpleStringProperty affichageProperty;
    /**
     * Shared by every instance and replaced by a new list on each getListChampPublipostage call.
     */
    private static List<Object> listChampPubli;

    public BigDecimalCompta getSolde() {
        return solde;
    }

    public void setSolde(BigDecimalCompta solde) {
        this.solde = solde;
    }

    
    /**
     * The display property is created here, so the affichageProperty accessors below can be used
     * on any instance built with this constructor.
     */
    public Proprietaire() {
        setSelected(false);
        affichageProperty = new SimpleStringProperty();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isRecapReddition() {
        return recapReddition;
    }

    /**
     * Converts the flag to 1 or 0; the other Int getters follow the same rule.
     */
    public int isRecapRedditionInt() {
        return (recapReddition) ? 1 : 0;
    }

    public void setRecapReddition(boolean recapReddition) {
        this.recapReddition = recapReddition;
    }

    public boolean isImpayesLocReddition() {
        return impayesLocReddition;
    }

    public int isImpayesLocRedditionInt() {
        return (impayesLocReddition) ? 1 : 0;
    }

    public void setImpayesLocReddition(boolean impayesLocReddition) {
        this.impayesLocReddition = impayesLocReddition;
    }

    public boolean isRedditionMail() {
        return redditionMail;
    }

    public int isRedditionMailInt() {
        return (redditionMail) ? 1 : 0;
    }

    public void setRedditionMail(boolean redditionMail) {
        this.redditionMail = redditionMail;
    }

    public boolean isDec2044() {
        return dec2044;
    }

    public void setDec2044(boolean dec2044) {
        this.dec2044 = dec2044;
    }

    public int isDec2044Int() {
        return (dec2044) ? 1 : 0;
    }

    public boolean isMicroFoncier() {
        return microFoncier;
    }

    public int isMicroFoncierInt() {
        return (microFoncier) ? 1 : 0;
    }

    public void setMicroFoncier(boolean microFoncier) {
        this.microFoncier = microFoncier;
    }

    public boolean isDec2072S() {
        return dec2072S;
    }

    public int isDec2072SInt() {
        return (dec2072S) ? 1 : 0;
    }

    public void setDec2072S(boolean dec2072S) {
        this.dec2072S = dec2072S;
    }

    public boolean isDec2072C() {
        return dec2072C;
    }

    public int isDec2072CInt() {
        return (dec2072C) ? 1 : 0;
    }

    public void setDec2072C(boolean dec2072C) {
        this.dec2072C = dec2072C;
    }

    public String getCommReddition() {
        return commReddition;
    }

    public void setCommReddition(String commReddition) {
        this.commReddition = commReddition;
    }

    public String getMoisPeriodicite() {
        return moisPeriodicite;
    }

    public void setMoisPeriodicite(String moisPeriodicite) {
        this.moisPeriodicite = moisPeriodicite;
    }

    @Override
    public Agence getAgence() {
        return lAgence;
    }

    @Override
    public void setAgence(Agence agence) {
        this.lAgence = agence;
    }

    public Periodicite getLaPeriodicite() {
        return laPeriodicite;
    }

    public void setLaPeriodicite(Periodicite laPeriodicite) {
        this.laPeriodicite = laPeriodicite;
    }

    public BigDecimalCompta getPourcentageIndivision() {
        return pourcentageIndivision;
    }

    public void setPourcentageIndivision(BigDecimalCompta pourcentageIndivision) {
        this.pourcentageIndivision = pourcentageIndivision;
    }

    public List<Lot> getLesLots() {
        return lesLots;
    }

    /**
     * Keeps the given list itself, so later addLot calls append to the caller's list.
     */
    public void setLesLots(List<Lot> lesLots) {
        this.lesLots = lesLots;
    }

    public void addLot(Lot leLot) {
        lesLots.add(leLot);
    }

    public SimpleStringProperty affichageProperty() {
        return affichageProperty;
    }

    public String getAffichageProperty() {
        return affichageProperty.get();
    }

    public void setAffichageProperty(String affichage) {
        this.affichageProperty.set(affichage);
    }

    @Override
    public List<Object> getListPublipostage() {
        // Values run in the order code, commReddition, moisPeriodicite, then the Personne values,
        // then the periodicity values. getListChampPublipostage must keep the same order for names
        // and values to match. laPeriodicite must not be null here.
        List dataRecord = new ArrayList<>();
        dataRecord.add(getCode());
        dataRecord.add(getCommReddition());
        dataRecord.add(getMoisPeriodicite());
        for (Object obj : super.getListPublipostage()) {
            dataRecord.add(obj);
        }
        for (Object obj : laPeriodicite.getListPublipostage()) {
            dataRecord.add(obj);
        }
        return dataRecord;
    }

    public static List<Object> getListChampPublipostage(String prefixe) {
        // The prefix only applies to the Personne fields
        String prefixe2 = prefixe;
        // For example, prefixe "X" yields "PRO_Code" for the owner field, while the Personne
        // fields receive the "X" prefix and the periodicity fields get none.
        prefixe = "";
        Object[] arrayChampPubli = {prefixe + "PRO_Code", prefixe + "PRO_CommReddition", prefixe + "PRO_MoisPeriodicite"};
        // A LinkedList copy is needed because Arrays.asList returns a fixed-size list that cannot
        // take the appended names.
        listChampPubli = new LinkedList<>(Arrays.asList(arrayChampPubli));
        for (Object obj : Personne.getListChampPublipostage(prefixe2)) {
            listChampPubli.add(obj);
        }
        for (Object obj : Periodicite.getListChampPublipostage("")) {
            listChampPubli.add(obj);
        }
        return listChampPubli;
    }

    private void writeObject(ObjectOutputStream out)
            throws IOException {
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
    }

    @Override
    public String toString() {
        String affichage = "";
        // With code "12", nom "A" and prenom "B" this yields "N° 12 - A  B"; with a null or empty
        // code only "A  B" is shown, with two spaces between parts.
        if (code == null || code.isEmpty()) {
            affichage = nom + "  " + prenom;
        } else {
            affichage = "N° " + code + " - " + nom + "  " + prenom;
        }
        return affichage;
    }

    public MyIdentifiant toMyIdentifiant() {
        MyIdentifiant identifiant = new MyIdentifiant();
        identifiant.setPerNum(num);
        identifiant.setIdSociete(idSociete);
        identifiant.setCode(code);
        identifiant.setAffichage("N°: " + code + " - " + nom + " " + prenom);
        // The identifier's num is the principal person's number, or 0 when there is none; the
        // owner's own num goes to perNum.
        if (getPersonnePrincipale() != null){
            identifiant.setNum(getPersonnePrincipale().getNum());
        }else{
            identifiant.setNum(0);
        }
        return identifiant;
    }
    
    @Override
    public String affichage() {
        String affichage = "";
        // Uses the same code test as toString, extended with the three address lines, postal code
        // and city, all joined by two spaces.
        if (code == null || code.isEmpty()) {
            affichage = nom + "  " + prenom + "  " + adresse1 + "  " + adresse2 + "  " + adresse3 + "  " + CP + "  " + ville;
        } else {
            affichage = "N° " + code + " - " + nom + "  " + prenom + "  " + adresse1 + "  " + adresse2 + "  " + adresse3 + "  " + CP + "  " + ville;
        }
        return affichage;
    }
    

}
