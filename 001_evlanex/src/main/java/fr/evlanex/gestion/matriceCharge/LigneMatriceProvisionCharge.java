/*
 * Holds one provision line of the charge matrix: a number, label, amount, rubric type and links to
 * a charge regularisation and a rubric, with plain getters and setters. The manual-entry flag is
 * kept in a JavaFX boolean property so that UI bindings can follow it, and the plain accessors
 * read and write that same property.
 */
package fr.evlanex.gestion.matriceCharge;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.regularisationDeCharge.RegularisationDeCharge;
import fr.evlanex.gestion.rubrique.Rubrique;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * Ligne de provision de charge de la Matrice de charges.
 */
public class LigneMatriceProvisionCharge {
    private int num;
    private String libelle;
    private BigDecimalCompta montant;
    private String typeRubrique;
    /**
     * Starts false, so a new line counts as not manually entered and the inverted binding starts
     * true.
     */
    private SimpleBooleanProperty saisieManuelle = new SimpleBooleanProperty(false);

    private RegularisationDeCharge regularisationDeCharge;
    private Rubrique rubrique;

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

    public BigDecimalCompta getMontant() {
        return montant;
    }

    public void setMontant(BigDecimalCompta montant) {
        this.montant = montant;
    }

    public String getTypeRubrique() {
        return typeRubrique;
    }

    public void setTypeRubrique(String typeRubrique) {
        this.typeRubrique = typeRubrique;
    }

    public RegularisationDeCharge getRegularisationDeCharge() {
        return regularisationDeCharge;
    }

    public void setRegularisationDeCharge(RegularisationDeCharge regularisationDeCharge) {
        this.regularisationDeCharge = regularisationDeCharge;
    }

    public Rubrique getRubrique() {
        return rubrique;
    }

    public void setRubrique(Rubrique rubrique) {
        this.rubrique = rubrique;
    }

    /**
     * Gives the raw flag, which is the opposite of what saisieManuelleProperty exposes.
     */
    public boolean isSaisieManuelle() {
        return saisieManuelle.get();
    }

    // Retourne la négation de la saisie manuelle
    public BooleanBinding saisieManuelleProperty() {
        // Each call builds a new binding that follows every change made through setSaisieManuelle;
        // for example, setSaisieManuelle(true) turns it false.
        return saisieManuelle.not();
    }

    public void setSaisieManuelle(boolean saisieManuelle) {
        this.saisieManuelle.set(saisieManuelle);
    }

    @Override
    public String toString() {
        // The flag is printed through the property's own toString, not as a bare true or false.
        return "LigneMatriceProvisionCharge{" +
                "num=" + num +
                ", libelle='" + libelle + '\'' +
                ", montant=" + montant +
                ", typeRubrique='" + typeRubrique + '\'' +
                ", saisieManuelle=" + saisieManuelle +
                ", regularisationDeCharge=" + regularisationDeCharge +
                ", rubrique=" + rubrique +
                '}';
    }
}
