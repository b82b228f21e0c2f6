package fr.evlanex.gestion.parametre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Type d'indice de révision (T_TYPEINDICE_TPI : TPI_NUM, TPI_LIB).
 */
public class TypeIndice {

    private int num;
    private String lib;
    /**
     * Shared by all instances and rebuilt on every getListChampPublipostage call.
     */
    private static List<Object> listChampPubli;

    public TypeIndice() {
    }

    public TypeIndice(int num, String lib) {
        this.num = num;
        this.lib = lib;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getLib() {
        return lib;
    }

    public void setLib(String lib) {
        this.lib = lib;
    }

    @Override
    public String toString() {
        return lib;
    }

    /**
     * Equal when num matches, whatever the label, so that a combo box finds the stored value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return num == ((TypeIndice) o).num;
    }

    @Override
    public int hashCode() {
        return num;
    }

    /**
     * Récupère la liste triée des données de l'objet
     * @return List
     */
    public List<Object> getListPublipostage() {
        // Same order as getListChampPublipostage: the label only.
        List dataRecord = new ArrayList();
        dataRecord.add(this.getLib());
        return dataRecord;
    }

    /**
     * Récupère la liste triée des champs publipostage de la classe
     * @return List
     */
    public static List<Object> getListChampPublipostage(String prefixe) {
        Object[] arrayChampPubli = {
            prefixe + "TPI_Lib"
        };
        listChampPubli = new LinkedList<Object>(Arrays.asList(arrayChampPubli));
        return listChampPubli;
    }
}
