/*
 * Holds one reminder-history entry: its number, type and date, the attestation it concerns, and a
 * selection flag for list views. HistoriqueRelanceDAO builds these objects, filling the number,
 * date and type from a join and loading the attestation separately.
 */
package fr.evlanex.gestion.relances;

import fr.evlanex.gestion.attestation.Attestation;

import java.time.LocalDate;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;

public class HistoriqueRelance {


    private int num;
    private TypeHistoriqueRelance typeHistoriqueRelance;
    private LocalDate date;
    private Attestation attestation;
    /**
     * Backs a checkbox column; getSelected, setSelected and selectedProperty follow the JavaFX
     * property naming pattern, so a cell bound to "selected" can read and write the flag.
     */
    private SimpleBooleanProperty selectedProperty = new SimpleBooleanProperty(false);
    private static List<Object> listChampPubli;

    public boolean getSelected() {
        return selectedProperty.get();
    }

    public void setSelected(Boolean selected) {
        selectedProperty.set(selected);
    }

    public SimpleBooleanProperty selectedProperty() {
        return selectedProperty;
    }

    /**
     * @return the num
     */
    public int getNum() {
        return num;
    }

    /**
     * @param attestation
     */
    public void setAttestation(Attestation attestation) {
        this.attestation = attestation;
    }

    /**
     * @return the attestation
     */
    public Attestation getAttestation() {
        return attestation;
    }

    /**
     * @return the date
     */
    public LocalDate getDate() {
        return date;
    }

    /**
     * @param date
     */
    public void setDate(LocalDate date) {
        this.date = date;
    }


    /**
     * @param num the num to set
     */
    public void setNum(int num) {
        this.num = num;
    }


    /**
     * @return the typeHistoriqueRelance
     */
    public TypeHistoriqueRelance getTypeHistoriqueRelance() {
        return typeHistoriqueRelance;
    }

    /**
     * @param typeHistoriqueRelance the typeHistoriqueRelance to set
     */
    public void setTypeHistoriqueRelance(TypeHistoriqueRelance typeHistoriqueRelance) {
        this.typeHistoriqueRelance = typeHistoriqueRelance;
    }

    /**
     * Equality is by identity, and the constant hash stays consistent with it: two entries with
     * the same number remain different keys, and every instance falls into the same hash bucket.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return -1;
    }


    /**
     * @return null
     */
    public List<Object> getListPublipostage() {
        return null;
    }

    /**
     * @param prefixe
     * @return null
     */
    public static List<Object> getListChampPublipostage(String prefixe) {
        return null;
    }

}
