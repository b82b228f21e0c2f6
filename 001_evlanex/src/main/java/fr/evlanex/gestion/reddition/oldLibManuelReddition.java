/*
 * Holds one manually entered statement label: an owner, an amount and a text, each kept in a
 * JavaFX property. The plain getters and setters read and write through those properties; the
 * properties themselves are not exposed. The no-argument constructor leaves all three values null.
 */
package fr.evlanex.gestion.reddition;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;

public class oldLibManuelReddition {
    
    private SimpleObjectProperty<Proprietaire> leProprietaire;
    private SimpleObjectProperty<BigDecimalCompta> leMontant;
    private SimpleStringProperty leLibelle;

    public oldLibManuelReddition() {
        this.leProprietaire = new SimpleObjectProperty();
        this.leMontant = new SimpleObjectProperty();
        this.leLibelle = new SimpleStringProperty();
    }

    /**
     * Wraps each argument in a new property as its initial value; null arguments are kept as null
     * values.
     */
    public oldLibManuelReddition(Proprietaire leProprietaire, BigDecimalCompta leMontant, String leLibelle) {
        this.leProprietaire = new SimpleObjectProperty(leProprietaire);
        this.leMontant = new SimpleObjectProperty(leMontant);
        this.leLibelle = new SimpleStringProperty(leLibelle);
    }

    public Proprietaire getLeProprietaire() {
        return this.leProprietaire.get();
    }

    public void setLeProprietaire(Proprietaire leProprietaire) {
        this.leProprietaire.set(leProprietaire);
    }

    public BigDecimalCompta getLeMontant() {
        return this.leMontant.get();
    }

    public void setLeMontant(BigDecimalCompta leMontant) {
        this.leMontant.set(leMontant);
    }

    public String getLeLibelle() {
        return this.leLibelle.get();
    }

    public void setLeLibelle(String leLibelle) {
        this.leLibelle.set(leLibelle);
    }

    
}
