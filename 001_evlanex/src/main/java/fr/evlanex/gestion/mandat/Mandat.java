/*
 * Holds one mandate linked to a Lot: its mandate number, signature, last renewal and end dates,
 * duration, a search flag, and an observable selection flag that starts true. The date setters
 * replace null with UtilForm bounds, but the full constructor stores values as given. For mail
 * merge, getListPublipostage returns five values in the same order as the field names from
 * getListChampPublipostage, so the two must change together.
 */
package fr.evlanex.gestion.mandat;

import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.lot.Lot;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;

public class Mandat implements Serializable {
    private int num;
    private String numMandat;
    private LocalDate dateSignature;
    private int duree;
    private LocalDate dateDernierRenouv;
    private LocalDate dateFinMandat;
    private boolean mandatRecherche;
    private Lot leLot;
    
    /**
     * Observable selection flag. isSelectedProp reads it, setSelectedProperty writes it, and
     * selectedPropProperty hands out the property itself so that listeners or bindings see each
     * change.
     */
    private SimpleBooleanProperty selectedProp;
 
 /**
  * Shared by all instances and replaced by a new LinkedList on each getListChampPublipostage call.
  * Lists returned by earlier calls keep their contents.
  */
 private static List<Object> listChampPubli;
 
    public Mandat() {
        this.selectedProp = new SimpleBooleanProperty(true);
    }

    /**
     * Stores each argument as given, without the null replacement the date setters apply, so null
     * dates stay null here.
     */
    public Mandat(int num, String numMandat, LocalDate dateSignature, int duree, LocalDate dateDernierRenouv, LocalDate dateFinMandat, boolean mandatRecherche, Lot leLot) {
        this.num = num;
        this.numMandat = numMandat;
        this.dateSignature = dateSignature;
        this.duree = duree;
        this.dateDernierRenouv = dateDernierRenouv;
        this.dateFinMandat = dateFinMandat;
        this.mandatRecherche = mandatRecherche;
        this.leLot = leLot;
        
        // The selection property starts checked (true), as with the no-arg constructor.
        this.selectedProp = new SimpleBooleanProperty(true);
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

 	public String getNumMandat() {
 		return numMandat;
 	}
 	
 	public void setNumMandat(String numMandat) {
 		this.numMandat = numMandat;
 	}
 	 	
 	public boolean isSelectedProp() {
 		return selectedProp.get();
 	}
 	
 	public SimpleBooleanProperty selectedPropProperty() {
 		return selectedProp;
 	}
 	
 	public void setSelectedProperty(boolean select) {
 		this.selectedProp.setValue(select);
 	}
 	 	
    public LocalDate getDateSignature() {
        return dateSignature;
    }

    public void setDateSignature(LocalDate dateSignature) {
        // A null date becomes UtilForm.DATEMIN, so the getter cannot return null once this setter
        // has run.
        if (dateSignature != null){
            this.dateSignature = dateSignature;
        } else {
            this.dateSignature = UtilForm.DATEMIN;
        }
    }

    public int getDuree() {
        return duree;
    }

    public void setDuree(int duree) {
        this.duree = duree;
    }

    public LocalDate getDateDernierRenouv() {
        return dateDernierRenouv;
    }

    public void setDateDernierRenouv(LocalDate dateDernierRenouv) {
        
        if (dateDernierRenouv != null){
            this.dateDernierRenouv = dateDernierRenouv;
        } else {
            this.dateDernierRenouv = UtilForm.DATEMIN;
        }
    }

    public LocalDate getDateFinMandat() {
        return dateFinMandat;
    }

    public void setDateFinMandat(LocalDate dateFinMandat) {
        // Unlike the other two date setters, a null end date becomes UtilForm.DATEMAX rather than
        // DATEMIN.
        if (dateFinMandat != null){
            this.dateFinMandat = dateFinMandat;
        } else {
            this.dateFinMandat = UtilForm.DATEMAX;
        }
    }

    public boolean isMandatRecherche() {
        return mandatRecherche;
    }

    public void setMandatRecherche(boolean mandatRecherche) {
        this.mandatRecherche = mandatRecherche;
    }

    public Lot getLeLot() {
        return leLot;
    }

    public void setLeLot(Lot leLot) {
        this.leLot = leLot;
    }

    /**
     * Builds a new list each call: numMandat, signature date, last renewal date, end date, then
     * duree boxed as Integer. Dates stay LocalDate objects and are not formatted.
     */
    public List<Object> getListPublipostage() {

        /* populate the data set */
        List dataRecord;

        dataRecord = new ArrayList<Object>();
        dataRecord.add(this.getNumMandat());
        dataRecord.add(this.getDateSignature());
        dataRecord.add(this.getDateDernierRenouv());
        dataRecord.add(this.getDateFinMandat());
        dataRecord.add(this.getDuree());
     

        return dataRecord;
    }
  
    /**
     * Each fixed suffix gets the prefix; with prefixe "M_" the list runs from "M_MAN_Num" to
     * "M_MAN_Duree". The LinkedList copy lets callers append to it.
     */
    public static List<Object> getListChampPublipostage(String prefixe) {
        Object[] arrayChampPubli = {
        prefixe + "MAN_Num",
        prefixe + "MAN_DateSignature",
        prefixe + "MAN_DateDernierRenouv",
        prefixe + "MAN_DateFin",
        prefixe + "MAN_Duree",
        };
        
        listChampPubli = new LinkedList<>(Arrays.asList(arrayChampPubli));

        return listChampPubli;
    }
}
