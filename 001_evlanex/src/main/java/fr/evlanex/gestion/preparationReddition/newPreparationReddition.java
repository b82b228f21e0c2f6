/*
 * Serves as the top-level container of one statement preparation: its number, a validation flag
 * and a date, over a list of newReddition entries.
 */
package fr.evlanex.gestion.preparationReddition;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class newPreparationReddition implements Serializable{

    private int num;
    private Boolean valide;
    private LocalDate date;
    private List<newReddition> listeReddition = new ArrayList<>();

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public Boolean getValide() {
        return valide;
    }

    public void setValide(Boolean valide) {
        this.valide = valide;
    }

    /**
     * A new preparation starts unvalidated and dated today from the system clock, and the setters
     * can overwrite both.
     */
    public newPreparationReddition() {
        this.valide = false;
        this.date = LocalDate.now();
    }

    public List<newReddition> getListeReddition() {
        return listeReddition;
    }

    public void setListeReddition(List<newReddition> listeReddition) {
        this.listeReddition = listeReddition;
    }

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }
}
