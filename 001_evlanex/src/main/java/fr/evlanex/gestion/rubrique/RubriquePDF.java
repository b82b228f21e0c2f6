package fr.evlanex.gestion.rubrique;

import fr.evlanex.gestion.planComptable.PlanComptable;

/**
 * Class permettant l'edition du PDF.
 *
 */
public class RubriquePDF {

    /**
     * This stays null when the rubrique has no general account (0); otherwise it holds the account
     * looked up for the report.
     */
    private PlanComptable planComptable;
    private Rubrique rubrique;

    /**
     * @return the rubrique
     */
    public Rubrique getRubrique() {
        return rubrique;
    }

    /**
     * @param rubrique the rubrique to set
     */
    public void setRubrique(Rubrique rubrique) {
        this.rubrique = rubrique;
    }

    /**
     * @return the planComptable
     */
    public PlanComptable getPlanComptable() {
        return planComptable;
    }

    /**
     * @param planComptable the planComptable to set
     */
    public void setPlanComptable(PlanComptable planComptable) {
        this.planComptable = planComptable;
    }
}
