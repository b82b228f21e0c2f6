/*
 * Extends newLigneReddition into a settlement line, adding a rubrique and the numbers of the
 * settlements behind it. Equality and hash code depend only on the rubrique, so two lines with the
 * same rubrique are equal whatever their amounts. This affects List.contains and hash-based
 * collections.
 */
package fr.evlanex.gestion.preparationReddition;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class newLigneRedditionReglement extends newLigneReddition {
    private Rubrique rubrique;
    /**
     * Holds the settlement numbers in the order they were added. clone copies them one by one into
     * a fresh list.
     */
    private List<Integer> listeReglements = new ArrayList<>();

    public Rubrique getRubrique() {
        return rubrique;
    }

    public void setRubrique(Rubrique rubrique) {
        this.rubrique = rubrique;
    }

    public List<Integer> getListeReglements() {
        return listeReglements;
    }

    public void setListeReglements(List<Integer> listeReglements) {
        this.listeReglements = listeReglements;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        newLigneRedditionReglement that = (newLigneRedditionReglement) o;
        return Objects.equals(rubrique, that.rubrique);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(rubrique);
    }

    @Override
    public String toString() {
        return "newLigneRedditionReglement{" +
                "rubrique=" + rubrique +
                '}';
    }

    @Override
    public newLigneRedditionReglement clone() {
        newLigneRedditionReglement ligne = new newLigneRedditionReglement();
        ligne.setLibelle(getLibelle());
        ligne.setDate(getDate());
        ligne.setDateFin(getDateFin());
        ligne.setNumObjCible(getNumObjCible());
        ligne.setMontantDepense(new BigDecimalCompta(getMontantDepense()));
        ligne.setMontantHono(new BigDecimalCompta(getMontantHono()));
        ligne.setMontantRecette(new BigDecimalCompta(getMontantRecette()));
        //Rubrique
        ligne.setRubrique(rubrique);

        //Reglements
        for (Integer regNum : listeReglements) {
            ligne.getListeReglements().add(regNum);
        }

        return ligne;
    }
}
