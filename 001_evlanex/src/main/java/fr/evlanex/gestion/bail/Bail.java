/*
 * Holds one lease: its signature, start, end and reminder dates, whether the exit inventory was
 * conforming, its lease type, and a JavaFX boolean property for selection. The date setters
 * replace a null argument with a default, either UtilForm.DATEMIN, UtilForm.DATEMAX or today, so
 * dates given through setters are never null. The two constructors assign their dates directly,
 * though. getListPublipostage builds the mail-merge values, and the static
 * getListChampPublipostage builds the field names in the same order, so the two lists line up by
 * position.
 */
package fr.evlanex.gestion.bail;

import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.parametre.TypeBail;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;

public class Bail {
    private int num;
    private LocalDate dateSignature;
    private LocalDate dateDebut;
    /**
     * Neither constructor sets this field, so it stays null until setDateRelance is called;
     * BailDAO.create and update pass it to Date.valueOf, which needs a non-null value.
     */
    private LocalDate dateRelance;
    private LocalDate dateFin;
    private boolean edlSortieConforme;
    private TypeBail leTypeBail;
    /**
     * Starts as true in both constructors and is exposed through selectedPropProperty so that it
     * can be bound.
     */
    private SimpleBooleanProperty selectedProp;
    /**
     * Static, so it is shared by every instance and replaced by a new list on each
     * getListChampPublipostage call.
     */
    private static List<Object> listChampPubli;


    public Bail() {
        this.selectedProp = new SimpleBooleanProperty(true);
    }

    /**
     * Dates passed here skip the null replacement done by the setters, so a null argument stays
     * null.
     */
    public Bail(int num, LocalDate dateSignature, LocalDate dateDebut, LocalDate dateFin, boolean edlSortieConforme, TypeBail leTypeBail) {
        this.num = num;
        this.dateSignature = dateSignature;
        this.dateDebut = dateDebut;
        this.dateFin = dateFin;
        this.edlSortieConforme = edlSortieConforme;
        this.leTypeBail = leTypeBail;
        this.selectedProp = new SimpleBooleanProperty(true);
    }

    public int getNum() {
        return num;
    }

    public boolean isSelectedProp() {
        return this.selectedProp.get();
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setDateRelance(LocalDate relance) {
        if (relance != null) {
            this.dateRelance = relance;
        } else {
            // A missing reminder date becomes UtilForm.DATEMAX, so the stored value is never null.
            this.dateRelance = UtilForm.DATEMAX;
        }
    }

    public LocalDate getDateRelance() {
        return dateRelance;
    }

    public void setSelectedProp(boolean selected) {
        this.selectedProp.set(selected);
    }

    public LocalDate getDateSignature() {
        return dateSignature;
    }

    public SimpleBooleanProperty selectedPropProperty() {
        return this.selectedProp;
    }

    public void setDateSignature(LocalDate dateSignature) {
        if (dateSignature != null) {
            this.dateSignature = dateSignature;
        } else {
            this.dateSignature = UtilForm.DATEMIN;
        }
    }

    public LocalDate getDateDebut() {
        return dateDebut;
    }

    public void setDateDebut(LocalDate dateDebut) {
        if (dateDebut != null) {
            this.dateDebut = dateDebut;
        } else {
            // A null start date becomes the current date at the moment of the call.
            this.dateDebut = LocalDate.now();
        }
    }

    public LocalDate getDateFin() {
        return dateFin;
    }

    public void setDateFin(LocalDate dateFin) {
        if (dateFin != null) {
            this.dateFin = dateFin;
        } else {
            this.dateFin = UtilForm.DATEMAX;
        }
    }

    public boolean isEdlSortieConforme() {
        return edlSortieConforme;
    }

    /**
     * Gives 1 or 0 for the integer column BAI_EDLSORTIECONFORME that BailDAO binds.
     */
    public int isEdlSortieConformeInt() {
        return this.edlSortieConforme ? 1 : 0;
    }

    public void setEdlSortieConforme(boolean edlSortieConforme) {
        this.edlSortieConforme = edlSortieConforme;
    }

    public TypeBail getLeTypeBail() {
        return leTypeBail;
    }

    public void setLeTypeBail(TypeBail leTypeBail) {
        this.leTypeBail = leTypeBail;
    }

    /* PUBLIPOSTAGE */
    public List<Object> getListPublipostage() {
        // The order (signature, start, end, then the type's values) must match
        // getListChampPublipostage position by position; the reminder date and the exit flag are
        // not included.
        List dataRecord = new ArrayList<>();
        dataRecord.add(UtilForm.convertDateToStringStandardFormat(this.getDateSignature()));
        dataRecord.add(UtilForm.convertDateToStringStandardFormat(this.getDateDebut()));
        dataRecord.add(UtilForm.convertDateToStringStandardFormat(this.getDateFin()));

        // Requires leTypeBail to be set, otherwise this loop cannot run.
        for (Object obj : this.leTypeBail.getListPublipostage()) {
            dataRecord.add(obj);
        }
        return dataRecord;
    }

    /* static */
    public static List<Object> getListChampPublipostage(String prefixe) {
        Object[] arrayChampPubli = new Object[]{
                (prefixe + "BAI_DateSignature"),
                (prefixe + "BAI_DateDebut"),
                (prefixe + "BAI_DateFin"),
        };
        // Copied into a LinkedList because the list from Arrays.asList has a fixed size and would
        // reject the adds below.
        listChampPubli = new LinkedList<>(Arrays.asList(arrayChampPubli));

        // Type fields are requested with an empty prefix, so only the three lease names carry
        // prefixe; for example "X_" gives "X_BAI_DateSignature" followed by the unprefixed type
        // names.
        for (Object obj : TypeBail.getListChampPublipostage("")) {
            listChampPubli.add(obj);
        }
        return listChampPubli;
    }
}
