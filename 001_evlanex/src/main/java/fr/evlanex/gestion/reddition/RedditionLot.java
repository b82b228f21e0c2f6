/*
 * Groups one lot with the rubriques kept for it and a total that is set separately; the class does
 * not compute the total from its rubriques.
 */
package fr.evlanex.gestion.reddition;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.lot.Lot;

import java.util.ArrayList;
import java.util.List;

/**
 * Un lot de l'édition historique des redditions : ses rubriques retenues et leur total.
 */
public class RedditionLot {

    private Lot plot;
    /**
     * Created empty and returned live by getRedditionRubrique, which callers add to directly.
     */
    private List<RedditionRubrique> redditionRubrique = new ArrayList<>();
    private BigDecimalCompta total;

    public Lot getPlot() {
        return plot;
    }

    public void setPlot(Lot plot) {
        this.plot = plot;
    }

    public List<RedditionRubrique> getRedditionRubrique() {
        return redditionRubrique;
    }

    public BigDecimalCompta getTotal() {
        return total;
    }

    public void setTotal(BigDecimalCompta total) {
        this.total = total;
    }
}
