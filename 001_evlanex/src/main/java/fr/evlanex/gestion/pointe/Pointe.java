package fr.evlanex.gestion.pointe;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;

import java.time.LocalDate;

/**
 * Une journée de la pointe de trésorerie : la date et le solde cumulé des comptes à cette date.
 */
public class Pointe {

    private LocalDate date;
    private BigDecimalCompta montant;

    public Pointe() {
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    /**
     * La date au format jj/mm/aaaa, pour la table et les exports CSV.
     */
    public String getDateToString() {
        return UtilForm.convertDateToStringStandardFormat(date);
    }

    public BigDecimalCompta getMontant() {
        return montant;
    }

    public void setMontant(BigDecimalCompta montant) {
        this.montant = montant;
    }
}
