/*
 * Holds one line of a delimited accounting export, with every column kept as text so values are
 * written exactly as the caller prepared them. A shared header instance carries the column titles,
 * and the static separator decides which character joins the columns. Callers fill an instance
 * through setters or the long constructor, then writeObject turns it into one line; readObject
 * does the reverse from an already split array. The constructor, writeObject and readObject all
 * use the same column order, so changing one of them means changing all three.
 */
package fr.evlanex.gestion.fec;

import java.util.Objects;

public class Fec {
    /**
     * Fields are declared in export column order, and none is validated or parsed, so a date or
     * amount is only as well formed as the string stored in it.
     */
    private String codeJournal;
    private String libelleJournal;
    private String numEcriture; 
    private String dateEcriture;
    private String numCompte;
    private String libelleCompte;
    private String numCompteAuxiliaire;
    private String libelleCompteAuxiliaire;
    private String referencePieceJustificative;
    private String datePieceJustificative;
    private String libelleEcriture;
    /**
     * Debit and credit are stored already formatted; FecDAO fills them with two decimals and a
     * comma as the decimal mark.
     */
    private String montantDebit;
    private String montantCredit;
    private String lettrageEcriture;
    private String dateLettrage;
    private String dateValidation;
    /**
     * Stays null unless set; FecDAO sets it to an empty string so the column is written empty
     * rather than as the text null.
     */
    private String montant;
    private String identifiantDevise;
    
    /**
     * Built with the normal constructor so it serializes through writeObject like any data line.
     * It is one shared instance, so calling a setter on what getEntete returns changes the header
     * for every later export.
     */
    private static Fec entete = new Fec("JournalCode","JournalLib","EcritureNum","EcritureDate","CompteNum","CompteLib",
                "CompAuxNum","CompAuxLib","PieceRef","PieceDate","EcritureLib","Debit","Credit","EcritureLet",
                        "DateLet","ValidDate","MontantDevise","Idevise");
    /**
     * Static and public, so all instances share it and writeObject reads it at the moment it runs;
     * FecController assigns it just before writing, so whatever it holds then applies to every
     * line of the file.
     */
    public static String separateur = "|";
    
    /**
     * Only the currency column gets a default; the other seventeen fields start as null and appear
     * as the text null in writeObject until a setter fills them.
     */
    public Fec(){
        identifiantDevise = "€";
    }

    /**
     * Arguments follow the writeObject column order, which is how the header row gets each title
     * in the right column.
     */
    public Fec(String codeJournal, String libelleJournal, String numEcriture, String dateEcriture, String numCompte, String libelleCompte, String numCompteAuxiliaire, String libelleCompteAuxiliaire, String referencePieceJustificative, String datePieceJustificative, String libelleEcriture, String montantDebit, String montantCredit, String lettrageEcriture, String dateLettrage, String dateValidation, String montant, String identifiantDevise) {
        this.codeJournal = codeJournal;
        this.libelleJournal = libelleJournal;
        this.numEcriture = numEcriture;
        this.dateEcriture = dateEcriture;
        this.numCompte = numCompte;
        this.libelleCompte = libelleCompte;
        this.numCompteAuxiliaire = numCompteAuxiliaire;
        this.libelleCompteAuxiliaire = libelleCompteAuxiliaire;
        this.referencePieceJustificative = referencePieceJustificative;
        this.datePieceJustificative = datePieceJustificative;
        this.libelleEcriture = libelleEcriture;
        this.montantDebit = montantDebit;
        this.montantCredit = montantCredit;
        this.lettrageEcriture = lettrageEcriture;
        this.dateLettrage = dateLettrage;
        this.dateValidation = dateValidation;
        this.montant = montant;
        this.identifiantDevise = identifiantDevise;
    }

    /**
     * Returns the shared header itself, not a copy; FecDAO puts it at index 0 of every result
     * list.
     */
    public static Fec getEntete() {
        return entete;
    }

    public String getCodeJournal() {
        return codeJournal;
    }

    public void setCodeJournal(String codeJournal) {
        this.codeJournal = codeJournal;
    }

    public String getLibelleJournal() {
        return libelleJournal;
    }

    public void setLibelleJournal(String libelleJournal) {
        this.libelleJournal = libelleJournal;
    }

    public String getNumEcriture() {
        return numEcriture;
    }

    public void setNumEcriture(String numEcriture) {
        this.numEcriture = numEcriture;
    }

    public String getDateEcriture() {
        return dateEcriture;
    }

    public void setDateEcriture(String dateEcriture) {
        this.dateEcriture = dateEcriture;
    }

    public String getNumCompte() {
        return numCompte;
    }

    public void setNumCompte(String numCompte) {
        this.numCompte = numCompte;
    }

    public String getLibelleCompte() {
        return libelleCompte;
    }

    public void setLibelleCompte(String libelleCompte) {
        this.libelleCompte = libelleCompte;
    }

    public String getNumCompteAuxiliaire() {
        return numCompteAuxiliaire;
    }

    public void setNumCompteAuxiliaire(String numCompteAuxiliaire) {
        this.numCompteAuxiliaire = numCompteAuxiliaire;
    }

    public String getLibelleCompteAuxiliaire() {
        return libelleCompteAuxiliaire;
    }

    public void setLibelleCompteAuxiliaire(String libelleCompteAuxiliaire) {
        this.libelleCompteAuxiliaire = libelleCompteAuxiliaire;
    }

    public String getReferencePieceJustificative() {
        return referencePieceJustificative;
    }

    public void setReferencePieceJustificative(String referencePieceJustificative) {
        this.referencePieceJustificative = referencePieceJustificative;
    }

    public String getDatePieceJustificative() {
        return datePieceJustificative;
    }

    public void setDatePieceJustificative(String datePieceJustificative) {
        this.datePieceJustificative = datePieceJustificative;
    }

    public String getLibelleEcriture() {
        return libelleEcriture;
    }

    public void setLibelleEcriture(String libelleEcriture) {
        this.libelleEcriture = libelleEcriture;
    }

    public String getMontantDebit() {
        return montantDebit;
    }

    public void setMontantDebit(String montantDebit) {
        this.montantDebit = montantDebit;
    }

    public String getMontantCredit() {
        return montantCredit;
    }

    public void setMontantCredit(String montantCredit) {
        this.montantCredit = montantCredit;
    }

    public String getLettrageEcriture() {
        return lettrageEcriture;
    }

    /**
     * Null is turned into an empty string so an entry with no letter code exports an empty column
     * instead of the word null; any other value, including blanks, is kept as given.
     */
    public void setLettrageEcriture(String lettrageEcriture) {
        if(lettrageEcriture != null)
            this.lettrageEcriture = lettrageEcriture;
        else
            this.lettrageEcriture = "";
    }

    public String getDateLettrage() {
        return dateLettrage;
    }

    public void setDateLettrage(String dateLettrage) {
        this.dateLettrage = dateLettrage;
    }

    public String getDateValidation() {
        return dateValidation;
    }

    public void setDateValidation(String dateValidation) {
        this.dateValidation = dateValidation;
    }

    public String getMontant() {
        return montant;
    }

    public void setMontant(String montant) {
        this.montant = montant;
    }

    public String getIdentifiantDevise() {
        return identifiantDevise;
    }

    public void setIdentifiantDevise(String identifiantDevise) {
        this.identifiantDevise = identifiantDevise;
    }

    @Override
    public int hashCode() {
        // Folds the same eighteen fields that equals compares, starting from 5 and multiplying by
        // 19 before each step, so equal objects get equal hashes; int overflow simply wraps
        // around.
        int hash = 5;
        hash = 19 * hash + Objects.hashCode(this.codeJournal);
        hash = 19 * hash + Objects.hashCode(this.libelleJournal);
        hash = 19 * hash + Objects.hashCode(this.numEcriture);
        hash = 19 * hash + Objects.hashCode(this.dateEcriture);
        hash = 19 * hash + Objects.hashCode(this.numCompte);
        hash = 19 * hash + Objects.hashCode(this.libelleCompte);
        hash = 19 * hash + Objects.hashCode(this.numCompteAuxiliaire);
        hash = 19 * hash + Objects.hashCode(this.libelleCompteAuxiliaire);
        hash = 19 * hash + Objects.hashCode(this.referencePieceJustificative);
        hash = 19 * hash + Objects.hashCode(this.datePieceJustificative);
        hash = 19 * hash + Objects.hashCode(this.libelleEcriture);
        hash = 19 * hash + Objects.hashCode(this.montantDebit);
        hash = 19 * hash + Objects.hashCode(this.montantCredit);
        hash = 19 * hash + Objects.hashCode(this.lettrageEcriture);
        hash = 19 * hash + Objects.hashCode(this.dateLettrage);
        hash = 19 * hash + Objects.hashCode(this.dateValidation);
        hash = 19 * hash + Objects.hashCode(this.montant);
        hash = 19 * hash + Objects.hashCode(this.identifiantDevise);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Uses getClass rather than instanceof, so a subclass instance is never equal to a plain
        // Fec even with identical fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Fec other = (Fec) obj;
        // Fields are compared with Objects.equals, so two nulls count as equal and a null never
        // equals a non-null value.
        if (!Objects.equals(this.codeJournal, other.codeJournal)) {
            return false;
        }
        if (!Objects.equals(this.libelleJournal, other.libelleJournal)) {
            return false;
        }
        if (!Objects.equals(this.numEcriture, other.numEcriture)) {
            return false;
        }
        if (!Objects.equals(this.dateEcriture, other.dateEcriture)) {
            return false;
        }
        if (!Objects.equals(this.numCompte, other.numCompte)) {
            return false;
        }
        if (!Objects.equals(this.libelleCompte, other.libelleCompte)) {
            return false;
        }
        if (!Objects.equals(this.numCompteAuxiliaire, other.numCompteAuxiliaire)) {
            return false;
        }
        if (!Objects.equals(this.libelleCompteAuxiliaire, other.libelleCompteAuxiliaire)) {
            return false;
        }
        if (!Objects.equals(this.referencePieceJustificative, other.referencePieceJustificative)) {
            return false;
        }
        if (!Objects.equals(this.datePieceJustificative, other.datePieceJustificative)) {
            return false;
        }
        if (!Objects.equals(this.libelleEcriture, other.libelleEcriture)) {
            return false;
        }
        if (!Objects.equals(this.montantDebit, other.montantDebit)) {
            return false;
        }
        if (!Objects.equals(this.montantCredit, other.montantCredit)) {
            return false;
        }
        if (!Objects.equals(this.lettrageEcriture, other.lettrageEcriture)) {
            return false;
        }
        if (!Objects.equals(this.dateLettrage, other.dateLettrage)) {
            return false;
        }
        if (!Objects.equals(this.dateValidation, other.dateValidation)) {
            return false;
        }
        if (!Objects.equals(this.montant, other.montant)) {
            return false;
        }
        if (!Objects.equals(this.identifiantDevise, other.identifiantDevise)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "FEC{" + "codeJournal=" + codeJournal + ", libelleJournal=" + libelleJournal + ", numEcriture=" + numEcriture + ", dateEcriture=" + dateEcriture + ", numCompte=" + numCompte + ", libelleCompte=" + libelleCompte + ", numCompteAuxiliaire=" + numCompteAuxiliaire + ", libelleCompteAuxiliaire=" + libelleCompteAuxiliaire + ", referencePieceJustificative=" + referencePieceJustificative + ", datePieceJustificative=" + datePieceJustificative + ", libelleEcriture=" + libelleEcriture + ", montantDebit=" + montantDebit + ", montantCredit=" + montantCredit + ", lettrageEcriture=" + lettrageEcriture + ", dateLettrage=" + dateLettrage + ", dateValidation=" + dateValidation + ", montant=" + montant + ", identifiantDevise=" + identifiantDevise + '}';
    }
    
    public String writeObject(){
        // Joins the eighteen fields with the current separator without quoting or escaping, so no
        // value may contain the separator if the line is to keep eighteen columns. Null fields
        // come out as the text null. No line end is added; the caller appends it.
        return codeJournal + separateur + libelleJournal + separateur + numEcriture + separateur
                + dateEcriture + separateur + numCompte + separateur + libelleCompte + separateur
                + numCompteAuxiliaire + separateur + libelleCompteAuxiliaire + separateur
                + referencePieceJustificative + separateur + datePieceJustificative + separateur
                + libelleEcriture + separateur + montantDebit + separateur + montantCredit + separateur
                + lettrageEcriture + separateur + dateLettrage + separateur + dateValidation + separateur
                + montant + separateur + identifiantDevise;
    }
    /**
     * Expects at least eighteen entries in writeObject order. A shorter array throws
     * ArrayIndexOutOfBoundsException after the earlier fields have already been overwritten. Extra
     * entries are ignored.
     */
    public void readObject(String[] stream){
        codeJournal = stream[0];
        libelleJournal = stream[1];
        numEcriture = stream[2];
        dateEcriture = stream[3];
        numCompte = stream[4];
        libelleCompte = stream[5];
        numCompteAuxiliaire = stream[6];
        libelleCompteAuxiliaire = stream[7];
        referencePieceJustificative = stream[8];
        datePieceJustificative = stream[9];
        libelleEcriture = stream[10];
        montantDebit = stream[11];
        montantCredit = stream[12];
        lettrageEcriture = stream[13];
        dateLettrage = stream[14];
        dateValidation = stream[15];
        montant = stream[16];
        identifiantDevise = stream[17];
    }
}
