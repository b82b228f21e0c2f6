/*
 * Holds the data for revising one lease's rent: the tenant, the lot, the lease type, the last and
 * new index values, and the list of revised rubrics. Some fields are JavaFX properties, such as
 * the selection flag. The class also feeds a mail merge. The static getListChampPublipostage
 * builds the column names, and getListPublipostage builds one row of values in the same order. The
 * width of the rubric block comes from the static sizeListRub, which all instances share and which
 * setMaxSizeRub can only grow. Call setMaxSizeRub on every revision before building the header and
 * the rows, or their column counts can differ.
 */
package fr.evlanex.gestion.revision;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;

public class Revision {

    /**
     * Shared header list, replaced on each call to getListChampPublipostage and returned directly,
     * so a later call discards the list an earlier caller received.
     */
    private static List<Object> listChampPubli;

    /**
     * Number of rubric slots, four columns each, in the mail-merge header and in every row. It
     * starts at 5, only grows through setMaxSizeRub, and is shared by all instances.
     */
    private static int sizeListRub = 5;

    private SimpleObjectProperty<Locataire> leLocataire;
    private SimpleObjectProperty<Lot> leLot;
    private int numBail;
    private SimpleObjectProperty<LocalDate> dateDebutBail;
    private int numTypeBail;
    private SimpleStringProperty libTypeBail;
    private String periodeQuittancementTypeBail;
    private int numDernierIndice;
    private int numTypeIndice;
    private String libTypeIndice;
    private int trimestre;
    private int annee;
    private BigDecimalCompta valeurDernierIndice;
    private BigDecimalCompta valeurNouvelIndice;
    private int numNouvelIndice;
    private SimpleStringProperty libDernierIndice;
    private SimpleStringProperty libNouvelIndice;
    private List<RubriqueRevisee> listeRubriquesRevisees;

    /**
     * Starts true in both constructors, so every revision is selected unless a caller clears it.
     */
    private SimpleBooleanProperty selected;

    /**
     * Leaves every field zero, empty or unset. Tenant and lot must be set before
     * getListPublipostage, which dereferences both.
     */
    public Revision() {
        numBail = 0;
        dateDebutBail = new SimpleObjectProperty<>();
        numTypeBail = 0;
        libTypeBail = new SimpleStringProperty();
        numDernierIndice = 0;
        numNouvelIndice = 0;
        numTypeIndice = 0;
        libTypeIndice = "";
        trimestre = 0;
        annee = 0;
        valeurDernierIndice = new BigDecimalCompta(BigDecimal.ZERO);
        valeurNouvelIndice = new BigDecimalCompta(BigDecimal.ZERO);
        libDernierIndice = new SimpleStringProperty();
        libNouvelIndice = new SimpleStringProperty();
        selected = new SimpleBooleanProperty(true);
        listeRubriquesRevisees = new ArrayList<>();
        leLot = new SimpleObjectProperty<>();
        leLocataire = new SimpleObjectProperty<>();
        periodeQuittancementTypeBail = "";
    }

    /**
     * The new index number and value start at zero and both index label properties start empty;
     * the new index is filled in later through the setters.
     */
    public Revision(Locataire leLocataire, Lot leLot, int numBail, LocalDate dateDebutBail, int numTypeBail,
            String libTypeBail, String periodeQuittancementTypeBail, int numDernierIndice, int numTypeIndice,
            String libTypeIndice, int trimestre, int annee, BigDecimalCompta valeurDernierIndice) {
        this.numBail = numBail;
        this.dateDebutBail = new SimpleObjectProperty<>(dateDebutBail);
        this.numTypeBail = numTypeBail;
        this.libTypeBail = new SimpleStringProperty(libTypeBail);
        this.numDernierIndice = numDernierIndice;
        this.numNouvelIndice = 0;
        this.numTypeIndice = numTypeIndice;
        this.libTypeIndice = libTypeIndice;
        this.trimestre = trimestre;
        this.annee = annee;
        this.valeurDernierIndice = valeurDernierIndice;
        this.valeurNouvelIndice = new BigDecimalCompta(BigDecimal.ZERO);
        this.libDernierIndice = new SimpleStringProperty();
        this.libNouvelIndice = new SimpleStringProperty();
        this.selected = new SimpleBooleanProperty(true);
        this.listeRubriquesRevisees = new ArrayList<>();
        this.leLot = new SimpleObjectProperty<>(leLot);
        this.leLocataire = new SimpleObjectProperty<>(leLocataire);
        this.periodeQuittancementTypeBail = periodeQuittancementTypeBail;
    }

    public int getNumBail() {
        return this.numBail;
    }

    public void setNumBail(int numBail) {
        this.numBail = numBail;
    }

    public LocalDate getDateDebutBail() {
        return this.dateDebutBail.getValue();
    }

    public void setDateDebutBail(LocalDate dateDebutBail) {
        this.dateDebutBail.set(dateDebutBail);
    }

    public int getNumTypeBail() {
        return this.numTypeBail;
    }

    public void setNumTypeBail(int numTypeBail) {
        this.numTypeBail = numTypeBail;
    }

    public String getLibTypeBail() {
        return this.libTypeBail.getValue();
    }

    public void setLibTypeBail(String libTypeBail) {
        this.libTypeBail.set(libTypeBail);
    }

    public int getNumDernierIndice() {
        return this.numDernierIndice;
    }

    public void setNumDernierIndice(int numDernierIndice) {
        this.numDernierIndice = numDernierIndice;
    }

    public int getNumNouvelIndice() {
        return this.numNouvelIndice;
    }

    public void setNumNouvelIndice(int numNouvelIndice) {
        this.numNouvelIndice = numNouvelIndice;
    }

    public int getNumTypeIndice() {
        return this.numTypeIndice;
    }

    public void setNumTypeIndice(int numTypeIndice) {
        this.numTypeIndice = numTypeIndice;
    }

    public int getTrimestre() {
        return this.trimestre;
    }

    public void setTrimestre(int trimestre) {
        this.trimestre = trimestre;
    }

    public int getAnnee() {
        return this.annee;
    }

    public void setAnnee(int annee) {
        this.annee = annee;
    }

    public BigDecimalCompta getValeurDernierIndice() {
        return this.valeurDernierIndice;
    }

    /**
     * Despite its name, this replaces the last index value (valeurDernierIndice), not the new one.
     */
    public void setValeur(BigDecimalCompta valeur) {
        this.valeurDernierIndice = valeur;
    }

    /**
     * Builds the label from trimestre, annee and valeurDernierIndice and ignores the
     * libDernierIndice property. For example, trimestre 3 gives "3 E TRIM ", then the year, " - "
     * and the value's string form.
     */
    public String getLibDernierIndice() {
        return new SimpleStringProperty(trimestre + " E TRIM " + annee + " - " + valeurDernierIndice).getValue();
    }

    public BigDecimalCompta getValeurNouvelIndice() {
        return valeurNouvelIndice;
    }

    public void setValeurNouvelIndice(BigDecimalCompta valeur) {
        this.valeurNouvelIndice = valeur;
    }

    public String getLibNouvelIndice() {
        return this.libNouvelIndice.getValue();
    }

    public void setLibNouvelIndice(String libNouvelIndice) {
        this.libNouvelIndice.set(libNouvelIndice);
    }

    public boolean isSelected() {
        return selected.getValue();
    }

    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }

    public SimpleBooleanProperty selectedProperty() {
        return selected;
    }

    /**
     * Returns the live list, so changes made through it affect getTotal and getListPublipostage.
     */
    public List<RubriqueRevisee> getListeRubriquesRevisees() {
        return this.listeRubriquesRevisees;
    }

    public void setListeRubriquesRevisees(List<RubriqueRevisee> listeRubriquesRevisees) {
        this.listeRubriquesRevisees = listeRubriquesRevisees;
    }

    public void addRubriqueRevisee(RubriqueRevisee rubrique) {
        this.listeRubriquesRevisees.add(rubrique);
    }

    public Locataire getLeLocataire() {
        return leLocataire.get();
    }

    public void setLeLocataire(Locataire leLocataire) {
        this.leLocataire.set(leLocataire);
    }

    public Lot getLeLot() {
        return leLot.get();
    }

    public void setLeLot(Lot leLot) {
        this.leLot.set(leLot);
    }

    /**
     * Adds each rubric's new value to a zero start, reassigning the result each time; an empty
     * list gives zero.
     */
    public BigDecimalCompta getTotal() {
        BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
        for (RubriqueRevisee rub : listeRubriquesRevisees) {
            total = total.add(rub.getNouvelleValeurRub());
        }
        return total;
    }

    public String getLibTypeIndice() {
        return libTypeIndice;
    }

    public void setLibTypeIndice(String libTypeIndice) {
        this.libTypeIndice = libTypeIndice;
    }

    public String getPeriodeQuittancementTypeBail() {
        return periodeQuittancementTypeBail;
    }

    public void setPeriodeQuittancementTypeBail(String periodeQuittancementTypeBail) {
        this.periodeQuittancementTypeBail = periodeQuittancementTypeBail;
    }

    /**
     * Builds the header in a fixed order: eleven revision fields, then the tenant, lot and company
     * fields, all with the given prefix. Then come sizeListRub groups of four rubric fields
     * numbered from 1. With the starting width of 5, this adds 20 rubric columns. The order must
     * match getListPublipostage exactly.
     */
    public static List<Object> getListChampPublipostage(String prefixe) {
        Object[] arrayChampPubli = {prefixe + "REV_Annee", prefixe + "REV_DateDebutBail",
                prefixe + "REV_LibelleTypeIndice", prefixe + "REV_DernierIndice", prefixe + "REV_NouvelIndice",
                prefixe + "REV_TypeBail", prefixe + "REV_Trimestre", prefixe + "REV_ValeurDernierIndice",
                prefixe + "REV_ValeurNouvelIndice", prefixe + "REV_Total",
                prefixe + "LOC_PeriodeQuittancement"};
        listChampPubli = new LinkedList<Object>(Arrays.asList(arrayChampPubli));
        for (Object obj : Locataire.getListChampPublipostage(prefixe)) {
            listChampPubli.add(obj);
        }
        for (Object obj : Lot.getListChampPublipostage(prefixe)) {
            listChampPubli.add(obj);
        }
        for (Object obj : Societe.getListChampPublipostage(prefixe)) {
            listChampPubli.add(obj);
        }
        // Rubric column names take no prefix, unlike the fields above.
        for (int i = 0; i < sizeListRub; i++) {
            listChampPubli.add("RUB_Num" + (i + 1));
            listChampPubli.add("RUB_Lib" + (i + 1));
            listChampPubli.add("RUB_AncienneValeur" + (i + 1));
            listChampPubli.add("RUB_NouvelleValeur" + (i + 1));
        }
        return listChampPubli;
    }

    /**
     * Raises the shared width to this revision's rubric count and never lowers it. For example, a
     * revision with 7 rubrics moves the width from 5 to 7, and every later header and row then
     * carries 28 rubric cells.
     */
    public void setMaxSizeRub() {
        if (listeRubriquesRevisees.size() > sizeListRub) {
            sizeListRub = listeRubriquesRevisees.size();
        }
    }

    /**
     * Builds one mail-merge row whose values line up with the names from getListChampPublipostage
     * for the same width.
     */
    public List<Object> getListPublipostage() {
        List dataRecord = new ArrayList<>();
        dataRecord.add(annee);
        dataRecord.add(dateDebutBail.get());
        dataRecord.add(libTypeIndice);
        // Uses the computed label rather than the libDernierIndice property.
        dataRecord.add(getLibDernierIndice());
        dataRecord.add(getLibNouvelIndice());
        dataRecord.add(libTypeBail.get());
        dataRecord.add(trimestre);
        dataRecord.add(valeurDernierIndice);
        dataRecord.add(valeurNouvelIndice);
        dataRecord.add(getTotal());
        dataRecord.add(periodeQuittancementTypeBail);
        // Tenant and lot must be non-null here; company values come from
        // SocieteController.getMySociete().
        for (Object obj : leLocataire.get().getListPublipostage()) {
            dataRecord.add(obj);
        }
        for (Object obj : leLot.get().getListPublipostage()) {
            dataRecord.add(obj);
        }
        for (Object obj : SocieteController.getMySociete().getListPublipostage()) {
            dataRecord.add(obj);
        }
        // Slots past the end of the rubric list get four empty strings, so each row has exactly
        // sizeListRub times four rubric cells. For example, 3 rubrics with width 5 leave slots 4
        // and 5 blank. Rubrics beyond the width are not written.
        for (int i = 0; i < sizeListRub; i++) {
            if (i >= listeRubriquesRevisees.size()) {
                dataRecord.add("");
                dataRecord.add("");
                dataRecord.add("");
                dataRecord.add("");
            } else {
                RubriqueRevisee rub = listeRubriquesRevisees.get(i);
                dataRecord.add(rub.getNumProp());
                dataRecord.add(rub.getLibProp());
                // The current value fills the AncienneValeur column and the revised value fills
                // NouvelleValeur.
                dataRecord.add(rub.getValeurRub());
                dataRecord.add(rub.getNouvelleValeurRub());
            }
        }

        return dataRecord;

    }
}
