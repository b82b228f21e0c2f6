package fr.evlanex.gestion.relances;

import fr.evlanex.gestion.lot.Lot;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds, per check type, the lots with an upcoming deadline.
 */
public class EcheanceFicheLot {

    /** Liste de lots qui ont une echeance RNT */
    private List<Lot> lotRNT;

    /** Liste de lots qui ont une echeance GAZ */
    private List<Lot> lotGaz;

    /** Liste de lots qui ont une echeance DPE */
    private List<Lot> lotDPE = new ArrayList<>();

    /** Liste de lots qui ont une echeance Detecteurs */
    private List<Lot> lotDetecteur;

    /**
     * Every list starts empty, so the getters never return null unless a setter is given null.
     * Setters replace the reference rather than copying.
     */
    public EcheanceFicheLot() {
        this.lotRNT = new ArrayList<>();
        this.lotGaz = new ArrayList<>();
        this.lotDetecteur = new ArrayList<>();
    }

    public List<Lot> getLotRNT() {
        return lotRNT;
    }

    public void setLotRNT(List<Lot> lotRNT) {
        this.lotRNT = lotRNT;
    }

    public List<Lot> getLotGaz() {
        return lotGaz;
    }

    public void setLotGaz(List<Lot> lotGaz) {
        this.lotGaz = lotGaz;
    }

    public List<Lot> getLotDPE() {
        return lotDPE;
    }

    public void setLotDPE(List<Lot> lotDPE) {
        this.lotDPE = lotDPE;
    }

    public List<Lot> getLotDetecteur() {
        return lotDetecteur;
    }

    public void setLotDetecteur(List<Lot> lotDetecteur) {
        this.lotDetecteur = lotDetecteur;
    }
}
