/*
 * Groups one owner with the lots kept for him in the report and a total that is set separately;
 * nothing in this class sums the lots.
 */
package fr.evlanex.gestion.reddition;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.util.ArrayList;
import java.util.List;

/**
 * Un propriétaire de l'édition historique des redditions (rapport EditionHistoriqueReddition) :
 * ses lots retenus et leur total.
 */
public class EditionHistorique {

    private Proprietaire proprietaire;
    /**
     * Created empty and handed out live by getRedditionLot, so callers fill it in place; there is
     * no setter for it.
     */
    private List<RedditionLot> redditionLot = new ArrayList<>();
    private BigDecimalCompta total;

    public Proprietaire getProprietaire() {
        return proprietaire;
    }

    public void setProprietaire(Proprietaire proprietaire) {
        this.proprietaire = proprietaire;
    }

    public List<RedditionLot> getRedditionLot() {
        return redditionLot;
    }

    public BigDecimalCompta getTotal() {
        return total;
    }

    public void setTotal(BigDecimalCompta total) {
        this.total = total;
    }
}
