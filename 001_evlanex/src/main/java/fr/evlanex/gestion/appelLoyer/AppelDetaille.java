/*
 * Extends Appel with the Proprietaire the call relates to, so that a call can carry its owner
 * along with it. The full constructor hands every Appel argument to the superclass and keeps only
 * the owner itself, while the no-argument constructor gives the call a fresh montant property. The
 * overridden accessors for lot, previous-balance date, print date and libelle read and write the
 * inherited fields directly instead of going through the superclass methods.
 */
package fr.evlanex.gestion.appelLoyer;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.time.LocalDate;
import java.util.ArrayList;

import javafx.beans.property.SimpleObjectProperty;

public class AppelDetaille extends Appel {

    /**
     * Owner of the call; it stays null after the no-argument constructor until setProprietaire is
     * called.
     */
    private Proprietaire proprietaire;

    public AppelDetaille() {
        super();
        // Assigns the inherited montant field a new SimpleObjectProperty, whose value is null
        // until an amount is set.
        this.montant = new SimpleObjectProperty<>();
    }

    /**
     * @param num
     * @param locataire
     * @param dateDebut
     * @param dateFin
     * @param estReviseAuto
     * @param estReglee
     * @param montant
     * @param dateSoldeAnterieur
     * @param montantSoldeAnterieur
     * @param montantSoldeApresAppel
     * @param dateImpression
     * @param libelle
     * @param lot
     * @param lesLignesAppel
     * @param proprietaire
     */
    public AppelDetaille(int num, Locataire locataire, LocalDate dateDebut, LocalDate dateFin, Boolean estReviseAuto,
            int estReglee, BigDecimalCompta montant, LocalDate dateSoldeAnterieur, BigDecimalCompta montantSoldeAnterieur,
            BigDecimalCompta montantSoldeApresAppel, LocalDate dateImpression, String libelle, Lot lot,
            ArrayList<LigneAppel> lesLignesAppel, Proprietaire proprietaire) {
        // The first fourteen of the fifteen arguments go to Appel's constructor in the same order;
        // proprietaire is stored afterwards.
        super(num, locataire, dateDebut, dateFin, estReviseAuto, estReglee, montant, dateSoldeAnterieur, montantSoldeAnterieur,
                montantSoldeApresAppel, dateImpression, libelle, lot, lesLignesAppel);
        this.proprietaire = proprietaire;
    }

    /**
     * @return the proprietaire
     */
    public Proprietaire getProprietaire() {
        return proprietaire;
    }

    /**
     * @param proprietaire the proprietaire to set
     */
    public void setProprietaire(Proprietaire proprietaire) {
        this.proprietaire = proprietaire;
    }

    @Override
    public Lot getLot() {
        return lot;
    }

    @Override
    public void setLot(Lot lot) {
        this.lot = lot;
    }

    @Override
    public LocalDate getDateSoldeAnterieur() {
        return dateSoldeAnterieur;
    }

    @Override
    public void setDateSoldeAnterieur(LocalDate dateSoldeAnterieur) {
        this.dateSoldeAnterieur = dateSoldeAnterieur;
    }

    @Override
    public LocalDate getDateImpression() {
        return dateImpression;
    }

    @Override
    public void setDateImpression(LocalDate dateImpression) {
        this.dateImpression = dateImpression;
    }

    @Override
    public String getLibelle() {
        return libelle;
    }

    @Override
    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

}
