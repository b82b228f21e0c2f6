/*
 * Gathers one owner statement from three sources of lines and derives its expense, income, fee,
 * VAT and net totals from them. The sources are per-lot details, lines from invoices to pay, and
 * lines from entries posted directly in accounting. When isNouveau is true, each amount getter
 * rebuilds its total from those lists, scales it by the owner's indivision percentage and caches
 * it in the matching field; otherwise it returns whatever a setter stored. The TTC and VAT getters
 * are built on getMontantHonoHT, and getMontantAffichage combines three getters into the net
 * figure. getListChampPublipostage and getListPublipostage give field names and values in the same
 * order, so a mail merge can pair them by position.
 */
package fr.evlanex.gestion.preparationReddition;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.FrenchNumberToWords;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;

public class newReddition {

	private int num;
	private Proprietaire proprietaire;
	private String regroupement;
	private Boolean valide;
	private LocalDate date;
	/**
	 * Must be set through setNouveau before any amount getter is called, because the constructor
	 * leaves it null and each getter's if unboxes it.
	 */
	private Boolean isNouveau;


	/**
	 * Per-lot details; their own totals are added to the line totals in every new-format getter.
	 */
	private List<newDetailLotReddition> listeDetailLot;
	private List<newLigneReddition> ligneReddFac;				//ligne reddition issu des factures a payer
	private List<newLigneReddition> ligneReddCompta;            // ligne issu des mouvements saisie directement en comptabilité

	// Propriété pour les checkbox
	protected SimpleBooleanProperty selected;
	protected SimpleBooleanProperty suppSelected;

	/**
	 * Static, so shared by every instance and replaced on each getListChampPublipostage call.
	 */
	private static List<Object> listChampPubli;

	// --------
	// Champs 'utile' pour le publipostage, remplissage, affichage
	// Contient les calculs de montants de la reddition 'nouveau format'
	// --------
	private String libelleCheque;
	/**
	 * Cached totals: recomputed on each getter call in the new format, set only through setters
	 * (for example by clone) otherwise.
	 */
	private BigDecimalCompta montantDepense;
	private BigDecimalCompta montantRecette;
	private BigDecimalCompta montantHonoHT;
	private BigDecimalCompta montantHonoTTC;
	private BigDecimalCompta montantTVA;


	/**
	 * New statements start checked for the table (selected true) and not marked for deletion;
	 * isNouveau, proprietaire and date stay null until set.
	 */
	public newReddition()
	{
		this.listeDetailLot = new ArrayList<>();
		this.ligneReddFac = new ArrayList<>();
		this.ligneReddCompta = new ArrayList<>();
		this.selected =  new SimpleBooleanProperty(true);
		this.suppSelected = new SimpleBooleanProperty(false);
		this.regroupement = "";
		this.valide = false;
		this.libelleCheque = "";
	}


	public int getNum()
	{
		return num;
	}
	public void setNum(int num)
	{
		this.num = num;
	}


	public String getRegroupement()
	{
		return regroupement;
	}
	public void setRegroupement(String regroupement)
	{
		this.regroupement = regroupement;
	}


	public List<newDetailLotReddition> getListeDetailLot()
	{
		return listeDetailLot;
	}
	public void setListeDetailLot(List<newDetailLotReddition> listeDetailLot)
	{
		this.listeDetailLot = listeDetailLot;
	}


	public Proprietaire getProprietaire()
	{
		return proprietaire;
	}
	public void setProprietaire(Proprietaire proprietaire)
	{
		this.proprietaire = proprietaire;
	}


	public List<newLigneReddition> getLigneReddFac()
	{
		return ligneReddFac;
	}
	public void setLigneReddFac(List<newLigneReddition> ligneReddFac)
	{
		this.ligneReddFac = ligneReddFac;
	}


	public List<newLigneReddition> getLigneReddCompta()
	{
		return ligneReddCompta;
	}
	public void setLigneReddCompta(List<newLigneReddition> ligneReddCompta)
	{
		this.ligneReddCompta = ligneReddCompta;
	}


	public String getLibelleCheque()
	{
		return libelleCheque;
	}
	public void setLibelleCheque(String libelleCheque)
	{
		this.libelleCheque = libelleCheque;
	}


	public Boolean getNouveau()
	{
		return isNouveau;
	}
	public void setNouveau(Boolean nouveau)
	{
		isNouveau = nouveau;
	}


	public LocalDate getDate()
	{
		return date;
	}
	public void setDate(LocalDate date)
	{
		this.date = date;
	}


	/**
	 * Adds the expense of both line lists and of every lot detail, then applies the owner's share:
	 * total × percentage / 100, rounded up to 6 decimals. Example: lines of 600 and 400 with a 50
	 * percentage give 1000 × 50 / 100 = 500.000000. Needs a non-null proprietaire in the new
	 * format.
	 */
	public BigDecimalCompta getMontantDepense()
	{
		if (isNouveau)
		{
			BigDecimalCompta montant = new BigDecimalCompta(BigDecimal.ZERO);

			for (newLigneReddition ligne : getLigneReddFac())
			{
				montant = montant.add(ligne.getMontantDepense());
			}

			for (newLigneReddition ligne : getLigneReddCompta())
			{
				montant = montant.add(ligne.getMontantDepense());
			}

			for (newDetailLotReddition detail : listeDetailLot)
			{
				montant = montant.add(detail.getMontantDepense());
			}

			montantDepense = montant;

			BigDecimalCompta pourcent = new BigDecimalCompta(proprietaire.getPourcentageIndivision());
			// ROUND_UP rounds away from zero at the sixth decimal, so 1 × 33.3333333 / 100 =
			// 0.333333333 becomes 0.333334.
			montantDepense = new BigDecimalCompta(montant.multiply(pourcent).divide(BigDecimalCompta.cent, 6, BigDecimal.ROUND_UP));

		}
		return montantDepense;
	}


	/**
	 * Same scheme as getMontantDepense applied to income: sum of the three sources, times the
	 * indivision percentage, divided by 100, rounded up to 6 decimals.
	 */
	public BigDecimalCompta getMontantRecette()
	{
		if (isNouveau)
		{
			BigDecimalCompta montant = new BigDecimalCompta(BigDecimal.ZERO);

			for (newLigneReddition ligne : getLigneReddFac())
			{
				montant = montant.add(ligne.getMontantRecette());
			}

			for (newLigneReddition ligne : getLigneReddCompta())
			{
				montant = montant.add(ligne.getMontantRecette());
			}

			for (newDetailLotReddition detail : listeDetailLot)
			{
				montant = montant.add(detail.getMontantRecette());
			}

			montantRecette = montant;

			BigDecimalCompta pourcent = new BigDecimalCompta(proprietaire.getPourcentageIndivision());
			montantRecette = new BigDecimalCompta(montant.multiply(pourcent).divide(BigDecimalCompta.cent, 6, BigDecimal.ROUND_UP));
		}
		return montantRecette;
	}


	// retourne le total des factures
	public BigDecimalCompta getMontantFacture()
	{
		// Total of invoices only: invoice-line expenses plus each lot's invoice amount, with no
		// accounting lines, no indivision percentage and no dependence on isNouveau.
		BigDecimalCompta montant = new BigDecimalCompta(BigDecimal.ZERO);

		for (newLigneReddition ligne : getLigneReddFac())
		{
			montant = montant.add(ligne.getMontantDepense());
		}

		for (newDetailLotReddition detail : listeDetailLot)
		{
			montant = montant.add(detail.getMontantFactureLot());
		}

		return montant;
	}


	/**
	 * Insurance summed over every rental detail of every lot, unscaled and computed whatever
	 * isNouveau holds; it is 0 when there are no lots.
	 */
	public BigDecimalCompta getMontantAssurance()
	{
		BigDecimalCompta montant = new BigDecimalCompta(BigDecimal.ZERO);
		for (newDetailLotReddition detailLot : listeDetailLot)
		{
			for (newDetailLocReddition detailLoc : detailLot.getListeDetailsLoc())
			{
				montant = montant.add(detailLoc.getMontantAssurance());
			}
		}

		return montant;
	}


	/**
	 * Fees before tax: the fees of both line lists plus each lot's HT fees, scaled by the
	 * indivision percentage and rounded up to 6 decimals.
	 */
	public BigDecimalCompta getMontantHonoHT()
	{
		if (isNouveau)
		{
			BigDecimalCompta montant = new BigDecimalCompta(BigDecimal.ZERO);

			for (newLigneReddition ligne : getLigneReddFac())
			{
				montant = montant.add(ligne.getMontantHono());
			}

			for (newLigneReddition ligne : getLigneReddCompta())
			{
				montant = montant.add(ligne.getMontantHono());
			}

			for (newDetailLotReddition detail : listeDetailLot)
			{
				montant = montant.add(detail.getMontantHonoHT());
			}

			montantHonoHT = montant;
			BigDecimalCompta pourcent = new BigDecimalCompta(proprietaire.getPourcentageIndivision());
			montantHonoHT = new BigDecimalCompta(montant.multiply(pourcent).divide(BigDecimalCompta.cent, 6, BigDecimal.ROUND_UP));

		}

		return montantHonoHT;
	}


	public BigDecimalCompta getMontantHonoTTC()
	{
		if (isNouveau)
		{
			// TTC is HT × 1.20 with no extra rounding, e.g. 100 HT gives 120; calling
			// getMontantHonoHT also refreshes the cached HT field.
			BigDecimalCompta tauxTVA = new BigDecimalCompta(1.20);
			montantHonoTTC = new BigDecimalCompta(getMontantHonoHT().multiply(tauxTVA));
		}


		return montantHonoTTC;
	}


	public BigDecimalCompta getMontantTVA()
	{
		if (isNouveau)
		{
			// VAT is HT × 20 / 100 rounded up to 6 decimals, e.g. 100 HT gives 20.000000; it
			// recomputes HT and so walks all the lists again.
			BigDecimalCompta tauxTVA = new BigDecimalCompta(20.0);
			BigDecimalCompta cent = new BigDecimalCompta(100.0);

			montantTVA = new BigDecimalCompta(getMontantHonoHT().multiply(tauxTVA).divide(cent, 6, BigDecimal.ROUND_UP));
		}
		return montantTVA;
	}


	public void setMontantDepense(BigDecimalCompta montantDepense)
	{
		this.montantDepense = montantDepense;
	}

	public void setMontantRecette(BigDecimalCompta montantRecette)
	{
		this.montantRecette = montantRecette;
	}

	public void setMontantHonoHT(BigDecimalCompta montantHonoHT)
	{
		this.montantHonoHT = montantHonoHT;
	}

	public void setMontantHonoTTC(BigDecimalCompta montantHonoTTC)
	{
		this.montantHonoTTC = montantHonoTTC;
	}

	public void setMontantTVA(BigDecimalCompta montantTVA)
	{
		this.montantTVA = montantTVA;
	}


	/**
	 * True only when every lot detail reports empty and both line lists are empty; with no lots,
	 * only the two line lists decide.
	 */
	public Boolean isEmpty()
	{
		Boolean bol = true;
		for (newDetailLotReddition detailLot : getListeDetailLot())
		{
			bol = bol && detailLot.isEmpty();
		}

		return bol && getLigneReddCompta().isEmpty() && getLigneReddFac().isEmpty();
	}

	public boolean getSelected()
	{
		return selected.get();
	}
	public void setSelected(boolean selected)
	{
		this.selected.set(selected);
	}
	public SimpleBooleanProperty selectedProperty()
	{
		return selected;
	}

	public boolean getSuppSelected()
	{
		return suppSelected.get();
	}

	public void setSuppSelected(boolean suppSelected)
	{
		this.suppSelected.set(suppSelected);
	}

	public SimpleBooleanProperty suppSelectedProperty()
	{
		return suppSelected;
	}

	/**
	 * Net amount = income − expenses − fees TTC, e.g. 1000 − 200 − 120 = 680; in the new format
	 * this recomputes all three totals.
	 */
	public BigDecimalCompta getMontantAffichage()
	{
		return getMontantRecette().subtract(getMontantDepense()).subtract(getMontantHonoTTC());
	}

	public Boolean getValide()
	{
		return valide;
	}

	public void setValide(Boolean valide)
	{
		this.valide = valide;
	}

	@Override
	public newReddition clone()
	{
		// The lists get cloned elements, while proprietaire and date are shared references; num,
		// valide and libelleCheque are not copied, so num stays 0 and selected is reset to true by
		// the constructor.
		newReddition clone = new newReddition();

		clone.setProprietaire(getProprietaire());
		clone.setRegroupement(getRegroupement());
		clone.setDate(getDate());
		clone.setNouveau(isNouveau);

		for (newDetailLotReddition detailLot : getListeDetailLot())
		{
			clone.getListeDetailLot().add(detailLot.clone());
		}

		for (newLigneReddition ligne : getLigneReddCompta())
		{
			clone.getLigneReddCompta().add(ligne.clone());
		}

		for (newLigneReddition ligne : getLigneReddFac())
		{
			clone.getLigneReddFac().add(ligne.clone());
		}

		// Copied through the getters, so in the new format these are freshly recomputed before
		// being copied.
		clone.setMontantDepense(new BigDecimalCompta(getMontantDepense()));
		clone.setMontantRecette(new BigDecimalCompta(getMontantRecette()));
		clone.setMontantHonoTTC(new BigDecimalCompta(getMontantHonoTTC()));
		clone.setMontantHonoHT(new BigDecimalCompta(getMontantHonoHT()));
		clone.setMontantTVA(new BigDecimalCompta(getMontantTVA()));

		return clone;
	}


	/*-------------------------------------------------------------------------
	- Méthode Champs publipostage
	--------------------------------------------------------------------------
	*
	* Construction des champs disponibles pour le publipostage.
	* Pour rappel, les champs du proprietaire doivent aussi avoir le même préfixe
	 */

	public static List<Object> getListChampPublipostage(String prefixe)
	{
		// Construction de la liste des champs personnel publipostage
		Object[] arrayChampPubli = {
				prefixe + "RED_Numero",
				prefixe + "RED_Date",
				prefixe + "RED_MontantAffichage",
				prefixe + "RED_MontantToutesLettres",
				prefixe + "RED_MontantHonoHT",
				prefixe + "RED_MontantDepense",
				prefixe + "RED_MontantHonoTTC",
				prefixe + "RED_MontantRecette",
				prefixe + "RED_MontantTVA",
				prefixe + "RED_MontantAssurance",
				prefixe + "RED_MontantFacture"
		};
		// Wrapped in a LinkedList because Arrays.asList is fixed size and the owner's fields are
		// appended next; the order of these names must match the values in getListPublipostage.
		listChampPubli = new LinkedList<>(Arrays.asList(arrayChampPubli));

		// Puis ajout de ceux du propriétaire, sous le même préfixe
		for (Object obj : Proprietaire.getListChampPublipostage(prefixe))
		{
			// Owner field names follow the eleven statement names, in the same order as the
			// owner's values in getListPublipostage.
			listChampPubli.add(obj);
		}

		return listChampPubli;
	}


	/*-------------------------------------------------------------------------
	- Méthode Champs publipostage fin
	--------------------------------------------------------------------------*/


	public List<Object> getListPublipostage()
	{
		// Values follow the same order as the names in getListChampPublipostage: number, formatted
		// date, net amount, that amount in French words, then the other totals.
		List dataRecord = new ArrayList<>();
		dataRecord.add(getNum());
		dataRecord.add(UtilForm.convertDateToStringStandardFormat(getDate()));
		dataRecord.add(getMontantAffichage());
		dataRecord.add(FrenchNumberToWords.convert(getMontantAffichage()));
		dataRecord.add(getMontantHonoHT());
		dataRecord.add(getMontantDepense());
		dataRecord.add(getMontantHonoTTC());
		dataRecord.add(getMontantRecette());
		dataRecord.add(getMontantTVA());
		dataRecord.add(getMontantAssurance());
		dataRecord.add(getMontantFacture());

		// Owner values come last; a null proprietaire fails here.
		for (Object obj : proprietaire.getListPublipostage())
		{
			dataRecord.add(obj);
		}

		return dataRecord;
	}


}
