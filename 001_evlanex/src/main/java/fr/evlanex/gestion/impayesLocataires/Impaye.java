/*
 * Holds one tenant's arrears: the amount due, the amount paid, the amount unpaid and the "pourc"
 * amount, each a BigDecimalCompta, plus the list of unpaid lines. Instances are built with zero
 * amounts or with new instances wrapping the given amounts. For mail merge, the static
 * getListChampPublipostage lists four IMP_ names followed by the tenant's names, and
 * getListPublipostage gives the values in that same order. A JavaFX property holds the row's
 * selection.
 */
package fr.evlanex.gestion.impayesLocataires;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.locataire.Locataire;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;

/**
 * L'objet est contient totes les informations nécessaires à la création du tableau des impayés
 */
public class Impaye {
    /**
     * Shared by every instance and rebuilt on each call to getListChampPublipostage.
     */
    private static List<Object> listChampPubli;

    /**
     * Set at the declaration, so both constructors get a property that starts checked.
     */
    private SimpleBooleanProperty selected = new SimpleBooleanProperty(true) ;
    private Locataire locataire;
    private BigDecimalCompta montantAPayer;
    private BigDecimalCompta montantPaye;
    private BigDecimalCompta montantImpaye;
    private BigDecimalCompta pourcMontantImpaye;
    private List<LigneImpaye>  lesAppelsImpayes;

    /**
     * Starts with an empty tenant and four zero amounts, so getListPublipostage and toString work
     * before any setter is called.
     */
    public Impaye() {
        this.locataire = new Locataire();
        this.montantAPayer = new BigDecimalCompta(BigDecimal.ZERO);
        this.montantPaye = new BigDecimalCompta(BigDecimal.ZERO);
        this.montantImpaye = new BigDecimalCompta(BigDecimal.ZERO);
        this.pourcMontantImpaye = new BigDecimalCompta(BigDecimal.ZERO);
    }

    /**
     * Each amount is wrapped in a new BigDecimalCompta, so this object does not keep the caller's
     * instances; the list of unpaid lines is left null until setLesAppelsImpayes is called.
     */
    public Impaye(Locataire locataire, BigDecimalCompta montantAPayer, BigDecimalCompta montantPaye, BigDecimalCompta montantImpaye, BigDecimalCompta pourcMontantImpaye) {
        this.locataire = locataire;
        this.montantAPayer = new BigDecimalCompta(montantAPayer);
        this.montantPaye = new BigDecimalCompta(montantPaye);
        this.montantImpaye = new BigDecimalCompta(montantImpaye);
        this.pourcMontantImpaye = new BigDecimalCompta(pourcMontantImpaye);
    }

    public Locataire getLocataire() {
        return locataire;
    }

    public void setLocataire(Locataire locataire) {
        this.locataire = locataire;
    }

    public BigDecimalCompta getMontantAPayer() {
        return montantAPayer;
    }

    /**
     * Setters keep the given reference as it is, unlike the constructor, which wraps each amount.
     */
    public void setMontantAPayer(BigDecimalCompta montantAPayer) {
        this.montantAPayer = montantAPayer;
    }

    public BigDecimalCompta getMontantPaye() {
        return montantPaye;
    }

    public void setMontantPaye(BigDecimalCompta montantPaye) {
        this.montantPaye = montantPaye;
    }

    public BigDecimalCompta getMontantImpaye() {
        return montantImpaye;
    }

    public void setMontantImpaye(BigDecimalCompta montantImpaye) {
        this.montantImpaye = montantImpaye;
    }

    public  boolean isSelected() {return selected.get();}
    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }
    public SimpleBooleanProperty selectedProperty() {
        return selected;
    }

    public BigDecimalCompta getPourcMontantImpaye() {
        return pourcMontantImpaye;
    }

    public void setPourcMontantImpaye(BigDecimalCompta pourcMontantImpaye) {
        this.pourcMontantImpaye = pourcMontantImpaye;
    }

    public List<LigneImpaye> getLesAppelsImpayes() {
        return lesAppelsImpayes;
    }

    public void setLesAppelsImpayes(List<LigneImpaye> lesAppelsImpayes) {
        this.lesAppelsImpayes = lesAppelsImpayes;
    }

    /**
     * Unlike in Habiter, the tenant names get the same prefix as the four IMP_ names, so a prefix
     * of "X_" gives "X_IMP_Montant_A_Payer" and so on, followed by the tenant's X_ names.
     */
    public static List<Object> getListChampPublipostage(String prefixe) {
        Object[] arrayChampPubli = new Object[]{prefixe+"IMP_Montant_A_Payer",
                prefixe+"IMP_Montant_Paye",
                prefixe+"IMP_Montant_Impaye",
                prefixe+"IMP_Pourc_Montant_Impaye"};
        listChampPubli = new LinkedList<>(Arrays.asList(arrayChampPubli));
        for (Object obj : Locataire.getListChampPublipostage(prefixe)){
            listChampPubli.add(obj);
        }
        return listChampPubli;
    }

    public List<Object> getListPublipostage() {
        List dataRecord = new ArrayList();
        // Each value is a new BigDecimalCompta, so the merge record does not share the stored
        // amount instances.
        dataRecord.add(new BigDecimalCompta(getMontantAPayer()));
        dataRecord.add(new BigDecimalCompta(getMontantPaye()));
        dataRecord.add(new BigDecimalCompta(getMontantImpaye()));
        dataRecord.add(new BigDecimalCompta(getPourcMontantImpaye()));
        // Tenant values follow the four amounts, matching the name order; a locataire set to null
        // through setLocataire makes this loop throw a NullPointerException.
        for (Object obj : locataire.getListPublipostage()){
            dataRecord.add(obj);
        }
        return dataRecord;
    }

    @Override
    public String toString() {
        return "Impaye{" +
                "selected=" + selected +
                ", locataire=" + locataire +
                ", montantAPayer=" + montantAPayer +
                ", montantPaye=" + montantPaye +
                ", montantImpaye=" + montantImpaye +
                ", pourcMontantImpaye=" + pourcMontantImpaye +
                ", lesAppelsImpayes=" + lesAppelsImpayes +
               '}';
    }
}
