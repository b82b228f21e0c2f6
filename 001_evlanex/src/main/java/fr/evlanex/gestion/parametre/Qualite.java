package fr.evlanex.gestion.parametre;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Parameter value with a short label (lib) and a long label (libLong). Identity rests on num
 * alone.
 */
public class Qualite implements Serializable{
    private int num;
    private String lib;
    private String libLong;
    /**
     * Shared by all instances and replaced on each getListChampPublipostage call, so it holds the
     * last list built.
     */
    private static List<Object> listChampPubli;

    public Qualite() {
    }
    
    /**
     * Constructeur
     * @param unNum        numéro de qualité
     * @param unLib        libellé de court de la qualité (abbréviation en général)
     * @param unLibLong    libellé long de la qualité
     */
    public Qualite(int unNum, String unLib, String unLibLong) {
        num      = unNum;
        lib      = unLib;
        libLong  = unLibLong;
    }
    
    /**
     * @return the num
     */
    public int getNum() {
        return num;
    }

    /**
     * @param num the num to set
     */
    public void setNum(int num) {
        this.num = num;
    }

    /**
     * @return the lib
     */
    public String getLib() {
        return lib;
    }

    /**
     * @param lib the lib to set
     */
    public void setLib(String lib) {
        this.lib = lib;
    }

    /**
     * @return the libLong
     */
    public String getLibLong() {
        return libLong;
    }

    /**
     * @param libLong the libLong to set
     */
    public void setLibLong(String libLong) {
        this.libLong = libLong;
    }

    
    @Override
    public String toString() {
        // The string form is the short label, or null when lib is unset.
        return lib;
    }
    
    /**
     * Récupère la liste triée des données de l'objet
     * @return List
     */
    public List<Object> getListPublipostage() {
        // The order must match getListChampPublipostage: lib pairs with QUA_Lib, libLong with
        // QUA_LibLong.
        List dataRecord = new ArrayList();
        dataRecord.add(this.getLib());
        dataRecord.add(this.getLibLong());
        return dataRecord;
    }

    /**
     * Récupère la liste triée des champs publipostage de la classe
     * @return List
     */
    public static List<Object> getListChampPublipostage(String prefixe) {
        Object[] arrayChampPubli = {
            prefixe + "QUA_Lib",
            prefixe + "QUA_LibLong"
        };
        
        // Copied into a LinkedList because Arrays.asList is fixed-size, and callers may append to
        // the result.
        listChampPubli = new LinkedList<Object>(Arrays.asList(arrayChampPubli));
        
        return listChampPubli;
    }
    
    // Aucun champ n'est écrit lors de la sérialisation
    private void writeObject(ObjectOutputStream out) throws IOException{
    }
    
    // Aucun champ n'est lu lors de la désérialisation
    private void readObject(ObjectInputStream in)
	     throws IOException, ClassNotFoundException{
    }
    
    /**
     * Equal when num matches, whatever the labels. Serialization writes no fields, so every
     * deserialized Qualite has num 0 and equals every other deserialized one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Qualite qualite = (Qualite) o;

        return num == qualite.num; 
    }

    @Override
    public int hashCode() {
        // Returns num so that it stays consistent with equals.
        return this.num;
    }
}
