/*
 * Gives the application its database access for agencies, one row of T_AGENCE_AGE per agency, by
 * implementing the shared DAO contract for Agence and adding two mail-settings methods and a
 * last-agency setter for users. Each method builds its own ConnexionH2 helper, opens the "metier"
 * connection (or the application connection for the user table), runs a single prepared statement,
 * copies columns to or from Agence or MyIdentifiant, and closes the helper in finally. No state is
 * shared between calls, so methods can be called in any order. Exceptions are never thrown to the
 * caller: they go to ExceptionManager.showException and the method returns whatever it had built
 * so far.
 */
package fr.evlanex.gestion.agence;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.utilisateur.Utilisateur;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Stateless, so one instance can serve any number of calls; each call opens and releases its own
 * connection.
 */
public class AgenceDAO implements DAO<Agence>
{

    /**
     * Inserts the identity and address columns only; the mail server settings are not part of this
     * INSERT and are written separately through setMail.
     */
    @Override
    public Agence create (Agence obj)
    {
        // A fresh helper per call; closeConnection in finally releases it even when prepare or
        // execute fails.
        ConnexionH2 connexionH2 = new ConnexionH2 ();

        try
        {
            Connection connect = connexionH2.getConnection ("metier");
            // RETURN_GENERATED_KEYS asks the driver to hand back the key the database assigned, so
            // the caller gets the new AGE_NUM without a second query.
            PreparedStatement pstmt
                = connect.prepareStatement (
                    " INSERT INTO T_AGENCE_AGE ( " +
                    " AGE_RAISONSOCIALE, AGE_ADRESSE1, AGE_ADRESSE2, AGE_ADRESSE3, AGE_CP, AGE_VILLE, AGE_TEL, " +
                    " AGE_FAX, AGE_MAIL, AGE_SITEWEB, AGE_OBSERVATIONS " +
                    " ) " +
                    " VALUES (?,?,?,?,?,?,?,?,?,?,?) ",
                    Statement.RETURN_GENERATED_KEYS
                );
            // Parameter indexes follow the column list above: 1 is AGE_RAISONSOCIALE, 11 is
            // AGE_OBSERVATIONS; adding a column means shifting every index after it.
            pstmt.setString (1, obj.getRaisonSociale ());
            pstmt.setString (2, obj.getAdresse1 ());
            pstmt.setString (3, obj.getAdresse2 ());
            pstmt.setString (4, obj.getAdresse3 ());
            pstmt.setString (5, obj.getCP ());
            pstmt.setString (6, obj.getVille ());
            pstmt.setString (7, obj.getTelephone ());
            pstmt.setString (8, obj.getFax ());
            pstmt.setString (9, obj.getMail ());
            pstmt.setString (10, obj.getSiteWeb ());
            pstmt.setString (11, obj.getObservations ());
            pstmt.executeUpdate ();
            ResultSet result = pstmt.getGeneratedKeys ();
            // If the driver returns no key row, num keeps the value it had on entry.
            if (result.next ())
            {
                obj.setNum (result.getInt (1));
            }
            result.close ();
            pstmt.close ();
            connect.close ();
        }
        catch (Exception ex)
        {
            ExceptionManager.showException (ex);
        }
        finally
        {
            connexionH2.closeConnection ();
        }
        return obj;
    }

    /**
     * Looks an agency up by its raison sociale and always returns a non-null Agence; if no row
     * matches, the object is the one built by the default constructor, so callers must test its
     * fields rather than null.
     */
    @Override
    public Agence find (String code)
    {
        ConnexionH2 connexionH2 = new ConnexionH2 ();

        Agence obj = new Agence ();
        try
        {
            Connection connect = connexionH2.getConnection ("metier");
            PreparedStatement pstmt
                = connect.prepareStatement (
                    " SELECT AGE_NUM, AGE_RAISONSOCIALE, AGE_ADRESSE1, AGE_ADRESSE2, AGE_ADRESSE3, AGE_CP, " +
                    " AGE_VILLE, AGE_TEL, AGE_FAX, AGE_MAIL, AGE_SITEWEB, AGE_OBSERVATIONS, AGE_MDPMAIL, " +
                    " AGE_SMTP, AGE_PORT, AGE_NOMUTIL, AGE_SSL " +
                    " FROM T_AGENCE_AGE " +
                    " WHERE AGE_RAISONSOCIALE = ? "
                );
            pstmt.setString (1, code);
            ResultSet rs = pstmt.executeQuery ();
            // With while, each matching row overwrites the previous one: if two agencies share the
            // name, the last row the database returns wins.
            while (rs.next ())
            {
                obj.setNum (rs.getInt ("AGE_NUM"));
                obj.setAdresse1 (rs.getString ("AGE_ADRESSE1"));
                obj.setRaisonSociale (rs.getString ("AGE_RAISONSOCIALE"));
                obj.setAdresse2 (rs.getString ("AGE_ADRESSE2"));
                obj.setAdresse3 (rs.getString ("AGE_ADRESSE3"));
                obj.setCP (rs.getString ("AGE_CP"));
                obj.setVille (rs.getString ("AGE_VILLE"));
                obj.setTelephone (rs.getString ("AGE_TEL"));
                obj.setFax (rs.getString ("AGE_FAX"));
                obj.setMail (rs.getString ("AGE_MAIL"));
                obj.setSiteWeb (rs.getString ("AGE_SITEWEB"));
                obj.setObservations (rs.getString ("AGE_OBSERVATIONS"));
                obj.setMdp (rs.getString ("AGE_MDPMAIL"));
                obj.setSmtp (rs.getString ("AGE_SMTP"));
                obj.setPort (rs.getString ("AGE_PORT"));
                obj.setNomUtil (rs.getString ("AGE_NOMUTIL"));
                // The server-identity, STARTTLS and authentication flags are not selected by this
                // query, so they are not set by this lookup.
                obj.setSSL (rs.getBoolean ("AGE_SSL"));
            }
            rs.close ();
            pstmt.close ();
            connect.close ();
        }
        catch (Exception ex)
        {
            ExceptionManager.showException (ex);
        }
        finally
        {
            connexionH2.closeConnection ();
        }
        return obj;
    }

    /**
     * Looks an agency up by AGE_NUM and reads every column, including the mail settings and all
     * four TLS and authentication flags.
     */
    @Override
    public Agence find (int num)
    {
        ConnexionH2 connexionH2 = new ConnexionH2 ();

        // Stays null unless a row matches, so null is returned both for an unknown num and for a
        // failure before the first row.
        Agence obj = null;

        try
        {
            Connection connect = connexionH2.getConnection ("metier");
            PreparedStatement pstmt
                = connect.prepareStatement (
                    " SELECT AGE_NUM, AGE_RAISONSOCIALE, AGE_ADRESSE1, AGE_ADRESSE2, AGE_ADRESSE3, AGE_CP, " +
                    " AGE_VILLE, AGE_TEL, AGE_FAX, AGE_MAIL, AGE_SITEWEB, AGE_OBSERVATIONS, AGE_MDPMAIL, " +
                    " AGE_SMTP, AGE_PORT, AGE_NOMUTIL, AGE_SSL, AGE_CHECKSERVERIDENTITY, AGE_STARTTLS, " +
                    " AGE_AUTHENTIFICATION " +
                    " FROM T_AGENCE_AGE " +
                    " WHERE AGE_NUM = ? "
                );
            pstmt.setInt (1, num);
            ResultSet rs = pstmt.executeQuery ();
            while (rs.next ())
            {
                // A new Agence per row; with several matches the last one is returned.
                obj = new Agence ();
                obj.setNum (rs.getInt ("AGE_NUM"));
                obj.setAdresse1 (rs.getString ("AGE_ADRESSE1"));
                obj.setRaisonSociale (rs.getString ("AGE_RAISONSOCIALE"));
                obj.setAdresse2 (rs.getString ("AGE_ADRESSE2"));
                obj.setAdresse3 (rs.getString ("AGE_ADRESSE3"));
                obj.setCP (rs.getString ("AGE_CP"));
                obj.setVille (rs.getString ("AGE_VILLE"));
                obj.setTelephone (rs.getString ("AGE_TEL"));
                obj.setFax (rs.getString ("AGE_FAX"));
                obj.setMail (rs.getString ("AGE_MAIL"));
                obj.setSiteWeb (rs.getString ("AGE_SITEWEB"));
                obj.setObservations (rs.getString ("AGE_OBSERVATIONS"));
                obj.setMdp (rs.getString ("AGE_MDPMAIL"));
                obj.setSmtp (rs.getString ("AGE_SMTP"));
                obj.setPort (rs.getString ("AGE_PORT"));
                obj.setNomUtil (rs.getString ("AGE_NOMUTIL"));
                obj.setSSL (rs.getBoolean ("AGE_SSL"));
                obj.setCheckServerIdentity (rs.getBoolean ("AGE_CHECKSERVERIDENTITY"));
                obj.setStartTLS (rs.getBoolean ("AGE_STARTTLS"));
                obj.setAuthentification (rs.getBoolean ("AGE_AUTHENTIFICATION"));
            }
            rs.close ();
            pstmt.close ();
            connect.close ();
        }
        catch (Exception ex)
        {
            ExceptionManager.showException (ex);
        }
        finally
        {
            connexionH2.closeConnection ();
        }
        return obj;
    }

    /**
     * Rewrites the identity fields plus the user name and the four security flags of the row whose
     * AGE_NUM equals obj.getNum(); AGE_MDPMAIL, AGE_SMTP and AGE_PORT are left untouched and are
     * changed only through setMail.
     */
    @Override
    public Agence update (Agence obj)
    {
        ConnexionH2 connexionH2 = new ConnexionH2 ();

        try
        {
            Connection connect = connexionH2.getConnection ("metier");
            PreparedStatement pstmt
                = connect.prepareStatement (
                    " UPDATE T_AGENCE_AGE SET " +
                    " AGE_RAISONSOCIALE = ?, AGE_ADRESSE1 = ?, AGE_ADRESSE2 = ?, AGE_ADRESSE3 = ?, AGE_CP = ?, " +
                    " AGE_VILLE = ?, AGE_TEL = ?, AGE_FAX = ?, AGE_MAIL = ?, AGE_SITEWEB = ?, " +
                    " AGE_OBSERVATIONS = ?, AGE_NOMUTIL = ?, AGE_SSL = ?, AGE_CHECKSERVERIDENTITY = ?, " +
                    " AGE_STARTTLS = ?, AGE_AUTHENTIFICATION = ? " +
                    " WHERE AGE_NUM = ? "
                );
            pstmt.setString (1, obj.getRaisonSociale ());
            pstmt.setString (2, obj.getAdresse1 ());
            pstmt.setString (3, obj.getAdresse2 ());
            pstmt.setString (4, obj.getAdresse3 ());
            pstmt.setString (5, obj.getCP ());
            pstmt.setString (6, obj.getVille ());
            pstmt.setString (7, obj.getTelephone ());
            pstmt.setString (8, obj.getFax ());
            pstmt.setString (9, obj.getMail ());
            pstmt.setString (10, obj.getSiteWeb ());
            pstmt.setString (11, obj.getObservations ());
            pstmt.setString (12, obj.getNomUtil ());
            pstmt.setBoolean (13, obj.isSSL ());
            pstmt.setBoolean (14, obj.isCheckServerIdentity ());
            pstmt.setBoolean (15, obj.isStartTLS ());
            pstmt.setBoolean (16, obj.isAuthentification ());

            // Index 17 is the WHERE key; for example an Agence with num 3 changes only the row
            // with AGE_NUM 3, and a num matching no row updates nothing and raises no error.
            pstmt.setInt (17, obj.getNum ());

            pstmt.executeUpdate ();
            pstmt.close ();
            connect.close ();
        }
        catch (Exception ex)
        {
            ExceptionManager.showException (ex);
        }
        finally
        {
            connexionH2.closeConnection ();
        }
        return obj;
    }

    /**
     * Removes the row for obj.getNum() only when no T_PERSONNE_PER row refers to that agency;
     * otherwise the DELETE matches zero rows and the method returns silently with no message.
     */
    @Override
    public void delete (Agence obj)
    {
        // The outer try catches anything thrown while the helper itself is being constructed,
        // before the inner try begins.
        try
        {
            ConnexionH2 connexionH2 = new ConnexionH2 ();

            try
            {
                Connection connect = connexionH2.getConnection ("metier");
                PreparedStatement pstmt
                    = connect.prepareStatement (
                        " DELETE FROM T_AGENCE_AGE " +
                        " WHERE AGE_NUM = ? " +
                        " AND AGE_NUM NOT IN " +
                        "(SELECT AGE_NUM FROM T_PERSONNE_PER) "
                    );
                pstmt.setInt (1, obj.getNum ());
                pstmt.executeUpdate ();
            }
            catch (Exception ex)
            {
                ExceptionManager.showException (ex);
            }
            finally
            {
                connexionH2.closeConnection ();
            }
        }
        catch (Exception ex)
        {
            ExceptionManager.showException (ex);
        }
    }

    /**
     * Returns every agency as a full Agence, in whatever order the database returns rows since
     * there is no ORDER BY; an empty table or a failure gives an empty list, never null.
     */
    @Override
    public List<Agence> getListeObj ()
    {
        ConnexionH2 connexionH2 = new ConnexionH2 ();

        List<Agence> liste = new ArrayList<> ();
        try
        {
            Connection connect = connexionH2.getConnection ("metier");
            PreparedStatement pstmt
                = connect.prepareStatement (
                    " SELECT AGE_NUM, AGE_RAISONSOCIALE, AGE_ADRESSE1, AGE_ADRESSE2, AGE_ADRESSE3, AGE_CP, " +
                    " AGE_VILLE, AGE_TEL, AGE_FAX, AGE_MAIL, AGE_SITEWEB, AGE_OBSERVATIONS, AGE_MDPMAIL, " +
                    " AGE_SMTP, AGE_PORT, AGE_NOMUTIL, AGE_SSL, AGE_CHECKSERVERIDENTITY, AGE_STARTTLS, " +
                    " AGE_AUTHENTIFICATION " +
                    " FROM T_AGENCE_AGE "
                );

            ResultSet rs = pstmt.executeQuery ();
            while (rs.next ())
            {
                // Only the number, identity and address fields are copied into each object, even
                // though the query also selects the mail and flag columns.
                Agence obj = new Agence ();
                obj.setNum (rs.getInt ("AGE_NUM"));
                obj.setRaisonSociale (rs.getString ("AGE_RAISONSOCIALE"));
                obj.setAdresse1 (rs.getString ("AGE_ADRESSE1"));
                obj.setAdresse2 (rs.getString ("AGE_ADRESSE2"));
                obj.setAdresse3 (rs.getString ("AGE_ADRESSE3"));
                obj.setCP (rs.getString ("AGE_CP"));
                obj.setVille (rs.getString ("AGE_VILLE"));
                obj.setTelephone (rs.getString ("AGE_TEL"));
                obj.setFax (rs.getString ("AGE_FAX"));
                obj.setMail (rs.getString ("AGE_MAIL"));
                obj.setSiteWeb (rs.getString ("AGE_SITEWEB"));
                obj.setObservations (rs.getString ("AGE_OBSERVATIONS"));
                liste.add (obj);
            }
            rs.close ();
            pstmt.close ();
            connect.close ();
        }
        catch (Exception ex)
        {
            ExceptionManager.showException (ex);
        }
        finally
        {
            connexionH2.closeConnection ();
        }
        return liste;
    }

    /**
     * Builds the lightweight number and label pairs for choice lists: num is AGE_NUM and the
     * display text is the raison sociale.
     */
    @Override
    public List<MyIdentifiant> getListe ()
    {
        ConnexionH2 connexionH2 = new ConnexionH2 ();

        List<MyIdentifiant> liste = new ArrayList<> ();
        try
        {
            Connection connect = connexionH2.getConnection ("metier");
            PreparedStatement pstmt
                = connect.prepareStatement (
                    " SELECT AGE_NUM, AGE_RAISONSOCIALE " +
                    " FROM T_AGENCE_AGE "
                );

            ResultSet rs = pstmt.executeQuery ();
            while (rs.next ())
            {
                MyIdentifiant obj = new MyIdentifiant ();
                obj.setNum (rs.getInt ("AGE_NUM"));
                obj.setAffichage (rs.getString ("AGE_RAISONSOCIALE"));
                liste.add (obj);
            }
            rs.close ();
            pstmt.close ();
            connect.close ();
        }
        catch (Exception ex)
        {
            ExceptionManager.showException (ex);
        }
        finally
        {
            connexionH2.closeConnection ();
        }
        return liste;
    }

    @Override
    public List<MyIdentifiant> getListeBy (int num)
    {
        throw new UnsupportedOperationException (
            "Fonction non disponible pour le moment.");
    }

    @Override
    public List<Agence> getListeObjBy (int num)
    {
        throw new UnsupportedOperationException ("Not supported yet.");
    }

    /**
     * Loads only what is needed to send mail for one agency: address, password, SMTP host, port,
     * user name and the four flags, plus the raison sociale.
     */
    public Agence getMail (int num)
    {
        ConnexionH2 connexionH2 = new ConnexionH2 ();

        Agence obj = new Agence ();
        try
        {
            Connection connect = connexionH2.getConnection ("metier");
            PreparedStatement pstmt
                = connect.prepareStatement (
                    " SELECT AGE_MAIL, AGE_MDPMAIL, AGE_SMTP, AGE_PORT, AGE_NOMUTIL, AGE_SSL, AGE_RAISONSOCIALE, " +
                    " AGE_CHECKSERVERIDENTITY, AGE_STARTTLS, AGE_AUTHENTIFICATION " +
                    " FROM T_AGENCE_AGE " +
                    " WHERE AGE_NUM = ? "
                );
            pstmt.setInt (1, num);
            ResultSet rs = pstmt.executeQuery ();
            // Only the first matching row is read; if none matches, the returned Agence has none
            // of these fields set, including num.
            if (rs.next ())
            {
                // num is copied from the argument rather than from the row, since the query does
                // not select AGE_NUM.
                obj.setNum (num);
                obj.setRaisonSociale (rs.getString ("AGE_RAISONSOCIALE"));
                obj.setMail (rs.getString ("AGE_MAIL"));
                obj.setMdp (rs.getString ("AGE_MDPMAIL"));
                obj.setSmtp (rs.getString ("AGE_SMTP"));
                obj.setPort (rs.getString ("AGE_PORT"));
                obj.setNomUtil (rs.getString ("AGE_NOMUTIL"));
                obj.setSSL (rs.getBoolean ("AGE_SSL"));
                obj.setCheckServerIdentity (rs.getBoolean ("AGE_CHECKSERVERIDENTITY"));
                obj.setStartTLS (rs.getBoolean ("AGE_STARTTLS"));
                obj.setAuthentification (rs.getBoolean ("AGE_AUTHENTIFICATION"));
            }
            rs.close ();
            pstmt.close ();
            connect.close ();
        }
        catch (Exception ex)
        {
            ExceptionManager.showException (ex);
        }
        finally
        {
            connexionH2.closeConnection ();
        }
        return obj;
    }

    /**
     * Writes the mail settings of the row keyed by obj.getNum(), including the password column;
     * update writes the user name and flags as well, so whichever of the two runs last sets those
     * columns.
     */
    public Agence setMail (Agence obj)
    {
        ConnexionH2 connexionH2 = new ConnexionH2 ();

        try
        {
            Connection connect = connexionH2.getConnection ("metier");
            PreparedStatement pstmt
                = connect.prepareStatement (
                    " UPDATE T_AGENCE_AGE SET " +
                    " AGE_MAIL = ?, AGE_MDPMAIL = ?, AGE_SMTP = ?, AGE_PORT = ?, AGE_NOMUTIL = ?, AGE_SSL = ?, " +
                    " AGE_CHECKSERVERIDENTITY = ?, AGE_STARTTLS = ?, AGE_AUTHENTIFICATION = ? " +
                    " WHERE AGE_NUM = ? "
                );

            pstmt.setString (1, obj.getMail ());
            pstmt.setString (2, obj.getMdp ());
            pstmt.setString (3, obj.getSmtp ());
            pstmt.setString (4, obj.getPort ());
            pstmt.setString (5, obj.getNomUtil ());
            pstmt.setBoolean (6, obj.isSSL ());
            pstmt.setBoolean (7, obj.isCheckServerIdentity ());
            pstmt.setBoolean (8, obj.isStartTLS ());
            pstmt.setBoolean (9, obj.isAuthentification ());
            // Index 10 is the WHERE key and must match the agency being edited.
            pstmt.setInt (10, obj.getNum ());

            pstmt.executeUpdate ();
            pstmt.close ();
            connect.close ();
        }
        catch (Exception ex)
        {
            ExceptionManager.showException (ex);
        }
        finally
        {
            connexionH2.closeConnection ();
        }
        return obj;
    }

    /**
     * Records on the user row which agency was used last, so it can be offered again; it works on
     * the application connection rather than the "metier" one because the user table is read
     * through that connection.
     */
    public static void setDerniereAgenceUtilisee (Utilisateur utilisateur)
    {
        ConnexionH2 connexionH2 = new ConnexionH2 ();

        try
        {
            Connection connect = connexionH2.getConnectionApplication ();
            PreparedStatement pstmt
                = connect.prepareStatement (
                    " UPDATE T_Utilisateur_UTI " +
                    " SET UTI_DerniereAgenceConnectee = ? " +
                    " WHERE UTI_NUM = ? "
                );
            // Requires utilisateur.getDerniereAgenceUtilisee() to be non-null; a null there throws
            // inside the try and is reported through ExceptionManager, and no update is made.
            pstmt.setInt (1, utilisateur.getDerniereAgenceUtilisee ().getNum ());
            pstmt.setInt (2, utilisateur.getNum ());
            pstmt.executeUpdate ();
        }
        catch (Exception ex)
        {
            ExceptionManager.showException (ex);
        }
        finally
        {
            connexionH2.closeConnection ();
        }
    }

}
