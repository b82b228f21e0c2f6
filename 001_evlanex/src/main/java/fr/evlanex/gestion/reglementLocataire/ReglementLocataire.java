/*
 * Models one tenant payment: its date, amount, journal, cheque details, payment type, validation
 * flags, the tenant, and the lines the payment is split into. Date, amount, journal, payment type
 * and selection are wrapped in JavaFX properties that each constructor creates, and the accessors
 * read or write the value inside them. The four constructors differ only in which fields they
 * take, and any field not passed keeps its default. origine is assigned only through its setter.
 */
package fr.evlanex.gestion.reglementLocataire;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.parametre.TypePaiement;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

public class ReglementLocataire {

    /**
     * Created false in every constructor; selectedProperty hands out this same instance, so
     * getSelectedReg, setSelected and any listener all see one shared value.
     */
    protected SimpleBooleanProperty selected;

    protected int num;
    protected SimpleObjectProperty<LocalDate> dateReglement;
    protected SimpleObjectProperty<BigDecimalCompta> montant;
    protected SimpleObjectProperty<Journal> leJournal; // Journal sur lequel le versement est enregistré
    protected String numCheque;
    protected String tire;
    protected String banque;
    protected SimpleObjectProperty<TypePaiement> leTypePaiement;
    protected boolean bordereauValide;
    protected boolean redditionValide;
    protected Locataire leLocataire;
    /**
     * Created empty in each constructor and shared by reference: getLesLignesReglement returns
     * this list itself, and setLesLignesReglement replaces it.
     */
    protected List<LigneReglementLocataire> lesLignesReglement;
    /**
     * Only the twelve-argument constructor takes this from an argument; the other constructors
     * start it at false.
     */
    protected boolean modeTropPercu;

    /**
     * No constructor assigns it, so it stays null until setOrigine is called, and toString then
     * prints null.
     */
    protected OrigineReglement origine;


    /**
     * Builds an empty settlement: num is 0, the text fields are null, the flags are false, each
     * property holds null, and the tenant is a fresh Locataire rather than null.
     */
    public ReglementLocataire(){
        lesLignesReglement=new ArrayList<LigneReglementLocataire>();
        dateReglement=new SimpleObjectProperty<LocalDate>();
        montant=new SimpleObjectProperty<BigDecimalCompta>();
        leJournal=new SimpleObjectProperty<Journal>();
        leTypePaiement=new SimpleObjectProperty<TypePaiement>();
        leLocataire=new Locataire();
        modeTropPercu=false;
        selected=new SimpleBooleanProperty(false);
    }

    /**
     * Wraps the given date, amount and journal in new properties. The payment-type property starts
     * empty, and the tenant is the passed reference, which may be null.
     */
    public ReglementLocataire(int num, LocalDate dateReglement, BigDecimalCompta montant,
                              Journal leJournal, String numCheque, String tire, String banque,
                              boolean bordereauValide, boolean redditionValide, Locataire leLocataire) {
        lesLignesReglement=new ArrayList<LigneReglementLocataire>();
        this.num = num;
        this.dateReglement = new SimpleObjectProperty(dateReglement);
        this.montant = new SimpleObjectProperty(montant);
        this.leJournal = new SimpleObjectProperty(leJournal);
        this.numCheque = numCheque;
        this.tire = tire;
        this.banque = banque;
        this.bordereauValide = bordereauValide;
        this.redditionValide = redditionValide;
        leTypePaiement=new SimpleObjectProperty();
        this.leLocataire=leLocataire;
        modeTropPercu=false;
        selected=new SimpleBooleanProperty(false);
    }

    /**
     * Same as the previous constructor, but also wraps the given payment type.
     */
    public ReglementLocataire(int num, LocalDate dateReglement, BigDecimalCompta montant, Journal leJournal, String numCheque, String tire, String banque, boolean bordereauValide, boolean redditionValide, TypePaiement leTypePaiement, Locataire leLocataire) {
        lesLignesReglement=new ArrayList<LigneReglementLocataire>();
        this.num = num;
        this.dateReglement = new SimpleObjectProperty(dateReglement);
        this.montant = new SimpleObjectProperty(montant);
        this.leJournal = new SimpleObjectProperty(leJournal);
        this.numCheque = numCheque;
        this.tire = tire;
        this.banque = banque;
        this.leTypePaiement = new SimpleObjectProperty(leTypePaiement);
        this.bordereauValide = bordereauValide;
        this.redditionValide = redditionValide;
        this.leLocataire=leLocataire;
        modeTropPercu=false;
        selected=new SimpleBooleanProperty(false);
    }

    /**
     * Same as the payment-type constructor, with tropPercu copied into modeTropPercu.
     */
    public ReglementLocataire(int num, LocalDate dateReglement, BigDecimalCompta montant,
                              Journal leJournal, String numCheque, String tire, String banque,
                              boolean bordereauValide, boolean redditionValide,
                              TypePaiement leTypePaiement, Locataire leLocataire, boolean tropPercu) {
        lesLignesReglement=new ArrayList<LigneReglementLocataire>();
        this.num = num;
        this.dateReglement = new SimpleObjectProperty(dateReglement);
        this.montant = new SimpleObjectProperty(montant);
        this.leJournal = new SimpleObjectProperty(leJournal);
        this.numCheque = numCheque;
        this.tire = tire;
        this.banque = banque;
        this.leTypePaiement = new SimpleObjectProperty(leTypePaiement);
        this.bordereauValide = bordereauValide;
        this.redditionValide = redditionValide;
        this.leLocataire=leLocataire;
        modeTropPercu=tropPercu;
        selected=new SimpleBooleanProperty(false);
    }
    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Returns the value held in the property, which is null when no date was given.
     */
    public LocalDate getDateReglement() {
        return dateReglement.get();
    }

    /**
     * Sets the value inside the existing property instead of replacing the property, so a listener
     * attached to it keeps receiving changes; the other property setters work the same way.
     */
    public void setDateReglement(LocalDate dateReglement) {
        this.dateReglement.set(dateReglement);
    }

    public BigDecimalCompta getMontant() {
        return montant.get();
    }

    public void setMontant(BigDecimalCompta montant) {
        this.montant.set(montant);
    }

    public Journal getLeJournal() {
        return leJournal.get();
    }

    public void setLeJournal(Journal leJournal) {
        this.leJournal.set(leJournal);
    }

    public String getNumCheque() {
        return numCheque;
    }

    public void setNumCheque(String numCheque) {
        this.numCheque = numCheque;
    }

    public String getTire() {
        return tire;
    }

    public void setTire(String tire) {
        this.tire = tire;
    }

    public String getBanque() {
        return banque;
    }

    public void setBanque(String banque) {
        this.banque = banque;
    }

    /**
     * Null for a settlement built with the no-argument or ten-argument constructor until
     * setLeTypePaiement is called.
     */
    public TypePaiement getLeTypePaiement() {
        return leTypePaiement.get();
    }

    public void setLeTypePaiement(TypePaiement leTypePaiement) {
        this.leTypePaiement.set(leTypePaiement);
    }

    public List<LigneReglementLocataire> getLesLignesReglement() {
        return lesLignesReglement;
    }

    /**
     * Replaces the list reference; passing null makes a later addLigneReglement throw
     * NullPointerException.
     */
    public void setLesLignesReglement(List<LigneReglementLocataire> lesLignesReglement) {
        this.lesLignesReglement = lesLignesReglement;
    }

    /**
     * Appends to whatever list is current, including one handed in through setLesLignesReglement,
     * so that caller's list changes too.
     */
    public void addLigneReglement(LigneReglementLocataire ligneReg) {
        this.lesLignesReglement.add(ligneReg);
    }

    public boolean isBordereauValide() {
        return bordereauValide;
    }

    public void setBordereauValide(boolean bordereauValide) {
        this.bordereauValide = bordereauValide;
    }

    public boolean isRedditionValide() {
        return redditionValide;
    }

    public void setRedditionValide(boolean redditionValide) {
        this.redditionValide = redditionValide;
    }

    /**
     * Returns 1 when bordereauValide is true and 0 otherwise; isRedditionValideInt does the same
     * for redditionValide.
     */
    public int isBordereauValideInt() {
        if (this.bordereauValide){
            return 1;
        }else{
            return 0;
        }
    }

    public int isRedditionValideInt() {
        if (this.redditionValide){
            return 1;
        }else{
            return 0;
        }
    }

    public Locataire getLeLocataire() {
        return leLocataire;
    }

    public void setLeLocataire(Locataire leLocataire) {
        this.leLocataire = leLocataire;
    }

    public boolean isModeTropPercu() {
        return modeTropPercu;
    }

    public void setModeTropPercu(boolean modeTropPercu) {
        this.modeTropPercu = modeTropPercu;
    }

    public OrigineReglement getOrigine() { return origine; }

    public void setOrigine(OrigineReglement origine) { this.origine = origine; }

    public SimpleBooleanProperty selectedProperty() {
        return selected;
    }

    public boolean getSelectedReg() {
        return this.selected.get();
    }

    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }

    /**
     * Concatenates the property fields themselves, so date, amount, journal and payment type
     * appear in the property's own string form rather than as bare values, while the tenant and
     * each line use their own toString.
     */
    @Override
    public String toString() {
        return "ReglementLocataire{" +
                "num=" + num +
                ", dateReglement=" + dateReglement +
                ", montant=" + montant +
                ", leJournal=" + leJournal +
                ", numCheque='" + numCheque + '\'' +
                ", tire='" + tire + '\'' +
                ", banque='" + banque + '\'' +
                ", leTypePaiement=" + leTypePaiement +
                ", bordereauValide=" + bordereauValide +
                ", redditionValide=" + redditionValide +
                ", leLocataire=" + leLocataire +
                ", lesLignesReglement=" + lesLignesReglement +
                ", modeTropPercu=" + modeTropPercu +
                ", origine=" + origine +
                '}';
    }
}
