/*
 * Holds one line of a Matrice as JavaFX observable properties: a rubrique, a libApp text, a
 * deletion date, a permanent flag and a BigDecimalCompta amount. Getters and setters go through
 * these properties, so listeners attached to the exposed Property objects see each change. For
 * mail merge, getListPublipostage returns the amount, the libApp and then the rubrique's own
 * values, in the order getListChampPublipostage names them.
 */
package fr.evlanex.gestion.matrice;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;

public class LigneMatrice {
    private final SimpleBooleanProperty permanentProp;
    private final SimpleObjectProperty<BigDecimalCompta> montantProp;
    private final SimpleStringProperty libAppProp;
    private final SimpleObjectProperty<LocalDate> dateSuppressionProp;
    private final SimpleObjectProperty<Rubrique> rubriqueProp;
    
    /**
     * The owning matrice is a plain field, not a property, so changing it notifies no listener.
     */
    private Matrice matrice;
    
 /**
  * Shared by all instances and replaced on each getListChampPublipostage call. Lists handed out
  * earlier are not affected.
  */
 private static List<Object> listChampPubli;
 
    /**
     * Gets its own new Matrice and empty properties. The getters then return null, or false for
     * permanent, until values are set.
     */
    public LigneMatrice() {
        this.matrice = new Matrice();
        this.rubriqueProp = new SimpleObjectProperty();
        this.libAppProp = new SimpleStringProperty();
        this.dateSuppressionProp = new SimpleObjectProperty();
        this.permanentProp = new SimpleBooleanProperty();
        this.montantProp = new SimpleObjectProperty();
    }

    /**
     * permanent is a Boolean unboxed for SimpleBooleanProperty, so passing null throws
     * NullPointerException.
     */
    public LigneMatrice(Matrice matrice,Rubrique rubrique ,String libApp, LocalDate dateSuppression, Boolean permanent, BigDecimalCompta valeur) {
        this.matrice = matrice;
        this.rubriqueProp = new SimpleObjectProperty(rubrique);
        this.libAppProp = new SimpleStringProperty(libApp);
        this.dateSuppressionProp = new SimpleObjectProperty(dateSuppression);
        this.permanentProp =  new SimpleBooleanProperty(permanent);
        this.montantProp = new SimpleObjectProperty (valeur);
    }
    
    public SimpleBooleanProperty permanentPropProperty() {
        return permanentProp;
    }
    
    public SimpleObjectProperty dateSuppressionPropProperty() {
        return dateSuppressionProp;
    }
    
    public boolean isPermanentProp() {
        return permanentProp.get();
    }

    public void setPermanentProp(boolean permanent) {
        this.permanentProp.set(permanent);
    }

    public int isPermanentPropInt() {
        // Returns 1 when the permanent flag is set and 0 otherwise.
        int isPermanent;
        if (permanentProp.get()) {
            isPermanent = 1;
        }else {
            isPermanent = 0;
        }
        return isPermanent;
    }
    
// montantProp    
    public BigDecimalCompta getMontantProp() {
        return montantProp.get();
    }
    
    public void setMontantProp(BigDecimalCompta valeur) {
        this.montantProp.set (valeur);
    }

    public LocalDate getDateSuppressionProp() {
        return dateSuppressionProp.get();
    }

    public String getDateAsString() {
        String strDate;
        // Formats the deletion date with UtilForm.convertDateToStringBddFormat. When no date is
        // set, UtilForm.DATEMAX is formatted instead, so the string is never built from null.
        if ( null != dateSuppressionProp && null != dateSuppressionProp.get() ) {
            strDate = UtilForm.convertDateToStringBddFormat(dateSuppressionProp.get());
        } else {
            strDate = UtilForm.convertDateToStringBddFormat(UtilForm.DATEMAX);
        }

        return strDate;
    }
    
    public void setDateSuppressionProp(LocalDate dateSuppressionProp) {
        this.dateSuppressionProp.set(dateSuppressionProp); 
    }
// libAppProp
    public String getLibAppProp() {
        return libAppProp.get();
    }
    
    public void setLibAppProp(String libApp) {
        this.libAppProp.set(libApp);
    }

    public Matrice getMatrice() {
        return matrice;
    }

    public void setMatrice(Matrice matrice) {
        this.matrice = matrice;
    }

    public Rubrique getRubriqueProp() {
        return rubriqueProp.get();
    }

    public void setRubriqueProp(Rubrique rubrique) {
        this.rubriqueProp.set(rubrique);
    }
    
    
    @Override
    public String toString() {
        // The amount is printed under the label valeurProp, and the rubrique and matrice are left
        // out.
        return "LigneMatrice{" + "permanentProp=" + permanentProp + ", valeurProp=" + montantProp + ", libAppProp=" + libAppProp + ", dateSuppressionProp=" + dateSuppressionProp + '}';
    }

    public List<Object> getListPublipostage() {

        /* populate the data set */
        List dataRecord;

        dataRecord = new ArrayList<Object>();
        dataRecord.add(this.getMontantProp());
        dataRecord.add(this.getLibAppProp());
        // This has a side effect: a missing rubrique is replaced by a new Rubrique stored on this
        // line, which fires rubriqueProp listeners. As a result, the record always carries
        // rubrique values after the amount and libApp.
        if (getRubriqueProp()== null) {
            setRubriqueProp(new Rubrique());
        }
        for (Object obj : getRubriqueProp().getListPublipostage()) {
            dataRecord.add(obj);
        }
     

        return dataRecord;
    } 
    
    /**
     * Only the two own names get prefixe; Rubrique's names are requested with an empty prefix.
     * With prefixe "L_", the list starts "L_LMA_Montant", "L_LMA_LibApp", followed by Rubrique's
     * names without any prefix. The order must stay aligned with getListPublipostage.
     */
    public static List<Object> getListChampPublipostage(String prefixe) {
        Object[] arrayChampPubli = {            
        prefixe + "LMA_Montant",
        prefixe + "LMA_LibApp", 
        };
        
        listChampPubli = new LinkedList<>(Arrays.asList(arrayChampPubli));

        for (Object obj : Rubrique.getListChampPublipostage("")){
            listChampPubli.add(obj);
        }
        
        return listChampPubli;
    }  
}
