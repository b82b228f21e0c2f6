/*
 * Models one occupancy: it ties a lot, a tenant, a lease, an entry index and a latest index to the
 * exit date, the entry and exit rents, and the notice start and end dates. The exit and notice
 * setters store UtilForm.DATEMAX in place of null, and departLocataire goes through those setters.
 * For mail merge, the instance method getListPublipostage returns the values and the static
 * getListChampPublipostage returns the field names. Both lists follow the same order: the five own
 * fields, then the lot, tenant, lease, entry index and latest index, so the two methods must be
 * changed together. A JavaFX boolean property carries the row's selection state.
 */
package fr.evlanex.gestion.habiter;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.bail.Bail;
import fr.evlanex.gestion.indice.Indice;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;

public class Habiter {
    /**
     * Observable flag, so a UI control bound through selectedProperty sees every change made by
     * setSelected.
     */
    private SimpleBooleanProperty selected ;
    private Lot leLot;
    private Locataire leLocataire;
    private Bail leBail;
    private Indice lIndiceEntree;
    private Indice leDernierIndice;
    private LocalDate dateSortie;
    private BigDecimalCompta loyerEntree;
    private BigDecimalCompta loyerSortie;
    private LocalDate dateDebutPreavis;
    private LocalDate dateFinPreavis;

    /**
     * Enregistre les modalités de publipostage
     */
    private static List<Object> listChampPubli;

    // CONSTRUCTEURS
    public Habiter() {
        // The selection property is created here, and it starts checked.
        selected = new SimpleBooleanProperty(true) ;
    }

    /**
     * Fields are assigned directly here, not through the setters, so a null exit or notice date
     * passed in stays null instead of becoming UtilForm.DATEMAX.
     */
    public Habiter(Lot leLot, Locataire leLocataire, Bail leBail, Indice lIndiceEntree, Indice leDernierIndice, LocalDate dateSortie,
                   BigDecimalCompta loyerEntree, BigDecimalCompta loyerSortie, LocalDate dateDebutPreavis, LocalDate dateFinPreavis) {
        // Must run first so that the selected property exists; otherwise isSelected and
        // setSelected would throw on a null property.
        this();
        this.leLot = leLot;
        this.leLocataire = leLocataire;
        this.leBail = leBail;
        this.lIndiceEntree = lIndiceEntree;
        this.leDernierIndice = leDernierIndice;
        this.dateSortie = dateSortie;
        this.loyerEntree = loyerEntree;
        this.loyerSortie = loyerSortie;
        this.dateDebutPreavis = dateDebutPreavis;
        this.dateFinPreavis = dateFinPreavis;
    }


    // GETTERS & SETTERS
    public Lot getLeLot() {
        return leLot;
    }

    public void setLeLot(Lot leLot) {
        this.leLot = leLot;
    }

    public Locataire getLeLocataire() {
        return leLocataire;
    }

    public void setLeLocataire(Locataire leLocataire) {
        this.leLocataire = leLocataire;
    }

    public Bail getLeBail() {
        return leBail;
    }

    public void setLeBail(Bail leBail) {
        this.leBail = leBail;
    }

    public Indice getlIndiceEntree() {
        return lIndiceEntree;
    }

    public void setlIndiceEntree(Indice lIndiceEntree) {
        this.lIndiceEntree = lIndiceEntree;
    }

    public Indice getLeDernierIndice() {
        return leDernierIndice;
    }

    public void setLeDernierIndice(Indice leDernierIndice) {
        this.leDernierIndice = leDernierIndice;
    }

    public LocalDate getDateSortie() {
        return dateSortie;
    }

    public void setDateSortie(LocalDate dateSortie) {
        // une date absente est enregistrée comme la date maximale
        this.dateSortie = dateSortie == null?UtilForm.DATEMAX:dateSortie;
    }

    public BigDecimalCompta getLoyerEntree() {
        return loyerEntree;
    }

    public void setLoyerEntree(BigDecimalCompta loyerEntree) {
        this.loyerEntree = loyerEntree;
    }

    public BigDecimalCompta getLoyerSortie() {
        return loyerSortie;
    }

    public void setLoyerSortie(BigDecimalCompta loyerSortie) {
        this.loyerSortie = loyerSortie;
    }

    public LocalDate getDateDebutPreavis() {
        return dateDebutPreavis;
    }

    public void setDateDebutPreavis(LocalDate dateDebutPreavis) {
        // Same rule as the exit date: a missing notice start is stored as UtilForm.DATEMAX, so the
        // getter returns null only when the constructor set it that way.
        this.dateDebutPreavis = dateDebutPreavis == null?UtilForm.DATEMAX:dateDebutPreavis;
    }

    public LocalDate getDateFinPreavis() {
        return dateFinPreavis;
    }

    public void setDateFinPreavis(LocalDate dateFinPreavis) {
        this.dateFinPreavis = dateFinPreavis == null?UtilForm.DATEMAX:dateFinPreavis;
    }

// -----------METHODES-----------------------------------------------------------------------------

    public void departLocataire (LocalDate dateDebutPreavis, LocalDate dateFinPreavis) {
        // Records a tenant's notice period through the setters, so null bounds become
        // UtilForm.DATEMAX; the exit date itself is left unchanged.
        setDateDebutPreavis(dateDebutPreavis);
        setDateFinPreavis(dateFinPreavis);
    }

    /**
     * Reads the current value of the observable flag, which starts as true.
     */
    public  boolean isSelected() {return selected.get();}
    public SimpleBooleanProperty selectedProperty() {
        return selected;
    }
    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }

    /**
     * Builds one mail-merge record whose positions match the names from getListChampPublipostage:
     * index 0 is the exit date, 1 the entry rent, 2 the exit rent, 3 and 4 the notice dates, and
     * then each linked object's values in turn.
     */
    public List<Object> getListPublipostage() {
        List dataRecord = new ArrayList();
        // Dates are turned into text, while the rents are added as objects; a date replaced by
        // UtilForm.DATEMAX is formatted like any other date.
        dataRecord.add(UtilForm.convertDateToStringStandardFormat( getDateSortie()));
        dataRecord.add(               getLoyerEntree());
        dataRecord.add(               getLoyerSortie());
        dataRecord.add( UtilForm.convertDateToStringStandardFormat(getDateDebutPreavis()));
        dataRecord.add( UtilForm.convertDateToStringStandardFormat(getDateFinPreavis()));
        // The lot, tenant, lease and both indices must all be set, because calling
        // getListPublipostage on a null reference throws a NullPointerException.
        for (Object obj : leLot.getListPublipostage()){
            dataRecord.add(obj);
        }
        for (Object obj : leLocataire.getListPublipostage()){
            dataRecord.add(obj);
        }
        for (Object obj : leBail.getListPublipostage()){
            dataRecord.add(obj);
        }
        for (Object obj : lIndiceEntree.getListPublipostage()){
            dataRecord.add(obj);
        }
        for (Object obj : leDernierIndice.getListPublipostage()){
            dataRecord.add(obj);
        }
        return dataRecord;
    }
    /**
     * Builds the column names that match getListPublipostage. The five own names and the lot and
     * lease names carry the caller's prefix. The tenant uses the fixed "LOC_" prefix, and the two
     * indices use "ENT_" and "DER_".
     */
    public static List<Object> getListChampPublipostage(String prefixe) {
        Object[] arrayChampPubli = new Object[]{prefixe+"HAB_DateSortie",
                prefixe+"HAB_LoyerEntree",
                prefixe+"HAB_LoyerSortie",
                prefixe+"HAB_DateDebutPreavis",
                prefixe+"HAB_DateFinPreavis"};

        // The static field is replaced on every call and shared by all instances, and the returned
        // list is that same object, so a later call replaces the stored list.
        listChampPubli = new LinkedList<>(Arrays.asList(arrayChampPubli));
        for (Object obj : Lot.getListChampPublipostage(prefixe)){
            listChampPubli.add(obj);
        }
        for (Object obj : Locataire.getListChampPublipostage("LOC_")){
            listChampPubli.add(obj);
        }
        for (Object obj : Bail.getListChampPublipostage(prefixe)){
            listChampPubli.add(obj);
        }
        // The two Indice lists differ only by prefix, so that the entry index and the latest index
        // give separate merge fields instead of duplicate names.
        for (Object obj : Indice.getListChampPublipostage("ENT_")){
            listChampPubli.add(obj);
        }
        for (Object obj : Indice.getListChampPublipostage("DER_")){
            listChampPubli.add(obj);
        }
        return listChampPubli;
    }

    @Override
    public String toString() {
        // Lists the linked objects through their own toString and leaves out the selection flag.
        return "Habiter{" +
                "leLot=" + leLot +
                ", leLocataire=" + leLocataire +
                ", leBail=" + leBail +
                ", lIndiceEntree=" + lIndiceEntree +
                ", leDernierIndice=" + leDernierIndice +
                ", dateSortie=" + dateSortie +
                ", loyerEntree=" + loyerEntree +
                ", loyerSortie=" + loyerSortie +
                ", dateDebutPreavis=" + dateDebutPreavis +
                ", dateFinPreavis=" + dateFinPreavis +
                '}';
    }

}
