/*
 * Holds one tenant's share of a statement and computes totals from it. The share is made of
 * settlement lines tied to a rubrique, assurance lines and unpaid lines. The expense and receipt
 * totals use only the settlement lines kept by getLigneReddRegWithoutG plus every assurance line.
 * The fee total uses every settlement line, and unpaid lines enter no total. newDetailLotReddition
 * adds these totals into its per-lot totals. The getters expose the lists themselves, so callers
 * fill them in place or replace them through the setters.
 */
package fr.evlanex.gestion.preparationReddition;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.locataire.Locataire;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class newDetailLocReddition {
    private int num;
    private Locataire locataire;
    private List<newLigneRedditionReglement> ligneReddReg = new ArrayList<>();
    private List<newLigneReddition> ligneReddAss = new ArrayList<>();
    private List<newLigneReddition> ligneReddImpayes = new ArrayList<>();

    public List<newLigneRedditionReglement> getLigneReddRegAll() {
        return ligneReddReg;
    }

    /**
     * Keeps a line when it has no rubrique, or when its rubrique's typeProp, trimmed and
     * lowercased, contains "p". So typeProp " P " is kept and "X" is dropped. Any exception, such
     * as a null typeProp, is passed to ExceptionManager, and the lines gathered so far are
     * returned.
     */
    public List<newLigneRedditionReglement> getLigneReddRegWithoutG() {
        List<newLigneRedditionReglement> listeRetour = new ArrayList<>();
        try {
            for (newLigneRedditionReglement ligne : ligneReddReg) {
                if (ligne.getRubrique() == null) {
                    listeRetour.add(ligne);
                } else if (ligne.getRubrique().getTypeProp().trim().toLowerCase().contains("p")) {
                    listeRetour.add(ligne);
                }
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return listeRetour;
    }

    public void setLigneReddReg(List<newLigneRedditionReglement> ligneReddReg) {
        this.ligneReddReg = ligneReddReg;
    }

    public Locataire getLocataire() {
        return locataire;
    }

    public void setLocataire(Locataire locataire) {
        this.locataire = locataire;
    }

    /**
     * Merges runs of consecutive assurance lines that share the same libelle and the same month of
     * the year, summing their expense, fee and receipt amounts into a fresh line. That line takes
     * its date, end date and target number from the first line of the run. For two January lines
     * of 10 and 15 followed by a February line of 12, it returns two lines of 25 and 12. Each line
     * is compared only with the run before it, so input order matters. An exception is reported
     * and the list built so far is returned.
     */
    public List<newLigneReddition> getLigneReddAssCumul() {
        List<newLigneReddition> listeRetour = new ArrayList<>();
        try {
            newLigneReddition ligneRetour = null;
            for (newLigneReddition ligneTemp : ligneReddAss) {
                if (ligneRetour == null || !ligneRetour.getLibelle().equals(ligneTemp.getLibelle())
                        || !ligneRetour.getDate().getMonth().equals(ligneTemp.getDate().getMonth())) {
                    //Nouvelle ligne
                    if (ligneRetour != null) {
                        listeRetour.add(ligneRetour);
                    }
                    // The fresh line starts at zero amounts, so the additions below yield the
                    // run's sum.
                    ligneRetour = new newLigneReddition();
                    ligneRetour.setLibelle(ligneTemp.getLibelle());
                    ligneRetour.setDate(ligneTemp.getDate());
                    ligneRetour.setDateFin(ligneTemp.getDateFin());
                    ligneRetour.setNumObjCible(ligneTemp.getNumObjCible());
                }
                //Applique les montants
                ligneRetour.setMontantDepense(ligneTemp.getMontantDepense().add(ligneRetour.getMontantDepense()));
                ligneRetour.setMontantHono(ligneTemp.getMontantHono().add(ligneRetour.getMontantHono()));
                ligneRetour.setMontantRecette(ligneTemp.getMontantRecette().add(ligneRetour.getMontantRecette()));
            }
            // Adds the last run, which the loop itself never closes.
            if (ligneRetour != null && !listeRetour.contains(ligneRetour)) {
                listeRetour.add(ligneRetour);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return listeRetour;
    }

    public List<newLigneReddition> getLigneReddAssAll() {
        return ligneReddAss;
    }

    public void setLigneReddAss(List<newLigneReddition> ligneReddAss) {
        this.ligneReddAss = ligneReddAss;
    }

    public List<newLigneReddition> getLigneReddImpayes() {
        return ligneReddImpayes;
    }

    public void setLigneReddImpayes(List<newLigneReddition> ligneReddImpayes) {
        this.ligneReddImpayes = ligneReddImpayes;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Example: settlement lines of 100 (typeProp "P") and 50 (typeProp "X") and an assurance line
     * of 30 give 130, since the second settlement line is filtered out.
     */
    public BigDecimalCompta getMontantDepense() {
        //Ligne de reglement
        BigDecimalCompta montant = new BigDecimalCompta(BigDecimal.ZERO);
        for (newLigneReddition ligne : getLigneReddRegWithoutG()) {
            montant = montant.add(ligne.getMontantDepense());
        }
        //Ligne assurance
        for (newLigneReddition ligne : getLigneReddAssAll()) {
            montant = montant.add(ligne.getMontantDepense());
        }
        return montant;
    }

    public BigDecimalCompta getMontantRecette() {
        //Ligne de reglement
        BigDecimalCompta montant = new BigDecimalCompta(BigDecimal.ZERO);
        for (newLigneReddition ligne : getLigneReddRegWithoutG()) {
            montant = montant.add(ligne.getMontantRecette());
        }
        //Ligne assurance
        for (newLigneReddition ligne : getLigneReddAssAll()) {
            montant = montant.add(ligne.getMontantRecette());
        }
        return montant;
    }

    public BigDecimalCompta getMontantAssurance() {
        BigDecimalCompta montant = new BigDecimalCompta(BigDecimal.ZERO);
        //Ligne assurance
        for (newLigneReddition ligne : getLigneReddAssAll()) {
            montant = montant.add(ligne.getMontantDepense());
        }
        return montant;
    }

    /**
     * Unlike the expense and receipt totals, this sums the fee amount of every settlement line,
     * filtered or not, plus every assurance line.
     */
    public BigDecimalCompta getMontantHonoHT(){
        BigDecimalCompta montant = new BigDecimalCompta(BigDecimal.ZERO);
        //Ligne de reglement
        for (newLigneReddition ligne : getLigneReddRegAll()) {
            montant = montant.add(ligne.getMontantHono());
        }
        //Ligne assurance
        for (newLigneReddition ligne : getLigneReddAssAll()) {
            montant = montant.add(ligne.getMontantHono());
        }
        return montant;
    }

    /**
     * Unpaid lines and settlement lines dropped by getLigneReddRegWithoutG do not count, so a
     * detail holding only those is reported empty.
     */
    public Boolean isEmpty() {
        return getLigneReddAssAll().isEmpty() && getLigneReddRegWithoutG().isEmpty();
    }

    @Override
    public newDetailLocReddition clone() {
        newDetailLocReddition detailLoc = new newDetailLocReddition();
        //Locataire
        detailLoc.setLocataire(getLocataire());
        //Ligne assurance
        for (newLigneReddition ligne : getLigneReddAssAll()) {
            detailLoc.getLigneReddAssAll().add(ligne.clone());
        }
        //Ligne reglement
        for (newLigneRedditionReglement ligne : getLigneReddRegAll()) {
            detailLoc.getLigneReddRegAll().add(ligne.clone());
        }
        //Ligne Impayés
        for (newLigneReddition ligne : getLigneReddImpayes()) {
            detailLoc.getLigneReddImpayes().add(ligne.clone());
        }
        return detailLoc;
    }

}
