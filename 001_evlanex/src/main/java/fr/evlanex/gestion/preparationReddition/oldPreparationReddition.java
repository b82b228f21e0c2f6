/*
 * Holds one old-format statement row for the preparation table: a lot, its owner, a period, a fee
 * amount and a list of detail lines. Income, expense, balances and net amount are recomputed from
 * the detail list on every call, and fees are taxed at a fixed 20% rate. Custom
 * writeObject/readObject write a flattened subset of owner and lot fields followed by the detail
 * list, and the two must keep exactly the same order. equals and hashCode identify a row by the
 * lot's co-ownership number and the owner's number only.
 */
package fr.evlanex.gestion.preparationReddition;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.Periodicite;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.reddition.oldDetailReddition;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 *  Classe de l'ancienne reddition.<br>
 *  Contient un Lot, le propriétaire associé, une période (date de début et de fin),
 *  les données nécessaires pour la table du préparateur de reddition.
 */
public class oldPreparationReddition implements Serializable
{

	/**
	 * JavaFX property bound to the table's checkbox; it is written and read by hand in the
	 * serialization methods.
	 */
	protected SimpleBooleanProperty selected;
	protected String commentaire;
	protected SimpleObjectProperty<Lot> leLot;
	protected LocalDate dateDebut;
	protected LocalDate dateFin;
	protected BigDecimalCompta montantHono;
	protected SimpleObjectProperty<Proprietaire> leProprietaire;
	protected List<oldDetailReddition> lesDetailsReddition;
	/**
	 * Static 20% rate used by getMontantTVAHono, getMontantHonoTTC and, through it, getMontant.
	 */
	private static BigDecimalCompta tauxTVA = new BigDecimalCompta(BigDecimal.valueOf(0.2));

	/**
	 * Both dates default to today, the fee to zero and the row to checked; lot and owner
	 * properties start empty.
	 */
	public oldPreparationReddition()
	{
		this.commentaire = "";
		this.dateDebut = LocalDate.now();
		this.dateFin = LocalDate.now();
		this.montantHono = new BigDecimalCompta(BigDecimal.ZERO);
		this.selected = new SimpleBooleanProperty(true);
		this.leProprietaire = new SimpleObjectProperty<>();
		this.leLot = new SimpleObjectProperty<>();
		this.lesDetailsReddition = new ArrayList<>();

	}

	/**
	 * The detail list is stored as passed, so the caller and this row share it.
	 */
	public oldPreparationReddition(boolean selected, String commentaire, Lot leLot, LocalDate dateDebut, LocalDate dateFin, BigDecimalCompta montantHono, Proprietaire leProprietaire, List<oldDetailReddition> lesDetailsReddition)
	{
		this.selected = new SimpleBooleanProperty(selected);
		this.commentaire = commentaire;
		this.leLot = new SimpleObjectProperty<>(leLot);
		this.dateDebut = dateDebut;
		this.dateFin = dateFin;
		this.montantHono = montantHono;
		this.leProprietaire = new SimpleObjectProperty<>(leProprietaire);
		this.lesDetailsReddition = lesDetailsReddition;
	}

	public boolean getSelected()
	{
		return selected.get();
	}

	public void setSelected(boolean selected)
	{
		this.selected.set(selected);
	}

	public String getCommentaire()
	{
		return commentaire;
	}

	public void setCommentaire(String commentaire)
	{
		this.commentaire = commentaire;
	}


	public LocalDate getDateDebut()
	{
		return dateDebut;
	}

	public void setDateDebut(LocalDate dateDebut)
	{
		this.dateDebut = dateDebut;
	}

	public LocalDate getDateFin()
	{
		return dateFin;
	}

	public void setDateFin(LocalDate dateFin)
	{
		this.dateFin = dateFin;
	}

	public BigDecimalCompta getMontantHono()
	{
		return montantHono;
	}

	/**
	 * Fee × 0.2, e.g. 100 gives 20.
	 */
	public BigDecimalCompta  getMontantTVAHono()
	{
			return montantHono.multiply(tauxTVA);
	}

	/**
	 * Fee plus its VAT, e.g. 100 + 20 = 120.
	 */
	public BigDecimalCompta  getMontantHonoTTC()
	{
		return montantHono.add(montantHono.multiply(tauxTVA));
	}

	public void setMontantHono(BigDecimalCompta montantHono)
	{
		this.montantHono = montantHono;
	}

	public Proprietaire getLeProprietaire()
	{
		return leProprietaire.get();
	}

	public void setLeProprietaire(Proprietaire leProprietaire)
	{
		this.leProprietaire.set(leProprietaire);
	}

	public List<oldDetailReddition> getLesDetailsReddition()
	{
		return lesDetailsReddition;
	}

	public void setLesDetailsReddition(List<oldDetailReddition> lesDetailsReddition)
	{
		this.lesDetailsReddition = lesDetailsReddition;
	}

	public SimpleBooleanProperty selectedProperty()
	{
		return selected;
	}

	public Lot getLeLot()
	{
		return leLot.get();
	}

	public void setLeLot(Lot leLot)
	{
		this.leLot.set(leLot);
	}

	/**
	 * Appends to the current list, which may be the one the caller supplied to the constructor or
	 * setter.
	 */
	public void addDetailReddition(oldDetailReddition leOldDetailReddition)
	{
		lesDetailsReddition.add(leOldDetailReddition);
	}

	public BigDecimalCompta getMontantDepense()
	{
		BigDecimalCompta  montantDepense = new BigDecimalCompta(BigDecimal.ZERO);
		for (oldDetailReddition leOldDetailReddition : lesDetailsReddition)
		{
			montantDepense = montantDepense.add(leOldDetailReddition.getMontantDepense());
		}
		return montantDepense;
	}

	public BigDecimalCompta getMontantRecette()
	{
		BigDecimalCompta  montantRecette = new BigDecimalCompta(BigDecimal.ZERO);
		for (oldDetailReddition leOldDetailReddition : lesDetailsReddition)
		{
			montantRecette = montantRecette.add(leOldDetailReddition.getMontantRecette());
		}
		return montantRecette;
	}

	/**
	 * Returns income − expenses only when that balance is zero or negative, otherwise zero: 300 −
	 * 500 gives −200, while 500 − 300 gives 0.
	 */
	public BigDecimalCompta getSoldeDepense()
	{
		BigDecimalCompta  montantRecette = new BigDecimalCompta(BigDecimal.ZERO);
		BigDecimalCompta  montantDepense = new BigDecimalCompta(BigDecimal.ZERO);
		BigDecimalCompta  montant = new BigDecimalCompta(BigDecimal.ZERO);
		for (oldDetailReddition leOldDetailReddition : lesDetailsReddition)
		{
			montantRecette = montantRecette.add(leOldDetailReddition.getMontantRecette());
			montantDepense = montantDepense.add(leOldDetailReddition.getMontantDepense());
		}
		montant = montantRecette.subtract(montantDepense);
		return (montant.compareTo( new BigDecimalCompta(BigDecimal.ZERO)) <= 0) ? montant :  new BigDecimalCompta(BigDecimal.ZERO);
	}

	/**
	 * Mirror of getSoldeDepense: the balance is returned only when zero or positive, so 500 − 300
	 * gives 200 and 300 − 500 gives 0.
	 */
	public BigDecimalCompta getSoldeRecette()
	{
		BigDecimalCompta montantRecette = new BigDecimalCompta(BigDecimal.ZERO);
		BigDecimalCompta montantDepense = new BigDecimalCompta(BigDecimal.ZERO);
		for (oldDetailReddition leOldDetailReddition : lesDetailsReddition)
		{
			montantRecette = montantRecette.add(leOldDetailReddition.getMontantRecette());
			montantDepense = montantDepense.add(leOldDetailReddition.getMontantDepense());
		}
		BigDecimalCompta montant = new BigDecimalCompta(BigDecimal.ZERO);
		montant = montantRecette.subtract(montantDepense);
		return (montant.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) >= 0) ? montant :  new BigDecimalCompta(BigDecimal.ZERO);
	}

	/**
	 * Net amount = income − expenses − fees TTC, e.g. 1000 − 400 − 120 = 480.
	 */
	public BigDecimalCompta getMontant()
	{
		BigDecimalCompta montantRecette = new BigDecimalCompta(BigDecimal.ZERO);
		BigDecimalCompta montantDepense = new BigDecimalCompta(BigDecimal.ZERO);
		for (oldDetailReddition leOldDetailReddition : lesDetailsReddition)
		{
			montantRecette = montantRecette.add(leOldDetailReddition.getMontantRecette());
			montantDepense = montantDepense.add(leOldDetailReddition.getMontantDepense());
		}
		return montantRecette.subtract(montantDepense).subtract(getMontantHonoTTC());
	}

	@Override
	public String toString()
	{
		// Starts with a newline and dash, so printing a list of rows puts each on its own line.
		return "\n - " +"oldPreparationReddition{" +
				"selected=" + selected +
				", commentaire=" + commentaire +
				", leLot=" + leLot +
				", dateDebut=" + dateDebut +
				", dateFin=" + dateFin +
				", montantHono=" + montantHono +
				", leProprietaire=" + leProprietaire +
				", lesDetailsReddition=" + lesDetailsReddition +
				 '}';
	}

	/**
	 * No default serialization is called, so the stream holds only these values in this order.
	 * Owner, lot, qualite, typePaiement and periodicite must be non-null, and every written string
	 * must be non-null because writeUTF rejects null.
	 */
	private void writeObject(java.io.ObjectOutputStream out) throws IOException
	{
		out.writeUTF(commentaire);
		out.writeUTF(UtilForm.convertDateToStringBddFormat(dateDebut));
		out.writeUTF(UtilForm.convertDateToStringBddFormat(dateFin));
		out.writeUTF(UtilForm.convertBigDecimalComptaToString(montantHono));
		out.writeBoolean(selected.get());

		// Main person number 0 marks its absence; readObject treats 0 as no main person.
		out.writeInt(getLeProprietaire().getNum());
		if (getLeProprietaire().getPersonnePrincipale() != null)
		{
			out.writeInt(getLeProprietaire().getPersonnePrincipale().getNum());
		}
		else
		{
			out.writeInt(0);
		}
		out.writeUTF(getLeProprietaire().getCode());
		out.writeUTF(getLeProprietaire().getNom());
		out.writeUTF(getLeProprietaire().getPrenom());
		out.writeUTF(getLeProprietaire().getAdresse1());
		out.writeUTF(getLeProprietaire().getAdresse2());
		out.writeUTF(getLeProprietaire().getAdresse3());
		out.writeUTF(getLeProprietaire().getCP());
		out.writeUTF(getLeProprietaire().getVille());
		out.writeUTF(getLeProprietaire().getMoisPeriodicite());

		out.writeInt(getLeProprietaire().getQualite().getNum());
		out.writeUTF(getLeProprietaire().getQualite().getLib());
		out.writeUTF(getLeProprietaire().getQualite().getLibLong());

		out.writeInt(getLeProprietaire().getTypePaiement().getNum());
		out.writeUTF(getLeProprietaire().getTypePaiement().getLib());

		out.writeInt(getLeProprietaire().getLaPeriodicite().getNum());
		out.writeUTF(getLeProprietaire().getLaPeriodicite().getLib());

		// Only the lot's co-ownership number and code are kept, which covers what equals and
		// hashCode need.
		out.writeUTF(getLeLot().getNumeroCopro());
		out.writeUTF(getLeLot().getCode());

		// Written with standard serialization, so every detail element must itself be
		// serializable.
		out.writeObject(lesDetailsReddition);

	}

	/**
	 * Reads back in exactly the write order and rebuilds a minimal Proprietaire and Lot; owner and
	 * lot fields not written keep their constructor defaults.
	 */
	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		commentaire = in.readUTF();
		dateDebut = UtilForm.convertStringToDate(in.readUTF());
		dateFin = UtilForm.convertStringToDate(in.readUTF());
		montantHono = UtilForm.convertStringToBigDecimalCompta(in.readUTF());
		selected = new SimpleBooleanProperty(in.readBoolean());

		Proprietaire lePro = new Proprietaire();
		lePro.setNum(in.readInt());
		// Zero means no main person was written; otherwise a Personne is created carrying only
		// that number.
		int numPerPrincipale = in.readInt();
		if (numPerPrincipale != 0)
		{
			lePro.setPersonnePrincipale(new Personne());
			lePro.getPersonnePrincipale().setNum(numPerPrincipale);
		}
		lePro.setCode(in.readUTF());
		lePro.setNom(in.readUTF());
		lePro.setPrenom(in.readUTF());
		lePro.setAdresse1(in.readUTF());
		lePro.setAdresse2(in.readUTF());
		lePro.setAdresse3(in.readUTF());
		lePro.setCP(in.readUTF());
		lePro.setVille(in.readUTF());
		lePro.setMoisPeriodicite(in.readUTF());

		// Java evaluates arguments left to right, so readInt runs before the readUTF calls,
		// matching the write order.
		Qualite laQua = new Qualite(in.readInt(), in.readUTF(), in.readUTF());
		TypePaiement leTPaiement = new TypePaiement(in.readInt(),in.readUTF());
		Periodicite laPerio = new Periodicite(in.readInt(),in.readUTF());
		lePro.setQualite(laQua);
		lePro.setTypePaiement(leTPaiement);
		lePro.setLaPeriodicite(laPerio);


		Lot lot = new Lot();
		lot.setNumeroCopro(in.readUTF());
		lot.setCode(in.readUTF());
		leProprietaire = new SimpleObjectProperty<>(lePro);
		leLot = new SimpleObjectProperty<>(lot);

		// Unchecked cast; the stream must hold the List written by writeObject.
		lesDetailsReddition = (List<oldDetailReddition>)in.readObject();
	}

	/**
	 * Two rows are equal when their lot co-ownership numbers match (both null counts as a match)
	 * and their owner numbers match, or both owners are null. Dates, comment, fee and details are
	 * ignored, so two periods for the same lot and owner compare equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		oldPreparationReddition that = (oldPreparationReddition) o;
		String copro = leLot != null && getLeLot() != null ? getLeLot().getNumeroCopro() : null;
		String thatCopro = that.leLot != null && that.getLeLot() != null ? that.getLeLot().getNumeroCopro() : null;
		if (copro != null ? !copro.equals(thatCopro) : thatCopro != null) return false;
		Proprietaire pro = leProprietaire != null ? getLeProprietaire() : null;
		Proprietaire thatPro = that.leProprietaire != null ? that.getLeProprietaire() : null;
		return pro != null ? thatPro != null && pro.getNum() == thatPro.getNum() : thatPro == null;
	}

	@Override
	public int hashCode()
	{
		// Basé sur les mêmes valeurs que equals : numéro de copro du lot et numéro du propriétaire
		int result = leLot != null && getLeLot() != null && getLeLot().getNumeroCopro() != null ? getLeLot().getNumeroCopro().hashCode() : 0;
		// Combines the two parts with the usual factor of 31; a missing lot or owner contributes
		// 0.
		result = 31 * result + (leProprietaire != null && getLeProprietaire() != null ? getLeProprietaire().getNum() : 0);
		return result;
	}


	@Override
	protected oldPreparationReddition clone()
	{
		oldPreparationReddition prep = new oldPreparationReddition();
		// The same property object is shared, so ticking the checkbox on the copy also ticks the
		// original.
		prep.selected = this.selected ;
		prep.commentaire = this.commentaire ;
		// Lot, owner, dates and fee are shared references placed in new property holders.
		prep.setLeLot(getLeLot());
		prep.setDateDebut(getDateDebut());
		prep.setDateFin(getDateFin());
		prep.setMontantHono(getMontantHono());
		prep.setLeProprietaire(getLeProprietaire());

		// A new list of cloned details, so adding or changing details on the copy leaves the
		// original's list untouched.
		prep.setLesDetailsReddition(new ArrayList<oldDetailReddition>());
		for (oldDetailReddition detail : getLesDetailsReddition())
		{prep.getLesDetailsReddition().add(detail.clone());};


		return prep;
	}



}
