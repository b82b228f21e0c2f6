/*
 * Reads and writes company records in the T_SOCIETE_SOC table, and on creation also builds each
 * company's folder on disk. Every method opens its own ConnexionH2 and closes it in a finally
 * block. create inserts the row and reads back the generated SOC_NUM. From that number it derives
 * a database folder name and a documents folder name of at most ten characters, copies the
 * template gesMetier and gesCompta database files into the new folder, and stores both paths, all
 * in one transaction. The readers (by name, by number, full list, id/name list and the static
 * last-used lookup) map columns onto Societe setters the same way. Errors inside the try blocks go
 * to ExceptionManager.showException and are not rethrown, so callers get whatever object or list
 * was built up to that point.
 */
package fr.evlanex.gestion.societe;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.tools.DirTools;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.utilisateur.Utilisateur;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the generic DAO contract for Societe and declares no fields. Instances carry no
 * state, and the two static methods need no instance at all.
 */
public class SocieteDAO implements DAO<Societe>
{
    
    @Override
    public Societe create(final Societe obj)
    {
        // A fresh ConnexionH2 for this call; closeConnection in the finally block releases it
        // whether the transaction commits or rolls back.
        ConnexionH2 connexionH2 = new ConnexionH2();
        Connection connect = null;
        try
        {
            connect = connexionH2.getConnectionSocietes();
            // Auto-commit is switched off so that the insert and the later path update are
            // committed together. If the file copy or the second statement fails, the rollback
            // also removes the inserted row.
            connect.setAutoCommit(false);
            // SOC_NUM is left out of the column list, and RETURN_GENERATED_KEYS lets the key
            // assigned by the database be read back below. The SOC_CHEMINBD and SOC_CHEMINDOC
            // values sent here are whatever obj carries on entry; the UPDATE further down
            // overwrites both.
            PreparedStatement pstmt = connect.
                    prepareStatement(" INSERT INTO T_SOCIETE_SOC " +
                            " (  SOC_RAISONSOCIALE,"
                            + " SOC_ADRESSE1,"
                            + " SOC_ADRESSE2,"
                            + " SOC_ADRESSE3,"
                            + " SOC_CP,"
                            + " SOC_VILLE,"
                            + " SOC_TEL, "
                            + " SOC_FAX,"
                            + " SOC_SITEWEB,"
                            + " SOC_OBSERVATIONS,"
                            + " SOC_CHEMINBD,"
                            + " SOC_DEBUTEXERCICECOMPTA, "
                            + " SOC_FINEXERCICECOMPTA,"
                            + " SOC_HUISSIER,"
                            + " SOC_ETATSPERSO,"
                            + " SOC_IDAGENDA,"
                            + " SOC_MDP,"
                            + " SOC_LOGOACTIVE,"
                            + " SOC_ICS,"
                            + " SOC_CHEMINDOC,"
                            + " SOC_SIREN ) "
                            + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ",
                            Statement.RETURN_GENERATED_KEYS);
            

            pstmt.setString(1, obj.getRaisonSociale());
            pstmt.setString(2, obj.getAdresse1());
            pstmt.setString(3, obj.getAdresse2());
            pstmt.setString(4, obj.getAdresse3());
            pstmt.setString(5, obj.getCP());
            pstmt.setString(6, obj.getVille());
            pstmt.setString(7, obj.getTelephone());
            pstmt.setString(8, obj.getFax());
            pstmt.setString(9, obj.getSiteWeb());
            pstmt.setString(10, obj.getObservations());
            pstmt.setString(11, obj.getCheminBd());
            // Date.valueOf(LocalDate) throws NullPointerException on a null date, so both
            // fiscal-year dates must be set before calling create. The exception lands in the
            // catch block, which rolls the transaction back.
            pstmt.setDate(12, Date.valueOf(obj.getDebutExerciceComptable()));
            pstmt.setDate(13, Date.valueOf(obj.getFinExerciceComptable()));
            pstmt.setBoolean(14, obj.isModeHuissier());
            pstmt.setBoolean(15, obj.isEtatsPerso());
			pstmt.setString(16, obj.getCRM_idAgenda());
			pstmt.setString(17, obj.getCRM_mdp());
			pstmt.setBoolean(18, obj.isLogoActive());
            pstmt.setString(19, obj.getIcs());
            pstmt.setString(20, obj.getCheminDoc());
            pstmt.setString(21, obj.getSiren());
            
            
            // After this the row exists only inside the open transaction until commit.
            pstmt.executeUpdate();
            
            
            ResultSet result = pstmt.getGeneratedKeys();
            // Only the first generated key is read. If none comes back, obj keeps the num it
            // already had, and every folder name below is built from that value.
            if (result.next())
            {
                // The key is written into the caller's own object, which is also the return value.
                obj.setNum(result.getInt(1));
            }
            
            
            // Nomme le répertoire des documents
            String dossier = obj.getNum() + "-" + obj.getRaisonSociale();
            // The documents folder name is "<num>-<raison sociale>" cut to at most 10 characters.
            // For num 12 and "Atelier Nord", "12-Atelier Nord" (15 characters) becomes
            // "12-Atelier". For num 3 and "ABC", "3-ABC" has 5 characters, so length drops to 5
            // and substring(0, 5) keeps it whole.
            int length = 10;
            if (dossier.length() < 10)
            {
				length = dossier.length();
			}
            // No trim is applied here, whereas updateChemin trims the same computed name.
            dossier = dossier.substring(0, length);
            
            // Only the in-memory value changes here; it reaches the table through the UPDATE
            // below.
            obj.setCheminDoc(dossier);
            
           
            
            // Création du répertoire de la société et copie des bases modèles
            DirTools.CreateDirServer(InitLogiciel.mainDir + "/bd/Societes/" + obj.getNum() + "-" + obj.getRaisonSociale());
            
            // Both template database files under mainDir/bd are copied into the new company folder
            // with the same prefix. For num 7 and "Alpha", the targets are
            // bd/Societes/7-Alpha/7-Alpha-gesMetier.mv.db and 7-Alpha-gesCompta.mv.db. This folder
            // name is not truncated. These file operations sit outside the database transaction,
            // so a later rollback does not remove them.
            DirTools.CopieServer(InitLogiciel.mainDir + "/bd/gesMetier.mv.db", InitLogiciel.mainDir + "/bd/Societes/" + obj.getNum() + "-" + obj.getRaisonSociale() + "/" + obj.getNum() + "-" + obj.getRaisonSociale() + "-gesMetier.mv.db");
            DirTools.CopieServer(InitLogiciel.mainDir + "/bd/gesCompta.mv.db", InitLogiciel.mainDir + "/bd/Societes/" + obj.getNum() + "-" + obj.getRaisonSociale() + "/" + obj.getNum() + "-" + obj.getRaisonSociale() + "-gesCompta.mv.db");
           
            // Modification du chemin de la base et du répertoire des documents
            pstmt = connect.
                    prepareStatement(" UPDATE T_SOCIETE_SOC " +
                            " SET SOC_CHEMINBD = ?, SOC_CHEMINDOC = ? " +
                            " WHERE SOC_NUM = ? ");
            
            
            // SOC_CHEMINBD holds the full "<num>-<raison sociale>" folder name, so it must be
            // built exactly like the directory paths above for the two to match.
            obj.setCheminBd(obj.getNum() + "-" + obj.getRaisonSociale());
            

            // This updates the row just inserted, on the same connection and inside the still-open
            // transaction, keyed by the generated num.
            pstmt.setString(1, obj.getCheminBd());
            pstmt.setString(2, obj.getCheminDoc());
            pstmt.setInt(3, obj.getNum());
            pstmt.executeUpdate();
            // The commit makes the row and its two paths visible together. Auto-commit is then
            // restored before the connection is closed.
            connect.commit();
            connect.setAutoCommit(true);
         
            
        }
        catch (Exception ex)
        {
            
            // The original error is shown first, then the rollback undoes the insert. A failure
            // during the rollback itself is shown separately and is not rethrown.
            ExceptionManager.showException(ex);
            // connect stays null only when getConnectionSocietes failed, in which case there is no
            // transaction to roll back.
            if (connect != null)
            {
                try
                {
                    connect.rollback();
                    connect.setAutoCommit(true);
                }
                catch (Exception exRollback)
                {
                    ExceptionManager.showException(exRollback);
                }
            }
        }
        finally
        {
            // This runs after either the commit or the rollback, so the transaction is already
            // finished when the connection is closed.
            connexionH2.closeConnection();
        }



        // Returned even after a failure. In that case num may be set although the inserted row
        // was rolled back.
        return obj;
    }
    

    
    /**
     * Recomputes SOC_CHEMINDOC for every company with the same 10-character rule as create, then
     * trims it. Trimming matters when the cut ends on a space: num 123 with "Alpha Beta" gives
     * "123-Alpha ", which is stored as "123-Alpha". SOC_CHEMINBD and the folders on disk are not
     * touched. An error stops the loop, and the remaining rows are not updated.
     */
    public void updateChemin(){
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        try
        {
            Connection connect = connexionH2.getConnectionSocietes();
            PreparedStatement pstmt = connect.
                    prepareStatement(" SELECT SOC_NUM, SOC_RAISONSOCIALE "
                            + " FROM T_SOCIETE_SOC ");
            ResultSet rs = pstmt.executeQuery();
            while(rs.next()){
                // Only num and name are loaded; this Societe serves just to carry the values
                // needed to build the path.
                Societe soc = new Societe();
                soc.setNum(rs.getInt("SOC_NUM"));
                soc.setRaisonSociale(rs.getString("SOC_RAISONSOCIALE"));
                
                // Nomme le répertoire des documents
                String dossier = soc.getNum() + "-" + soc.getRaisonSociale();
                int length = 10;
                if (dossier.length() < 10)
                {
					length = dossier.length();
				}
                dossier = dossier.substring(0, length);
                soc.setCheminDoc(dossier.trim());
                
                
                // A separate UPDATE is prepared for each row, keyed by that row's SOC_NUM.
                PreparedStatement pstmt2 = connect.
                        prepareStatement(" UPDATE T_SOCIETE_SOC "
                                + " SET SOC_CHEMINDOC = ? "
                                + " WHERE SOC_NUM = ? ");
                pstmt2.setString(1, soc.getCheminDoc());
                pstmt2.setInt(2, soc.getNum());
                pstmt2.executeUpdate();
            }
        }
        catch (Exception e)
        {
            ExceptionManager.showException(e);
			
        }
        finally
        {
            connexionH2.closeConnection();
        }
    }
    
    /**
     * Looks a company up by an exact SOC_RAISONSOCIALE match. With no match, the result is a
     * freshly constructed Societe. With several matches, each row overwrites the fields and the
     * last one read wins. SOC_CHEMINBD and SOC_CHEMINDOC are not selected, so both paths stay
     * unset on the result.
     */
    @Override
    public Societe find(final String code)
    {
        ConnexionH2 connexionH2 = new ConnexionH2();
        
        Societe obj = new Societe();


        
        try
        {
            Connection connect = connexionH2.getConnectionSocietes();
            PreparedStatement pstmt = connect.
                    prepareStatement(" SELECT SOC_NUM, SOC_ADRESSE1, SOC_RAISONSOCIALE, "
                            + "SOC_ADRESSE1, SOC_ADRESSE2, SOC_ADRESSE3, "
                            + " SOC_CP, SOC_VILLE, SOC_TEL, SOC_FAX, SOC_SITEWEB, "
                            + "SOC_OBSERVATIONS, SOC_DEBUTEXERCICECOMPTA, "
                            + " SOC_FINEXERCICECOMPTA, SOC_HUISSIER, SOC_ETATSPERSO, "
                            + "SOC_ICS, SOC_IDAGENDA, SOC_MDP, "
							+ "SOC_LOGOACTIVE, SOC_CHEMINDOC, SOC_SIREN "
                            + " FROM T_SOCIETE_SOC "
                            + " WHERE SOC_RAISONSOCIALE = ? ");
            
            pstmt.setString(1, code);

            ResultSet rs = pstmt.executeQuery();
            
            while (rs.next())
            {
                obj.setNum(rs.getInt("SOC_NUM"));
                obj.setAdresse1(rs.getString("SOC_ADRESSE1"));
                obj.setRaisonSociale(rs.getString("SOC_RAISONSOCIALE"));
                obj.setAdresse2(rs.getString("SOC_ADRESSE2"));
                obj.setAdresse3(rs.getString("SOC_ADRESSE3"));
                obj.setCP(rs.getString("SOC_CP"));
                obj.setVille(rs.getString("SOC_VILLE"));
                obj.setTelephone(rs.getString("SOC_TEL"));
                obj.setFax(rs.getString("SOC_FAX"));
                obj.setSiteWeb(rs.getString("SOC_SITEWEB"));
                obj.setObservations(rs.getString("SOC_OBSERVATIONS"));
                // A null date column makes toLocalDate throw. The catch then returns obj holding
                // only the fields set before that point, and the other readers behave the same
                // way.
                obj.setDebutExerciceComptable(rs.getDate("SOC_DEBUTEXERCICECOMPTA").toLocalDate());
                obj.setFinExerciceComptable(rs.getDate("SOC_FINEXERCICECOMPTA").toLocalDate());
                obj.setModeHuissier(rs.getBoolean("SOC_HUISSIER"));
                obj.setEtatsPerso(rs.getBoolean("SOC_ETATSPERSO"));
                obj.setCRM_idAgenda(rs.getString("SOC_IDAGENDA"));
                obj.setCRM_mdp(rs.getString("SOC_MDP"));
                obj.setLogoActive(rs.getBoolean("SOC_LOGOACTIVE"));
                obj.setIcs(rs.getString("SOC_ICS"));
                obj.setSiren(rs.getString("SOC_SIREN"));

            }
            
            
        }
        catch (Exception ex)
        {

            ExceptionManager.showException(ex);
        }
        finally
        {

            connexionH2.closeConnection();
           
        }
        
        return obj;
    }
    
    /**
     * Loads one company by SOC_NUM, including both paths. num is copied from the argument only
     * when a row is found; without a match, the Societe keeps its constructor defaults.
     */
    @Override
    public Societe find(int num)
    {
        ConnexionH2 connexionH2 = new ConnexionH2();
        Societe obj = new Societe();
        try
        {
            Connection connect = connexionH2.getConnectionSocietes();
            PreparedStatement pstmt = connect.
                    prepareStatement(" SELECT SOC_NUM, SOC_RAISONSOCIALE, SOC_ADRESSE1, SOC_ADRESSE2, SOC_ADRESSE3, "
                            + "SOC_CP, "
                            + " SOC_VILLE, SOC_TEL, SOC_FAX, SOC_SITEWEB, SOC_OBSERVATIONS, "
                            + "SOC_CHEMINBD, SOC_CHEMINDOC, "
                            + " SOC_DEBUTEXERCICECOMPTA, SOC_FINEXERCICECOMPTA, SOC_HUISSIER, SOC_ICS, "
                            + "SOC_ETATSPERSO,  SOC_IDAGENDA, SOC_MDP, SOC_LOGOACTIVE, SOC_SIREN "
                            + " FROM T_SOCIETE_SOC "
                            + " WHERE SOC_NUM = ? ");
            pstmt.setInt(1, num);
            ResultSet rs = pstmt.executeQuery();
            
            // Un seul résultat attendu pour ce numéro
            if (rs.next())
            {
                obj.setNum(num);
                obj.setRaisonSociale(rs.getString("SOC_RAISONSOCIALE"));
                obj.setAdresse1(rs.getString("SOC_ADRESSE1"));
                obj.setAdresse2(rs.getString("SOC_ADRESSE2"));
                obj.setAdresse3(rs.getString("SOC_ADRESSE3"));
                obj.setCP(rs.getString("SOC_CP"));
                obj.setVille(rs.getString("SOC_VILLE"));
                obj.setTelephone(rs.getString("SOC_TEL"));
                obj.setFax(rs.getString("SOC_FAX"));
                obj.setSiteWeb(rs.getString("SOC_SITEWEB"));
                obj.setObservations(rs.getString("SOC_OBSERVATIONS"));
                obj.setCheminBd(rs.getString("SOC_CHEMINBD"));
                // JDBC matches column labels case-insensitively, so "SOC_CheminDoc" reads the
                // SOC_CHEMINDOC column selected above.
                obj.setCheminDoc(rs.getString("SOC_CheminDoc"));
                obj.setDebutExerciceComptable(rs.getDate("SOC_DEBUTEXERCICECOMPTA").toLocalDate());
                obj.setFinExerciceComptable(rs.getDate("SOC_FINEXERCICECOMPTA").toLocalDate());
                obj.setModeHuissier(rs.getBoolean("SOC_HUISSIER"));
                obj.setEtatsPerso(rs.getBoolean("SOC_ETATSPERSO"));
                obj.setCRM_idAgenda(rs.getString("SOC_IDAGENDA"));
                obj.setCRM_mdp(rs.getString("SOC_MDP"));
                obj.setLogoActive(rs.getBoolean("SOC_LOGOACTIVE"));
                obj.setIcs(rs.getString("SOC_ICS"));
                obj.setSiren(rs.getString("SOC_SIREN"));
                
                
            }
        }
        catch (Exception ex)
        {
            ExceptionManager.showException(ex);
        }
        finally
        {
            connexionH2.closeConnection();
           
        }
        return obj;
    }
    
    /**
     * Writes the number of the user's last-used company into T_Utilisateur_UTI, using the
     * application connection rather than the companies one. The user's
     * getDerniereSocieteUtilisee() must hold a Societe whose num is set. Because the call sits
     * inside the try, any exception there is shown and no row changes.
     */
    public static void setDerniereSocieteUtilisee(Utilisateur utilisateur)
    {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try
        {
            Connection connect = connexionH2.getConnectionApplication();
            PreparedStatement pstmt = connect.
                    prepareStatement(" UPDATE T_Utilisateur_UTI "
                            + " SET UTI_DerniereSocieteConnectee = ? "
                            + " WHERE UTI_NUM = ? ");
            pstmt.setInt(1, utilisateur.getDerniereSocieteUtilisee().getNum());
            pstmt.setInt(2, utilisateur.getNum());
            pstmt.executeUpdate();
        }
        catch (Exception ex)
        {
            ExceptionManager.showException(ex);
        }
        finally
        {
            connexionH2.closeConnection();
        }
    }
    
    /**
     * Overwrites every editable column of the row whose SOC_NUM equals obj.getNum(). Parameters 1
     * to 19 follow the SET order, and parameter 20 is the key. An unmatched num updates nothing
     * and raises no error. obj is returned as passed, without being reloaded.
     */
    @Override
    public Societe update(final Societe obj)
    {
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        
        
        try
        {
            Connection connect = connexionH2.getConnectionSocietes();

            PreparedStatement pstmt = connect.
                    prepareStatement(" UPDATE T_SOCIETE_SOC " +
                            " SET SOC_RAISONSOCIALE = ?, "
                            + "SOC_ADRESSE1 = ?, "
                            + "SOC_ADRESSE2 = ?, "
                            + "SOC_ADRESSE3 = ?, "
                            + " SOC_CP = ?, "
                            + "SOC_VILLE = ?, "
                            + "SOC_TEL = ?, "
                            + "SOC_FAX = ?, "
                            + "SOC_SITEWEB = ?, "
                            + "SOC_OBSERVATIONS = ?, "
                            + " SOC_DEBUTEXERCICECOMPTA = ?, "
                            + "SOC_FINEXERCICECOMPTA = ?, "
                            + "SOC_HUISSIER = ?, "
                            + "SOC_ETATSPERSO = ?, "
                            + " SOC_IDAGENDA = ?, "
                            + "SOC_MDP = ?, "
                            + "SOC_LOGOACTIVE = ?, "
                            + "SOC_ICS = ?, "
                            + "SOC_SIREN = ? "
                            + " WHERE SOC_NUM = ? ");
            
            
            pstmt.setString(1, obj.getRaisonSociale());
            pstmt.setString(2, obj.getAdresse1());
            pstmt.setString(3, obj.getAdresse2());
            pstmt.setString(4, obj.getAdresse3());
            pstmt.setString(5, obj.getCP());
            pstmt.setString(6, obj.getVille());
            pstmt.setString(7, obj.getTelephone());
            pstmt.setString(8, obj.getFax());
            pstmt.setString(9, obj.getSiteWeb());
            pstmt.setString(10, obj.getObservations());
            // As in create, a null fiscal-year date throws here before executeUpdate, so nothing
            // is written.
            pstmt.setDate(11, Date.valueOf(obj.getDebutExerciceComptable()));
            pstmt.setDate(12, Date.valueOf(obj.getFinExerciceComptable()));
            pstmt.setBoolean(13, obj.isModeHuissier());
            pstmt.setBoolean(14, obj.isEtatsPerso());
			pstmt.setString(15, obj.getCRM_idAgenda());
			pstmt.setString(16, obj.getCRM_mdp());
			pstmt.setBoolean(17, obj.isLogoActive());
            pstmt.setString(18, obj.getIcs());
            pstmt.setString(19, obj.getSiren());
            pstmt.setInt(20, obj.getNum());

            
            pstmt.executeUpdate();
            
            // Les chemins de la base et des documents ne sont pas modifiés
            
        }
        catch (Exception ex)
        {
            
            ExceptionManager.showException(ex);
        }
        finally
        {

            connexionH2.closeConnection();
            
        }
        
        return obj;
    }
    
    
    /**
     * Removes only the table row for obj.getNum(). The folder and the two database copies made by
     * create stay on disk. A num with no row deletes nothing and raises no error.
     */
    @Override
    public void delete(final Societe obj)
    {
        ConnexionH2 connexionH2 = new ConnexionH2();
        
        
        try
        {
            Connection connect = connexionH2.getConnectionSocietes();
            PreparedStatement pstmt = connect.
                    prepareStatement(" DELETE FROM T_SOCIETE_SOC " +
                            " WHERE SOC_NUM = ? ");
            
            pstmt.setInt(1, obj.getNum());
            pstmt.executeUpdate();
            
        }
        catch (Exception ex)
        {
            
            ExceptionManager.showException(ex);
            
        }
        finally
        {
            
            connexionH2.closeConnection();
            
            
        }


    }
    
    /**
     * Builds one Societe per table row, including both paths. There is no ORDER BY, so the list
     * follows whatever order the query returns. An empty table gives an empty list, and an error
     * mid-read leaves the rows already mapped.
     */
    @Override
    public List<Societe> getListeObj()
    {
        ConnexionH2 connexionH2 = new ConnexionH2();

        List<Societe> liste = new ArrayList<>();
        try
        {
            Connection connect = connexionH2.getConnectionSocietes();
            PreparedStatement pstmt = connect.
                    prepareStatement(" SELECT SOC_NUM, SOC_ADRESSE1, SOC_RAISONSOCIALE, "
                            + "SOC_ADRESSE1, SOC_ADRESSE2, SOC_ADRESSE3, "
                            + " SOC_CP, SOC_VILLE, SOC_TEL, SOC_FAX, SOC_SITEWEB, "
                            + "SOC_OBSERVATIONS, SOC_DEBUTEXERCICECOMPTA, "
                            + " SOC_FINEXERCICECOMPTA, SOC_CHEMINBD, SOC_CHEMINDOC, "
                            + "SOC_HUISSIER, SOC_ETATSPERSO, SOC_ICS, "
                            + " SOC_IDAGENDA, SOC_MDP, SOC_LOGOACTIVE, SOC_SIREN "
                            + " FROM T_SOCIETE_SOC ");
            
            
            ResultSet rs = pstmt.executeQuery();
            
            while (rs.next())
            {
                Societe obj = new Societe();
                obj.setNum(rs.getInt("SOC_NUM"));
                obj.setRaisonSociale(rs.getString("SOC_RAISONSOCIALE"));
                obj.setAdresse1(rs.getString("SOC_ADRESSE1"));
                obj.setAdresse2(rs.getString("SOC_ADRESSE2"));
                obj.setAdresse3(rs.getString("SOC_ADRESSE3"));
                obj.setCP(rs.getString("SOC_CP"));
                obj.setVille(rs.getString("SOC_VILLE"));
                obj.setTelephone(rs.getString("SOC_TEL"));
                obj.setFax(rs.getString("SOC_FAX"));
                obj.setSiteWeb(rs.getString("SOC_SITEWEB"));
                obj.setObservations(rs.getString("SOC_OBSERVATIONS"));
                obj.setDebutExerciceComptable(rs.getDate("SOC_DEBUTEXERCICECOMPTA").toLocalDate());
                obj.setFinExerciceComptable(rs.getDate("SOC_FINEXERCICECOMPTA").toLocalDate());
                obj.setCheminBd(rs.getString("SOC_CHEMINBD"));
                obj.setCheminDoc(rs.getString("SOC_CheminDoc"));
                obj.setModeHuissier(rs.getBoolean("SOC_HUISSIER"));
                obj.setEtatsPerso(rs.getBoolean("SOC_ETATSPERSO"));
                obj.setCRM_idAgenda(rs.getString("SOC_IDAGENDA"));
                obj.setCRM_mdp(rs.getString("SOC_MDP"));
                obj.setLogoActive(rs.getBoolean("SOC_LOGOACTIVE"));
                obj.setIcs(rs.getString("SOC_ICS"));
                obj.setSiren(rs.getString("SOC_SIREN"));

                
                liste.add(obj);
                
            }
            
        }
        catch (Exception ex)
        {

            ExceptionManager.showException(ex);
            
        }
        finally
        {

            connexionH2.closeConnection();
            
            
        }
        return liste;
    }
    
    /**
     * Lighter listing that returns only num and name as MyIdentifiant pairs, with the raison
     * sociale as display text. There is no ORDER BY here either.
     */
    @Override
    public List<MyIdentifiant> getListe()
    {
        ConnexionH2 connexionH2 = new ConnexionH2();
        
       
        List<MyIdentifiant> liste = new ArrayList<>();
        try
        {
            Connection connect = connexionH2.getConnectionSocietes();
            PreparedStatement pstmt = connect.
                    prepareStatement(" SELECT SOC_NUM, SOC_RAISONSOCIALE " +
                            " FROM T_SOCIETE_SOC ");
            ResultSet rs = pstmt.executeQuery();
            
            while (rs.next())
            {
                MyIdentifiant obj = new MyIdentifiant();
                obj.setNum(rs.getInt("SOC_NUM"));
                obj.setAffichage(rs.getString("SOC_RAISONSOCIALE"));
                
                liste.add(obj);
                
            }
        }
        catch (Exception ex)
        {

            ExceptionManager.showException(ex);
        }
        finally
        {
            connexionH2.closeConnection();
           
        }
        return liste;
    }
    
    @Override
    public List<MyIdentifiant> getListeBy(int num){
		throw new UnsupportedOperationException("Fonction non disponible pour le moment."); 
    }
    
    @Override
    public List<Societe> getListeObjBy(final int num)
    {

        throw new UnsupportedOperationException("Not supported yet."); 
    }
    
 
    /**
     * Static lookup of the user's last-used company by its number, mapping the same columns as
     * find(int). The number is read before the try, so an exception from the user's getters
     * reaches the caller instead of ExceptionManager. With no matching row, a default Societe is
     * returned.
     */
    public static Societe getDerniereSocieteUtilisee(Utilisateur utilisateur)
    {
        ConnexionH2 connexionH2 = new ConnexionH2();
        
        Societe obj = new Societe();
        // pour retrouver tous les attributs de la société à partir de son numéro
        int numSoc = utilisateur.getDerniereSocieteUtilisee().getNum();

        
        try
        {
            Connection connect = connexionH2.getConnectionSocietes();
            PreparedStatement pstmt = connect.
                    prepareStatement(" SELECT SOC_NUM, SOC_RAISONSOCIALE, SOC_ADRESSE1, SOC_ADRESSE2, SOC_ADRESSE3, "
                            + "SOC_CP, SOC_VILLE,  SOC_TEL, SOC_FAX, SOC_SITEWEB, SOC_OBSERVATIONS, "
                            + "SOC_CHEMINBD, SOC_CHEMINDOC, "
                            + " SOC_DEBUTEXERCICECOMPTA, SOC_FINEXERCICECOMPTA, SOC_HUISSIER, SOC_ETATSPERSO, "
                            + "SOC_ICS, "
                            + " SOC_IDAGENDA, SOC_MDP, SOC_LOGOACTIVE, SOC_SIREN "
                            + " FROM T_SOCIETE_SOC "
                            + " WHERE SOC_NUM = ? ");
            
            pstmt.setInt(1, numSoc);
            ResultSet rs = pstmt.executeQuery();
            
            while (rs.next())
            {
                obj.setNum(rs.getInt("SOC_NUM"));
                obj.setRaisonSociale(rs.getString("SOC_RAISONSOCIALE"));
                obj.setAdresse1(rs.getString("SOC_ADRESSE1"));
                obj.setAdresse2(rs.getString("SOC_ADRESSE2"));
                obj.setAdresse3(rs.getString("SOC_ADRESSE3"));
                obj.setCP(rs.getString("SOC_CP"));
                obj.setVille(rs.getString("SOC_VILLE"));
                obj.setTelephone(rs.getString("SOC_TEL"));
                obj.setFax(rs.getString("SOC_FAX"));
                obj.setSiteWeb(rs.getString("SOC_SITEWEB"));
                obj.setObservations(rs.getString("SOC_OBSERVATIONS"));
                obj.setCheminBd(rs.getString("SOC_CHEMINBD"));
                obj.setCheminDoc(rs.getString("SOC_CheminDoc"));
                obj.setDebutExerciceComptable(rs.getDate("SOC_DEBUTEXERCICECOMPTA").toLocalDate());
                obj.setFinExerciceComptable(rs.getDate("SOC_FINEXERCICECOMPTA").toLocalDate());
                obj.setModeHuissier(rs.getBoolean("SOC_HUISSIER"));
                obj.setEtatsPerso(rs.getBoolean("SOC_ETATSPERSO"));
                obj.setCRM_idAgenda(rs.getString("SOC_IDAGENDA"));
                obj.setCRM_mdp(rs.getString("SOC_MDP"));
                obj.setLogoActive(rs.getBoolean("SOC_LOGOACTIVE"));
                obj.setIcs(rs.getString("SOC_ICS"));
                obj.setSiren(rs.getString("SOC_SIREN"));
                
            }
        }
        catch (Exception ex)
        {
            
            ExceptionManager.showException(ex);

        }
        finally
        {

            connexionH2.closeConnection();
           
        }
        
        return obj;
    }
}
