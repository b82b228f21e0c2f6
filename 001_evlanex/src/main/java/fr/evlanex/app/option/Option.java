/*
 * Represents an application option with a number, a label and an active flag, plus a JavaFX
 * boolean property that a table checkbox binds to. Both setActive and setSelected keep the flag
 * and the property in step, so either side can be written.
 */
package fr.evlanex.app.option;

import javafx.beans.property.SimpleBooleanProperty;

public class Option {
    private int num;

    private String libelle;

    private Boolean active;

    /**
     * Starts as false until setActive or setSelected is called.
     */
    private SimpleBooleanProperty selected = new SimpleBooleanProperty(false);

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
        // BooleanProperty.setValue turns null into false, so a null active leaves active null
        // while the property reads false.
        selected.setValue(active);
    }

    /**
     * A null argument becomes false, so after this call active is never null, unlike after
     * setActive.
     */
    public void setSelected(Boolean selected) {
        if (selected == null)
            selected = false;
        this.selected.set(selected);
        this.active = selected;
    }

    public boolean getSelected() {
        return selected.get();
    }

    public SimpleBooleanProperty selectedProperty() {
        return selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Option option = (Option) o;

        if (num != option.num) return false;
        if (!libelle.equals(option.libelle)) return false;
        // Equality goes through the property's value rather than through active.
        return selected.get() == option.selected.get();

    }

    @Override
    public int hashCode() {
        // The hash uses the same fields as equals, so it changes whenever the checkbox state
        // changes.
        int result = num;
        result = 31 * result + libelle.hashCode();
        result = 31 * result + Boolean.hashCode(selected.get());
        return result;
    }

    @Override
    public String toString() {
        return "Option{" +
                "libelle='" + libelle + '\'' +
                ", selected=" + selected +
                '}';
    }
}
