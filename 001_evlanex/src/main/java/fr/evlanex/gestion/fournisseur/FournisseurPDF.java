package fr.evlanex.gestion.fournisseur;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.facture.Facture;

import java.util.List;

/**
 * Données du bordereau de règlement d'un fournisseur, passées au rapport BordereauReglement : le
 * fournisseur, ses factures à payer et leur total.
 */
public class FournisseurPDF {

    private Fournisseur fournisseur;
    private List<Facture> listFacture;
    private BigDecimalCompta total;

    public FournisseurPDF() {
    }

    public Fournisseur getFournisseur() {
        return fournisseur;
    }

    public void setFournisseur(Fournisseur fournisseur) {
        this.fournisseur = fournisseur;
    }

    public List<Facture> getListFacture() {
        return listFacture;
    }

    public void setListFacture(List<Facture> listFacture) {
        this.listFacture = listFacture;
    }

    /**
     * Read by the report through its field "total".
     */
    public BigDecimalCompta getTotal() {
        return total;
    }

    public void setTotal(BigDecimalCompta total) {
        this.total = total;
    }
}
