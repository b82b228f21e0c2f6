package fr.evlanex.gestion.preparationFraisProprietaire;

import java.time.Month;
import java.time.Year;
import java.time.format.TextStyle;
import java.util.Locale;

/**
 * Préparation des frais propriétaires (T_PREPARATIONACOMPTE_PAC) : le mois, l'année et le mode
 * ("Acompte", "Frais Administratifs" ou "PNO") de la préparation. La périodicité est le filtre
 * choisi à la recherche ; elle n'est pas stockée.
 */
public class PreparationFraisProprietaire {

    private int num;
    private Month mois;
    private Year annee;
    private String mode;
    private String periodicite;

    public PreparationFraisProprietaire() {
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public Month getMois() {
        return mois;
    }

    public void setMois(Month mois) {
        this.mois = mois;
    }

    /**
     * Le nom du mois en français, par exemple "mars".
     */
    public String getMoisToString() {
        return mois.getDisplayName(TextStyle.FULL, Locale.FRENCH);
    }

    public Year getAnnee() {
        return annee;
    }

    public void setAnnee(Year annee) {
        this.annee = annee;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setPeriodicite(String periodicite) {
        this.periodicite = periodicite;
    }
}
