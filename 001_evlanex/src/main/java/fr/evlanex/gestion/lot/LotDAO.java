/*
 * Reads and writes rental-property lots in the H2 "metier" database, mapping rows of T_LOT_LOT,
 * joined with the lot type and lot category tables, to Lot objects and back. Full reads fill
 * related objects (owner, residence, tax centre, matrix, mandates) through other DAOs obtained
 * from DAOFactory, while short reads build MyIdentifiant entries for selection lists. Removal has
 * two levels: LOT_ACTIF is flipped to archive or restore a lot, and a separate path deletes the
 * lot together with its matrices, descriptions, mandates, leases and tenants. Occupancy is tracked
 * through LOT_DATEDISPONIBILITE, which the vacancy and occupancy queries compare with habitation,
 * lease and mandate dates. Most read queries keep only rows whose LOT_ACTIF is TRUE.
 */
package fr.evlanex.gestion.lot;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.maintenance.SuppLocataireController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.mandat.Mandat;
import fr.evlanex.gestion.matrice.Matrice;
import fr.evlanex.gestion.parametre.CategorieLot;
import fr.evlanex.gestion.parametre.TypeBail;
import fr.evlanex.gestion.parametre.TypeLot;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.residence.Residence;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

/**
 * Every method except getListe follows one pattern: it creates its own ConnexionH2, asks it for
 * the "metier" connection, runs its SQL and calls closeConnection in a finally block, and the
 * class has no fields, so nothing is kept between calls. Exceptions are passed to
 * ExceptionManager.showException instead of being thrown, and non-void methods then return what
 * they had built so far: the input object, null, an empty or partly filled list, or a default
 * value. A caller therefore cannot tell a failure from an empty result by the return value alone.
 */
public class LotDAO implements DAO<Lot> {

    /**
     * Ajoute un lot dans la bdd
     * 
     * @param obj L'objet lot à insérer dans la bdd
     * @return l'objet lot avec son id mis à jour.
     */
    @Override
    public Lot create(Lot obj) {
        // The insert binds 49 parameters whose positions follow the column list of this INSERT,
        // which is not the order used by update, so adding or moving a column means renumbering
        // every later setter here. RETURN_GENERATED_KEYS lets the key assigned by the database be
        // read back once the row exists.
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // LOT_ACTIF is not in the column list, so its value comes from the table definition;
            // find and the list methods only see the new row if that value is TRUE.
            PreparedStatement pstmt = connect.prepareStatement(
                    " INSERT INTO T_LOT_LOT (  LOT_CODE, LOT_NUMEROCOPRO, LOT_LOCALISATIONCOPRO, LOT_SITUATION, LOT_ADRESSE1, LOT_ADRESSE2,  "
                            + "LOT_ADRESSE3, LOT_CP, LOT_VILLE, LOT_PAYS, LOT_DOSSIER, LOT_REMARQUE, LOT_POURCENTAGEHONO,  LOT_DATECONSTRUCTION, LOT_DEDUCTIONREVENUFONCIER, LOT_ANNEETAXEFONCIERE, LOT_DEC2044,  "
                            + "LOT_RECAPSANSDECLA, LOT_NODEDUCTIONASSIMPAY, LOT_NOSOUMISCRL, LOT_HONOTOUTENCAISSEMENT,  "
                            + "LOT_HONOTOUTENCAISSEMENTPRO, LOT_ECHEANCEASSPRO, LOT_FRAISVISITE, LOT_PLAFONDLOYER,  "
                            + "LOT_FRAISAGENCE, LOT_FRAISETATSLIEUX, LOT_PNOMONTANT, LOT_DATEDISPONIBILITE, TPL_NUM,  "
                            + "PER_NUM, LOT_MONTANTFIXEHONO, LOT_NEPASPROPOSERLOC, LOT_ETIQUETTEENERGIE, LOT_ETIQUETTECLIMAT,  "
                            + "LOT_DATEFINDPE, LOT_DETAILSCHARGES, LOT_DATEDIAGRNT, LOT_DATEDIAGGAZ, LOT_AMIANTEVERIFIEE,  "
                            + "LOT_DETECTEURFUMEE, CIM_NUM, LOT_MONTANTACOMPTE, LOT_JOURACOMPTE, RES_NUM,  "
                            + "LOT_MONTANTASSURANCELOCATIVE, LOT_MONTANTFRAISADMINISTRATIFS, LOT_DATELIVRAISON, LOT_SECTEUR  "
                            + ")  "
                            + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ",
                    Statement.RETURN_GENERATED_KEYS);

            // LOT_CODE is written only here: update has no LOT_CODE assignment, so a lot keeps the
            // code it was created with.
            pstmt.setString(1, obj.getCode());
            pstmt.setString(2, obj.getNumeroCopro());
            pstmt.setString(3, obj.getLocalisationCopro());
            pstmt.setString(4, obj.getSituation());
            pstmt.setString(5, obj.getAdresse1());
            pstmt.setString(6, obj.getAdresse2());
            pstmt.setString(7, obj.getAdresse3());
            pstmt.setString(8, obj.getCP());
            pstmt.setString(9, obj.getVille());
            pstmt.setString(10, obj.getPays());
            pstmt.setString(11, obj.getDossier());
            pstmt.setString(12, obj.getRemarque());
            // Each BigDecimalCompta amount is unwrapped with toBigDecimal, so every amount field
            // of the Lot must be non-null; a null one throws before executeUpdate, the catch
            // reports it and no row is written.
            pstmt.setBigDecimal(13, obj.getPourcentageHono().toBigDecimal());
            pstmt.setInt(14, obj.getDateConstruction());
            pstmt.setBigDecimal(15, obj.getDeductionRevenuFoncier().toBigDecimal());
            pstmt.setInt(16, obj.getAnneeTaxeFonciere());
            // The six flags are bound as integers through the ...Int accessors, while the read
            // methods take the same columns back with getBoolean, so the driver converts them both
            // ways.
            pstmt.setInt(17, obj.isDec2044Int());
            pstmt.setInt(18, obj.isRecapSansDeclaInt());
            pstmt.setInt(19, obj.isNoDeductionAssImpayInt());
            pstmt.setInt(20, obj.isNoSoumisCRLInt());
            pstmt.setInt(21, obj.isHonoPourToutEncaissementInt());
            pstmt.setInt(22, obj.isHonoPourToutEncaissementProInt());
            // Date.valueOf(LocalDate) throws NullPointerException on null, and no date bound in
            // create has a fallback, so the insurance deadline, availability, DPE end, RNT and gas
            // diagnostic and delivery dates must all be set before create is called.
            pstmt.setDate(23, Date.valueOf(obj.getEcheanceAssPro()));
            pstmt.setBigDecimal(24, obj.getFraisDeVisite().toBigDecimal());
            pstmt.setBigDecimal(25, obj.getPlafondLoyer().toBigDecimal());
            pstmt.setBigDecimal(26, obj.getFraisAgence().toBigDecimal());
            pstmt.setBigDecimal(27, obj.getFraisEtatdesLieux().toBigDecimal());
            pstmt.setBigDecimal(28, obj.getPnoMontant().toBigDecimal());
            pstmt.setDate(29, Date.valueOf(obj.getDateDisponibilite()));

            // Type lot
            pstmt.setInt(30, obj.getLeTypeLot().getNum());

            // Propriétaire
            pstmt.setInt(31, obj.getLeProprietaire().getNum());
            // The owner's number and the type's number are taken from objects the Lot must already
            // hold; a Lot without a type or an owner throws here and nothing is inserted.
            pstmt.setBigDecimal(32, obj.getMontantFixeHono().toBigDecimal());

            // A TRUE LOT_NEPASPROPOSERLOC keeps the lot out of getListeLotVideBy and out of both
            // vacancy lists, which all filter on it being FALSE.
            pstmt.setBoolean(33, obj.isNePasProposerLoc());
            // In create the energy label is parameter 34 and the climate label 35, following the
            // column list; update binds them the other way round because its SET clause names the
            // climate label first.
            pstmt.setInt(34, obj.getEtiquetteEnergie());
            pstmt.setInt(35, obj.getEtiquetteClimat());

            // Infos locatives
            pstmt.setDate(36, Date.valueOf(obj.getDateFinDPE()));
            pstmt.setString(37, obj.getDetailsCharges());
            pstmt.setDate(38, Date.valueOf(obj.getDateDiagRNT()));
            pstmt.setDate(39, Date.valueOf(obj.getDateDiagGaz()));
            pstmt.setBoolean(40, obj.isAmianteVerifiee());
            pstmt.setBoolean(41, obj.isDetecteurFumee());

            // Centre des impots
            if (obj.getCentreDesImpots() != null && obj.getCentreDesImpots().getNum() != 0) {
                // A tax centre whose number is 0 is handled like no tax centre, so the column gets
                // SQL NULL rather than a reference to 0. On the way back, getInt turns that NULL
                // into 0, which is what the read methods pass to CentreDesImpotsDAO.find.
                pstmt.setInt(42, obj.getCentreDesImpots().getNum());
            } else {
                pstmt.setNull(42, 0);
            }
            pstmt.setBigDecimal(43, obj.getMontantAcompte().toBigDecimal());
            pstmt.setInt(44, obj.getJourAcompte());

            // Residence
            if (obj.getResidence() == null) {
                // A lot without a residence stores NULL in RES_NUM; the read methods turn that
                // into 0 through getInt and let ResidenceDAO.find(0) decide what the lot's
                // residence becomes.
                pstmt.setNull(45, 0);
            } else {
                pstmt.setInt(45, obj.getResidence().getNum());
            }

            pstmt.setBigDecimal(46, obj.getMontantAssuranceLocative().toBigDecimal());
            pstmt.setBigDecimal(47, obj.getMontantFraisAdministratifs().toBigDecimal());
            pstmt.setDate(48, Date.valueOf(obj.getDateLivraison()));
            pstmt.setString(49, obj.getSecteur());
            // The affected row count is not examined; the insert counts as done only because no
            // exception was thrown.
            pstmt.executeUpdate();
            ResultSet rs = pstmt.getGeneratedKeys();
            // When the driver returns a generated key it becomes the number of the same Lot that
            // is returned, so the caller's object now carries the identifier needed by find,
            // update and delete; without a key the number is left as it was.
            if (rs.next()) {
                obj.setNum(rs.getInt(1));
            }
            rs.close();
            pstmt.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Récupère les données d'un lot depuis la bdd
     * 
     * @param num l'identifiant du lot à récupérer
     * @return l'objet lot spécifié par le numéro
     */
    @Override
    public Lot find(int num) {
        // Returns null when no active lot has this number, because the Lot is only created once a
        // row is read; an archived lot is therefore not found here. The inner joins also drop a
        // lot whose TPL_NUM, or whose type's CTL_NUM, has no matching row.
        Lot lot = null;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT LOT_CODE, LOT_NUMEROCOPRO, LOT_SITUATION, LOT_SECTEUR, LOT_LOCALISATIONCOPRO,  LOT_ADRESSE1, LOT_ADRESSE2, LOT_ADRESSE3, LOT_CP, LOT_VILLE, "
                            + "RES_NUM,  LOT_PAYS, LOT_DOSSIER, LOT_REMARQUE, LOT_POURCENTAGEHONO, LOT_PLAFONDLOYER,  LOT_FRAISAGENCE, LOT_FRAISVISITE, "
                            + "LOT_FRAISETATSLIEUX,LOT_PNOMONTANT,LOT_DATECONSTRUCTION, LOT_DEDUCTIONREVENUFONCIER, LOT_ANNEETAXEFONCIERE, "
                            + "LOT_DEC2044, LOT_RECAPSANSDECLA,  LOT_NODEDUCTIONASSIMPAY, LOT_NOSOUMISCRL, LOT_HONOTOUTENCAISSEMENT,  "
                            + "LOT_HONOTOUTENCAISSEMENTPRO, LOT_ECHEANCEASSPRO, LOT_DATEFINDPE, LOT_ETIQUETTECLIMAT, LOT_ETIQUETTEENERGIE, "
                            + "LOT_MONTANTFIXEHONO, LOT_DATEDISPONIBILITE, LOT_NEPASPROPOSERLOC,  PER_NUM, "
                            + "LOT.TPL_NUM AS TPL_NUM, TPL_LIB, TPL_CORRESPONDANCEWEB, TPL_APPARTEMENT,  TPL_POS, "
                            + "TPL.CTL_NUM AS CTL_NUM, CTL_LIB, LOT_DETAILSCHARGES, LOT_DATEDIAGRNT,  LOT_DATEDIAGGAZ, LOT_AMIANTEVERIFIEE, LOT_DETECTEURFUMEE,"
                            + "CIM_NUM, LOT_MONTANTACOMPTE, LOT_JOURACOMPTE, LOT_MONTANTASSURANCELOCATIVE, "
                            + "LOT_MONTANTFRAISADMINISTRATIFS, LOT_DATELIVRAISON  "
                            + "FROM T_LOT_LOT LOT  JOIN T_TYPELOT_TPL TPL ON LOT.TPL_NUM = TPL.TPL_NUM  JOIN T_CATEGORIELOT_CTL CTL ON TPL.CTL_NUM = CTL.CTL_NUM  "
                            + "WHERE LOT.LOT_NUM = ?  AND LOT.LOT_ACTIF = TRUE ");
            pstmt.setInt(1, num);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                lot = new Lot();
                // The number comes from the argument, since LOT_NUM is not in this select list.
                lot.setNum(num);
                lot.setCode(rs.getString("LOT_CODE"));
                lot.setNumeroCopro(rs.getString("LOT_NUMEROCOPRO"));
                lot.setLocalisationCopro(rs.getString("LOT_LOCALISATIONCOPRO"));
                lot.setSituation(rs.getString("LOT_SITUATION"));
                lot.setSecteur(rs.getString("LOT_SECTEUR"));
                lot.setAdresse1(rs.getString("LOT_ADRESSE1"));
                lot.setAdresse2(rs.getString("LOT_ADRESSE2"));
                lot.setAdresse3(rs.getString("LOT_ADRESSE3"));
                lot.setCP(rs.getString("LOT_CP"));
                // Residence, tax centre and owner are each loaded through their own DAO from the
                // raw foreign key, so a NULL column reaches those find methods as 0.
                lot.setResidence(DAOFactory.getResidenceDAO().find(rs.getInt("RES_NUM")));
                lot.setVille(rs.getString("LOT_VILLE"));
                lot.setPays(rs.getString("LOT_PAYS"));
                lot.setDossier(rs.getString("LOT_DOSSIER"));
                lot.setRemarque(rs.getString("LOT_REMARQUE"));
                // getBigDecimal returns null for an SQL NULL amount, and that null is what the
                // BigDecimalCompta constructor receives.
                lot.setMontantFixeHono(new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTFIXEHONO")));
                lot.setPourcentageHono(new BigDecimalCompta(rs.getBigDecimal("LOT_POURCENTAGEHONO")));
                lot.setPlafondLoyer(new BigDecimalCompta(rs.getBigDecimal("LOT_PLAFONDLOYER")));
                lot.setFraisAgence(new BigDecimalCompta(rs.getBigDecimal("LOT_FRAISAGENCE")));
                lot.setFraisDeVisite(new BigDecimalCompta(rs.getBigDecimal("LOT_FRAISVISITE")));
                lot.setFraisEtatdesLieux(new BigDecimalCompta(rs.getBigDecimal("LOT_FRAISETATSLIEUX")));
                lot.setPnoMontant(new BigDecimalCompta(rs.getBigDecimal("LOT_PNOMONTANT")));
                lot.setDateConstruction(rs.getInt("LOT_DATECONSTRUCTION"));
                lot.setDeductionRevenuFoncier(new BigDecimalCompta(rs.getBigDecimal("LOT_DEDUCTIONREVENUFONCIER")));
                lot.setAnneeTaxeFonciere(rs.getInt("LOT_ANNEETAXEFONCIERE"));
                lot.setDec2044(rs.getBoolean("LOT_DEC2044"));
                lot.setRecapSansDecla(rs.getBoolean("LOT_RECAPSANSDECLA"));
                lot.setNoDeductionAssImpay(rs.getBoolean("LOT_NODEDUCTIONASSIMPAY"));
                lot.setNoSoumisCRL(rs.getBoolean("LOT_NOSOUMISCRL"));
                lot.setHonoPourToutEncaissement(rs.getBoolean("LOT_HONOTOUTENCAISSEMENT"));
                lot.setHonoPourToutEncaissementPro(rs.getBoolean("LOT_HONOTOUTENCAISSEMENTPRO"));
                // These dates are converted without a null check, so an active lot needs
                // LOT_ECHEANCEASSPRO and LOT_DATEDISPONIBILITE set; a NULL makes toLocalDate
                // throw, the catch reports it and the Lot built up to that point is returned.
                lot.setEcheanceAssPro(rs.getDate("LOT_ECHEANCEASSPRO").toLocalDate());
                lot.setDateDisponibilite(rs.getDate("LOT_DATEDISPONIBILITE").toLocalDate());
                // The type and its category are built straight from the joined columns instead of
                // through a DAO, so they cost no extra query and only the selected columns are
                // filled.
                TypeLot type = new TypeLot();
                type.setNum(rs.getInt("TPL_NUM"));
                type.setLib(rs.getString("TPL_LIB"));
                type.setCorrespondanceWeb(rs.getString("TPL_CORRESPONDANCEWEB"));
                type.setAppartement(rs.getBoolean("TPL_APPARTEMENT"));
                // JDBC matches column labels without regard to case, so "TPL_Pos" reads the
                // TPL_POS column.
                type.setPos(rs.getInt("TPL_Pos"));
                type.setLaCategorieLot(new CategorieLot(rs.getInt("CTL_NUM"), rs.getString("CTL_LIB")));
                lot.setLeTypeLot(type);
                lot.setNePasProposerLoc(rs.getBoolean("LOT_NEPASPROPOSERLOC"));
                // The DPE end date is the one date guarded here: when it is NULL the setter is
                // skipped and the Lot keeps the default its constructor gives.
                if (rs.getDate("LOT_DATEFINDPE") != null) {
                    lot.setDateFinDPE(rs.getDate("LOT_DATEFINDPE").toLocalDate());
                }
                lot.setEtiquetteClimat(rs.getInt("LOT_ETIQUETTECLIMAT"));
                lot.setEtiquetteEnergie(rs.getInt("LOT_ETIQUETTEENERGIE"));
                lot.setDetailsCharges(rs.getString("LOT_DETAILSCHARGES"));
                // Unlike the DPE date, the RNT diagnostic, gas diagnostic and delivery dates must
                // be non-null for the lot to load completely.
                lot.setDateDiagRNT(rs.getDate("LOT_DATEDIAGRNT").toLocalDate());
                lot.setDateDiagGaz(rs.getDate("LOT_DATEDIAGGAZ").toLocalDate());
                lot.setDateLivraison(rs.getDate("LOT_DATELIVRAISON").toLocalDate());
                lot.setAmianteVerifiee(rs.getBoolean("LOT_AMIANTEVERIFIEE"));
                lot.setDetecteurFumee(rs.getBoolean("LOT_DETECTEURFUMEE"));

                // A NULL CIM_NUM arrives as 0, matching create and update, which store NULL for a
                // tax centre numbered 0.
                lot.setCentreDesImpots(DAOFactory.getCentreDesImpotsDAO().find(rs.getInt("CIM_NUM")));
                lot.setMontantAcompte(new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTACOMPTE")));
                lot.setMontantAssuranceLocative(
                        new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTASSURANCELOCATIVE")));
                lot.setMontantFraisAdministratifs(
                        new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTFRAISADMINISTRATIFS")));
                lot.setJourAcompte(rs.getInt("LOT_JOURACOMPTE"));

                // The owner is the full object returned by ProprietaireDAO.find for PER_NUM,
                // loaded after all other fields.
                Proprietaire proprietaire = DAOFactory.getProprietaireDAO().find(rs.getInt("PER_NUM"));

                lot.setLeProprietaire(proprietaire);
            }
            rs.close();
            pstmt.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return lot;
    }

    /**
     * Loads only the owner of an active lot, through ProprietaireDAO.findAncien instead of find;
     * every other field of the returned Lot, its number included, is left at its default. Returns
     * null when no active lot has this number.
     */
    public Lot findAncien(int num) {
        Lot lot = null;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT PER_NUM  FROM T_LOT_LOT LOT  WHERE LOT.LOT_NUM = ?  AND LOT.LOT_ACTIF = TRUE ");
            pstmt.setInt(1, num);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                lot = new Lot();
                lot.setLeProprietaire(DAOFactory.getProprietaireDAO().findAncien(rs.getInt("PER_NUM")));
            }
            rs.close();
            pstmt.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return lot;
    }

    /**
     * Met à jour les données du lot dans la bdd par rapport à l'objet entrant
     * 
     * @param obj l'objet lot contenant les nouvelles informations à mettre à jour
     *            (l'identifiant reste le même)
     * @return l'objet lot avec les informations mises à jour
     */
    @Override
    public Lot update(Lot obj) {
        // Rewrites every column except LOT_CODE and LOT_ACTIF for the row numbered obj.getNum().
        // The WHERE clause also requires LOT_ACTIF = TRUE, so on an archived lot no row changes;
        // the update count is not checked and obj is returned either way, so desarchiver has to
        // run first for the change to land.
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(
                    "UPDATE T_LOT_LOT  SET LOT_NUMEROCOPRO = ?, LOT_LOCALISATIONCOPRO = ?,  LOT_SITUATION = ?, LOT_ADRESSE1 = ?, LOT_ADRESSE2 = ?, "
                            + "LOT_ADRESSE3 = ?, LOT_CP = ?, LOT_VILLE = ?,  LOT_PAYS = ?, LOT_DOSSIER = ?, LOT_REMARQUE = ?, LOT_POURCENTAGEHONO = ?, "
                            + "LOT_PLAFONDLOYER = ?,  LOT_FRAISAGENCE = ?, LOT_FRAISVISITE = ?, LOT_FRAISETATSLIEUX = ?, LOT_PNOMONTANT = ?, "
                            + "LOT_DATEDISPONIBILITE = ?,  LOT_DATECONSTRUCTION = ?, LOT_DEDUCTIONREVENUFONCIER = ?, LOT_ANNEETAXEFONCIERE = ?, LOT_DEC2044 = ?,  "
                            + "LOT_RECAPSANSDECLA = ?, LOT_NODEDUCTIONASSIMPAY = ?, LOT_NOSOUMISCRL = ?, LOT_HONOTOUTENCAISSEMENT = ?,  "
                            + "LOT_HONOTOUTENCAISSEMENTPRO = ?, LOT_ECHEANCEASSPRO = ?,TPL_NUM = ?, PER_NUM = ?, LOT_MONTANTFIXEHONO = ?,  "
                            + "LOT_NEPASPROPOSERLOC = ?, LOT_ETIQUETTECLIMAT = ?, LOT_ETIQUETTEENERGIE = ?, LOT_DATEFINDPE = ?,  "
                            + "LOT_DETAILSCHARGES = ?, LOT_DATEDIAGRNT = ?, LOT_DATEDIAGGAZ = ?, LOT_AMIANTEVERIFIEE = ?,  "
                            + "LOT_DETECTEURFUMEE = ?, CIM_NUM = ?, LOT_MONTANTACOMPTE = ?, LOT_JOURACOMPTE = ?,  "
                            + "RES_NUM = ?, LOT_MONTANTASSURANCELOCATIVE = ?, LOT_MONTANTFRAISADMINISTRATIFS = ?, LOT_DATELIVRAISON = ?,  "
                            + "LOT_SECTEUR = ?  "
                            + "WHERE LOT_NUM = ?  AND LOT_ACTIF = TRUE ",
                    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

            // Positions follow the SET clause, which is ordered differently from create's column
            // list (LOT_PLAFONDLOYER is parameter 13 here and 25 in create), so the two methods
            // are renumbered separately.
            pstmt.setString(1, obj.getNumeroCopro());
            pstmt.setString(2, obj.getLocalisationCopro());
            pstmt.setString(3, obj.getSituation());
            pstmt.setString(4, obj.getAdresse1());
            pstmt.setString(5, obj.getAdresse2());
            pstmt.setString(6, obj.getAdresse3());
            pstmt.setString(7, obj.getCP());
            pstmt.setString(8, obj.getVille());
            pstmt.setString(9, obj.getPays());
            pstmt.setString(10, obj.getDossier());
            pstmt.setString(11, obj.getRemarque());
            pstmt.setBigDecimal(12, obj.getPourcentageHono().toBigDecimal());
            pstmt.setBigDecimal(13, obj.getPlafondLoyer().toBigDecimal());
            pstmt.setBigDecimal(14, obj.getFraisAgence().toBigDecimal());
            pstmt.setBigDecimal(15, obj.getFraisDeVisite().toBigDecimal());
            pstmt.setBigDecimal(16, obj.getFraisEtatdesLieux().toBigDecimal());
            pstmt.setBigDecimal(17, obj.getPnoMontant().toBigDecimal());
            // Unlike the delivery date further down, the availability, insurance deadline, DPE and
            // diagnostic dates get no fallback here, so Date.valueOf throws on any of them left
            // null and nothing is updated.
            pstmt.setDate(18, Date.valueOf(obj.getDateDisponibilite()));

            pstmt.setInt(19, obj.getDateConstruction());
            pstmt.setBigDecimal(20, obj.getDeductionRevenuFoncier().toBigDecimal());
            pstmt.setInt(21, obj.getAnneeTaxeFonciere());
            pstmt.setInt(22, obj.isDec2044Int());
            pstmt.setInt(23, obj.isRecapSansDeclaInt());
            pstmt.setInt(24, obj.isNoDeductionAssImpayInt());
            pstmt.setInt(25, obj.isNoSoumisCRLInt());
            pstmt.setInt(26, obj.isHonoPourToutEncaissementInt());
            pstmt.setInt(27, obj.isHonoPourToutEncaissementProInt());
            pstmt.setDate(28, Date.valueOf(obj.getEcheanceAssPro()));

            // Type lot
            pstmt.setInt(29, obj.getLeTypeLot().getNum());
            // Propriétaire
            pstmt.setInt(30, obj.getLeProprietaire().getNum());
            // The fixed fee amount sits after the owner here but right after it in create too; it
            // is the last of the honoraria values written in this statement.
            pstmt.setBigDecimal(31, obj.getMontantFixeHono().toBigDecimal());

            pstmt.setBoolean(32, obj.isNePasProposerLoc());
            pstmt.setInt(33, obj.getEtiquetteClimat());
            pstmt.setInt(34, obj.getEtiquetteEnergie());

            // Infos locatives
            pstmt.setDate(35, Date.valueOf(obj.getDateFinDPE()));
            pstmt.setString(36, obj.getDetailsCharges());
            pstmt.setDate(37, Date.valueOf(obj.getDateDiagRNT()));
            pstmt.setDate(38, Date.valueOf(obj.getDateDiagGaz()));
            pstmt.setBoolean(39, obj.isAmianteVerifiee());
            pstmt.setBoolean(40, obj.isDetecteurFumee());

            // Centre des impots
            if (obj.getCentreDesImpots() != null && obj.getCentreDesImpots().getNum() != 0) {
                // Same tax-centre rule as create: no object, or an object numbered 0, writes NULL.
                pstmt.setInt(41, obj.getCentreDesImpots().getNum());
            } else {
                pstmt.setNull(41, 0);
            }
            pstmt.setBigDecimal(42, obj.getMontantAcompte().toBigDecimal());
            pstmt.setInt(43, obj.getJourAcompte());

            // Residence
            if (obj.getResidence() == null) {
                // A null residence writes NULL, so removing the residence from the Lot detaches it
                // in the database on the next update.
                pstmt.setNull(44, 0);
            } else {
                pstmt.setInt(44, obj.getResidence().getNum());
            }

            pstmt.setBigDecimal(45, obj.getMontantAssuranceLocative().toBigDecimal());
            pstmt.setBigDecimal(46, obj.getMontantFraisAdministratifs().toBigDecimal());

            // A missing delivery date is stored as UtilForm.DATEMIN rather than NULL, which keeps
            // the unguarded LOT_DATELIVRAISON reads in the find and list methods from meeting a
            // NULL for lots saved through this path.
            if (obj.getDateLivraison() == null) {
                pstmt.setDate(47, Date.valueOf(UtilForm.DATEMIN));
            } else {
                pstmt.setDate(47, Date.valueOf(obj.getDateLivraison()));
            }
            pstmt.setString(48, obj.getSecteur());

            // Identifiant de lot
            pstmt.setInt(49, obj.getNum());

            // The number bound last is the WHERE key, so changing obj's number before update
            // targets a different row.
            pstmt.executeUpdate();

            pstmt.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Restores an archived lot by setting LOT_ACTIF back to TRUE, the reverse of the first step of
     * delete; only obj.getNum() is used and obj is returned as given. The honoraria rubric rows
     * removed by delete are not recreated, and the statement has no LOT_ACTIF condition, so an
     * already active lot simply stays active.
     */
    public Lot desarchiver(Lot obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(
                    " UPDATE T_LOT_LOT  SET LOT_ACTIF = TRUE  WHERE LOT_NUM = ? ",
                    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

            pstmt.setInt(1, obj.getNum());

            pstmt.executeUpdate();

            pstmt.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Désactive le lot dans la bdd par rapport à l'objet entrant
     * 
     * @param obj l'objet lot à supprimer
     */
    @Override
    public void delete(Lot obj) {
        // Archives instead of removing: the lot row stays with LOT_ACTIF FALSE, which hides it
        // from the active queries and lists it in getListeObjArchives, while its honoraria rubric
        // rows are deleted outright. Both statements build their WHERE clause by concatenating the
        // int lot number.
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            // Désactiver lot
            connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeUpdate(" UPDATE T_LOT_LOT SET  LOT_ACTIF = FALSE  WHERE LOT_NUM = " + obj.getNum());

            // Supprimer rubriques honoraires
            connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeUpdate(
                    " DELETE FROM T_RUBRIQUEPOURHONORAIRES_RPH WHERE LOT_NUM = " + obj.getNum());
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Supprime les dépendances liées au lot et le lot lui-même dans la bdd par
     * rapport à l'objet entrant
     * 
     * @param obj l'objet lot concerné.
     */
    public void supprimer(Lot obj) {
        // Number and code are read up front so the closing alerts can name the lot after its row
        // is gone.
        int numLot = obj.getNum();
        String lotCode = obj.getCode();
        // Starts at -1 so that, if the count is never read, the nbBaux > 0 test below still skips
        // the lease and tenant removal.
        int nbBaux = -1;
        ConnexionH2 connexionH2 = new ConnexionH2();
        // Unlike the rest of the method, getConnection is called before the try, so an exception
        // from it reaches the caller instead of the failure alert and handler below.
        Connection connect = connexionH2.getConnection("metier");

        try {
            // suppression des lignes de matrice
            // suppression des matrices
            // suppression des lignes de description
            // suppression des rubriques pour honoraires
            // suppression des mandats
            // s'il y a des baux et des locataires, suppression des baux et des locataires
            // suppression du lot
            PreparedStatement pstmt = connect.prepareStatement(
                    " DELETE FROM T_LIGNEMATRICE_LMA WHERE MAT_NUM = ( SELECT MAT_NUM FROM T_MATRICE_MAT WHERE LOT_NUM = "
                            + numLot + " ) ;" +

                            " DELETE FROM T_MATRICE_MAT WHERE LOT_NUM = " + numLot + " ;"
                            +

                            " DELETE FROM T_LIGNEDESCRIPTION_LDE WHERE LOT_NUM = " + numLot + " ;"
                            +

                            " DELETE FROM T_RUBRIQUEPOURHONORAIRES_RPH WHERE LOT_NUM = " + numLot + " ;"
                            +

                            " DELETE FROM T_MANDAT_MAN WHERE LOT_NUM = " + numLot + " ; ");
            // The five deletes are sent as one semicolon-separated string to a single
            // executeUpdate. Matrix lines come first because they are found through the subquery
            // on T_MATRICE_MAT by LOT_NUM; if the matrix were deleted first, that subquery would
            // match nothing and the lines would stay. Description lines, honoraria rubrics and
            // mandates are matched on LOT_NUM alone.
            pstmt.executeUpdate();

            // teste s'il y a des baux

            PreparedStatement pstmt5 = connect
                    .prepareStatement(" SELECT COUNT(BAI_NUM) AS nbBaux FROM T_HABITER_HAB WHERE LOT_NUM = ? ");
            // COUNT(BAI_NUM) counts the habitation rows of this lot that carry a lease number;
            // rows whose BAI_NUM is NULL are not counted.
            pstmt5.setInt(1, numLot);
            ResultSet rs5 = pstmt5.executeQuery();
            // COUNT always returns exactly one row, so this loop assigns nbBaux once.
            while (rs5.next()) {
                nbBaux = rs5.getInt("nbBaux");
            }

            // s'il y a des baux, supression des baux et des locataires

            if (nbBaux > 0) {

                // The leases and tenants of the lot are queried before the habitation rows are
                // deleted, because those rows are the only link between this lot and its leases
                // and tenants. The inner join keeps only habitations whose person row exists.
                PreparedStatement pstmt1 = connect.prepareStatement(
                        " SELECT BAI_NUM, PER.PER_NUM, PER_NOM, PER_PRENOM FROM T_HABITER_HAB HAB INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = HAB.PER_NUM WHERE LOT_NUM = ? ");
                pstmt1.setInt(1, numLot);
                ResultSet rs2 = pstmt1.executeQuery();

                PreparedStatement pstmt2 = connect.prepareStatement(
                        " DELETE FROM T_HABITER_HAB WHERE LOT_NUM  = ? ");
                pstmt2.setInt(1, numLot);
                // Habitation rows go before the leases they reference through BAI_NUM, so no
                // habitation is left pointing at a deleted lease.
                pstmt2.executeUpdate();

                // boucle sur chaque bail

                while (rs2.next()) {

                    int bailNum = rs2.getInt("BAI_NUM");
                    int perNum = rs2.getInt("PER_NUM");
                    String perNom = rs2.getString("PER_NOM");
                    String perPrenom = rs2.getString("PER_PRENOM");

                    // suppression des baux

                    PreparedStatement pstmt3 = connect.prepareStatement(
                            " DELETE FROM T_BAIL_BAI  WHERE BAI_NUM = "
                                    + bailNum + " ; ");
                    // The lease number is concatenated as an int into a fresh statement for each
                    // row.
                    pstmt3.executeUpdate();

                    // suppression des locataires

                    Locataire myLocataire = new Locataire();
                    myLocataire.setNum(perNum);
                    myLocataire.setNom(perNom);
                    myLocataire.setPrenom(perPrenom);
                    SuppLocataireController suppLoc = new SuppLocataireController();
                    suppLoc.suppLocataire(myLocataire);
                }
            }

            // The lot row goes last, after every table cleared above that refers to it by LOT_NUM.
            PreparedStatement pstmt4 = connect
                    .prepareStatement(" DELETE FROM T_LOT_LOT WHERE LOT_NUM = ? ");
            pstmt4.setInt(1, numLot);
            pstmt4.executeUpdate();

            // showAndWait blocks until the user closes the alert, and this success message appears
            // only if every step above finished without an exception.
            MyAlert myAlert2 = new MyAlert(Alert.AlertType.INFORMATION,
                    "Suppression du lot : " + lotCode + " effectuée !",
                    ButtonType.CLOSE);
            myAlert2.showAndWait();

        } catch (Exception e) {
            // On failure an INFORMATION alert says the deletion is impossible, then the exception
            // goes to ExceptionManager; statements that ran before the failure are not rolled back
            // by this method.
            MyAlert myAlert2 = new MyAlert(Alert.AlertType.INFORMATION,
                    "Suppression du lot : " + lotCode + " impossible !",
                    ButtonType.CLOSE);
            myAlert2.showAndWait();
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Retourne un code de lot qui n'existe pas encore dans la bdd par rapport à un
     * code propriétaire spécifié
     * 
     * @param codePro le code du propriétaire (la codification interne)
     * @return le code du lot en string basé sur la codification de son propriétaire
     */
    public String getCodeLot(String codePro) {
        // The first candidate is the owner code followed by "01", so owner code "1234" starts the
        // search at "123401".
        String newCodeLot = new String();
        // The pattern pads to at least six digits: "012301" parses to 12301, the increment gives
        // 12302, and formatting restores "012302"; having no decimal places, it also prints the
        // double without a fraction.
        DecimalFormat newCodeLotDF = new DecimalFormat("000000");
        newCodeLot = codePro + "01";

        boolean codeFound = false;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT LOT_CODE  FROM T_LOT_LOT  WHERE LOT_CODE  LIKE ?  ORDER BY LOT_CODE ",
                    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // LIKE matches every code that starts with the owner code, and LOT_ACTIF is not
            // filtered, so codes of archived lots are taken into account and never handed out
            // again.
            pstmt.setString(1, codePro + "%");
            ResultSet rs = pstmt.executeQuery();
            // Rows are taken in ascending code order. Each row equal to the candidate
            // moves the candidate on by one, and the first row that differs ends the scan. With
            // rows "123401", "123402", "123405", the candidate goes 123401, 123402, 123403. Then
            // "123405" differs, and "123403" is returned.
            while (!codeFound && rs.next()) {

                String codeLot = rs.getString("LOT_CODE");
                if (newCodeLot.equals(codeLot)) {
                    double newCodeLotDouble = Double.parseDouble(newCodeLot);
                    newCodeLotDouble++;
                    newCodeLot = newCodeLotDF.format(newCodeLotDouble);
                } else {
                    codeFound = true;
                }
            }
            rs.close();
            pstmt.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        // With no matching rows, or when the query fails, the first candidate codePro + "01" is
        // what comes back.
        return newCodeLot;
    }

    /**
     * Permet de récupérer une liste très concise de lots liés à un propriétaire.
     * 
     * @param perNum l'identifiant du propriétaire
     * @return liste d'objets lot concis
     */
    @Override
    public List<MyIdentifiant> getListeBy(int perNum) {
        // Builds one MyIdentifiant per row of a two-part UNION ordered by LOT_CODE, for an owner's
        // active lots, each labelled with its current tenant or as free.
        List<MyIdentifiant> listDATA = new ArrayList<>();

        String perIdSociete = new String();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");
            // The first SELECT keeps the owner's active lots for which the LEFT JOINs find no
            // tenant (LOC_CODE IS NULL), which covers lots with no habitation at all. The second
            // keeps, for each lot, the habitation rows whose exit date equals that lot's latest
            // exit date, with tenant, person and lease; two tenants sharing that latest date give
            // two entries for the same lot. Whether the tenant is still present is decided in Java
            // below.
            String query = " SELECT LOT.LOT_NUM, LOT.PER_NUM, LOT.LOT_CODE, LOT.LOT_ADRESSE1,  LOC_CODE, LOC.PER_NUM AS LOC_NUM, PER_NOM, PER_PRENOM, HAB_DATESORTIE, BAI_DATEDEBUT  "
                    + "FROM T_LOT_LOT LOT  "
                    + "LEFT JOIN T_HABITER_HAB HAB ON LOT.LOT_NUM = HAB.LOT_NUM  "
                    + "LEFT JOIN T_LOCATAIRE_LOC LOC ON HAB.PER_NUM = LOC.PER_NUM  "
                    + "LEFT JOIN T_PERSONNE_PER PER ON LOC.PER_NUM = PER.PER_NUM  "
                    + "LEFT JOIN T_BAIL_BAI BAI ON BAI.BAI_NUM = HAB.BAI_NUM  "
                    + "WHERE LOT.PER_NUM = ?  "
                    + "AND LOC_CODE IS NULL  "
                    + "AND LOT_ACTIF = TRUE  "
                    + "UNION  SELECT LOT.LOT_NUM, LOT.PER_NUM, LOT.LOT_CODE, LOT.LOT_ADRESSE1, LOC_CODE,  LOC.PER_NUM AS LOC_NUM, PER_NOM, PER_PRENOM, HAB_DATESORTIE, BAI_DATEDEBUT  "
                    + "FROM T_LOT_LOT LOT  "
                    + "INNER JOIN T_HABITER_HAB HAB ON LOT.LOT_NUM = HAB.LOT_NUM  "
                    + "INNER JOIN T_LOCATAIRE_LOC LOC ON HAB.PER_NUM = LOC.PER_NUM  "
                    + "INNER JOIN T_PERSONNE_PER PER ON LOC.PER_NUM = PER.PER_NUM  "
                    + "INNER JOIN T_BAIL_BAI BAI ON BAI.BAI_NUM = HAB.BAI_NUM  "
                    + "INNER JOIN ( SELECT MAX( HAB_DATESORTIE ) AS date, LOT_NUM  "
                    + "FROM T_HABITER_HAB HAB  "
                    + "GROUP BY LOT_NUM ) REQ ON REQ.DATE = HAB.HAB_DATESORTIE AND REQ.LOT_NUM = LOT.LOT_NUM  "
                    + "WHERE LOT.PER_NUM = ?  "
                    + "AND LOT.LOT_ACTIF = TRUE  "
                    + "ORDER BY LOT_CODE ";

            PreparedStatement pstmt = connect.prepareStatement(query);
            // The owner number is bound twice, once for each half of the UNION.
            pstmt.setInt(1, perNum);
            pstmt.setInt(2, perNum);

            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                int lotNum = rs.getInt("LOT_NUM");
                String code = rs.getString("LOT_CODE");
                String adresse = rs.getString("LOT_ADRESSE1");
                String locNom = rs.getString("PER_NOM");
                String locPrenom = rs.getString("PER_PRENOM");
                String locCode = rs.getString("LOC_Code");
                // Defaults for a free lot: no lease-start text, the " (LIBRE)" suffix, and today
                // as the start date, which is replaced whenever the row has a lease start.
                String dateDebutBail = "";
                String locataire = " (LIBRE)";
                LocalDate dateDebBail = LocalDate.now();

                // BAI_DATEDEBUT is NULL on rows from the first half of the UNION, where the lease
                // comes from a LEFT JOIN.
                if (rs.getDate("BAI_DATEDEBUT") != null) {

                    dateDebBail = rs.getDate("BAI_DATEDEBUT").toLocalDate();
                    dateDebutBail = UtilForm.convertDateToStringStandardFormat(dateDebBail);
                }

                MyIdentifiant identifiant = new MyIdentifiant();
                identifiant.setLotNum(lotNum);
                identifiant.setPerNum(perNum);
                identifiant.setIdSociete(perIdSociete);
                identifiant.setCode(code);
                // A NULL exit date is kept as null, which the test below treats as an open-ended
                // stay.
                LocalDate dateSortie = null;
                if (rs.getDate("HAB_DATESORTIE") != null) {
                    dateSortie = rs.getDate("HAB_DATESORTIE").toLocalDate();
                }

                // A tenant counts as current when a tenant code is present and the exit date is
                // missing or strictly after today. An exit dated tomorrow shows the tenant; an
                // exit dated today or earlier falls to the else branch and the lot is shown as
                // free, with locNum 0 and no start date.
                if (locCode != null && (dateSortie == null || dateSortie.isAfter(LocalDate.now()))) {
                    // With tenant code "LC", first name "P", last name "N" and lease-start text
                    // "S", the suffix is " (LC: P N S )" and affichage2 is "N P (LC)", last name
                    // first.
                    locataire = " (" + locCode + ": " + locPrenom + " " + locNom + " " + dateDebutBail + " )";
                    identifiant.setAffichage2(locNom + " " + locPrenom + " (" + locCode + ")");
                    identifiant.setLocNum(rs.getInt("LOC_NUM"));
                    identifiant.setDateDebut(dateDebBail);
                } else {
                    identifiant.setAffichage2("");
                    identifiant.setLocNum(0);
                    identifiant.setDateDebut(null);
                }

                // The final label is "N°: " + code + " - " + first address line + suffix, for
                // example "N°: 123401 - <adresse1> (LIBRE)" for a free lot.
                identifiant.setAffichage("N°: " + code + " - " + adresse + locataire);
                listDATA.add(identifiant);
            }
            rs.close();
            pstmt.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Permet de récupérer la liste de tous les lots actifs.
     * 
     * @return liste d'objets lot
     */
    @Override
    public List<Lot> getListeObj() {
        // Loads every active lot of every owner with the same column mapping as find(int), then
        // looks up residence, tax centre and owner through their DAOs for each row, so each lot
        // costs several calls beyond the main query. No ORDER BY is given, so the order is
        // whatever the database returns.
        List<Lot> liste = new ArrayList<>();
        int perNum = 0;
        Proprietaire proprietaire = new Proprietaire();

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            ResultSet rs = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(" SELECT LOT_NUM, LOT_CODE, LOT_NUMEROCOPRO, LOT_SITUATION, LOT_SECTEUR, LOT_LOCALISATIONCOPRO,  LOT_ADRESSE1, LOT_ADRESSE2, LOT_ADRESSE3, LOT_CP, LOT_VILLE, "
                            + "LOT_PAYS, LOT_DOSSIER,  LOT_REMARQUE, LOT_POURCENTAGEHONO, LOT_PLAFONDLOYER, LOT_FRAISAGENCE, LOT_FRAISVISITE,  LOT_FRAISETATSLIEUX, "
                            + "LOT_PNOMONTANT, LOT_DATECONSTRUCTION, LOT_DEDUCTIONREVENUFONCIER,  LOT_ANNEETAXEFONCIERE, LOT_DEC2044, LOT_RECAPSANSDECLA, LOT_NODEDUCTIONASSIMPAY,  LOT_NOSOUMISCRL, "
                            + "LOT_HONOTOUTENCAISSEMENT, LOT_HONOTOUTENCAISSEMENTPRO, RES_NUM,  LOT_ECHEANCEASSPRO,LOT_DATEFINDPE,LOT_ETIQUETTECLIMAT,LOT_ETIQUETTEENERGIE,  LOT_MONTANTFIXEHONO, "
                            + "LOT_DATEDISPONIBILITE, LOT_NEPASPROPOSERLOC, PER_NUM, LOT.TPL_NUM AS TPL_NUM,  TPL_LIB, TPL_CORRESPONDANCEWEB, TPL_APPARTEMENT, TPL_POS, TPL.CTL_NUM AS CTL_NUM, CTL_LIB,  LOT_DETAILSCHARGES, LOT_DATEDIAGRNT, LOT_DATEDIAGGAZ, LOT_AMIANTEVERIFIEE, LOT_DETECTEURFUMEE,  CIM_NUM, LOT_MONTANTACOMPTE, "
                            + "LOT_JOURACOMPTE, LOT_MONTANTASSURANCELOCATIVE,  LOT_MONTANTFRAISADMINISTRATIFS, LOT_DATELIVRAISON  FROM T_LOT_LOT LOT  JOIN T_TYPELOT_TPL TPL ON LOT.TPL_NUM = TPL.TPL_NUM  "
                            + "JOIN T_CATEGORIELOT_CTL CTL ON TPL.CTL_NUM = CTL.CTL_NUM  WHERE LOT.LOT_ACTIF = TRUE ");

            while (rs.next()) {
                // The owner number is captured from the row first and used for the owner lookup at
                // the end of the loop body.
                perNum = rs.getInt("PER_NUM");
                Lot lot = new Lot();
                lot.setNum(rs.getInt("LOT_NUM"));
                lot.setCode(rs.getString("LOT_CODE"));
                lot.setNumeroCopro(rs.getString("LOT_NUMEROCOPRO"));
                lot.setLocalisationCopro(rs.getString("LOT_LOCALISATIONCOPRO"));
                lot.setSituation(rs.getString("LOT_SITUATION"));
                lot.setSecteur(rs.getString("LOT_SECTEUR"));
                lot.setAdresse1(rs.getString("LOT_ADRESSE1"));
                lot.setAdresse2(rs.getString("LOT_ADRESSE2"));
                lot.setAdresse3(rs.getString("LOT_ADRESSE3"));
                lot.setCP(rs.getString("LOT_CP"));
                lot.setResidence(DAOFactory.getResidenceDAO().find(rs.getInt("RES_NUM")));
                lot.setVille(rs.getString("LOT_VILLE"));
                lot.setPays(rs.getString("LOT_PAYS"));
                lot.setDossier(rs.getString("LOT_DOSSIER"));
                lot.setRemarque(rs.getString("LOT_REMARQUE"));
                lot.setMontantFixeHono(new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTFIXEHONO")));
                lot.setPourcentageHono(new BigDecimalCompta(rs.getBigDecimal("LOT_POURCENTAGEHONO")));
                lot.setPlafondLoyer(new BigDecimalCompta(rs.getBigDecimal("LOT_PLAFONDLOYER")));
                lot.setFraisAgence(new BigDecimalCompta(rs.getBigDecimal("LOT_FRAISAGENCE")));
                lot.setFraisDeVisite(new BigDecimalCompta(rs.getBigDecimal("LOT_FRAISVISITE")));
                lot.setFraisEtatdesLieux(new BigDecimalCompta(rs.getBigDecimal("LOT_FRAISETATSLIEUX")));
                lot.setPnoMontant(new BigDecimalCompta(rs.getBigDecimal("LOT_PNOMONTANT")));
                lot.setDateConstruction(rs.getInt("LOT_DATECONSTRUCTION"));
                lot.setDeductionRevenuFoncier(new BigDecimalCompta(rs.getBigDecimal("LOT_DEDUCTIONREVENUFONCIER")));
                lot.setAnneeTaxeFonciere(rs.getInt("LOT_ANNEETAXEFONCIERE"));
                lot.setDec2044(rs.getBoolean("LOT_DEC2044"));
                lot.setRecapSansDecla(rs.getBoolean("LOT_RECAPSANSDECLA"));
                lot.setNoDeductionAssImpay(rs.getBoolean("LOT_NODEDUCTIONASSIMPAY"));
                lot.setNoSoumisCRL(rs.getBoolean("LOT_NOSOUMISCRL"));
                lot.setHonoPourToutEncaissement(rs.getBoolean("LOT_HONOTOUTENCAISSEMENT"));
                lot.setHonoPourToutEncaissementPro(rs.getBoolean("LOT_HONOTOUTENCAISSEMENTPRO"));
                // These three dates are read without a null check; a NULL in any of them throws
                // inside the loop, the catch reports it, and the list returned holds only the lots
                // added before that row.
                lot.setEcheanceAssPro(rs.getDate("LOT_ECHEANCEASSPRO").toLocalDate());
                lot.setDateDisponibilite(rs.getDate("LOT_DATEDISPONIBILITE").toLocalDate());
                lot.setDateLivraison(rs.getDate("LOT_DATELIVRAISON").toLocalDate());
                // This shared empty Proprietaire is only a placeholder; each lot's owner is
                // replaced further down by the one loaded from PER_NUM.
                lot.setLeProprietaire(proprietaire);
                TypeLot type = new TypeLot();
                type.setNum(rs.getInt("TPL_NUM"));
                type.setLib(rs.getString("TPL_LIB"));
                type.setCorrespondanceWeb(rs.getString("TPL_CORRESPONDANCEWEB"));
                type.setAppartement(rs.getBoolean("TPL_APPARTEMENT"));
                type.setPos(rs.getInt("TPL_Pos"));
                type.setLaCategorieLot(new CategorieLot(rs.getInt("CTL_NUM"), rs.getString("CTL_LIB")));
                lot.setLeTypeLot(type);
                lot.setNePasProposerLoc(rs.getBoolean("LOT_NEPASPROPOSERLOC"));
                if (rs.getDate("LOT_DATEFINDPE") != null) {
                    lot.setDateFinDPE(rs.getDate("LOT_DATEFINDPE").toLocalDate());
                }
                lot.setEtiquetteClimat(rs.getInt("LOT_ETIQUETTECLIMAT"));
                lot.setEtiquetteEnergie(rs.getInt("LOT_ETIQUETTEENERGIE"));
                lot.setDetailsCharges(rs.getString("LOT_DETAILSCHARGES"));
                lot.setDateDiagRNT(rs.getDate("LOT_DATEDIAGRNT").toLocalDate());
                lot.setDateDiagGaz(rs.getDate("LOT_DATEDIAGGAZ").toLocalDate());
                lot.setAmianteVerifiee(rs.getBoolean("LOT_AMIANTEVERIFIEE"));
                lot.setDetecteurFumee(rs.getBoolean("LOT_DETECTEURFUMEE"));

                lot.setCentreDesImpots(DAOFactory.getCentreDesImpotsDAO().find(rs.getInt("CIM_NUM")));
                lot.setMontantAcompte(new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTACOMPTE")));
                lot.setMontantAssuranceLocative(
                        new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTASSURANCELOCATIVE")));
                lot.setMontantFraisAdministratifs(
                        new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTFRAISADMINISTRATIFS")));
                lot.setJourAcompte(rs.getInt("LOT_JOURACOMPTE"));

                // ProprietaireDAO.find runs once per lot, so two lots of the same owner hold two
                // separately loaded owner objects.
                lot.setLeProprietaire(DAOFactory.getProprietaireDAO().find(perNum));

                liste.add(lot);
            }
            rs.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Récupère la liste des codes postaux + villes des lots existants
     * 
     * @return liste d'objets lot où seuls les codes postaux et villes sont chargés
     *         (pour des listes de type datalist)
     */
    public List<Lot> getListeVille() {
        // Produces one Lot per active lot, not per distinct city: two lots in the same postcode
        // and city give two identical entries, and only CP and city are set on each.
        List<Lot> liste = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            ResultSet rs = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(" SELECT LOT_CP, LOT_VILLE  FROM T_LOT_LOT LOT  WHERE LOT.LOT_ACTIF = TRUE ");

            while (rs.next()) {
                Lot lot = new Lot();
                lot.setCP(rs.getString("LOT_CP"));
                lot.setVille(rs.getString("LOT_VILLE"));
                liste.add(lot);
            }
            rs.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Lists active lots with owner, type, mandate, colocation count and matrix together. The inner
     * joins require rows in T_PROPRIETAIRE_PRO, T_PERSONNE_PER, T_MANDAT_MAN and T_MATRICE_MAT, so
     * a lot with no mandate or no matrix is left out, and a lot with two mandates yields two
     * separate Lot objects, each holding one mandate.
     */
    public List<Lot> getListeLot() {
        List<Lot> liste = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            ResultSet rs = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(" SELECT LOT.LOT_NUM, LOT_CODE, LOT_ADRESSE1, LOT_ADRESSE2, LOT_ADRESSE3, LOT_CP, LOT_VILLE,  LOT_DATEDISPONIBILITE, LOT.PER_NUM, PRO_CODE, PER_NOM, PER_PRENOM, TPL.TPL_NUM, TPL.TPL_LIB, MAN_NUM, MAN_NUMMANDAT, MAN_DATESIGNATURE, MAN_DUREE, MAN_DATEDERNIERRENOUV,  MAN_DATEFINMANDAT, MAN_MANDATRECHERCHE, MAT.MAT_NUM  FROM T_LOT_LOT LOT  INNER JOIN T_PROPRIETAIRE_PRO PRO ON LOT.PER_NUM = PRO.PER_NUM  INNER JOIN T_PERSONNE_PER PER ON PRO.PER_NUM = PER.PER_NUM  INNER JOIN T_MANDAT_MAN MAN ON MAN.LOT_NUM = LOT.LOT_NUM  INNER JOIN T_MATRICE_MAT MAT ON MAT.LOT_NUM = LOT.LOT_NUM  JOIN T_TYPELOT_TPL TPL ON LOT.TPL_NUM = TPL.TPL_NUM  WHERE LOT.LOT_ACTIF = TRUE ");

            while (rs.next()) {
                Lot lot = new Lot();
                lot.setNum(rs.getInt("LOT_NUM"));
                lot.setCode(rs.getString("LOT_CODE"));
                lot.setAdresse1(rs.getString("LOT_ADRESSE1"));
                lot.setAdresse2(rs.getString("LOT_ADRESSE2"));
                lot.setAdresse3(rs.getString("LOT_ADRESSE3"));
                lot.setCP(rs.getString("LOT_CP"));
                lot.setVille(rs.getString("LOT_VILLE"));
                // The availability date is required non-null here, as in the other full reads.
                lot.setDateDisponibilite(rs.getDate("LOT_DATEDISPONIBILITE").toLocalDate());

                // The owner is built from the joined columns with only number, code, last name and
                // first name; no ProprietaireDAO lookup is made, so other owner fields stay at
                // their defaults.
                Proprietaire proprietaire = new Proprietaire();
                proprietaire.setNum(rs.getInt("PER_NUM"));
                proprietaire.setCode(rs.getString("PRO_CODE"));
                proprietaire.setNom(rs.getString("PER_NOM"));
                proprietaire.setPrenom(rs.getString("PER_PRENOM"));
                lot.setLeProprietaire(proprietaire);

                // Only the type's number and label are filled; its category is not set in this
                // list.
                TypeLot type = new TypeLot();
                type.setNum(rs.getInt("TPL_NUM"));
                type.setLib(rs.getString("TPL_LIB"));
                lot.setLeTypeLot(type);

                // Each Mandat is built with the lot as its back-reference, and its signature, last
                // renewal and end dates must all be non-null for the row to load.
                lot.addMandat(new Mandat(rs.getInt("MAN_NUM"), rs.getString("MAN_NUMMANDAT"),
                        rs.getDate("MAN_DATESIGNATURE").toLocalDate(), rs.getInt("MAN_DUREE"),
                        rs.getDate("MAN_DATEDERNIERRENOUV").toLocalDate(),
                        rs.getDate("MAN_DATEFINMANDAT").toLocalDate(),
                        rs.getBoolean("MAN_MANDATRECHERCHE"), lot));

                // HabiterDAO.findByLot returns a habitation for the lot or null; when there is
                // one, the size of PersonneDAO.getListeBy for its tenant's number becomes the
                // colocation count, so a list of three people gives 3. With no habitation,
                // setNbColoc is not called and the Lot keeps its default.
                Habiter habiter = DAOFactory.getHabiterDAO().findByLot(lot);
                if (habiter != null) {
                    List<MyIdentifiant> listePersonnes = DAOFactory.getPersonneDAO()
                            .getListeBy(habiter.getLeLocataire().getNum());
                    int nbColoc = listePersonnes.size();
                    lot.setNbColoc(nbColoc);
                }

                // The matrix is built from MAT_NUM and filled with its lines from LigneMatriceDAO,
                // without going through MatriceDAO.
                Matrice matrice = new Matrice();
                matrice.setNum(rs.getInt("MAT_NUM"));
                matrice.setLesLignesMatrice(DAOFactory.getLigneMatriceDAO().getListeLigneMatriceBy(matrice));
                lot.setLaMatrice(matrice);

                liste.add(lot);
            }
            rs.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Récupère la liste des lots archivés
     * 
     * @return liste d'objets lot
     */
    public List<Lot> getListeObjArchives() {
        // Lists archived lots, the ones delete marks with LOT_ACTIF FALSE and desarchiver can
        // restore. Only identity, address, postcode, city and folder are read from the lot; the
        // owner comes from ProprietaireDAO.find for each row.
        List<Lot> liste = new ArrayList<>();
        int perNum = 0;
        new Proprietaire();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet rs = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(" SELECT LOT_NUM, LOT_CODE, LOT_ADRESSE1, LOT_ADRESSE2, LOT_ADRESSE3, LOT_CP, LOT_VILLE,  LOT.PER_NUM AS PER_NUM, "
                            + "LOT.LOT_DOSSIER  FROM T_LOT_LOT LOT  WHERE LOT.LOT_ACTIF = FALSE ");

            while (rs.next()) {
                perNum = rs.getInt("PER_NUM");
                Lot lot = new Lot();
                lot.setNum(rs.getInt("LOT_NUM"));
                lot.setCode(rs.getString("LOT_CODE"));
                lot.setAdresse1(rs.getString("LOT_ADRESSE1"));
                lot.setAdresse2(rs.getString("LOT_ADRESSE2"));
                lot.setAdresse3(rs.getString("LOT_ADRESSE3"));
                lot.setCP(rs.getString("LOT_CP"));
                lot.setVille(rs.getString("LOT_VILLE"));
                lot.setDossier(rs.getString("LOT_DOSSIER"));
                lot.setLeProprietaire(DAOFactory.getProprietaireDAO().find(perNum));
                liste.add(lot);
            }
            rs.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Récupère la liste des lots liés à une résidence
     * 
     * @param residence l'objet résidence pour la recherche des lots
     * @return liste d'objets lot
     */
    public List<Lot> getListeObjBy(Residence residence) {
        // Same mapping as find(int), restricted to active lots of this residence. The residence
        // argument is set on every lot instead of being reloaded, so all lots in the list share
        // that one object; the order of rows is not specified.
        List<Lot> liste = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT LOT_NUM, LOT_CODE, LOT_NUMEROCOPRO, LOT_SITUATION, LOT_SECTEUR, LOT_LOCALISATIONCOPRO, LOT_ADRESSE1,  LOT_ADRESSE2, LOT_ADRESSE3, "
                            + "LOT_CP, LOT_VILLE, LOT_PAYS, LOT_DOSSIER, LOT_REMARQUE,  LOT_POURCENTAGEHONO, LOT_PLAFONDLOYER, LOT_FRAISAGENCE, LOT_FRAISVISITE, LOT_FRAISETATSLIEUX,  LOT_PNOMONTANT,"
                            + "LOT_DATECONSTRUCTION, LOT_DEDUCTIONREVENUFONCIER, LOT_ANNEETAXEFONCIERE,  LOT_DEC2044, LOT_RECAPSANSDECLA, LOT_NODEDUCTIONASSIMPAY, LOT_NOSOUMISCRL, "
                            + "LOT_HONOTOUTENCAISSEMENT,  LOT_HONOTOUTENCAISSEMENTPRO, RES_NUM, LOT_ECHEANCEASSPRO, LOT_DATEFINDPE, LOT_ETIQUETTECLIMAT,  LOT_ETIQUETTEENERGIE, "
                            + "LOT_MONTANTFIXEHONO, LOT_DATEDISPONIBILITE, LOT_NEPASPROPOSERLOC, PER_NUM,  LOT.TPL_NUM AS TPL_NUM, TPL_LIB, TPL_CORRESPONDANCEWEB, TPL_APPARTEMENT, TPL_POS,  TPL.CTL_NUM AS CTL_NUM, CTL_LIB, "
                            + "LOT_DETAILSCHARGES, LOT_DATEDIAGRNT, LOT_DATEDIAGGAZ,  LOT_AMIANTEVERIFIEE, LOT_DETECTEURFUMEE, CIM_NUM, LOT_MONTANTACOMPTE, LOT_JOURACOMPTE,  LOT_MONTANTASSURANCELOCATIVE,"
                            + "LOT_MONTANTFRAISADMINISTRATIFS, LOT_DATELIVRAISON  FROM T_LOT_LOT LOT  JOIN T_TYPELOT_TPL TPL ON LOT.TPL_NUM = TPL.TPL_NUM  JOIN T_CATEGORIELOT_CTL CTL ON TPL.CTL_NUM = CTL.CTL_NUM  "
                            + "WHERE RES_NUM = ?  AND LOT.LOT_ACTIF = TRUE ");
            // A null residence throws here, before any query runs, and the method returns an empty
            // list after reporting the error.
            pstmt.setInt(1, residence.getNum());
            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                Lot lot = new Lot();
                lot.setNum(rs.getInt("LOT_NUM"));
                lot.setCode(rs.getString("LOT_CODE"));
                lot.setNumeroCopro(rs.getString("LOT_NUMEROCOPRO"));
                lot.setLocalisationCopro(rs.getString("LOT_LOCALISATIONCOPRO"));
                lot.setSituation(rs.getString("LOT_SITUATION"));
                lot.setSecteur(rs.getString("LOT_SECTEUR"));
                lot.setAdresse1(rs.getString("LOT_ADRESSE1"));
                lot.setAdresse2(rs.getString("LOT_ADRESSE2"));
                lot.setAdresse3(rs.getString("LOT_ADRESSE3"));
                lot.setCP(rs.getString("LOT_CP"));
                lot.setResidence(residence);
                lot.setVille(rs.getString("LOT_VILLE"));
                lot.setPays(rs.getString("LOT_PAYS"));
                lot.setDossier(rs.getString("LOT_DOSSIER"));
                lot.setRemarque(rs.getString("LOT_REMARQUE"));
                lot.setMontantFixeHono(new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTFIXEHONO")));
                lot.setPourcentageHono(new BigDecimalCompta(rs.getBigDecimal("LOT_POURCENTAGEHONO")));
                lot.setPlafondLoyer(new BigDecimalCompta(rs.getBigDecimal("LOT_PLAFONDLOYER")));
                lot.setFraisAgence(new BigDecimalCompta(rs.getBigDecimal("LOT_FRAISAGENCE")));
                lot.setFraisDeVisite(new BigDecimalCompta(rs.getBigDecimal("LOT_FRAISVISITE")));
                lot.setFraisEtatdesLieux(new BigDecimalCompta(rs.getBigDecimal("LOT_FRAISETATSLIEUX")));
                lot.setPnoMontant(new BigDecimalCompta(rs.getBigDecimal("LOT_PNOMONTANT")));
                lot.setDateConstruction(rs.getInt("LOT_DATECONSTRUCTION"));
                lot.setDeductionRevenuFoncier(new BigDecimalCompta(rs.getBigDecimal("LOT_DEDUCTIONREVENUFONCIER")));
                lot.setAnneeTaxeFonciere(rs.getInt("LOT_ANNEETAXEFONCIERE"));
                lot.setDec2044(rs.getBoolean("LOT_DEC2044"));
                lot.setRecapSansDecla(rs.getBoolean("LOT_RECAPSANSDECLA"));
                lot.setNoDeductionAssImpay(rs.getBoolean("LOT_NODEDUCTIONASSIMPAY"));
                lot.setNoSoumisCRL(rs.getBoolean("LOT_NOSOUMISCRL"));
                lot.setHonoPourToutEncaissement(rs.getBoolean("LOT_HONOTOUTENCAISSEMENT"));
                lot.setHonoPourToutEncaissementPro(rs.getBoolean("LOT_HONOTOUTENCAISSEMENTPRO"));
                lot.setEcheanceAssPro(rs.getDate("LOT_ECHEANCEASSPRO").toLocalDate());
                lot.setDateDisponibilite(rs.getDate("LOT_DATEDISPONIBILITE").toLocalDate());
                lot.setDateLivraison(rs.getDate("LOT_DATELIVRAISON").toLocalDate());
                TypeLot type = new TypeLot();
                type.setNum(rs.getInt("TPL_NUM"));
                type.setLib(rs.getString("TPL_LIB"));
                type.setCorrespondanceWeb(rs.getString("TPL_CORRESPONDANCEWEB"));
                type.setAppartement(rs.getBoolean("TPL_APPARTEMENT"));
                type.setPos(rs.getInt("TPL_Pos"));
                type.setLaCategorieLot(new CategorieLot(rs.getInt("CTL_NUM"), rs.getString("CTL_LIB")));
                lot.setLeTypeLot(type);
                lot.setNePasProposerLoc(rs.getBoolean("LOT_NEPASPROPOSERLOC"));
                if (rs.getDate("LOT_DATEFINDPE") != null) {
                    lot.setDateFinDPE(rs.getDate("LOT_DATEFINDPE").toLocalDate());
                }
                lot.setEtiquetteClimat(rs.getInt("LOT_ETIQUETTECLIMAT"));
                lot.setEtiquetteEnergie(rs.getInt("LOT_ETIQUETTEENERGIE"));
                lot.setDetailsCharges(rs.getString("LOT_DETAILSCHARGES"));
                lot.setDateDiagRNT(rs.getDate("LOT_DATEDIAGRNT").toLocalDate());
                lot.setDateDiagGaz(rs.getDate("LOT_DATEDIAGGAZ").toLocalDate());
                lot.setAmianteVerifiee(rs.getBoolean("LOT_AMIANTEVERIFIEE"));
                lot.setDetecteurFumee(rs.getBoolean("LOT_DETECTEURFUMEE"));

                lot.setCentreDesImpots(DAOFactory.getCentreDesImpotsDAO().find(rs.getInt("CIM_NUM")));
                lot.setMontantAcompte(new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTACOMPTE")));

                lot.setMontantAssuranceLocative(
                        new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTASSURANCELOCATIVE")));
                lot.setMontantFraisAdministratifs(
                        new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTFRAISADMINISTRATIFS")));
                lot.setJourAcompte(rs.getInt("LOT_JOURACOMPTE"));
                Proprietaire proprietaire = DAOFactory.getProprietaireDAO().find(rs.getInt("PER_NUM"));
                lot.setLeProprietaire(proprietaire);
                liste.add(lot);
            }
            rs.close();
            pstmt.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Récupère la liste des lots liés à un propriétaire
     * 
     * @param num le numéro du propriétaire pour la recherche des lots
     * @return liste d'objets lot
     */
    @Override
    public List<Lot> getListeObjBy(int num) {
        // Same mapping as find(int), restricted to the active lots of owner num. Since every row
        // carries the same PER_NUM, ProprietaireDAO.find is called once per lot with that number,
        // giving each lot its own owner object; getListeObjBy(Proprietaire) instead shares the
        // caller's object and makes no owner lookup.
        List<Lot> liste = new ArrayList<>();
        int perNum = 0;
        Proprietaire proprietaire = new Proprietaire();

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT LOT_NUM, LOT_CODE, LOT_NUMEROCOPRO, LOT_SITUATION, LOT_SECTEUR, LOT_LOCALISATIONCOPRO, LOT_ADRESSE1,  LOT_ADRESSE2, LOT_ADRESSE3, LOT_CP, LOT_VILLE, LOT_PAYS, LOT_DOSSIER, RES_NUM, LOT_REMARQUE,  LOT_POURCENTAGEHONO,"
                            + "LOT_PLAFONDLOYER,LOT_FRAISAGENCE,LOT_FRAISVISITE, LOT_FRAISETATSLIEUX,  LOT_PNOMONTANT,LOT_DATECONSTRUCTION, LOT_DEDUCTIONREVENUFONCIER, LOT_ANNEETAXEFONCIERE,  LOT_DEC2044,"
                            + "LOT_RECAPSANSDECLA, LOT_NODEDUCTIONASSIMPAY, LOT_NOSOUMISCRL, LOT_HONOTOUTENCAISSEMENT,  LOT_HONOTOUTENCAISSEMENTPRO, LOT_ECHEANCEASSPRO, LOT_DATEFINDPE, LOT_ETIQUETTECLIMAT,  LOT_ETIQUETTEENERGIE, "
                            + "LOT_MONTANTFIXEHONO, LOT_DATEDISPONIBILITE, LOT_NEPASPROPOSERLOC,  PER_NUM, LOT.TPL_NUM AS TPL_NUM, TPL_LIB, TPL_CORRESPONDANCEWEB, TPL_APPARTEMENT, TPL_POS,  TPL.CTL_NUM AS CTL_NUM, CTL_LIB, "
                            + "LOT_DETAILSCHARGES, LOT_DATEDIAGRNT, LOT_DATEDIAGGAZ,  LOT_AMIANTEVERIFIEE, LOT_DETECTEURFUMEE, CIM_NUM, LOT_MONTANTACOMPTE, LOT_JOURACOMPTE,"
                            + " LOT_MONTANTASSURANCELOCATIVE, LOT_MONTANTFRAISADMINISTRATIFS, LOT_DATELIVRAISON  FROM T_LOT_LOT LOT  JOIN T_TYPELOT_TPL TPL ON LOT.TPL_NUM = TPL.TPL_NUM  JOIN T_CATEGORIELOT_CTL CTL ON TPL.CTL_NUM = CTL.CTL_NUM  "
                            + "WHERE LOT.PER_NUM = ?  AND LOT.LOT_ACTIF = TRUE ");
            pstmt.setInt(1, num);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                perNum = rs.getInt("PER_NUM");
                Lot lot = new Lot();
                lot.setNum(rs.getInt("LOT_NUM"));
                lot.setCode(rs.getString("LOT_CODE"));
                lot.setNumeroCopro(rs.getString("LOT_NUMEROCOPRO"));
                lot.setLocalisationCopro(rs.getString("LOT_LOCALISATIONCOPRO"));
                lot.setSituation(rs.getString("LOT_SITUATION"));
                lot.setSecteur(rs.getString("LOT_SECTEUR"));
                lot.setAdresse1(rs.getString("LOT_ADRESSE1"));
                lot.setAdresse2(rs.getString("LOT_ADRESSE2"));
                lot.setAdresse3(rs.getString("LOT_ADRESSE3"));
                lot.setCP(rs.getString("LOT_CP"));
                lot.setVille(rs.getString("LOT_VILLE"));
                lot.setResidence(DAOFactory.getResidenceDAO().find(rs.getInt("RES_NUM")));
                lot.setPays(rs.getString("LOT_PAYS"));
                lot.setDossier(rs.getString("LOT_DOSSIER"));
                lot.setRemarque(rs.getString("LOT_REMARQUE"));
                lot.setMontantFixeHono(new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTFIXEHONO")));
                lot.setPourcentageHono(new BigDecimalCompta(rs.getBigDecimal("LOT_POURCENTAGEHONO")));
                lot.setPlafondLoyer(new BigDecimalCompta(rs.getBigDecimal("LOT_PLAFONDLOYER")));
                lot.setFraisAgence(new BigDecimalCompta(rs.getBigDecimal("LOT_FRAISAGENCE")));
                lot.setFraisDeVisite(new BigDecimalCompta(rs.getBigDecimal("LOT_FRAISVISITE")));
                lot.setFraisEtatdesLieux(new BigDecimalCompta(rs.getBigDecimal("LOT_FRAISETATSLIEUX")));
                lot.setPnoMontant(new BigDecimalCompta(rs.getBigDecimal("LOT_PNOMONTANT")));
                lot.setDateConstruction(rs.getInt("LOT_DATECONSTRUCTION"));
                lot.setDeductionRevenuFoncier(new BigDecimalCompta(rs.getBigDecimal("LOT_DEDUCTIONREVENUFONCIER")));
                lot.setAnneeTaxeFonciere(rs.getInt("LOT_ANNEETAXEFONCIERE"));
                lot.setDec2044(rs.getBoolean("LOT_DEC2044"));
                lot.setRecapSansDecla(rs.getBoolean("LOT_RECAPSANSDECLA"));
                lot.setNoDeductionAssImpay(rs.getBoolean("LOT_NODEDUCTIONASSIMPAY"));
                lot.setNoSoumisCRL(rs.getBoolean("LOT_NOSOUMISCRL"));
                lot.setHonoPourToutEncaissement(rs.getBoolean("LOT_HONOTOUTENCAISSEMENT"));
                lot.setHonoPourToutEncaissementPro(rs.getBoolean("LOT_HONOTOUTENCAISSEMENTPRO"));
                lot.setEcheanceAssPro(rs.getDate("LOT_ECHEANCEASSPRO").toLocalDate());
                lot.setDateDisponibilite(rs.getDate("LOT_DATEDISPONIBILITE").toLocalDate());
                lot.setDateLivraison(rs.getDate("LOT_DATELIVRAISON").toLocalDate());
                // The empty Proprietaire set here is replaced at the end of the loop body by the
                // owner loaded for perNum.
                lot.setLeProprietaire(proprietaire);
                TypeLot type = new TypeLot();
                type.setNum(rs.getInt("TPL_NUM"));
                type.setLib(rs.getString("TPL_LIB"));
                type.setCorrespondanceWeb(rs.getString("TPL_CORRESPONDANCEWEB"));
                type.setAppartement(rs.getBoolean("TPL_APPARTEMENT"));
                type.setPos(rs.getInt("TPL_Pos"));
                type.setLaCategorieLot(new CategorieLot(rs.getInt("CTL_NUM"), rs.getString("CTL_LIB")));
                lot.setLeTypeLot(type);
                lot.setNePasProposerLoc(rs.getBoolean("LOT_NEPASPROPOSERLOC"));
                if (rs.getDate("LOT_DATEFINDPE") != null) {
                    lot.setDateFinDPE(rs.getDate("LOT_DATEFINDPE").toLocalDate());
                }
                lot.setEtiquetteClimat(rs.getInt("LOT_ETIQUETTECLIMAT"));
                lot.setEtiquetteEnergie(rs.getInt("LOT_ETIQUETTEENERGIE"));
                lot.setDetailsCharges(rs.getString("LOT_DETAILSCHARGES"));
                lot.setDateDiagRNT(rs.getDate("LOT_DATEDIAGRNT").toLocalDate());
                lot.setDateDiagGaz(rs.getDate("LOT_DATEDIAGGAZ").toLocalDate());
                lot.setAmianteVerifiee(rs.getBoolean("LOT_AMIANTEVERIFIEE"));
                lot.setDetecteurFumee(rs.getBoolean("LOT_DETECTEURFUMEE"));

                lot.setCentreDesImpots(DAOFactory.getCentreDesImpotsDAO().find(rs.getInt("CIM_NUM")));
                lot.setMontantAcompte(new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTACOMPTE")));
                lot.setMontantAssuranceLocative(
                        new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTASSURANCELOCATIVE")));
                lot.setMontantFraisAdministratifs(
                        new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTFRAISADMINISTRATIFS")));
                lot.setJourAcompte(rs.getInt("LOT_JOURACOMPTE"));
                lot.setLeProprietaire(DAOFactory.getProprietaireDAO().find(perNum));
                liste.add(lot);
            }
            rs.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Recherche un lot par son code
     * 
     * @param code le code du lot
     * @return l'objet lot correspondant au code en entrée
     */
    @Override
    public Lot find(String code) {
        // Same mapping as find(int), keyed by LOT_CODE instead of LOT_NUM; returns null when no
        // active lot has this code. If several active lots share the code, only the first row
        // returned is used, and no ORDER BY decides which one that is.
        Lot lot = null;
        int perNum = 0;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT LOT_NUM, LOT_NUMEROCOPRO, LOT_SITUATION, LOT_SECTEUR, LOT_LOCALISATIONCOPRO, LOT_ADRESSE1,  LOT_ADRESSE2, LOT_ADRESSE3, LOT_CP, LOT_VILLE, "
                            + "RES_NUM, LOT_PAYS, LOT_DOSSIER,  LOT_REMARQUE, LOT_POURCENTAGEHONO, LOT_PLAFONDLOYER, LOT_FRAISAGENCE, LOT_FRAISVISITE,  "
                            + "LOT_FRAISETATSLIEUX, LOT_PNOMONTANT, LOT_DATECONSTRUCTION, LOT_DEDUCTIONREVENUFONCIER,  LOT_ANNEETAXEFONCIERE, LOT_DEC2044, LOT_RECAPSANSDECLA, LOT_NODEDUCTIONASSIMPAY,  "
                            + "LOT_NOSOUMISCRL, LOT_HONOTOUTENCAISSEMENT, LOT_HONOTOUTENCAISSEMENTPRO, LOT_ECHEANCEASSPRO,  LOT_DATEFINDPE, LOT_ETIQUETTECLIMAT, LOT_ETIQUETTEENERGIE, LOT_MONTANTFIXEHONO, "
                            + " LOT_DATEDISPONIBILITE, LOT_NEPASPROPOSERLOC, PER_NUM, LOT.TPL_NUM AS TPL_NUM, TPL_LIB,  TPL_CORRESPONDANCEWEB, TPL_APPARTEMENT, TPL_POS, TPL.CTL_NUM AS CTL_NUM, CTL_LIB,  LOT_DETAILSCHARGES, "
                            + "LOT_DATEDIAGRNT, LOT_DATEDIAGGAZ, LOT_AMIANTEVERIFIEE, LOT_DETECTEURFUMEE,  CIM_NUM, LOT_MONTANTACOMPTE, LOT_JOURACOMPTE, LOT_MONTANTASSURANCELOCATIVE, LOT_MONTANTFRAISADMINISTRATIFS, LOT_DATELIVRAISON  "
                            + "FROM T_LOT_LOT LOT  JOIN T_TYPELOT_TPL TPL ON LOT.TPL_NUM = TPL.TPL_NUM  JOIN T_CATEGORIELOT_CTL CTL ON TPL.CTL_NUM = CTL.CTL_NUM  WHERE LOT_CODE = ?  AND LOT.LOT_ACTIF = TRUE ");
            pstmt.setString(1, code);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                // The owner number is kept aside for the ProprietaireDAO lookup made after all
                // other fields are set.
                perNum = rs.getInt("PER_NUM");
                lot = new Lot();
                lot.setNum(rs.getInt("LOT_NUM"));
                // The code is taken from the argument, which equals the stored value because the
                // WHERE clause matches it exactly.
                lot.setCode(code);
                lot.setNumeroCopro(rs.getString("LOT_NUMEROCOPRO"));
                lot.setLocalisationCopro(rs.getString("LOT_LOCALISATIONCOPRO"));
                lot.setSituation(rs.getString("LOT_SITUATION"));
                lot.setSecteur(rs.getString("LOT_SECTEUR"));
                lot.setAdresse1(rs.getString("LOT_ADRESSE1"));
                lot.setAdresse2(rs.getString("LOT_ADRESSE2"));
                lot.setAdresse3(rs.getString("LOT_ADRESSE3"));
                lot.setCP(rs.getString("LOT_CP"));
                lot.setResidence(DAOFactory.getResidenceDAO().find(rs.getInt("RES_NUM")));
                lot.setVille(rs.getString("LOT_VILLE"));
                lot.setPays(rs.getString("LOT_PAYS"));
                lot.setDossier(rs.getString("LOT_DOSSIER"));
                lot.setRemarque(rs.getString("LOT_REMARQUE"));
                lot.setMontantFixeHono(new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTFIXEHONO")));
                lot.setPourcentageHono(new BigDecimalCompta(rs.getBigDecimal("LOT_POURCENTAGEHONO")));
                lot.setPlafondLoyer(new BigDecimalCompta(rs.getBigDecimal("LOT_PLAFONDLOYER")));
                lot.setFraisAgence(new BigDecimalCompta(rs.getBigDecimal("LOT_FRAISAGENCE")));
                lot.setFraisDeVisite(new BigDecimalCompta(rs.getBigDecimal("LOT_FRAISVISITE")));
                lot.setFraisEtatdesLieux(new BigDecimalCompta(rs.getBigDecimal("LOT_FRAISETATSLIEUX")));
                lot.setPnoMontant(new BigDecimalCompta(rs.getBigDecimal("LOT_PNOMONTANT")));
                lot.setDateConstruction(rs.getInt("LOT_DATECONSTRUCTION"));
                lot.setDeductionRevenuFoncier(new BigDecimalCompta(rs.getBigDecimal("LOT_DEDUCTIONREVENUFONCIER")));
                lot.setAnneeTaxeFonciere(rs.getInt("LOT_ANNEETAXEFONCIERE"));
                lot.setDec2044(rs.getBoolean("LOT_DEC2044"));
                lot.setRecapSansDecla(rs.getBoolean("LOT_RECAPSANSDECLA"));
                lot.setNoDeductionAssImpay(rs.getBoolean("LOT_NODEDUCTIONASSIMPAY"));
                lot.setNoSoumisCRL(rs.getBoolean("LOT_NOSOUMISCRL"));
                lot.setHonoPourToutEncaissement(rs.getBoolean("LOT_HONOTOUTENCAISSEMENT"));
                lot.setHonoPourToutEncaissementPro(rs.getBoolean("LOT_HONOTOUTENCAISSEMENTPRO"));
                lot.setEcheanceAssPro(rs.getDate("LOT_ECHEANCEASSPRO").toLocalDate());
                lot.setDateDisponibilite(rs.getDate("LOT_DATEDISPONIBILITE").toLocalDate());
                lot.setDateLivraison(rs.getDate("LOT_DATELIVRAISON").toLocalDate());

                TypeLot type = new TypeLot();
                type.setNum(rs.getInt("TPL_NUM"));
                type.setLib(rs.getString("TPL_LIB"));
                type.setCorrespondanceWeb(rs.getString("TPL_CORRESPONDANCEWEB"));
                type.setAppartement(rs.getBoolean("TPL_APPARTEMENT"));
                type.setPos(rs.getInt("TPL_Pos"));
                type.setLaCategorieLot(new CategorieLot(rs.getInt("CTL_NUM"), rs.getString("CTL_LIB")));
                lot.setLeTypeLot(type);
                lot.setNePasProposerLoc(rs.getBoolean("LOT_NEPASPROPOSERLOC"));
                if (rs.getDate("LOT_DATEFINDPE") != null) {
                    lot.setDateFinDPE(rs.getDate("LOT_DATEFINDPE").toLocalDate());
                }
                lot.setEtiquetteClimat(rs.getInt("LOT_ETIQUETTECLIMAT"));
                lot.setEtiquetteEnergie(rs.getInt("LOT_ETIQUETTEENERGIE"));
                lot.setDetailsCharges(rs.getString("LOT_DETAILSCHARGES"));
                lot.setDateDiagRNT(rs.getDate("LOT_DATEDIAGRNT").toLocalDate());
                lot.setDateDiagGaz(rs.getDate("LOT_DATEDIAGGAZ").toLocalDate());
                lot.setAmianteVerifiee(rs.getBoolean("LOT_AMIANTEVERIFIEE"));
                lot.setDetecteurFumee(rs.getBoolean("LOT_DETECTEURFUMEE"));

                lot.setCentreDesImpots(DAOFactory.getCentreDesImpotsDAO().find(rs.getInt("CIM_NUM")));
                lot.setMontantAcompte(new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTACOMPTE")));
                lot.setMontantAssuranceLocative(
                        new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTASSURANCELOCATIVE")));
                lot.setMontantFraisAdministratifs(
                        new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTFRAISADMINISTRATIFS")));
                lot.setJourAcompte(rs.getInt("LOT_JOURACOMPTE"));

                lot.setLeProprietaire(DAOFactory.getProprietaireDAO().find(perNum));

            }
            rs.close();
            pstmt.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return lot;
    }

    /**
     * Récupère le montant de loyer (rubrique 1) de la matrice d'un lot
     * 
     * @param numLot l'identifiant du lot
     * @return le montant du loyer, zéro si aucun n'est trouvé
     */
    public BigDecimalCompta getLoyer(int numLot) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        // Zero is the result when the lot's matrix has no line for rubric 1, and also when the
        // query fails.
        BigDecimalCompta loyer = new BigDecimalCompta(BigDecimal.ZERO);
        try {
            Connection connect = connexionH2.getConnection("metier");
            // Matrix lines are joined to their matrix to reach LOT_NUM and to the rubric table to
            // keep rubric 1 only; the lot number is concatenated as an int. LOT_ACTIF is not
            // checked, so an archived lot still returns its rent, and only the first matching line
            // is read.
            ResultSet rs = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(
                            " SELECT LMA_VALEUR  FROM T_LIGNEMATRICE_LMA LMA  JOIN T_Matrice_MAT MAT ON LMA.MAT_NUM = MAT.MAT_NUM  JOIN T_Rubrique_RUB RUB ON RUB.RUB_NUM = LMA.RUB_NUM  "
                                    + "WHERE RUB.RUB_NUM = 1  AND LOT_NUM = " + numLot);

            if (rs.next()) {
                loyer = new BigDecimalCompta(rs.getBigDecimal("LMA_VALEUR"));
            }
            rs.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return loyer;
    }

    /**
     * Récupère la liste des lots liés à un propriétaire
     * 
     * @param pro l'objet propriétaire pour la recherche des lots
     * @return liste d'objets lot
     */
    public List<Lot> getListeObjBy(Proprietaire pro) {
        // Same mapping as find(int) for the active lots of the given owner, sorted by co-ownership
        // number then by code. The caller's Proprietaire is set on every lot and no owner lookup
        // is made, so the lots carry the owner exactly as the caller passed it.
        List<Lot> liste = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT LOT_NUM,LOT_CODE, LOT_NUMEROCOPRO, LOT_SITUATION, LOT_SECTEUR, LOT_LOCALISATIONCOPRO, LOT_ADRESSE1,  LOT_ADRESSE2, LOT_ADRESSE3, LOT_CP, LOT_VILLE, LOT_PAYS, "
                            + "LOT_DOSSIER, LOT_REMARQUE,  LOT_POURCENTAGEHONO, LOT_PLAFONDLOYER, LOT_FRAISAGENCE, LOT_FRAISVISITE, LOT_FRAISETATSLIEUX,  LOT_PNOMONTANT, LOT_DATECONSTRUCTION, "
                            + "LOT_DEDUCTIONREVENUFONCIER, RES_NUM, LOT_ANNEETAXEFONCIERE,  LOT_DEC2044, LOT_RECAPSANSDECLA, LOT_NODEDUCTIONASSIMPAY, LOT_NOSOUMISCRL, LOT_HONOTOUTENCAISSEMENT,  LOT_HONOTOUTENCAISSEMENTPRO, "
                            + "LOT_ECHEANCEASSPRO, LOT_DATEFINDPE, LOT_ETIQUETTECLIMAT,  LOT_MONTANTFIXEHONO, LOT_DATEDISPONIBILITE, LOT_NEPASPROPOSERLOC, PER_NUM, LOT.TPL_NUM AS TPL_NUM, "
                            + " TPL_LIB, TPL_CORRESPONDANCEWEB, TPL_APPARTEMENT, TPL_POS, TPL.CTL_NUM AS CTL_NUM, CTL_LIB,  LOT_DETAILSCHARGES, LOT_DATEDIAGRNT, LOT_DATEDIAGGAZ, LOT_AMIANTEVERIFIEE, LOT_DETECTEURFUMEE,  CIM_NUM, LOT_MONTANTACOMPTE, LOT_JOURACOMPTE, LOT_MONTANTASSURANCELOCATIVE,  "
                            + "LOT_MONTANTFRAISADMINISTRATIFS, LOT_DATELIVRAISON, LOT_ETIQUETTEENERGIE  FROM T_LOT_LOT LOT  JOIN T_TYPELOT_TPL TPL ON LOT.TPL_NUM = TPL.TPL_NUM  JOIN T_CATEGORIELOT_CTL CTL ON TPL.CTL_NUM = CTL.CTL_NUM  "
                            + "WHERE PER_NUM = ?  AND LOT.LOT_ACTIF = TRUE  ORDER BY LOT_NUMEROCOPRO, LOT_CODE ");

            // A null owner throws here before the query runs, leaving the returned list empty.
            pstmt.setInt(1, pro.getNum());
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                Lot lot = new Lot();
                lot.setNum(rs.getInt("LOT_NUM"));
                lot.setCode(rs.getString("LOT_CODE"));
                lot.setNumeroCopro(rs.getString("LOT_NUMEROCOPRO"));
                lot.setLocalisationCopro(rs.getString("LOT_LOCALISATIONCOPRO"));
                lot.setSituation(rs.getString("LOT_SITUATION"));
                lot.setSecteur(rs.getString("LOT_SECTEUR"));
                lot.setAdresse1(rs.getString("LOT_ADRESSE1"));
                lot.setAdresse2(rs.getString("LOT_ADRESSE2"));
                lot.setAdresse3(rs.getString("LOT_ADRESSE3"));
                lot.setCP(rs.getString("LOT_CP"));
                lot.setVille(rs.getString("LOT_VILLE"));
                lot.setResidence(DAOFactory.getResidenceDAO().find(rs.getInt("RES_NUM")));
                lot.setPays(rs.getString("LOT_PAYS"));
                lot.setDossier(rs.getString("LOT_DOSSIER"));
                lot.setRemarque(rs.getString("LOT_REMARQUE"));
                lot.setMontantFixeHono(new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTFIXEHONO")));
                lot.setPourcentageHono(new BigDecimalCompta(rs.getBigDecimal("LOT_POURCENTAGEHONO")));
                lot.setPlafondLoyer(new BigDecimalCompta(rs.getBigDecimal("LOT_PLAFONDLOYER")));
                lot.setFraisAgence(new BigDecimalCompta(rs.getBigDecimal("LOT_FRAISAGENCE")));
                lot.setFraisDeVisite(new BigDecimalCompta(rs.getBigDecimal("LOT_FRAISVISITE")));
                lot.setFraisEtatdesLieux(new BigDecimalCompta(rs.getBigDecimal("LOT_FRAISETATSLIEUX")));
                lot.setPnoMontant(new BigDecimalCompta(rs.getBigDecimal("LOT_PNOMONTANT")));
                lot.setDateConstruction(rs.getInt("LOT_DATECONSTRUCTION"));
                lot.setDeductionRevenuFoncier(new BigDecimalCompta(rs.getBigDecimal("LOT_DEDUCTIONREVENUFONCIER")));
                lot.setAnneeTaxeFonciere(rs.getInt("LOT_ANNEETAXEFONCIERE"));
                lot.setDec2044(rs.getBoolean("LOT_DEC2044"));
                lot.setRecapSansDecla(rs.getBoolean("LOT_RECAPSANSDECLA"));
                lot.setNoDeductionAssImpay(rs.getBoolean("LOT_NODEDUCTIONASSIMPAY"));
                lot.setNoSoumisCRL(rs.getBoolean("LOT_NOSOUMISCRL"));
                lot.setHonoPourToutEncaissement(rs.getBoolean("LOT_HONOTOUTENCAISSEMENT"));
                lot.setHonoPourToutEncaissementPro(rs.getBoolean("LOT_HONOTOUTENCAISSEMENTPRO"));
                lot.setEcheanceAssPro(rs.getDate("LOT_ECHEANCEASSPRO").toLocalDate());
                lot.setDateDisponibilite(rs.getDate("LOT_DATEDISPONIBILITE").toLocalDate());
                lot.setDateLivraison(rs.getDate("LOT_DATELIVRAISON").toLocalDate());
                lot.setLeProprietaire(pro);
                TypeLot type = new TypeLot();
                type.setNum(rs.getInt("TPL_NUM"));
                type.setLib(rs.getString("TPL_LIB"));
                type.setCorrespondanceWeb(rs.getString("TPL_CORRESPONDANCEWEB"));
                type.setAppartement(rs.getBoolean("TPL_APPARTEMENT"));
                type.setPos(rs.getInt("TPL_Pos"));
                type.setLaCategorieLot(new CategorieLot(rs.getInt("CTL_NUM"), rs.getString("CTL_LIB")));
                lot.setLeTypeLot(type);
                lot.setNePasProposerLoc(rs.getBoolean("LOT_NEPASPROPOSERLOC"));
                if (rs.getDate("LOT_DATEFINDPE") != null) {
                    lot.setDateFinDPE(rs.getDate("LOT_DATEFINDPE").toLocalDate());
                }
                lot.setEtiquetteClimat(rs.getInt("LOT_ETIQUETTECLIMAT"));
                lot.setEtiquetteEnergie(rs.getInt("LOT_ETIQUETTEENERGIE"));
                lot.setDetailsCharges(rs.getString("LOT_DETAILSCHARGES"));
                lot.setDateDiagRNT(rs.getDate("LOT_DATEDIAGRNT").toLocalDate());
                lot.setDateDiagGaz(rs.getDate("LOT_DATEDIAGGAZ").toLocalDate());
                lot.setAmianteVerifiee(rs.getBoolean("LOT_AMIANTEVERIFIEE"));
                lot.setDetecteurFumee(rs.getBoolean("LOT_DETECTEURFUMEE"));

                lot.setCentreDesImpots(DAOFactory.getCentreDesImpotsDAO().find(rs.getInt("CIM_NUM")));
                lot.setMontantAcompte(new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTACOMPTE")));
                lot.setMontantAssuranceLocative(
                        new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTASSURANCELOCATIVE")));
                lot.setMontantFraisAdministratifs(
                        new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTFRAISADMINISTRATIFS")));
                lot.setJourAcompte(rs.getInt("LOT_JOURACOMPTE"));

                liste.add(lot);
            }

            rs.close();
            pstmt.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Récupère la liste d'objets lot vides liés à un propriétaire précis
     * 
     * @param perNum l'identifiant du propriétaire
     * @return liste d'objets lot où seuls les identifiants et noms sont chargés
     *         (pour des listes de type combobox)
     */
    public List<MyIdentifiant> getListeLotVideBy(int perNum) {
        // Lists the lots an owner can put up for a new lease: active lot, active owner person, not
        // flagged to be withheld, and no habitation whose exit date equals UtilForm.DATEMAX. The
        // inner join also requires the lot's PER_NUM in T_PROPRIETAIRE_PRO, and GROUP BY
        // LOT.LOT_NUM makes each lot appear once.
        List<MyIdentifiant> listDATA = new ArrayList<>();
        String perIdSociete = new String();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT LOT.LOT_NUM, LOT.PER_NUM, LOT.LOT_CODE, LOT.LOT_ADRESSE1  FROM T_LOT_LOT LOT  INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = LOT.PER_NUM  "
                            + "INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = PRO.PER_NUM  WHERE LOT.PER_NUM = ?  AND LOT_NEPASPROPOSERLOC = FALSE  "
                            + "AND PER.PER_ACTIF = TRUE  AND LOT.LOT_ACTIF = TRUE  AND LOT.LOT_NUM NOT IN ( SELECT LOT_NUM FROM T_HABITER_HAB WHERE HAB_DATESORTIE = ?  ) "
                            + " GROUP BY LOT.LOT_NUM ");
            pstmt.setInt(1, perNum);
            // Exit dates are compared with UtilForm.DATEMAX exactly, so a habitation with any
            // other exit date, past or future, does not keep the lot off this list; a lot whose
            // tenant leaves next month is still offered.
            pstmt.setDate(2, Date.valueOf(UtilForm.DATEMAX));
            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                int lotNum = rs.getInt("LOT_NUM");
                String code = rs.getString("LOT_CODE");
                rs.getString("LOT_ADRESSE1");

                MyIdentifiant identifiant = new MyIdentifiant();
                identifiant.setLotNum(lotNum);
                identifiant.setPerNum(perNum);
                identifiant.setIdSociete(perIdSociete);
                identifiant.setCode(code);
                // The label is only "N°: " + code, for example "N°: 123401"; perNum is the
                // argument rather than a value read from the row.
                identifiant.setAffichage("N°: " + code);
                listDATA.add(identifiant);

            }
            rs.close();
            pstmt.close();
            connect.close();

        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Récupère la liste des lots qui sont vacants
     * 
     * @return liste d'objets lot
     */
    public List<Lot> getListeLotsVacants() {

        // Builds the vacancy list across all owners from a UNION of two SELECTs ordered by code,
        // then loads each lot's owner, matrix, matrix lines and room and surface figures. UNION
        // removes identical rows, and since no mandate column is selected, several qualifying
        // mandates for one lot collapse into one row.
        List<Lot> listDATA = new ArrayList<>();
        Proprietaire proprietaire = new Proprietaire();
        int perNum = 0;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // First half: active lots of active owners with no tenant link (LOC_CODE IS NULL), not
            // withheld, whose mandate ends today or later; although the mandate table is LEFT
            // JOINed, that condition is false for NULL, so a lot with no mandate is excluded.
            // Second half: each lot's habitation rows at its latest exit date, provided that date
            // is not the literal '2100-01-01', the mandate still runs today and ends on or after
            // the lot's availability date.
            String requeteSQL = " SELECT LOT.LOT_NUM, LOT.PER_NUM, LOT.LOT_CODE, LOC_CODE, LOC.PER_NUM AS LOC_NUM,  PER.PER_NOM, PER.PER_PRENOM, HAB_DATESORTIE,"
                    + " BAI_DATEDEBUT, LOT_NUMEROCOPRO, LOT_SITUATION,  LOT_LOCALISATIONCOPRO, LOT_ADRESSE1, LOT_ADRESSE2, LOT_ADRESSE3, LOT_CP, LOT_VILLE,"
                    + " LOT_PAYS,  LOT_DOSSIER, LOT_REMARQUE, LOT_POURCENTAGEHONO, LOT_PLAFONDLOYER, LOT_FRAISAGENCE, LOT_FRAISVISITE,  LOT_FRAISETATSLIEUX,"
                    + " LOT_PNOMONTANT, LOT_DATECONSTRUCTION, LOT_DEDUCTIONREVENUFONCIER,  LOT_ANNEETAXEFONCIERE, LOT_DEC2044, LOT_RECAPSANSDECLA, "
                    + "LOT_NODEDUCTIONASSIMPAY,  LOT_NOSOUMISCRL, LOT_HONOTOUTENCAISSEMENT, LOT_HONOTOUTENCAISSEMENTPRO, LOT_ECHEANCEASSPRO,  LOT_MONTANTFIXEHONO, "
                    + "LOT_DATEDISPONIBILITE, LOT_NEPASPROPOSERLOC, LOT.TPL_NUM AS TPL_NUM,  TPL_LIB,  TPL_CORRESPONDANCEWEB, TPL_APPARTEMENT, TPL_POS, TPL.CTL_NUM AS CTL_NUM,"
                    + " CTL_LIB, LOT_SITUATION  FROM T_LOT_LOT LOT  LEFT JOIN T_MANDAT_MAN MAN ON MAN.LOT_NUM = LOT.LOT_NUM  INNER  JOIN T_TYPELOT_TPL TPL ON LOT.TPL_NUM = TPL.TPL_NUM "
                    + " INNER JOIN T_CATEGORIELOT_CTL CTL ON TPL.CTL_NUM = CTL.CTL_NUM  INNER JOIN T_PERSONNE_PER PERPRO ON PERPRO.PER_NUM = LOT.PER_NUM  "
                    + "LEFT JOIN T_HABITER_HAB HAB ON LOT.LOT_NUM = HAB.LOT_NUM  LEFT JOIN T_LOCATAIRE_LOC LOC ON HAB.PER_NUM = LOC.PER_NUM  "
                    + "LEFT JOIN T_PERSONNE_PER PER ON LOC.PER_NUM = PER.PER_NUM  LEFT JOIN T_BAIL_BAI BAI ON BAI.BAI_NUM = HAB.BAI_NUM  "
                    + "WHERE PERPRO.PER_ACTIF IS TRUE  AND LOT.LOT_ACTIF = TRUE  AND LOC_CODE IS NULL"
                    + "  AND MAN_DATEFINMANDAT >= CURRENT_DATE  AND LOT_NEPASPROPOSERLOC = FALSE  "
                    + "UNION  SELECT LOT.LOT_NUM, LOT.PER_NUM, LOT.LOT_CODE, LOC_CODE, LOC.PER_NUM AS LOC_NUM, PER.PER_NOM,  PER.PER_PRENOM, HAB_DATESORTIE, BAI_DATEDEBUT,"
                    + " LOT_NUMEROCOPRO, LOT_SITUATION, LOT_LOCALISATIONCOPRO,  LOT_ADRESSE1, LOT_ADRESSE2, LOT_ADRESSE3, LOT_CP, LOT_VILLE, LOT_PAYS, LOT_DOSSIER,"
                    + " LOT_REMARQUE,  LOT_POURCENTAGEHONO, LOT_PLAFONDLOYER, LOT_FRAISAGENCE, LOT_FRAISVISITE, LOT_FRAISETATSLIEUX,  LOT_PNOMONTANT, "
                    + "LOT_DATECONSTRUCTION, LOT_DEDUCTIONREVENUFONCIER, LOT_ANNEETAXEFONCIERE, LOT_DEC2044,  LOT_RECAPSANSDECLA, LOT_NODEDUCTIONASSIMPAY, "
                    + "LOT_NOSOUMISCRL, LOT_HONOTOUTENCAISSEMENT,  LOT_HONOTOUTENCAISSEMENTPRO, LOT_ECHEANCEASSPRO, LOT_MONTANTFIXEHONO, LOT_DATEDISPONIBILITE,  "
                    + "LOT_NEPASPROPOSERLOC, LOT.TPL_NUM AS TPL_NUM, TPL_LIB, TPL_CORRESPONDANCEWEB, TPL_APPARTEMENT,  TPL_POS, TPL.CTL_NUM AS CTL_NUM, CTL_LIB, LOT_SITUATION "
                    + " FROM T_LOT_LOT LOT  LEFT JOIN T_MANDAT_MAN MAN ON MAN.LOT_NUM = LOT.LOT_NUM  INNER JOIN T_TYPELOT_TPL TPL ON LOT.TPL_NUM = TPL.TPL_NUM"
                    + "  INNER JOIN T_CATEGORIELOT_CTL CTL ON TPL.CTL_NUM = CTL.CTL_NUM  INNER JOIN T_PERSONNE_PER PERPRO ON PERPRO.PER_NUM = LOT.PER_NUM "
                    + " INNER JOIN T_HABITER_HAB HAB ON LOT.LOT_NUM = HAB.LOT_NUM  INNER JOIN T_LOCATAIRE_LOC LOC ON HAB.PER_NUM = LOC.PER_NUM "
                    + " INNER JOIN T_PERSONNE_PER PER ON LOC.PER_NUM = PER.PER_NUM  INNER JOIN T_BAIL_BAI BAI ON BAI.BAI_NUM = HAB.BAI_NUM "
                    + " INNER JOIN ( "
                    + " SELECT MAX(HAB_DATESORTIE) AS date, LOT_NUM "
                    + " FROM T_HABITER_HAB HAB  GROUP BY LOT_NUM "
                    + " ) REQ ON REQ.DATE = HAB.HAB_DATESORTIE"
                    + "  AND REQ.LOT_NUM = LOT.LOT_NUM "
                    + " WHERE PERPRO.PER_ACTIF IS TRUE"
                    + "  AND LOT.LOT_ACTIF = TRUE"
                    + "  AND HAB_DATESORTIE <> '2100-01-01'"
                    + "  AND MAN_DATEFINMANDAT >= CURRENT_DATE"
                    + "  AND MAN_DATEFINMANDAT >= LOT_DATEDISPONIBILITE"
                    + "  AND LOT_NEPASPROPOSERLOC = FALSE"
                    + " ORDER BY LOT_CODE ";

            PreparedStatement pstmt = connect.prepareStatement(requeteSQL);

            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                // The owner number is captured so the placeholder owner passed to the constructor
                // can be replaced below.
                perNum = rs.getInt("PER_NUM");
                // The constructor receives the placeholder owner and a TypeLot with its
                // CategorieLot built from joined columns; fields it does not take, such as
                // residence, DPE and diagnostic dates, stay at the Lot's defaults in this list.
                Lot lot = new Lot(rs.getInt("LOT_NUM"), rs.getString("LOT_CODE"),
                        rs.getString("LOT_NUMEROCOPRO"), rs.getString("LOT_LOCALISATIONCOPRO"),
                        rs.getString("LOT_SITUATION"), rs.getString("LOT_SITUATION"), rs.getString("LOT_ADRESSE1"),
                        rs.getString("LOT_ADRESSE2"), rs.getString("LOT_ADRESSE3"), rs.getString("LOT_CP"),
                        rs.getString("LOT_VILLE"), rs.getString("LOT_PAYS"), rs.getString("LOT_DOSSIER"),
                        rs.getString("LOT_REMARQUE"), new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTFIXEHONO")),
                        new BigDecimalCompta(rs.getBigDecimal("LOT_POURCENTAGEHONO")),
                        new BigDecimalCompta(rs.getBigDecimal("LOT_PLAFONDLOYER")),
                        new BigDecimalCompta(rs.getBigDecimal("LOT_FRAISAGENCE")),
                        new BigDecimalCompta(rs.getBigDecimal("LOT_FRAISVISITE")),
                        new BigDecimalCompta(rs.getBigDecimal("LOT_FRAISETATSLIEUX")),
                        new BigDecimalCompta(rs.getBigDecimal("LOT_PNOMONTANT")),
                        rs.getInt("LOT_DATECONSTRUCTION"),
                        new BigDecimalCompta(rs.getBigDecimal("LOT_DEDUCTIONREVENUFONCIER")),
                        rs.getInt("LOT_ANNEETAXEFONCIERE"),
                        rs.getBoolean("LOT_DEC2044"),
                        rs.getBoolean("LOT_RECAPSANSDECLA"),
                        rs.getBoolean("LOT_NODEDUCTIONASSIMPAY"),
                        rs.getBoolean("LOT_NOSOUMISCRL"),
                        rs.getBoolean("LOT_HONOTOUTENCAISSEMENT"),
                        rs.getBoolean("LOT_HONOTOUTENCAISSEMENTPRO"),
                        rs.getDate("LOT_ECHEANCEASSPRO").toLocalDate(),
                        rs.getDate("LOT_DATEDISPONIBILITE").toLocalDate(),
                        proprietaire,
                        new TypeLot(rs.getInt("TPL_NUM"), rs.getString("TPL_LIB"),
                                rs.getString("TPL_CORRESPONDANCEWEB"), rs.getBoolean("TPL_APPARTEMENT"),
                                rs.getInt("TPL_Pos"),
                                new CategorieLot(rs.getInt("CTL_NUM"), rs.getString("CTL_LIB"))),
                        rs.getBoolean("LOT_NEPASPROPOSERLOC"));

                lot.setLeProprietaire(DAOFactory.getProprietaireDAO().find(perNum));
                // MatriceDAO.find must return a matrix here, since its lines are set on it right
                // after; a null would throw, end the scan and leave only the lots already added.
                Matrice matrice = DAOFactory.getMatriceDAO().find(lot);
                lot.setLaMatrice(matrice);
                // The matrix is attached to the lot before its lines are loaded; both steps act on
                // the same object, so the lot sees the lines either way.
                matrice.setLesLignesMatrice(DAOFactory.getLigneMatriceDAO().getListeLigneMatriceBy(matrice));
                // getNbPiecesEtSurface is called with the fully assembled lot; any return value is
                // not used here.
                DAOFactory.getLigneDescriptionDAO().getNbPiecesEtSurface(lot);

                listDATA.add(lot);

            }
            rs.close();
            pstmt.close();
            connect.close();

        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Récupère la liste des lots vacants liés à un propriétaire spécifié
     * 
     * @param num l'identifiant du propriétaire
     * @return liste d'objets lot vacants
     */
    public List<Lot> getListeLotsVacantsBy(int num) {

        // Same two-part query as getListeLotsVacants, with LOT.PER_NUM = num added to both halves
        // and RES_NUM added to the select list so each lot's residence can be loaded; num is
        // concatenated as an int.
        List<Lot> listDATA = new ArrayList<>();
        Proprietaire proprietaire = new Proprietaire();
        int perNum = 0;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            String requeteSQL = " SELECT LOT.LOT_NUM, LOT.PER_NUM, LOT.LOT_CODE, LOC_CODE, LOC.PER_NUM AS LOC_NUM,  PER.PER_NOM, PER.PER_PRENOM, HAB_DATESORTIE,"
                    + " BAI_DATEDEBUT, LOT_NUMEROCOPRO, LOT_SITUATION,  LOT_LOCALISATIONCOPRO, LOT_ADRESSE1, LOT_ADRESSE2, LOT_ADRESSE3, LOT_CP, LOT_VILLE,"
                    + " LOT_PAYS,  LOT_DOSSIER, LOT_REMARQUE, LOT_POURCENTAGEHONO, LOT_PLAFONDLOYER, LOT_FRAISAGENCE, LOT_FRAISVISITE,  LOT_FRAISETATSLIEUX,"
                    + " LOT_PNOMONTANT, LOT_DATECONSTRUCTION, LOT_DEDUCTIONREVENUFONCIER,  LOT_ANNEETAXEFONCIERE, LOT_DEC2044, LOT_RECAPSANSDECLA, "
                    + "LOT_NODEDUCTIONASSIMPAY,  LOT_NOSOUMISCRL, LOT_HONOTOUTENCAISSEMENT, LOT_HONOTOUTENCAISSEMENTPRO, LOT_ECHEANCEASSPRO,  LOT_MONTANTFIXEHONO, "
                    + "LOT_DATEDISPONIBILITE, LOT_NEPASPROPOSERLOC, RES_NUM, LOT.TPL_NUM AS TPL_NUM,  TPL_LIB,  TPL_CORRESPONDANCEWEB, TPL_APPARTEMENT, TPL_POS, TPL.CTL_NUM AS CTL_NUM,"
                    + " CTL_LIB, LOT_SITUATION  FROM T_LOT_LOT LOT  LEFT JOIN T_MANDAT_MAN MAN ON MAN.LOT_NUM = LOT.LOT_NUM  INNER JOIN T_TYPELOT_TPL TPL ON LOT.TPL_NUM = TPL.TPL_NUM "
                    + " INNER JOIN T_CATEGORIELOT_CTL CTL ON TPL.CTL_NUM = CTL.CTL_NUM  INNER JOIN T_PERSONNE_PER PERPRO ON PERPRO.PER_NUM = LOT.PER_NUM  "
                    + "LEFT JOIN T_HABITER_HAB HAB ON LOT.LOT_NUM = HAB.LOT_NUM  LEFT JOIN T_LOCATAIRE_LOC LOC ON HAB.PER_NUM = LOC.PER_NUM  "
                    + "LEFT JOIN T_PERSONNE_PER PER ON LOC.PER_NUM = PER.PER_NUM  LEFT JOIN T_BAIL_BAI BAI ON BAI.BAI_NUM = HAB.BAI_NUM  "
                    + "WHERE PERPRO.PER_ACTIF IS TRUE  AND LOT.LOT_ACTIF = TRUE  AND LOT.PER_NUM = " + num
                    + " AND LOC_CODE IS NULL"
                    + "  AND MAN_DATEFINMANDAT >= CURRENT_DATE  AND LOT_NEPASPROPOSERLOC = FALSE  "
                    + "UNION  SELECT LOT.LOT_NUM, LOT.PER_NUM, LOT.LOT_CODE, LOC_CODE, LOC.PER_NUM AS LOC_NUM, PER.PER_NOM,  PER.PER_PRENOM, HAB_DATESORTIE, BAI_DATEDEBUT,"
                    + " LOT_NUMEROCOPRO, LOT_SITUATION, LOT_LOCALISATIONCOPRO,  LOT_ADRESSE1, LOT_ADRESSE2, LOT_ADRESSE3, LOT_CP, LOT_VILLE, LOT_PAYS, LOT_DOSSIER,"
                    + " LOT_REMARQUE,  LOT_POURCENTAGEHONO, LOT_PLAFONDLOYER, LOT_FRAISAGENCE, LOT_FRAISVISITE, LOT_FRAISETATSLIEUX,  LOT_PNOMONTANT, "
                    + "LOT_DATECONSTRUCTION, LOT_DEDUCTIONREVENUFONCIER, LOT_ANNEETAXEFONCIERE, LOT_DEC2044,  LOT_RECAPSANSDECLA, LOT_NODEDUCTIONASSIMPAY, "
                    + "LOT_NOSOUMISCRL, LOT_HONOTOUTENCAISSEMENT,  LOT_HONOTOUTENCAISSEMENTPRO, LOT_ECHEANCEASSPRO, LOT_MONTANTFIXEHONO, LOT_DATEDISPONIBILITE,  "
                    + "LOT_NEPASPROPOSERLOC, RES_NUM, LOT.TPL_NUM AS TPL_NUM, TPL_LIB, TPL_CORRESPONDANCEWEB,  TPL_APPARTEMENT, TPL_POS, TPL.CTL_NUM AS CTL_NUM, CTL_LIB, LOT_SITUATION "
                    + " FROM T_LOT_LOT LOT  LEFT JOIN T_MANDAT_MAN MAN ON MAN.LOT_NUM = LOT.LOT_NUM  INNER JOIN T_TYPELOT_TPL TPL ON LOT.TPL_NUM = TPL.TPL_NUM"
                    + "  INNER JOIN T_CATEGORIELOT_CTL CTL ON TPL.CTL_NUM = CTL.CTL_NUM  INNER JOIN T_PERSONNE_PER PERPRO ON PERPRO.PER_NUM = LOT.PER_NUM "
                    + " INNER JOIN T_HABITER_HAB HAB ON LOT.LOT_NUM=HAB.LOT_NUM  INNER JOIN T_LOCATAIRE_LOC LOC ON HAB.PER_NUM=LOC.PER_NUM"
                    + "  INNER JOIN T_PERSONNE_PER PER ON LOC.PER_NUM=PER.PER_NUM  INNER JOIN T_BAIL_BAI BAI ON BAI.BAI_NUM=HAB.BAI_NUM "
                    + " INNER JOIN ( "
                    + " SELECT MAX(HAB_DATESORTIE) AS date, LOT_NUM "
                    + " FROM T_HABITER_HAB HAB "
                    + " GROUP BY LOT_NUM ) REQ ON REQ.date = HAB.HAB_DATESORTIE"
                    + "  AND REQ.LOT_NUM = LOT.LOT_NUM "
                    + " WHERE PERPRO.PER_ACTIF IS TRUE"
                    + "  AND LOT.LOT_ACTIF = TRUE"
                    + "  AND HAB_DATESORTIE <> '2100-01-01'"
                    + "  AND MAN_DATEFINMANDAT >= CURRENT_DATE"
                    + "  AND MAN_DATEFINMANDAT >= LOT_DATEDISPONIBILITE"
                    + "  AND LOT_NEPASPROPOSERLOC = FALSE AND LOT.PER_NUM = "
                    + num
                    + " ORDER BY LOT_CODE ";

            PreparedStatement pstmt = connect.prepareStatement(requeteSQL);

            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                // As in the all-owner list, the owner number from the row drives the owner lookup
                // after construction.
                perNum = rs.getInt("PER_NUM");
                Lot lot = new Lot(rs.getInt("LOT_NUM"), rs.getString("LOT_CODE"),
                        rs.getString("LOT_NUMEROCOPRO"), rs.getString("LOT_LOCALISATIONCOPRO"),
                        rs.getString("LOT_SITUATION"), rs.getString("LOT_SITUATION"), rs.getString("LOT_ADRESSE1"),
                        rs.getString("LOT_ADRESSE2"), rs.getString("LOT_ADRESSE3"), rs.getString("LOT_CP"),
                        rs.getString("LOT_VILLE"), rs.getString("LOT_PAYS"), rs.getString("LOT_DOSSIER"),
                        rs.getString("LOT_REMARQUE"), new BigDecimalCompta(rs.getBigDecimal("LOT_MONTANTFIXEHONO")),
                        new BigDecimalCompta(rs.getBigDecimal("LOT_POURCENTAGEHONO")),
                        new BigDecimalCompta(rs.getBigDecimal("LOT_PLAFONDLOYER")),
                        new BigDecimalCompta(rs.getBigDecimal("LOT_FRAISAGENCE")),
                        new BigDecimalCompta(rs.getBigDecimal("LOT_FRAISVISITE")),
                        new BigDecimalCompta(rs.getBigDecimal("LOT_FRAISETATSLIEUX")),
                        new BigDecimalCompta(rs.getBigDecimal("LOT_PNOMONTANT")),
                        rs.getInt("LOT_DATECONSTRUCTION"),
                        new BigDecimalCompta(rs.getBigDecimal("LOT_DEDUCTIONREVENUFONCIER")),
                        rs.getInt("LOT_ANNEETAXEFONCIERE"),
                        rs.getBoolean("LOT_DEC2044"),
                        rs.getBoolean("LOT_RECAPSANSDECLA"),
                        rs.getBoolean("LOT_NODEDUCTIONASSIMPAY"),
                        rs.getBoolean("LOT_NOSOUMISCRL"),
                        rs.getBoolean("LOT_HONOTOUTENCAISSEMENT"),
                        rs.getBoolean("LOT_HONOTOUTENCAISSEMENTPRO"),
                        rs.getDate("LOT_ECHEANCEASSPRO").toLocalDate(),
                        rs.getDate("LOT_DATEDISPONIBILITE").toLocalDate(),
                        proprietaire,
                        new TypeLot(rs.getInt("TPL_NUM"), rs.getString("TPL_LIB"),
                                rs.getString("TPL_CORRESPONDANCEWEB"), rs.getBoolean("TPL_APPARTEMENT"),
                                rs.getInt("TPL_Pos"),
                                new CategorieLot(rs.getInt("CTL_NUM"), rs.getString("CTL_LIB"))),
                        rs.getBoolean("LOT_NEPASPROPOSERLOC"));

                // Only this per-owner variant loads the residence; lots from getListeLotsVacants
                // keep the constructor's default.
                lot.setResidence(DAOFactory.getResidenceDAO().find(rs.getInt("RES_NUM")));
                lot.setLeProprietaire(DAOFactory.getProprietaireDAO().find(perNum));
                Matrice matrice = DAOFactory.getMatriceDAO().find(lot);
                lot.setLaMatrice(matrice);
                matrice.setLesLignesMatrice(DAOFactory.getLigneMatriceDAO().getListeLigneMatriceBy(matrice));
                DAOFactory.getLigneDescriptionDAO().getNbPiecesEtSurface(lot);

                listDATA.add(lot);

            }
            rs.close();
            pstmt.close();
            connect.close();

        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Vérifie si un lot construit avant l'année donnée possède, pour la
     * description donnée, la valeur de case à cocher attendue, avec un bail
     * éventuellement filtré par type de bail
     * 
     * @param lot         le lot à vérifier
     * @param annee       l'année de construction limite (exclue)
     * @param typeBail    le type de bail, ou null pour ne pas filtrer
     * @param description la description concernée
     * @param value       la valeur attendue de la case à cocher
     * @return true si le lot correspond
     */
    public Boolean isLotOkPourCasesACocher(Lot lot, Integer annee, TypeBail typeBail, Description description,
            Boolean value) {
        // Answers whether this lot has at least one combination of habitation, lease, lease type
        // and description line that meets every condition. Because all joins are inner, a lot with
        // no habitation or no lease never matches, even when its description line does.
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            String sql = " SELECT LOT.LOT_NUM  FROM T_LOT_LOT LOT  "
                    + "INNER JOIN T_HABITER_HAB HAB ON HAB.LOT_NUM = LOT.LOT_NUM  "
                    + "INNER JOIN T_BAIL_BAI BAI ON BAI.BAI_NUM = HAB.BAI_NUM  "
                    + "INNER JOIN T_TYPEBAIL_TPB TPB ON TPB.TPB_NUM = BAI.TPB_NUM  "
                    + "INNER JOIN T_LIGNEDESCRIPTION_LDE LDE ON LDE.LOT_NUM = LOT.LOT_NUM  "
                    + "WHERE DES_NUM = ?  AND LOT.LOT_ACTIF = TRUE  AND LOT_DATECONSTRUCTION < ?  "
                    + "AND LDE_VALEUR = ?  AND LOT.LOT_NUM = ? ";
            // The lease-type filter is appended only when a type is given and then uses a fifth
            // parameter; the base string ends with a space, so the concatenation stays valid SQL.
            if (typeBail != null) {
                sql = sql + "AND TPB.TPB_NUM=?";
            }
            PreparedStatement pstmt = connect.prepareStatement(sql);
            pstmt.setInt(1, description.getNum());
            // The limit year is exclusive: with annee N, only lots built in year N-1 or earlier
            // match. A null annee throws on unboxing, and the method then returns false.
            pstmt.setInt(2, annee);
            // Boolean.toString yields "true" or "false", compared as text with LDE_VALEUR, so the
            // description line must hold exactly that lowercase word.
            pstmt.setString(3, value.toString());
            pstmt.setInt(4, lot.getNum());
            if (typeBail != null) {
                pstmt.setInt(5, typeBail.getNum());
            }
            ResultSet rs = pstmt.executeQuery();
            // The first matching row is enough to return true; no match, or a failure, leads to
            // false.
            if (rs.next() && rs.getInt("LOT_NUM") != 0) {
                return true;
            }
            rs.close();
            pstmt.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return false;
    }

    /**
     * Récupère la liste d'affichage des lots liés à un propriétaire, avec leur
     * locataire actuel s'il y en a un
     * 
     * @param obj l'objet propriétaire
     * @return liste d'objets lot concis
     */
    public List<MyIdentifiant> getListeLotWithLocataireByProprietaire(Proprietaire obj) {
        // Produces one entry per pair of lot and tenant kept by the GROUP BY. A lot with no
        // habitation appears without a tenant; a lot with a current habitation (exit today or
        // later, lease started today or earlier, tenant person active) appears once per such
        // tenant. A lot whose habitations are all past, all future or tied to an inactive person
        // produces no row.
        List<MyIdentifiant> liste = new ArrayList<>();

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {

            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT LOT.LOT_NUM, LOT.LOT_CODE, LOT_CP, LOT_VILLE,  LOT.LOT_ADRESSE1, PER_NOM, PER_PRENOM, LOC_CODE, HAB.PER_NUM  "
                            + "FROM T_LOT_LOT LOT  "
                            + "LEFT JOIN T_HABITER_HAB HAB ON HAB.LOT_NUM = LOT.LOT_NUM  "
                            + "LEFT JOIN T_BAIL_BAI BAI ON BAI.BAI_NUM = HAB.BAI_NUM  "
                            + "LEFT JOIN T_LOCATAIRE_LOC LOC ON HAB.PER_NUM = LOC.PER_NUM  "
                            + "LEFT JOIN T_PERSONNE_PER PER ON PER.PER_NUM = LOC.PER_NUM  "
                            + "WHERE  LOT.PER_NUM = ?  AND LOT.LOT_ACTIF = TRUE  "
                            + "AND (  (HAB_DATESORTIE >= CURRENT_DATE  "
                            + "AND BAI_DATEDEBUT <= CURRENT_DATE  "
                            + "AND PER.PER_ACTIF = TRUE  )  "
                            + "OR HAB_DATESORTIE IS NULL ) GROUP BY LOT.LOT_NUM, LOC.PER_NUM "
                            + " ORDER BY LOT_CODE ");

            // A null owner throws before the query and the list comes back empty.
            pstmt.setInt(1, obj.getNum());

            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {

                MyIdentifiant ident = new MyIdentifiant();
                ident.setLotNum(rs.getInt("LOT_NUM"));
                String affichage = "N°: " + rs.getString("LOT_CODE");
                affichage += " - " + rs.getString("LOT_CP");
                affichage += " " + rs.getString("LOT_VILLE");

                // HAB.PER_NUM is NULL for a lot without habitation and getInt turns that into 0,
                // so 0 means no tenant part is added to the label.
                int perNum = rs.getInt("PER_NUM");

                // With a tenant, the label reads "N°: 123401 - <cp> <ville> / <tenant code> -
                // <last name> <first name>"; without one it stops after the city.
                if (perNum != 0) {
                    affichage += " / " + rs.getString("LOC_CODE");
                    affichage += " - " + rs.getString("PER_NOM");
                    affichage += " " + rs.getString("PER_PRENOM");
                }
                ident.setAffichage(affichage);

                liste.add(ident);
            }

            rs.close();
            pstmt.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Dans la bdd, détermine si à la date spécifiée le lot est occupé
     * 
     * @param lotNum        l'identifiant du lot
     * @param dateDebutBail la date de début du bail
     * @return true si le lot est occupé
     */
    public boolean isLotOccupe(int lotNum, LocalDate dateDebutBail) {
        // A lot counts as occupied when its availability date is strictly after the given start
        // date: availability the day after the start gives true, availability on the start date
        // itself gives false. An unknown or archived lot returns false.
        ConnexionH2 connexionH2 = new ConnexionH2();
        boolean isOccupe = false;
        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT PER_NUM  FROM T_LOT_LOT  WHERE LOT_NUM = ?  AND LOT_DATEDISPONIBILITE > ?  AND LOT_ACTIF = TRUE ");
            pstmt.setInt(1, lotNum);
            // A null start date throws in Date.valueOf, and the method then returns false.
            pstmt.setDate(2, Date.valueOf(dateDebutBail));
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                isOccupe = true;
            }
            rs.close();
            pstmt.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return isOccupe;
    }

    /**
     * Passe la date de disponibilité du lot à la date maximale pour le marquer
     * comme occupé
     * 
     * @param obj l'objet lot à modifier à l'occupation
     */
    public void setLotOccupe(Lot obj) {
        // Marks a lot as taken by pushing its availability date to UtilForm.DATEMAX, after which
        // isLotOccupe returns true for any start date earlier than DATEMAX; setDateDispo sets a
        // real date again. Only an active lot is changed.
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement(
                    " UPDATE T_LOT_LOT  SET LOT_DATEDISPONIBILITE = ?  WHERE LOT_NUM = ?  AND LOT_ACTIF = TRUE ",
                    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            pstmt.setDate(1, Date.valueOf(UtilForm.DATEMAX));
            pstmt.setInt(2, obj.getNum());

            pstmt.executeUpdate();
            pstmt.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Attribue une date spécifique comme date de disponibilité du lot.
     * 
     * @param dateDispo la prochaine date de disponibilité pour le lot
     * @param numLot    l'identifiant du lot
     */
    public void setDateDispo(LocalDate dateDispo, int numLot) {
        // General form of setLotOccupe: passing UtilForm.DATEMAX gives the same result. A null
        // date throws in Date.valueOf, and the row is left unchanged.
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement(
                    " UPDATE T_LOT_LOT  SET LOT_DATEDISPONIBILITE = ?  WHERE LOT_NUM = ?  AND LOT_ACTIF = TRUE ",
                    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

            pstmt.setDate(1, Date.valueOf(dateDispo));
            pstmt.setInt(2, numLot);

            pstmt.executeUpdate();
            pstmt.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Récupère le nombre total de lots existants et actifs pour tous les
     * propriétaires.
     * 
     * @return nombre de lots dans la base de données
     */
    public int getNbLots() {
        // Counts active lots whose owner has a row in T_PROPRIETAIRE_PRO and an active person row;
        // returns 0 when the query fails.
        int nbLots = 0;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            ResultSet rs = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(" SELECT COUNT(*) AS NbLots  FROM T_LOT_LOT LOT  "
                            + "INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = LOT.PER_NUM  "
                            + "INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = PRO.PER_NUM  "
                            + "WHERE PER.PER_ACTIF = TRUE  AND LOT.LOT_ACTIF = TRUE ");

            if (rs.next()) {

                nbLots = rs.getInt("NbLots");

            }
            rs.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
        return nbLots;
    }

    /*
     * Pour chaque lot actif d'un propriétaire actif, définit le dossier du lot
     * comme le dossier du propriétaire suivi du code du lot
     */
    public void updateDossier() {
        // Recomputes LOT_DOSSIER in bulk for the active lots of active owners, issuing one UPDATE
        // per lot on the same connection while the select is still being read. It overwrites any
        // folder set earlier through create or update.
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT PER_DOSSIER, LOT_CODE, LOT_NUM  FROM T_PERSONNE_PER PER  "
                            + "INNER JOIN T_PROPRIETAIRE_PRO PRO ON PER.PER_NUM = PRO.PER_NUM  "
                            + "INNER JOIN T_LOT_LOT LOT ON LOT.PER_NUM = PRO.PER_NUM  "
                            + "WHERE PER_ACTIF = TRUE  AND LOT.LOT_ACTIF = TRUE ");

            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                Lot lot = new Lot();
                lot.setNum(rs.getInt("LOT_NUM"));
                lot.setCode(rs.getString("LOT_CODE"));

                String dossier = rs.getString("PER_DOSSIER");
                // The separator is the platform's File.separator, so owner folder "D" and code
                // "123401" give "D/123401" where it is "/" and "D\123401" on Windows.
                dossier = dossier + File.separator + lot.getCode();
                lot.setDossier(dossier);

                // mise à jour du dossier du lot dans la base
                PreparedStatement pstmt2 = connect.prepareStatement(
                        " UPDATE T_LOT_LOT  SET LOT_DOSSIER = ?  WHERE LOT_NUM = ?  AND LOT_ACTIF = TRUE ");

                pstmt2.setString(1, lot.getDossier());
                pstmt2.setInt(2, lot.getNum());
                pstmt2.executeUpdate();
                pstmt2.close();
            }
            rs.close();
            pstmt.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Prend un identifiant de lot et récupère la surface en m² avec sa valeur
     * 
     * @param lotNum identifiant du lot
     * @return surface en m² du lot sous la forme "X m²"
     */
    public String getSurfaceLot(int lotNum) {
        // Reads the value of description 2 for the lot as text and appends " m²", so a stored "45"
        // becomes "45 m²"; only the first matching line is used, and the empty string is returned
        // when there is none or the query fails.
        String surface = "";

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT LDE_VALEUR  FROM T_LOT_LOT LOT  INNER JOIN T_LIGNEDESCRIPTION_LDE LDE ON LDE.LOT_NUM = LOT.LOT_NUM  WHERE LOT.LOT_NUM = ?  AND DES_NUM = "
                            + 2);

            pstmt.setInt(1, lotNum);

            ResultSet rs = pstmt.executeQuery();

            if (rs.next()) {
                surface = rs.getString("LDE_VALEUR") + " m²";
            }
            rs.close();
            connect.close();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        } finally {
            connexionH2.closeConnection();
        }

        return surface;
    }

    /**
     * Donne le nombre de lots sous mandat à une date donnée
     * 
     * @param date la date de référence
     * @return le total de lot
     */
    public int lotDate(LocalDate date) {
        // Starts at -1, and since COUNT always returns one row, -1 comes back only when the query
        // fails.
        int nombre = -1;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // COUNT(LOT.LOT_NUM) counts mandate rows, not distinct lots, so a lot with two
            // mandates both running on the date counts twice; owner activity is not checked.
            PreparedStatement pstmt = connect
                    .prepareStatement(
                            " SELECT COUNT(LOT.LOT_NUM) AS Nombre FROM T_LOT_LOT LOT  "
                                    + "INNER JOIN T_MANDAT_MAN MAN ON MAN.LOT_NUM = LOT.LOT_NUM  "
                                    + "WHERE MAN_DATEFINMANDAT > ?  AND MAN_DATESIGNATURE < ?  AND LOT_ACTIF = TRUE ");
            pstmt.setDate(1, Date.valueOf(date));
            // For DATE columns, signed before the next day means signed on the date or earlier,
            // while the end must be strictly after the date: a mandate signed on the date counts,
            // one ending on the date does not.
            pstmt.setDate(2, Date.valueOf(date.plusDays(+1)));

            ResultSet result = pstmt.executeQuery();
            if (result.next()) {
                nombre = result.getInt("Nombre");
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return nombre;
    }

    /**
     * Part of the DAO contract but not supported: any call throws UnsupportedOperationException,
     * so callers use getListeBy, getListeLotVideBy or getListeLotWithLocataireByProprietaire for
     * identifier lists.
     */
    @Override
    public List<MyIdentifiant> getListe() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");

    }

}
