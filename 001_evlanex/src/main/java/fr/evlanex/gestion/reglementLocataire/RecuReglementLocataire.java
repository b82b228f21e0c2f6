/*
 * Holds what a settlement receipt needs: tenant, lot, a period given as two strings, the amount, a
 * settlement number and the payment type. It is a plain mutable bean with a no-argument
 * constructor, so every field stays null or zero until its setter runs. The amount is kept twice,
 * as a BigDecimalCompta and as text, and nothing in the class keeps the two in step.
 */
package fr.evlanex.gestion.reglementLocataire;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.TypePaiement;

public class RecuReglementLocataire {

    private Locataire locataire;
    private Lot lot;

    /**
     * The period bounds are kept as text; nothing parses them or checks that dateDebut comes
     * before dateFin.
     */
    private String dateDebut;
    private String dateFin;

    private BigDecimalCompta montant;
    /**
     * Set only through setStrMontant; setMontant leaves it unchanged, so a caller that changes the
     * amount has to fill both.
     */
    private String strMontant;

    private int numReglement;

    private TypePaiement typePaiement;

    public RecuReglementLocataire() {
    }

    public Locataire getLocataire() {
        return locataire;
    }

    public void setLocataire(Locataire locataire) {
        this.locataire = locataire;
    }

    public Lot getLot() {
        return lot;
    }

    public void setLot(Lot lot) {
        this.lot = lot;
    }

    public BigDecimalCompta getMontant() {
        return montant;
    }

    public void setMontant(BigDecimalCompta montant) {
        this.montant = montant;
    }

    public String getStrMontant() {
        return strMontant;
    }

    public void setStrMontant(String strMontant) {
        this.strMontant = strMontant;
    }

    public int getNumReglement() {
        return numReglement;
    }

    public void setNumReglement(int numReglement) {
        this.numReglement = numReglement;
    }

    public String getDateDebut() {
        return dateDebut;
    }

    public void setDateDebut(String dateDebut) {
        this.dateDebut = dateDebut;
    }

    public String getDateFin() {
        return dateFin;
    }

    public void setDateFin(String dateFin) {
        this.dateFin = dateFin;
    }

    public TypePaiement getTypePaiement() {
        return typePaiement;
    }

    public void setTypePaiement(TypePaiement typePaiement) {
        this.typePaiement = typePaiement;
    }
}
