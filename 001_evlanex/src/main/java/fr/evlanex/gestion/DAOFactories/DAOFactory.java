package fr.evlanex.gestion.DAOFactories;

import fr.evlanex.api.DAO.ApiDAO;
import fr.evlanex.app.champDeFusion.ChampDeFusionDAO;
import fr.evlanex.app.champDeFusion.GroupeChampDeFusionDAO;
import fr.evlanex.app.client.ClientDAO;
import fr.evlanex.app.devisAssurance.DevisAssuranceDAO;
import fr.evlanex.app.historique.HistoriqueDAO;
import fr.evlanex.app.historique.LigneHistoriqueDAO;
import fr.evlanex.app.mail.MailDAO;
import fr.evlanex.app.onglet.OngletOuvertDAO;
import fr.evlanex.app.option.OptionDAO;
import fr.evlanex.app.parametre.ParametreDAO;
import fr.evlanex.app.photo.PhotoDAO;
import fr.evlanex.app.recherche.ObjetDeRechercheDAO;
import fr.evlanex.app.texte.TexteDAO;
import fr.evlanex.app.texte.TypeTexteDAO;
import fr.evlanex.app.tools.ToolsDAO;
import fr.evlanex.app.utilisateur.DroitDAO;
import fr.evlanex.app.utilisateur.RangDAO;
import fr.evlanex.app.utilisateur.UtilisateurDAO;
import fr.evlanex.app.version.VersionDAO;
import fr.evlanex.gestion.agence.AgenceDAO;
import fr.evlanex.gestion.appelLoyer.AppelDAO;
import fr.evlanex.gestion.appelLoyer.LigneAppelDAO;
import fr.evlanex.gestion.assurance.AssureurDAO;
import fr.evlanex.gestion.assurance.ContratDAO;
import fr.evlanex.gestion.assurance.LocataireContratDAO;
import fr.evlanex.gestion.assurance.PreparationAssuranceDAO;
import fr.evlanex.gestion.attestation.AttestationDAO;
import fr.evlanex.gestion.bail.BailDAO;
import fr.evlanex.gestion.categorieCompte.CategorieCompteDAO;
import fr.evlanex.gestion.categorieCompte.LiaisonCategorieCompteDAO;
import fr.evlanex.gestion.categorieJournal.CategorieJournalDAO;
import fr.evlanex.gestion.categorieJournal.LiaisonCategorieJournalDAO;
import fr.evlanex.gestion.categorieRubrique.CategorieRubriqueDAO;
import fr.evlanex.gestion.categorieRubrique.LiaisonCategorieRubriqueDAO;
import fr.evlanex.gestion.caution.CautionDAO;
import fr.evlanex.gestion.centreDesImpots.CentreDesImpotsDAO;
import fr.evlanex.gestion.clotureAnnuelle.ANouveauChargeDAO;
import fr.evlanex.gestion.clotureAnnuelle.ClotureAnnuelleDAO;
import fr.evlanex.gestion.clotureQuotidienne.ClotureQuotidienneDAO;
import fr.evlanex.gestion.collaborateur.CollaborateurDAO;
import fr.evlanex.gestion.collaborateur.TypeCollaborateurDAO;
import fr.evlanex.gestion.compteBancaire.CompteBancaireDAO;
import fr.evlanex.gestion.contact.ContactDAO;
import fr.evlanex.gestion.ecartsComptaReddition.EcartsComptaRedditionDAO;
import fr.evlanex.gestion.ecartsComptaReglement.EcartsComptaReglementDAO;
import fr.evlanex.gestion.ecriture.EcritureDAO;
import fr.evlanex.gestion.editionDesAppels.EditionDesAppelsDAO;
import fr.evlanex.gestion.editionDesRedditions.oldEditionDesRedditionsDAO;
import fr.evlanex.gestion.facture.FactureDAO;
import fr.evlanex.gestion.fec.FecDAO;
import fr.evlanex.gestion.fournisseur.FournisseurDAO;
import fr.evlanex.gestion.habiter.HabiterDAO;
import fr.evlanex.gestion.impayesLocataires.ImpayesLocatairesDAO;
import fr.evlanex.gestion.indice.IndiceDAO;
import fr.evlanex.gestion.journal.JournalDAO;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDAO;
import fr.evlanex.gestion.locataire.LocataireDAO;
import fr.evlanex.gestion.lot.DescriptionDAO;
import fr.evlanex.gestion.lot.LigneDescriptionDAO;
import fr.evlanex.gestion.lot.LotContactDAO;
import fr.evlanex.gestion.lot.LotDAO;
import fr.evlanex.gestion.mandat.MandatDAO;
import fr.evlanex.gestion.matrice.LigneMatriceDAO;
import fr.evlanex.gestion.matrice.MatriceDAO;
import fr.evlanex.gestion.matriceCharge.LigneMatriceChargeDAO;
import fr.evlanex.gestion.matriceCharge.LigneMatriceProvisionChargeDAO;
import fr.evlanex.gestion.organisme.OrganismeDAO;
import fr.evlanex.gestion.organisme.PreparationVirementOrganismeDAO;
import fr.evlanex.gestion.organisme.VirementOrganismeDAO;
import fr.evlanex.gestion.parametre.CategorieFournisseurDAO;
import fr.evlanex.gestion.parametre.CategorieLotDAO;
import fr.evlanex.gestion.parametre.CategoriePersonneDAO;
import fr.evlanex.gestion.parametre.PeriodiciteDAO;
import fr.evlanex.gestion.parametre.QualiteDAO;
import fr.evlanex.gestion.parametre.TypeAttestationDAO;
import fr.evlanex.gestion.parametre.TypeBailDAO;
import fr.evlanex.gestion.parametre.TypeChargeDAO;
import fr.evlanex.gestion.parametre.TypeContratDAO;
import fr.evlanex.gestion.parametre.TypeIndiceDAO;
import fr.evlanex.gestion.parametre.TypeLotDAO;
import fr.evlanex.gestion.parametre.TypePaiementDAO;
import fr.evlanex.gestion.personne.PersonneDAO;
import fr.evlanex.gestion.planComptable.PlanComptableDAO;
import fr.evlanex.gestion.prefixe.PrefixeDAO;
import fr.evlanex.gestion.prelevementHonoraire.PrelevementHonoraireDAO;
import fr.evlanex.gestion.prelevementLocataire.PrelevementLocataireDAO;
import fr.evlanex.gestion.preparationFraisProprietaire.PreparationFraisProprietaireDAO;
import fr.evlanex.gestion.preparationReddition.IndivisionDAO;
import fr.evlanex.gestion.preparationReddition.newPreparationRedditionDAO;
import fr.evlanex.gestion.preparationReddition.oldPreparationRedditionDAO;
import fr.evlanex.gestion.promoteur.PromoteurDAO;
import fr.evlanex.gestion.proprietaire.ProprietaireDAO;
import fr.evlanex.gestion.rapprochementBancaire.RapprochementBancaireDAO;
import fr.evlanex.gestion.reddition.oldRedditionDAO;
import fr.evlanex.gestion.reglementLocataire.LigneReglementLocataireDAO;
import fr.evlanex.gestion.reglementLocataire.ReglementLocataireDAO;
import fr.evlanex.gestion.regularisationDeCharge.RegularisationDeChargeDAO;
import fr.evlanex.gestion.relances.HistoriqueRelanceDAO;
import fr.evlanex.gestion.relances.TypeHistoriqueRelanceDAO;
import fr.evlanex.gestion.residence.LigneDescriptionResidenceDAO;
import fr.evlanex.gestion.residence.ResidenceDAO;
import fr.evlanex.gestion.revenusFonciers.HistoriqueRedditionDAO;
import fr.evlanex.gestion.revenusFonciers.RevenusFonciersDAO;
import fr.evlanex.gestion.revision.RevisionDAO;
import fr.evlanex.gestion.rubrique.RubriqueDAO;
import fr.evlanex.gestion.rubrique.RubriquePourHonorairesDAO;
import fr.evlanex.gestion.societe.SocieteDAO;
import fr.evlanex.gestion.suivi.EtapeSuiviDAO;
import fr.evlanex.gestion.suivi.EtapeTypeSuiviDAO;
import fr.evlanex.gestion.suivi.SuiviDAO;
import fr.evlanex.gestion.suivi.TypeSuiviDAO;
import fr.evlanex.gestion.tableauHuissier.TableauHuissierDAO;
import fr.evlanex.gestion.validationReglementLocataire.ValidationReglementLocataireDAO;

/**
 * Cette classe fournit les DAO en singleton
 * 
 */
public class DAOFactory 
{
	
	/**
	 * Each field holds the single shared instance of its DAO type, or null until its getter first
	 * runs. The fields are private and are assigned only inside their own getters, so every caller
	 * that goes through this class gets the same object for a given type, and any state kept in
	 * that object is shared by all of them.
	 */
	private static VersionDAO versionDAO;
	private static AgenceDAO agenceDAO;
	private static HabiterDAO habiterDAO;
	private static LocataireDAO locataireDAO;
	private static LotDAO lotDAO;
	private static PeriodiciteDAO periodiciteDAO;
	private static PersonneDAO personneDAO;
	private static ContactDAO contactDAO;
	private static CategoriePersonneDAO categoriePersonneDAO;
	private static FournisseurDAO fournisseurDAO;
	private static CategorieFournisseurDAO categorieFournisseurDAO;
	private static ProprietaireDAO proprietaireDAO;
	private static CompteBancaireDAO compteBancaireDAO;
	private static DescriptionDAO descriptionDAO;
	private static LigneDescriptionDAO ligneDescriptionDAO;
	private static QualiteDAO qualiteDAO;
	private static TypePaiementDAO typePaiementDAO;
	private static RubriqueDAO rubriqueDAO;
	private static MatriceDAO matriceDAO;
	private static LigneMatriceDAO ligneMatriceDAO;
	private static TypeBailDAO typeBailDAO;
	private static TypeLotDAO typeLotDAO;
	private static CategorieLotDAO categorieLotDAO;
	private static RubriquePourHonorairesDAO rubriquePourHonorairesDAO;
	private static BailDAO bailDAO;
	private static IndiceDAO indiceDAO;
	private static TypeIndiceDAO typeIndiceDAO;
	private static RevisionDAO revisionDAO;
	private static LigneAppelDAO ligneAppelDAO;
	private static AppelDAO appelDAO;
	private static ReglementLocataireDAO reglementLocataireDAO;
	private static LigneReglementLocataireDAO ligneReglementLocataireDAO;
	private static ValidationReglementLocataireDAO validationReglementLocataireDAO;
	/**
	 * This field has the same name as its type. In an expression the name means the field, and
	 * after new or in a declaration it means the type, so both uses below compile.
	 */
	private static oldPreparationRedditionDAO oldPreparationRedditionDAO;
	/**
	 * Same name as its type, like the field above. The getter relies on Java resolving each use of
	 * the name by context.
	 */
	private static oldRedditionDAO oldRedditionDAO;
	private static MandatDAO mandatDAO;
	private static ImpayesLocatairesDAO impayesLocatairesDAO;
	private static MailDAO mailDAO;
	private static TypeContratDAO typeContratDAO;
	private static TypeChargeDAO typeChargeDAO;
	private static AssureurDAO assureurDAO;
	private static OrganismeDAO organismeDAO;
	private static PreparationAssuranceDAO preparationAssuranceDAO;
	private static LiaisonCategorieRubriqueDAO liaisonCategorieRubriqueDAO;
	private static LiaisonCategorieCompteDAO liaisonCategorieCompteDAO;
	private static LiaisonCategorieJournalDAO liaisonCategorieJournalDAO;
	private static ContratDAO contratDAO;
	private static LocataireContratDAO locataireContratDAO;
	private static PreparationVirementOrganismeDAO preparationVirementOrganismeDAO;
	private static VirementOrganismeDAO virementOrganismeDAO;
	private static CautionDAO cautionDAO;
	private static AttestationDAO attestationDAO;
	private static LotContactDAO lotContactDAO;
	private static CentreDesImpotsDAO centreDesImpotsDAO;
	private static FactureDAO factureDAO;
	private static PrelevementLocataireDAO prelevementLocataireDAO;
	private static PreparationFraisProprietaireDAO preparationFraisProprietaireDAO;
	private static CategorieRubriqueDAO categorieRubriqueDAO;
	/**
	 * This field holds the newPreparationRedditionDAO type, not the old one. Its name has no
	 * prefix, and getPreparationRedditionDAO returns it, while oldPreparationRedditionDAO is a
	 * separate field with its own instance.
	 */
	private static newPreparationRedditionDAO preparationRedditionDAO;
	private static TypeAttestationDAO typeAttestationDAO;
	private static HistoriqueRelanceDAO historiqueRelanceDAO;
	private static TypeHistoriqueRelanceDAO typeHistoriqueRelanceDAO;
	/**
	 * Same name as its type. The getter below depends on new resolving to the class rather than to
	 * this field.
	 */
	private static oldEditionDesRedditionsDAO oldEditionDesRedditionsDAO;
	private static EditionDesAppelsDAO editionDesAppelsDAO;
	private static ResidenceDAO residenceDAO;
	private static PhotoDAO photoDAO;
	private static FecDAO fecDAO;
	private static EcartsComptaReglementDAO ecartsComptaReglementDAO;
	private static EcartsComptaRedditionDAO ecartsComptaRedditionDAO;
	private static IndivisionDAO indivisionDAO;
	private static TypeSuiviDAO typeSuiviDAO;
	private static RegularisationDeChargeDAO regularisationDeChargeDAO;
	private static EtapeTypeSuiviDAO etapeTypeSuiviDAO;
	private static LigneMatriceChargeDAO ligneMatriceChargeDAO;
	private static LigneMatriceProvisionChargeDAO ligneMatriceProvisionChargeDAO;
	private static SuiviDAO suiviDAO;
	private static EtapeSuiviDAO etapeSuiviDAO;
	private static TypeCollaborateurDAO typeCollaborateurDAO;
	private static CollaborateurDAO collaborateurDAO;
	private static PromoteurDAO promoteurDAO;
	private static LigneDescriptionResidenceDAO ligneDescriptionResidenceDAO;
	private static RevenusFonciersDAO revenusFonciersDAO;
	private static HistoriqueRedditionDAO historiqueRedditionDAO;
	private static JournalDAO journalDAO;
	private static PlanComptableDAO planComptableDAO;
	private static EcritureDAO ecritureDAO;
	private static LigneEcritureDAO ligneEcritureDAO;
	private static PrefixeDAO prefixeDAO;
	private static ClotureQuotidienneDAO clotureQuotidienneDAO;
	private static PrelevementHonoraireDAO prelevementHonoraireDAO;
	private static TableauHuissierDAO tableauHuissierDAO;
	private static CategorieCompteDAO categorieCompteDAO;
	private static CategorieJournalDAO categorieJournalDAO;
	private static RapprochementBancaireDAO rapprochementBancaireDAO;
	private static OngletOuvertDAO ongletOuvertDAO;
	private static UtilisateurDAO utilisateurDAO;
	/**
	 * ParametreDAO is imported from the app.parametre package, while the other parameter DAOs
	 * (Qualite, TypeBail, Periodicite and so on) come from gestion.parametre.
	 */
	private static ParametreDAO parametreDAO;
	private static HistoriqueDAO historiqueDAO;
	private static LigneHistoriqueDAO ligneHistoriqueDAO;
	private static ToolsDAO toolsDAO;
	private static ObjetDeRechercheDAO objetDeRechercheDAO;
	private static RangDAO rangDAO;
	private static DroitDAO droitDAO;
	private static SocieteDAO societeDAO;
	private static OptionDAO optionDAO;
	private static ClientDAO clientDAO;
	private static TypeTexteDAO typeTexteDAO;
	private static TexteDAO texteDAO;
	private static GroupeChampDeFusionDAO groupeChampDeFusionDAO;
	private static ChampDeFusionDAO champDeFusionDAO;
	private static DevisAssuranceDAO devisAssuranceDAO;
	private static ClotureAnnuelleDAO clotureAnnuelleDAO;
	private static ANouveauChargeDAO aNouveauChargeDAO;
	/**
	 * ApiDAO is the only DAO here from the fr.evlanex.api package root. It is still created lazily
	 * and shared like the others.
	 */
	private static ApiDAO apiDAO;
	
	/**
	 * Renvoie le DAO associe a l'objet Version.java
	 * 
	 * @return VersionDAO
	 */
	public static VersionDAO getVersionDAO()
	{
		// Every getter in this class follows this pattern. The first call builds the DAO, and each
		// later call returns that same object. Nothing is built when the class loads, so a DAO
		// whose getter is never called is never constructed.
		if (versionDAO == null)
		{
			// The field is set only after the constructor returns, so a half-built DAO is never
			// stored. If the constructor throws, the exception reaches the caller, the field stays
			// null, and the next call tries again. If a DAO constructor calls back into its own
			// getter, directly or through another DAO, the field is still null at that moment. A
			// second instance is then built, and a cycle that never ends recurses until the stack
			// overflows.
			versionDAO = new VersionDAO();
		}
		// The caller gets the shared instance, not a copy, so any change to its state is seen by
		// every other caller.
		return versionDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet EditionDesRedditions.java
	 * 
	 * @return oldEditionDesRedditionsDAO
	 */
	public static oldEditionDesRedditionsDAO getOldEditionDesRedditionsDAO()
	{
		if (oldEditionDesRedditionsDAO == null)
		{
			// Here the name refers to the class oldEditionDesRedditionsDAO, not to the field with
			// the same name, so this builds a new instance of the old editions DAO.
			oldEditionDesRedditionsDAO = new oldEditionDesRedditionsDAO();
		}
		// Returns the field, which has been non-null since the first successful construction.
		return oldEditionDesRedditionsDAO;
	}
	
	/**
	 * Renvoie le DAO associe a l'objet EditionDesAppels.java
	 * 
	 * @return EditionDesAppelsDAO
	 */
	public static EditionDesAppelsDAO getEditionDesAppelsDAO()
	{
		if (editionDesAppelsDAO == null)
		{
			editionDesAppelsDAO = new EditionDesAppelsDAO();
		}
		return editionDesAppelsDAO;
	}
	
	/**
	 * Renvoie le DAO associe a l'objet agence.java
	 * 
	 * @return AgenceDAO
	 */
	public static AgenceDAO getAgenceDAO()
	{
		if (agenceDAO == null)
		{
			agenceDAO = new AgenceDAO();
		}
		return agenceDAO;
	}

	/**
	 * Renvoie le DAO associe a l'objet habiter.java
	 * 
	 * @return HabiterDAO
	 */
	public static HabiterDAO getHabiterDAO()
	{
		if (habiterDAO == null)
		{
			habiterDAO = new HabiterDAO();
		}
		return habiterDAO;
	}
	
	/**
	 * Renvoie le DAO associe a l'objet Locataire.java
	 * 
	 * @return LocataireDAO
	 */
	public static LocataireDAO getLocataireDAO()
	{
		if (locataireDAO == null)
		{
			locataireDAO = new LocataireDAO();
		}
		return locataireDAO;
	}
	
	/**
	 * Renvoie le DAO associe a l'objet Lot.java
	 * 
	 * @return LotDAO
	 */
	public static LotDAO getLotDAO()
	{
		if (lotDAO == null)
		{
			// One LotDAO serves every lot lookup. DescriptionDAO, LigneDescriptionDAO and
			// LotContactDAO, from the same lot package, each have their own getter and their own
			// instance.
			lotDAO = new LotDAO();
		}
		return lotDAO;
	}

	
	/**
	 * Renvoie le DAO associe a l'objet Periodicité.java
	 * 
	 * @return PeriodiciteDAO
	 */
	public static PeriodiciteDAO getPeriodiciteDAO()
	{
		if (periodiciteDAO == null)
		{
			periodiciteDAO = new PeriodiciteDAO();
		}
		return periodiciteDAO;
	}
	
	/**
	 * Renvoie le DAO associe a l'objet Personne.java
	 * 
	 * @return PersonneDAO
	 */
	public static PersonneDAO getPersonneDAO()
	{
		if (personneDAO == null)
		{
			personneDAO = new PersonneDAO();
		}
		return personneDAO;
	}
	
	/**
	 * Renvoie le DAO associe a l'objet Contact.java
	 * 
	 * @return ContactDAO
	 */
	public static ContactDAO getContactDAO() 
	{
		if (contactDAO == null)
		{
			contactDAO = new ContactDAO();
		}
		return contactDAO;
	}

	/**
	 * Renvoie le DAO associe a l'objet TypeAttestation.java
	 * 
	 * @return TypeAttestationDAO
	 */
	public static TypeAttestationDAO getTypeAttestationDAO() 
	{
		if (typeAttestationDAO == null)
		{
			typeAttestationDAO = new TypeAttestationDAO();
		}
		return typeAttestationDAO;
	}
	
	/**
	 * Renvoie le DAO associe a l'objet CategoriePersonne.java
	 * 
	 * @return CategoriePersonneDAO
	 */
	public static CategoriePersonneDAO getCategoriePersonneDAO() 
	{
		if (categoriePersonneDAO == null)
		{
			categoriePersonneDAO = new CategoriePersonneDAO();
		}
		return categoriePersonneDAO;
	}
	
	/**
	 * Renvoie le DAO associe a l'objet Fournisseur.java
	 * 
	 * @return FournisseurDAO
	 */
	public static FournisseurDAO getFournisseurDAO() 
	{
		if (fournisseurDAO == null)
		{
			fournisseurDAO = new FournisseurDAO();
		}
		return fournisseurDAO;
	}

	/**
	 * Renvoie le DAO associe a l'objet CategorieFournisseur.java
	 * 
	 * @return CategorieFournisseurDAO
	 */
	public static CategorieFournisseurDAO getCategorieFournisseurDAO()
	{
		if (categorieFournisseurDAO == null)
		{
			categorieFournisseurDAO = new CategorieFournisseurDAO();
		}
		return categorieFournisseurDAO;
	}
	
	/**
	 * Renvoie le DAO associe a l'objet Proprietaire.java
	 * 
	 * @return ProprietaireDAO
	 */
	public static ProprietaireDAO getProprietaireDAO() 
	{
		if (proprietaireDAO == null)
		{
			proprietaireDAO = new ProprietaireDAO();
		}
		return proprietaireDAO;
	}
	
	/**
	 * Renvoie le DAO associe a l'objet CompteBancaire.java
	 * 
	 * @return CompteBancaireDAO
	 */
	public static CompteBancaireDAO getCompteBancaireDAO() 
	{
		if (compteBancaireDAO == null)
		{
			compteBancaireDAO = new CompteBancaireDAO();
		}
		return compteBancaireDAO;
	}
	
	/**
	 * Renvoie le DAO associe a l'objet Description.java
	 * 
	 * @return DescriptionDAO
	 */
	public static DescriptionDAO getDescriptionDAO() 
	{
		if (descriptionDAO == null)
		{
			descriptionDAO = new DescriptionDAO();
		}
		return descriptionDAO;
	}
	
	/**
	 * Renvoie le DAO associe a l'objet LigneDescription.java
	 * 
	 * @return LigneDescriptionDAO
	 */
	public static LigneDescriptionDAO getLigneDescriptionDAO()
	{
		if (ligneDescriptionDAO == null)
		{
			ligneDescriptionDAO = new LigneDescriptionDAO();
		}
		return ligneDescriptionDAO;
	}
	
	/**
	 * Renvoie le DAO associe a l'objet Qualite.java
	 * 
	 * @return QualiteDAO
	 */
	public static QualiteDAO getQualiteDAO() 
	{
		if (qualiteDAO == null)
		{
			qualiteDAO = new QualiteDAO();
		}
		return qualiteDAO;
	}
	
	/**
	 * Renvoie le DAO associe a l'objet TypePaiement.java
	 * 
	 * @return TypePaiementDAO
	 */
	public static TypePaiementDAO getTypePaiementDAO() 
	{
		if (typePaiementDAO == null)
		{
			typePaiementDAO = new TypePaiementDAO();
		}
		return typePaiementDAO;
	}
	
	/**
	 * Renvoie le DAO associe a l'objet Rubrique.java
	 * 
	 * @return RubriqueDAO
	 */
	public static RubriqueDAO getRubriqueDAO()
	{
		if (rubriqueDAO == null)
		{
			rubriqueDAO = new RubriqueDAO();
		}
		return rubriqueDAO;
	}
	
	/**
	 * Renvoie le DAO associe a l'objet Matrice.java
	 * 
	 * @return MatriceDAO
	 */
	public static MatriceDAO getMatriceDAO()
	{
		if (matriceDAO == null)
		{
			matriceDAO = new MatriceDAO();
		}
		return matriceDAO;
	}
	
	/**
	 * Renvoie le DAO associe a l'objet LigneMatrice.java
	 * 
	 * @return LigneMatriceDAO
	 */
	public static LigneMatriceDAO getLigneMatriceDAO()
	{
		if (ligneMatriceDAO == null)
		{
			ligneMatriceDAO = new LigneMatriceDAO();
		}
		return ligneMatriceDAO;
	}
	
	/**
	 * Renvoie le DAO associe a l'objet TypeBail.java
	 * 
	 * @return TypeBailDAO
	 */
	public static TypeBailDAO getTypeBailDAO() 
	{
		if (typeBailDAO == null)
		{
			typeBailDAO = new TypeBailDAO();
		}
		return typeBailDAO;
	}
	
	/**
	 * Renvoie le DAO associe a l'objet TypeLot.java
	 * 
	 * @return TypeLotDAO
	 */
	public static TypeLotDAO getTypeLotDAO() 
	{
		if (typeLotDAO == null)
		{
			typeLotDAO = new TypeLotDAO();
		}
		return typeLotDAO;
	}
	
	
	/**
	 * Renvoie le DAO associe a l'objet TypeIndice.java
	 * 
	 * @return TypeIndiceDAO
	 */
	public static TypeIndiceDAO getTypeIndiceDAO() 
	{
		if (typeIndiceDAO == null)
		{
			typeIndiceDAO = new TypeIndiceDAO();
		}
		return typeIndiceDAO;
	}
	
	
	/**
	 * Renvoie le DAO associe a l'objet TypeCharge.java
	 * 
	 * @return TypeChargeDAO
	 */
	public static TypeChargeDAO getTypeChargeDAO() 
	{
		if (typeChargeDAO == null)
		{
			typeChargeDAO = new TypeChargeDAO();
		}
		return typeChargeDAO;
	}
	
	
	/**
	 * Renvoie le DAO associe a l'objet CategorieLot.java
	 * 
	 * @return CategorieLotDAO
	 */
	public static CategorieLotDAO getCategorieLotDAO() 
	{
		if (categorieLotDAO == null)
		{
			categorieLotDAO = new CategorieLotDAO();
		}
		return categorieLotDAO;
	}

	/**
	 * Renvoie le DAO associe a l'objet RubriquePourHonoraires.java
	 * 
	 * @return RubriquePourHonorairesDAO
	 */
	public static RubriquePourHonorairesDAO getRubriquePourHonorairesDAO() 
	{
		if (rubriquePourHonorairesDAO == null)
		{
			rubriquePourHonorairesDAO = new RubriquePourHonorairesDAO();
		}
		return rubriquePourHonorairesDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet Bail.java
	 * 
	 * @return BailDAO
	 */
	public static BailDAO getBailDAO() 
	{
		if (bailDAO == null)
		{
			bailDAO = new BailDAO();
		}
		return bailDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet Indice.java
	 * 
	 * @return IndiceDAO
	 */
	public static IndiceDAO getIndiceDAO() 
	{
		if (indiceDAO == null)
		{
			indiceDAO = new IndiceDAO();
		}
		return indiceDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet Revision.java
	 * 
	 * @return RevisionDAO
	 */
	public static RevisionDAO getRevisionDAO() 
	{
		if (revisionDAO == null)
		{
			revisionDAO = new RevisionDAO();
		}
		return revisionDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet LigneAppel.java
	 * 
	 * @return LigneAppelDAO
	 */
	public static LigneAppelDAO getLigneAppelDAO()

	{
		// LigneAppelDAO and AppelDAO are separate singletons. Getting one never creates the other.
		if (ligneAppelDAO == null)
		{
			ligneAppelDAO = new LigneAppelDAO();
		}
		return ligneAppelDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet Appel.java
	 * 
	 * @return AppelDAO
	 */
	public static AppelDAO getAppelDAO()

	{
		if (appelDAO == null)
		{
			appelDAO = new AppelDAO();
		}
		return appelDAO;
	}

	/**
	 * Renvoie le DAO associé à l'objet ReglementLocataire.java
	 * 
	 * @return ReglementLocataireDAO
	 */	
	public static ReglementLocataireDAO getReglementLocataireDAO()

	{
		// ReglementLocataireDAO, LigneReglementLocataireDAO and ValidationReglementLocataireDAO
		// each have their own instance. Calling one of these getters does not build the other two.
		if (reglementLocataireDAO == null)
		{
			reglementLocataireDAO = new ReglementLocataireDAO();
		}
		return reglementLocataireDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet LigneReglementLocataire.java
	 * 
	 * @return LigneReglementLocataireDAO
	 */
	public static LigneReglementLocataireDAO getLigneReglementLocataireDAO()

	{
		if (ligneReglementLocataireDAO == null)
		{
			ligneReglementLocataireDAO = new LigneReglementLocataireDAO();
		}
		return ligneReglementLocataireDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet ValidationReglementLocataire.java
	 * 
	 * @return ValidationReglementLocataireDAO
	 */
	public static ValidationReglementLocataireDAO getValidationReglementLocataireDAO()

	{
		if (validationReglementLocataireDAO == null)
		{
			validationReglementLocataireDAO = new ValidationReglementLocataireDAO();
		}
		return validationReglementLocataireDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet oldPreparationReddition.java
	 * 
	 * @return oldPreparationRedditionDAO
	 */
	public static oldPreparationRedditionDAO getOldPreparationRedditionDAO() 
	{
		// This instance is independent of the one returned by getPreparationRedditionDAO. The two
		// types live side by side, and each getter creates only its own type.
		if (oldPreparationRedditionDAO == null)
		{
			// The name is resolved as the class because it follows new, even though the enclosing
			// field has the same name.
			oldPreparationRedditionDAO = new oldPreparationRedditionDAO();
		}
		return oldPreparationRedditionDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet oldReddition.java
	 * 
	 * @return oldRedditionDAO
	 */
	public static oldRedditionDAO getOldRedditionDAO() 
	{
		// Returns the old reddition DAO. It has the same name-shadowing as its field and does not
		// depend on any of the preparation reddition DAOs.
		if (oldRedditionDAO == null)
		{
			oldRedditionDAO = new oldRedditionDAO();
		}
		return oldRedditionDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet Mandat.java
	 * 
	 * @return MandatDAO
	 */
	public static MandatDAO getMandatDAO()
	{
		if (mandatDAO == null)
		{
			mandatDAO = new MandatDAO();
		}
		return mandatDAO;
	}

	/**
	 * Renvoie le DAO associé à l'objet ImpayesLocataires.java
	 * 
	 * @return ImpayesLocatairesDAO
	 */
	public static ImpayesLocatairesDAO getImpayesLocatairesDAO()
	{
		if (impayesLocatairesDAO == null)
		{
			impayesLocatairesDAO = new ImpayesLocatairesDAO();
		}
		return impayesLocatairesDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet Mail.java
	 * 
	 * @return MailDAO
	 */
	public static MailDAO getMailDAO()
	{
		if (mailDAO == null)
		{
			mailDAO = new MailDAO();
		}
		return mailDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet TypeContrat.java
	 * 
	 * @return TypeContratDAO
	 */
	public static TypeContratDAO getTypeContratDAO()
	{
		if (typeContratDAO == null)
		{
			typeContratDAO = new TypeContratDAO();
		}
		return typeContratDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet Assureur.java
	 * 
	 * @return AssureurDAO
	 */
	public static AssureurDAO getAssureurDAO()
	{
		if (assureurDAO == null)
		{
			assureurDAO = new AssureurDAO();
		}
		return assureurDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet Organisme.java
	 * 
	 * @return OrganismeDAO
	 */
	public static OrganismeDAO getOrganismeDAO()
	{
		if (organismeDAO == null)
		{
			organismeDAO = new OrganismeDAO();
		}
		return organismeDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet PreparationAssurance.java
	 * 
	 * @return PreparationAssuranceDAO
	 */
	public static PreparationAssuranceDAO getPreparationAssuranceDAO()
	{
		if (preparationAssuranceDAO == null)
		{
			preparationAssuranceDAO = new PreparationAssuranceDAO();
		}
		return preparationAssuranceDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet LiaisonCategorieRubrique.java
	 * 
	 * @return LiaisonCategorieRubriqueDAO
	 */
	public static LiaisonCategorieRubriqueDAO getLiaisonCategorieRubriqueDAO()
	{
		if (liaisonCategorieRubriqueDAO == null)
		{
			liaisonCategorieRubriqueDAO = new LiaisonCategorieRubriqueDAO();
		}
		return liaisonCategorieRubriqueDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet LiaisonCategorieCompte.java
	 * 
	 * @return LiaisonCategorieCompteDAO
	 */
	public static LiaisonCategorieCompteDAO getLiaisonCategorieCompteDAO()
	{
		if (liaisonCategorieCompteDAO == null)
		{
			liaisonCategorieCompteDAO = new LiaisonCategorieCompteDAO();
		}
		return liaisonCategorieCompteDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet LiaisonCategorieJournal.java
	 * 
	 * @return LiaisonCategorieJournalDAO
	 */
	public static LiaisonCategorieJournalDAO getLiaisonCategorieJournalDAO()
	{
		if (liaisonCategorieJournalDAO == null)
		{
			liaisonCategorieJournalDAO = new LiaisonCategorieJournalDAO();
		}
		return liaisonCategorieJournalDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet Contrat.java
	 * 
	 * @return ContratDAO
	 */
	public static ContratDAO getContratDAO()
	{
		if (contratDAO == null)
		{
			contratDAO = new ContratDAO();
		}
		return contratDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet LocataireContrat.java
	 * 
	 * @return LocataireContratDAO
	 */
	public static LocataireContratDAO getLocataireContratDAO()
	{
		if (locataireContratDAO == null)
		{
			locataireContratDAO = new LocataireContratDAO();
		}
		return locataireContratDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet PreparationVirementOrganisme.java
	 * 
	 * @return PreparationVirementOrganismeDAO
	 */
	public static PreparationVirementOrganismeDAO getPreparationVirementOrganismeDAO()
	{
		if (preparationVirementOrganismeDAO == null)
		{
			preparationVirementOrganismeDAO = new PreparationVirementOrganismeDAO();
		}
		return preparationVirementOrganismeDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet VirementOrganisme.java
	 * 
	 * @return VirementOrganismeDAO
	 */
	public static VirementOrganismeDAO getVirementOrganismeDAO()
	{
		if (virementOrganismeDAO == null)
		{
			virementOrganismeDAO = new VirementOrganismeDAO();
		}
		return virementOrganismeDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet Caution.java
	 * 
	 * @return CautionDAO
	 */
	public static CautionDAO getCautionDAO()
	{
		if (cautionDAO == null)
		{
			cautionDAO = new CautionDAO();
		}
		return cautionDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet Attestation.java
	 * 
	 * @return AttestationDAO
	 */
	public static AttestationDAO getAttestationDAO()
	{
		if (attestationDAO == null)
		{
			attestationDAO = new AttestationDAO();
		}
		return attestationDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet LotContact.java
	 * 
	 * @return LotContactDAO
	 */
	public static LotContactDAO getLotContactDAO()
	{
		if (lotContactDAO == null)
		{
			lotContactDAO = new LotContactDAO();
		}
		return lotContactDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet CentreDesImpots.java
	 * 
	 * @return CentreDesImpotsDAO
	 */
	public static CentreDesImpotsDAO getCentreDesImpotsDAO()
	{
		if (centreDesImpotsDAO == null)
		{
			centreDesImpotsDAO = new CentreDesImpotsDAO();
		}
		return centreDesImpotsDAO;
	}

	/**
	 * Renvoie le DAO associé à l'objet Facture.java
	 * 
	 * @return FactureDAO
	 */
	public static FactureDAO getFactureDAO()
	{
		if (factureDAO == null)
		{
			factureDAO = new FactureDAO();
		}
		return factureDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet PrelevementLocataire.java
	 * 
	 * @return PrelevementLocataireDAO
	 */
	public static PrelevementLocataireDAO getPrelevementLocataireDAO()
	{
		if (prelevementLocataireDAO == null)
		{
			prelevementLocataireDAO = new PrelevementLocataireDAO();
		}
		return prelevementLocataireDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet PreparationFraisProprietaire.java
	 * 
	 * @return PreparationFraisProprietaireDAO
	 */
	public static PreparationFraisProprietaireDAO getPreparationFraisProprietaireDAO()
	{
		if (preparationFraisProprietaireDAO == null)
		{
			preparationFraisProprietaireDAO = new PreparationFraisProprietaireDAO();
		}
		return preparationFraisProprietaireDAO;
	}

	/**
	 * Renvoie le DAO associé à l'objet CategorieRubrique.java
	 * 
	 * @return CategorieRubriqueDAO
	 */
	public static CategorieRubriqueDAO getCategorieRubriqueDAO() 
	{
		if (categorieRubriqueDAO == null)
		{
			categorieRubriqueDAO = new CategorieRubriqueDAO();
		}
		return categorieRubriqueDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet newPreparationReddition.java
	 * 
	 * @return newPreparationRedditionDAO
	 */
	public static newPreparationRedditionDAO getPreparationRedditionDAO() 
	{
		// The getter name has no "new" prefix but returns the newPreparationRedditionDAO type.
		// Callers that want the old type must call getOldPreparationRedditionDAO.
		if (preparationRedditionDAO == null)
		{
			// Builds the new-style type. The old-style instance, if one exists, is left alone.
			preparationRedditionDAO = new newPreparationRedditionDAO();
		}
		return preparationRedditionDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet HistoriqueRelance.java
	 * 
	 * @return HistoriqueRelanceDAO
	 */
	public static HistoriqueRelanceDAO getHistoriqueRelanceDAO()
	{
		if (historiqueRelanceDAO == null)
		{
			historiqueRelanceDAO = new HistoriqueRelanceDAO();
		}
		return historiqueRelanceDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet TypeHistoriqueRelance.java
	 * 
	 * @return TypeHistoriqueRelanceDAO
	 */
	public static TypeHistoriqueRelanceDAO getTypeHistoriqueRelanceDAO()
	{
		if (typeHistoriqueRelanceDAO == null)
		{
			typeHistoriqueRelanceDAO = new TypeHistoriqueRelanceDAO();
		}
		return typeHistoriqueRelanceDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet Residence.java
	 * 
	 * @return ResidenceDAO
	 */
	public static ResidenceDAO getResidenceDAO()
	{
		if (residenceDAO == null)
		{
			residenceDAO = new ResidenceDAO();
		}
		return residenceDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet Photo.java
	 * 
	 * @return PhotoDAO
	 */
	public static PhotoDAO getPhotoDAO()
	{
		if (photoDAO == null)
		{
			photoDAO = new PhotoDAO();
		}
		return photoDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet Fec.java
	 * 
	 * @return FecDAO
	 */
	public static FecDAO getFecDAO()
	{
		if (fecDAO == null)
		{
			fecDAO = new FecDAO();
		}
		return fecDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet EcartsComptaReglement.java
	 * 
	 * @return EcartsComptaReglementDAO
	 */
	public static EcartsComptaReglementDAO getEcartsComptaReglementDAO()
	{
		if (ecartsComptaReglementDAO == null)
		{
			ecartsComptaReglementDAO = new EcartsComptaReglementDAO();
		}
		return ecartsComptaReglementDAO;
	}
	
	/**
	 * Renvoie le DAO associé à l'objet EcartsComptaReddition.java
	 * 
	 * @return EcartsComptaRedditionDAO
	 */
	public static EcartsComptaRedditionDAO getEcartsComptaRedditionDAO()
	{
		if (ecartsComptaRedditionDAO == null)
		{
			ecartsComptaRedditionDAO = new EcartsComptaRedditionDAO();
		}
		return ecartsComptaRedditionDAO;
	}
	
	
	/**
	 * Renvoie le DAO associé à l'objet Indivision.java
	 * 
	 * @return IndivisionDAO
	 */
	public static IndivisionDAO getIndivisionDAO()
	{
		// IndivisionDAO comes from the preparationReddition package but has its own field,
		// separate from both preparation reddition DAOs.
		if (indivisionDAO == null)
		{
			indivisionDAO = new IndivisionDAO();
		}
		return indivisionDAO;
	}
	
	
	/**
	 * Renvoie le DAO associé à l'objet TypeSuivi.java
	 * 
	 * @return TypeSuiviDAO
	 */
	public static TypeSuiviDAO getTypeSuiviDAO() 
	{
		if (typeSuiviDAO == null)
		{
			typeSuiviDAO = new TypeSuiviDAO();
		}
		return typeSuiviDAO;
	}

	/**
	 * Renvoie le DAO associé à l'objet RegularisationDeCharge.java
	 * 
	 * @return RegularisationDeChargeDAO
	 */
	public static RegularisationDeChargeDAO getRegularisationDeChargeDAO()
	{
		if (regularisationDeChargeDAO == null)
		{
			regularisationDeChargeDAO = new RegularisationDeChargeDAO();
		}
		return regularisationDeChargeDAO;
	}
	
	
	/**
	 * Renvoie le DAO associé à l'objet LigneMatriceCharge.java
	 * 
	 * @return LigneMatriceChargeDAO
	 */
	public static LigneMatriceChargeDAO getLigneMatriceChargeDAO()
	{
		if (ligneMatriceChargeDAO == null)
		{
			ligneMatriceChargeDAO = new LigneMatriceChargeDAO();
		}
		return ligneMatriceChargeDAO;
	}

	
	/**
	 * Renvoie le DAO associé à l'objet LigneMatriceProvisionCharge.java
	 * 
	 * @return LigneMatriceProvisionChargeDAO
	 */
	public static LigneMatriceProvisionChargeDAO getLigneMatriceProvisionChargeDAO()
	{
		if (ligneMatriceProvisionChargeDAO == null)
		{
			ligneMatriceProvisionChargeDAO = new LigneMatriceProvisionChargeDAO();
		}
		return ligneMatriceProvisionChargeDAO;
	}
	
	
	/**
	 * Renvoie le DAO associé à l'objet EtapeTypeSuivi.java
	 * 
	 * @return EtapeTypeSuiviDAO
	 */
	public static EtapeTypeSuiviDAO getEtapeTypeSuiviDAO()
	{
		if (etapeTypeSuiviDAO == null)
		{
			etapeTypeSuiviDAO = new EtapeTypeSuiviDAO();
		}
		return etapeTypeSuiviDAO;
	}
	

	/**
	 * Renvoie le DAO associé à l'objet Suivi.java
	 * 
	 * @return SuiviDAO
	 */
	public static SuiviDAO getSuiviDAO()
	{
		// SuiviDAO, EtapeSuiviDAO, TypeSuiviDAO and EtapeTypeSuiviDAO are four independent
		// singletons. None of these getters builds another.
		if (suiviDAO == null)
		{
			suiviDAO= new SuiviDAO();
		}
		return suiviDAO;
	}
	
	
	/**
	 * Renvoie le DAO associé à l'objet EtapeSuivi.java
	 * 
	 * @return EtapeSuiviDAO
	 */
	public static EtapeSuiviDAO getEtapeSuiviDAO()
	{
		if (etapeSuiviDAO == null)
		{
			etapeSuiviDAO= new EtapeSuiviDAO();
		}
		return etapeSuiviDAO;
	}
	
	
	/**
	 * Renvoie le DAO associé à l'objet TypeCollaborateur.java
	 * 
	 * @return TypeCollaborateurDAO
	 */
	public static TypeCollaborateurDAO getTypeCollaborateurDAO()
	{
		if (typeCollaborateurDAO == null)
		{
			typeCollaborateurDAO= new TypeCollaborateurDAO();
		}
		return typeCollaborateurDAO;
	}


	/**
	 * Renvoie le DAO associé à l'objet Collaborateur.java
	 * 
	 * @return CollaborateurDAO
	 */
	public static CollaborateurDAO getCollaborateurDAO()
	{
		if (collaborateurDAO == null)
		{
			collaborateurDAO= new CollaborateurDAO();
		}
		return collaborateurDAO;
	}
	
	
	/**
	 * Renvoie le DAO associé à l'objet Promoteur.java
	 * 
	 */
	public static PromoteurDAO getPromoteurDAO()
	{
		// Same contract as the other getters: built on first call, then shared.
		if(promoteurDAO==null)
		{
			promoteurDAO= new PromoteurDAO();
		}
		return promoteurDAO;
	}

	/**
	 * Renvoie le DAO associé à l'objet LigneDescriptionResidence.java
	 * 
	 * @return LigneDescriptionResidenceDAO
	 */
	public static LigneDescriptionResidenceDAO getLigneDescriptionResidenceDAO()
	{
		if (ligneDescriptionResidenceDAO == null)
		{
			ligneDescriptionResidenceDAO = new LigneDescriptionResidenceDAO();
		}
		return ligneDescriptionResidenceDAO;
	}

	/**
	 * Renvoie le DAO associé à l'objet RevenusFonciers.java
	 * 
	 * @return RevenusFonciersDAO
	 */
	public static RevenusFonciersDAO getRevenusFonciersDAO()
	{
		if (revenusFonciersDAO == null)
		{
			revenusFonciersDAO = new RevenusFonciersDAO();
		}
		return revenusFonciersDAO;
	}


	/**
	 * Renvoie le DAO associé à l'objet HistoriqueReddition.java
	 * 
	 * @return HistoriqueRedditionDAO
	 */
	public static HistoriqueRedditionDAO getHistoriqueRedditionDAO()
	{
		if (historiqueRedditionDAO == null)
		{
			historiqueRedditionDAO = new HistoriqueRedditionDAO();
		}
		return historiqueRedditionDAO;
	}
	
	
	/**
	 * Renvoie le DAO associé à l'objet Journal.java
	 * 
	 * @return JournalDAO
	 */
	public static JournalDAO getJournalDAO()
	{
		if (journalDAO == null)
		{
			journalDAO= new JournalDAO();
		}
		return journalDAO;
	}
	
	
	/**
	 * Renvoie le DAO associé à l'objet PlanComptable.java
	 * 
	 * @return PlanComptableDAO
	 */
	public static PlanComptableDAO getPlanComptableDAO()
	{
		if (planComptableDAO == null)
		{
			planComptableDAO= new PlanComptableDAO();
		}
		return planComptableDAO;
	}
	
	
	/**
	 * Same lazy pattern as the documented getters, built on first call and then returned as is.
	 */
	public static EcritureDAO getEcritureDAO()
	{
		if(ecritureDAO == null)
		{
			ecritureDAO = new EcritureDAO();
		}
		return ecritureDAO;
	}
	
	
	/**
	 * Shared LigneEcritureDAO, built independently of EcritureDAO.
	 */
	public static LigneEcritureDAO getLigneEcritureDAO()
	{
		if(ligneEcritureDAO == null)
		{
			ligneEcritureDAO = new LigneEcritureDAO();
		}
		return ligneEcritureDAO;
	}
	
	
	/**
	 * Renvoie le DAO associé à l'objet Prefixe.java
	 * 
	 * @return PrefixeDAO
	 */
	public static PrefixeDAO getPrefixeDAO()
	{
		if (prefixeDAO == null)
		{
			prefixeDAO= new PrefixeDAO();
		}
		return prefixeDAO;
	}
	
	
	/**
	 * Renvoie le DAO associé à l'objet ClotureQuotidienne.java
	 * 
	 * @return ClotureQuotidienneDAO
	 */
	public static ClotureQuotidienneDAO getClotureQuotidienneDAO()
	{
		if (clotureQuotidienneDAO == null)
		{
			clotureQuotidienneDAO= new ClotureQuotidienneDAO();
		}
		return clotureQuotidienneDAO;
	}
	
	
	/**
	 * Renvoie le DAO associé à l'objet Prelevement Honoraires.java
	 * 
	 * @return PrelevementHonoraireDAO
	 */
	public static PrelevementHonoraireDAO getPrelevementHonoraireDAO()
	{
		if (prelevementHonoraireDAO == null)
		{
			prelevementHonoraireDAO= new PrelevementHonoraireDAO();
		}
		return prelevementHonoraireDAO;
	}
	
	
	/**
	 * Renvoie le DAO associé à l'objet TableauHuissier.java
	 * 
	 * @return TableauHuissierDAO
	 */
	public static TableauHuissierDAO getTableauHuissierDAO()
	{
		if (tableauHuissierDAO == null)
		{
			tableauHuissierDAO= new TableauHuissierDAO();
		}
		return tableauHuissierDAO;
	}
	
	

	/**
	 * Lives apart from LiaisonCategorieCompteDAO. Each of the category and link DAOs has its own
	 * getter and instance.
	 */
	public static CategorieCompteDAO getCategorieCompteDAO() 
	{
		if (categorieCompteDAO == null)
		{
			categorieCompteDAO = new CategorieCompteDAO();
		}
		return categorieCompteDAO;
	}
	
	
	/**
	 * Lives apart from LiaisonCategorieJournalDAO, and getting one does not create the other.
	 */
	public static CategorieJournalDAO getCategorieJournalDAO() 
	{
		if (categorieJournalDAO == null)
		{
			categorieJournalDAO = new CategorieJournalDAO();
		}
		return categorieJournalDAO;
	}
	
	
	
	public static RapprochementBancaireDAO getRapprochementBancaireDAO() 
	{
		if (rapprochementBancaireDAO == null)
		{
			rapprochementBancaireDAO = new RapprochementBancaireDAO();
		}
		return rapprochementBancaireDAO;
	}
	
	
	
	public static OngletOuvertDAO getOngletOuvertDAO() 
	{
		if (ongletOuvertDAO == null)
		{
			ongletOuvertDAO = new OngletOuvertDAO();
		}
		return ongletOuvertDAO;
	}


	/**
	 * A single UtilisateurDAO is shared by every caller. RangDAO and DroitDAO, from the same
	 * utilisateur package, are built separately by their own getters.
	 */
	public static UtilisateurDAO getUtilisateurDAO() 
	{
		if (utilisateurDAO == null)
		{
			utilisateurDAO = new UtilisateurDAO();
		}
		return utilisateurDAO;
	}
	
	
	public static HistoriqueDAO getHistoriqueDAO() 
	{
		if (historiqueDAO == null)
		{
			historiqueDAO = new HistoriqueDAO();
		}
		return historiqueDAO;
	}
	
	
	public static LigneHistoriqueDAO getLigneHistoriqueDAO() 
	{
		if (ligneHistoriqueDAO == null)
		{
			ligneHistoriqueDAO = new LigneHistoriqueDAO();
		}
		return ligneHistoriqueDAO;
	}
	
	
	public static ToolsDAO getToolsDAO() 
	{
		if (toolsDAO == null)
		{
			toolsDAO = new ToolsDAO();
		}
		return toolsDAO;
	}
	
	
	public static ObjetDeRechercheDAO getObjetDeRechercheDAO() 
	{
		if (objetDeRechercheDAO == null)
		{
			objetDeRechercheDAO = new ObjetDeRechercheDAO();
		}
		return objetDeRechercheDAO;
	}
	
	/**
	 * Returns the app.parametre ParametreDAO. The gestion.parametre DAOs are reached through their
	 * own typed getters.
	 */
	public static ParametreDAO getParametreDAO() 
	{
		if (parametreDAO == null)
		{
			parametreDAO = new ParametreDAO();
		}
		return parametreDAO;
	}

	public static RangDAO getRangDAO()
	{
		if (rangDAO == null)
		{
			rangDAO = new RangDAO();
		}
		return rangDAO;
	}

	public static SocieteDAO getSocieteDAO() 
	{
		if (societeDAO == null)
		{
			societeDAO = new SocieteDAO();
		}
		return societeDAO;
	}

	public static DroitDAO getDroitDAO() 
	{
		if (droitDAO == null)
		{
			droitDAO = new DroitDAO();
		}
		return droitDAO;
	}
	
	
	public static OptionDAO getOptionDAO() 
	{
		if (optionDAO == null)
		{
			optionDAO = new OptionDAO();
		}
		return optionDAO;
	}
	
	
	public static ClientDAO getClientDAO() 
	{
		if (clientDAO == null)
		{
			clientDAO = new ClientDAO();
		}
		return clientDAO;
	}
	
	
	public static TypeTexteDAO getTypeTexteDAO() 
	{
		if (typeTexteDAO == null)
		{
			typeTexteDAO = new TypeTexteDAO();
		}
		return typeTexteDAO;
	}
	
	
	public static TexteDAO getTexteDAO() 
	{
		if (texteDAO == null)
		{
			texteDAO = new TexteDAO();
		}
		return texteDAO;
	}


	public static GroupeChampDeFusionDAO getGroupeChampDeFusionDAO() 
	{
		if (groupeChampDeFusionDAO == null)
		{
			groupeChampDeFusionDAO = new GroupeChampDeFusionDAO();
		}
		return groupeChampDeFusionDAO;
	}


	public static ChampDeFusionDAO getChampDeFusionDAO() 
	{
		if (champDeFusionDAO == null)
		{
			champDeFusionDAO = new ChampDeFusionDAO();
		}
		return champDeFusionDAO;
	}
	
	
	public static DevisAssuranceDAO getDevisAssuranceDAO() 
	{
		if (devisAssuranceDAO == null)
		{
			devisAssuranceDAO = new DevisAssuranceDAO();
		}
		return devisAssuranceDAO;
	}
	
	
	public static ClotureAnnuelleDAO getClotureAnnuelleDAO() 
	{
		if (clotureAnnuelleDAO == null)
		{
			clotureAnnuelleDAO = new ClotureAnnuelleDAO();
		}
		return clotureAnnuelleDAO;
	}
	
	
	/**
	 * The getter name starts with a lowercase "a" after "get", which follows the field name
	 * aNouveauChargeDAO. Callers must use this exact spelling.
	 */
	public static ANouveauChargeDAO getaNouveauChargeDAO() 
	{
		if (aNouveauChargeDAO == null)
		{
			aNouveauChargeDAO = new ANouveauChargeDAO();
		}
		return aNouveauChargeDAO;
	}
	
	
	/**
	 * Same pattern for the api package DAO: created on first call and shared after that.
	 */
	public static ApiDAO getApiDAO() 
	{
		if (apiDAO == null)
		{
			apiDAO = new ApiDAO();
		}
		return apiDAO;
	}
}
