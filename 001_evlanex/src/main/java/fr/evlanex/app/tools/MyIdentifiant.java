/*
 * Mutable bean that carries one management item's numeric identifiers, codes, labels, dates and
 * account balance between callers. Each field is read and written only through its own getter and
 * setter, and no method checks or links the values to one another. The constructor sets most text
 * fields to empty strings, so reading them before any setter never yields null. The balance starts
 * at zero. The display label exists twice: as the plain affichage string, which toString returns,
 * and as a separate JavaFX string property for binding.
 */
package fr.evlanex.app.tools;

import java.math.BigDecimal;
import java.time.LocalDate;

import javafx.beans.property.SimpleStringProperty;

/**
 * Regroupe les identifiants et les libellés d'un élément de gestion.
 */
public class MyIdentifiant {

	private int lotNum = 0;
	private String lotCode = "";
	private String locCode = "";
	private int perNum = 0;
	private int quaNum = 0;
	private int cfoNum = 0;
	private int tppNum = 0;
	private int peiNum = 0;
	private int tplNum = 0;
	private int ctlNum = 0;
	private int rubNum = 0;
	private int tpbNum = 0;
	private int indNum = 0;
	private int tpiNum = 0;
	private int baiNum = 0;
	private int ctpNum = 0;
	private int quiNum = 0;
	private int jouNum = 0;
	/**
	 * comNum, numSoc, locNum, thrNum and num have no initializer, but as int fields they still
	 * start at 0, like the explicitly zeroed numbers above.
	 */
	private int comNum;
	private int regNum = 0;
	private int numSoc;
	private int locNum;
	private int thrNum;
	/**
	 * num is the only input to hashCode, so changing it after the object has been stored in a hash
	 * set or used as a map key leaves it under its old hash.
	 */
	private int num;
	/**
	 * Starts false until setLocObligatoire is called.
	 */
	private boolean locObligatoire;

	/**
	 * Built as a zero balance in the constructor, so getSoldeCompte returns null only if
	 * setSoldeCompte is given null.
	 */
	private BigDecimalCompta soldeCompte;
	/**
	 * dateDebut and dateFin have no default and stay null until set.
	 */
	private LocalDate dateDebut;
	private LocalDate dateFin;
	private String jouLib;

	private String numCompteGeneral;
	private String numCompteAuxiliaire;
	private String idSociete;
	private String code;
	private String affichage;
	private String periodeQuittancement;
	/**
	 * copro and affichage2 are not set by the field declarations or the constructor, so they stay
	 * null until their setters run, unlike the other text fields.
	 */
	private String copro;
	private String affichage2;
	private String perNom;
	private int regularisationNum = 0;
	
	/**
	 * Separate from affichage: setAffichage does not update this property, and
	 * setAffichageProperty changes neither affichage nor the result of toString.
	 */
	private SimpleStringProperty affichageProperty;

	/**
	 * Gives the text fields starting with numCompteGeneral an empty string, gives the balance a
	 * zero value and creates an empty property, so these getters return non-null values right
	 * after construction.
	 */
	public MyIdentifiant() {
		numCompteGeneral = "";
		numCompteAuxiliaire = "";
		idSociete = "";
		jouLib = "";
		code = "";
		affichage = "";
		periodeQuittancement = "";
		perNom = "";
		soldeCompte = new BigDecimalCompta(BigDecimal.ZERO);
		affichageProperty = new SimpleStringProperty();
	}

	public int getRegularisationNum() {
		return regularisationNum;
	}

	public void setRegularisationNum(int regularisationNum) {
		this.regularisationNum = regularisationNum;
	}

	public int getNumSoc() {
		return numSoc;
	}

	/**
	 * Reads thrNum, whose setter is named setThrNum.
	 */
	public int getNumThr() {
		return thrNum;
	}

	public void setNumSoc(int numSoc) {
		this.numSoc = numSoc;
	}

	public int getLotNum() {
		return lotNum;
	}

	public void setLotNum(int lotNum) {
		this.lotNum = lotNum;
	}

	public String getLotCode() {
		return lotCode;
	}

	public void setLotCode(String lotCode) {
		this.lotCode = lotCode;
	}

	public String getLocCode() {
		return locCode;
	}

	public void setLocCode(String locCode) {
		this.locCode = locCode;
	}

	public String getPerNom() {
		return perNom;
	}

	public void setPerNom(String perNom) {
		this.perNom = perNom;
	}

	public int getPerNum() {
		return perNum;
	}

	public void setPerNum(int perNum) {
		this.perNum = perNum;
	}

	public String getIdSociete() {
		return idSociete;
	}

	public void setIdSociete(String idSociete) {
		this.idSociete = idSociete;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAffichage() {
		return affichage;
	}

	public void setAffichage(String affichage) {
		this.affichage = affichage;
	}

	public int getQuaNum() {
		return quaNum;
	}

	public void setQuaNum(int quaNum) {
		this.quaNum = quaNum;
	}

	public int getTppNum() {
		return tppNum;
	}

	public void setTppNum(int tppNum) {
		this.tppNum = tppNum;
	}

	public int getPeiNum() {
		return peiNum;
	}

	public void setPeiNum(int peiNum) {
		this.peiNum = peiNum;
	}

	public int getTplNum() {
		return tplNum;
	}

	public void setTplNum(int tplNum) {
		this.tplNum = tplNum;
	}

	public int getCtlNum() {
		return ctlNum;
	}

	public void setCtlNum(int ctlNum) {
		this.ctlNum = ctlNum;
	}

	public int getRubNum() {
		return rubNum;
	}

	public void setRubNum(int rubNum) {
		this.rubNum = rubNum;
	}

	public void setThrNum(int num) {
		thrNum = num;
	}

	public String getNumCompteGeneral() {
		return numCompteGeneral;
	}

	public void setNumCompteGeneral(String numCompteGeneral) {
		this.numCompteGeneral = numCompteGeneral;
	}

	public String getNumCompteAuxiliaire() {
		return numCompteAuxiliaire;
	}

	public void setNumCompteAuxiliaire(String numCompteAuxiliaire) {
		this.numCompteAuxiliaire = numCompteAuxiliaire;
	}

	public int getTpbNum() {
		return tpbNum;
	}

	public void setTpbNum(int tpbNum) {
		this.tpbNum = tpbNum;
	}

	public String getPeriodeQuittancement() {
		return periodeQuittancement;
	}

	public void setPeriodeQuittancement(String periodeQuittancement) {
		this.periodeQuittancement = periodeQuittancement;
	}

	public int getIndNum() {
		return indNum;
	}

	public void setIndNum(int indNum) {
		this.indNum = indNum;
	}

	public int getTpiNum() {
		return tpiNum;
	}

	public void setTpiNum(int tpiNum) {
		this.tpiNum = tpiNum;
	}

	public int getCfoNum() {
		return cfoNum;
	}

	public void setCfoNum(int cfoNum) {
		this.cfoNum = cfoNum;
	}

	public int getBaiNum() {
		return baiNum;
	}

	public void setBaiNum(int baiNum) {
		this.baiNum = baiNum;
	}

	public int getCtpNum() {
		return ctpNum;
	}

	public void setCtpNum(int ctpNum) {
		this.ctpNum = ctpNum;
	}

	public int getQuiNum() {
		return quiNum;
	}

	public void setQuiNum(int quiNum) {
		this.quiNum = quiNum;
	}

	public LocalDate getDateDebut() {
		return dateDebut;
	}

	public void setDateDebut(LocalDate dateDebut) {
		this.dateDebut = dateDebut;
	}

	public LocalDate getDateFin() {
		return dateFin;
	}

	public void setDateFin(LocalDate dateFin) {
		this.dateFin = dateFin;
	}

	public int getJouNum() {
		return jouNum;
	}

	public void setJouNum(int jouNum) {
		this.jouNum = jouNum;
	}

	public String getJouLib() {
		return jouLib;
	}

	public void setJouLib(String jouLib) {
		this.jouLib = jouLib;
	}

	public int getComNum() {
		return comNum;
	}

	public void setComNum(int comNum) {
		this.comNum = comNum;
	}

	public int getRegNum() {
		return regNum;
	}

	public void setRegNum(int regNum) {
		this.regNum = regNum;
	}

	public boolean isLocObligatoire() {
		return locObligatoire;
	}

	public void setLocObligatoire(boolean locObligatoire) {
		this.locObligatoire = locObligatoire;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getCopro() {
		return copro;
	}

	public void setCopro(String copro) {
		this.copro = copro;
	}

	public BigDecimalCompta getSoldeCompte() {
		return soldeCompte;
	}

	/**
	 * Replaces the balance reference as given and does not copy it.
	 */
	public void setSoldeCompte(BigDecimalCompta soldeCompte) {
		this.soldeCompte = soldeCompte;
	}

	@Override
	public String toString() {
		// Any display that relies on toString shows affichage. That is the empty string until
		// setAffichage is called, and it is not the bound property value.
		return affichage;
	}

	/**
	 * Returns the same property instance each time, so bindings made on it follow later calls to
	 * setAffichageProperty.
	 */
	public SimpleStringProperty affichageProperty() {
		return affichageProperty;
	}

	public String getAffichageProperty() {
		return affichageProperty.get();
	}

	public void setAffichageProperty(String affichage) {
		affichageProperty.set(affichage);
	}

	public String getAffichage2() {
		return affichage2;
	}

	public void setAffichage2(String affichage2) {
		this.affichage2 = affichage2;
	}

	public int getLocNum() {
		return locNum;
	}

	public void setLocNum(int locNum) {
		this.locNum = locNum;
	}
	
	@Override
	public int hashCode() {
		// The hash is num itself, so every instance with num 7 hashes to 7, whatever its other
		// fields hold.
		return num;
	}
}
