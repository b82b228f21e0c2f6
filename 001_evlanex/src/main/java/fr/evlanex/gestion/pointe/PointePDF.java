/*
 * Holds one calculation's results as two Pointe lists: listeMontant fills the result table and the
 * amounts CSV, listeDate the dates CSV, and the PDF receives both.
 */
package fr.evlanex.gestion.pointe;

import java.util.List;

public class PointePDF {

    private List<Pointe> listeMontant;
    private List<Pointe> listeDate;

    public List<Pointe> getListeMontant() {
        return listeMontant;
    }

    public void setListeMontant(List<Pointe> listeMontant) {
        this.listeMontant = listeMontant;
    }

    public List<Pointe> getListeDate() {
        return listeDate;
    }

    public void setListeDate(List<Pointe> listeDate) {
        this.listeDate = listeDate;
    }
}
