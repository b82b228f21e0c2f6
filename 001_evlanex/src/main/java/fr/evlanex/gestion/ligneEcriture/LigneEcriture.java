package fr.evlanex.gestion.ligneEcriture;

import fr.evlanex.app.reporting.LineToPrint;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.rapprochementBancaire.RapprochementBancaire;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Classe : Ligne d'écriture d'une écriture comptable.
 Lie une écriture à un PlanComptable avec un montant de débit et un montant de crédit
 */
public class LigneEcriture extends LineToPrint<LigneEcriture> implements Serializable {

    /**
     * Attributs :
     */
    protected int num; // Numéro de la ligne dans la liste.
    protected SimpleStringProperty lib = new SimpleStringProperty(""); // Libellé.
    // Montant_DÉBIT.
    protected SimpleObjectProperty<BigDecimalCompta> montantDebit;
    // Montant_CRÉDIT.
    protected SimpleObjectProperty<BigDecimalCompta> montantCredit;
    protected SimpleStringProperty lettrage = new SimpleStringProperty(""); // Champ lettrage.
    protected Ecriture lecriture; // Ecriture
    protected PlanComptable lePlanComptable; // PlanComptable.
    protected String validee; // Etat de validation.
    protected List<Rubrique> lesRubriques; // Rubrique.
    protected String numCopro; // Référence de la copropriété.
    // Variable de rapprochement bancaire
    private RapprochementBancaire rapprochementBancaire;

    /**
     * Constructeurs :
     */
    public LigneEcriture() {
        // Encapsule les montants.
        montantCredit = new SimpleObjectProperty<>();
        // Both properties start empty, so the amount getters return null until a setter runs.
        montantDebit = new SimpleObjectProperty<>();
        // Initialise le numCopro à vide.
        numCopro = "";
        // Instancie les rubriques de ligneEcriture.
        lesRubriques = new ArrayList<>();
    }

    /**
     * Description : Getters de la classe LigneEcriture.
     */
    @Override
    public int getNum() {
        return num;
    }

    /**
     * Description : Setters de la classe LigneEcriture.
     */
    @Override
    public void setNum(int num) {
        this.num = num;
    }

    @Override
    public String getLib() {
        return lib.get();
    }

    @Override
    public void setLib(String lib) {
        this.lib.set(lib);
    }

    @Override
    public BigDecimalCompta getMontantDebit() {
        return montantDebit.get();
    }

    @Override
    public void setMontantDebit(BigDecimalCompta montantDebit) {
        // Stores a new BigDecimalCompta rather than the caller's instance.
        this.montantDebit.set(new BigDecimalCompta(montantDebit));
    }

    @Override
    public BigDecimalCompta getMontantCredit() {
        return montantCredit.get();
    }

    @Override
    public void setMontantCredit(BigDecimalCompta montantCredit) {
        this.montantCredit.set(new BigDecimalCompta(montantCredit));
    }

    public String getLettrage() {
        return lettrage.get().toUpperCase();
    }

    public void setLettrage(String lettrage) {
        // A null lettrage is stored as an empty string, and values are kept in upper case.
        if (lettrage == null)
            lettrage = "";
        this.lettrage.set(lettrage.toUpperCase());
    }

    public Ecriture getLecriture() {
        return lecriture;
    }

    public void setLecriture(Ecriture lecriture) {
        this.lecriture = lecriture;
    }

    public PlanComptable getLePlanComptable() {
        return lePlanComptable;
    }

    public void setLePlanComptable(PlanComptable lePlanComptable) {
        this.lePlanComptable = lePlanComptable;
    }

    public String getValidee() {
        return validee;
    }

    public void setValidee(String validee) {
        this.validee = validee;
    }

    public List<Rubrique> getLesRubriques() {
        return lesRubriques;
    }

    public void setLesRubriques(List<Rubrique> lesRubriques) {
        this.lesRubriques = lesRubriques;
    }

    public String getNumCopro() {
        return numCopro;
    }

    public void setNumCopro(String numCopro) {
        this.numCopro = numCopro;
    }

    public RapprochementBancaire getRapprochementBancaire() {
        return rapprochementBancaire;
    }

    public void setRapprochementBancaire(RapprochementBancaire rapprochementBancaire) {
        this.rapprochementBancaire = rapprochementBancaire;
    }

    /**
     * Description : Calcule le solde de la ligneEcriture courante.
     *
     * @param soldeAnterieur : le solde avant la ligne d'écriture.
     * @return solde : le solde du courant de la ligne d'écriture.
     */
    private BigDecimalCompta calculerSoldeActuel(BigDecimalCompta soldeAnterieur) {
        // Solde = soldeAnterieur + montantCrédit - montantDébit.
        return soldeAnterieur.add(montantCredit.get()).subtract(montantDebit.get());
    }

    // Rend la ligne sérialisable.
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Sérialisation de la ligneEcriture.
        out.writeUTF(lib.get());
        out.writeUTF(UtilForm.convertBigDecimalComptaToString(montantDebit.get()));
        out.writeUTF(UtilForm.convertBigDecimalComptaToString(montantCredit.get()));
        // Only lib, both amounts, the écriture date and num go to the stream, and readObject reads
        // them back in this exact order. lecriture and its date must be set before serializing.
        out.writeUTF(UtilForm.convertDateToStringBddFormat(lecriture.getDateEcriture()));
        out.writeInt(num);
    }

    // Rend la ligne desérialisable.
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Ordre de la desérialisation identique à celle de la sérialisation.
        lib = new SimpleStringProperty(in.readUTF());
        montantDebit = new SimpleObjectProperty<>(UtilForm.convertStringToBigDecimalCompta(in.readUTF()));
        montantCredit = new SimpleObjectProperty<>(UtilForm.convertStringToBigDecimalCompta(in.readUTF()));
        // The rebuilt écriture carries only the date read back. This class is Serializable, so its
        // constructor and field initializers do not run here. lettrage, numCopro and lesRubriques
        // are reset to empty values; validee, lePlanComptable and rapprochementBancaire stay null.
        lettrage = new SimpleStringProperty("");
        numCopro = "";
        lesRubriques = new ArrayList<>();
        Ecriture ecriture = new Ecriture(); // Evite le null pointer exception hors sérialisation.
        ecriture.setDateEcriture(UtilForm.convertStringToDate(in.readUTF()));
        lecriture = ecriture;
        num = (in.readInt());
    }

    @Override
    public int compareTo(LigneEcriture o) {
        // Orders by the écriture date, then by the écriture number when the dates are equal.
        // Returns 0 when both are equal. Both lines need an écriture with a date.
        int cmp = getLecriture().getDateEcriture().compareTo(o.getLecriture().getDateEcriture());
        if (cmp != 0) {
            return cmp;
        }
        return getLecriture().getNum() < o.getLecriture().getNum() ? -1
                : (getLecriture().getNum() > o.getLecriture().getNum() ? 1 : 0);
    }

    /**
     * Description : Méthode de clonage de la classe LigneEcriture.
     * Cette méthode crée une nouvelle instance de la classe LigneEcriture
     * en copiant les valeurs des attributs de l'instance courante.
     */
    @Override
    public LigneEcriture clone() {
        LigneEcriture lec = new LigneEcriture();
        lec.setNum(this.getNum());
        lec.setLib(this.getLib());
        lec.setMontantDebit(this.getMontantDebit());
        lec.setMontantCredit(this.getMontantCredit());
        lec.setLettrage(this.getLettrage());
        // The écriture and plan comptable are shared with the original, not copied.
        // rapprochementBancaire is not carried over and stays null in the clone.
        lec.setLecriture(this.getLecriture());
        lec.setLePlanComptable(this.getLePlanComptable());
        lec.setValidee(this.getValidee());
        // A fresh list with each rubrique cloned, so changes to the clone's rubriques do not reach
        // the original. lesRubriques must not be null here.
        lec.setLesRubriques(new ArrayList<>());
        // Clone chaque rubrique de la liste.
        for (Rubrique rub : this.lesRubriques)
            lec.getLesRubriques().add(rub.clone());
        lec.setNumCopro(this.getNumCopro());
        return lec;
    }
}
