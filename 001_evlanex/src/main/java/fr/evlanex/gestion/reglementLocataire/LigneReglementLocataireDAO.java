/*
 * Reads and writes T_LIGNEREGLEMENTLOCATAIRE_LRE rows, each linking a règlement (REG_NUM) to a
 * quittance line (LQU_NUM) with the amount paid. create inserts one link, getListeObjBy lists the
 * links of a règlement with their rubrique, getListeObjByLQU rebuilds the link of one quittance
 * line through other DAOs, and cloture prunes quittances around a règlement. Every method opens
 * its own connection named metier and closes it in finally. Errors are shown through
 * ExceptionManager and not thrown, so on failure callers get an empty or partial result.
 */
package fr.evlanex.gestion.reglementLocataire;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.appelLoyer.LigneAppel;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class LigneReglementLocataireDAO implements DAO<LigneReglementLocataire>
{

    /**
     * Inserts one link without asking for a generated key, so the object comes back unchanged,
     * including when the insert fails.
     */
    @Override
    public LigneReglementLocataire create(LigneReglementLocataire obj)
    {
        ConnexionH2 connexionH2 = new ConnexionH2();

        try
        {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement(" INSERT INTO T_LIGNEREGLEMENTLOCATAIRE_LRE ("
                    + "  LRE_MONTANTPAYE, LQU_NUM, REG_NUM"
                    + "  )"
                    + "  VALUES (?,?,?) ", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

            // A null amount, quittance line or règlement throws here, and the row is not written.
            pstmt.setBigDecimal(1, obj.getMontantAffecte().toBigDecimal());

            pstmt.setInt(2, obj.getLaLigneQuittance().getNumLigneAppel());
            pstmt.setInt(3, obj.getLeReglement().getNum());

            pstmt.executeUpdate();

        } catch (Exception e)
        {
            ExceptionManager.showException(e);
        } finally
        {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Returns the links of règlement num in the order the database yields them. Each comes with a
     * LigneAppel holding only its number and a Rubrique with number, general account and type; the
     * règlement itself is not set. An unknown num or a failure gives an empty list.
     */
    @Override
    public List<LigneReglementLocataire> getListeObjBy(int num)
    {
        ConnexionH2 connexionH2 = new ConnexionH2();

        List<LigneReglementLocataire> liste = new ArrayList<>();

        try
        {
            Connection connect = connexionH2.getConnection("metier");

            // The inner joins leave out any link whose quittance line or rubrique row is missing.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT LRE_MONTANTPAYE, LQU.LQU_NUM, RUB.RUB_NUM, RUB_COMPTEGENERAL, RUB_TYPE "
                    + " FROM T_LIGNEREGLEMENTLOCATAIRE_LRE LRE "
                    + " INNER JOIN T_LIGNEQUITTANCE_LQU LQU ON LQU.LQU_NUM = LRE.LQU_NUM "
                    + " INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = LQU.RUB_NUM "
                    + " WHERE REG_NUM = ? ");

            pstmt.setInt(1, num);

            ResultSet rs = pstmt.executeQuery();

            while (rs.next())
            {
                LigneReglementLocataire ligne = new LigneReglementLocataire();

                LigneAppel ligneAppel = new LigneAppel();
                ligneAppel.setNumLigneAppel(rs.getInt("LQU_NUM"));

                Rubrique rub = new Rubrique();
                rub.setNumProp(rs.getInt("RUB_NUM"));
                rub.setCompteGeneral(rs.getInt("RUB_Comptegeneral"));
                rub.setTypeProp(rs.getString("RUB_TYPE"));
                ligneAppel.setRubriqueProp(rub);

                // LRE_MONTANTPAYE is wrapped back into BigDecimalCompta.
                ligne.setMontantAffecte(new BigDecimalCompta(rs.getBigDecimal("LRE_MONTANTPAYE")));
                ligne.setLaLigneQuittance(ligneAppel);

                liste.add(ligne);
            }

        } catch (Exception e)
        {
            ExceptionManager.showException(e);
        } finally
        {
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Finds the link of quittance line num and loads the full LigneAppel and ReglementLocataire
     * through their DAOs. If several rows match, each overwrites the previous one and the last row
     * wins. With no match, the returned object has all fields null, and the amount paid is never
     * filled.
     */
    public LigneReglementLocataire getListeObjByLQU(int num)
    {
        ConnexionH2 connexionH2 = new ConnexionH2();

        LigneReglementLocataire ligne = new LigneReglementLocataire();

        try
        {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement(" SELECT LRE.LQU_NUM, LRE.REG_NUM "
                    + " FROM T_LIGNEREGLEMENTLOCATAIRE_LRE LRE "
                    + " INNER JOIN T_LIGNEQUITTANCE_LQU LQU ON LQU.LQU_NUM = LRE.LQU_NUM "
                    + " WHERE LRE.LQU_NUM = ? ");

            pstmt.setInt(1, num);

            ResultSet rs = pstmt.executeQuery();

            while (rs.next())
            {
                LigneAppel ligneAppel = DAOFactory.getLigneAppelDAO().find(rs.getInt("LQU_NUM"));

                ligne.setLaLigneQuittance(ligneAppel);

                ligne.setLeReglement(DAOFactory.getReglementLocataireDAO().find(rs.getInt("REG_NUM")));
            }

        } catch (Exception e)
        {
            ExceptionManager.showException(e);
        } finally
        {
            connexionH2.closeConnection();
        }
        return ligne;
    }

    /**
     * Starting from règlement num, collects the quittances its lines belong to, then deletes every
     * other quittance in T_QUITTANCE_QUI along with its quittance lines and the LRE and LPA rows
     * that point at them. Only the quittances reached from this règlement are kept. It returns
     * early, deleting nothing, when the règlement has no lines or none of them reaches a
     * quittance.
     */
    public void cloture(int num)
    {
        ConnexionH2 connexionH2 = new ConnexionH2();

        List<Integer> nums = new ArrayList<>();

        try
        {
            Connection connect = connexionH2.getConnection("metier");

            // Step 1: the quittance line numbers linked to this règlement.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT LRE.LQU_NUM "
                    + " FROM T_LIGNEREGLEMENTLOCATAIRE_LRE LRE "
                    + " INNER JOIN T_LIGNEQUITTANCE_LQU LQU ON LQU.LQU_NUM = LRE.LQU_NUM "
                    + " WHERE LRE.REG_NUM = ? ");

            pstmt.setInt(1, num);

            ResultSet rs = pstmt.executeQuery();

            while (rs.next())
            {
                nums.add(rs.getInt("LQU_NUM"));
            }

            // Nothing to close: an empty IN ( ) list cannot be built
            if (nums.isEmpty())
            {
                return;
            }

            // Placeholders are built to match the list size: three numbers give ?,?,?, and
            // deleteCharAt drops the trailing comma, leaving ?,?,?.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < nums.size(); i++)
            {
                builder.append("?,");
            }

            // Step 2: the distinct quittances those lines belong to; the join leaves out lines
            // whose quittance row does not exist.
            String stmt = " SELECT DISTINCT LQU.QUI_NUM "
                    + " FROM T_LIGNEQUITTANCE_LQU LQU "
                    + " INNER JOIN T_QUITTANCE_QUI QUI ON QUI.QUI_NUM = LQU.QUI_NUM "
                    + " WHERE LQU.LQU_NUM IN ( " + builder.deleteCharAt(builder.length() - 1).toString() + " ) ";

            PreparedStatement pstmt1 = connect.prepareStatement(stmt);

            int index = 1;
            // Values are bound in list order starting at index 1, matching the placeholders one to
            // one.
            for (Object o : nums)
            {
                pstmt1.setObject(index++, o);
            }

            ResultSet rs1 = pstmt1.executeQuery();

            nums = new ArrayList<>();
            while (rs1.next())
            {
                nums.add(rs1.getInt("QUI_NUM"));
            }

            if (nums.isEmpty())
            {
                return;
            }

            builder = new StringBuilder();
            for (int i = 0; i < nums.size(); i++)
            {
                builder.append("?,");
            }

            // Step 3 rereads those numbers from T_QUITTANCE_QUI; the result is the keep-list used
            // by every delete below.
            stmt = " SELECT QUI_NUM "
                    + " FROM T_QUITTANCE_QUI "
                    + " WHERE QUI_NUM IN ( " + builder.deleteCharAt(builder.length() - 1).toString() + " ) ";

            PreparedStatement pstmt2 = connect.prepareStatement(stmt);

            index = 1;
            for (Object o : nums)
            {
                pstmt2.setObject(index++, o);
            }
            ResultSet rs2 = pstmt2.executeQuery();

            nums = new ArrayList<>();
            // Every row is read, so nums holds each quittance number that still exists.
            while (rs2.next())
            {
                nums.add(rs2.getInt("QUI_NUM"));
            }

            if (!nums.isEmpty())
            {
                builder = new StringBuilder();
                for (int i = 0; i < nums.size(); i++)
                {
                    builder.append("?,");
                }

                // Deletes run from the rows that point at quittance lines up to the quittances
                // themselves, so references are removed before the rows they refer to. The
                // subqueries pick the lines of quittances outside the keep-list.
                stmt = " DELETE FROM T_LIGNEREGLEMENTLOCATAIRE_LRE WHERE LQU_NUM IN ( SELECT LQU_NUM FROM T_LIGNEQUITTANCE_LQU WHERE QUI_NUM IN ( SELECT QUI_NUM FROM T_QUITTANCE_QUI WHERE QUI_NUM NOT IN ( "
                        + builder.deleteCharAt(builder.length() - 1).toString() + " )))";

                PreparedStatement pstmt3 = connect.prepareStatement(stmt);
                index = 1;
                for (Object o : nums)
                {
                    pstmt3.setObject(index++, o);
                }
                pstmt3.executeUpdate();

                builder = new StringBuilder();
                for (int i = 0; i < nums.size(); i++)
                {
                    builder.append("?,");
                }

                // Same selection as the previous delete, applied to
                // T_LIGNEPREPARATIONASSURANCE_LPA rows.
                stmt = " DELETE FROM T_LIGNEPREPARATIONASSURANCE_LPA WHERE LQU_NUM IN ( SELECT LQU_NUM FROM T_LIGNEQUITTANCE_LQU WHERE QUI_NUM IN ( SELECT QUI_NUM FROM T_QUITTANCE_QUI WHERE QUI_NUM NOT IN ( "
                        + builder.deleteCharAt(builder.length() - 1).toString() + " )))";

                PreparedStatement pstmt4 = connect.prepareStatement(stmt);
                index = 1;
                for (Object o : nums)
                {
                    pstmt4.setObject(index++, o);
                }
                pstmt4.executeUpdate();

                builder = new StringBuilder();
                for (int i = 0; i < nums.size(); i++)
                {
                    builder.append("?,");
                }

                // Quittance lines of the quittances outside the keep-list are removed once the two
                // tables above no longer refer to them.
                stmt = " DELETE FROM T_LIGNEQUITTANCE_LQU WHERE QUI_NUM IN ( SELECT QUI_NUM FROM T_QUITTANCE_QUI WHERE QUI_NUM NOT IN ( "
                        + builder.deleteCharAt(builder.length() - 1).toString() + " )) ";

                PreparedStatement pstmt5 = connect.prepareStatement(stmt);
                index = 1;
                for (Object o : nums)
                {
                    pstmt5.setObject(index++, o);
                }
                pstmt5.executeUpdate();

                builder = new StringBuilder();
                for (int i = 0; i < nums.size(); i++)
                {
                    builder.append("?,");
                }

                // Every quittance whose number is not in the keep-list is removed, whether or not
                // it had lines.
                stmt = " DELETE FROM T_QUITTANCE_QUI WHERE QUI_NUM NOT IN ( " + builder.deleteCharAt(builder.length() - 1).toString() + " ) ";

                PreparedStatement pstmt6 = connect.prepareStatement(stmt);
                index = 1;
                for (Object o : nums)
                {
                    pstmt6.setObject(index++, o);
                }
                // The four deletes are separate executeUpdate calls, with no commit or rollback
                // issued in this method.
                pstmt6.executeUpdate();
            }

        } catch (Exception e)
        {
            // Any SQL error is shown and swallowed, so the caller is not told whether the deletes
            // ran.
            ExceptionManager.showException(e);
        } finally
        {
            connexionH2.closeConnection();
        }
    }

    /**
     * From here on every method throws UnsupportedOperationException.
     */
    @Override
    public LigneReglementLocataire find(String code)
    {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public LigneReglementLocataire find(int num)
    {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public LigneReglementLocataire update(LigneReglementLocataire obj)
    {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public void delete(LigneReglementLocataire obj)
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
    public List<LigneReglementLocataire> getListeObj()
    {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

}
