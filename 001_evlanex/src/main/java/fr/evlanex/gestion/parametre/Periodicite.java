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
 * Classe qui contient une periodicite sous la forme d'un numéro et d'un libellé
 */
public class Periodicite implements Serializable {

    //////////
    //Champs//
    //////////
    private static List<Object> listChampPubli;
    /**
     * The default constructor leaves the number at 0 and the label at null.
     */
    private int num;
    private String lib;

    //////////////////
    //Construteur //
    //////////////////
    /**
     * Constructeur par défaut
     */
    public Periodicite() {
    }

    /**
     * constructeur qui remplit l'attribut lib
     *
     * @param lib le nom de la periodicite
     */
    public Periodicite(String lib) {
        this.lib = lib;
    }

    /**
     * constructeur qui remplit tout les attributs
     *
     * @param num le numéro de la periodicite
     * @param lib le nom de la periodicite
     */
    public Periodicite(int num, String lib) {
        this.num = num;
        this.lib = lib;
    }

    //////////////
    //Accesseurs//
    //////////////
    /**
     * @return le numéro de la periodicite
     */
    public int getNum() {
        return num;
    }

    /**
     * @param num attribut de la classe Periodicite à fixer
     */
    public void setNum(int num) {
        this.num = num;
    }

    /**
     * @return le nom de la periodicite
     */
    public String getLib() {
        return lib;
    }

    /**
     * @param lib attribut de la classe Periodicite à fixer
     */
    public void setLib(String lib) {
        this.lib = lib;
    }

    /**
     * redéfinition de la méthode Object.toString()
     *
     * @return l'attribut lib de la classe Periodicite
     */
    @Override
    public String toString() {
        // Combo boxes and mail merges display the label. It is null when only the default
        // constructor was used.
        return lib;
    }

    /**
     * retourne une liste des valeurs des champs contenus dans la classe Periodicite
     *
     * @return une liste de champs
     */
    public List<Object> getListPublipostage() {
        // The values are in the same order as the names from getListChampPublipostage: here just
        // the label.
        List dataRecord = new ArrayList<>();
        dataRecord.add(this.getLib());
        return dataRecord;
    }

    /**
     * retourne une liste des différents champs contenus dans la classe Periodicite
     *
     * @param prefixe préfix pour la requette
     * @return une liste static de champs
     */
    public static List<Object> getListChampPublipostage(String prefixe) {
        // For example, a prefix of "p." gives the single field name "p.PEI_Lib".
        Object[] arrayChampPubli = new Object[]{
            prefixe + "PEI_Lib"
        };
        // Each call replaces the shared static list, so a caller holding an older list keeps its
        // own copy.
        listChampPubli = new LinkedList<>(Arrays.asList(arrayChampPubli));
        return listChampPubli;
    }
    ///////////
    //Méthodes//
    ///////////
    /**
     * Sérialisation personnalisée : aucun champ n'est écrit.
     *
     * @throws IOException Signale qu'une exception d'E/S s'est produite.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
    }

    /**
     * Désérialisation personnalisée : aucun champ n'est lu.
     *
     * @throws IOException Signale qu'une exception d'E/S s'est produite.
     * @throws ClassNotFoundException Etat exceptionnel signalant que le chargement d'une classe à été refusé.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    }
}
