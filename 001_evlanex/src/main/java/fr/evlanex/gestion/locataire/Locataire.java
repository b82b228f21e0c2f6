/*
 * Models a tenant as a Personne subclass. It holds the rent revision settings, deposit amounts,
 * the name and address used on notices and receipts, insurance and organisation payment data, and
 * direct-debit data, along with display and mail-merge helpers. Most members are plain accessors.
 * Several date setters store a UtilForm.DATEMIN or DATEMAX sentinel in place of null, and
 * getListPublipostage turns DATEMIN back into an empty string. getListPublipostage emits values in
 * the same order as the names built by getListChampPublipostage or its COLLOC_ twin, so the value
 * list and the name lists must change together. getRum builds and stores a mandate reference from
 * the current company on first read, and equality rests on getNum alone.
 */
package fr.evlanex.gestion.locataire;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.organisme.Organisme;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.periode.Periode;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.SocieteController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;

/**
 * Reads the inherited num, nom, prenom and address fields directly in toString, affichage, getRum
 * and clone, so those fields must stay visible to this subclass.
 */
public class Locataire extends Personne
{

    /**
     * Tenant code. toString and affichage put it in front of the name only when it is neither null
     * nor empty; otherwise the text starts with the name.
     */
    private String code;

    /**
     * Nom du mois de revision
     */
    private String moisRevision;

    /**
     * Mois de quittancement
     */
    private Periode moisQuittancement;

    /**
     * Période de revision du loyer du locataire, en années
     */
    private int periodiciteAnnuelleRevision;
    /**
     * Année de la dernière revision
     */
    private int anneeDerniereRevision;

    /**
     * Indicateur de revision de loyer du locataire Si true la revision n'est pas
     * autorisée
     */
    private boolean noReviserLoyer;

    /**
     * Si true on autorise la revision du dépôt de garantie en fonction de la
     * revision du loyer
     */
    private boolean revisionDepotGarantie;

    /**
     * Indicateur de locataire étudiant
     */
    private boolean etudiant;

    private BigDecimalCompta depotGarantiePro;

    private BigDecimalCompta depotGarantieAge;

    // Nom de la personne à laquelle on doit envoyer les avis et les quittance
    private String nomQuittan;

    // Prénom du locataire pour les avis et les quittances
    private String prenomQuittan;

    /**
     * Receipt address, separate from the Personne address fields. Each part is emitted by
     * getListPublipostage and copied by clone.
     */
    private String adresse1Quittan, adresse2Quittan, adresse3Quittan, CPQuittan, villeQuittan, paysQuittan;
    // Qualité utilisée pour les avis et les quittances
    private Qualite laQualiteQuittan;
    // Façon dont on est avisé pour le paiement du loyer
    private boolean editionAvisEcheanceAuto;
    private boolean editionQuittanceAuto;

    private boolean envoiQuittancesAvisMail;
    // Indicateur de paiement à terme échu
    private boolean paieTermeEchu;
    // Si le locataire doit payer ou non une indemnité d'occupation
    private boolean indemniteOccu;
    // Indicateur si le locataire est au contentieux ou non
    private boolean contentieux;
    // Titre pour l'avis d'échéance et la quittance modifiable par l'utilisateur
    private String titreAvisEcheanceQuittance;
    // Montant correspondant au loyer facturé au locataire hors charge
    private BigDecimalCompta loyerActuel;
    // Locataire précédent
    private String locPrecedent;
    // Montant du loyer précédent
    private BigDecimalCompta loyerLocPrecedent;

    /**
     * date de début du bail précédent
     */
    private LocalDate dateDebutBailLocPrecedent;

    /**
     * Date du dernier règlement du locataire précédent
     */
    private LocalDate dateDernierReglementLocPrecedent;

    /**
     * Shared by both static field-name builders. Each call replaces it with a freshly built list,
     * so it holds whichever list was built last.
     */
    private static List<Object> listChampPubli;

    /**
     * Référence d'adhésion
     */
    private String assRef;
    /**
     * Date adhésion
     */
    private LocalDate assDateAdh;
    /**
     * Date fin d'adhésion
     */
    private LocalDate assDateFin;
    /**
     * Indicateur si passage GRL
     */
    private boolean assPassGRL;

    // Numéro de copropriété
    private String numeroCopro;

    /**
     * Organisme
     */
    private Organisme organisme;
    /**
     * Numéro d'allocataire
     */
    private String numAllocataire;
    /**
     * Montant versé par l'organisme
     */
    private BigDecimalCompta montantVerseParOrga;
    /**
     * Agence payée par organisme
     */
    private boolean agencePayeeParOrga;

    /**
     * Date de fin d'assurance habitation spécifique au locataire
     */
    private LocalDate dateFinAssuranceHab;

    /**
     * Jour de prélèvement
     */
    private int jourPrelevement;

    /**
     * Indicateur d'assurance habitation
     */
    private boolean assuranceHab;

    /**
     * Pourcentage attribué au colocataire
     */
    private BigDecimalCompta pourcentageColoc;

    /**
     * Référence unique de mandat associé au prélèvement
     */
    private String rum;

    /**
     * Date de signature du mandat de prélèvement pour le locataire
     */
    private LocalDate dateSignatureMandatPrelevement;

    /**
     * JavaFX property created once per instance. The three affichage accessors below read and
     * write this same object, so anything bound to it sees each setAffichageProperty call. clone
     * does not carry its text over.
     */
    private SimpleStringProperty affichageProperty = new SimpleStringProperty();

    /**
     * Solde du compte
     */
    private BigDecimalCompta soldeCompte;
    /**
     * Indicateur d'affectation à un lot locatif
     */
    private int presenceLot;
    /**
     * Prorata du lot
     */
    private BigDecimalCompta prorataLot;
    private BigDecimalCompta montantTaxe;

    private String textePDF;

    /**
     * Nombre de colocataires
     */
    private int nbColoc;
    /**
     * Numéro du lot qu'occupe le locataire
     */
    private int lotNum;
    /**
     * Date de fin du bail en cours, pour le filtre de la liste des locataires
     */
    private LocalDate baiFin;

    /**
     * Propriétaire du locataire
     */
    private Proprietaire proprietaire;

    public BigDecimalCompta getMontantTaxe()
    {
        return montantTaxe;
    }

    public void setMontantTaxe(BigDecimalCompta montantTaxe)
    {
        this.montantTaxe = montantTaxe;
    }

    public BigDecimalCompta getProrataLot()
    {
        return this.prorataLot;
    }

    public void setProrataLot(BigDecimalCompta prorataLot)
    {
        this.prorataLot = prorataLot;
    }

    public SimpleStringProperty affichageProperty()
    {
        return this.affichageProperty;
    }

    /**
     * Delegates to the property, so the value is whatever setAffichageProperty last stored, or
     * null if it was never set.
     */
    public String getAffichageProperty()
    {
        return this.affichageProperty.get();
    }

    public void setAffichageProperty(String affichage)
    {
        this.affichageProperty.set(affichage);
    }

    public String getCode()
    {
        return this.code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    /**
     * Retourne si la revision du loyer du locataire est désactivée
     *
     * @return true si la revision est désactivée false autrement
     */
    public boolean isNoReviserLoyer()
    {
        return this.noReviserLoyer;
    }

    /**
     * Integer form of noReviserLoyer: 1 when revision is disabled, 0 otherwise.
     */
    public int isNoReviserLoyerInt()
    {
        return (this.noReviserLoyer) ? 1 : 0;
    }

    /**
     * Applique la restriction pour réviser le loyer
     *
     * @param noReviserLoyer restriction de la revision plus de revision si le
     *                       paramètre vaut true autrement la revision se poursuit
     */
    public void setNoReviserLoyer(boolean noReviserLoyer)
    {
        this.noReviserLoyer = noReviserLoyer;
    }

    public String getMoisRevision()
    {
        return this.moisRevision;
    }

    public void setMoisRevision(String moisRevision)
    {
        this.moisRevision = moisRevision;
    }

    public int getPeriodiciteAnnuelleRevision()
    {
        return this.periodiciteAnnuelleRevision;
    }

    public void setPeriodiciteAnnuelleRevision(int periodiciteAnnuelleRevision)
    {
        this.periodiciteAnnuelleRevision = periodiciteAnnuelleRevision;
    }

    public int getAnneeDerniereRevision()
    {
        return this.anneeDerniereRevision;
    }

    public void setAnneeDerniereRevision(int anneeDerniereRevision)
    {
        this.anneeDerniereRevision = anneeDerniereRevision;
    }

    public boolean isEtudiant()
    {
        return this.etudiant;
    }

    public void setEtudiant(boolean etudiant)
    {
        this.etudiant = etudiant;
    }

    public boolean isRevisionDepotGarantie()
    {
        return this.revisionDepotGarantie;
    }

    public void setRevisionDepotGarantie(boolean revisionDepotGarantie)
    {
        this.revisionDepotGarantie = revisionDepotGarantie;
    }

    /**
     * Integer form of revisionDepotGarantie: 1 when the deposit follows rent revision, 0
     * otherwise.
     */
    public int isRevisionDepotGarantieInt()
    {
        return (this.revisionDepotGarantie) ? 1 : 0;
    }

    public BigDecimalCompta getDepotGarantiePro()
    {
        return this.depotGarantiePro;
    }

    public void setDepotGarantiePro(BigDecimalCompta depotGarantiePro)
    {
        this.depotGarantiePro = depotGarantiePro;
    }

    public BigDecimalCompta getDepotGarantieAge()
    {
        return this.depotGarantieAge;
    }

    public void setDepotGarantieAge(BigDecimalCompta depotGarantieAge)
    {
        this.depotGarantieAge = depotGarantieAge;
    }

    public Periode getMoisQuittancement()
    {
        return this.moisQuittancement;
    }

    public void setMoisQuittancement(Periode moisQuittancement)
    {
        this.moisQuittancement = moisQuittancement;
    }

    public String getNomQuittan()
    {
        return this.nomQuittan;
    }

    public void setNomQuittan(String nomQuittan)
    {
        this.nomQuittan = nomQuittan;
    }

    public String getPrenomQuittan()
    {
        return this.prenomQuittan;
    }

    public void setPrenomQuittan(String prenomQuittan)
    {
        this.prenomQuittan = prenomQuittan;
    }

    public String getAdresse1Quittan()
    {
        return this.adresse1Quittan;
    }

    public void setAdresse1Quittan(String adresse1Quittan)
    {
        this.adresse1Quittan = adresse1Quittan;
    }

    public String getAdresse2Quittan()
    {
        return this.adresse2Quittan;
    }

    public void setAdresse2Quittan(String adresse2Quittan)
    {
        this.adresse2Quittan = adresse2Quittan;
    }

    public String getAdresse3Quittan()
    {
        return this.adresse3Quittan;
    }

    public void setAdresse3Quittan(String adresse3Quittan)
    {
        this.adresse3Quittan = adresse3Quittan;
    }

    public String getCPQuittan()
    {
        return this.CPQuittan;
    }

    public void setCPQuittan(String CPQuittan)
    {
        this.CPQuittan = CPQuittan;
    }

    public String getVilleQuittan()
    {
        return this.villeQuittan;
    }

    public void setVilleQuittan(String villeQuittan)
    {
        this.villeQuittan = villeQuittan;
    }

    public String getPaysQuittan()
    {
        return this.paysQuittan;
    }

    public void setPaysQuittan(String paysQuittan)
    {
        this.paysQuittan = paysQuittan;
    }

    /**
     * Retourne la qualité du locataire pour les quittances
     *
     * @return l'objet de type @Qualite @see Qualite
     */
    public Qualite getLaQualiteQuittan()
    {
        return this.laQualiteQuittan;
    }

    /**
     * Sélectionne la qualité du locataire pour les quittances
     *
     * @param laQualiteQuittan La qualité de type @see Qualite
     */
    public void setLaQualiteQuittan(Qualite laQualiteQuittan)
    {
        this.laQualiteQuittan = laQualiteQuittan;
    }

    public boolean isEditionAvisEcheanceAuto()
    {
        return this.editionAvisEcheanceAuto;
    }

    public void setEditionAvisEcheanceAuto(boolean editionAvisEcheanceAuto)
    {
        this.editionAvisEcheanceAuto = editionAvisEcheanceAuto;
    }

    public boolean isEditionQuittanceAuto()
    {
        return this.editionQuittanceAuto;
    }

    public void setEditionQuittanceAuto(boolean editionQuittanceAuto)
    {
        this.editionQuittanceAuto = editionQuittanceAuto;
    }

    public boolean isEnvoiQuittancesAvisMail()
    {
        return this.envoiQuittancesAvisMail;
    }

    public void setEnvoiQuittancesAvisMail(boolean envoiQuittancesAvisMail)
    {
        this.envoiQuittancesAvisMail = envoiQuittancesAvisMail;
    }

    public boolean isPaieTermeEchu()
    {
        return this.paieTermeEchu;
    }

    public void setPaieTermeEchu(boolean paieTermeEchu)
    {
        this.paieTermeEchu = paieTermeEchu;
    }

    public boolean isIndemniteOccu()
    {
        return this.indemniteOccu;
    }

    public void setIndemniteOccu(boolean indemniteOccu)
    {
        this.indemniteOccu = indemniteOccu;
    }

    public boolean isContentieux()
    {
        return this.contentieux;
    }

    public void setContentieux(boolean contentieux)
    {
        this.contentieux = contentieux;
    }

    public String getTitreAvisEcheanceQuittance()
    {
        return this.titreAvisEcheanceQuittance;
    }

    public void setTitreAvisEcheanceQuittance(String titreAvisEcheanceQuittance)
    {
        this.titreAvisEcheanceQuittance = titreAvisEcheanceQuittance;
    }

    public BigDecimalCompta getLoyerActuel()
    {
        return this.loyerActuel;
    }

    public void setLoyerActuel(BigDecimalCompta loyerActuel)
    {
        this.loyerActuel = loyerActuel;
    }

    public String getLocPrecedent()
    {
        return this.locPrecedent;
    }

    public void setLocPrecedent(String locPrecedent)
    {
        this.locPrecedent = locPrecedent;
    }

    public BigDecimalCompta getLoyerLocPrecedent()
    {
        return this.loyerLocPrecedent;
    }

    public void setLoyerLocPrecedent(BigDecimalCompta loyerLocPrecedent)
    {
        this.loyerLocPrecedent = loyerLocPrecedent;
    }

    public LocalDate getDateDebutBailLocPrecedent()
    {
        return this.dateDebutBailLocPrecedent;
    }

    public void setDateDebutBailLocPrecedent(LocalDate dateDebutBailLocPrecedent)
    {
        // After any call the field is non-null, because a null argument is replaced by
        // UtilForm.DATEMIN. getListPublipostage then prints that sentinel as an empty string.
        if (dateDebutBailLocPrecedent != null)
        {
            this.dateDebutBailLocPrecedent = dateDebutBailLocPrecedent;
        }
        else
        {
            this.dateDebutBailLocPrecedent = UtilForm.DATEMIN;
        }
    }

    public LocalDate getDateDernierReglementLocPrecedent()
    {
        return this.dateDernierReglementLocPrecedent;
    }

    public void setDateDernierReglementLocPrecedent(LocalDate dateDernierReglementLocPrecedent)
    {
        // Same null-to-DATEMIN rule as the previous-lease start date, which getListPublipostage
        // relies on to print a blank.
        if (dateDernierReglementLocPrecedent != null)
        {
            this.dateDernierReglementLocPrecedent = dateDernierReglementLocPrecedent;
        }
        else
        {
            this.dateDernierReglementLocPrecedent = UtilForm.DATEMIN;
        }
    }

    public String getNumeroCopro()
    {
        return this.numeroCopro;
    }

    public void setNumeroCopro(String numeroCopro)
    {
        this.numeroCopro = numeroCopro;
    }

    public String getAssRef()
    {
        return this.assRef;
    }

    public void setAssRef(String assRef)
    {
        this.assRef = assRef;
    }

    public LocalDate getAssDateAdh()
    {
        return this.assDateAdh;
    }

    public void setAssDateAdh(LocalDate assDateAdh)
    {
        // A null membership date becomes UtilForm.DATEMIN, as in the other start-style date
        // setters.
        if (assDateAdh != null)
        {
            this.assDateAdh = assDateAdh;
        }
        else
        {
            this.assDateAdh = UtilForm.DATEMIN;
        }
    }

    public boolean isAssuranceHab()
    {
        return this.assuranceHab;
    }

    public void setAssuranceHab(boolean assuranceHab)
    {
        this.assuranceHab = assuranceHab;
    }

    public LocalDate getDateFinAssuranceHab()
    {
        return this.dateFinAssuranceHab;
    }

    public void setDateFinAssuranceHab(LocalDate dateFinAssuranceHab)
    {
        // A null insurance end date becomes UtilForm.DATEMIN.
        if (dateFinAssuranceHab != null)
        {
            this.dateFinAssuranceHab = dateFinAssuranceHab;
        }
        else
        {
            this.dateFinAssuranceHab = UtilForm.DATEMIN;
        }
    }

    public LocalDate getAssDateFin()
    {
        return this.assDateFin;
    }

    public void setAssDateFin(LocalDate assDateFin)
    {
        // Unlike the other date setters, a null end date is stored as UtilForm.DATEMAX rather than
        // DATEMIN.
        if (assDateFin != null)
        {
            this.assDateFin = assDateFin;
        }
        else
        {
            this.assDateFin = UtilForm.DATEMAX;
        }
    }

    public boolean isAssPassGRL()
    {
        return this.assPassGRL;
    }

    public void setAssPassGRL(boolean assPassGRL)
    {
        this.assPassGRL = assPassGRL;
    }

    // Accesseurs associés aux organismes

    public Organisme getOrganisme()
    {
        return this.organisme;
    }

    public void setOrganisme(Organisme organisme)
    {
        this.organisme = organisme;
    }

    public String getNumAllocataire()
    {
        return this.numAllocataire;
    }

    public void setNumAllocataire(String numAllocataire)
    {
        this.numAllocataire = numAllocataire;
    }

    public BigDecimalCompta getMontantVerseParOrga()
    {
        return this.montantVerseParOrga;
    }

    public void setMontantVerseParOrga(BigDecimalCompta montantVerseParOrga)
    {
        this.montantVerseParOrga = montantVerseParOrga;
    }

    public boolean isAgencePayeeParOrga()
    {
        return this.agencePayeeParOrga;
    }

    public void setAgencePayeeParOrga(boolean agencePayeeParOrga)
    {
        this.agencePayeeParOrga = agencePayeeParOrga;
    }

    public int getJourPrelevement()
    {
        return this.jourPrelevement;
    }

    public void setJourPrelevement(int jourPrelevement)
    {
        this.jourPrelevement = jourPrelevement;
    }

    // Accesseurs associé au pourcentages concernant les colocataires/locataires

    public BigDecimalCompta getPourcentageColoc()
    {
        return this.pourcentageColoc;
    }

    public void setPourcentageColoc(BigDecimalCompta pourcentageColoc)
    {
        this.pourcentageColoc = pourcentageColoc;
    }

    public BigDecimalCompta getSoldeCompte()
    {
        return soldeCompte;
    }

    public void setSoldeCompte(BigDecimalCompta soldeCompte)
    {
        this.soldeCompte = soldeCompte;
    }

    public int getPresenceLot()
    {
        return presenceLot;
    }

    public void setPresenceLot(int presenceLot)
    {
        this.presenceLot = presenceLot;
    }

    public int getNbColoc()
    {
        return nbColoc;
    }

    public void setNbColoc(int nbColoc)
    {
        this.nbColoc = nbColoc;
    }

    public Proprietaire getProprietaire()
    {
        return proprietaire;
    }

    public void setProprietaire(Proprietaire proprietaire)
    {
        this.proprietaire = proprietaire;
    }

    public int getLotNum()
    {
        return lotNum;
    }

    public void setLotNum(int lotNum)
    {
        this.lotNum = lotNum;
    }

    public LocalDate getBaiFin()
    {
        return baiFin;
    }

    /**
     * No null substitution here: the value is stored exactly as given.
     */
    public void setBaiFin(LocalDate baiFin)
    {
        this.baiFin = baiFin;
    }

    public String getTextePDF()
    {
        return textePDF;
    }

    public void setTextePDF(String textePDF)
    {
        this.textePDF = textePDF;
    }

    @Override
    public int hashCode()
    {
        // Every instance returns the same constant. Tenants that are equal by num therefore always
        // share a hash, whatever their other fields hold, and hash-based collections tell tenants
        // apart only through equals.
        return 7;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        // Requires an exact class match, so an instance of a subclass never equals a Locataire,
        // even with the same num.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final Locataire other = (Locataire) obj;

        // num alone decides equality; code, names and every tenant-specific field are ignored.
        if (this.getNum() != other.getNum())
        {
            return false;
        }

        return true;
    }

    /**
     * Builds a reference only when none is stored (null or empty), then keeps it in the field so
     * later calls return the same text. setRum with null or an empty string triggers a new build
     * on the next read.
     */
    public String getRum()
    {
        if (rum == null || rum.isEmpty())
        {
            // Alors le client n'a pas encore de référence RUM
            // on la créé : id de la societe, deux premiers caractères de la
            // raison sociale, numéro de locataire

            String trigrammeSOC = SocieteController.getMySociete().getRaisonSociale().substring(0, 2);
            // Concatenates the company num, the first two characters of its raison sociale and
            // this tenant's num as text. For example, company 3, raison sociale starting "Du" and
            // tenant 42 give "3Du42". A raison sociale shorter than two characters makes the
            // substring call throw StringIndexOutOfBoundsException.
            this.rum = SocieteController.getMySociete().getNum() + trigrammeSOC + this.num;
        }

        return rum;
    }

    public void setRum(String rum)
    {
        this.rum = rum;
    }

    public LocalDate getDateSignatureMandatPrelevement()
    {
        return dateSignatureMandatPrelevement;
    }

    public void setDateSignatureMandatPrelevement(LocalDate dateSignatureMandatPrelevement)
    {
        this.dateSignatureMandatPrelevement = dateSignatureMandatPrelevement;
    }

    @Override
    public String toString()
    {
        String affichage;
        // With a code, the result reads like "N°: C7 - Nom Prenom", with one space between the
        // names.
        if (this.code != null && !this.code.isEmpty())
        {
            affichage = "N°: " + this.code + " - " + this.nom + " " + this.prenom;
        }
        else
        {
            // Without a code there are two spaces between name and first name, for example "Nom
            // Prenom". A null nom or prenom appears as the text "null".
            affichage = this.nom + "  " + this.prenom;
        }

        return affichage;
    }

    // Données utilisées lors du publipostage
    @Override
    public List<Object> getListPublipostage()
    {
        // A raw List holds values of mixed types (strings, ints, BigDecimalCompta amounts, a
        // Periode). The first 25 entries line up one for one with the names from
        // getListChampPublipostage. The qualité labels are read without a null check, so
        // getLaQualiteQuittan must be non-null here or a NullPointerException is thrown.
        List dataRecord = new ArrayList<>();

        dataRecord.add(this.getAdresse1Quittan());
        dataRecord.add(this.getAdresse2Quittan());
        dataRecord.add(this.getAdresse3Quittan());
        // The int fields are autoboxed into the record as Integer values.
        dataRecord.add(this.getAnneeDerniereRevision());
        dataRecord.add(this.getCPQuittan());
        dataRecord.add(this.getCode());
        dataRecord.add(this.getDepotGarantieAge());
        dataRecord.add(this.getDepotGarantiePro());
        // Qualité courte
        dataRecord.add(this.getLaQualiteQuittan().getLib());
        // Qualité longue
        dataRecord.add(this.getLaQualiteQuittan().getLibLong());
        // The Periode object itself goes into the record rather than a formatted string.
        dataRecord.add(this.getMoisQuittancement());
        dataRecord.add(this.getMoisRevision());
        dataRecord.add(this.getNomQuittan());
        dataRecord.add(this.getPaysQuittan());
        dataRecord.add(this.getPeriodiciteAnnuelleRevision());
        dataRecord.add(this.getPrenomQuittan());
        dataRecord.add(this.getTitreAvisEcheanceQuittance());
        dataRecord.add(this.getVilleQuittan());

        dataRecord.add(this.getLoyerActuel());
        dataRecord.add(this.getLocPrecedent());
        dataRecord.add(this.getLoyerLocPrecedent());
        // Dates equal to the DATEMIN sentinel, which the setters store in place of null, become an
        // empty string instead of a formatted date. The next line applies the same rule to the
        // last payment date.
        dataRecord.add(UtilForm.DATEMIN.equals(this.getDateDebutBailLocPrecedent()) ? "" : UtilForm.convertDateToStringStandardFormat(this.getDateDebutBailLocPrecedent()));
        dataRecord.add(UtilForm.DATEMIN.equals(this.getDateDernierReglementLocPrecedent()) ? "" : UtilForm.convertDateToStringStandardFormat(this.getDateDernierReglementLocPrecedent()));
        // Calling getRum instead of reading the field means the mandate reference may be created
        // and stored at this point as a side effect.
        dataRecord.add(this.getRum());
        // This date gets no sentinel check, because its setter stores the value as given.
        dataRecord.add(UtilForm.convertDateToStringStandardFormat(this.getDateSignatureMandatPrelevement()));
        // Ajout des données communes de la personne
        super.getListPublipostage().stream().forEach((obj) ->
        {
            // The Personne values are appended after the 25 tenant values, matching the order in
            // which the name builders append the Personne field names.
            dataRecord.add(obj);
        });
        return dataRecord;
    }

    // Le préfixe n'est transmis qu'aux champs communs de la personne
    public static List<Object> getListChampPublipostage(String prefixe)
    {
        // Keeps the caller's prefix for the Personne names, then clears it so the LOC_ names below
        // carry no prefix. With prefix "A_", the tenant name stays "LOC_Code" and only the
        // Personne.getListChampPublipostage call receives "A_".
        String prefixePersonne = prefixe;
        prefixe = "";

        // These 25 names mirror getListPublipostage position for position, including two entries
        // for the qualité (short label, then long label).
        Object[] arrayChampPubli =
            {
                prefixe + "LOC_Adresse1Quittan",
                prefixe + "LOC_Adresse2Quittan",
                prefixe + "LOC_Adresse3Quittan",
                prefixe + "LOC_AnneeDerniereRevision",
                prefixe + "LOC_CPQuittan",
                prefixe + "LOC_Code",
                prefixe + "LOC_DepotGarantieAge",
                prefixe + "LOC_DepotGarantiePro",
                prefixe + "LOC_QualiteQuittan",
                prefixe + "LOC_QualiteLongueQuittan",
                prefixe + "LOC_MoisQuittancement",
                prefixe + "LOC_MoisRevision",
                prefixe + "LOC_NomQuittan",
                prefixe + "LOC_PaysQuittan",
                prefixe + "LOC_PeriodiciteAnnuelleRevision",
                prefixe + "LOC_PrenomQuittan",
                prefixe + "LOC_TitreAvisEcheanceQuittance",
                prefixe + "LOC_VilleQuittan",
                prefixe + "LOC_LoyerActuel",
                prefixe + "LOC_LocPrecedent",
                prefixe + "LOC_LoyerLocPrecedent",
                prefixe + "LOC_DateDebutBailLocPrecedent",
                prefixe + "LOC_DateDernierReglementLocPrecedent",
                prefixe + "LOC_RUM",
                prefixe + "LOC_DATESIGNATUREMANDATPRELEVEMENT"
            };

        // A new LinkedList is required because Arrays.asList returns a fixed-size list, and the
        // Personne names must still be appended to it.
        listChampPubli = new LinkedList<>(Arrays.asList(arrayChampPubli));

        Personne.getListChampPublipostage(prefixePersonne).stream().forEach((obj) ->
        {
            listChampPubli.add(obj);
        });

        // Returns the list the static field points to. The next call of either builder reassigns
        // the field to a new list and leaves this one untouched.
        return listChampPubli;
    }

    // Le préfixe n'est transmis qu'aux champs communs de la personne
    public static List<Object> getListChampPublipostageCollocataire(String prefixe)
    {
        // Same layout as getListChampPublipostage with COLLOC_ names, so one getListPublipostage
        // record fills either set of names. Here too, the caller's prefix reaches only the
        // Personne names.
        String prefixePersonne = prefixe;
        prefixe = "";

        Object[] arrayChampPubli =
                {
                        prefixe + "COLLOC_Adresse1Quittan",
                        prefixe + "COLLOC_Adresse2Quittan",
                        prefixe + "COLLOC_Adresse3Quittan",
                        prefixe + "COLLOC_AnneeDerniereRevision",
                        prefixe + "COLLOC_CPQuittan",
                        prefixe + "COLLOC_Code",
                        prefixe + "COLLOC_DepotGarantieAge",
                        prefixe + "COLLOC_DepotGarantiePro",
                        prefixe + "COLLOC_QualiteQuittan",
                        prefixe + "COLLOC_QualiteLongueQuittan",
                        prefixe + "COLLOC_MoisQuittancement",
                        prefixe + "COLLOC_MoisRevision",
                        prefixe + "COLLOC_NomQuittan",
                        prefixe + "COLLOC_PaysQuittan",
                        prefixe + "COLLOC_PeriodiciteAnnuelleRevision",
                        prefixe + "COLLOC_PrenomQuittan",
                        prefixe + "COLLOC_TitreAvisEcheanceQuittance",
                        prefixe + "COLLOC_VilleQuittan",
                        prefixe + "COLLOC_LoyerActuel",
                        prefixe + "COLLOC_LocPrecedent",
                        prefixe + "COLLOC_LoyerLocPrecedent",
                        prefixe + "COLLOC_DateDebutBailLocPrecedent",
                        prefixe + "COLLOC_DateDernierReglementLocPrecedent",
                        prefixe + "COLLOC_RUM",
                        prefixe + "COLLOC_DATESIGNATUREMANDATPRELEVEMENT"
                };

        // Same reason as in getListChampPublipostage: the fixed-size array view is copied into a
        // growable list before the Personne names are added.
        listChampPubli = new LinkedList<>(Arrays.asList(arrayChampPubli));

        Personne.getListChampPublipostage(prefixePersonne).stream().forEach((obj) ->
        {
            listChampPubli.add(obj);
        });

        return listChampPubli;
    }

    // On défini le clone
    @Override
    public Locataire clone()
    {

        // Field-by-field copy through setters rather than super.clone. Object values passed to the
        // tenant setters, such as Qualite, Periode, Organisme and the BigDecimalCompta amounts,
        // are assigned by reference, so they are shared with the original. Fields not set here
        // keep their defaults in the copy: etudiant, soldeCompte, presenceLot, prorataLot,
        // montantTaxe, textePDF, nbColoc, lotNum, baiFin, proprietaire and the affichage property
        // text.
        Locataire loc = new Locataire();
        // Copying num first makes the copy equal to the original under equals.
        loc.setNum(this.num);
        loc.setIdSociete(this.idSociete);
        loc.setNom(this.nom);
        loc.setPrenom(this.prenom);

        loc.setProfession(this.profession);
        loc.setSiretTVA(this.siretTVA);
        loc.setLieuNaissance(this.lieuNaissance);
        loc.setAdresse1(this.adresse1);
        loc.setAdresse2(this.adresse2);
        loc.setAdresse3(this.adresse3);
        loc.setCP(this.CP);
        loc.setVille(this.ville);
        loc.setPays(this.pays);

        loc.setTel1(this.tel1);
        loc.setTel2(this.tel2);
        loc.setTel3(this.tel3);
        loc.setTel4(this.tel4);
        loc.setEmail1(this.email1);
        loc.setEmail2(this.email2);
        loc.setEmail3(this.email3);
        loc.setEmail4(this.email4);

        loc.setRemarque(this.remarque);
        loc.setDossier(this.dossier);
        loc.setDateNaissance(this.dateNaissance);
        loc.setQualite(this.qualite);
        loc.setTypePaiement(this.typePaiement);
        // These inherited values are read through their getters rather than by direct field
        // access.
        loc.setCategorie(this.getCategorie());
        loc.setAgence(this.getAgence());
        loc.setCompteBancaire(this.getCompteBancaire());
        loc.setNomNaissance(this.getNomNaissance());
        loc.setPersonnePrincipale(this.getPersonnePrincipale());

        loc.setCode(this.code);
        loc.setMoisRevision(this.moisRevision);
        loc.setMoisQuittancement(this.moisQuittancement);
        loc.setPeriodiciteAnnuelleRevision(this.periodiciteAnnuelleRevision);
        loc.setAnneeDerniereRevision(this.anneeDerniereRevision);
        loc.setNoReviserLoyer(this.noReviserLoyer);
        loc.setRevisionDepotGarantie(this.revisionDepotGarantie);
        loc.setDepotGarantiePro(this.depotGarantiePro);
        loc.setDepotGarantieAge(this.depotGarantieAge);

        loc.setNomQuittan(this.nomQuittan);
        loc.setPrenomQuittan(this.prenomQuittan);
        loc.setAdresse1Quittan(this.adresse1Quittan);
        loc.setAdresse2Quittan(this.adresse2Quittan);
        loc.setAdresse3Quittan(this.adresse3Quittan);
        loc.setCPQuittan(this.CPQuittan);
        loc.setVilleQuittan(this.villeQuittan);
        loc.setPaysQuittan(this.paysQuittan);
        loc.setLaQualiteQuittan(this.laQualiteQuittan);
        loc.setEditionAvisEcheanceAuto(this.editionAvisEcheanceAuto);
        loc.setEditionQuittanceAuto(this.editionQuittanceAuto);
        loc.setEnvoiQuittancesAvisMail(this.envoiQuittancesAvisMail);
        loc.setPaieTermeEchu(this.paieTermeEchu);
        loc.setIndemniteOccu(this.indemniteOccu);
        loc.setContentieux(this.contentieux);
        loc.setTitreAvisEcheanceQuittance(this.titreAvisEcheanceQuittance);
        loc.setLoyerActuel(this.loyerActuel);
        loc.setLocPrecedent(this.locPrecedent);
        loc.setLoyerLocPrecedent(this.loyerLocPrecedent);
        loc.setAssRef(this.assRef);
        // Going through the date setters turns a null date in the original into the DATEMIN
        // sentinel in the copy, or into DATEMAX for the membership end date.
        loc.setAssDateAdh(this.assDateAdh);
        loc.setAssDateFin(this.assDateFin);
        loc.setAssPassGRL(this.assPassGRL);
        loc.setNumeroCopro(this.numeroCopro);
        // Champs de gestion des organismes
        loc.setOrganisme(this.organisme);
        loc.setNumAllocataire(this.numAllocataire);
        loc.setMontantVerseParOrga(this.montantVerseParOrga);
        loc.setAgencePayeeParOrga(this.agencePayeeParOrga);

        loc.setDateFinAssuranceHab(this.dateFinAssuranceHab);

        loc.setJourPrelevement(this.jourPrelevement);
        loc.setAssuranceHab(this.assuranceHab);

        loc.setPourcentageColoc(this.pourcentageColoc);

        loc.setDateDebutBailLocPrecedent(this.dateDebutBailLocPrecedent);
        loc.setDateDernierReglementLocPrecedent(this.dateDernierReglementLocPrecedent);

        // Copies the raw field, not getRum. An original with no reference leaves the copy empty
        // too, and the copy builds its own reference on its first getRum call.
        loc.setRum(this.rum);
        loc.setDateSignatureMandatPrelevement(this.dateSignatureMandatPrelevement);

        return loc;
    }

    // Surcharge affichage pour concaténer le code, le nom et l'adresse
    @Override
    public String affichage()
    {

        String affichage = "";

        // With a code, gives "N° C7 - Nom  Prenom  " followed by the three address lines, postal
        // code and city, each separated by two spaces. Null parts appear as the text "null", and
        // empty address lines leave runs of spaces.
        if (this.code != null && !this.code.isEmpty())
        {
            affichage = "N° " + this.code + " - " + this.nom + "  " + this.prenom + "  " + this.adresse1 + "  " + this.adresse2 + "  " + this.adresse3 + "  " + this.CP + "  " + this.ville;
        }
        else
        {
            // Alors on a pas de code
            affichage = this.nom + "  " + this.prenom + "  " + this.adresse1 + "  " + this.adresse2 + "  " + this.adresse3 + "  " + this.CP + "  " + this.ville;
        }

        return affichage;

    }

};
