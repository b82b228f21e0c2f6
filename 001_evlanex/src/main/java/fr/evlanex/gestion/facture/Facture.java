package fr.evlanex.gestion.facture;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.FrenchNumberToWords;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.fournisseur.Fournisseur;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * La classe Facture correspond a l'entité facture.
 */
public class Facture {
    /**
     * Déclaration des fields de la classe
     **/

    private int num;                             // N° intenre à la BD
    private Fournisseur fournisseur;
    private LocalDate date;
    private String libelle;
    private String numero;
    private LocalDate aPayerAvant;
    private BigDecimalCompta montant;
    private Rubrique rubrique;
    private Lot lot;
    private Proprietaire proprietaire;
    private Boolean enReddition;
    private Boolean payee;
    private Boolean archive;
    private String payable;
    private SimpleObjectProperty numCheque;
    /**
     * Starts selected, so a new invoice is checked by default wherever this property is bound.
     */
    protected SimpleBooleanProperty selected = new SimpleBooleanProperty(true);
    private String dossier;


    /**
     * Constructeur de la classe, initialisation des champs par défaut.
     */
    public Facture() {
        // These defaults give a new invoice as payable, unpaid, not archived and not in a
        // reddition.
        numCheque = new SimpleObjectProperty("");
        archive     = false;
        payable   = "Payable";
        payee = false;
        enReddition = false;
    }

    public Fournisseur getFournisseur() {
        return fournisseur;
    }
    public void setFournisseur(Fournisseur fournisseur) {
        this.fournisseur = fournisseur;
    }

    public LocalDate getDate() {
        return date;
    }
    public void setDate(LocalDate date) {
        this.date = date;
    }

    public String getLibelle() {
        return libelle;
    }
    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public LocalDate getaPayerAvant() {
        return aPayerAvant;
    }
    public void setaPayerAvant(LocalDate aPayerAvant) {
        this.aPayerAvant = aPayerAvant;
    }

    public BigDecimalCompta getMontant() {
        return montant;
    }
    public void setMontant(BigDecimalCompta montant) {
        this.montant = montant;
    }

    public Rubrique getRubrique() {
        return rubrique;
    }

    public void setRubrique(Rubrique rubrique) {
        this.rubrique = rubrique;
    }

    public Lot getLot() { return lot; }

    public void setLot(Lot lot) {
        this.lot = lot;
    }

    public Proprietaire getProprietaire() { return proprietaire; }

    public void setProprietaire(Proprietaire proprietaire) { this.proprietaire = proprietaire; }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public javafx.beans.property.SimpleBooleanProperty selectedProperty() {
        return selected;
    }
    public boolean getSelected() {
        return selected.get();
    }

    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }
    public Boolean getEnReddition() {
        return enReddition;
    }

    public void setEnReddition(Boolean enReddition) {
        this.enReddition = enReddition;
    }

    public Boolean getPayee() {
        return payee;
    }

    public void setPayee(Boolean payee) {
        this.payee = payee;
    }

    public Boolean getArchive() {
        return archive;
    }

    public void setArchive(Boolean archive) {
        this.archive = archive;
    }

    /**
     * The constructor starts this at "", so an untouched invoice returns "". Passing null to
     * setNumCheque makes this call throw.
     */
    public String getNumCheque() {
        return numCheque.get().toString();
    }

    public void setNumCheque( String  numcheque) {
        this.numCheque.setValue(numcheque);;
    }

    public String getPayable() {
        return payable;
    }

    public void setPayable(String payable) {
        this.payable = payable;
    }

    public String getDossier() {
        return dossier;
    }

    public void setDossier(String dossier) {
        this.dossier = dossier;
    }


    /**
     * Implémentetion de la méthode equals.
     * @param o facture testée
     * @return vrai si les deux factures ont le même numéro interne, faux sinon.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Facture facture = (Facture) o;

        // Identity is the internal number only. Two invoices that never had setNum called both
        // keep 0 and compare equal.
        return num == facture.num;
    }

    /**
     * Calcule du hashcode
     * @return entier correspondant au hashcode de l'objet.
     */
    @Override
    public int hashCode() {
        // Only the internal number counts, matching equals.
        return num;
    }

    /**
     * Récupération précise des informations pour être affichée dans un champ texte
     * @return chaine de caractère contenant les informations sur la facture
     */
    @Override
    public String toString() {
        // date and montant must be set; a null montant throws NullPointerException.
        return "Facture " + libelle + " N° " + numero + " du " + UtilForm.convertDateToStringStandardFormat(date) + " - " +  montant.toString() + "€";
    }


    private static List<Object> listChampPubli;

    /**
     * Liste des noms de champs de publipostage de la facture, suivis de ceux du lot et du propriétaire.
     * @param prefixe préfixe ajouté aux noms des champs de la facture et du lot
     * @return liste des noms de champs
     */
    public static List<Object> getListChampPublipostage(String prefixe) {
        // With prefixe "X", the first name is "XFAC_Numero". The lot's names get the same prefix.
        Object[] arrayChampPubli = { prefixe + "FAC_Numero",
                                     prefixe + "FAC_Date",
                                     prefixe + "FAC_Libelle",
                                     prefixe + "FAC_Montant",
                                     prefixe + "FAC_MontantToutesLettres",
        } ;
        // Each call replaces the shared static list with a new one built from this call's prefix.
        listChampPubli = new LinkedList<>(Arrays.asList(arrayChampPubli));
        List<Object> listLot = Lot.getListChampPublipostage(prefixe) ;
        listLot.stream().forEach( obj -> listChampPubli.add(obj) );
        // Owner field names always use the fixed "PRO" prefix, whatever prefixe is passed.
        List<Object> listProprio = Proprietaire.getListChampPublipostage("PRO");
        listProprio.stream().forEach( obj -> listChampPubli.add(obj) );
        return listChampPubli ;
    }

    /**
     * Values are added in the same order as the names from getListChampPublipostage: five invoice
     * fields, then the lot's fields, then the owner's. Keep both lists aligned when adding a
     * field.
     */
    public List<Object> getListPublipostage() {
        List<Object> dataRecord = new ArrayList<>();
        dataRecord.add(numero);
        dataRecord.add(UtilForm.convertDateToStringStandardFormat(this.date));
        dataRecord.add(libelle);
        dataRecord.add(montant);
        dataRecord.add(FrenchNumberToWords.convert(montant));
        // Lot et propriétaire vides à défaut, pour fournir tous les champs attendus
        if (this.lot == null)           this.lot = new Lot();
        // A null lot is replaced by an empty Lot stored on this invoice, so getLot no longer
        // returns null after this call. The same applies to the owner below.
        this.lot.getListPublipostage().stream().forEach( obj -> dataRecord.add(obj) );
        if (this.proprietaire ==null )  this.proprietaire = new Proprietaire();
        this.proprietaire.getListPublipostage().stream().forEach( obj -> dataRecord.add(obj) );
        return dataRecord;
    }
}
