/*
 * One rental income line for an owner, a lot, a year and a tax code, holding separate expense and
 * receipt amounts. getMontant derives a single non-negative amount from the two,
 * getMontantAffichage rounds it to whole units, and toString combines that rounded value with the
 * label.
 */
package fr.evlanex.gestion.revenusFonciers;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.rubrique.CodeImpot;

import java.math.BigInteger;
import java.math.RoundingMode;
import java.time.Year;

public class LigneRevenusFonciers {

    private BigDecimalCompta montantDepense;
    private BigDecimalCompta montantRecette;
    private Proprietaire proprietaire;
    public Proprietaire getProprietaire() {
		return proprietaire;
	}

	public void setProprietaire(Proprietaire proprietaire) {
		this.proprietaire = proprietaire;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public CodeImpot getCodeImpot() {
		return codeImpot;
	}

	public void setCodeImpot(CodeImpot codeImpot) {
		this.codeImpot = codeImpot;
	}

	private Lot lot;
    private Year annee;
    private int num;
    private String libelle;
    private CodeImpot codeImpot;

    public LigneRevenusFonciers() {
        // Both amounts start at zero.
        montantDepense = new BigDecimalCompta(0.0);
        montantRecette = new BigDecimalCompta(0.0);
        }

    public BigDecimalCompta getMontantDepense() {
        return montantDepense;
    }

    public void setMontantDepense(BigDecimalCompta montantDepense) {
        this.montantDepense = montantDepense;
    }

    public BigDecimalCompta getMontantRecette() {
        return montantRecette;
    }

    public void setMontantRecette(BigDecimalCompta montantRecette) {
        this.montantRecette = montantRecette;
    }

    /**
     * Absolute difference of the two amounts, so the sign is lost: receipts 1200.50 and expenses
     * 300.25 give 900.25, and the reverse gives 900.25 too.
     */
    public BigDecimalCompta getMontant() {
        return new BigDecimalCompta(montantRecette.subtract(montantDepense).abs());
    }

    public BigInteger getMontantAffichage() {
        // Rounds half up to scale 0, so 900.25 becomes 900 and 900.50 becomes 901, and the rounded
        // value's text is then parsed into a BigInteger.
        return new BigInteger(getMontant().setScale(0, RoundingMode.HALF_UP).toString());
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public Lot getLot() {
        return lot;
    }

    public void setLot(Lot lot) {
        this.lot = lot;
    }

    public Year getAnnee() {
        return annee;
    }

    public void setAnnee(Year annee) {
        this.annee = annee;
    }

    @Override
    public String toString() {
        // Label and rounded amount joined by a space; a null label prints as the word null.
        return (libelle + " " +  getMontantAffichage());
    }

}
