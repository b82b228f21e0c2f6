/*
 * Lists the names of the directories for general documents. Code that uses name() gets the exact
 * constant spelling, so renaming a constant changes that string, and reordering the constants
 * changes their ordinal() values.
 */
package fr.evlanex.app.reporting;

/**
 * Nom des répertoires qui contiennent les documents généraux
 *
 */
public enum DirDocGeneraux {
    EditionJournaux,
    GrandLivreAuxiliaire,
    BalanceAuxiliaire,
    BalanceGenerale,
    Impayes,
    RapprochementBancaire,
    Pointes,
    BorderauxRemise,
    Assureurs,
    VisualisationEcriture,
    SommesConservees,
    Reglement,
    GrandLivreGeneral,
    Listes,
    Redditions,
    TableauHuissier,
    Appels,
    VirementsOrganismes,
    BordereauVirements,
    BordereauPrelevements,
    SEPA,
    FraisProprietaire,
    Relances,
    Rubriques,
    Collaborateurs,
    Promoteurs,
    Residences,
    Proprietaires,
    RevenusFonciers,
    Autres
}
