/*
 * Groups the tenant details of one lot with the lot's own invoice and assurance lines and rolls
 * them into lot totals. Each total adds every tenant detail's total to the matching amounts of the
 * lot-level lines. A tenant's filtered settlement lines and assurance lines are therefore counted
 * through newDetailLocReddition. The fee total also adds the lot's fixed fee, so the Lot must be
 * set before that total is called.
 */
package fr.evlanex.gestion.preparationReddition;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.lot.Lot;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class newDetailLotReddition {
    private int num;
    private Lot lot;
    private List<newDetailLocReddition> listeDetailsLoc = new ArrayList<>();
    private List<newLigneReddition> ligneReddFac = new ArrayList<>();
    private List<newLigneReddition> ligneReddAss = new ArrayList<>();

    public List<newLigneReddition> getLigneReddFac() {
        return ligneReddFac;
    }

    public void setLigneReddFac(List<newLigneReddition> ligneReddFac) {
        this.ligneReddFac = ligneReddFac;
    }

    public List<newLigneReddition> getLigneReddAss() {
        return ligneReddAss;
    }

    public void setLigneReddAss(List<newLigneReddition> ligneReddAss) {
        this.ligneReddAss = ligneReddAss;
    }

    public Lot getLot() {
        return lot;
    }

    public void setLot(Lot lot) {
        this.lot = lot;
    }

    public List<newDetailLocReddition> getListeDetailsLoc() {
        return listeDetailsLoc;
    }

    public void setListeDetailsLoc(List<newDetailLocReddition> listeDetailsLoc) {
        this.listeDetailsLoc = listeDetailsLoc;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Example: one tenant detail with expense 130, a lot invoice line of 200 and a lot assurance
     * line of 40 give 370.
     */
    public BigDecimalCompta getMontantDepense() {
        BigDecimalCompta montant = new BigDecimalCompta(BigDecimal.ZERO);
        for (newDetailLocReddition detail : getListeDetailsLoc()) {
            montant = montant.add(detail.getMontantDepense());
        }
        for (newLigneReddition ligne : getLigneReddFac()) {
            montant = montant.add(ligne.getMontantDepense());
        }
        for (newLigneReddition ligne : getLigneReddAss()) {
            montant = montant.add(ligne.getMontantDepense());
        }
        return montant;
    }

    public BigDecimalCompta getMontantRecette() {
        BigDecimalCompta montant = new BigDecimalCompta(BigDecimal.ZERO);
        for (newDetailLocReddition detail : getListeDetailsLoc()) {
            montant = montant.add(detail.getMontantRecette());
        }
        for (newLigneReddition ligne : getLigneReddFac()) {
            montant = montant.add(ligne.getMontantRecette());
        }
        for (newLigneReddition ligne : getLigneReddAss()) {
            montant = montant.add(ligne.getMontantRecette());
        }
        return montant;
    }

    /**
     * Counts only the expense amounts of the lot's invoice lines, leaving out tenant details and
     * assurance lines.
     */
    public BigDecimalCompta getMontantFactureLot() {
        BigDecimalCompta montant = new BigDecimalCompta(BigDecimal.ZERO);
        for (newLigneReddition ligne : getLigneReddFac()) {
            montant = montant.add(ligne.getMontantDepense());
        }
        return montant;
    }

    /**
     * Counts only the expense amounts of the lot-level assurance lines, so tenant assurance lines
     * are not included.
     */
    public BigDecimalCompta getMontantAssuranceLot() {
        BigDecimalCompta montant = new BigDecimalCompta(BigDecimal.ZERO);
        for (newLigneReddition ligne : getLigneReddAss()) {
            montant = montant.add(ligne.getMontantDepense());
        }
        return montant;
    }

    /**
     * True when every tenant detail is empty and the lot has no invoice or assurance lines. A lot
     * with no tenant details starts from true, so only its own lines decide.
     */
    public Boolean isEmpty() {
        Boolean bol = true;
        for (newDetailLocReddition detailLoc : getListeDetailsLoc()) {
            bol = bol && detailLoc.isEmpty();
        }
        return bol && ligneReddFac.isEmpty() && ligneReddAss.isEmpty();
    }

    /**
     * Adds lot.getMontantFixeHono() last, so a null lot throws a NullPointerException. Example:
     * tenant fees of 12, lot line fees of 3 and a fixed fee of 5 give 20.
     */
    public BigDecimalCompta getMontantHonoHT() {
        BigDecimalCompta montant = new BigDecimalCompta(BigDecimal.ZERO);
        for (newDetailLocReddition detail : getListeDetailsLoc()) {
            montant = montant.add(detail.getMontantHonoHT());
        }
        for (newLigneReddition ligne : getLigneReddFac()) {
            montant = montant.add(ligne.getMontantHono());
        }
        for (newLigneReddition ligne : getLigneReddAss()) {
            montant = montant.add(ligne.getMontantHono());
        }
        return montant.add(lot.getMontantFixeHono());
    }

    @Override
    public newDetailLotReddition clone() {
        newDetailLotReddition detailLot = new newDetailLotReddition();
        //Le lot
        detailLot.setLot(getLot());
        //Ligne facture du lot
        for (newLigneReddition ligne : getLigneReddFac()) {
            detailLot.getLigneReddFac().add(ligne.clone());
        }
        //Ligne assurance pour le lot
        for (newLigneReddition ligne : getLigneReddAss()) {
            detailLot.getLigneReddAss().add(ligne.clone());
        }
        //Detail des locataires
        for (newDetailLocReddition detailLoc : getListeDetailsLoc()) {
            detailLot.getListeDetailsLoc().add(detailLoc.clone());
        }

        return detailLot;
    }

}
