/*
 * Holds a lease type: its label, billing period, revision frequency, duration, a flag that turns
 * off automatic index updates, its index type and a reminder value. It also supplies mail-merge
 * data: getListPublipostage returns the values and the static getListChampPublipostage returns the
 * matching field names, both extended with the entries from TypeIndice. The two lists are matched
 * by position, so they must keep the same order and length.
 */
package fr.evlanex.gestion.parametre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Définit un objet TypeBail
 */
public class TypeBail {
    private int num;
    private String lib;
    /**
     * Stored as text, unlike the revision frequency and duration, which are integers.
     */
    private String periodeQuittancement;
    private int periodiciteRevision;
    private int duree;
    private boolean pasMajIndicesAuto;    // pas de mise à jour des indices
    private TypeIndice leTypeIndice;
    /**
     * Not part of either mail-merge list.
     */
    private int relance;
    /**
     * Shared by all instances and replaced on each call to getListChampPublipostage; the list
     * returned is the one stored here.
     */
    private static List<Object> listChampPubli;

    /**
     * Constructeur
     *
     */
    public TypeBail() {
    }

    
    /**
     * Constructeur
     *
     * @param unNum
     * @param unLib
     * @param unePeriodeQuittancement
     * @param unePeriodiciteRevision
     * @param uneDuree
     * @param unBoolPasMajIndicesAuto
     * @param unTypeIndice
     * @param uneRelance
     */
    public TypeBail(int unNum, String unLib, String unePeriodeQuittancement, int unePeriodiciteRevision,
                    int uneDuree, boolean unBoolPasMajIndicesAuto, TypeIndice unTypeIndice, int uneRelance) {
        num = unNum;
        lib = unLib;
        periodeQuittancement = unePeriodeQuittancement;
        periodiciteRevision = unePeriodiciteRevision;
        duree = uneDuree;
        pasMajIndicesAuto = unBoolPasMajIndicesAuto;
        leTypeIndice = unTypeIndice;
        relance = uneRelance;
    }

    public int getNum() {
        return num;
    }

    public void setRelance(int relance) {
        this.relance = relance;
    }

    public int getRelance() {
        return relance;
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

    public String getPeriodeQuittancement() {
        return periodeQuittancement;
    }

    public void setPeriodeQuittancement(String periodeQuittancement) {
        this.periodeQuittancement = periodeQuittancement;
    }

    public int getDuree() {
        return duree;
    }

    public void setDuree(int duree) {
        this.duree = duree;
    }

    public boolean isPasMajIndicesAuto() {
        return pasMajIndicesAuto;
    }

    /**
     * Turns the flag into an integer: true gives 1 and false gives 0.
     */
    public int isPasMajIndicesAutoInt() {
        return pasMajIndicesAuto ? 1 : 0;
    }

    public void setPasMajIndicesAuto(boolean pasMajIndicesAuto) {
        this.pasMajIndicesAuto = pasMajIndicesAuto;
    }

    public TypeIndice getLeTypeIndice() {
        return leTypeIndice;
    }

    public void setLeTypeIndice(TypeIndice leTypeIndice) {
        this.leTypeIndice = leTypeIndice;
    }

    public int getPeriodiciteRevision() {
        return periodiciteRevision;
    }

    public void setPeriodiciteRevision(int periodiciteRevision) {
        this.periodiciteRevision = periodiciteRevision;
    }

    @Override
    public String toString() {
        return lib;
    }

    /**
     * Récupère la liste triée des données de l'objet
     * @return List
     */
    public List<Object> getListPublipostage() {
        // Values are added in the same order as the field names, label first; the two integers are
        // added as boxed Integer objects.
        List dataRecord = new ArrayList();
        dataRecord.add(this.getLib());
        dataRecord.add(this.getPeriodeQuittancement());
        dataRecord.add(this.getPeriodiciteRevision());
        dataRecord.add(this.getDuree());
        
        // Calls getListPublipostage on leTypeIndice, so it must be set, which the no-argument
        // constructor does not do.
        for(Object obj : leTypeIndice.getListPublipostage()) {
            dataRecord.add(obj);
        }
        
        return dataRecord;
    }

    /**
     * Récupère la liste triée des champs publipostage de la classe
     * @return List
     */
    public static List<Object> getListChampPublipostage(String prefixe) {
        // Each name gets the caller's prefix, so with prefix "B_" the first name is "B_TPB_Lib".
        Object[] arrayChampPubli = {
            prefixe + "TPB_Lib",
            prefixe + "TPB_PeriodeQuittancement",
            prefixe + "TPB_PeriodiciteRevision",
            prefixe + "TPB_Duree"
        };
        listChampPubli = new LinkedList<Object>(Arrays.asList(arrayChampPubli));
        
        // ajoute des champs de TypeIndice
        for(Object obj : TypeIndice.getListChampPublipostage(prefixe)) {
            listChampPubli.add(obj);
        }
        
        return listChampPubli;
    }
}
