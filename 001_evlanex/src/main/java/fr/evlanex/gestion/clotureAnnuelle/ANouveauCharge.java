package fr.evlanex.gestion.clotureAnnuelle;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.time.Year;

/**
 * One carried-forward charge row of T_ANOUVEAUCHARGE_ANC, linking a tenant and a rubrique. num
 * holds ANC_NUM and stays 0 until create reads back the generated key.
 */
public class ANouveauCharge {
    private int num;
    /**
     * Boxed, so it is null until set or loaded. The DAO update unboxes it, so it must be set
     * before updating.
     */
    private Boolean utilisee;
    /**
     * Stored in ANC_ANNEE as the plain int year value.
     */
    private Year annee;
    private BigDecimalCompta montant;
    private Rubrique rubrique;
    private Locataire locataire;

    /**
     * @return the num
     */
    public int getNum() {
        return num;
    }

    /**
     * @param num the num to set
     */
    public void setNum(int num) {
        this.num = num;
    }

    /**
     * @return the utilisee
     */
    public Boolean getUtilisee() {
        return utilisee;
    }

    /**
     * @param utilisee the utilisee to set
     */
    public void setUtilisee(Boolean utilisee) {
        this.utilisee = utilisee;
    }

    /**
     * @return the annee
     */
    public Year getAnnee() {
        return annee;
    }

    /**
     * @param annee the annee to set
     */
    public void setAnnee(Year annee) {
        this.annee = annee;
    }

    /**
     * @return the montant
     */
    public BigDecimalCompta getMontant() {
        return montant;
    }

    /**
     * @param montant the montant to set
     */
    public void setMontant(BigDecimalCompta montant) {
        this.montant = montant;
    }

    /**
     * @return the rubrique
     */
    public Rubrique getRubrique() {
        return rubrique;
    }

    /**
     * @param rubrique the rubrique to set
     */
    public void setRubrique(Rubrique rubrique) {
        this.rubrique = rubrique;
    }

    /**
     * @return the locataire
     */
    public Locataire getLocataire() {
        return locataire;
    }

    /**
     * @param locataire the locataire to set
     */
    public void setLocataire(Locataire locataire) {
        this.locataire = locataire;
    }

}
