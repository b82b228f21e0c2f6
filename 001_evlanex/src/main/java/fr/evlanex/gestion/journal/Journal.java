/*
 * Holds one accounting journal as a plain mutable record: a number, a code and a label, three
 * yes/no flags, optional bank details, a counterpart account, a payment type and a list of
 * detailed entry lines. Two constructors fill most fields at once, and the setters change them
 * afterwards. Each flag can also be read as 1 or 0. Equality and the hash depend only on the
 * number, and the display text is built from the code and the label.
 */
package fr.evlanex.gestion.journal;

import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.planComptable.PlanComptable;

import java.util.ArrayList;

public class Journal
{

    /* ATTRIBUTES : */

    private int num;
    /**
     * Code and label are the two values that toString combines for display.
     */
    private String code;
    private String lib;
    private boolean noLiaisonReddition;
    private boolean reglementDirectProprietaire;
    private boolean journalBanque;
    /**
     * The bank fields are stored exactly as given. Nothing in this class checks their format or
     * length, so any string, including null, is kept.
     */
    private String societeEmettrice;
    private String domiciliationBanque;
    private String identifiantSEPA;
    private String codeBanque;
    private String codeGuichet;
    private String numeroCompte;
    private String clefRIB;
    private String codeBIC;
    private String codeIBAN;
    /**
     * This stays null after the no-argument constructor and after any constructor call that passes
     * null, so readers must allow for a missing account.
     */
    private PlanComptable compteDeContrepartie;
    /**
     * No constructor sets this list, so it is null until setListeLignesEcritureDetaillees is
     * called. The getter and setter pass the same list reference, so changes made through either
     * are shared with the journal.
     */
    private ArrayList<LigneEcritureDetaillee> listeLignesEcritureDetaillees;
    private TypePaiement typePaiement;

    /* CONSTRUCTORS : */
    
    public Journal()
    {

    }

    /**
     * The bank strings, the payment type and the entry-line list keep their Java defaults (null)
     * with this constructor.
     */
    public Journal(int num, String code, String lib, boolean noLiaisonReddition, boolean reglementDirectProprietaire, boolean journalBanque, PlanComptable compteDeContrepartie) {
        this.num = num;
        this.code = code;
        this.lib = lib;
        this.noLiaisonReddition = noLiaisonReddition;
        this.reglementDirectProprietaire = reglementDirectProprietaire;
        this.journalBanque = journalBanque;
        this.compteDeContrepartie = compteDeContrepartie;
    }

    /**
     * This constructor sets every field except the entry-line list, which stays null.
     */
    public Journal(int num, String code, String lib, boolean noLiaisonReddition, boolean reglementDirectProprietaire, boolean journalBanque, String societeEmettrice, String domiciliationBanque, String identifiantSEPA, String codeBanque, String codeGuichet, String numeroCompte, String clefRIB, String codeBIC,String codeIBAN, PlanComptable compteDeContrepartie, TypePaiement typePaiement)
    {
        this.num = num;
        this.code = code;
        this.lib = lib;
        this.noLiaisonReddition = noLiaisonReddition;
        this.reglementDirectProprietaire = reglementDirectProprietaire;
        this.journalBanque = journalBanque;
        this.societeEmettrice = societeEmettrice;
        this.domiciliationBanque = domiciliationBanque;
        this.identifiantSEPA = identifiantSEPA;
        this.codeBanque = codeBanque;
        this.codeGuichet = codeGuichet;
        this.numeroCompte = numeroCompte;
        this.clefRIB = clefRIB;
        this.codeBIC = codeBIC;
        this.codeIBAN = codeIBAN;
        this.compteDeContrepartie = compteDeContrepartie;
        this.typePaiement = typePaiement;
    }

    
    /* + GETTERS/SETTERS */

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLib() {
        return lib;
    } 

    public void setLib(String lib) {
        this.lib = lib;
    }


    
    public boolean isNoLiaisonReddition() {
        return noLiaisonReddition;
    }

    /**
     * Turns the flag into an int, for example true gives 1 and false gives 0. The same pattern is
     * used by isReglementDirectProprietaireInt and isJournalBanqueInt.
     */
    public int isNoLiaisonRedditionInt()
    {
        return noLiaisonReddition ? 1 : 0;
    }



    public void setNoLiaisonReddition(boolean noLiaisonReddition) {
        this.noLiaisonReddition = noLiaisonReddition;
    }

    public PlanComptable getCompteDeContrepartie() {
        return compteDeContrepartie;
    }

    public void setCompteDeContrepartie(PlanComptable compteDeContrepartie) {
        this.compteDeContrepartie = compteDeContrepartie;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }


    
    public boolean isReglementDirectProprietaire() {
        return reglementDirectProprietaire;
    }
    
    public int isReglementDirectProprietaireInt()
    {
        return reglementDirectProprietaire ? 1 : 0;
    }
    

    public void setReglementDirectProprietaire(boolean reglementDirectProprietaire) {
        this.reglementDirectProprietaire = reglementDirectProprietaire;
    }

    
    
    public boolean isJournalBanque() {
        return journalBanque;
    }
    
    public int isJournalBanqueInt()
    {
        return journalBanque ? 1 : 0;
    }

    public void setJournalBanque(boolean journalBanque) {
        this.journalBanque = journalBanque;
    }

    public String getSocieteEmettrice() {
        return societeEmettrice;
    }

    public void setSocieteEmettrice(String societeEmettrice) {
        this.societeEmettrice = societeEmettrice;
    }

    public String getDomiciliationBanque() {
        return domiciliationBanque;
    }

    public void setDomiciliationBanque(String domiciliationBanque) {
        this.domiciliationBanque = domiciliationBanque;
    }

    public String getIdentifiantSEPA() {
        return identifiantSEPA;
    }

    public void setIdentifiantSEPA(String identifiantSEPA) {
        this.identifiantSEPA = identifiantSEPA;
    }

    public String getCodeBanque() {
        return codeBanque;
    }

    public void setCodeBanque(String codeBanque) {
        this.codeBanque = codeBanque;
    }

    public String getCodeGuichet() {
        return codeGuichet;
    }

    public void setCodeGuichet(String codeGuichet) {
        this.codeGuichet = codeGuichet;
    }

    public String getNumeroCompte() {
        return numeroCompte;
    }

    public void setNumeroCompte(String numeroCompte) {
        this.numeroCompte = numeroCompte;
    }

    public String getClefRIB() {
        return clefRIB;
    }

    public void setClefRIB(String clefRIB) {
        this.clefRIB = clefRIB;
    }

    public String getCodeBIC() {
        return codeBIC;
    }

    public void setCodeBIC(String codeBIC) {
        this.codeBIC = codeBIC;
    }
    public String getCodeIBAN() {
        return codeIBAN;
    }

    public void setCodeIBAN(String codeIBAN) {
        this.codeIBAN = codeIBAN;
    }

    public ArrayList<LigneEcritureDetaillee> getListeLignesEcritureDetaillees() {
        return listeLignesEcritureDetaillees;
    }

    public void setListeLignesEcritureDetaillees(ArrayList<LigneEcritureDetaillee> listeLignesEcritureDetaillees) {
        this.listeLignesEcritureDetaillees = listeLignesEcritureDetaillees;
    }

    public TypePaiement getTypePaiement() {
        return typePaiement;
    }

    public void setTypePaiement(TypePaiement typePaiement) {
        this.typePaiement = typePaiement;
    }



    /* / GETTERS/SETTERS */

    @Override
    public int hashCode() {
        // Only num counts, matching equals.
        return num;
    }

    @Override
    public String toString() 
    {
        String affichage;
        // The null test comes before isEmpty, so a missing code does not throw. Both null and ""
        // fall back to the label alone.
        if(code == null || code.isEmpty())
        {
            // When the label is also null, toString returns null rather than a string.
            affichage = lib;
        }
        else 
        {
            // For example, code "BQ" with label "Banque" gives "BQ - Banque". A null label still
            // shows as "BQ - null" because string concatenation writes null as text.
            affichage = code + " - " + lib;
        }
        

        return affichage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means an instance of a subclass is never equal to a plain
        // Journal, even when both have the same num.
        if (o == null || getClass() != o.getClass()) return false;

        Journal journal = (Journal) o;

        // Only the number is compared, so two journals with different codes or bank details but
        // the same num are equal. Two journals built with the no-argument constructor both have
        // num 0 and are therefore equal.
        return num == journal.getNum();
    }
}
