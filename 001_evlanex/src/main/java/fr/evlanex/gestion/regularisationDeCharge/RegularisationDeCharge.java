/*
 * Holds one charge regularisation for a tenant: its period, status flags, amount, and the charge
 * and provision lines it covers, plus a selection property that a JavaFX table can bind to. The
 * no-argument constructor prepares empty lists, a zero amount and an unvalidated state. The
 * five-argument constructor leaves both line lists null. toMyIdentifiant turns the object into a
 * numbered label that shows the period and the validation state.
 */
package fr.evlanex.gestion.regularisationDeCharge;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.matriceCharge.LigneMatriceCharge;
import fr.evlanex.gestion.matriceCharge.LigneMatriceProvisionCharge;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;

/**
 * Class métier RegularisationDeCharge
 *
 */
public class RegularisationDeCharge {

    private int num;
    private LocalDate periodeDebut;
    private LocalDate periodeFin;
    /**
     * Boxed flags: modifier and affecter stay null until they are set, and valide is null if the
     * five-argument constructor receives null.
     */
    private Boolean valide;
    private Boolean modifier;
    private Boolean affecter;
    private Locataire locataire;
    /**
     * Starts true in both constructors, so a new regularisation is selected by default; it is
     * exposed as a property for binding.
     */
    private SimpleBooleanProperty selected;
    private BigDecimalCompta montant;
    private List<LigneMatriceCharge> ligneMatriceCharges;
    private List<LigneMatriceProvisionCharge> ligneMatriceProvisionCharges;

    public RegularisationDeCharge() {
        selected = new SimpleBooleanProperty(true);
        montant = new BigDecimalCompta(0.0);
        ligneMatriceCharges = new ArrayList();
        ligneMatriceProvisionCharges = new ArrayList();
        //Quand l'objet est créé il n'est pas validé
        valide = false;
    }

    /**
     * modifier and affecter are not set here and remain null, while montant starts at zero as in
     * the other constructor.
     */
    public RegularisationDeCharge(int num, LocalDate periodeDebut, LocalDate periodeFin, Boolean valide, Locataire locataire) {
        this.num = num;
        this.periodeDebut = periodeDebut;
        this.periodeFin = periodeFin;
        this.valide = valide;
        this.locataire = locataire;
        this.selected = new SimpleBooleanProperty(true);
        montant = new BigDecimalCompta(0.0);
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public LocalDate getPeriodeDebut() {
        return periodeDebut;
    }

    public void setPeriodeDebut(LocalDate periodeDebut) {
        this.periodeDebut = periodeDebut;
    }

    public LocalDate getPeriodeFin() {
        return periodeFin;
    }

    public void setPeriodeFin(LocalDate periodeFin) {
        this.periodeFin = periodeFin;
    }

    public Locataire getLocataire() {
        return locataire;
    }

    public void setLocataire(Locataire locataire) {
        this.locataire = locataire;
    }

    public Boolean getValide() {
        return valide;
    }

    public void setValide(Boolean valide) {
        this.valide = valide;
    }

    public List<LigneMatriceCharge> getLigneMatriceCharges() {
        return ligneMatriceCharges;
    }

    /**
     * The list is stored as given, not copied, so later changes made through the caller's
     * reference show up here.
     */
    public void setLigneMatriceCharges(List<LigneMatriceCharge> ligneMatriceCharges) {
        this.ligneMatriceCharges = ligneMatriceCharges;
    }

    public List<LigneMatriceProvisionCharge> getLigneMatriceProvisionCharges() {
        return ligneMatriceProvisionCharges;
    }

    public void setLigneMatriceProvisionCharges(List<LigneMatriceProvisionCharge> ligneMatriceProvisionCharges) {
        this.ligneMatriceProvisionCharges = ligneMatriceProvisionCharges;
    }

    public Boolean getModifier() {
        return modifier;
    }

    public void setModifier(Boolean modifier) {
        this.modifier = modifier;
    }

    public Boolean getAffecter() {
        return affecter;
    }

    public void setAffecter(Boolean affecter) {
        this.affecter = affecter;
    }

    public boolean isSelected() {
        return selected.get();
    }

    public SimpleBooleanProperty selectedProperty() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }

    public BigDecimalCompta getMontant() {
        return montant;
    }

    public void setMontant(BigDecimalCompta montant) {
        this.montant = montant;
    }

    @Override
    public String toString() {
        // Leaves out both line lists; locataire and selected print through their own toString.
        return "RegularisationDeCharge{" + "num=" + num + ", periodeDebut=" + periodeDebut + ", periodeFin=" + periodeFin + ", valide=" + valide + ", modifier=" + modifier + ", affecter=" + affecter + ", locataire=" + locataire + ", selected=" + selected + ", montant=" + montant + '}';
    }

    /**
     * Fonction qui transforme l'objet en MyIdentifiant
     *
     * @return
     */
    public MyIdentifiant toMyIdentifiant() {
        // valide is unboxed in the test below, so a null value throws NullPointerException; the
        // no-argument constructor avoids this by starting it at false.
        MyIdentifiant ident = new MyIdentifiant();
        ident.setNum(this.getNum());
        String estValide = "";
        if (valide) {
            estValide = "VALIDÉE";
        } else {
            estValide = "NON VALIDÉE";
        }
        // For num 12 and a validated regularisation this reads "Régularisation n° 12 du : <start>
        // au <end> - VALIDÉE", with both dates formatted by UtilForm.
        String affichage = "Régularisation n° " + this.getNum() + " du : " + UtilForm.convertDateToStringStandardFormat(this.getPeriodeDebut()) + " au " + UtilForm.convertDateToStringStandardFormat(this.getPeriodeFin()) + " - " + estValide;
        ident.setAffichage(affichage);
        return ident;
    }
}
