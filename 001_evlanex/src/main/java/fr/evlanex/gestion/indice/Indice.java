/*
 * Holds one quarterly index value (year, quarter, amount, label) linked to a TypeIndice, with the
 * year, quarter, amount and label kept in JavaFX properties. Identity rests on the key num alone.
 * A num of 0 marks an object not yet stored, which the controller uses to choose between create
 * and update. For mail merging it gives two parallel lists, values and prefixed field names, each
 * extended by the matching list of its TypeIndice.
 */
package fr.evlanex.gestion.indice;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.parametre.TypeIndice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;

public class Indice {

    /**
     * Database key; stays 0 until the object has been stored.
     */
    private int num;
    private SimpleIntegerProperty annee;
    private SimpleIntegerProperty trimestre;
    private SimpleObjectProperty<BigDecimalCompta> valeur;
    private SimpleStringProperty lib;
    private TypeIndice leTypeIndice;
    /**
     * Shared by all instances; replaced by each call to getListChampPublipostage, which returns
     * it.
     */
    private static List<Object> listChampPubli;

    /**
     * Starts with a zero amount and an empty TypeIndice, so getValeur and getListPublipostage have
     * objects to read.
     */
    public Indice() {
        num = 0;
        annee = new SimpleIntegerProperty();
        trimestre = new SimpleIntegerProperty();
        valeur = new SimpleObjectProperty<>(new BigDecimalCompta(BigDecimal.ZERO));
        lib = new SimpleStringProperty();
        leTypeIndice = new TypeIndice();
    }

    public Indice(int annee, int trimestre, BigDecimalCompta valeur) {
        this.annee = new SimpleIntegerProperty(annee);
        this.trimestre = new SimpleIntegerProperty(trimestre);
        this.valeur = new SimpleObjectProperty<>(valeur);
        // The label is quarter, " E TRIM ", year, so quarter 3 of 2020 gives "3 E TRIM 2020". It
        // is not rebuilt when setAnnee or setTrimestre change the values later.
        lib = new SimpleStringProperty(trimestre + " E TRIM " + annee);
    }
    
        public Indice(int num, int annee, int trimestre, BigDecimalCompta valeur, TypeIndice leTypeIndice) {
        this.num = num ;
        this.annee = new SimpleIntegerProperty(annee);
        this.trimestre = new SimpleIntegerProperty(trimestre);
        this.valeur = new SimpleObjectProperty<>(valeur);
        lib = new SimpleStringProperty(trimestre + " E TRIM " + annee);
        this.leTypeIndice = leTypeIndice ;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getAnnee() {
        return annee.getValue();
    }

    public void setAnnee(int annee) {
        this.annee.set(annee);
    }

    public int getTrimestre() {
        return trimestre.getValue();
    }

    public void setTrimestre(int trimestre) {
        this.trimestre.set(trimestre);
    }

    public BigDecimalCompta getValeur() {
        return valeur.getValue();
    }

    public void setValeur(BigDecimalCompta valeur) {
        this.valeur.set(valeur);
    }

    public TypeIndice getLeTypeIndice() {
        return leTypeIndice;
    }

    public void setLeTypeIndice(TypeIndice leTypeIndice) {
        this.leTypeIndice = leTypeIndice;
    }

    public String getLib() {
        return lib.getValue();
    }

    public void setLib(String lib) {
        this.lib.set(lib);
    }

    @Override
    public String toString() {
        return lib.getValue() + " - " + valeur.getValue();
    }

    /**
     * One constant for every instance, so objects that are equal by num always hash alike.
     */
    @Override
    public int hashCode() {
        return 5;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Indice indice = (Indice) obj;
        boolean equals = false;
        // Two indices are equal when their num matches, whatever their year, quarter or amount.
        if (this.getNum() == indice.getNum()) {
            equals = true;
        }
        return equals;
    }
    
      /**
       * Values come as year, quarter, amount, label, then the TypeIndice values; this order must
       * match getListChampPublipostage so each value lines up with its field name.
       */
      public List<Object> getListPublipostage() {
        List dataRecord = new ArrayList<>();
        dataRecord.add(getAnnee());
        dataRecord.add(getTrimestre());
        dataRecord.add(getValeur());
        dataRecord.add(getLib());
        for(Object obj : leTypeIndice.getListPublipostage()) {
            dataRecord.add(obj);
        }
        return dataRecord;
    }
      
     public static List<Object> getListChampPublipostage(String prefixe) {
        // Each name is the prefix plus a fixed field name, so prefix "X_" gives "X_IND_Annee"
        // first.
        Object[] arrayChampPubli = {prefixe + "IND_Annee", prefixe + "IND_Trimestre", prefixe + "IND_Valeur", prefixe + "IND_Lib"};
        // A LinkedList copy is needed because the list from Arrays.asList has a fixed size and
        // cannot take the names appended below.
        listChampPubli = new LinkedList<>(Arrays.asList(arrayChampPubli));
        for(Object obj : TypeIndice.getListChampPublipostage(prefixe)){
            listChampPubli.add(obj);
        }
        return listChampPubli;
    }

    

}
