/*
 * Adds to a ledger line a tenant, a general chart account, a current balance and zeroed debit and
 * credit balances. Java serialization calls LigneEcriture's writeObject/readObject first, then
 * this class's, so the stream holds the parent's fields followed by the tenant code.
 */
package fr.evlanex.gestion.ligneEcriture;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

import javafx.beans.property.SimpleObjectProperty;

/**
 * Sous-classe d'une ligne d'écriture.
 */
public class LigneEcritureDetaillee extends LigneEcriture {

    /**
     * Attributs :
     */
    private SimpleObjectProperty<Locataire> leLocataire = new SimpleObjectProperty<>(); // Locataire.
    private PlanComptable lePlanComptableGeneral = new PlanComptable(); // PlanComptable général.
    private BigDecimalCompta soldeActuel = new BigDecimalCompta(BigDecimal.ZERO); // Solde actuel.

    public LigneEcritureDetaillee() {
        // The inherited balance fields start at zero, so a new detailed line reports zero balances
        // until they are set.
        soldeDebit = new BigDecimalCompta(BigDecimal.ZERO);
        soldeCredit = new BigDecimalCompta(BigDecimal.ZERO);
    }


    /**
     * Getters et Setters de la classe LigneEcritureDetaillee.
     */
    public Locataire getLeLocataire() {
        return leLocataire.get();
    }

    public void setLeLocataire(Locataire locataire) {
        leLocataire.set(locataire);
    }

    public PlanComptable getLePlanComptableGeneral() {
        return lePlanComptableGeneral;
    }

    public void setLePlanComptableGeneral(PlanComptable lePlanComptableGeneral) {
        this.lePlanComptableGeneral = lePlanComptableGeneral;
    }

    public BigDecimalCompta getSoldeActuel() {
        return soldeActuel;
    }

    /**
     * Stores the given reference as is, unlike the amount setters, which wrap their value in a new
     * BigDecimalCompta.
     */
    public void setSoldeActuel(BigDecimalCompta soldeActuel) {
        this.soldeActuel = soldeActuel;
    }

    @Override
    public BigDecimalCompta getSoldeDebit() {
        return soldeDebit;
    }

    @Override
    public void setSoldeDebit(BigDecimalCompta soldeDebit) {
        this.soldeDebit = soldeDebit;
    }

    @Override
    public BigDecimalCompta getSoldeCredit() {
        return soldeCredit;
    }

    @Override
    public void setSoldeCredit(BigDecimalCompta soldeCredit) {
        this.soldeCredit = soldeCredit;
    }

    // Retourne le libellé de la ligne.
    @Override
    public String toString() {
        return lib.get();
    }

    // Sérialise le code du locataire.
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Writes only the tenant's code, so leLocataire must hold a tenant before serializing.
        out.writeUTF(leLocataire.get().getCode()); // Clé étrangère.
    }

    // Desérialise le code du locataire.
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The tenant comes back with only its code. Field initializers do not run for a
        // Serializable class, so lePlanComptableGeneral and soldeActuel are not rebuilt and stay
        // null after reading.
        Locataire locataire = new Locataire();
        locataire.setCode(in.readUTF());
        leLocataire = new SimpleObjectProperty<>(locataire);
    }

    // Clonage de la classe LigneEcritureDetaillee
    @Override
    public LigneEcritureDetaillee clone() {
        // The amounts become new BigDecimalCompta objects through the setters, and each rubrique
        // is cloned. The écriture, both chart accounts, the tenant and soldeActuel are shared with
        // the original. rapprochementBancaire is not copied and stays null, and soldeDebit and
        // soldeCredit keep the zero values set by the constructor.
        LigneEcritureDetaillee led = new LigneEcritureDetaillee();
        led.setNum(this.getNum());
        led.setLib(this.getLib());
        led.setMontantDebit(this.getMontantDebit());
        led.setMontantCredit(this.getMontantCredit());
        led.setLettrage(this.getLettrage());
        led.setLecriture(this.getLecriture());
        led.setLePlanComptable(this.getLePlanComptable());
        led.setValidee(this.getValidee());
        led.setLesRubriques(new ArrayList<>());
        // Clone la rubrique si la liste n'est pas vide.
        if ((lesRubriques != null) && !lesRubriques.isEmpty())
            for (Rubrique rub : this.lesRubriques)
                led.getLesRubriques().add(rub.clone());
        led.setNumCopro(this.getNumCopro());
        led.setLeLocataire(this.getLeLocataire());
        led.setLePlanComptableGeneral(this.getLePlanComptableGeneral());
        led.setSoldeActuel(this.getSoldeActuel());
        return led;
    }
}
