package fr.evlanex.gestion.journal;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.planComptable.PlanComptable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the T_JOURNAL_JOU table. Every method opens its own ConnexionH2 on the "Compta"
 * connection and closes it in finally, so no connection outlives a call. Database errors are shown
 * through ExceptionManager instead of being thrown, so callers always get a value back.
 */
public class JournalDAO implements DAO<Journal> 
{
    /**
     * insérer un journal dans la BDD
     * @param obj objet journal à intégrer
     * @return objet avec son identifiant chargé aprés avoir été intégré dans la BDD
     */
    @Override
    public Journal create(Journal obj) 
    {
        //Déclaration d'une connexion
        ConnexionH2 connexionH2=new ConnexionH2();
        try
        {
            //récupérer la connexion paramètrée
            Connection connect=connexionH2.getConnection("Compta");
            //Préparer la requête
                PreparedStatement pstmt = connect.prepareStatement(
                    " INSERT INTO T_JOURNAL_JOU ( "
                    + " JOU_CODE, JOU_LIB, JOU_NOLIAISONREDDITION, JOU_REGLEMENTDIRECT, JOU_JOURNALDEBANQUE, "
                    + " JOU_SOCIETEEMETTRICE, JOU_DOMICILIATIONBANQUE, JOU_IDENTIFIANTSEPA, JOU_CODEBANQUE, "
                    + " JOU_CODEGUICHET, JOU_NUMEROCOMPTE, JOU_CLEFRIB, JOU_CODEBIC, JOU_CODEIBAN, "
                    + " JOU_TYPEPAIEMENT, PCO_NUM "
                    + " ) "
                    + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ", Statement.RETURN_GENERATED_KEYS);
                // Placeholders are bound by position and must follow the column list above one for
                // one, 16 in all. Inserting or moving a column means renumbering every setter
                // after it.
                pstmt.setString(1, obj.getCode());
                pstmt.setString(2, obj.getLib());
                // The three flags are stored as integers through the *Int getters. They are read
                // back with getBoolean, which maps 0 to false and 1 to true.
                pstmt.setInt(3, obj.isNoLiaisonRedditionInt());
                pstmt.setInt(4, obj.isReglementDirectProprietaireInt());
                pstmt.setInt(5, obj.isJournalBanqueInt());
                pstmt.setString(6, obj.getSocieteEmettrice());
                pstmt.setString(7, obj.getDomiciliationBanque());
                pstmt.setString(8, obj.getIdentifiantSEPA());
                pstmt.setString(9, obj.getCodeBanque());
                pstmt.setString(10, obj.getCodeGuichet());
                pstmt.setString(11, obj.getNumeroCompte());
                pstmt.setString(12, obj.getClefRIB());
                pstmt.setString(13, obj.getCodeBIC());
                pstmt.setString(14, obj.getCodeIBAN());
                // With no payment type, the column is written as SQL NULL instead of a number. The
                // readers then get 0 for it from getInt.
                if (obj.getTypePaiement()!=null)
                {
                     pstmt.setInt(15, obj.getTypePaiement().getNum());
                }
                else
                {
                    pstmt.setNull(15, Types.INTEGER);
                }
                // With no counterpart account, PCO_NUM is stored as NULL. Such a journal then
                // drops out of getListeJournauxAvecContrepartie.
                if (obj.getCompteDeContrepartie()!=null)
                {
                     pstmt.setInt(16, obj.getCompteDeContrepartie().getNumPlanComptable());
                }
                else
                {
                    pstmt.setNull(16, Types.INTEGER);
                }
            //Exécuter la requête
                pstmt.executeUpdate();
            //Chargé l'identifiant assigné lors de l'insertion dans l'objet qui a était insèrée
                ResultSet result= pstmt.getGeneratedKeys();
                // num is set only when the driver returns a generated key. Otherwise obj keeps the
                // num it already had.
                if (result.next())
                {
                    obj.setNum(result.getInt(1));
                } 
        }
        catch(Exception e)
        {
            // The same object is returned whether or not the insert worked. Only the num set above
            // shows that a row was created.
            ExceptionManager.showException(e);
            return obj;
        }
        finally
        {
            // Runs on every path, including after the return in the catch block.
            connexionH2.closeConnection();
        }
        return obj;
    }
    
    /**
     * Retourner un journal de la BDD à partir de son code
     * @param code code du journal à rechercher
     * @return objet journal trouvée à partir du code sinon null.
     */
    @Override
    public Journal find(String code) 
    {
        // Starts as null, so both an unknown code and a failed query return null. This differs
        // from find(int), which returns an empty Journal.
        Journal journal=null;
        //Déclaration d'une connexion
        ConnexionH2 connexionH2=new ConnexionH2();
        try
        {
            //récupérer la connexion paramètrée
            Connection connect=connexionH2.getConnection("Compta");
            //Préparer la requête
            PreparedStatement instruction = connect.prepareStatement(
                    " SELECT JOU.JOU_NUM AS JOU_NUM, JOU.JOU_CODE AS JOU_CODE, JOU.JOU_LIB AS JOU_LIB, "
                    + " JOU.JOU_NOLIAISONREDDITION AS JOU_NOLIAISONREDDITION, JOU.JOU_REGLEMENTDIRECT, "
                    + " JOU.JOU_JOURNALDEBANQUE, JOU.JOU_SOCIETEEMETTRICE, JOU.JOU_DOMICILIATIONBANQUE, "
                    + " JOU.JOU_IDENTIFIANTSEPA, JOU.JOU_CODEBANQUE, JOU.JOU_CODEGUICHET, JOU.JOU_NUMEROCOMPTE, "
                    + " JOU.JOU_CLEFRIB, JOU.JOU_CODEBIC, JOU.JOU_CODEIBAN, JOU.PCO_NUM AS PCO_NUM, "
                    + " JOU_TYPEPAIEMENT, PCO.PCO_NUMCOMPTEGENERAL AS PCO_NUMCOMPTEGENERAL, "
                    + " PCO.PCO_NUMCOMPTEAUXILIAIRE AS PCO_NUMCOMPTEAUXILIAIRE, PCO.PCO_TYPE AS PCO_TYPE, "
                    + " PCO.PCO_LIB AS PCO_LIB, PCO.PCO_LOCOBLIGATOIRE AS PCO_LOCOBLIGATOIRE, "
                    + " PCO.PER_NUM AS PER_NUM "
                    + " FROM T_JOURNAL_JOU JOU "
                    + " LEFT JOIN T_PLANCOMPTABLE_PCO PCO ON PCO.PCO_NUM = JOU.PCO_NUM "
                    + " WHERE JOU.JOU_CODE = ?", ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
            // The code is bound as a parameter, so its characters are matched literally.
            instruction.setString(1, code);
            //Récupérer le resultat de la requete dans un objet ResultSet
            ResultSet result =instruction.executeQuery();
            // Only the first row is read. If several journals share a code, the query has no ORDER
            // BY, so the database decides which one is returned.
            if (result.next()) 
            {
                // The journal takes the code argument, not the JOU_CODE column. With the LEFT
                // JOIN, a journal without a counterpart account still gets a PlanComptable. Its
                // number is 0, because getInt reads SQL NULL as 0, and its strings are null. A
                // NULL JOU_TYPEPAIEMENT is likewise passed to the type lookup as 0.
                journal=new Journal( result.getInt("JOU_NUM"),code,result.getString("JOU_LIB"),
                            result.getBoolean("JOU_NOLIAISONREDDITION"),
                            result.getBoolean("JOU_REGLEMENTDIRECT"), result.getBoolean("JOU_JOURNALDEBANQUE"),
                            result.getString("JOU_SOCIETEEMETTRICE"),result.getString("JOU_DOMICILIATIONBANQUE"),
                            result.getString("JOU_IDENTIFIANTSEPA"),result.getString("JOU_CODEBANQUE"),
                            result.getString("JOU_CODEGUICHET"),result.getString("JOU_NUMEROCOMPTE"),
                            result.getString("JOU_CLEFRIB"),result.getString("JOU_CODEBIC"),
                            result.getString("JOU_CODEIBAN"),
                            new PlanComptable(result.getInt("PCO_NUM"), result.getString("PCO_NUMCOMPTEGENERAL"),
                                              result.getString("PCO_NUMCOMPTEAUXILIAIRE"), result.getString("PCO_TYPE"),
                                              result.getString("PCO_LIB"), result.getBoolean("PCO_LOCOBLIGATOIRE")),
                            DAOFactory.getTypePaiementDAO().find(result.getInt("JOU_TYPEPAIEMENT")));
            }
        }
        catch(Exception e)
        {
            // The value returned here is still null, the same as when no row matches. The error
            // has already been shown to the user.
            ExceptionManager.showException(e);
            return journal;
        }
        finally
        {
            connexionH2.closeConnection();
        }
        return journal;
    }

    /**
     * Retourner un journal de la BDD à partir de son identifiant
     * @param num identifiant du journal à rechercher
     * @return objet journal trouvée à partir de l'identifiant sinon un objet journal vide.
     */
    @Override
    public Journal find(int num) 
    {
        // Starts as an empty Journal, so a missing id or a failure returns a non-null object.
        // Callers of find(int) cannot test for null the way callers of find(String) can.
        Journal journal=new Journal();
        //Déclaration d'une connexion
        ConnexionH2 connexionH2=new ConnexionH2();
        try
        {
            //récupérer la connexion paramètrée
            Connection connect=connexionH2.getConnection("Compta");
            //Préparer la requête
            Statement instruction = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
            //Récupérer le resultat de la requete dans un objet ResultSet
            ResultSet result =instruction.executeQuery(
                    " SELECT JOU.JOU_NUM AS JOU_NUM, JOU.JOU_CODE AS JOU_CODE, JOU.JOU_LIB AS JOU_LIB, "
                    + " JOU.JOU_NOLIAISONREDDITION AS JOU_NOLIAISONREDDITION, JOU.JOU_REGLEMENTDIRECT, "
                    + " JOU.JOU_JOURNALDEBANQUE, JOU.JOU_SOCIETEEMETTRICE, JOU.JOU_DOMICILIATIONBANQUE, "
                    + " JOU.JOU_IDENTIFIANTSEPA, JOU.JOU_CODEBANQUE, JOU.JOU_CODEGUICHET, JOU.JOU_NUMEROCOMPTE, "
                    + " JOU.JOU_CLEFRIB, JOU.JOU_CODEBIC, JOU.JOU_CODEIBAN, JOU.PCO_NUM AS PCO_NUM, "
                    + " JOU_TYPEPAIEMENT, PCO.PCO_NUMCOMPTEGENERAL AS PCO_NUMCOMPTEGENERAL, "
                    + " PCO.PCO_NUMCOMPTEAUXILIAIRE AS PCO_NUMCOMPTEAUXILIAIRE, PCO.PCO_TYPE AS PCO_TYPE, "
                    + " PCO.PCO_LIB AS PCO_LIB, PCO.PCO_LOCOBLIGATOIRE AS PCO_LOCOBLIGATOIRE, PCO.PER_NUM AS PER_NUM "
                    + " FROM T_JOURNAL_JOU JOU "
                    + " LEFT JOIN T_PLANCOMPTABLE_PCO PCO ON PCO.PCO_NUM = JOU.PCO_NUM "
                    + " WHERE JOU.JOU_NUM = "+num);
            if (result.next()) 
            {
                // The id comes from the num argument. The remaining fields, and the join and type
                // lookup, follow the same rules as find(String).
                journal=new Journal(num, result.getString("JOU_CODE"),
                            result.getString("JOU_LIB"), result.getBoolean("JOU_NOLIAISONREDDITION"),
                            result.getBoolean("JOU_REGLEMENTDIRECT"), result.getBoolean("JOU_JOURNALDEBANQUE"),
                            result.getString("JOU_SOCIETEEMETTRICE"),result.getString("JOU_DOMICILIATIONBANQUE"),
                            result.getString("JOU_IDENTIFIANTSEPA"),result.getString("JOU_CODEBANQUE"),
                            result.getString("JOU_CODEGUICHET"),result.getString("JOU_NUMEROCOMPTE"),
                            result.getString("JOU_CLEFRIB"),result.getString("JOU_CODEBIC"),
                            result.getString("JOU_CODEIBAN"),
                            new PlanComptable(result.getInt("PCO_NUM"), result.getString("PCO_NUMCOMPTEGENERAL"),
                                              result.getString("PCO_NUMCOMPTEAUXILIAIRE"), result.getString("PCO_TYPE"),
                                              result.getString("PCO_LIB"), result.getBoolean("PCO_LOCOBLIGATOIRE")),
                            DAOFactory.getTypePaiementDAO().find(result.getInt("JOU_TYPEPAIEMENT")));
            }
        }
        catch(Exception e)
        {
            ExceptionManager.showException(e);
            return journal;
        }
        finally
        {
            connexionH2.closeConnection();
        }
        return journal;
    }
    
    /**
     * Mettre à jour un journal de la BDD
     * @param obj journal à mettre à jour
     * @return journal mit à jour
     */
    @Override
    public Journal update(Journal obj) 
    {
        //Déclaration d'une connexion
        ConnexionH2 connexionH2=new ConnexionH2();
        try
        {
            //récupérer la connexion paramètrée
            Connection connect=connexionH2.getConnection("Compta");
            //Préparer la requête
            PreparedStatement pstmt = connect.prepareStatement(
                " UPDATE T_JOURNAL_JOU SET "
                + " JOU_CODE = ?, JOU_LIB = ?, JOU_NOLIAISONREDDITION = ?, JOU_REGLEMENTDIRECT = ?, "
                + " JOU_JOURNALDEBANQUE = ?, JOU_SOCIETEEMETTRICE = ?, JOU_DOMICILIATIONBANQUE = ?, "
                + " JOU_IDENTIFIANTSEPA = ?, JOU_CODEBANQUE = ?, JOU_CODEGUICHET = ?, JOU_NUMEROCOMPTE = ?, "
                + " JOU_CLEFRIB = ?, JOU_CODEBIC = ?, JOU_CODEIBAN = ?, JOU_TYPEPAIEMENT = ?, PCO_NUM = ? "
                + " WHERE JOU_NUM = ? ",ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                // Same binding order as create for the first 16 columns. The 17th placeholder is
                // the WHERE key.
                pstmt.setString(1, obj.getCode());
                pstmt.setString(2, obj.getLib());
                pstmt.setInt(3, obj.isNoLiaisonRedditionInt());
                pstmt.setInt(4, obj.isReglementDirectProprietaireInt());
                pstmt.setInt(5, obj.isJournalBanqueInt());
                pstmt.setString(6, obj.getSocieteEmettrice());
                pstmt.setString(7, obj.getDomiciliationBanque());
                pstmt.setString(8, obj.getIdentifiantSEPA());
                pstmt.setString(9, obj.getCodeBanque());
                pstmt.setString(10, obj.getCodeGuichet());
                pstmt.setString(11, obj.getNumeroCompte());
                pstmt.setString(12, obj.getClefRIB());
                pstmt.setString(13, obj.getCodeBIC());
                pstmt.setString(14, obj.getCodeIBAN());
                if (obj.getTypePaiement()!=null)
                {
                     pstmt.setInt(15, obj.getTypePaiement().getNum());
                }
                else
                {
                    pstmt.setNull(15, Types.INTEGER);
                }
                if (obj.getCompteDeContrepartie()!=null)
                {
                     pstmt.setInt(16, obj.getCompteDeContrepartie().getNumPlanComptable());
                }
                else
                {
                    pstmt.setNull(16, Types.INTEGER);
                }
                // If no row has this num, executeUpdate changes nothing and raises no error. obj
                // is returned as though it had been updated.
                pstmt.setInt(17, obj.getNum());
            //Exécuter la requête
                pstmt.executeUpdate();
            connexionH2.closeConnection();
        }
        catch(Exception e)
        {
            ExceptionManager.showException(e);
            return obj;
        }
        finally
        {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * supprimer un journal dans la BDD
     * @param obj objet journal à supprimer
     */
    @Override
    public void delete(Journal obj) 
    {
        //Déclaration d'une connexion
        ConnexionH2 connexionH2=new ConnexionH2();
        try
        {
            //récupérer la connexion paramètrée
            Connection connect=connexionH2.getConnection("Compta");
            //Préparer et exécuter la requête, rien n'est retourné 
            Statement instruction = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
            // The row is chosen by obj.getNum() alone, and the other fields of obj are ignored. A
            // num with no matching row deletes nothing and raises no error.
            instruction.executeUpdate(
            " DELETE FROM T_JOURNAL_JOU "
            + " WHERE JOU_NUM = "+obj.getNum());
        }
        catch(Exception e)
        {
            // Nothing is returned, so a failed delete can only be noticed through the message
            // ExceptionManager shows.
            ExceptionManager.showException(e);
        }
        finally
        {
            connexionH2.closeConnection();
        }
    }

    /**
     * Fournir la liste des journaux contenant uniquement num, code et lib
     * @return liste des journaux contenant num, code et lib
     */
    @Override
    public List<MyIdentifiant> getListe() 
    {
        //Déclaration d'une liste qui sera retournée lors de l'execution de la fonction
        List<MyIdentifiant> listDATA=new ArrayList<>();
        //Déclaration d'une connexion
        ConnexionH2 connexionH2=new ConnexionH2();
        // Rows are sorted by code, then by num. Journals that share a code therefore keep a fixed
        // order in the list.
        try
        {
            //récupérer la connexion paramètrée
            Connection connect=connexionH2.getConnection("Compta");
            //Préparer la requête
            Statement instruction = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
            //Récupérer le resultat de la requete dans un objet ResultSet
            ResultSet result =instruction.executeQuery(
                " SELECT JOU_NUM, JOU_CODE, JOU_LIB "
                + " FROM T_JOURNAL_JOU "
                + " ORDER BY JOU_CODE, JOU_NUM ");
            //Alimentation de la liste avec boucle sur ResultSet
            while (result.next()) 
            {
                //Déclaration de variables temporaires
                int num=result.getInt("JOU_NUM");
                String lib=result.getString("JOU_LIB");
                String code=result.getString("JOU_CODE");
                //Alimentation de la liste
                //Création d'un identificateur pour simplement afficher les informations fournis principalement pour les JComboBox
                MyIdentifiant identifiant=new MyIdentifiant();
                // Only num, code and label are filled in. The full journal has to be loaded again
                // with find(int) or find(String).
                identifiant.setJouNum(num);
                identifiant.setJouLib(lib);
                identifiant.setCode(code);
                // The display text is the code and the label joined by " - ". For example, code
                // "BQ" and label "Banque" give "BQ - Banque". A null label is shown as "null" by
                // Java string concatenation.
                identifiant.setAffichage(code+" - "+lib);
                //Ajout de l'identificateur à la liste
                listDATA.add(identifiant);
            }
        }
        catch(Exception e)
        {
            ExceptionManager.showException(e);
            return listDATA;
        }
        finally
        {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Fonction non disponible
     * @param num le numéro
     * @throws UnsupportedOperationException à chaque appel
     */
    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        // Always throws. Callers must not reach this method through the DAO interface.
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Fournir la liste des journaux
     * @return liste des journaux
     */
    @Override
    public List<Journal> getListeObj() 
    { 
        //Déclaration d'une liste qui sera retournée lors de l'execution de la fonction
        List<Journal> listDATA=new ArrayList<>();
        //Déclaration d'une connexion
        ConnexionH2 connexionH2=new ConnexionH2();
        try
        {
            //récupérer la connexion paramètrée
            Connection connect=connexionH2.getConnection("Compta");
            //Préparer la requête
            Statement instruction = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
            //Récupérer le resultat de la requete dans un objet ResultSet
            ResultSet result =instruction.executeQuery(
                    " SELECT JOU_NUM, JOU_CODE, JOU_LIB, JOU_NOLIAISONREDDITION, JOU.JOU_REGLEMENTDIRECT, "
                    + " JOU.JOU_JOURNALDEBANQUE, JOU.JOU_SOCIETEEMETTRICE, JOU.JOU_DOMICILIATIONBANQUE, "
                    + " JOU.JOU_IDENTIFIANTSEPA, JOU.JOU_CODEBANQUE, JOU.JOU_CODEGUICHET, JOU.JOU_NUMEROCOMPTE, "
                    + " JOU.JOU_CLEFRIB, JOU.JOU_CODEBIC, JOU.JOU_CODEIBAN, JOU.PCO_NUM AS PCO_NUM, "
                    + " JOU_TYPEPAIEMENT, PCO.PCO_NUMCOMPTEGENERAL AS PCO_NUMCOMPTEGENERAL, "
                    + " PCO.PCO_NUMCOMPTEAUXILIAIRE AS PCO_NUMCOMPTEAUXILIAIRE, PCO.PCO_TYPE AS PCO_TYPE, "
                    + " PCO.PCO_LIB AS PCO_LIB, PCO.PCO_LOCOBLIGATOIRE AS PCO_LOCOBLIGATOIRE, "
                    + " PCO.PER_NUM AS PER_NUM "
                    + " FROM T_JOURNAL_JOU JOU "
                    + " LEFT JOIN T_PLANCOMPTABLE_PCO PCO ON PCO.PCO_NUM = JOU.PCO_NUM "
                    + " ORDER BY JOU_CODE ");
            // The list keeps the query order, which is by JOU_CODE. Each row also runs one payment
            // type lookup through DAOFactory.
            while (result.next()) 
            {
                //Construction de l'objet avec les données retournées de la requête
                Journal myJournal=new Journal( result.getInt("JOU_NUM"), result.getString("JOU_CODE"),
                            result.getString("JOU_LIB"),
                            result.getBoolean("JOU_NOLIAISONREDDITION"), result.getBoolean("JOU_REGLEMENTDIRECT"), 
                            result.getBoolean("JOU_JOURNALDEBANQUE"), result.getString("JOU_SOCIETEEMETTRICE"),
                            result.getString("JOU_DOMICILIATIONBANQUE"), result.getString("JOU_IDENTIFIANTSEPA"),
                            result.getString("JOU_CODEBANQUE"), result.getString("JOU_CODEGUICHET"),
                            result.getString("JOU_NUMEROCOMPTE"), result.getString("JOU_CLEFRIB"),
                            result.getString("JOU_CODEBIC"), result.getString("JOU_CODEIBAN"),
                            new PlanComptable(result.getInt("PCO_NUM"),result.getString("PCO_NUMCOMPTEGENERAL"),
                            result.getString("PCO_NUMCOMPTEAUXILIAIRE"), result.getString("PCO_TYPE"),
                            result.getString("PCO_LIB"), result.getBoolean("PCO_LOCOBLIGATOIRE")),
                            DAOFactory.getTypePaiementDAO().find(result.getInt("JOU_TYPEPAIEMENT")));
                //Ajout de l'objet à la liste
                listDATA.add(myJournal);
            }
        }
        catch(Exception e)
        {
            // On error, the list returned holds the journals read before the failure. It may be
            // partial or empty.
            ExceptionManager.showException(e);
            return listDATA;
        }
        finally
        {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Fonction non disponible
     * @param num le numéro
     * @throws UnsupportedOperationException à chaque appel
     */
    @Override
    public List<Journal> getListeObjBy(int num) {
        // Always throws, like getListeBy.
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Fournir la liste des journaux de banque
     * @return liste des journaux de banque
     */
    public List<Journal> getListeJournauxBanque() { 
        //Déclaration d'une liste qui sera retournée lors de l'execution de la fonction
        List<Journal> listDATA=new ArrayList<>();
        //Déclaration d'une connexion
        ConnexionH2 connexionH2=new ConnexionH2();
        // Only rows whose JOU_JOURNALDEBANQUE holds exactly 1 are returned. create and update
        // write that flag through isJournalBanqueInt. The query has no ORDER BY, so the order of
        // the list is up to the database.
        try
        {
            //récupérer la connexion paramètrée
            Connection connect=connexionH2.getConnection("Compta");
            //Préparer la requête
            PreparedStatement pstmt= connect.prepareStatement(
                    " SELECT JOU_NUM, JOU_CODE, JOU_LIB, JOU_NOLIAISONREDDITION, JOU.JOU_REGLEMENTDIRECT, "
                    + " JOU.JOU_JOURNALDEBANQUE, JOU.JOU_SOCIETEEMETTRICE, JOU.JOU_DOMICILIATIONBANQUE, "
                    + " JOU.JOU_IDENTIFIANTSEPA, JOU.JOU_CODEBANQUE, JOU.JOU_CODEGUICHET, JOU.JOU_NUMEROCOMPTE, "
                    + " JOU.JOU_CLEFRIB, JOU.JOU_CODEBIC, JOU.JOU_CODEIBAN, JOU.PCO_NUM AS PCO_NUM, "
                    + " JOU_TYPEPAIEMENT, PCO.PCO_NUMCOMPTEGENERAL AS PCO_NUMCOMPTEGENERAL, "
                    + " PCO.PCO_NUMCOMPTEAUXILIAIRE AS PCO_NUMCOMPTEAUXILIAIRE, PCO.PCO_TYPE AS PCO_TYPE, "
                    + " PCO.PCO_LIB AS PCO_LIB, PCO.PCO_LOCOBLIGATOIRE AS PCO_LOCOBLIGATOIRE, "
                    + " PCO.PER_NUM AS PER_NUM "
                    + " FROM T_JOURNAL_JOU JOU "
                    + " LEFT JOIN T_PLANCOMPTABLE_PCO PCO ON PCO.PCO_NUM = JOU.PCO_NUM "
                    + " WHERE JOU_JOURNALDEBANQUE = 1 ");
            // The statement has no parameters, so it runs as prepared.
            ResultSet result=pstmt.executeQuery();
            // Each row is built as in getListeObj, with the same handling of a missing account or
            // payment type.
            while (result.next()) 
            {
                //Construction de l'objet avec les données retournées de la requête
                Journal myJournal=new Journal( result.getInt("JOU_NUM"), result.getString("JOU_CODE"),
                            result.getString("JOU_LIB"),
                            result.getBoolean("JOU_NOLIAISONREDDITION"), result.getBoolean("JOU_REGLEMENTDIRECT"), 
                            result.getBoolean("JOU_JOURNALDEBANQUE"), result.getString("JOU_SOCIETEEMETTRICE"),
                            result.getString("JOU_DOMICILIATIONBANQUE"), result.getString("JOU_IDENTIFIANTSEPA"),
                            result.getString("JOU_CODEBANQUE"), result.getString("JOU_CODEGUICHET"),
                            result.getString("JOU_NUMEROCOMPTE"), result.getString("JOU_CLEFRIB"),
                            result.getString("JOU_CODEBIC"), result.getString("JOU_CODEIBAN"),
                            new PlanComptable(result.getInt("PCO_NUM"),result.getString("PCO_NUMCOMPTEGENERAL"),
                            result.getString("PCO_NUMCOMPTEAUXILIAIRE"), result.getString("PCO_TYPE"),
                            result.getString("PCO_LIB"), result.getBoolean("PCO_LOCOBLIGATOIRE")),
                            DAOFactory.getTypePaiementDAO().find(result.getInt("JOU_TYPEPAIEMENT")));
                //Ajout de l'objet à la liste
                listDATA.add(myJournal);
            }
        }
        catch(Exception e)
        {
            ExceptionManager.showException(e);
            return listDATA;
        }
        finally
        {
            connexionH2.closeConnection();
        }
        return listDATA;
    }
    
    /**
     * Fournir la liste des journaux ayant un compte de contrepartie
     * @return liste des journaux ayant un compte de contrepartie
     */
    public List<Journal> getListeJournauxAvecContrepartie() {
        //Déclaration d'une liste qui sera retournée lors de l'execution de la fonction
        List<Journal> listDATA=new ArrayList<>();
        //Déclaration d'une connexion
        ConnexionH2 connexionH2=new ConnexionH2();
        // Uses an INNER JOIN, unlike the other lists. Journals whose PCO_NUM is NULL, or matches
        // no plan row, are left out. This is what restricts the result to journals with a
        // counterpart account.
        try
        {
            //récupérer la connexion paramètrée
            Connection connect=connexionH2.getConnection("Compta");
            //Préparer la requête
            Statement instruction = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
            //Récupérer le resultat de la requete dans un objet ResultSet
            ResultSet result =instruction.executeQuery(
                    "SELECT JOU_NUM, JOU_CODE, JOU_LIB, JOU_NOLIAISONREDDITION, JOU.JOU_REGLEMENTDIRECT, "
                    + " JOU.JOU_JOURNALDEBANQUE, JOU.JOU_SOCIETEEMETTRICE, JOU.JOU_DOMICILIATIONBANQUE, "
                    + " JOU.JOU_IDENTIFIANTSEPA, JOU.JOU_CODEBANQUE, JOU.JOU_CODEGUICHET, JOU.JOU_NUMEROCOMPTE, "
                    + " JOU.JOU_CLEFRIB, JOU.JOU_CODEBIC, JOU.JOU_CODEIBAN, JOU.PCO_NUM AS PCO_NUM, "
                    + " JOU_TYPEPAIEMENT, PCO.PCO_NUMCOMPTEGENERAL AS PCO_NUMCOMPTEGENERAL, "
                    + " PCO.PCO_NUMCOMPTEAUXILIAIRE AS PCO_NUMCOMPTEAUXILIAIRE, PCO.PCO_TYPE AS PCO_TYPE, "
                    + " PCO.PCO_LIB AS PCO_LIB, PCO.PCO_LOCOBLIGATOIRE AS PCO_LOCOBLIGATOIRE, "
                    + " PCO.PER_NUM AS PER_NUM "
                    + " FROM T_JOURNAL_JOU JOU "
                    + " INNER JOIN T_PLANCOMPTABLE_PCO PCO ON PCO.PCO_NUM = JOU.PCO_NUM "
                    + " ORDER BY JOU_CODE ");
            // Every row here has a matching plan row. The PlanComptable built from it therefore
            // never has the number 0 caused by a missing join.
            while (result.next()) 
            {
                //Construction de l'objet avec les données retournées de la requête
                Journal myJournal=new Journal( result.getInt("JOU_NUM"), result.getString("JOU_CODE"),
                            result.getString("JOU_LIB"),
                            result.getBoolean("JOU_NOLIAISONREDDITION"), result.getBoolean("JOU_REGLEMENTDIRECT"), 
                            result.getBoolean("JOU_JOURNALDEBANQUE"), result.getString("JOU_SOCIETEEMETTRICE"),
                            result.getString("JOU_DOMICILIATIONBANQUE"), result.getString("JOU_IDENTIFIANTSEPA"),
                            result.getString("JOU_CODEBANQUE"), result.getString("JOU_CODEGUICHET"),
                            result.getString("JOU_NUMEROCOMPTE"), result.getString("JOU_CLEFRIB"),
                            result.getString("JOU_CODEBIC"), result.getString("JOU_CODEIBAN"),
                            new PlanComptable(result.getInt("PCO_NUM"),result.getString("PCO_NUMCOMPTEGENERAL"),
                            result.getString("PCO_NUMCOMPTEAUXILIAIRE"), result.getString("PCO_TYPE"),
                            result.getString("PCO_LIB"), result.getBoolean("PCO_LOCOBLIGATOIRE")),
                            DAOFactory.getTypePaiementDAO().find(result.getInt("JOU_TYPEPAIEMENT")));
                //Ajout de l'objet à la liste
                listDATA.add(myJournal);
            }
        }
        catch(Exception e)
        {
            // As in the other lists, the journals read before the error are returned and the error
            // has already been shown.
            ExceptionManager.showException(e);
            return listDATA;
        }
        finally
        {
            connexionH2.closeConnection();
        }
        return listDATA;
    }
}
