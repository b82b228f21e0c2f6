/*
 * Carries the values of one printed notice for reporting: a label, ...Loc identity and address
 * fields, ...Lot fields, period and print dates as text, three BigDecimalCompta amounts, a notice
 * number and the list of DataLigneQuittance lines. It performs no calculation or formatting.
 * Values are filled either through the full constructor or through the no-argument constructor and
 * setters, and getters read them back unchanged. Its fields match DataAvisEcheance one for one,
 * with libelleAutre added.
 */
package fr.evlanex.app.reporting;

import fr.evlanex.app.tools.BigDecimalCompta;

import java.util.List;

public class DataAutreType {
    
    /**
     * Free label text, first constructor argument; nothing here checks or defaults it, so it stays
     * null unless set.
     */
    private String libelleAutre;
    
    /**
     * The ...Loc fields hold a code, nom, prénom, qualité text and an address split over three
     * lines plus cp and ville; nothing here trims, joins or defaults them.
     */
    private String codeLoc;
    private String nomLoc;
    private String prenomLoc;
    private String qualiteLoc;
    private String adresseLoc1;
    private String adresseLoc2;
    private String adresseLoc3;
    private String cpLoc;
    private String villeLoc;
    /**
     * The ...Lot fields follow the same code, three address lines, cp and ville layout, with
     * typeLot as an extra text.
     */
    private String codeLot;
    private String typeLot;
    private String adresseLot1;
    private String adresseLot2;
    private String adresseLot3;
    private String cpLot;
    private String villeLot;
    /**
     * All four dates are kept as already formatted strings; no parsing or ordering check is done,
     * so a dateDebutAvis after dateFinAvis is stored as is.
     */
    private String dateDebutAvis;
    private String dateFinAvis;
    private String dateImpression;
    private String dateSoldeAnterieur;
    /**
     * Amounts are stored independently: montantTotal is not derived from montantAvis and
     * montantSoldeAnterieur here, so a caller that changes one must set the total itself to keep
     * them consistent.
     */
    private BigDecimalCompta montantAvis;
    private BigDecimalCompta montantSoldeAnterieur;
    private BigDecimalCompta montantTotal;
    /**
     * Primitive int, so it stays 0 when the no-argument constructor is used.
     */
    private int numAvis;
    
    /**
     * The reference is kept as passed to the constructor or setter, not copied, so later changes
     * to the caller's list show up in this object and in what the getter returns.
     */
    private List<DataLigneQuittance> listeDataLigneQuittance;
    
    /**
     * Leaves every reference field null and numAvis at 0; setters are then the only way to fill
     * the object.
     */
    public DataAutreType() {
        
    }
    
    /**
     * Arguments are assigned positionally in field order, and most of them are adjacent Strings,
     * so swapping two of them still compiles and mislabels the notice; check the order against the
     * field list when adding a field.
     */
    public DataAutreType(String libelleAutre, String codeLoc, String nomLoc, String prenomLoc, String qualiteLoc, String adresseLoc1, String adresseLoc2, String adresseLoc3, String cpLoc, String villeLoc, String codeLot, String typeLot, String adresseLot1, String adresseLot2, String adresseLot3, String cpLot, String villeLot, String dateDebutAvis, String dateFinAvis, String dateImpression, String dateSoldeAnterieur, BigDecimalCompta montantAvis, BigDecimalCompta montantSoldeAnterieur, BigDecimalCompta montantTotal, int numAvis, List<DataLigneQuittance> listeDataLigneQuittance) {
        
        this.libelleAutre = libelleAutre;
        this.codeLoc = codeLoc;
        this.nomLoc = nomLoc;
        this.prenomLoc = prenomLoc;
        this.qualiteLoc = qualiteLoc;
        this.adresseLoc1 = adresseLoc1;
        this.adresseLoc2 = adresseLoc2;
        this.adresseLoc3 = adresseLoc3;
        this.cpLoc = cpLoc;
        this.villeLoc = villeLoc;
        this.codeLot = codeLot;
        this.typeLot = typeLot;
        this.adresseLot1 = adresseLot1;
        this.adresseLot2 = adresseLot2;
        this.adresseLot3 = adresseLot3;
        this.cpLot = cpLot;
        this.villeLot = villeLot;
        this.dateDebutAvis = dateDebutAvis;
        this.dateFinAvis = dateFinAvis;
        this.dateImpression = dateImpression;
        this.dateSoldeAnterieur = dateSoldeAnterieur;
        this.montantAvis = montantAvis;
        this.montantSoldeAnterieur = montantSoldeAnterieur;
        this.montantTotal = montantTotal;
        this.numAvis = numAvis;
        this.listeDataLigneQuittance = listeDataLigneQuittance;
        
    }

    public String getCodeLoc() {
        return codeLoc;
    }

    public void setCodeLoc(String codeLoc) {
        this.codeLoc = codeLoc;
    }

    public String getNomLoc() {
        return nomLoc;
    }

    public void setNomLoc(String nomLoc) {
        this.nomLoc = nomLoc;
    }

    public String getPrenomLoc() {
        return prenomLoc;
    }

    public void setPrenomLoc(String prenomLoc) {
        this.prenomLoc = prenomLoc;
    }

    public String getQualiteLoc() {
        return qualiteLoc;
    }

    public void setQualiteLoc(String qualiteLoc) {
        this.qualiteLoc = qualiteLoc;
    }

    public String getAdresseLoc1() {
        return adresseLoc1;
    }

    public void setAdresseLoc1(String adresseLoc1) {
        this.adresseLoc1 = adresseLoc1;
    }

    public String getAdresseLoc2() {
        return adresseLoc2;
    }

    public void setAdresseLoc2(String adresseLoc2) {
        this.adresseLoc2 = adresseLoc2;
    }

    public String getAdresseLoc3() {
        return adresseLoc3;
    }

    public void setAdresseLoc3(String adresseLoc3) {
        this.adresseLoc3 = adresseLoc3;
    }

    public String getCpLoc() {
        return cpLoc;
    }

    public void setCpLoc(String cpLoc) {
        this.cpLoc = cpLoc;
    }

    public String getVilleLoc() {
        return villeLoc;
    }

    public void setVilleLoc(String villeLoc) {
        this.villeLoc = villeLoc;
    }

    public String getCodeLot() {
        return codeLot;
    }

    public void setCodeLot(String codeLot) {
        this.codeLot = codeLot;
    }

    public String getAdresseLot1() {
        return adresseLot1;
    }

    public void setAdresseLot1(String adresseLot1) {
        this.adresseLot1 = adresseLot1;
    }

    public String getAdresseLot2() {
        return adresseLot2;
    }

    public void setAdresseLot2(String adresseLot2) {
        this.adresseLot2 = adresseLot2;
    }

    public String getAdresseLot3() {
        return adresseLot3;
    }

    public void setAdresseLot3(String adresseLot3) {
        this.adresseLot3 = adresseLot3;
    }

    public String getCpLot() {
        return cpLot;
    }

    public void setCpLot(String cpLot) {
        this.cpLot = cpLot;
    }

    public String getVilleLot() {
        return villeLot;
    }

    public void setVilleLot(String villeLot) {
        this.villeLot = villeLot;
    }

    public String getDateDebutAvis() {
        return dateDebutAvis;
    }

    public void setDateDebutAvis(String dateDebutAvis) {
        this.dateDebutAvis = dateDebutAvis;
    }

    public String getDateFinAvis() {
        return dateFinAvis;
    }

    public void setDateFinAvis(String dateFinAvis) {
        this.dateFinAvis = dateFinAvis;
    }

    public int getNumAvis() {
        return numAvis;
    }

    public void setNumAvis(int numAvis) {
        this.numAvis = numAvis;
    }

    /**
     * Returns the same list instance held by the object, or null when it was never set.
     */
    public List<DataLigneQuittance> getListeDataLigneQuittance() {
        return listeDataLigneQuittance;
    }

    public void setListeDataLigneQuittance(List<DataLigneQuittance> listeDataLigneQuittance) {
        this.listeDataLigneQuittance = listeDataLigneQuittance;
    }

    /**
     * The setter for dateImpression is declared apart from its getter further down; both act on
     * the same field.
     */
    public void setDateImpression(String dateImpression) {
        this.dateImpression = dateImpression;
    }

    public String getDateSoldeAnterieur() {
        return dateSoldeAnterieur;
    }

    public void setDateSoldeAnterieur(String dateSoldeAnterieur) {
        this.dateSoldeAnterieur = dateSoldeAnterieur;
    }

    public BigDecimalCompta getMontantAvis() {
        return montantAvis;
    }

    public void setMontantAvis(BigDecimalCompta montantAvis) {
        this.montantAvis = montantAvis;
    }

    public BigDecimalCompta getMontantSoldeAnterieur() {
        return montantSoldeAnterieur;
    }

    public void setMontantSoldeAnterieur(BigDecimalCompta montantSoldeAnterieur) {
        this.montantSoldeAnterieur = montantSoldeAnterieur;
    }

    public String getDateImpression() {
        return dateImpression;
    }

    public BigDecimalCompta getMontantTotal() {
        return montantTotal;
    }

    public void setMontantTotal(BigDecimalCompta montantTotal) {
        this.montantTotal = montantTotal;
    }

    public String getTypeLot() {
        return typeLot;
    }

    public void setTypeLot(String typeLot) {
        this.typeLot = typeLot;
    }

    public String getLibelleAutre() {
        return libelleAutre;
    }

    public void setLibelleAutre(String libelleAutre) {
        this.libelleAutre = libelleAutre;
    }
    
}
