/*
 * Stores FicheController references in named fields instead of a map, with one getter and one
 * setter per field and no logic beyond assignment. A getter that returns null means no controller
 * is stored for that kind, and passing null to a setter empties the slot again. Nothing here
 * opens, closes or notifies a controller, so managing a controller's lifecycle is left to whoever
 * calls the setters.
 */
package fr.evlanex.app.onglet;

import fr.evlanex.app.commons.FicheController;

/**
 * Holds one FicheController slot per kind of tab, so each kind has at most one controller at a time.
 * Setting a slot replaces whatever controller it held, and the previous one can no longer be
 * reached through this object. Adding a new kind of tab takes a field, a getter and a setter.
 * Listing it in the constructor is optional, since object fields already default to null.
 */
public class ListeOnglets {

    /**
     * Every slot is typed FicheController, so any controller fits any slot; only the field name
     * decides which kind it stands for, and no code checks the controller's actual class.
     */
    private FicheController ongletProprietaire;
    private FicheController ongletUtilisateur;
    private FicheController ongletDebloquerUtilisateur;
    private FicheController ongletPersonne;
    private FicheController ongletLot;
    /**
     * This slot and a few later ones are not assigned in the constructor, yet they still start
     * null like the rest because they are object fields.
     */
    private FicheController ongletLotsVacants;
    private FicheController ongletLocataire;
    private FicheController ongletRubrique;
    private FicheController ongletFournisseur;
    private FicheController ongletPlanComptable;
    private FicheController ongletDepartLocataire;
    /**
     * ongletParametreMetier, ongletParametre and ongletParametresCompta are three separate slots,
     * so setting one leaves the other two as they were.
     */
    private FicheController ongletParametreMetier;
    private FicheController ongletAppelDeLoyer;
    private FicheController ongletEditionJournal;
    private FicheController ongletOperationComptable;
    private FicheController ongletPreparationReddition;
    private FicheController ongletValidationReddition;
    private FicheController ongletRevisionLoyer;
    private FicheController ongletReglementLocataire;
    private FicheController ongletSupprReglementLocataire;
    private FicheController ongletValidationReglementLocataire;
    private FicheController ongletJournal;
    private FicheController ongletIndice;
    private FicheController ongletParametre;
    private FicheController ongletMonCompte;
    private FicheController ongletSociete;
    /**
     * The general and auxiliary ledger slots, and the two balance slots below them, are stored
     * apart, so each can hold a different controller or be empty on its own.
     */
    private FicheController ongletGrandLivreGeneral;
    private FicheController ongletGrandLivreAuxiliaire;
    private FicheController ongletBalanceGenerale;
    private FicheController ongletBalanceAuxiliaire;
    private FicheController ongletMailingPro;
    private FicheController ongletMailingLoc;
    private FicheController ongletBoiteEnvoi;
    private FicheController ongletSauvegarde;
    private FicheController ongletEditionDesAppels;
    private FicheController ongletEcrituresAutomatisees;
    private FicheController ongletRapprochementBancaire;
    private FicheController ongletClotureQuotidienne;
    private FicheController ongletVisualisationEcriture;
    private FicheController ongletImpayesLocataires;
    private FicheController ongletAccueil;
    private FicheController ongletSommesConservees;
    private FicheController ongletPreparationAssurance;
    private FicheController ongletAssureur;
    private FicheController ongletOrganisme;
    private FicheController ongletParametresCompta;
    private FicheController ongletRang;
    private FicheController ongletEditionDesRedditions;
    private FicheController ongletPointe;
    private FicheController ongletTableauHuissier;
    private FicheController ongletModele;
    private FicheController ongletNoteDeVersion;
    private FicheController ongletMaintenance;
    /**
     * Last declared slot; each slot needs its own getter and setter further down, because no code
     * reaches the fields in any other way.
     */
    private FicheController ongletVirementOrganisme;

    /**
     * After construction every slot listed here reads null, so a fresh instance reports that no
     * controller is held for any kind.
     */
    public ListeOnglets() {
        this.ongletProprietaire = null;
        this.ongletUtilisateur = null;
        this.ongletDebloquerUtilisateur = null;
        this.ongletPersonne = null;
        this.ongletLot = null;
        this.ongletLocataire = null;
        this.ongletRubrique = null;
        this.ongletFournisseur = null;
        this.ongletPlanComptable = null;
        this.ongletDepartLocataire = null;
        this.ongletParametreMetier = null;
        this.ongletAppelDeLoyer = null;
        this.ongletEditionJournal = null;
        this.ongletOperationComptable = null;
        this.ongletPreparationReddition = null;
        this.ongletValidationReddition = null;
        this.ongletRevisionLoyer = null;
        this.ongletReglementLocataire = null;
        this.ongletSupprReglementLocataire = null;
        this.ongletValidationReglementLocataire = null;
        this.ongletJournal = null;
        this.ongletIndice = null;
        this.ongletParametre = null;
        this.ongletMonCompte = null;
        this.ongletSociete = null;
        this.ongletGrandLivreGeneral = null;
        this.ongletGrandLivreAuxiliaire = null;
        this.ongletBalanceGenerale = null;
        this.ongletBalanceAuxiliaire = null;
        this.ongletMailingPro = null;
        this.ongletMailingLoc = null;
        this.ongletBoiteEnvoi = null;
        this.ongletSauvegarde = null;
        this.ongletEditionDesAppels = null;
        this.ongletEcrituresAutomatisees = null;
        this.ongletRapprochementBancaire = null;
        this.ongletClotureQuotidienne = null;
        this.ongletVisualisationEcriture = null;
        this.ongletImpayesLocataires = null;
        this.ongletAccueil = null;
        this.ongletSommesConservees = null;
        this.ongletPreparationAssurance = null;
        this.ongletAssureur = null;
        this.ongletOrganisme = null;
        this.ongletParametresCompta = null;
        this.ongletRang = null;
        this.ongletEditionDesRedditions = null;
        this.ongletPointe = null;
        this.ongletTableauHuissier = null;
        this.ongletModele = null;
        this.ongletNoteDeVersion = null;
        this.ongletMaintenance = null;
        this.ongletVirementOrganisme = null;
    }

    /**
     * Returns the stored reference itself, not a copy, so calls made through the result act on the
     * same controller this slot holds.
     */
    public FicheController getOngletProprietaire() {
        return ongletProprietaire;
    }

    public FicheController getOngletUtilisateur() {
        return ongletUtilisateur;
    }

    public FicheController getOngletDebloquerUtilisateur() {
        return ongletDebloquerUtilisateur;
    }

    public FicheController getOngletPersonne() {
        return ongletPersonne;
    }

    public FicheController getOngletLot() {
        return ongletLot;
    }

    public FicheController getOngletLocataire() {
        return ongletLocataire;
    }

    public FicheController getOngletRubrique() {
        return ongletRubrique;
    }

    public FicheController getOngletFournisseur() {
        return ongletFournisseur;
    }

    public FicheController getOngletPlanComptable() {
        return ongletPlanComptable;
    }

    public FicheController getOngletDepartLocataire() {
        return ongletDepartLocataire;
    }

    public FicheController getOngletParametreMetier() {
        return ongletParametreMetier;
    }

    public FicheController getOngletAppelDeLoyer() {
        return ongletAppelDeLoyer;
    }

    public FicheController getOngletEditionJournal() {
        return ongletEditionJournal;
    }

    /**
     * Returns null until setOngletOperationComptable has stored a controller, or after it has been
     * called with null.
     */
    public FicheController getOngletOperationComptable() {
        return ongletOperationComptable;
    }

    public FicheController getOngletPreparationReddition() {
        return ongletPreparationReddition;
    }

    public FicheController getOngletValidationReddition() {
        return ongletValidationReddition;
    }

    public FicheController getOngletRevisionLoyer() {
        return ongletRevisionLoyer;
    }

    /**
     * ongletReglementLocataire, ongletSupprReglementLocataire and
     * ongletValidationReglementLocataire are distinct slots, so each getter reads only its own
     * field.
     */
    public FicheController getOngletReglementLocataire() {
        return ongletReglementLocataire;
    }

    public FicheController getOngletSupprReglementLocataire() {
        return ongletSupprReglementLocataire;
    }

    public FicheController getOngletValidationReglementLocataire() {
        return ongletValidationReglementLocataire;
    }

    public FicheController getOngletJournal() {
        return ongletJournal;
    }

    public FicheController getOngletIndice() {
        return ongletIndice;
    }

    public FicheController getOngletParametre() {
        return ongletParametre;
    }

    public FicheController getOngletMonCompte() {
        return ongletMonCompte;
    }

    public FicheController getOngletSociete() {
        return ongletSociete;
    }

    public FicheController getOngletGrandLivreGeneral() {
        return ongletGrandLivreGeneral;
    }

    public FicheController getOngletGrandLivreAuxiliaire() {
        return ongletGrandLivreAuxiliaire;
    }

    public FicheController getOngletBalanceGenerale() {
        return ongletBalanceGenerale;
    }

    public FicheController getOngletBalanceAuxiliaire() {
        return ongletBalanceAuxiliaire;
    }

    public FicheController getOngletMailingPro() {
        return ongletMailingPro;
    }

    public FicheController getOngletMailingLoc() {
        return ongletMailingLoc;
    }

    public FicheController getOngletBoiteEnvoi() {
        return ongletBoiteEnvoi;
    }

    public FicheController getOngletSauvegarde() {
        return ongletSauvegarde;
    }

    public FicheController getOngletEditionDesAppels() {
        return ongletEditionDesAppels;
    }

    public FicheController getOngletEcrituresAutomatisees() {
        return ongletEcrituresAutomatisees;
    }

    public FicheController getOngletRapprochementBancaire() {
        return ongletRapprochementBancaire;
    }

    public FicheController getOngletClotureQuotidienne() {
        return ongletClotureQuotidienne;
    }

    public FicheController getOngletVisualisationEcriture() {
        return ongletVisualisationEcriture;
    }

    public FicheController getOngletImpayesLocataires() {
        return ongletImpayesLocataires;
    }

    public FicheController getOngletAccueil() {
        return ongletAccueil;
    }

    /**
     * This getter and the next two sit apart from the main getter block, so search by field name
     * when changing a slot's accessors.
     */
    public FicheController getOngletLotsVacants() {
        return ongletLotsVacants;
    }

    public FicheController getOngletParametresCompta() {
        return ongletParametresCompta;
    }

    public FicheController getOngletPointe() {
        return ongletPointe;
    }

    /**
     * There is no null check, so passing null clears the slot, and passing a new controller
     * replaces the old reference without calling anything on the old controller.
     */
    public void setOngletLotsVacants(FicheController ongletLotsVacants) {
        this.ongletLotsVacants = ongletLotsVacants;
    }

    public void setOngletParametresCompta(FicheController ongletParametresCompta) {
        this.ongletParametresCompta = ongletParametresCompta;
    }

    /**
     * Replacing one slot does not touch any other, so switching the controller for one kind leaves
     * every other stored controller in place.
     */
    public void setOngletProprietaire(FicheController ongletProprietaire) {
        this.ongletProprietaire = ongletProprietaire;
    }

    public void setOngletUtilisateur(FicheController ongletUtilisateur) {
        this.ongletUtilisateur = ongletUtilisateur;
    }

    public void setOngletDebloquerUtilisateur(FicheController ongletDebloquerUtilisateur) {
        this.ongletDebloquerUtilisateur = ongletDebloquerUtilisateur;
    }

    public void setOngletPersonne(FicheController ongletPersonne) {
        this.ongletPersonne = ongletPersonne;
    }

    public void setOngletLot(FicheController ongletLot) {
        this.ongletLot = ongletLot;
    }

    /**
     * Nothing stops the same controller from being stored here and in another slot, since no
     * setter compares against the other fields.
     */
    public void setOngletLocataire(FicheController ongletLocataire) {
        this.ongletLocataire = ongletLocataire;
    }

    public void setOngletRubrique(FicheController ongletRubrique) {
        this.ongletRubrique = ongletRubrique;
    }

    public void setOngletFournisseur(FicheController ongletFournisseur) {
        this.ongletFournisseur = ongletFournisseur;
    }

    public void setOngletPlanComptable(FicheController ongletPlanComptable) {
        this.ongletPlanComptable = ongletPlanComptable;
    }

    public void setOngletDepartLocataire(FicheController ongletDepartLocataire) {
        this.ongletDepartLocataire = ongletDepartLocataire;
    }

    public void setOngletParametreMetier(FicheController ongletParametreMetier) {
        this.ongletParametreMetier = ongletParametreMetier;
    }

    public void setOngletAppelDeLoyer(FicheController ongletAppelDeLoyer) {
        this.ongletAppelDeLoyer = ongletAppelDeLoyer;
    }

    public void setOngletEditionJournal(FicheController ongletEditionJournal) {
        this.ongletEditionJournal = ongletEditionJournal;
    }

    public void setOngletOperationComptable(FicheController ongletOperationComptable) {
        this.ongletOperationComptable = ongletOperationComptable;
    }

    public void setOngletPreparationReddition(FicheController ongletPreparationReddition) {
        this.ongletPreparationReddition = ongletPreparationReddition;
    }

    public void setOngletValidationReddition(FicheController ongletValidationReddition) {
        this.ongletValidationReddition = ongletValidationReddition;
    }

    public void setOngletRevisionLoyer(FicheController ongletRevisionLoyer) {
        this.ongletRevisionLoyer = ongletRevisionLoyer;
    }

    /**
     * Stores into ongletReglementLocataire only; the deletion and validation variants have their
     * own setters below.
     */
    public void setOngletReglementLocataire(FicheController ongletReglementLocataire) {
        this.ongletReglementLocataire = ongletReglementLocataire;
    }

    public void setOngletSupprReglementLocataire(FicheController ongletSupprReglementLocataire) {
        this.ongletSupprReglementLocataire = ongletSupprReglementLocataire;
    }

    public void setOngletValidationReglementLocataire(FicheController ongletValidationReglementLocataire) {
        this.ongletValidationReglementLocataire = ongletValidationReglementLocataire;
    }

    public void setOngletJournal(FicheController ongletJournal) {
        this.ongletJournal = ongletJournal;
    }

    public void setOngletIndice(FicheController ongletIndice) {
        this.ongletIndice = ongletIndice;
    }

    /**
     * This setter writes only ongletParametre, not ongletParametreMetier or
     * ongletParametresCompta, even though the names are close.
     */
    public void setOngletParametre(FicheController ongletParametre) {
        this.ongletParametre = ongletParametre;
    }

    public void setOngletMonCompte(FicheController ongletMonCompte) {
        this.ongletMonCompte = ongletMonCompte;
    }

    public void setOngletSociete(FicheController ongletSociete) {
        this.ongletSociete = ongletSociete;
    }

    public void setOngletGrandLivreGeneral(FicheController ongletGrandLivreGeneral) {
        this.ongletGrandLivreGeneral = ongletGrandLivreGeneral;
    }

    public void setOngletGrandLivreAuxiliaire(FicheController ongletGrandLivreAuxiliaire) {
        this.ongletGrandLivreAuxiliaire = ongletGrandLivreAuxiliaire;
    }

    public void setOngletBalanceGenerale(FicheController ongletBalanceGenerale) {
        this.ongletBalanceGenerale = ongletBalanceGenerale;
    }

    public void setOngletBalanceAuxiliaire(FicheController ongletBalanceAuxiliaire) {
        this.ongletBalanceAuxiliaire = ongletBalanceAuxiliaire;
    }

    public void setOngletMailingPro(FicheController ongletMailingPro) {
        this.ongletMailingPro = ongletMailingPro;
    }

    public void setOngletMailingLoc(FicheController ongletMailingLoc) {
        this.ongletMailingLoc = ongletMailingLoc;
    }

    public void setOngletBoiteEnvoi(FicheController ongletBoiteEnvoi) {
        this.ongletBoiteEnvoi = ongletBoiteEnvoi;
    }

    public void setOngletSauvegarde(FicheController ongletSauvegarde) {
        this.ongletSauvegarde = ongletSauvegarde;
    }

    public void setOngletEditionDesAppels(FicheController ongletEditionDesAppels) {
        this.ongletEditionDesAppels = ongletEditionDesAppels;
    }

    public void setOngletEcrituresAutomatisees(FicheController ongletEcrituresAutomatisees) {
        this.ongletEcrituresAutomatisees = ongletEcrituresAutomatisees;
    }

    public void setOngletRapprochementBancaire(FicheController ongletRapprochementBancaire) {
        this.ongletRapprochementBancaire = ongletRapprochementBancaire;
    }

    public void setOngletClotureQuotidienne(FicheController ongletClotureQuotidienne) {
        this.ongletClotureQuotidienne = ongletClotureQuotidienne;
    }

    public void setOngletVisualisationEcriture(FicheController ongletVisualisationEcriture) {
        this.ongletVisualisationEcriture = ongletVisualisationEcriture;
    }

    public void setOngletImpayesLocataires(FicheController ongletImpayesLocataires) {
        this.ongletImpayesLocataires = ongletImpayesLocataires;
    }

    /**
     * Like its neighbours, this setter returns nothing, so a caller that needs to know whether the
     * slot was already filled must read the getter before calling it.
     */
    public void setOngletAccueil(FicheController ongletAccueil) {
        this.ongletAccueil = ongletAccueil;
    }
    /**
     * From here to the end, each field's getter and setter are written next to each other instead
     * of in separate getter and setter groups.
     */
    public FicheController getOngletSommesConservees() {
        return ongletSommesConservees;
    }

    public void setOngletSommesConservees(FicheController ongletSommesConservees) {
        this.ongletSommesConservees = ongletSommesConservees;
    }

    public FicheController getOngletPreparationAssurance() {
        return ongletPreparationAssurance;
    }

    public void setOngletPreparationAssurance(FicheController ongletPreparationAssurance) {
        this.ongletPreparationAssurance = ongletPreparationAssurance;
    }

    public FicheController getOngletAssureur() {
        return ongletAssureur;
    }

    public void setOngletAssureur(FicheController ongletAssureur) {
        this.ongletAssureur = ongletAssureur;
    }

    public FicheController getOngletOrganisme() {
        return ongletOrganisme;
    }

    public void setOngletOrganisme(FicheController ongletOrganisme) {
        this.ongletOrganisme = ongletOrganisme;
    }

    public FicheController getOngletRang() {
        return ongletRang;
    }

    public void setOngletRang(FicheController ongletRang) {
        this.ongletRang = ongletRang;
    }

    public FicheController getOngletEditionDesRedditions() {
        return ongletEditionDesRedditions;
    }

    public void setOngletEditionDesRedditions(FicheController ongletEditionDesRedditions) {
        this.ongletEditionDesRedditions = ongletEditionDesRedditions;
    }

    /**
     * The matching getter for this slot is much higher up, beside getOngletParametresCompta.
     */
    public void setOngletPointe(FicheController ongletPointe) {
        this.ongletPointe = ongletPointe;
    }

    public FicheController getOngletTableauHuissier() {
        return ongletTableauHuissier;
    }

    public void setOngletTableauHuissier(FicheController ongletTableauHuissier) {
        this.ongletTableauHuissier = ongletTableauHuissier;
    }

    /**
     * Here the setter comes before its getter, unlike the pairs around it; both read and write
     * only ongletModele.
     */
    public void setOngletModele(FicheController ongletModele) {
        this.ongletModele = ongletModele;
    }

    public FicheController getOngletModele() {
        return ongletModele;
    }

    public FicheController getOngletNoteDeVersion() {
        return ongletNoteDeVersion;
    }

    public void setOngletNoteDeVersion(FicheController ongletNoteDeVersion) {
        this.ongletNoteDeVersion = ongletNoteDeVersion;
    }

    public FicheController getOngletMaintenance() {
        return ongletMaintenance;
    }

    public void setOngletMaintenance(FicheController ongletMaintenance) {
        this.ongletMaintenance = ongletMaintenance;
    }

    public FicheController getOngletVirementOrganisme() {
        return ongletVirementOrganisme;
    }

    /**
     * Last accessor; like every setter in the class it accepts any FicheController or null and
     * validates nothing.
     */
    public void setOngletVirementOrganisme(FicheController ongletVirementOrganisme) {
        this.ongletVirementOrganisme = ongletVirementOrganisme;
    }
}
