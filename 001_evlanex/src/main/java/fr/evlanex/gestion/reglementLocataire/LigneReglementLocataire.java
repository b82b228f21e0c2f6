/*
 * Holds one allocation of a règlement: the amount assigned, the quittance line (a LigneAppel) it
 * pays, and the règlement it belongs to. It is a plain holder with no checks;
 * LigneReglementLocataireDAO stores these three values as LRE_MONTANTPAYE, LQU_NUM and REG_NUM.
 */
package fr.evlanex.gestion.reglementLocataire;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.appelLoyer.LigneAppel;

public class LigneReglementLocataire
{

    /**
     * Part of the règlement applied to this line, stored as LRE_MONTANTPAYE.
     */
    private BigDecimalCompta montantAffecte;
    /**
     * When read back through getListeObjBy, only its number and rubrique are filled.
     */
    private LigneAppel laLigneQuittance;
    private ReglementLocataire leReglement;

    //Constructors
    public LigneReglementLocataire()
    {
    }

    public LigneReglementLocataire(BigDecimalCompta montantAffecte, LigneAppel laLigneQuittance, ReglementLocataire leReglement)
    {
        this.montantAffecte = montantAffecte;
        this.laLigneQuittance = laLigneQuittance;
        this.leReglement = leReglement;
    }

    //Getters & Setters
    public BigDecimalCompta getMontantAffecte()
    {
        return montantAffecte;
    }

    public void setMontantAffecte(BigDecimalCompta montantAffecte)
    {
        this.montantAffecte = montantAffecte;
    }

    public LigneAppel getLaLigneQuittance()
    {
        return laLigneQuittance;
    }

    public void setLaLigneQuittance(LigneAppel laLigneQuittance)
    {
        this.laLigneQuittance = laLigneQuittance;
    }

    public ReglementLocataire getLeReglement()
    {
        return leReglement;
    }

    public void setLeReglement(ReglementLocataire leReglement)
    {
        this.leReglement = leReglement;
    }

}
