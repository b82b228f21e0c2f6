/*
 * Holds one charge line of a matrix: an entered amount, a calculated amount, a charge type, a
 * linked regularisation and a prorata flag. The flag is kept in a JavaFX boolean property so a
 * table cell can bind to it, while the other fields are plain values.
 */
package fr.evlanex.gestion.matriceCharge;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.parametre.TypeCharge;
import fr.evlanex.gestion.regularisationDeCharge.RegularisationDeCharge;

import javafx.beans.property.SimpleBooleanProperty;

public class LigneMatriceCharge {

    private int num;
    /**
     * Both selectedProperty and prorataProperty return this same object, so a binding through
     * either one changes what isProrata reads.
     */
    private SimpleBooleanProperty prorata;
    private BigDecimalCompta montantSaisi;
    private BigDecimalCompta montantCalcule;
    private TypeCharge typeCharge;
    private RegularisationDeCharge regularisationDeCharge;

    /**
     * Only prorata is set here (false); num stays 0 and the amounts and references stay null until
     * their setters run.
     */
    public LigneMatriceCharge() {
        this.prorata = new SimpleBooleanProperty(false);
    }

    /**
     * The Boolean argument is unboxed when the property is built, so passing null throws a
     * NullPointerException; num is left at 0.
     */
    public LigneMatriceCharge(BigDecimalCompta montantSaisi, BigDecimalCompta montantCalcule, TypeCharge typeCharge, RegularisationDeCharge regularisationDeCharge, Boolean prorata) {
        super();
        this.montantSaisi = montantSaisi;
        this.montantCalcule = montantCalcule;
        this.typeCharge = typeCharge;
        this.regularisationDeCharge = regularisationDeCharge;
        this.prorata = new SimpleBooleanProperty(prorata);
    }

    /**
     * Returns the prorata property itself, not a copy, so it is the same object prorataProperty
     * gives back.
     */
    public SimpleBooleanProperty selectedProperty() {
        return prorata;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isProrata() {
        return this.prorata.get();
    }

    public void setProrata(boolean prorata) {
        this.prorata.set(prorata);
    }

    public BigDecimalCompta getMontantSaisi() {
        return montantSaisi;
    }

    public void setMontantSaisi(BigDecimalCompta montantSaisi) {
        this.montantSaisi = montantSaisi;
    }

    public BigDecimalCompta getMontantCalcule() {
        return montantCalcule;
    }

    public void setMontantCalcule(BigDecimalCompta montantCalcule) {
        this.montantCalcule = montantCalcule;
    }

    public SimpleBooleanProperty prorataProperty() {
        return this.prorata;
    }

    public TypeCharge getTypeCharge() {
        return typeCharge;
    }

    public void setTypeCharge(TypeCharge typeCharge) {
        this.typeCharge = typeCharge;
    }

    public RegularisationDeCharge getRegularisationDeCharge() {
        return regularisationDeCharge;
    }

    public void setRegularisationDeCharge(RegularisationDeCharge regularisationDeCharge) {
        this.regularisationDeCharge = regularisationDeCharge;
    }

    @Override
    public String toString() {
        // Concatenating prorata prints the property object's text rather than a bare true or
        // false.
        return "LigneMatriceCharge{" + "num=" + num + ", prorata=" + prorata + ", montantSaisi=" + montantSaisi + ", montantCalcule=" + montantCalcule + ", typeCharge=" + typeCharge + ", regularisationDeCharge=" + regularisationDeCharge + '}';
    }

}
