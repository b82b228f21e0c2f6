/*
 * Represents one line of a statement: a label, a type, a spending amount and an income amount over
 * a start and end date, plus numbers held as num, numQui and reglement. It is Serializable and
 * serialized by oldDetailReddition inside its line list. Dates can be read as formatted strings
 * for display, and clone builds a field-by-field copy.
 */
package fr.evlanex.gestion.reddition;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

public class oldLigneReddition implements Serializable {

    // Attributs privés 

    private int num;
    private String lib;
    private String type;
    private BigDecimalCompta montantDepense;
    private BigDecimalCompta montantRecette;
    private LocalDate dateDebut;
    private LocalDate dateFin;
    private int numQui;
    private int reglement;

    // Constructeur

    public oldLigneReddition() {
        this.montantDepense = new BigDecimalCompta(BigDecimal.ZERO);
        this.montantRecette = new BigDecimalCompta(BigDecimal.ZERO);
        this.lib = "";
        this.type = "";
        this.dateDebut = LocalDate.now();
        this.dateFin = LocalDate.now();
        this.reglement = 0;
    }

    /**
     * Stores arguments as given, with no null checks, so amounts or dates may be null here unlike
     * with the default constructor.
     */
    public oldLigneReddition(int num, String lib, String type, BigDecimalCompta montantDepense, BigDecimalCompta montantRecette, LocalDate dateDebut, LocalDate dateFin, int numQui, int reglement) {
        this.num = num;
        this.lib = lib;
        this.type = type;
        this.montantDepense = montantDepense;
        this.montantRecette = montantRecette;
        this.dateDebut = dateDebut;
        this.dateFin = dateFin;
        this.numQui = numQui;
        this.reglement = reglement;
    }

    // Getter et Setter
    
    public String getLib() {
        return lib;
    }

    public void setLib(String lib) {
        this.lib = lib;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public LocalDate getDateDebut() {
        return dateDebut;
    }

    public void setDateDebut(LocalDate dateDebut) {
        this.dateDebut = dateDebut;
    }

    public LocalDate getDateFin() {
        return dateFin;
    }

    public void setDateFin(LocalDate dateFin) {
        this.dateFin = dateFin;
    }
    
    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
    
    public int getNumQui() {
        return numQui;
    }

    public void setNumQui(int numQui) {
        this.numQui = numQui;
    }
    
    /**
     * Formats dateDebut with UtilForm's standard format helper; getDateFinString does the same for
     * dateFin.
     */
    public String getDateDebutString() {
        return UtilForm.convertDateToStringStandardFormat(dateDebut);
    }
    
    public String getDateFinString() {
        return UtilForm.convertDateToStringStandardFormat(dateFin);
    }

    public int getReglement() {
        return reglement;
    }

    public void setReglement(int reglement) {
        this.reglement = reglement;
    }

    // Autres Methodes
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("oldLigneReddition{");
        sb.append("lib=").append(lib);
        sb.append(", type=").append(type);
        sb.append(", montantDepense=").append(montantDepense);
        sb.append(", montantRecette=").append(montantRecette);
        sb.append(", dateDebut=").append(dateDebut);
        sb.append(", dateFin=").append(dateFin);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Copies every field through its setter onto a fresh line. The amount objects are assigned,
     * not duplicated, so the copy and the source refer to the same BigDecimalCompta instances;
     * LocalDate values are immutable, so sharing them has no effect. oldDetailReddition.clone
     * relies on this to copy its manual lines.
     */
    @Override
    protected oldLigneReddition clone() {
        oldLigneReddition ligne = new oldLigneReddition();
        ligne.setNum(this.getNum());
        ligne.setLib(this.getLib());
        ligne.setType(this.getType());
        ligne.setMontantDepense(this.getMontantDepense());
        ligne.setMontantRecette(this.getMontantRecette());
        ligne.setDateDebut(this.getDateDebut());
        ligne.setDateFin(this.getDateFin());
        ligne.setNumQui(this.getNumQui());
        ligne.setReglement(this.getReglement());
        return ligne;
    }
    
}
