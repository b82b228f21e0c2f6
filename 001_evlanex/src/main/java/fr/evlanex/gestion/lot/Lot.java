/*
 * Holds the editable data of one lot: address lines, numeroCopro and localisationCopro, fee and
 * tax amounts as BigDecimalCompta, yes/no flags, diagnostic and insurance dates, and the linked
 * owner, lot type, mandates, description lines, photos and matrix. Three constructors fill these
 * with different defaults. Four of the date setters replace a null with UtilForm.DATEMIN, while
 * the other setters store what they get. JavaFX views read the selected and affichageProperty
 * properties, and toString and affichage build text labels from the address fields.
 * getListPublipostage and the static getListChampPublipostage return two parallel lists, one of
 * field values and one of field names, for mail merge, and equality and hashing rest on num alone.
 */
package fr.evlanex.gestion.lot;

import fr.evlanex.app.photo.Photo;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.centreDesImpots.CentreDesImpots;
import fr.evlanex.gestion.mandat.Mandat;
import fr.evlanex.gestion.matrice.Matrice;
import fr.evlanex.gestion.parametre.TypeLot;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.residence.Residence;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;

public class Lot  implements Serializable
{
    /**
     * Shared by every Lot. Each call to getListChampPublipostage replaces it with a fresh list and
     * returns that list, so it only holds the names built by the latest call, with that call's
     * prefix.
     */
    private static LinkedList<Object> listChampPubli;

    //REGION ATTRIBUTS
    protected SimpleBooleanProperty selected;
    /**
     * Sole key of equals and hashCode. The no-argument constructor leaves it at 0, so all lots
     * built that way and not yet numbered compare equal to each other.
     */
    private int num;

    private Residence residence;
    private String code;
    private String numeroCopro;

    private String localisationCopro;
    private String situation;
    private String secteur;


    private String adresse1;
    private String adresse2;

    private String adresse3;
    private String CP;
    private String ville;
    private String pays;
    private String dossier;

    private String remarque;

    //DONNEES LOCATIVES IPL
    private BigDecimalCompta montantFixeHono;
    private BigDecimalCompta pourcentageHono;
    private BigDecimalCompta plafondLoyer;
    private BigDecimalCompta fraisAgence;
    private BigDecimalCompta fraisDeVisite;
    private BigDecimalCompta fraisEtatdesLieux;
    private BigDecimalCompta deductionRevenuFoncier;
    private BigDecimalCompta pnoMontant;
    /**
     * A plain int rather than a date. The no-argument constructor sets 0, and getListPublipostage
     * exports the int as it is.
     */
    private int dateConstruction;
    private int anneeTaxeFonciere;
    private boolean dec2044;
    private boolean recapSansDecla;
    private boolean noDeductionAssImpay;
    private boolean noSoumisCRL;
    /**
     * Only the no-argument constructor picks a default here, and it sets true, while every other
     * boolean field there starts false.
     */
    private boolean honoPourToutEncaissement;
    private boolean honoPourToutEncaissementPro;
    private LocalDate echeanceAssPro;
    private LocalDate dateDisponibilite;
    /**
     * No constructor sets this field, so it stays null until setDateLivraison is called, and that
     * setter stores a null as it is.
     */
    private LocalDate dateLivraison;


    private Proprietaire leProprietaire;
    private TypeLot leTypeLot;

    private boolean nePasProposerLoc;

    //Mandats associés
    private List<Mandat> lesMandats;

    //Coloc
    private Matrice laMatrice;
    /**
     * Every constructor starts this as an empty ArrayList. setLesLignesDescription replaces the
     * list object rather than copying entries into it.
     */
    private List<LigneDescription> lesLignesDescription;

    //Energie
    private int etiquetteClimat;
    /**
     * Stored as ints. Only the third constructor and the setters assign them; the first two
     * constructors leave them at 0.
     */
    private int etiquetteEnergie;
    private LocalDate dateFinDPE;
    private String detailsCharges;
    private LocalDate dateDiagRNT;
    private LocalDate dateDiagGaz;
    private boolean amianteVerifiee;
    private boolean detecteurFumee;

    //taxe foncière
    private CentreDesImpots centreDesImpots;

    //quittancement
    private BigDecimalCompta montantAcompte;
    /**
     * No constructor assigns this field or montantAcompte, so a new lot has 0 here and a null
     * montantAcompte.
     */
    private int jourAcompte;

    //Remise à bail
    private BigDecimalCompta montantAssuranceLocative;
    /**
     * Like montantAssuranceLocative, this is never set by a constructor and stays null until its
     * setter is called.
     */
    private BigDecimalCompta montantFraisAdministratifs;

    //Affichage Propriété
    private SimpleStringProperty affichageProperty;
    /**
     * Not set by any constructor, so it is null on a new lot.
     */
    private String surface;

    private List<Photo> listePhotos;
    //END REGION

    //REGION SETTERS GETTERS

    public Lot()
    {
        // Gives every String field an empty string and every amount a BigDecimalCompta of zero, so
        // toString, affichage and getListPublipostage print empty text instead of "null". num,
        // residence, leProprietaire, centreDesImpots, surface, nbColoc, dateLivraison and the
        // acompte and remise-à-bail fields keep their Java defaults.
        super();
        // Every constructor starts the lot as selected.
        selected = new SimpleBooleanProperty(true);
        code = "";
        numeroCopro = "";
        localisationCopro = "";
        situation = "";
        secteur = "";
        adresse1 = "";
        adresse2 = "";
        adresse3 = "";
        CP = "";
        ville = "";
        pays = "";
        dossier = "";
        remarque = "";
        montantFixeHono = new BigDecimalCompta(BigDecimal.ZERO);
        pourcentageHono = new BigDecimalCompta(BigDecimal.ZERO);
        plafondLoyer = new BigDecimalCompta(BigDecimal.ZERO);
        fraisAgence = new BigDecimalCompta(BigDecimal.ZERO);
        fraisDeVisite = new BigDecimalCompta(BigDecimal.ZERO);
        fraisEtatdesLieux = new BigDecimalCompta(BigDecimal.ZERO);
        deductionRevenuFoncier = new BigDecimalCompta(BigDecimal.ZERO);
        pnoMontant = new BigDecimalCompta(BigDecimal.ZERO);
        dateConstruction = 0;
        anneeTaxeFonciere = 0;
        dec2044 = false;
        recapSansDecla = false;
        noDeductionAssImpay = false;
        noSoumisCRL = false;
        honoPourToutEncaissement=true;
        honoPourToutEncaissementPro=false;
        // These dates start at today's date, not at UtilForm.DATEMIN, which the setters use for a
        // missing value.
        echeanceAssPro = LocalDate.now();
        dateDisponibilite = LocalDate.now();
        dateFinDPE = LocalDate.now();
        nePasProposerLoc=false;
        lesMandats=new ArrayList<>();
        laMatrice = new Matrice();
        // A fresh TypeLot lets getListPublipostage call getLeTypeLot().getLib() on a lot built
        // with this constructor without a NullPointerException.
        leTypeLot = new TypeLot();
        lesLignesDescription = new ArrayList<>();
        etiquetteClimat=0;
        etiquetteEnergie=0;
        detailsCharges = "";
        dateDiagRNT = LocalDate.now();
        dateDiagGaz = LocalDate.now();
        amianteVerifiee=false;
        detecteurFumee=false;
        affichageProperty = new SimpleStringProperty();
        listePhotos=new ArrayList<>();
    }

    /**
     * Takes the address, fee, flag, owner and lot-type fields from the arguments and stores them
     * as given, nulls included. It then resets the energy and diagnostic group: dateFinDPE,
     * dateDiagRNT and dateDiagGaz to today, both flags to false, detailsCharges to empty, with the
     * two etiquette ints left at 0. Here pnoMontant and dateConstruction come before
     * deductionRevenuFoncier, which is a different parameter order from the third constructor.
     */
    public Lot(int num, String code, String numeroCopro, String localisationCopro, String situation, String secteur, String adresse1, String adresse2, String adresse3, String CP, String ville, String pays, String dossier, String remarque, BigDecimalCompta montantFixeHono, BigDecimalCompta pourcentageHono, BigDecimalCompta plafondLoyer, BigDecimalCompta fraisAgence, BigDecimalCompta fraisDeVisite, BigDecimalCompta fraisEtatdesLieux, BigDecimalCompta pnoMontant, int dateConstruction, BigDecimalCompta deductionRevenuFoncier, int anneeTaxeFonciere, boolean dec2044, boolean recapSansDecla, boolean noDeductionAssImpay, boolean noSoumisCRL, boolean honoPourToutEncaissement, boolean honoPourToutEncaissementPro, LocalDate echeanceAssPro, LocalDate dateDisponibilite,  Proprietaire leProprietaire, TypeLot leTypeLot, boolean nePasProposerLoc)
    {
        super();
        selected = new SimpleBooleanProperty(true);
        this.num = num;
        this.code = code;
        this.numeroCopro = numeroCopro;
        this.localisationCopro = localisationCopro;
        this.situation = situation;
        this.secteur = secteur;
        this.adresse1 = adresse1;
        this.adresse2 = adresse2;
        this.adresse3 = adresse3;
        this.CP = CP;
        this.ville = ville;
        this.pays = pays;
        this.dossier = dossier;
        this.remarque = remarque;
        this.montantFixeHono = montantFixeHono;
        this.pourcentageHono = pourcentageHono;
        this.plafondLoyer = plafondLoyer;
        this.fraisAgence = fraisAgence;
        this.fraisDeVisite = fraisDeVisite;
        this.fraisEtatdesLieux = fraisEtatdesLieux;
        this.pnoMontant = pnoMontant;
        this.dateConstruction = dateConstruction;
        this.deductionRevenuFoncier = deductionRevenuFoncier;
        this.anneeTaxeFonciere = anneeTaxeFonciere;
        this.dec2044 = dec2044;
        this.recapSansDecla = recapSansDecla;
        this.noDeductionAssImpay = noDeductionAssImpay;
        this.noSoumisCRL = noSoumisCRL;
        this.honoPourToutEncaissement = honoPourToutEncaissement;
        this.honoPourToutEncaissementPro = honoPourToutEncaissementPro;
        this.echeanceAssPro = echeanceAssPro;
        this.dateDisponibilite = dateDisponibilite;
        this.leProprietaire = leProprietaire;
        this.leTypeLot = leTypeLot;
        this.nePasProposerLoc = nePasProposerLoc;
        // Mandates, description lines and photos are never taken from arguments. They start empty
        // and are filled through their setters or addMandat.
        lesMandats = new ArrayList<>();
        laMatrice = new Matrice();
        lesLignesDescription = new ArrayList<>();
        dateFinDPE = LocalDate.now();
        detailsCharges = "";
        dateDiagRNT = LocalDate.now();
        dateDiagGaz = LocalDate.now();
        amianteVerifiee = false;
        detecteurFumee = false;
        affichageProperty = new SimpleStringProperty();
        listePhotos = new ArrayList<>();
    }

    /**
     * Every field that is a parameter is taken from the arguments here, including laMatrice. Null arguments are stored
     * as they are, because the null-to-DATEMIN rule only applies in the setters.
     */
    public Lot(int num, String code, String numeroCopro, String localisationCopro, String situation, String secteur, String adresse1, String adresse2, String adresse3, String CP, String ville, String pays, String dossier, String remarque, BigDecimalCompta montantFixeHono, BigDecimalCompta pourcentageHono, BigDecimalCompta plafondLoyer, BigDecimalCompta fraisAgence, BigDecimalCompta fraisDeVisite, BigDecimalCompta fraisEtatdesLieux, BigDecimalCompta deductionRevenuFoncier, BigDecimalCompta pnoMontant, int dateConstruction, int anneeTaxeFonciere, boolean dec2044, boolean recapSansDecla, boolean noDeductionAssImpay, boolean noSoumisCRL, boolean honoPourToutEncaissement, boolean honoPourToutEncaissementPro, LocalDate echeanceAssPro, LocalDate dateDisponibilite,  Proprietaire leProprietaire, TypeLot leTypeLot, boolean nePasProposerLoc, Matrice laMatrice, int etiquetteClimat, int etiquetteEnergie, LocalDate dateFinDPE, String detailsCharges, LocalDate dateDiagRNT, LocalDate dateDiagGaz, boolean amianteVerifiee, boolean detecteurFumee)
    {
        // Unlike the second constructor, deductionRevenuFoncier and pnoMontant are adjacent
        // BigDecimalCompta parameters here, so a call site that swaps them still compiles.
        super();
        selected = new SimpleBooleanProperty(true);
        this.num = num;
        this.code = code;
        this.numeroCopro = numeroCopro;
        this.localisationCopro = localisationCopro;
        this.situation = situation;
        this.secteur = secteur;
        this.adresse1 = adresse1;
        this.adresse2 = adresse2;
        this.adresse3 = adresse3;
        this.CP = CP;
        this.ville = ville;
        this.pays = pays;
        this.dossier = dossier;
        this.remarque = remarque;
        this.montantFixeHono = montantFixeHono;
        this.pourcentageHono = pourcentageHono;
        this.plafondLoyer = plafondLoyer;
        this.fraisAgence = fraisAgence;
        this.fraisDeVisite = fraisDeVisite;
        this.fraisEtatdesLieux = fraisEtatdesLieux;
        this.deductionRevenuFoncier = deductionRevenuFoncier;
        this.pnoMontant = pnoMontant;
        this.dateConstruction = dateConstruction;
        this.anneeTaxeFonciere = anneeTaxeFonciere;
        this.dec2044 = dec2044;
        this.recapSansDecla = recapSansDecla;
        this.noDeductionAssImpay = noDeductionAssImpay;
        this.noSoumisCRL = noSoumisCRL;
        this.honoPourToutEncaissement = honoPourToutEncaissement;
        this.honoPourToutEncaissementPro = honoPourToutEncaissementPro;
        this.echeanceAssPro = echeanceAssPro;
        this.dateDisponibilite = dateDisponibilite;
        this.leProprietaire = leProprietaire;
        this.leTypeLot = leTypeLot;
        this.nePasProposerLoc = nePasProposerLoc;
        this.laMatrice = laMatrice;
        this.etiquetteClimat = etiquetteClimat;
        this.etiquetteEnergie = etiquetteEnergie;
        this.dateFinDPE = dateFinDPE;
        this.detailsCharges = detailsCharges;
        this.dateDiagRNT = dateDiagRNT;
        this.dateDiagGaz = dateDiagGaz;
        this.amianteVerifiee = amianteVerifiee;
        this.detecteurFumee = detecteurFumee;
        // No residence, centreDesImpots, dateLivraison, surface or acompte values are accepted, so
        // those fields stay null or 0 after this constructor.
        affichageProperty = new SimpleStringProperty();
        lesMandats = new ArrayList<>();
        lesLignesDescription = new ArrayList<>();
        listePhotos = new ArrayList<>();
    }

    public int getNum()
    {
        return num;
    }

    /**
     * Changes the key used by equals and hashCode. A lot held in a HashSet, or used as a HashMap
     * key, should not be renumbered, because it would stay in the bucket of its old hash.
     */
    public void setNum(int num)
    {
        this.num = num;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getNumeroCopro()
    {
        return numeroCopro;
    }

    public void setNumeroCopro(String numeroCopro)
    {
        this.numeroCopro = numeroCopro;
    }

    public String getLocalisationCopro()
    {
        return localisationCopro;
    }

    public void setLocalisationCopro(String localisationCopro)
    {
        this.localisationCopro = localisationCopro;
    }

    public String getSituation()
    {
        return situation;
    }

    public String getSecteur()
    {
        return secteur;
    }

    public void setSituation(String situation)
    {
        this.situation = situation;
    }

    public void setSecteur(String secteur)
    {
        this.secteur = secteur;
    }

    public String getAdresse1()
    {
        return adresse1;
    }

    public void setAdresse1(String adresse1)
    {
        this.adresse1 = adresse1;
    }

    public String getAdresse2()
    {
        return adresse2;
    }

    public void setAdresse2(String adresse2)
    {
        this.adresse2 = adresse2;
    }

    public String getAdresse3()
    {
        return adresse3;
    }

    public void setAdresse3(String adresse3)
    {
        this.adresse3 = adresse3;
    }

    public String getCP()
    {
        return CP;
    }

    public void setCP(String CP)
    {
        this.CP = CP;
    }

    public String getVille()
    {
        return ville;
    }

    public void setVille(String ville)
    {
        this.ville = ville;
    }

    public String getPays()
    {
        return pays;
    }

    public void setPays(String pays)
    {
        this.pays = pays;
    }

    public String getDossier()
    {
        return dossier;
    }

    public void setDossier(String dossier)
    {
        this.dossier = dossier;
    }

    public String getRemarque()
    {
        return remarque;
    }

    public void setRemarque(String remarque)
    {
        this.remarque = remarque;
    }

    public BigDecimalCompta getPourcentageHono()
    {
        return pourcentageHono;
    }

    public void setPourcentageHono(BigDecimalCompta pourcentageHono) { this.pourcentageHono = pourcentageHono; }

    public int getDateConstruction()
    {
        return dateConstruction;
    }

    public void setDateConstruction(int dateConstruction)
    {
        this.dateConstruction = dateConstruction;
    }

    public BigDecimalCompta getDeductionRevenuFoncier()
    {
        return deductionRevenuFoncier;
    }

    public void setDeductionRevenuFoncier(BigDecimalCompta deductionRevenuFoncier)
    {
        this.deductionRevenuFoncier = deductionRevenuFoncier;
    }

    public int getAnneeTaxeFonciere()
    {
        return anneeTaxeFonciere;
    }

    public void setAnneeTaxeFonciere(int anneeTaxeFonciere)
    {
        this.anneeTaxeFonciere = anneeTaxeFonciere;
    }

    public boolean isDec2044()
    {
        return dec2044;
    }

    /**
     * Returns 1 for true and 0 for false. The other methods ending in Int map their flag the same
     * way.
     */
    public int isDec2044Int()
    {
        return (this.dec2044?1:0);
    }

    public void setDec2044(boolean dec2044)
    {
        this.dec2044 = dec2044;
    }

    public boolean isRecapSansDecla()
    {
        return recapSansDecla;
    }

    public int isRecapSansDeclaInt() { return (this.recapSansDecla?1:0); }

    public void setRecapSansDecla(boolean recapSansDecla)
    {
        this.recapSansDecla = recapSansDecla;
    }

    public boolean isNoDeductionAssImpay()
    {
        return noDeductionAssImpay;
    }

    public int isNoDeductionAssImpayInt()
    {
        return (this.noDeductionAssImpay?1:0);
    }

    public void setNoDeductionAssImpay(boolean noDeductionAssImpay)
    {
        this.noDeductionAssImpay = noDeductionAssImpay;
    }

    public boolean isNoSoumisCRL()
    {
        return noSoumisCRL;
    }

    public int isNoSoumisCRLInt()
    {
        return (this.noSoumisCRL?1:0);
    }

    public void setNoSoumisCRL(boolean noSoumisCRL)
    {
        this.noSoumisCRL = noSoumisCRL;
    }

    public LocalDate getEcheanceAssPro()
    {
        return echeanceAssPro;
    }

    /**
     * A null argument is stored as UtilForm.DATEMIN, so after this setter the field is not null.
     * setDateDisponibilite, setDateDiagRNT and setDateDiagGaz follow the same rule, but
     * setDateFinDPE and setDateLivraison do not.
     */
    public void setEcheanceAssPro(LocalDate echeanceAssPro)
    {
        if(echeanceAssPro!=null)
            this.echeanceAssPro = echeanceAssPro;
        else
            this.echeanceAssPro = UtilForm.DATEMIN;
    }

    public Proprietaire getLeProprietaire()
    {
        return leProprietaire;
    }

    public void setLeProprietaire(Proprietaire leProprietaire)
    {
        this.leProprietaire = leProprietaire;
    }

    public TypeLot getLeTypeLot()
    {
        return leTypeLot;
    }

    public void setLeTypeLot(TypeLot leTypeLot)
    {
        this.leTypeLot = leTypeLot;
    }

    public boolean isHonoPourToutEncaissement()
    {
        return honoPourToutEncaissement;
    }

    public void setHonoPourToutEncaissement(boolean honoPourToutEncaissement) {
        this.honoPourToutEncaissement = honoPourToutEncaissement;
    }

    public boolean isHonoPourToutEncaissementPro()
    {
        return honoPourToutEncaissementPro;
    }

    public void setHonoPourToutEncaissementPro(boolean honoPourToutEncaissementPro)
    {
        this.honoPourToutEncaissementPro = honoPourToutEncaissementPro;
    }

    public int isHonoPourToutEncaissementProInt()
    {
        return (this.honoPourToutEncaissementPro?1:0);
    }

    public int isHonoPourToutEncaissementInt()
    {
        return (this.honoPourToutEncaissement?1:0);
    }

    public BigDecimalCompta getFraisAgence()
    {
        return fraisAgence;
    }

    public void setFraisAgence(BigDecimalCompta fraisAgence)
    {
        this.fraisAgence = fraisAgence;
    }

    public BigDecimalCompta getFraisDeVisite()
    {
        return fraisDeVisite;
    }

    public void setFraisDeVisite(BigDecimalCompta fraisDeVisite)
    {
        this.fraisDeVisite = fraisDeVisite;
    }

    public BigDecimalCompta getFraisEtatdesLieux()
    {
        return fraisEtatdesLieux;
    }

    public void setFraisEtatdesLieux(BigDecimalCompta fraisEtatdesLieux)
    {
        this.fraisEtatdesLieux = fraisEtatdesLieux;
    }

    public BigDecimalCompta getPnoMontant()
    {
        return pnoMontant;
    }

    public void setPnoMontant(BigDecimalCompta pnoMontant)
    {
        this.pnoMontant = pnoMontant;
    }

    public LocalDate getDateDisponibilite()
    {
        return dateDisponibilite;
    }

    /**
     * Uses the same UtilForm formatter that getListPublipostage applies to this date, so both give
     * the same text for a given date.
     */
    public String getDateDisponibiliteString() {return UtilForm.convertDateToStringStandardFormat(this.dateDisponibilite);}


    public void setDateDisponibilite(LocalDate dateDisponibilite)
    {
        if(dateDisponibilite!=null)
            this.dateDisponibilite = dateDisponibilite;
        else
            this.dateDisponibilite = UtilForm.DATEMIN;
    }

    public BigDecimalCompta getPlafondLoyer()
    {
        return plafondLoyer;
    }

    public void setPlafondLoyer(BigDecimalCompta plafondLoyer)
    {
        this.plafondLoyer = plafondLoyer;
    }

    @Override
    public String toString()
    {
        String affichage = "";
        // With a non-empty code the label is "N°: " + code + " - " + adresse1 + " " + CP + " " +
        // ville, so code "B12", adresse1 "A", CP "C" and ville "V" give "N°: B12 - A C V". A null
        // or empty code returns adresse1 alone. Java string concatenation writes any null field as
        // "null".
        if(code!=null && !code.isEmpty())
            affichage = "N°: "+code+" - "+adresse1+" "+CP+" "+ville;
        else
            affichage = adresse1;
        return affichage;
    }

    public BigDecimalCompta getMontantFixeHono()
    {
        return montantFixeHono;
    }

    public void setMontantFixeHono(BigDecimalCompta montantFixeHono)
    {
        this.montantFixeHono = montantFixeHono;
    }

    public boolean isNePasProposerLoc() { return nePasProposerLoc; }

    public void setNePasProposerLoc(boolean nePasProposerLoc) { this.nePasProposerLoc = nePasProposerLoc; }

    public List<Mandat> getLesMandats()
    {
        return lesMandats;
    }

    public void setLesMandats(List<Mandat> lesMandats)
    {
        this.lesMandats = lesMandats;
    }

    /**
     * Adds to the same list object that getLesMandats returns, with no duplicate check. After
     * setLesMandats(null) this call throws NullPointerException.
     */
    public void addMandat(Mandat leMandat){lesMandats.add(leMandat);}

    public boolean isSelected()
    {
        return selected.get();
    }

    /**
     * Writes through the JavaFX property, so listeners and bindings on selectedProperty see the
     * change.
     */
    public void setSelected(boolean selected)
    {
        this.selected.set(selected);
    }

    public SimpleBooleanProperty selectedProperty() {
        return selected;
    }

    public Matrice getLaMatrice()
    {
        return laMatrice;
    }

    public void setLaMatrice(Matrice laMatrice)
    {
        this.laMatrice = laMatrice;
    }

    public List<LigneDescription> getLesLignesDescription()
    {
        return lesLignesDescription;
    }

    public void setLesLignesDescription(List<LigneDescription> lesLignesDescription) { this.lesLignesDescription = lesLignesDescription; }

    public int getEtiquetteClimat()
    {
        return etiquetteClimat;
    }

    public void setEtiquetteClimat(int etiquetteClimat)
    {
        this.etiquetteClimat = etiquetteClimat;
    }

    public int getEtiquetteEnergie()
    {
        return etiquetteEnergie;
    }

    public void setEtiquetteEnergie(int etiquetteEnergie)
    {
        this.etiquetteEnergie = etiquetteEnergie;
    }

    public LocalDate getDateLivraison() {
        return dateLivraison;
    }

    public void setDateLivraison(LocalDate dateLivraison) {
        this.dateLivraison = dateLivraison;
    }

    public LocalDate getDateFinDPE()
    {
        return dateFinDPE;
    }

    /**
     * Unlike the two diagnostic-date setters below, a null here is stored as null.
     */
    public void setDateFinDPE(LocalDate dateFinDPE)
    {
        this.dateFinDPE = dateFinDPE;
    }

    public String getDetailsCharges()
    {
        return detailsCharges;
    }

    public void setDetailsCharges(String detailsCharges)
    {
        this.detailsCharges = detailsCharges;
    }

    public LocalDate getDateDiagRNT()
    {
        return dateDiagRNT;
    }

    public void setDateDiagRNT(LocalDate dateDiagRNT)
    {
        if(dateDiagRNT!=null)
            this.dateDiagRNT = dateDiagRNT;
        else
            this.dateDiagRNT = UtilForm.DATEMIN;
    }

    public LocalDate getDateDiagGaz()
    {
        return dateDiagGaz;
    }

    public void setDateDiagGaz(LocalDate dateDiagGaz)
    {
        if(dateDiagGaz!=null)
            this.dateDiagGaz = dateDiagGaz;
        else
            this.dateDiagGaz = UtilForm.DATEMIN;
    }

    public boolean isAmianteVerifiee() {return amianteVerifiee;}

    public void setAmianteVerifiee(boolean amianteVerifiee)
    {
        this.amianteVerifiee = amianteVerifiee;
    }

    public boolean isDetecteurFumee()
    {
        return detecteurFumee;
    }

    public void setDetecteurFumee(boolean detecteurFumee)
    {
        this.detecteurFumee = detecteurFumee;
    }

    public CentreDesImpots getCentreDesImpots()
    {
        return centreDesImpots;
    }

    public void setCentreDesImpots(CentreDesImpots centreDesImpots)
    {
        this.centreDesImpots = centreDesImpots;
    }

    public BigDecimalCompta getMontantAcompte()
    {
        return montantAcompte;
    }

    public void setMontantAcompte(BigDecimalCompta montantAcompte)
    {
        this.montantAcompte = montantAcompte;
    }

    public int getJourAcompte()
    {
        return jourAcompte;
    }

    public void setJourAcompte(int jourAcompte)
    {
        this.jourAcompte = jourAcompte;
    }

    public Residence getResidence()
    {
        return residence;
    }

    public void setResidence(Residence residence)
    {
        this.residence = residence;
    }

    public BigDecimalCompta getMontantAssuranceLocative()
    {
        return montantAssuranceLocative;
    }

    public void setMontantAssuranceLocative(BigDecimalCompta montantAssuranceLocative)
    {
        this.montantAssuranceLocative = montantAssuranceLocative;
    }

    public BigDecimalCompta getMontantFraisAdministratifs()
    {
        return montantFraisAdministratifs;
    }

    public void setMontantFraisAdministratifs(BigDecimalCompta montantFraisAdministratifs)
    {
        this.montantFraisAdministratifs = montantFraisAdministratifs;
    }

    /**
     * Every constructor creates this with a null value. No code here derives it from the address
     * fields, so its text comes only from setAffichageProperty or from whatever is bound to the
     * property.
     */
    public SimpleStringProperty affichageProperty()
    {
        return affichageProperty;
    }

    public String getAffichageProperty()
    {
        return affichageProperty.get();
    }

    public void setAffichageProperty(String affichage)
    {
        this.affichageProperty.set(affichage);
    }

    public String getSurface()
    {
        return surface;
    }

    public void setSurface(String surface)
    {
        this.surface = surface;
    }

    /**
     * Declared among the methods but used like the other fields. No constructor sets it, so it is
     * 0 until setNbColoc, and nothing here links it to laMatrice.
     */
    private int nbColoc;

    public int getNbColoc() {
        return nbColoc;
    }

    public void setNbColoc(int nbColoc) {
        this.nbColoc = nbColoc;
    }

    public List<Photo> getListePhotos() {
        return listePhotos;
    }

    public void setListePhotos(List<Photo> listePhotos) {
        this.listePhotos = listePhotos;
    }

    /**
     * Builds one record of 25 values whose order must match getListChampPublipostage position by
     * position, so index 0 is adresse1 under LOT_Adresse1. Any field added here must go into both
     * lists at the same index. Amounts and ints are added as objects, and only the two dates are
     * turned into text.
     */
    public List<Object> getListPublipostage()
    {
        List dataRecord = new ArrayList<>();
        dataRecord.add(this.getAdresse1());
        dataRecord.add(this.getAdresse2());
        dataRecord.add(this.getAdresse3());
        dataRecord.add(this.getAnneeTaxeFonciere());
        dataRecord.add(this.getCP());
        dataRecord.add(this.getCode());
        dataRecord.add(this.getDateConstruction());
        dataRecord.add(UtilForm.convertDateToStringStandardFormat(this.getDateDisponibilite()));
        dataRecord.add(this.getDeductionRevenuFoncier());
        dataRecord.add(UtilForm.convertDateToStringStandardFormat(this.getEcheanceAssPro()));
        dataRecord.add(this.getFraisAgence());
        dataRecord.add(this.getFraisDeVisite());
        dataRecord.add(this.getFraisEtatdesLieux());
        // Reads the label of leTypeLot. A null leTypeLot, possible through setLeTypeLot or the two
        // argument constructors, makes this line throw NullPointerException.
        dataRecord.add(this.getLeTypeLot().getLib());
        dataRecord.add(this.getLocalisationCopro());
        dataRecord.add(this.getMontantFixeHono());
        // At index 16, so numeroCopro is the value paired with the name LOT_Regroupement.
        dataRecord.add(this.getNumeroCopro());
        dataRecord.add(this.getPays());
        dataRecord.add(this.getPlafondLoyer());
        dataRecord.add(this.getPnoMontant());
        dataRecord.add(this.getPourcentageHono());
        dataRecord.add(this.getRemarque());
        dataRecord.add(this.getSituation());
        dataRecord.add(this.getSecteur());
        dataRecord.add(this.getVille());
        return dataRecord;
    }

    /**
     * Returns the 25 merge-field names, each made of prefixe followed by a LOT_ name, in the same
     * order as getListPublipostage. For example, prefixe "P_" gives "P_LOT_Adresse1" first and
     * "P_LOT_Ville" last. A null prefixe produces names beginning with "null".
     */
    public static List<Object> getListChampPublipostage(String prefixe)
    {
        Object[] arrayChampPubli = {
                prefixe+"LOT_Adresse1",
                prefixe+"LOT_Adresse2",
                prefixe+"LOT_Adresse3",
                prefixe+"LOT_AnneeTaxeFonciere",
                prefixe+"LOT_CP",
                prefixe+"LOT_Code",
                prefixe+"LOT_DateConstruction",
                prefixe+"LOT_DateDisponibilite",
                prefixe+"LOT_DeductionRevenuFoncier",
                prefixe+"LOT_EcheanceAssPro",
                prefixe+"LOT_FraisAgence",
                prefixe+"LOT_FraisDeVisite",
                prefixe+"LOT_FraisEtatdesLieux",
                prefixe+"LOT_Type",
                prefixe+"LOT_LocalisationCopro",
                prefixe+"LOT_MontantFixeHono",
                prefixe+"LOT_Regroupement",
                prefixe+"LOT_Pays",
                prefixe+"LOT_PlafondLoyer",
                prefixe+"LOT_PNOMontant",
                prefixe+"LOT_PourcentageHono",
                prefixe+"LOT_Remarque",
                prefixe+"LOT_Situation",
                prefixe+"LOT_Secteur",
                prefixe+"LOT_Ville"
        };
        // Arrays.asList returns a fixed-size view, so it is copied into a LinkedList. The copy is
        // both stored in the static field and returned, so a caller that changes it also changes
        // the field until the next call.
        listChampPubli = new LinkedList<>(Arrays.asList(arrayChampPubli));
        return listChampPubli;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Lot lot = (Lot) o;
        // Two lots with the same num are equal whatever their other fields hold. The getClass test
        // above means an instance of a subclass never equals a plain Lot, even when the num values
        // match.
        return num == lot.num;
    }

    @Override
    public int hashCode()
    {
        // Returns num, so lots that equals treats as equal share a hash code.
        return num;
    }

    /**
     * A longer label than toString. It adds adresse2 and adresse3, joins the parts with two spaces
     * and writes "N° " without a colon. Empty address lines keep their separators, so code "B12",
     * adresse1 "A", empty adresse2 and adresse3, CP "C" and ville "V" give "N° B12 - A", then six
     * spaces, then "C  V".
     */
    public String affichage(){
        String affichage = "";
        // The else branch only drops the "N° code - " prefix and keeps every separator.
        if(this.code!=null && !this.code.isEmpty())
            affichage="N° "+this.code+" - "+this.adresse1+"  "+this.adresse2+"  "+this.adresse3+"  "+this.CP+"  "+this.ville;
        else
            affichage=this.adresse1+"  "+this.adresse2+"  "+this.adresse3+"  "+this.CP+"  "+this.ville;

        return affichage;
    }
    //END REGION
}
