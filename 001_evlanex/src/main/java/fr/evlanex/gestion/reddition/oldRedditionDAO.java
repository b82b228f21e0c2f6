/*
 * Saves a reddition header and its details into the Metier database, then marks the accounting
 * lines it used in the Compta database. create inserts the header and keeps the generated number
 * on the object, then hands off to creationDetailReddition. That method inserts each detail under
 * that number and, per detail, calls creationLigneReddition and creationLigneRedditionCompta,
 * which need the detail's freshly generated number. Each row is written on a connection opened and
 * closed just for it, and errors are shown through ExceptionManager rather than thrown. Only
 * create is implemented here.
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
import java.sql.Statement;
import java.util.List;

public class oldRedditionDAO implements DAO<RedditionOld>
{

    @Override
    public RedditionOld create(RedditionOld obj)
    {
        // One ConnexionH2 serves the header insert, and its connection is closed in the finally
        // block before any detail is written.
        ConnexionH2 connexionH2 = new ConnexionH2();
        try
        {
            Connection connect = connexionH2.getConnection("Metier");
            // The header row stores copies of the owner's identity, address, qualité, payment type
            // and periodicity labels, plus the lot's co-ownership number, as they are at insertion
            // time; the 26 placeholders match the setters below one to one.
            PreparedStatement pstmt = connect.prepareStatement("INSERT INTO T_OLDReddition_RED (RED_Commentaire, "
                    + "RED_DateDebut,RED_DateFin,RED_MontantHono,RED_MontantHonoTTC,RED_MontantTVAHono,RED_MontantDepense,"
                    + "RED_MontantRecette,RED_Montant,RED_SoldeDepense,RED_SoldeRecette,PER_Num,PRO_Code,PER_Nom,PER_Prenom,"
                    + "PER_Adresse1,PER_Adresse2,PER_Adresse3,PER_CP,PER_Ville,PRO_MoisPeriodicite,QUA_Lib, "
                    + "QUA_LibLong, TPP_Lib,PEI_Lib,LOT_NumeroCopro) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    Statement.RETURN_GENERATED_KEYS);
            pstmt.setString(1, obj.getCommentaire());
            pstmt.setDate(2, Date.valueOf(obj.getDateDebut()));
            pstmt.setDate(3, Date.valueOf(obj.getDateFin()));
            // Each amount is converted with toBigDecimal; a null amount throws here, which sends
            // control to the catch and cancels the detail writes as well.
            pstmt.setBigDecimal(4, obj.getMontantHono().toBigDecimal());
            pstmt.setBigDecimal(5, obj.getMontantHonoTTC().toBigDecimal());
            pstmt.setBigDecimal(6, obj.getMontantTVAHono().toBigDecimal());
            pstmt.setBigDecimal(7, obj.getMontantDepense().toBigDecimal());
            pstmt.setBigDecimal(8, obj.getMontantRecette().toBigDecimal());
            pstmt.setBigDecimal(9, obj.getMontant().toBigDecimal());
            pstmt.setBigDecimal(10, obj.getSoldeDepense().toBigDecimal());
            pstmt.setBigDecimal(11, obj.getSoldeRecette().toBigDecimal());

            // The owner is read through getLeProprietaire on every call; a null owner, qualité,
            // payment type or periodicity throws and aborts the header insert.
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

            pstmt.setString(22, obj.getLeProprietaire().getQualite().getLib());
            pstmt.setString(23, obj.getLeProprietaire().getQualite().getLibLong());

            pstmt.setString(24, obj.getLeProprietaire().getTypePaiement().getLib());

            pstmt.setString(25, obj.getLeProprietaire().getLaPeriodicite().getLib());
            pstmt.setString(26, obj.getLeLot().getNumeroCopro());
            pstmt.executeUpdate();

            // The generated key becomes the header number; the detail rows (RED_Num) and the
            // Compta mark both read it back through getNum, so it must be set before they run.
            ResultSet result = pstmt.getGeneratedKeys();
            // If no key comes back, num keeps whatever value the object already had, and the
            // details are linked to that.
            if (result.next())
            {
                obj.setNum(result.getInt(1));
            }
        } catch (Exception e)
        {
            // On failure the error is shown and the object is returned at once; the finally block
            // still closes the connection, and no detail is written.
            ExceptionManager.showException(e);
            return obj;
        } finally
        {
            connexionH2.closeConnection();
        }

        // This runs after the header connection is closed, and only when the header insert
        // succeeded.
        creationDetailReddition(obj);

        return obj;
    }

    /**
     * Inserts every detail row under the header number, then writes that detail's lines and
     * accounting lines. Details are handled one at a time, so a failure drops only the current
     * detail and its children, not the other details.
     */
    private void creationDetailReddition(RedditionOld obj)
    {
        ConnexionH2 connexionH2 = new ConnexionH2();
        for (oldDetailReddition oldDetailReddition1 : obj.getLesDetailsReddition())
        {
            try
            {
                Connection connect = connexionH2.getConnection("Metier");
                // Each detail copies the tenant's identity and qualité labels and the lot's
                // number, code, address and type label, next to the two amounts.
                PreparedStatement pstmt2 = connect.prepareStatement("INSERT INTO T_DetailReddition_DRE (PER_Num,"
                        + "LOC_Code,PER_Nom,PER_Prenom,QUA_Lib, QUA_LibLong, LOT_Num,LOT_Code,LOT_NumeroCopro,"
                        + "LOT_Adresse1,LOT_Adresse2,LOT_Adresse3,LOT_CP,LOT_Ville,TPL_Lib,DRE_MontantDepense,"
                        + "DRE_MontantRecette,RED_Num) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        Statement.RETURN_GENERATED_KEYS);

                pstmt2.setInt(1, oldDetailReddition1.getLeLocataire().getNum());
                pstmt2.setString(2, oldDetailReddition1.getLeLocataire().getCode());
                pstmt2.setString(3, oldDetailReddition1.getLeLocataire().getNom());
                pstmt2.setString(4, oldDetailReddition1.getLeLocataire().getPrenom());
                pstmt2.setString(5, oldDetailReddition1.getLeLocataire().getQualite().getLib());
                pstmt2.setString(6, oldDetailReddition1.getLeLocataire().getQualite().getLibLong());

                pstmt2.setInt(7, oldDetailReddition1.getLeLot().getNum());
                pstmt2.setString(8, oldDetailReddition1.getLeLot().getCode());
                pstmt2.setString(9, oldDetailReddition1.getLeLot().getNumeroCopro());

                pstmt2.setString(10, oldDetailReddition1.getLeLot().getAdresse1());
                pstmt2.setString(11, oldDetailReddition1.getLeLot().getAdresse2());
                pstmt2.setString(12, oldDetailReddition1.getLeLot().getAdresse3());
                pstmt2.setString(13, oldDetailReddition1.getLeLot().getCP());
                pstmt2.setString(14, oldDetailReddition1.getLeLot().getVille());
                pstmt2.setString(15, oldDetailReddition1.getLeLot().getLeTypeLot().getLib());

                pstmt2.setBigDecimal(16, oldDetailReddition1.getMontantDepense().toBigDecimal());
                pstmt2.setBigDecimal(17, oldDetailReddition1.getMontantRecette().toBigDecimal());
                // RED_Num ties the detail to the header and relies on create having stored the
                // generated number first.
                pstmt2.setInt(18, obj.getNum());

                pstmt2.executeUpdate();
                ResultSet result2 = pstmt2.getGeneratedKeys();

                if (result2.next())
                {
                    // The detail's own generated number is used as DRE_Num by both child writers
                    // called below, so it has to be stored before they run.
                    oldDetailReddition1.setNum(result2.getInt(1));
                }

            } catch (Exception e)
            {
                ExceptionManager.showException(e);
                // continue skips the child writes for this detail; the finally block still runs
                // first and closes the connection.
                continue;
            } finally
            {
                connexionH2.closeConnection();
            }

            // Called outside the try; a detail whose insert failed has already been skipped
            // above.
            creationLigneReddition(oldDetailReddition1);
            creationLigneRedditionCompta(oldDetailReddition1, obj);
        }

    }

    /**
     * Inserts each line of one detail under that detail's number. A failed line stops nothing: the
     * error is shown and the loop moves on to the next line.
     */
    private void creationLigneReddition(oldDetailReddition oldDetailReddition1)
    {
        ConnexionH2 connexionH2 = new ConnexionH2();
        for (oldLigneReddition oldLigneReddition1 : oldDetailReddition1.getLesLignesReddition())
        {
            try
            {
                Connection connect = connexionH2.getConnection("Metier");
                PreparedStatement pstmt = connect.prepareStatement("INSERT INTO "
                        + "T_OLDLigneReddition_LRD (LRD_Lib,LRD_Type,LRD_MontantDepense,LRD_MontantRecette,"
                        + "LRD_DateDebut,LRD_DateFin,DRE_Num,REG_Num) VALUES (?,?,?,?,?,?,?,?)",
                        Statement.RETURN_GENERATED_KEYS);
                pstmt.setString(1, oldLigneReddition1.getLib());
                pstmt.setString(2, oldLigneReddition1.getType());
                pstmt.setBigDecimal(3, oldLigneReddition1.getMontantDepense().toBigDecimal());
                pstmt.setBigDecimal(4, oldLigneReddition1.getMontantRecette().toBigDecimal());

                // Each line carries its own period, converted to java.sql.Date.
                pstmt.setDate(5, Date.valueOf(oldLigneReddition1.getDateDebut()));
                pstmt.setDate(6, Date.valueOf(oldLigneReddition1.getDateFin()));

                pstmt.setInt(7, oldDetailReddition1.getNum());
                // REG_Num is whatever int getReglement returns for the line.
                pstmt.setInt(8, oldLigneReddition1.getReglement());
                pstmt.executeUpdate();
                ResultSet result = pstmt.getGeneratedKeys();

                if (result.next())
                {
                    oldLigneReddition1.setNum(result.getInt(1));
                }

            } catch (Exception e)
            {
                ExceptionManager.showException(e);
            } finally
            {
                connexionH2.closeConnection();
            }
        }

    }

    /**
     * For each detailed accounting line, this writes a copy to the Metier database and then marks
     * the source line in the Compta database. The two steps use separate connections and separate
     * try blocks, so the copy can succeed while the mark fails; a failed copy skips the mark.
     */
    private void creationLigneRedditionCompta(oldDetailReddition oldDetailReddition1, RedditionOld obj)
    {
        // The same ConnexionH2 is used for both databases; each try opens the named connection and
        // its finally closes it before the next one is opened.
        ConnexionH2 connexionH2 = new ConnexionH2();
        for (LigneEcritureDetaillee ligneEcritureDetaille : oldDetailReddition1.getLesLignesEcritureDetaillee())
        {
            try
            {
                Connection connect = connexionH2.getConnection("Metier");
                PreparedStatement pstmt4 = connect.prepareStatement("INSERT INTO T_OLDLigneRedditionCompta_LRC "
                        + "(LRC_Lib,LRC_MontantDebit,LRC_MontantCredit,LRC_DateEcriture,LRC_CodeLocataire,DRE_Num)"
                        + " VALUES (?,?,?,?,?,?)",
                        Statement.RETURN_GENERATED_KEYS);

                pstmt4.setString(1, ligneEcritureDetaille.getLib());
                pstmt4.setBigDecimal(2, ligneEcritureDetaille.getMontantDebit().toBigDecimal());
                pstmt4.setBigDecimal(3, ligneEcritureDetaille.getMontantCredit().toBigDecimal());

                // The entry date is taken from the écriture that owns the line, through
                // getLecriture.
                pstmt4.setDate(4, Date.valueOf(ligneEcritureDetaille.getLecriture().getDateEcriture()));
                pstmt4.setString(5, ligneEcritureDetaille.getLeLocataire().getCode());
                // DRE_Num links the copy to the detail number stored by creationDetailReddition.
                pstmt4.setInt(6, oldDetailReddition1.getNum());

                pstmt4.executeUpdate();

            } catch (Exception e)
            {
                ExceptionManager.showException(e);
                // continue leaves the Compta line unmarked when its copy could not be written.
                continue;
            } finally
            {
                connexionH2.closeConnection();
            }
            try
            {
                Connection connectCompta = connexionH2.getConnection("Compta");
                PreparedStatement pstmt5 = connectCompta.prepareStatement("UPDATE T_LigneEcriture_LEC "
                        + "SET LEC_Validee=? WHERE LEC_Num=?",
                        Statement.RETURN_GENERATED_KEYS);
                // The mark is the text RED followed by the header number; for header 42,
                // LEC_Validee becomes RED42, which records which reddition took the line.
                pstmt5.setString(1, "RED" + obj.getNum());
                // The row is matched on the accounting line's own number.
                pstmt5.setInt(2, ligneEcritureDetaille.getNum());
                pstmt5.executeUpdate();

            } catch (Exception e)
            {
                ExceptionManager.showException(e);
            } finally
            {
                connexionH2.closeConnection();
            }
        }
    }

    /**
     * This method and every one below it throw UnsupportedOperationException, so create is the
     * only usable operation of this DAO.
     */
    @Override
    public RedditionOld find(String code)
    {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public RedditionOld find(int num)
    {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public RedditionOld update(RedditionOld obj)
    {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public void delete(RedditionOld obj)
    {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<MyIdentifiant> getListe()
    {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num)
    {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<RedditionOld> getListeObj()
    {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<RedditionOld> getListeObjBy(int num)
    {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

}
