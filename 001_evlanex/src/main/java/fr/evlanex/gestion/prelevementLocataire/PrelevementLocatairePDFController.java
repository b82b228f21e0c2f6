/*
 * Builds, for each tenant direct debit, a record listing the rent calls that the debit pays off.
 * For each debit it loads the tenant's outstanding calls through the DAO and spreads the debit
 * amount over their lines in order, writing each line's share as its allocated amount. Only debits
 * that reach at least one call are returned.
 */
package fr.evlanex.gestion.prelevementLocataire;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.appelLoyer.AppelARegler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PrelevementLocatairePDFController {

    public static List<PrelevementLocatairePDF> getListe(List<PrelevementLocataire> listePrelev) {
        List<PrelevementLocatairePDF> liste = new ArrayList<>();

        for (PrelevementLocataire prelev : listePrelev) {
            PrelevementLocatairePDF prelevPDF = new PrelevementLocatairePDF();
            prelevPDF.setPrelevementLocataire(prelev);
            // Running balance of the debit still to spread; each allocated share is subtracted
            // from it.
            BigDecimalCompta montantRestant = new BigDecimalCompta(prelev.getMontantDu());
            List<AppelARegler> listeQuittance =
                    DAOFactory.getReglementLocataireDAO().getListeQuittancesReglement(prelev.getLocataire(), true);
            for (AppelARegler quittance : listeQuittance) {
                for (AppelARegler appel : quittance.getListeLigneQuittance()) {
                    // Only lines met while money remains get an amount. For example, a debit of
                    // 150 over lines owing 100 and 80 gives 100 and then 50, and later lines are
                    // left as they are.
                    if (montantRestant.compareTo(BigDecimal.ZERO) == 1) {
                        if (montantRestant.compareTo(appel.getResteDu()) >= 0) { //+1 =>  montant > arg; 0  => montant = arg; -1 => montant < arg
                            appel.setMontantAffecte(appel.getResteDu());
                        } else {
                            appel.setMontantAffecte(montantRestant);
                        }
                        montantRestant = montantRestant.subtract(appel.getMontantAffecte());
                        // A call with several lines must still appear only once in the record.
                        if (!prelevPDF.getListeAppels().contains(quittance)) {
                            prelevPDF.getListeAppels().add(quittance);
                        }
                    }
                }
            }
            // Debits that allocated nothing, through a zero amount or no open calls, are dropped.
            if (!prelevPDF.getListeAppels().isEmpty()) {
                liste.add(prelevPDF);
            }
        }
        return liste;
    }
}
