/*
 * Holds one rubrique together with the amount paid against it. It is a plain value pair with no
 * checks. Its fields are protected so subclasses can reach them directly.
 */
package fr.evlanex.gestion.validationReglementLocataire;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.rubrique.Rubrique;

public class LigneValidationReglementLocataire {

    protected Rubrique laRubrique;
    protected BigDecimalCompta montantPaye;

    public LigneValidationReglementLocataire(Rubrique laRubrique, BigDecimalCompta montantPaye) {
        this.laRubrique = laRubrique;
        this.montantPaye = montantPaye;
    }

    public Rubrique getLaRubrique() {
        return laRubrique;
    }

    public void setLaRubrique(Rubrique laRubrique) {
        this.laRubrique = laRubrique;
    }

    public BigDecimalCompta getMontantPaye() {
        return montantPaye;
    }

    public void setMontantPaye(BigDecimalCompta montantPaye) {
        this.montantPaye = montantPaye;
    }
    
    
}
