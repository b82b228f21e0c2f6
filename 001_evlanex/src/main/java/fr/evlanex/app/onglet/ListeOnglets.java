package fr.evlanex.app.onglet;

/**
 * Holds one TabController slot per kind of tab, so each kind has at most one controller at a time.
 * Setting a slot replaces whatever controller it held, and the previous one can no longer be
 * reached through this object. Adding a new kind of tab takes a field, a getter and a setter.
 * Listing it in the constructor is optional, since object fields already default to null.
 */
public class ListeOnglets {

    private TabController ongletProprietaire;
    private TabController ongletUtilisateur;
    private TabController ongletDebloquerUtilisateur;
    private TabController ongletPersonne;
    private TabController ongletLot;
    private TabController ongletLotsVacants;
    private TabController ongletLocataire;
    private TabController ongletRubrique;
    private TabController ongletFournisseur;
    private TabController ongletPlanComptable;
    private TabController ongletDepartLocataire;
    private TabController ongletParametreMetier;
    private TabController ongletAppelDeLoyer;
    private TabController ongletEditionJournal;
    private TabController ongletOperationComptable;
    private TabController ongletPreparationReddition;
    private TabController ongletValidationReddition;
    private TabController ongletRevisionLoyer;
    private TabController ongletReglementLocataire;
    private TabController ongletSupprReglementLocataire;
    private TabController ongletValidationReglementLocataire;
    private TabController ongletJournal;
    private TabController ongletIndice;
    private TabController ongletParametre;
    private TabController ongletMonCompte;
    private TabController ongletSociete;
    private TabController ongletGrandLivreGeneral;
    private TabController ongletGrandLivreAuxiliaire;
    private TabController ongletBalanceGenerale;
    private TabController ongletBalanceAuxiliaire;
    private TabController ongletMailingPro;
    private TabController ongletMailingLoc;
    private TabController ongletBoiteEnvoi;
    private TabController ongletSauvegarde;
    private TabController ongletEditionDesAppels;
    private TabController ongletEcrituresAutomatisees;
    private TabController ongletRapprochementBancaire;
    private TabController ongletClotureQuotidienne;
    private TabController ongletVisualisationEcriture;
    private TabController ongletImpayesLocataires;
    private TabController ongletAccueil;
    private TabController ongletSommesConservees;
    private TabController ongletPreparationAssurance;
    private TabController ongletAssureur;
    private TabController ongletOrganisme;
    private TabController ongletParametresCompta;
    private TabController ongletRang;
    private TabController ongletEditionDesRedditions;
    private TabController ongletPointe;
    private TabController ongletTableauHuissier;
    private TabController ongletModele;
    private TabController ongletNoteDeVersion;
    private TabController ongletMaintenance;
    private TabController ongletVirementOrganisme;

    /**
     * Every slot starts empty. ongletLotsVacants is not listed here, but as an object field it is
     * already null by default, so all 54 slots start in the same state.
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
     * Like every getter here, this returns null until the slot has been set, and again after it is
     * set to null, so callers must test for null before using the result.
     */
    public TabController getOngletProprietaire() {
        return ongletProprietaire;
    }

    public TabController getOngletUtilisateur() {
        return ongletUtilisateur;
    }

    public TabController getOngletDebloquerUtilisateur() {
        return ongletDebloquerUtilisateur;
    }

    public TabController getOngletPersonne() {
        return ongletPersonne;
    }

    public TabController getOngletLot() {
        return ongletLot;
    }

    public TabController getOngletLocataire() {
        return ongletLocataire;
    }

    public TabController getOngletRubrique() {
        return ongletRubrique;
    }

    public TabController getOngletFournisseur() {
        return ongletFournisseur;
    }

    public TabController getOngletPlanComptable() {
        return ongletPlanComptable;
    }

    public TabController getOngletDepartLocataire() {
        return ongletDepartLocataire;
    }

    public TabController getOngletParametreMetier() {
        return ongletParametreMetier;
    }

    public TabController getOngletAppelDeLoyer() {
        return ongletAppelDeLoyer;
    }

    public TabController getOngletEditionJournal() {
        return ongletEditionJournal;
    }

    public TabController getOngletOperationComptable() {
        return ongletOperationComptable;
    }

    public TabController getOngletPreparationReddition() {
        return ongletPreparationReddition;
    }

    public TabController getOngletValidationReddition() {
        return ongletValidationReddition;
    }

    public TabController getOngletRevisionLoyer() {
        return ongletRevisionLoyer;
    }

    public TabController getOngletReglementLocataire() {
        return ongletReglementLocataire;
    }

    public TabController getOngletSupprReglementLocataire() {
        return ongletSupprReglementLocataire;
    }

    public TabController getOngletValidationReglementLocataire() {
        return ongletValidationReglementLocataire;
    }

    public TabController getOngletJournal() {
        return ongletJournal;
    }

    public TabController getOngletIndice() {
        return ongletIndice;
    }

    public TabController getOngletParametre() {
        return ongletParametre;
    }

    public TabController getOngletMonCompte() {
        return ongletMonCompte;
    }

    public TabController getOngletSociete() {
        return ongletSociete;
    }

    public TabController getOngletGrandLivreGeneral() {
        return ongletGrandLivreGeneral;
    }

    public TabController getOngletGrandLivreAuxiliaire() {
        return ongletGrandLivreAuxiliaire;
    }

    public TabController getOngletBalanceGenerale() {
        return ongletBalanceGenerale;
    }

    public TabController getOngletBalanceAuxiliaire() {
        return ongletBalanceAuxiliaire;
    }

    public TabController getOngletMailingPro() {
        return ongletMailingPro;
    }

    public TabController getOngletMailingLoc() {
        return ongletMailingLoc;
    }

    public TabController getOngletBoiteEnvoi() {
        return ongletBoiteEnvoi;
    }

    public TabController getOngletSauvegarde() {
        return ongletSauvegarde;
    }

    public TabController getOngletEditionDesAppels() {
        return ongletEditionDesAppels;
    }

    public TabController getOngletEcrituresAutomatisees() {
        return ongletEcrituresAutomatisees;
    }

    public TabController getOngletRapprochementBancaire() {
        return ongletRapprochementBancaire;
    }

    public TabController getOngletClotureQuotidienne() {
        return ongletClotureQuotidienne;
    }

    public TabController getOngletVisualisationEcriture() {
        return ongletVisualisationEcriture;
    }

    public TabController getOngletImpayesLocataires() {
        return ongletImpayesLocataires;
    }

    public TabController getOngletAccueil() {
        return ongletAccueil;
    }

    /**
     * Returns null until setOngletLotsVacants is called, because neither the constructor nor any
     * other code here assigns this slot.
     */
    public TabController getOngletLotsVacants() {
        return ongletLotsVacants;
    }

    public TabController getOngletParametresCompta() {
        return ongletParametresCompta;
    }

    public TabController getOngletPointe() {
        return ongletPointe;
    }

    /**
     * Like every setter here, this accepts null, which empties the slot. No check is made that the
     * controller passed in belongs to this kind of tab.
     */
    public void setOngletLotsVacants(TabController ongletLotsVacants) {
        this.ongletLotsVacants = ongletLotsVacants;
    }

    public void setOngletParametresCompta(TabController ongletParametresCompta) {
        this.ongletParametresCompta = ongletParametresCompta;
    }

    /**
     * A second call overwrites the first controller without any test that the slot was empty.
     */
    public void setOngletProprietaire(TabController ongletProprietaire) {
        this.ongletProprietaire = ongletProprietaire;
    }

    public void setOngletUtilisateur(TabController ongletUtilisateur) {
        this.ongletUtilisateur = ongletUtilisateur;
    }

    public void setOngletDebloquerUtilisateur(TabController ongletDebloquerUtilisateur) {
        this.ongletDebloquerUtilisateur = ongletDebloquerUtilisateur;
    }

    public void setOngletPersonne(TabController ongletPersonne) {
        this.ongletPersonne = ongletPersonne;
    }

    public void setOngletLot(TabController ongletLot) {
        this.ongletLot = ongletLot;
    }

    public void setOngletLocataire(TabController ongletLocataire) {
        this.ongletLocataire = ongletLocataire;
    }

    public void setOngletRubrique(TabController ongletRubrique) {
        this.ongletRubrique = ongletRubrique;
    }

    public void setOngletFournisseur(TabController ongletFournisseur) {
        this.ongletFournisseur = ongletFournisseur;
    }

    public void setOngletPlanComptable(TabController ongletPlanComptable) {
        this.ongletPlanComptable = ongletPlanComptable;
    }

    public void setOngletDepartLocataire(TabController ongletDepartLocataire) {
        this.ongletDepartLocataire = ongletDepartLocataire;
    }

    public void setOngletParametreMetier(TabController ongletParametreMetier) {
        this.ongletParametreMetier = ongletParametreMetier;
    }

    public void setOngletAppelDeLoyer(TabController ongletAppelDeLoyer) {
        this.ongletAppelDeLoyer = ongletAppelDeLoyer;
    }

    public void setOngletEditionJournal(TabController ongletEditionJournal) {
        this.ongletEditionJournal = ongletEditionJournal;
    }

    public void setOngletOperationComptable(TabController ongletOperationComptable) {
        this.ongletOperationComptable = ongletOperationComptable;
    }

    public void setOngletPreparationReddition(TabController ongletPreparationReddition) {
        this.ongletPreparationReddition = ongletPreparationReddition;
    }

    public void setOngletValidationReddition(TabController ongletValidationReddition) {
        this.ongletValidationReddition = ongletValidationReddition;
    }

    public void setOngletRevisionLoyer(TabController ongletRevisionLoyer) {
        this.ongletRevisionLoyer = ongletRevisionLoyer;
    }

    public void setOngletReglementLocataire(TabController ongletReglementLocataire) {
        this.ongletReglementLocataire = ongletReglementLocataire;
    }

    public void setOngletSupprReglementLocataire(TabController ongletSupprReglementLocataire) {
        this.ongletSupprReglementLocataire = ongletSupprReglementLocataire;
    }

    public void setOngletValidationReglementLocataire(TabController ongletValidationReglementLocataire) {
        this.ongletValidationReglementLocataire = ongletValidationReglementLocataire;
    }

    public void setOngletJournal(TabController ongletJournal) {
        this.ongletJournal = ongletJournal;
    }

    public void setOngletIndice(TabController ongletIndice) {
        this.ongletIndice = ongletIndice;
    }

    public void setOngletParametre(TabController ongletParametre) {
        this.ongletParametre = ongletParametre;
    }

    public void setOngletMonCompte(TabController ongletMonCompte) {
        this.ongletMonCompte = ongletMonCompte;
    }

    public void setOngletSociete(TabController ongletSociete) {
        this.ongletSociete = ongletSociete;
    }

    public void setOngletGrandLivreGeneral(TabController ongletGrandLivreGeneral) {
        this.ongletGrandLivreGeneral = ongletGrandLivreGeneral;
    }

    public void setOngletGrandLivreAuxiliaire(TabController ongletGrandLivreAuxiliaire) {
        this.ongletGrandLivreAuxiliaire = ongletGrandLivreAuxiliaire;
    }

    public void setOngletBalanceGenerale(TabController ongletBalanceGenerale) {
        this.ongletBalanceGenerale = ongletBalanceGenerale;
    }

    public void setOngletBalanceAuxiliaire(TabController ongletBalanceAuxiliaire) {
        this.ongletBalanceAuxiliaire = ongletBalanceAuxiliaire;
    }

    public void setOngletMailingPro(TabController ongletMailingPro) {
        this.ongletMailingPro = ongletMailingPro;
    }

    public void setOngletMailingLoc(TabController ongletMailingLoc) {
        this.ongletMailingLoc = ongletMailingLoc;
    }

    public void setOngletBoiteEnvoi(TabController ongletBoiteEnvoi) {
        this.ongletBoiteEnvoi = ongletBoiteEnvoi;
    }

    public void setOngletSauvegarde(TabController ongletSauvegarde) {
        this.ongletSauvegarde = ongletSauvegarde;
    }

    public void setOngletEditionDesAppels(TabController ongletEditionDesAppels) {
        this.ongletEditionDesAppels = ongletEditionDesAppels;
    }

    public void setOngletEcrituresAutomatisees(TabController ongletEcrituresAutomatisees) {
        this.ongletEcrituresAutomatisees = ongletEcrituresAutomatisees;
    }

    public void setOngletRapprochementBancaire(TabController ongletRapprochementBancaire) {
        this.ongletRapprochementBancaire = ongletRapprochementBancaire;
    }

    public void setOngletClotureQuotidienne(TabController ongletClotureQuotidienne) {
        this.ongletClotureQuotidienne = ongletClotureQuotidienne;
    }

    public void setOngletVisualisationEcriture(TabController ongletVisualisationEcriture) {
        this.ongletVisualisationEcriture = ongletVisualisationEcriture;
    }

    public void setOngletImpayesLocataires(TabController ongletImpayesLocataires) {
        this.ongletImpayesLocataires = ongletImpayesLocataires;
    }

    public void setOngletAccueil(TabController ongletAccueil) {
        this.ongletAccueil = ongletAccueil;
    }
    /**
     * Same null rule as the other getters: empty until setOngletSommesConservees is called.
     */
    public TabController getOngletSommesConservees() {
        return ongletSommesConservees;
    }

    public void setOngletSommesConservees(TabController ongletSommesConservees) {
        this.ongletSommesConservees = ongletSommesConservees;
    }

    public TabController getOngletPreparationAssurance() {
        return ongletPreparationAssurance;
    }

    public void setOngletPreparationAssurance(TabController ongletPreparationAssurance) {
        this.ongletPreparationAssurance = ongletPreparationAssurance;
    }

    public TabController getOngletAssureur() {
        return ongletAssureur;
    }

    public void setOngletAssureur(TabController ongletAssureur) {
        this.ongletAssureur = ongletAssureur;
    }

    public TabController getOngletOrganisme() {
        return ongletOrganisme;
    }

    public void setOngletOrganisme(TabController ongletOrganisme) {
        this.ongletOrganisme = ongletOrganisme;
    }

    public TabController getOngletRang() {
        return ongletRang;
    }

    public void setOngletRang(TabController ongletRang) {
        this.ongletRang = ongletRang;
    }

    public TabController getOngletEditionDesRedditions() {
        return ongletEditionDesRedditions;
    }

    public void setOngletEditionDesRedditions(TabController ongletEditionDesRedditions) {
        this.ongletEditionDesRedditions = ongletEditionDesRedditions;
    }

    /**
     * The getter for this slot is further up the class; both read and write ongletPointe.
     */
    public void setOngletPointe(TabController ongletPointe) {
        this.ongletPointe = ongletPointe;
    }

    public TabController getOngletTableauHuissier() {
        return ongletTableauHuissier;
    }

    public void setOngletTableauHuissier(TabController ongletTableauHuissier) {
        this.ongletTableauHuissier = ongletTableauHuissier;
    }

    /**
     * Setter and getter for ongletModele appear in reverse order to the rest, but they work on the
     * same slot.
     */
    public void setOngletModele(TabController ongletModele) {
        this.ongletModele = ongletModele;
    }

    public TabController getOngletModele() {
        return ongletModele;
    }

    public TabController getOngletNoteDeVersion() {
        return ongletNoteDeVersion;
    }

    public void setOngletNoteDeVersion(TabController ongletNoteDeVersion) {
        this.ongletNoteDeVersion = ongletNoteDeVersion;
    }

    public TabController getOngletMaintenance() {
        return ongletMaintenance;
    }

    public void setOngletMaintenance(TabController ongletMaintenance) {
        this.ongletMaintenance = ongletMaintenance;
    }

    public TabController getOngletVirementOrganisme() {
        return ongletVirementOrganisme;
    }

    public void setOngletVirementOrganisme(TabController ongletVirementOrganisme) {
        this.ongletVirementOrganisme = ongletVirementOrganisme;
    }
}
