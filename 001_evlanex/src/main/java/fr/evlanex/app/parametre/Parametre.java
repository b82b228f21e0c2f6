/*
 * Holds the application's settings in one shared, mutable instance: getMyInstance creates an empty
 * one on first use, and setMyInstance replaces it with another, such as the one ParametreDAO.find
 * builds from the database row and reseau.ini. The fields hold file paths, network settings and
 * boolean options, with plain getters and setters. toString, equals and hashCode use the number,
 * version, paths, server fields and ports, but none of the boolean options.
 */
package fr.evlanex.app.parametre;

import java.util.Objects;

public class Parametre {
    /**
     * Stays null until getMyInstance or setMyInstance is called, and every later getMyInstance
     * call returns this same object.
     */
    private static Parametre myInstance;

    private int num;
    private String versionAppli;
    private String cheminWord;
    private String cheminLecteurPDF;
    /**
     * Starts as an empty string, like cheminWord and cheminLecteurPDF, which the constructor sets;
     * versionAppli and nomServeur stay null until they are set.
     */
    private String cheminDocuments = "";
    /**
     * A Boolean object, so unlike the other flags it can be null. It must be set before
     * ParametreDAO.update, which calls toString on it to write reseau.ini.
     */
    private Boolean isServeur;
    private String nomServeur;
    /**
     * The ports default to 0, and ParametreDAO.find leaves them at 0 when the matching value in
     * reseau.ini is missing or not a number.
     */
    private int portServeur;
    private int portSynchro;
    private int portAction;
    /**
     * These flags default to false and map to the T_PARAMETRE_PAR columns that ParametreDAO reads
     * and writes, for example sepa07 to PAR_SEPA07.
     */
    private boolean sepa07;
    private boolean copieAgence;
    private boolean arrondi;
    private boolean batchBooking;
    private boolean soldePro;
    private boolean connexionsSimultanees;
    private boolean ongletsSimultanes;
    private boolean valideRedNeg;
    private boolean dateCredtTm;

    /** Retourne l'instance du paramètre du logiciel, si celle-ci a déjà été instanciée, ou crée un nouveau Parametre si elle n'existe pas. */
    public static Parametre getMyInstance() {
        // An instance created here holds only the defaults: empty paths, null isServeur and
        // nomServeur, ports at 0 and all flags false.
        if (myInstance == null) {
            myInstance = new Parametre();
        }
        return myInstance;
    }

    /**
     * Replaces the shared instance for every later getMyInstance caller. Passing null makes the
     * next call create a fresh default instance.
     */
    public static void setMyInstance(Parametre param) {
        myInstance = param;
    }

    public Parametre() {
        cheminLecteurPDF = "";
        cheminWord = "";
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getVersionAppli() {
        return versionAppli;
    }

    public void setVersionAppli(String versionAppli) {
        this.versionAppli = versionAppli;
    }

    public String getCheminWord() {
        return cheminWord;
    }

    public void setCheminWord(String cheminWord) {
        this.cheminWord = cheminWord;
    }

    public String getCheminLecteurPDF() {
        return cheminLecteurPDF;
    }

    public void setCheminLecteurPDF(String cheminLecteurPDF) {
        this.cheminLecteurPDF = cheminLecteurPDF;
    }

    public Boolean getIsServeur() {
        return isServeur;
    }

    public void setIsServeur(Boolean isServeur) {
        this.isServeur = isServeur;
    }

    public String getNomServeur() {
        return nomServeur;
    }

    public void setNomServeur(String nomServeur) {
        this.nomServeur = nomServeur;
    }

    public int getPortServeur() {
        return portServeur;
    }

    public void setPortServeur(int portServeur) {
        this.portServeur = portServeur;
    }

    public int getPortSynchro() {
        return portSynchro;
    }

    public void setPortSynchro(int portSynchro) {
        this.portSynchro = portSynchro;
    }

    public int getPortAction() {
        return portAction;
    }

    public void setPortAction(int portAction) {
        this.portAction = portAction;
    }

    public String getCheminDocuments() {
        return cheminDocuments;
    }

    public void setCheminDocuments(String cheminDocuments) {
        this.cheminDocuments = cheminDocuments;
    }

    public boolean isSepa07() {
        return sepa07;
    }

    public void setSepa07(boolean sepa07) {
        this.sepa07 = sepa07;
    }

    public boolean isCopieAgence() {
        return copieAgence;
    }

    public void setCopieAgence(boolean copieAgence) {
        this.copieAgence = copieAgence;
    }

    public boolean isArrondi() {
        return arrondi;
    }

    public void setArrondi(boolean arrondi) {
        this.arrondi = arrondi;
    }

    public boolean isBatchBooking() {
        return batchBooking;
    }

    public void setBatchBooking(boolean batchBooking) {
        this.batchBooking = batchBooking;
    }

    public boolean isDateCredtTm() {
        return dateCredtTm;
    }

    public void setDateCredtTm(boolean dateCredtTm) {
        this.dateCredtTm = dateCredtTm;
    }

    public boolean isSoldePro() {
        return soldePro;
    }

    public void setSoldePro(boolean soldePro) {
        this.soldePro = soldePro;
    }

    public boolean isConnexionsSimultanees() {
        return connexionsSimultanees;
    }

    public void setConnexionsSimultanees(boolean connexionsSimultanees) {
        this.connexionsSimultanees = connexionsSimultanees;
    }

    public boolean isOngletsSimultanes() {
        return ongletsSimultanes;
    }

    public void setOngletsSimultanes(boolean ongletsSimultanes) {
        this.ongletsSimultanes = ongletsSimultanes;
    }

    public boolean isValideRedNeg() {
        return valideRedNeg;
    }

    public void setValideRedNeg(boolean valideRedNeg) {
        this.valideRedNeg = valideRedNeg;
    }

    @Override
    public String toString() {
        // Only the identity, path and network fields appear here, so two instances that differ
        // only in their boolean options print the same.
        return "Parametre{" + "num=" + num + ", versionAppli=" + versionAppli + ", cheminWord=" + cheminWord + ", cheminLecteurPDF=" + cheminLecteurPDF + ", cheminDocuments="
                + cheminDocuments + ", isServeur=" + isServeur + ", nomServeur=" + nomServeur + ", portServeur=" + portServeur + ", portSynchro=" + portSynchro + ", portAction="
                + portAction + '}';
    }

    @Override
    public int hashCode() {
        // Starts from 5 and, for each field, multiplies the running value by 73 and adds that
        // field's hash, with null counting as 0. With num = 1, the first step gives 73 * 5 + 1 =
        // 366. Products can overflow and wrap, which is harmless for a hash. It uses the same
        // fields as equals, so equal objects get equal hashes.
        int hash = 5;
        hash = 73 * hash + this.num;
        hash = 73 * hash + Objects.hashCode(this.versionAppli);
        hash = 73 * hash + Objects.hashCode(this.cheminWord);
        hash = 73 * hash + Objects.hashCode(this.cheminLecteurPDF);
        hash = 73 * hash + Objects.hashCode(this.cheminDocuments);
        hash = 73 * hash + Objects.hashCode(this.isServeur);
        hash = 73 * hash + Objects.hashCode(this.nomServeur);
        hash = 73 * hash + this.portServeur;
        hash = 73 * hash + this.portSynchro;
        hash = 73 * hash + this.portAction;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the same ten fields as hashCode, so instances that differ only in their boolean
        // options count as equal.
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance is never equal to a Parametre.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Parametre other = (Parametre) obj;
        if (this.num != other.num) {
            return false;
        }
        if (!Objects.equals(this.versionAppli, other.versionAppli)) {
            return false;
        }
        if (!Objects.equals(this.cheminWord, other.cheminWord)) {
            return false;
        }
        if (!Objects.equals(this.cheminLecteurPDF, other.cheminLecteurPDF)) {
            return false;
        }
        if (!Objects.equals(this.cheminDocuments, other.cheminDocuments)) {
            return false;
        }
        if (!Objects.equals(this.isServeur, other.isServeur)) {
            return false;
        }
        if (!Objects.equals(this.nomServeur, other.nomServeur)) {
            return false;
        }
        if (this.portServeur != other.portServeur) {
            return false;
        }
        if (this.portSynchro != other.portSynchro) {
            return false;
        }
        if (this.portAction != other.portAction) {
            return false;
        }
        return true;
    }

}
