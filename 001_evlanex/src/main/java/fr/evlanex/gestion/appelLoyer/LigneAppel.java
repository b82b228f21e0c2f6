package fr.evlanex.gestion.appelLoyer;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.time.LocalDate;
import java.util.Objects;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Cette classe représente une ligne d'appel de loyer. Elle est basée sur
 * JavaFX.
 */
public class LigneAppel {

    /**
     * Montant de la ligne d'appel de loyer.
     */
    private final SimpleObjectProperty<BigDecimalCompta> montantProp;

    /**
     * Libellé client indiqué sur la ligne d'appel de loyer.
     */
    private final SimpleStringProperty libClientProp;

    /**
     * Date de debut de la ligne d'appel de loyer.
     */
    private final SimpleObjectProperty<LocalDate> dateDebutProp;

    /**
     * Date de fin de la ligne d'appel de loyer.
     */
    private final SimpleObjectProperty<LocalDate> dateFinProp;

    /**
     * Rubrique associée à la ligne de l'appel de loyer.
     */
    private final SimpleObjectProperty<Rubrique> rubriqueProp;

    /**
     * Identifiant de la ligne de l'appel de loyer.
     */
    private int numLigneAppel;

    /**
     * Indique si l'appel a été réglée via une propriété (1 si elle a été
     * réglée).
     */
    private final SimpleIntegerProperty estReglee;

    /**
     * Appel de loyer auquelle est attachée la ligne.
     */
    private Appel appel;

    /**
     * Constructeur par défaut.
     */
    public LigneAppel() {
        // Every property is created empty, so getters return null (0 for estReglee) instead of
        // failing. The line number stays 0 and no appel is attached.
        this.dateDebutProp = new SimpleObjectProperty<>();
        this.dateFinProp = new SimpleObjectProperty<>();
        this.appel = null;
        this.libClientProp = new SimpleStringProperty();
        this.montantProp = new SimpleObjectProperty<>();
        this.rubriqueProp = new SimpleObjectProperty<>();
        this.estReglee = new SimpleIntegerProperty();
    }

    /**
     * Retourne une instance de ligne d'appel de loyer avec seulement un numéro.
     *
     * @param numLigneQuittance le numéro de la ligne d'appel.
     */
    public LigneAppel(int numLigneQuittance) {
        // Only the number is set. Every other property is empty and there is no appel, so equals
        // cannot be called on this instance until a rubrique and an appel are set.
        this.numLigneAppel = numLigneQuittance;
        this.appel = null;
        this.rubriqueProp = new SimpleObjectProperty<>();

        this.libClientProp = new SimpleStringProperty();
        this.montantProp = new SimpleObjectProperty<>();
        this.dateDebutProp = new SimpleObjectProperty<>();
        this.dateFinProp = new SimpleObjectProperty<>();
        this.estReglee = new SimpleIntegerProperty();
    }

    /**
     * Retourne une instance de la ligne d'appel de loyer.
     *
     * @param numLigneQuittance numéro de la ligne d'appel de loyer.
     * @param appel l'appel de loyer rattaché.
     * @param rubrique la rubrique associée à la ligne.
     * @param libClient le libellé client de la ligne.
     * @param montant le montant de la ligne d'appel de loyer.
     * @param dateDebut la date de début de la ligne.
     * @param dateFin la date de fin de la ligne.
     */
    public LigneAppel(int numLigneQuittance, Appel appel, Rubrique rubrique, String libClient,
            BigDecimalCompta montant, LocalDate dateDebut, LocalDate dateFin) {
        this.numLigneAppel = numLigneQuittance;
        this.appel = appel;
        this.rubriqueProp = new SimpleObjectProperty<>(rubrique);

        this.libClientProp = new SimpleStringProperty(libClient);
        this.montantProp = new SimpleObjectProperty<>(montant);
        this.dateDebutProp = new SimpleObjectProperty<>(dateDebut);
        this.dateFinProp = new SimpleObjectProperty<>(dateFin);
        // Settled status is not a constructor argument: it always starts at 0 and is set
        // afterwards, as LigneAppelDAO.getListeObjBy does from the status view.
        this.estReglee = new SimpleIntegerProperty();
    }

    /**
     * Retourne le montant de la propriété de la ligne d'appel de loyer.
     *
     * @return le montant de la propriété de la ligne d'appel de loyer.
     */
    public BigDecimalCompta getMontantProp() {
        return montantProp.get();
    }

    /**
     * Affecte le montant de la propriété de la ligne d'appel de loyer.
     *
     * @param valeur montant de la propriété de la ligne d'appel de loyer.
     */
    public void setMontantProp(BigDecimalCompta valeur) {
        this.montantProp.set(valeur);
    }

    /**
     * Retourne la date de début de la ligne d'appel de loyer.
     *
     * @return date de début de la ligne d'appel de loyer.
     */
    public LocalDate getDateDebutProp() {
        return dateDebutProp.get();
    }

    /**
     * Affecte la date de début de la ligne d'appel de loyer.
     *
     * @param dateDebut date de début de la ligne de l'appel de loyer.
     */
    public void setDateDebutProp(LocalDate dateDebut) {
        this.dateDebutProp.set(dateDebut);
    }

    /**
     * Retourne la date de fin de la ligne de l'appel de loyer.
     *
     * @return date de fin de la ligne d'appel de loyer.
     */
    public LocalDate getDateFinProp() {
        return dateFinProp.get();
    }

    /**
     * Affecte la date de fin de la ligne d'appel de loyer.
     *
     * @param dateFin date de fin de la ligne d'appel de loyer.
     */
    public void setDateFinProp(LocalDate dateFin) {
        this.dateFinProp.set(dateFin);
    }

    /**
     * Retourne le libellé client de la ligne d'appel de loyer.
     *
     * @return libellé client de l'appel de loyer.
     */
    public String getLibClientProp() {
        return libClientProp.get();
    }

    /**
     * Affecte le libellé client de la ligne d'appel de loyer.
     *
     * @param libClient libellé client de la ligne d'appel de loyer.
     */
    public void setLibClientProp(String libClient) {
        this.libClientProp.set(libClient);
    }

    /**
     * Retourne l'appel de loyer attaché à la ligne d'appel de loyer.
     *
     * @return l'appel de loyer attaché à la ligne de l'appel de loyer.
     */
    public Appel getAppel() {
        return appel;
    }

    /**
     * Affecte l'appel de loyer attaché à la ligne d'appel de loyer.
     *
     * @param appel l'appel de loyer associé à la ligne d'appel de loyer.
     */
    public void setAppel(Appel appel) {
        this.appel = appel;
    }

    /**
     * Retourne la rubrique associée à la ligne d'appel de loyer.
     *
     * @return la rubrique de la ligne de l'appel de loyer.
     */
    public Rubrique getRubriqueProp() {
        return rubriqueProp.get();
    }

    /**
     * Affecte la rubrique attachée à la ligne d'appel de loyer.
     *
     * @param rubrique rubrique de la ligne de l'appel de loyer.
     */
    public void setRubriqueProp(Rubrique rubrique) {
        this.rubriqueProp.set(rubrique);
    }

    /**
     * Retourne le numéro de la ligne de l'appel de loyer.
     *
     * @return le numéro de la ligne de l'appel de loyer.
     */
    public int getNumLigneAppel() {
        return numLigneAppel;
    }

    /**
     * Definit le numéro de la ligne d'appel de loyer.
     *
     * @param numLigneAppel le numéro de la ligne de l'appel de loyer.
     */
    public void setNumLigneAppel(int numLigneAppel) {
        this.numLigneAppel = numLigneAppel;
    }

    /**
     * Retourne une valeur indiquant si la ligne d'appel de loyer est réglée.
     *
     * @return 1 si l'appel de loyer est réglée.
     */
    public int getEstReglee() {
        return estReglee.get();
    }

    /**
     * Affecte une valeur indicatrice pour savoir si la ligne d'appel de loyer
     * est réglée ou non.
     *
     * @param estReglee 1 si l'appel de loyer est réglée.
     */
    public void setEstReglee(int estReglee) {
        this.estReglee.set(estReglee);
    }

    /**
     * Redéfinition de la méthode equals.
     *
     * @param obj instance d'objet.
     * @return true si les objets sont strictement égaux.
     */
    @Override
    public boolean equals(Object obj) {
        // Compares the values held by the JavaFX properties, not the property objects, so two
        // separately built lines with the same data are equal.
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final LigneAppel other = (LigneAppel) obj;
        //comparaison entre montant
        if (!Objects.equals(this.getMontantProp(), other.getMontantProp())) {
            return false;
        }
        //comparaison entre libellé client
        if (!Objects.equals(this.getLibClientProp(), other.getLibClientProp())) {
            return false;
        }
        //comparaison entre date de début
        if (!Objects.equals(this.getDateDebutProp(), other.getDateDebutProp())) {
            return false;
        }
        //comparaison entre date de fin
        if (!Objects.equals(this.getDateFinProp(), other.getDateFinProp())) {
            return false;
        }
        //comparaison entre rubrique
        if (!Objects.equals(this.getRubriqueProp().getNumProp(), other.getRubriqueProp().getNumProp())) {
            return false;
        }
        //comparaison entre numéro 
        if (this.getNumLigneAppel() != other.getNumLigneAppel()) {
            return false;
        }
        // comparaison entre état réglée
        if (this.getEstReglee() != other.getEstReglee()) {
            return false;
        }
        //comparaison entre num appel
        if (!Objects.equals(this.getAppel().getNum(), other.getAppel().getNum())) {
            return false;
        }
        return true;
    }

    /**
     * Redéfinition de la méthode hashCode, cohérente avec equals.
     *
     * @return le code de hachage de la ligne d'appel de loyer.
     */
    @Override
    public int hashCode() {
        Rubrique rubrique = getRubriqueProp();
        return Objects.hash(getMontantProp(), getLibClientProp(), getDateDebutProp(), getDateFinProp(),
                rubrique == null ? null : rubrique.getNumProp(), numLigneAppel, getEstReglee(),
                appel == null ? null : appel.getNum());
    }

    /**
     * Clone une instance de la classe LigneAppel.
     *
     * @return une copie de l'instance de la classe LigneAppel.
     */
    @Override
    public LigneAppel clone() {
        // Each property is copied through its setter into a new LigneAppel, so the copy has its
        // own property objects. Changing the copy's amount leaves the original untouched, and
        // listeners on the original are not carried over. The montant, rubrique and appel
        // instances themselves are shared with the original.
        LigneAppel ligne = new LigneAppel();
        ligne.setMontantProp(this.getMontantProp());
        ligne.setLibClientProp(this.getLibClientProp());
        ligne.setDateDebutProp(this.getDateDebutProp());
        ligne.setDateFinProp(this.getDateFinProp());
        ligne.setRubriqueProp(this.getRubriqueProp());
        ligne.setNumLigneAppel(this.numLigneAppel);
        ligne.setEstReglee(this.getEstReglee());
        ligne.setAppel(this.appel);
        return ligne;
    }
}
