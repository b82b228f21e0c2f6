/*
 * Saves a reddition and its sub-records in a fixed parent-to-child order: the header row first,
 * then one detail row per detail, then each detail's lines and accounting lines. Each insert reads
 * back its generated key and stores it on the in-memory object. The children take their foreign
 * key from that stored number, so a parent must be numbered before its children are written.
 * Failures are reported through ExceptionManager instead of being thrown, and a failed row only
 * skips its own descendants. Only creation is implemented.
 */
package fr.evlanex.gestion.reddition;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

/**
 * Instances hold no state; each method builds its own ConnexionH2, so one DAO can be reused for
 * several redditions.
 */
public class RedditionDAO implements DAO<RedditionOld> {

    /**
     * Inserts the header row, then writes the details. If anything fails before the key is read,
     * the error is shown and obj comes back with no children written and its number unchanged.
     */
    @Override
    public RedditionOld create(RedditionOld obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            // Every insert in this class goes to the database the connection calls Metier; only
            // the entry-line update further down uses Compta.
            Connection connect = connexionH2.getConnection("Metier");
            // RETURN_GENERATED_KEYS lets getGeneratedKeys below return the new RED key. The 26
            // placeholders match the 26 columns in order, so adding a column means adding both a ?
            // and a setter with the next index.
            PreparedStatement pstmt = connect.prepareStatement(
                    "INSERT INTO T_Reddition_RED (RED_Commentaire, RED_DateDebut,RED_DateFin,RED_MontantHono,RED_MontantHonoTTC,RED_MontantTVAHono,RED_MontantDepense,RED_MontantRecette,RED_Montant,RED_SoldeDepense,RED_SoldeRecette,PER_Num,PRO_Code,PER_Nom,PER_Prenom,PER_Adresse1,PER_Adresse2,PER_Adresse3,PER_CP,PER_Ville,PRO_MoisPeriodicite,QUA_Lib, QUA_LibLong, TPP_Lib,PEI_Lib,LOT_NumeroCopro)"
                    + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", PreparedStatement.RETURN_GENERATED_KEYS);
            /* Remplissage de la requête */
            pstmt.setString(1, obj.getCommentaire());
            // A null date or amount throws here and lands in the catch, so the header is not
            // inserted and no detail is attempted.
            pstmt.setDate(2, Date.valueOf(obj.getDateDebut()));
            pstmt.setDate(3, Date.valueOf(obj.getDateFin()));
            pstmt.setBigDecimal(4, obj.getMontantHono().toBigDecimal());
            pstmt.setBigDecimal(5, obj.getMontantHonoTTC().toBigDecimal());
            pstmt.setBigDecimal(6, obj.getMontantTVAHono().toBigDecimal());
            pstmt.setBigDecimal(7, obj.getMontantDepense().toBigDecimal());
            pstmt.setBigDecimal(8, obj.getMontantRecette().toBigDecimal());
            pstmt.setBigDecimal(9, obj.getMontant().toBigDecimal());
            pstmt.setBigDecimal(10, obj.getSoldeDepense().toBigDecimal());
            pstmt.setBigDecimal(11, obj.getSoldeRecette().toBigDecimal());
            //données du proprietaire au moment de la reddition
            pstmt.setInt(12, obj.getLeProprietaire().getNum());
            pstmt.setString(13, obj.getLeProprietaire().getCode());
            pstmt.setString(14, obj.getLeProprietaire().getNom());
            pstmt.setString(15, obj.getLeProprietaire().getPrenom());
            pstmt.setString(16, obj.getLeProprietaire().getAdresse1());
            pstmt.setString(17, obj.getLeProprietaire().getAdresse2());
            pstmt.setString(18, obj.getLeProprietaire().getAdresse3());
            pstmt.setString(19, obj.getLeProprietaire().getCP());
            pstmt.setString(20, obj.getLeProprietaire().getVille());
            pstmt.setString(21, obj.getLeProprietaire().getMoisPeriodicite());
            // The owner's qualite, type de paiement and periodicite must all be set; a null one
            // throws before the insert runs.
            pstmt.setString(22, obj.getLeProprietaire().getLaQualite().getLib());
            pstmt.setString(23, obj.getLeProprietaire().getLaQualite().getLibLong());
            pstmt.setString(24, obj.getLeProprietaire().getLeTypePaiement().getLib());
            pstmt.setString(25, obj.getLeProprietaire().getLaPeriodicite().getLib());
            //données du lot au moment de la reddition
            
            pstmt.setString(26, obj.getLeLot().getNumeroCopro());
            
            
            pstmt.executeUpdate();
            ResultSet result = pstmt.getGeneratedKeys();
            // If the driver returns no key, the number keeps its previous value, and the details
            // below are linked to that value.
            if (result.next()) {
                obj.setNum(result.getInt(1));
            }

        } catch (Exception e) {
            // Returning here skips creationDetailReddition, so no detail rows point at a header
            // that was never written; the finally block still closes the connection first.
            ExceptionManager.showException(e);
            return obj;
        }finally{
            connexionH2.closeConnection();
        }
        // Reached only after the header insert succeeded and its connection was closed; the
        // details need obj's new number as their RED_Num.
        creationDetailReddition(obj);
        return obj;
    }

    /**
     * Writes each detail and, when its own insert succeeds, that detail's lines and accounting
     * lines. One detail failing does not stop the next.
     */
    private void creationDetailReddition(RedditionOld obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        // An empty detail list leaves only the header row in the database.
        for (oldDetailReddition detailReddition : obj.getLesDetailsReddition()) {
            PreparedStatement pstmt2;
            try {
                // The same ConnexionH2 is asked for a connection on each iteration and closed in
                // finally, so each detail goes through its own open and close.
                Connection connect = connexionH2.getConnection("Metier");
                pstmt2 = connect.prepareStatement(
                        "INSERT INTO T_DetailReddition_DRE (PER_Num,LOC_Code,PER_Nom,PER_Prenom,QUA_Lib, QUA_LibLong, LOT_Num,LOT_Code,LOT_NumeroCopro,LOT_Adresse1,LOT_Adresse2,LOT_Adresse3,LOT_CP,LOT_Ville,TPL_Lib,DRE_MontantDepense,DRE_MontantRecette,RED_Num)"
                        + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", PreparedStatement.RETURN_GENERATED_KEYS);
                /* Remplissage de la requête */
                pstmt2.setInt(1, detailReddition.getLeLocataire().getNum());
                pstmt2.setString(2, detailReddition.getLeLocataire().getCode());
                pstmt2.setString(3, detailReddition.getLeLocataire().getNom());
                pstmt2.setString(4, detailReddition.getLeLocataire().getPrenom());
                pstmt2.setString(5, detailReddition.getLeLocataire().getLaQualite().getLib());
                pstmt2.setString(6, detailReddition.getLeLocataire().getLaQualite().getLibLong());
                pstmt2.setInt(7, detailReddition.getLeLot().getNum());
                pstmt2.setString(8, detailReddition.getLeLot().getCode());
                pstmt2.setString(9, detailReddition.getLeLot().getNumeroCopro());
                pstmt2.setString(10, detailReddition.getLeLot().getAdresse1());
                pstmt2.setString(11, detailReddition.getLeLot().getAdresse2());
                pstmt2.setString(12, detailReddition.getLeLot().getAdresse3());
                pstmt2.setString(13, detailReddition.getLeLot().getCP());
                pstmt2.setString(14, detailReddition.getLeLot().getVille());
                pstmt2.setString(15, detailReddition.getLeLot().getLeTypeLot().getLib());
                pstmt2.setBigDecimal(16, detailReddition.getMontantDepense().toBigDecimal());
                pstmt2.setBigDecimal(17, detailReddition.getMontantRecette().toBigDecimal());
                // Links the detail to the header through the number create() read back.
                pstmt2.setInt(18, obj.getNum());

                pstmt2.executeUpdate();
                ResultSet result2 = pstmt2.getGeneratedKeys();
                // The detail's number must be set before the child methods run, because both bind
                // it as DRE_Num.
                if (result2.next()) {
                    detailReddition.setNum(result2.getInt(1));
                }

            } catch (Exception e) {
                ExceptionManager.showException(e);
                // Skipping here means no lines are written for a detail row that was never
                // inserted.
                continue;
            }finally{
            connexionH2.closeConnection();
        }
            //Renseignement des tables associées le boucle au niveau de la 
            //création des differentes lignes de reddition
            creationLigneReddition(detailReddition);
            // Called outside the try, and only reached when the detail insert succeeded.
            creationLigneRedditionCompta(detailReddition, obj);

        }

    }

    /**
     * Inserts each reddition line under its detail via DRE_Num. A failing line is reported and the
     * loop moves on to the next line; an empty list writes nothing.
     */
    private void creationLigneReddition(oldDetailReddition detailReddition) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        for (oldLigneReddition ligneReddition : detailReddition.getLesLignesReddition()) {
            try {
                Connection connect = connexionH2.getConnection("Metier");
                PreparedStatement pstmt = connect.prepareStatement(
                        "INSERT INTO T_LigneReddition_LRD (LRD_Lib,LRD_Type,LRD_MontantDepense,LRD_MontantRecette,LRD_DateDebut,LRD_DateFin,DRE_Num,REG_Num)"
                        + " VALUES (?,?,?,?,?,?,?,?)", PreparedStatement.RETURN_GENERATED_KEYS);
                /* Remplissage de la requête */
                pstmt.setString(1, ligneReddition.getLib());
                pstmt.setString(2, ligneReddition.getType());
                pstmt.setBigDecimal(3, ligneReddition.getMontantDepense().toBigDecimal());
                pstmt.setBigDecimal(4, ligneReddition.getMontantRecette().toBigDecimal());
                // Both line dates go through Date.valueOf, so a missing date throws and only this
                // line is lost.
                pstmt.setDate(5, Date.valueOf(ligneReddition.getDateDebut()));
                pstmt.setDate(6, Date.valueOf(ligneReddition.getDateFin()));
                pstmt.setInt(7, detailReddition.getNum());
                pstmt.setInt(8, ligneReddition.getReglement());
                
                pstmt.executeUpdate();
                ResultSet result = pstmt.getGeneratedKeys();
                if (result.next()) {
                    // The generated key is stored back on the line object, so the caller's objects
                    // carry the numbers of the saved rows.
                    ligneReddition.setNum(result.getInt(1));
                }

            } catch (Exception e) {
                ExceptionManager.showException(e);
            }finally{
            connexionH2.closeConnection();
        }
        }
        
        
    }

    /**
     * For each detailed entry line, stores a copy under the detail in Metier, then marks the
     * source entry line in Compta with the reddition number. An empty list of entry lines writes
     * nothing to either database.
     */
    private void creationLigneRedditionCompta(oldDetailReddition detailReddition, RedditionOld obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        for (LigneEcritureDetaillee ligneEcritureDetaille : detailReddition.getLesLignesEcritureDetaillee()) {
            try {
                Connection connect = connexionH2.getConnection("Metier");
                PreparedStatement pstmt4 = connect.prepareStatement(
                        "INSERT INTO T_LigneRedditionCompta_LRC (LRC_Lib,LRC_MontantDebit,LRC_MontantCredit,LRC_DateEcriture,LRC_CodeLocataire,DRE_Num)"
                        + " VALUES (?,?,?,?,?,?)", PreparedStatement.RETURN_GENERATED_KEYS);
                /* Remplissage de la requête */
                pstmt4.setString(1, ligneEcritureDetaille.getLib());
                pstmt4.setBigDecimal(2, ligneEcritureDetaille.getMontantDebit().toBigDecimal());
                pstmt4.setBigDecimal(3,ligneEcritureDetaille.getMontantCredit().toBigDecimal());
                // The date comes from the line's parent entry (getLecriture), not from the line
                // itself, so that entry must be set.
                pstmt4.setDate(4, Date.valueOf(ligneEcritureDetaille.getLecriture().getDateEcriture()));
                pstmt4.setString(5, ligneEcritureDetaille.getLeLocataire().getCode());
                // Ties the accounting copy to the detail row numbered in creationDetailReddition.
                pstmt4.setInt(6, detailReddition.getNum());
                
                pstmt4.executeUpdate();

            } catch (Exception e) {
                ExceptionManager.showException(e);
                // Skipping the update means an entry line is marked in Compta only after its copy
                // was inserted in Metier.
                continue;
            }finally{
            connexionH2.closeConnection();
        }
            // This is a separate try on the Compta database. It runs only when the insert
            // above succeeded, but the two writes are not tied together.
            try {
                // The previous connection was closed in the finally block just above, and the same
                // ConnexionH2 now opens one on Compta.
                Connection connectCompta = connexionH2.getConnection("Compta");
                // Sets LEC_Validee to RED followed by the header number, for example RED42 when
                // create() stored 42, on the row whose LEC_Num equals the entry line's number; any
                // earlier value is overwritten.
                PreparedStatement pstmt5 = connectCompta.prepareStatement(
                        "UPDATE T_LigneEcriture_LEC SET LEC_Validee=? WHERE LEC_Num=?"
                        , PreparedStatement.RETURN_GENERATED_KEYS);
                /* Remplissage de la requête */
                pstmt5.setString(1, "RED"+obj.getNum());
                pstmt5.setInt(2, ligneEcritureDetaille.getNum());
                
                pstmt5.executeUpdate();

            } catch (Exception e) {
                ExceptionManager.showException(e);
            }finally{
            connexionH2.closeConnection();
        }
        }

    }

    /**
     * This method and every other lookup, update, delete and listing method below throws
     * UnsupportedOperationException, so this DAO can only insert.
     */
    @Override
    public RedditionOld find(String code) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public RedditionOld find(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public RedditionOld update(RedditionOld obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public void delete(RedditionOld obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<MyIdentifiant> getListe() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<RedditionOld> getListeObj() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<RedditionOld> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

}
