package fr.evlanex.gestion.reddition;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.util.ArrayList;
import java.util.List;

/**
 * Une rubrique de l'édition historique des redditions : les lignes de reddition d'un lot portant le
 * libellé de la rubrique, et leur total (recettes moins dépenses).
 */
public class RedditionRubrique {

    private Rubrique rubrique;
    private List<oldLigneReddition> ligneReddition = new ArrayList<>();
    private BigDecimalCompta total;

    public Rubrique getRubrique() {
        return rubrique;
    }

    public void setRubrique(Rubrique rubrique) {
        this.rubrique = rubrique;
    }

    public List<oldLigneReddition> getLigneReddition() {
        return ligneReddition;
    }

    public BigDecimalCompta getTotal() {
        return total;
    }

    public void setTotal(BigDecimalCompta total) {
        this.total = total;
    }
}
