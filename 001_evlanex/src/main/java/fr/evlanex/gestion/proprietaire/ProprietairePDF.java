/*
 * Groups one owner with a list of other Proprietaire objects and a list of MyIdentifiant entries,
 * as a plain holder with no logic of its own. Each field stays null until its setter runs, and the
 * setters store the given lists themselves rather than copies.
 */
package fr.evlanex.gestion.proprietaire;

import fr.evlanex.app.tools.MyIdentifiant;

import java.util.List;

public class ProprietairePDF {
    private List<Proprietaire> listeIndivisaires;
    private List<MyIdentifiant> listeLocataires;
    private Proprietaire proprietaire;
    
    public List<Proprietaire> getListeIndivisaires() {
        return listeIndivisaires;
    }

    public void setListeIndivisaires(List<Proprietaire> listeIndivisaires) {
        this.listeIndivisaires = listeIndivisaires;
    }

    public List<MyIdentifiant> getListeLocataires() {
        return listeLocataires;
    }

    public void setListeLocataires(List<MyIdentifiant> listeLocataires) {
        this.listeLocataires = listeLocataires;
    }

    public Proprietaire getProprietaire() {
        return proprietaire;
    }

    public void setProprietaire(Proprietaire proprietaire) {
        this.proprietaire = proprietaire;
    }

}
