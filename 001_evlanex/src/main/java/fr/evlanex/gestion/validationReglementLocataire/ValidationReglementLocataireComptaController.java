package fr.evlanex.gestion.validationReglementLocataire;

import fr.evlanex.app.commons.ComptaController;
import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.categorieRubrique.ListeCategorieRubrique;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.operationComptable.OperationComptable;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the accounting entry for validating tenant payments. A creation method taking a
 * ValidationRemise must set myEcriture before any line, update or counterpart method is called,
 * since they all write into that entry.
 */
public class ValidationReglementLocataireComptaController extends ComptaController<ValidationReglementLocataire, LigneValidationReglementLocataire> {

    /**
     * This overload always throws. Entry headers are created only through the ValidationRemise
     * overloads below.
     */
    @Override
    public void genererEcritureComptableCreation(ValidationReglementLocataire validationReglement) {
        //Fonction ne devant pas être utilisée
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Génération de l'en-tête de l'écriture (création)
     *
     * @param validationRemise Remise à valider
     */
    public void genererEcritureComptableCreation(ValidationRemise validationRemise) {
        // The action code "VRL" marks an ordinary validation. The entry is dated on the
        // integration date, which also appears in its label.
        myEcriture = OperationComptable.genererEcriture(validationRemise.getLeJournal(), "VRL",
                "Validation reg. du " + UtilForm.convertDateToStringStandardFormat(validationRemise.getDateIntegration()),
                validationRemise.getDateIntegration());
    }

    /**
     * Génération de l'en-tête de l'écriture (création) pour un réglement
     * direct
     *
     * @param validationRemise Remise à valider
     */
    public void genererEcritureComptableCreationRD(ValidationRemise validationRemise) {
        // The action code "VRLD" keeps direct-payment validations apart from ordinary ones
        // ("VRL"). Date and label are built the same way.
        myEcriture = OperationComptable.genererEcriture(validationRemise.getLeJournal(), "VRLD",
                "Validation reg. du " + UtilForm.convertDateToStringStandardFormat(validationRemise.getDateIntegration()),
                validationRemise.getDateIntegration());
    }

    /**
     * Mise à jour de l'action de l'écriture
     *
     * @param reglementLocatairePourTropPercu numero du réglement locataire
     * générant le trop perçu
     */
    public void updateEcritureComptableTP( int reglementLocatairePourTropPercu ) {
        // The action is the prefix followed by the payment number, so payment 42 gives "VRLTP42".
        // The update persists the change on the entry already held in myEcriture.
        myEcriture.setAction("VRLTP" + reglementLocatairePourTropPercu);
        DAOFactory.getEcritureDAO().update(myEcriture);
    }

    /**
     * Mise à jour de l'action de l'écriture
     *
     * @param reglementLocatairePourTropPercu numero du réglement locataire
     * générant la consommation de charges gardées
     */
    public void updateEcritureComptableCG( int reglementLocatairePourTropPercu ) {
        // Same scheme with the "VRLCG" prefix, so payment 42 gives "VRLCG42".
        myEcriture.setAction("VRLCG" + reglementLocatairePourTropPercu);
        DAOFactory.getEcritureDAO().update(myEcriture);
    }

    /**
     * Mise à jour de l'action de l'écriture
     *
     * @param reglementLocatairePourTropPercu numero du réglement locataire
     * générant la consommation d'un dépot de garantie conservé
     */
    public void updateEcritureComptableDG( int reglementLocatairePourTropPercu ) {
        // Same scheme with the "VRLDG" prefix, so payment 42 gives "VRLDG42".
        myEcriture.setAction("VRLDG" + reglementLocatairePourTropPercu);
        DAOFactory.getEcritureDAO().update(myEcriture);
    }

    /**
     * Mise à jour de l'action de l'écriture
     *
     * @param reglementLocatairePourTropPercu numero du réglement locataire
     * générant la consommation d'un réglement direct au propriétaire
     */
    public void updateEcritureComptableRD( int reglementLocatairePourTropPercu ) {
        // Same scheme with the "VRLRD" prefix, so payment 42 gives "VRLRD42".
        myEcriture.setAction("VRLRD" + reglementLocatairePourTropPercu);
        DAOFactory.getEcritureDAO().update(myEcriture);
    }

    @Override
    public void genererEcritureComptableCreationLigne(ValidationReglementLocataire validationReglement, LigneValidationReglementLocataire ligneValidation) {
        // Récuperation du plan compatble
        DAO<PlanComptable> myPlanComptableDao = DAOFactory.getPlanComptableDAO();
        // Récupération de la rubrique
        Rubrique laRubrique = ligneValidation.getLaRubrique();
        // Récupération du compte comptable associé à la rubrique
        PlanComptable planComptable = myPlanComptableDao.find(laRubrique.getCompteGeneral());
        // Génération de l'ecriture détaillée selon le type de rubrique.
        String lib = "Règlement - " + validationReglement.getTire() + " (" + validationReglement.getLeTypePaiement().getLib() + ")";
        // Objet Locataire associé au réglement
        Locataire locataire = new Locataire();
        // Only the code is set on this Locataire; no other tenant data is loaded.
        locataire.setCode(validationReglement.getCodeLocataire());
        List<Rubrique> lesRubrique = new ArrayList<Rubrique>();
        lesRubrique.add(laRubrique);
        // The second character of typeProp picks the flag passed below: '-' gives false, anything
        // else gives true. typeProp must therefore be non-null and at least two characters long.
        switch (laRubrique.getTypeProp().toCharArray()[1]) {
            case '-':
                OperationComptable.genererLigneEcritureDetaillee(myEcriture, ligneValidation.getMontantPaye(), lib, planComptable, locataire, false, lesRubrique);
                break;
            default:
                OperationComptable.genererLigneEcritureDetaillee(myEcriture, ligneValidation.getMontantPaye(), lib, planComptable, locataire, true, lesRubrique);
                break;
        }
    }

    /**
     * Enregistre la ligne liée au trop perçu pour le locataire.
     *
     * @param validationReglement
     */
    public void genererEcritureComptableCreationLigneTropPercu(ValidationReglementLocataire validationReglement) {
        //Utilisation du compte de trop perçu seulement si le locataire a versé un trop perçu.
        if (validationReglement.getMontantTropPercu().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) != 0) {
            // Objet Locataire associé au réglement
            Locataire locataire = new Locataire();
            locataire.setCode(validationReglement.getCodeLocataire());
            // This is reached only when the trop-perçu differs from zero, so negative amounts also
            // produce a line. The account is the favourite of the TROPPERCULOCATAIRE category.
            PlanComptable compteTropPercuLocataire = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.TROPPERCULOCATAIRE);
            OperationComptable.genererLigneEcritureDetaillee(myEcriture, validationReglement.getMontantTropPercu(), "TP " + UtilForm.convertDateToStringStandardFormat(validationReglement.getDateReglement()) + " " + validationReglement.getTire() + " (" + validationReglement.getLeTypePaiement().getLib() + ")", compteTropPercuLocataire, locataire, true);
        }
    }

    /**
     * Enregistre la ligne liée au règlement du locataire.
     *
     * @param validationReglement
     * @param remise
     */
    public void genererEcritureComptableCreationLigneBanque(ValidationReglementLocataire validationReglement, Remise remise) {
        //Sélection du compte de banque selon la paramétrage du journal ou le compte favori
        PlanComptable compteGeneralDeBanque = validationReglement.getLeJournal().getCompteDeContrepartie();
        // The journal's own counterpart account takes precedence. The favourite bank account is
        // used only when the journal has none.
        if (compteGeneralDeBanque == null) {
            compteGeneralDeBanque = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.GENERALDEBANQUE);
        }
        //Gérer l'ajout du num de remise dans le libellé
        if (remise.getNumRemise() != null && !remise.getNumRemise().trim().isEmpty()) {
            // The remise number is added to the label only when it is non-null and not blank; a
            // number made only of spaces counts as absent.
            OperationComptable.genererLigneEcriture(myEcriture, validationReglement.getMontant(), "Validation " + remise.getLeTypePaiement().getLib() + "(s) du " + UtilForm.convertDateToStringStandardFormat(validationReglement.getDateReglement()) + " - Remise : " + remise.getNumRemise(), compteGeneralDeBanque, false);
        } else {
            OperationComptable.genererLigneEcriture(myEcriture, validationReglement.getMontant(), "Validation " + remise.getLeTypePaiement().getLib() + "(s) du " + UtilForm.convertDateToStringStandardFormat(validationReglement.getDateReglement()), compteGeneralDeBanque, false);
        }
    }

    /**
     * Permet d'enregistrer la ligne liée au propriétaire provenant d'un
     * règlement locataire.
     *
     * @param leRegl Le réglement du locataire.
     * @param planComptableProprietaire
     */
    public void genererEcritureComptableCreationLigneProprietaire(ValidationReglementLocataire leRegl, PlanComptable planComptableProprietaire) {
        // Objet Locataire associé au réglement
        Locataire leLoc = new Locataire();
        leLoc.setCode(leRegl.getCodeLocataire());
        //On utilise le montant réel et pas celui payé.
        OperationComptable.genererLigneEcritureDetaillee(myEcriture, leRegl.getMontant(), "Regl. " + leRegl.getInfoLocataire() + " (" + leRegl.getLeTypePaiement().getLib() + ")", planComptableProprietaire, leLoc, true);
    }

    @Override
    public void genererEcritureComptableModification(ValidationReglementLocataire validationReglement) {
        //Fonction ne devant pas être utilisée
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public void genererEcritureComptableModificationLigne(ValidationReglementLocataire validationReglement, LigneValidationReglementLocataire ligneValidation) {
        //Fonction ne devant pas être utilisée
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Génère l'écriture de contrepartie : l'écriture d'origine du réglement
     * est marquée validée par l'écriture courante, qui devient sa
     * contrepartie.
     *
     * @param numObjet numero objet générant l'écriture
     */
    public void genererEcritureContrepartie( int numObjet ) {
        // The original entry is found by its action "RL" plus the object number, so 42 gives
        // "RL42". myEcriture must already have its number, because both updates link the original
        // entry to it.
        int numEcritureOrigine = DAOFactory.getEcritureDAO().getNumEcritureByAction("RL" + numObjet);
        DAOFactory.getEcritureDAO().updateEcritureValideePar(numEcritureOrigine, myEcriture.getNum());
        DAOFactory.getEcritureDAO().setEcritureContrepartie(numEcritureOrigine, myEcriture.getNum());
    }

    /**
     * Enregistre la ligne liée au locataire provenant de la réaffectation de
     * trop-perçu.
     *
     * @param leRegl
     * @param remise
     */
    public void genererEcritureComptableCreationLigneReaffectationTP(ValidationReglementLocataire leRegl, Remise remise) {
        // No line is written when the payment has no Locataire object.
        if (leRegl.getLeLocataire() != null) {
            PlanComptable compteTP = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.TROPPERCULOCATAIRE);
            OperationComptable.genererLigneEcritureDetaillee(myEcriture, leRegl.getMontant(), remise.getLeTypePaiement().getLib() + " du " + UtilForm.convertDateToStringStandardFormat(leRegl.getDateReglement()), compteTP, leRegl.getLeLocataire(), false);
        }
    }

    /**
     * Enregistre la ligne liée au locataire provenant de la réaffectation de
     * dépôt de garantie.
     *
     * @param leRegl
     * @param remise
     */
    public void genererEcritureComptableCreationLigneReaffectationDG(ValidationReglementLocataire leRegl, Remise remise) {
        // No line is written when the payment has no Locataire object. The account is the
        // favourite of DEPOTDEGARANTIECONSERVE.
        if (leRegl.getLeLocataire() != null) {
            PlanComptable compteDG = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.DEPOTDEGARANTIECONSERVE);
            OperationComptable.genererLigneEcritureDetaillee(myEcriture, leRegl.getMontant(), remise.getLeTypePaiement().getLib() + " du " + UtilForm.convertDateToStringStandardFormat(leRegl.getDateReglement()), compteDG, leRegl.getLeLocataire(), false);
        }
    }

    /**
     * Enregistre la ligne liée au locataire provenant de la réaffectation de
     * charges gardées.
     *
     * @param leRegl
     * @param remise
     */
    public void genererEcritureComptableCreationLigneReaffectationCG(ValidationReglementLocataire leRegl, Remise remise) {
        // No line is written when the payment has no Locataire object. The account is the
        // favourite of CHARGESGARDEES.
        if (leRegl.getLeLocataire() != null) {
            PlanComptable compteCG = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.CHARGESGARDEES);
            OperationComptable.genererLigneEcritureDetaillee(myEcriture, leRegl.getMontant(), remise.getLeTypePaiement().getLib() + " du " + UtilForm.convertDateToStringStandardFormat(leRegl.getDateReglement()), compteCG, leRegl.getLeLocataire(), false);
        }
    }

    /**
     * Enregistre la ligne liée au locataire provenant de la réaffectation d'un
     * règlement direct au propriétaire.
     *
     * @param leRegl
     * @param remise
     * @param planComptableProprietaire
     */
    public void genererEcritureComptableCreationLigneReglementDirectPro(ValidationReglementLocataire leRegl, Remise remise, PlanComptable planComptableProprietaire) {
        // Objet Locataire associé au réglement
        Locataire leLoc = new Locataire();
        leLoc.setCode(leRegl.getCodeLocataire());
        Lot leLot = new Lot();
        leLot = DAOFactory.getLotDAO().find(leRegl.getNumLot());
        List<Rubrique> listeRub = new ArrayList<Rubrique>();
        // The rubrique is the favourite of the REGLEMENTDIRECTAUPROPRIETAIRE category.
        listeRub.add(DAOFactory.getCategorieRubriqueDAO().findRubriqueFavorieByCategorie(ListeCategorieRubrique.REGLEMENTDIRECTAUPROPRIETAIRE));

        // The owner line carries the payment amount with the flag false, and it is detailed by
        // rubrique and lot.
        OperationComptable.genererLigneEcritureDetaillee(myEcriture, leRegl.getMontant(), "Regl. " + leRegl.getInfoLocataire() + " (" + leRegl.getLeTypePaiement().getLib() + ")", planComptableProprietaire, leLoc, false, listeRub, leLot, true);

        // The second line uses the favourite waiting account (COMPTEDATTENTE) for the same amount
        // with the opposite flag. It is attached to the payment's Locataire object rather than the
        // one built from the code.
        PlanComptable compteRD = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.COMPTEDATTENTE);
        OperationComptable.genererLigneEcritureDetaillee(myEcriture, leRegl.getMontant(), "Validation " + remise.getLeTypePaiement().getLib() + "(s) du " + UtilForm.convertDateToStringStandardFormat(leRegl.getDateReglement()), compteRD, leRegl.getLeLocataire(), true);

    }

}
