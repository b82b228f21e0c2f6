/*
 * Extends a tenant payment with the data the validation screens show and edit: tenant text, tenant
 * code, lot code and number, a selection flag, an over-paid amount, a bordereau date and a
 * remittance number. Three constructors pass explicit fields or a ReglementLocataire's getters to
 * the parent constructor. Another builds from a ReglementLocataire by assigning the inherited
 * fields one by one. selectedProperty overrides the parent's, so code working on the parent type
 * uses this flag.
 */
package fr.evlanex.gestion.validationReglementLocataire;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.reglementLocataire.ReglementLocataire;

import java.math.BigDecimal;
import java.time.LocalDate;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;

public class ValidationReglementLocataire extends ReglementLocataire {

    /**
     * infoLocataire and codeLot are properties so table columns can bind to them, while
     * codeLocataire is a plain string.
     */
    private SimpleStringProperty infoLocataire;
    private String codeLocataire;
    private SimpleStringProperty codeLot;
    private SimpleBooleanProperty selected;
    private int numLot;
    /**
     * Set to a non-null zero by every constructor except the one taking it as a parameter, which
     * stores the caller's value as is.
     */
    private BigDecimalCompta montantTropPercu;
    private LocalDate dateBordereauValide;
    private String numRemise;

    /**
     * Parent fields are left to the parent's no-argument constructor. numLot stays 0, and
     * dateBordereauValide and numRemise stay null.
     */
    public ValidationReglementLocataire() {
        infoLocataire = new SimpleStringProperty();
        codeLot = new SimpleStringProperty();
        selected = new SimpleBooleanProperty(true);
        montantTropPercu = new BigDecimalCompta(BigDecimal.ZERO);
    }

    /**
     * numLot stays 0, and dateBordereauValide and numRemise stay null.
     */
    public ValidationReglementLocataire(String infoLocataire, String codeLocataire, String codeLot, int num, LocalDate dateReglement, BigDecimalCompta montant, Journal leJournal, String numCheque, String tire, String banque, boolean bordereauValide, boolean redditionValide, Locataire leLocataire) {
        super(num, dateReglement, montant, leJournal, numCheque, tire, banque, bordereauValide, redditionValide, leLocataire);
        this.codeLocataire = codeLocataire;
        this.infoLocataire = new SimpleStringProperty(infoLocataire);
        this.codeLot = new SimpleStringProperty(codeLot);
        selected = new SimpleBooleanProperty(true);
        montantTropPercu = new BigDecimalCompta(BigDecimal.ZERO);
    }

    /**
     * Same as the previous constructor except that the payment type is also passed to the parent.
     */
    public ValidationReglementLocataire(String infoLocataire, String codeLocataire, String codeLot, int num, LocalDate dateReglement, BigDecimalCompta montant, Journal leJournal, String numCheque, String tire, String banque, boolean bordereauValide, boolean redditionValide, TypePaiement leTypePaiement, Locataire leLocataire) {
        super(num, dateReglement, montant, leJournal, numCheque, tire, banque, bordereauValide, redditionValide, leTypePaiement, leLocataire);
        this.codeLocataire = codeLocataire;
        this.infoLocataire = new SimpleStringProperty(infoLocataire);
        this.codeLot = new SimpleStringProperty(codeLot);
        selected = new SimpleBooleanProperty(true);
        montantTropPercu = new BigDecimalCompta(BigDecimal.ZERO);
    }

    /**
     * The parent fields come from reglementLocataire's getters. numLot and montantTropPercu are
     * taken as given, and dateBordereauValide and numRemise stay null.
     */
    public ValidationReglementLocataire(String infoLocataire, String codeLocataire, String codeLot, int numLot, BigDecimalCompta montantTropPercu, ReglementLocataire reglementLocataire) {
        super(reglementLocataire.getNum(),
                reglementLocataire.getDateReglement(),
                reglementLocataire.getMontant(),
                reglementLocataire.getLeJournal(),
                reglementLocataire.getNumCheque(),
                reglementLocataire.getTire(),
                reglementLocataire.getBanque(),
                reglementLocataire.isBordereauValide(),
                reglementLocataire.isRedditionValide(),
                reglementLocataire.getLeTypePaiement(),
                reglementLocataire.getLeLocataire());
        this.infoLocataire = new SimpleStringProperty(infoLocataire);
        this.codeLot = new SimpleStringProperty(codeLot);
        this.codeLocataire = codeLocataire;
        selected = new SimpleBooleanProperty(true);
        this.numLot = numLot;
        this.montantTropPercu = montantTropPercu;
    }

    /**
     * The implicit parent no-argument constructor runs first, then every inherited field is
     * assigned directly. getLeLocataire() is dereferenced twice, so a payment without a tenant
     * throws NullPointerException. codeLot starts with a null value, the bordereau date is the
     * payment date, and numRemise is "".
     */
    public ValidationReglementLocataire(ReglementLocataire reglement) {
       this.infoLocataire= new SimpleStringProperty(reglement.getLeLocataire().toString());
       this.codeLocataire = reglement.getLeLocataire().getCode();
       this.codeLot= new SimpleStringProperty();
       selected = new SimpleBooleanProperty(true);
       this.numLot = 0;
       this.montantTropPercu =new BigDecimalCompta(0.0);
       this.dateBordereauValide = reglement.getDateReglement();
       this.numRemise = "";
       this.num = reglement.getNum();
       // New property wrappers are created around the source's values, so listeners on the source
       // payment's properties are not triggered by changes made on this object.
       this.dateReglement = new SimpleObjectProperty<>(reglement.getDateReglement());
       this.montant=new SimpleObjectProperty<>(reglement.getMontant());
       this.leJournal=new SimpleObjectProperty<>(reglement.getLeJournal());
       this.numCheque=reglement.getNumCheque();
       this.tire=reglement.getTire();
       this.banque=reglement.getBanque();
       this.leTypePaiement=new SimpleObjectProperty<>(reglement.getLeTypePaiement());
       this.bordereauValide=reglement.isBordereauValide();
       this.redditionValide=reglement.isRedditionValide();
       this.leLocataire=reglement.getLeLocataire();
       this.lesLignesReglement=reglement.getLesLignesReglement();
       this.modeTropPercu=reglement.isModeTropPercu();
       this.origine=reglement.getOrigine();
    }
    
    
    public String getInfoLocataire() {
        return infoLocataire.get();
    }

    public void setInfoLocataire(String infoLocataire) {
        this.infoLocataire.set(infoLocataire);
    }

    public String getCodeLot() {
        return codeLot.get();
    }

    public void setCodeLot(String codeLot) {
        this.codeLot.set(codeLot);
    }

    /**
     * Returns the property itself, unlike Remise.getSelected which returns a boolean; isSelected
     * gives the plain value.
     */
    public SimpleBooleanProperty getSelected() {           
        return selected;
    }

    /**
     * A null Boolean fails when unboxed for set(boolean).
     */
    public void setSelected(Boolean selected) {
        this.selected.set(selected);
    }

    /**
     * Overrides the parent's selectedProperty, so code holding this object as a ReglementLocataire
     * binds to this subclass's flag.
     */
    @Override
    public SimpleBooleanProperty selectedProperty() {
        return selected;
    }

    public boolean isSelected() {
        return selected.get();
    }

    public int getNumLot() {
        return numLot;
    }

    public void setNumLot(int numLot) {
        this.numLot = numLot;
    }

    public String getCodeLocataire() {
        return codeLocataire;
    }

    public void setCodeLocataire(String codeLocataire) {
        this.codeLocataire = codeLocataire;
    }
    
    public BigDecimalCompta getMontantTropPercu() {
        return montantTropPercu;
    }

    public void setMontantTropPercu(BigDecimalCompta montantTropPercu) {
        this.montantTropPercu = montantTropPercu;
    }

    public LocalDate getDateBordereauValide() {
        return dateBordereauValide;
    }

    public void setDateBordereauValide(LocalDate dateBordereauValide) {
        this.dateBordereauValide = dateBordereauValide;
    }

    /**
     * Null after every constructor except the one copying from a ReglementLocataire, which sets it
     * to "".
     */
    public String getNumRemise() {
        return numRemise;
    }

    public void setNumRemise(String numRemise) {
        this.numRemise = numRemise;
    }

}
