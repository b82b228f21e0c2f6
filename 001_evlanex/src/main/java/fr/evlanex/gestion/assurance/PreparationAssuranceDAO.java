/*
 * Reads and writes insurance preparations in the H2 "metier" database through JDBC, along with
 * their linked rubriques, their tenant lines (T_LIGNEPREPARATIONASSURANCE_LPA) and their lot lines
 * (T_LIGNEPREPARATIONASSURANCELOT_LPO). create stores a preparation and receives its PAS_NUM. The
 * rubrique, line and lookup methods all key on that number, so a preparation must be created
 * before anything is attached to it. The generer methods compute lines without saving them, and
 * the add/create line methods then store them. Each method that touches the database opens its own
 * ConnexionH2 and closes it in finally. Each one also shows any exception through ExceptionManager
 * and returns whatever it had built up to that point.
 */
package fr.evlanex.gestion.assurance;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.appelLoyer.Appel;
import fr.evlanex.gestion.appelLoyer.LigneAppel;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.TypeContrat;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.time.Month;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the generic DAO contract for PreparationAssurance. It adds many methods for the
 * preparation's rubriques and for its tenant and lot lines, each working on its own table.
 */
public class PreparationAssuranceDAO implements DAO<PreparationAssurance>{

    /**
     * Inserts a preparation row and copies the generated key back into the same object, which is
     * also the return value.
     */
    @Override
    public PreparationAssurance create(PreparationAssurance obj) {
       
        // A fresh ConnexionH2 per call; the finally block closes it whether the insert succeeds or
        // throws.
        ConnexionH2 connexionH2 = new ConnexionH2();
        try{
            
            Connection connect = connexionH2.getConnection("metier");
            
            PreparedStatement pstmt = connect.prepareStatement(
            " INSERT INTO T_PREPARATIONASSURANCE_PAS (" +
            " PAS_IMPUTATION, PAS_MOIS, PAS_ANNEE, CON_NUM " +
            " ) " +
            " VALUES (?,?,?,?) ",
            Statement.RETURN_GENERATED_KEYS);
            
            // Date.valueOf needs a non-null LocalDate. A null imputation throws before the insert
            // runs, and the object comes back without a new num.
            pstmt.setDate(1, Date.valueOf(obj.getImputation()));
            
            // Months are stored as 1 to 12 through Month.getValue, and the readers turn them back
            // with Month.of, so MARCH is stored as 3.
            pstmt.setInt(2, obj.getMois().getValue());
            
            pstmt.setInt(3, obj.getAnnee().getValue());
            
            // The contract must already carry its num; the preparation refers to it only through
            // CON_NUM.
            pstmt.setInt(4, obj.getContrat().getNum());
            
            pstmt.executeUpdate();
            
            // Later calls such as addRubrique, addLignePreparationAssuranceLocataire and
            // createLignePreparationAssuranceLot bind this generated PAS_NUM, so they only work
            // after create has filled it in.
            ResultSet result = pstmt.getGeneratedKeys();
            
            if (result.next()) obj.setNum(result.getInt(1));
            
        }
        catch(Exception e){
            // Failures are shown, not rethrown. The caller gets the same obj back, with its num
            // unchanged if the insert or key read failed.
            ExceptionManager.showException(e);
        }finally{
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Loads one preparation by key together with its contract. Because of the inner join, a
     * preparation whose contract row does not exist is not found.
     */
    @Override
    public PreparationAssurance find(int num) {
        // This object is returned even when no row matches, so the caller receives an empty
        // PreparationAssurance instead of null and must check its fields.
        PreparationAssurance preparationAssurance = new PreparationAssurance();
        Contrat contrat = new Contrat();
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        
        try{
            Connection connect = connexionH2.getConnection("Metier");
            
            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT PAS_NUM, PAS_IMPUTATION, PAS_MOIS, PAS_ANNEE, PAS.CON_NUM "
                    + " FROM T_PREPARATIONASSURANCE_PAS PAS "
                    + " INNER JOIN T_CONTRAT_CON CON ON PAS.CON_NUM = CON.CON_NUM "
                    + " WHERE PAS_NUM = ? ");
            
            pstmt.setInt(1, num);
            
            // At most one row is expected per PAS_NUM, and only the first row is read.
            ResultSet rs = pstmt.executeQuery();
            
            if(rs.next()){
                // num comes from the argument, which equals PAS_NUM for the matched row.
                preparationAssurance.setNum(num);
                // getDate gives null for a NULL column, and toLocalDate would then throw. The
                // object would be returned with only num set.
                preparationAssurance.setImputation(rs.getDate("PAS_IMPUTATION").toLocalDate());
                preparationAssurance.setMois(Month.of(rs.getInt("PAS_MOIS")));
                preparationAssurance.setAnnee(Year.of(rs.getInt("PAS_ANNEE")));
                // The contract is loaded in full by ContratDAO in a separate query, unlike
                // getListeObj, which builds it from joined columns.
                contrat = DAOFactory.getContratDAO().find(rs.getInt("CON_NUM"));
                preparationAssurance.setContrat(contrat);
            }
        }catch(Exception e){
            ExceptionManager.showException(e);
        }finally{
            connexionH2.closeConnection();
        }
        return preparationAssurance;
    }

    @Override
    public PreparationAssurance update(PreparationAssurance obj) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public void delete(PreparationAssurance obj) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    /**
     * Lists preparations not yet used by any reddition. A PAS_NUM is left out as soon as one of
     * its tenant lines appears in T_LIGNEREDDITIONASSURANCE_LRA or one of its lot lines appears in
     * T_LIGNEREDDITIONASSURANCELOT_LAL.
     */
    @Override
    public List<PreparationAssurance> getListeObj() {
       
        List<PreparationAssurance> liste = new ArrayList<>();
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        
        try{
            
            Connection connect = connexionH2.getConnection("metier");
            
            // The joins to contract type and assureur also drop preparations whose contract lacks
            // either one. The assureur is matched through the contract's PER_NUM.
            PreparedStatement pstmt = connect.prepareStatement(
                   " SELECT PAS_NUM, PAS_IMPUTATION, PAS_MOIS, PAS_ANNEE, CON.CON_NUM, CON_MONTANT, "
                + " CON_NUMCONTRAT, CON.TCO_NUM, TCO_LIBELLE, ASS.ASS_CODE,CON_POURCENTAGE "
                + " FROM T_PREPARATIONASSURANCE_PAS PAS "
                + " INNER JOIN T_CONTRAT_CON CON ON CON.CON_NUM = PAS.CON_NUM "
                + " INNER JOIN T_TYPECONTRAT_TCO TCO ON TCO.TCO_NUM = CON.TCO_NUM "
                + " INNER JOIN T_ASSUREUR_ASS ASS ON ASS.PER_NUM = CON.PER_NUM "
                + " WHERE PAS_NUM NOT IN ( "
                + " SELECT PAS_NUM FROM T_LIGNEPREPARATIONASSURANCE_LPA LPA "
                + " INNER JOIN T_LIGNEREDDITIONASSURANCE_LRA LRA ON LRA.LPA_NUM = LPA.LPA_NUM ) "
                + " AND PAS_NUM NOT IN ( SELECT PAS_NUM FROM T_LIGNEPREPARATIONASSURANCELOT_LPO LPO "
                + " INNER JOIN T_LIGNEREDDITIONASSURANCELOT_LAL LAL ON LAL.LPO_NUM = LPO.LPO_NUM ) "
            );
            
            // No ORDER BY is given, so preparations come back in whatever order the database
            // returns them.
            ResultSet rs = pstmt.executeQuery();
            
            // Each row builds its own Contrat, so two preparations on the same contract hold
            // separate Contrat instances.
            while(rs.next()) {
                
                PreparationAssurance pas = new PreparationAssurance();
                pas.setImputation(rs.getDate("PAS_IMPUTATION").toLocalDate());
                pas.setMois(Month.of(rs.getInt("PAS_MOIS")));
                pas.setAnnee(Year.of(rs.getInt("PAS_ANNEE")));
                pas.setNum(rs.getInt("PAS_NUM"));
                Contrat con = new Contrat();
                con.setNum(rs.getInt("CON_NUM"));
                // CON_MONTANT is wrapped as read. CON_POURCENTAGE later decides whether this
                // amount is a rate applied to quittance amounts or a flat sum.
                con.setMontant(new BigDecimalCompta(rs.getBigDecimal("CON_MONTANT")));
                con.setNumContrat(rs.getString("CON_NUMCONTRAT"));
                // Assureur and contract type are each reloaded through their own DAO, by code and
                // by num, which adds two lookups for every row returned.
                con.setAssureur(DAOFactory.getAssureurDAO().find(rs.getString("ASS_CODE")));
                con.setPourcentage(rs.getBoolean("CON_POURCENTAGE"));
                TypeContrat tco = DAOFactory.getTypeContratDAO().find(rs.getInt("TCO_NUM"));
                con.setTypeContrat(tco);
                pas.setContrat(con);

                liste.add(pas);
            }
        }catch(Exception e){
            ExceptionManager.showException(e);
        }finally{
            connexionH2.closeConnection();
        }
        return liste;
    }

    @Override
    public List<MyIdentifiant> getListe() {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public PreparationAssurance find(String code) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public List<PreparationAssurance> getListeObjBy(int num) {
        return null;
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }
    
    /**
     * Finds the preparation for one month, year and contract, or returns null when there is none
     * or when the query fails.
     */
    public PreparationAssurance findByPeriode(Month month, Year year, Contrat contrat){
        
        PreparationAssurance pas = null;
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        try{
            
            Connection connect = connexionH2.getConnection("metier");
            
            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT PAS_NUM, PAS_IMPUTATION, PAS_MOIS, PAS_ANNEE "
                + " FROM T_PREPARATIONASSURANCE_PAS PAS "
                + " WHERE PAS.PAS_MOIS = ? "
                + " AND PAS.PAS_ANNEE = ? "
                + " AND PAS.CON_NUM = ? "
            );
            
            // Month and year are bound as numbers, in the same form create stores them, e.g. MARCH
            // 2024 becomes 3 and 2024.
            pstmt.setInt(1, month.getValue());
            
            pstmt.setInt(2, year.getValue());
            
            // A null contract binds SQL NULL. CON_NUM = NULL is never true in SQL, so in that case
            // the method returns null.
            if(contrat != null) pstmt.setInt(3, contrat.getNum());
            else pstmt.setNull(3, Types.NULL);

            ResultSet rs = pstmt.executeQuery();
            
             // Only the first matching row is read; any other row for the same period and contract
             // is ignored.
             if(rs.next()) {
                pas = new PreparationAssurance();
                pas.setImputation(rs.getDate("PAS_IMPUTATION").toLocalDate());
                pas.setMois(Month.of(rs.getInt("PAS_MOIS")));
                pas.setAnnee(Year.of(rs.getInt("PAS_ANNEE")));
                pas.setNum(rs.getInt("PAS_NUM"));
                // The contract passed in is attached as it is, not reloaded, so fields such as
                // montant keep whatever the caller's object holds.
                pas.setContrat(contrat);
             }
        }catch(Exception e){
            ExceptionManager.showException(e);
        }finally{
            connexionH2.closeConnection();
        }
        
        return pas;
    }
    
    /**
     * Returns the rubriques linked to a preparation through T_PREPARATIONASSURANCERUBRIQUE_PAR,
     * each with only its num and label. The list is empty when none are linked or when the query
     * fails.
     */
    public List<Rubrique> getListeRubrique(PreparationAssurance preparationAssurance){

        List<Rubrique> liste = new ArrayList<>();
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        
        try{
            
            Connection connect = connexionH2.getConnection("metier");
            
            PreparedStatement pstmt = connect.prepareStatement(
                   " SELECT PAR.RUB_NUM, RUB_LIB "
                + " FROM T_PREPARATIONASSURANCERUBRIQUE_PAR PAR "
                + " INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = PAR.RUB_NUM "
                + " WHERE PAS_NUM = ? "
            );
            
            // The preparation must already hold the PAS_NUM given by create; otherwise no link
            // rows match.
            pstmt.setInt(1, preparationAssurance.getNum());
            
            ResultSet rs = pstmt.executeQuery();
            
            while(rs.next()) {
                
                Rubrique rub = new Rubrique();
                rub.setNumProp(rs.getInt("RUB_NUM"));
                // JDBC treats column labels without regard to case, so Rub_Lib reads the RUB_LIB
                // column.
                rub.setLibProp(rs.getString("Rub_Lib"));

                liste.add(rub);
            }
        }catch(Exception e){
            ExceptionManager.showException(e);
        }finally{
            connexionH2.closeConnection();
        }
        
        return liste;
    }
    
    /**
     * Writes one link row per rubrique between the preparation and the rubriques in the list, and
     * returns the list unchanged.
     */
    public List<Rubrique> addRubrique(List<Rubrique> liste,PreparationAssurance preparationAssurance){
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        try{
            
            Connection connect = connexionH2.getConnection("metier");
            
            PreparedStatement pstmt = connect.prepareStatement(
                    " INSERT INTO T_PREPARATIONASSURANCERUBRIQUE_PAR"
                  + " ( "
                  + " PAS_NUM, RUB_NUM "
                  + " ) "
                  + " VALUES (?,?) "
            );
            
            // One prepared statement is reused: both parameters are rebound on each pass. An empty
            // list inserts nothing. If one insert throws, the loop stops there: earlier links stay
            // written and later ones are skipped.
            for (Rubrique rub : liste) {
                
                pstmt.setInt(1, preparationAssurance.getNum());
                
                pstmt.setInt(2, rub.getNumProp());
                
                pstmt.executeUpdate();
            }
        }catch(Exception e){
            ExceptionManager.showException(e);
        }finally{
            connexionH2.closeConnection();
        }
        return liste;
    }
    
    /**
     * Saves computed tenant lines under the preparation and writes each generated LPA_NUM back
     * into its line. The same list is returned.
     */
    public List<LignePreparationAssurance> addLignePreparationAssuranceLocataire(List<LignePreparationAssurance> liste,
            PreparationAssurance preparationAssurance){
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        
        try{
            
            Connection connect = connexionH2.getConnection("metier");
            
            PreparedStatement pstmt = connect.prepareStatement(
                    " INSERT INTO T_LIGNEPREPARATIONASSURANCE_LPA "
                  + " ( PAS_NUM, PER_NUM, LQU_NUM, LPA_MONTANTPROPRIETAIRE, LOC_NUM, LPA_MONTANTASSUREUR "
                  + " ) "
                  + " VALUES (?,?,?,?,?,?) ",
                    Statement.RETURN_GENERATED_KEYS
            );
            
            // Each line needs a proprietaire, a locataire, a ligneAppel carrying its LQU_NUM, and
            // both amounts. Lines built by genererLignePreparationAssuranceLocataire have all of
            // these.
            for (LignePreparationAssurance ligne : liste) {
                
                pstmt.setInt(1, preparationAssurance.getNum());
                pstmt.setInt(2, ligne.getProprietaire().getNum());
                pstmt.setInt(3, ligne.getLigneAppel().getNumLigneAppel());
                pstmt.setBigDecimal(4, ligne.getMontantProprietaire().toBigDecimal());
                pstmt.setInt(5, ligne.getLocataire().getNum());
                pstmt.setBigDecimal(6, ligne.getMontantAssureur().toBigDecimal());
                pstmt.executeUpdate();
                
                // The keys are read right after each executeUpdate because the next execution of
                // the same statement replaces them. A throw mid-loop leaves the remaining lines
                // without a num.
                ResultSet result = pstmt.getGeneratedKeys();

                if (result.next()) ligne.setNum(result.getInt(1));
            }
        }catch(Exception e){
            ExceptionManager.showException(e);
        }finally{
            connexionH2.closeConnection();
        }
        
        return liste;
    }
    
    
    /**
     * Sums the saved tenant lines of a preparation for each owner and tenant pair. Only pairs
     * where both persons are active are kept, sorted by owner name, owner code, then tenant name
     * and code.
     */
    public List<LignePreparationAssurance> findLignesPreparationAssuranceCumulees(PreparationAssurance pas){
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        
        List<LignePreparationAssurance> liste = new ArrayList<>();
        
        try{
            
            Connection connect = connexionH2.getConnection("metier");
            
            // PER1 is the owner and PER2 the tenant. The LOC_NOM and LOC_PRENOM aliases keep the
            // tenant's name apart from the owner's PER_NOM and PER_PRENOM. For example, two saved
            // lines of 1.50 and 2.25 for the same pair come back as one line of 3.75.
            PreparedStatement pstmt = connect.prepareStatement(
             " SELECT PER1.PER_NUM, PER1.PER_NOM, PER1.PER_PRENOM, PRO_CODE, "
            + " SUM(LPA_MONTANTPROPRIETAIRE) LPA_MONTANTPROPRIETAIRE, SUM(LPA_MONTANTASSUREUR) LPA_MONTANTASSUREUR, "
            + " PER2.PER_NOM LOC_NOM, PER2.PER_PRENOM LOC_PRENOM, LOC_CODE, LOC_NUM "
            + " FROM T_LIGNEPREPARATIONASSURANCE_LPA LPA "
            + " INNER JOIN T_PREPARATIONASSURANCE_PAS PAS ON PAS.PAS_NUM = LPA.PAS_NUM "
            + " INNER JOIN T_PERSONNE_PER PER1 ON PER1.PER_NUM = LPA.PER_NUM "
            + " INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = PER1.PER_NUM "
            + " INNER JOIN T_LOCATAIRE_LOC LOC ON LPA.LOC_NUM = LOC.PER_NUM "
            + " INNER JOIN T_PERSONNE_PER PER2 ON LOC.PER_NUM = PER2.PER_NUM "
            + " WHERE PAS.PAS_NUM = ? "
            + " AND PER2.PER_ACTIF = TRUE "
            + " AND PER1.PER_ACTIF = TRUE "
            + " GROUP BY LOC.PER_NUM, LOC_NUM, PER1.PER_NUM, PER1.PER_NOM, PER1.PER_PRENOM, PRO_CODE, PER2.PER_NOM, PER2.PER_PRENOM, LOC_CODE "
            + " ORDER BY PER1.PER_NOM, PER1.PER_PRENOM, PRO_CODE, LOC_NOM, LOC_PRENOM, LOC_CODE ");
            
            // Only the preparation's num is bound; the object itself is attached to every line
            // built.
            pstmt.setInt(1, pas.getNum());
            
            ResultSet rs = pstmt.executeQuery();
            
            while(rs.next()){
                
                // These merged lines get no num, no ligneAppel and no lot, because each one stands
                // for several saved lines.
                LignePreparationAssurance ligne= new LignePreparationAssurance();
                
                ligne.setMontantAssureur(new BigDecimalCompta(rs.getBigDecimal("LPA_MONTANTASSUREUR")));
                ligne.setMontantProprietaire(new BigDecimalCompta(rs.getBigDecimal("LPA_MONTANTPROPRIETAIRE")));
                
                Locataire loc = new Locataire();
                loc.setNum(rs.getInt("LOC_NUM"));
                loc.setPrenom(rs.getString("LOC_PRENOM"));
                loc.setNom(rs.getString("LOC_NOM"));
                loc.setCode(rs.getString("LOC_CODE"));
                ligne.setLocataire(loc);
                
                Proprietaire pro = new Proprietaire();
                pro.setCode(rs.getString("PRO_CODE"));
                pro.setNom(rs.getString("PER_NOM"));
                pro.setPrenom(rs.getString("PER_PRENOM"));
                pro.setNum(rs.getInt("PER_NUM"));
                ligne.setProprietaire(pro);
                
                ligne.setPreparationAssurance(pas);
                
                liste.add(ligne);
            }
        }catch(Exception e){
            ExceptionManager.showException(e);
        }finally{
            connexionH2.closeConnection();
        }
        return liste;
    }
    
    /**
     * Rebuilds summed lines for a preparation that is already saved. Quittance line amounts are
     * added per quittance, tenant, owner, rate and lot number. The owner and assureur amounts are
     * then recomputed from the current contract instead of being read from the stored LPA columns.
     */
    public List<LignePreparationAssurance> getLignePreparationAssuranceLocataireExistantesCumulees(PreparationAssurance par, List<Rubrique> listeRubrique){
        
        List<LignePreparationAssurance> liste = new ArrayList<>();
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        try{
            
            Connection connect = connexionH2.getConnection("metier");
            
            // Rubrique numbers are joined as text, such as 3,7,12, and placed directly into the IN
            // clause rather than bound as parameters.
            String restriRub = "";
            for (Rubrique rub : listeRubrique) {
                restriRub += rub.getNumProp() + ",";
            }
            // The trailing comma is cut off. An empty list makes substring(0, -1) throw; the catch
            // shows the error and the method returns an empty list.
            restriRub = restriRub.substring(0, restriRub.length() - 1);
            
            // A quittance line counts only if its rubrique is both in the given list and linked to
            // this preparation through PAR. The tenant must also live in a lot of the owner, be
            // billed on that quittance, and be bound to the contract through LCN.
            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT SUM(LQU_MONTANT) AS LQU_MONTANT, QUI.QUI_NUM, PER.PER_NOM, PER.PER_PRENOM, PRO_CODE, "
                  + " PRO.PER_NUM, LCN_TAUX, LOC.PER_NUM AS numLoc, PER2.PER_NOM AS nomLoc, "
                  + " PER2.PER_PRENOM AS prenomLoc, LOC_CODE, LOT_NUMEROCOPRO "
                  + " FROM T_PREPARATIONASSURANCE_PAS PAS "
                  + " INNER JOIN T_LIGNEPREPARATIONASSURANCE_LPA LPA ON LPA.PAS_NUM = PAS.PAS_NUM "
                  + " INNER JOIN T_LIGNEQUITTANCE_LQU LQU ON LQU.LQU_NUM = LPA.LQU_NUM "
                  + " INNER JOIN T_QUITTANCE_QUI QUI ON QUI.QUI_NUM = LQU.QUI_NUM "
                  + " INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = LQU.RUB_NUM "
                  + " INNER JOIN T_PREPARATIONASSURANCERUBRIQUE_PAR PAR ON PAR.PAS_NUM = PAS.PAS_NUM "
                  + " AND PAR.RUB_NUM = RUB.RUB_NUM "
                  + " INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = LPA.PER_NUM "
                  + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = Pro.PER_NUM "
                  + " INNER JOIN T_LOT_LOT LOT ON PRO.PER_NUM = LOT.PER_NUM "
                  + " INNER JOIN T_HABITER_HAB HAB ON HAB.LOT_NUM = LOT.LOT_NUM "
                  + " INNER JOIN T_LOCATAIRE_LOC LOC ON HAB.PER_NUM = LOC.PER_NUM "
                  + " AND LOC.PER_NUM = QUI.PER_NUM "
                  + " INNER JOIN T_LOCATAIRECONTRAT_LCN LCN ON LCN.PER_NUM = LOC.PER_NUM "
                  + " INNER JOIN T_PERSONNE_PER PER2 ON LOC.PER_NUM = PER2.PER_NUM "
                  + " WHERE LQU.RUB_NUM IN ("+ restriRub +") "
                  + " AND LCN.CON_NUM = ? "
                  + " AND PAS.PAS_NUM = ? "
                  + " GROUP BY QUI.QUI_NUM, LOC.PER_NUM, PER.PER_NOM, PER.PER_PRENOM, PRO.PRO_CODE, PRO.PER_NUM, LCN_TAUX, "
                  + " PER2.PER_NOM, PER2.PER_PRENOM, LOC_CODE, LOT_NUMEROCOPRO "
                  + " ORDER BY PRO.PRO_CODE, LOC.PER_NUM "                    
            );
            
            // Placeholders are bound in the order they appear in the SQL text: the contract num
            // for LCN.CON_NUM first, then PAS_NUM.
            pstmt.setInt(1, par.getContrat().getNum());
            
            pstmt.setInt(2, par.getNum());
            
            ResultSet rs = pstmt.executeQuery();
            
            while(rs.next()){
                
                LignePreparationAssurance lignePrepa = new LignePreparationAssurance();
                
                // Every line shares the caller's preparation object rather than a copy.
                lignePrepa.setPreparationAssurance(par);
                
                LigneAppel ligneAppel = new LigneAppel();
                
                Appel appel = new Appel();
                
                // Only the quittance num is set on the Appel; its dates are not part of this
                // grouped query.
                appel.setNum(rs.getInt("QUI_NUM"));
                
                ligneAppel.setAppel(appel);
                
                lignePrepa.setLigneAppel(ligneAppel);
                
                // The summed LQU_MONTANT is kept on the LigneAppel and is the base of the
                // percentage calculation below.
                ligneAppel.setMontantProp(new BigDecimalCompta(rs.getBigDecimal("LQU_MONTANT")));
                
                // For a contract that is not a percentage, LCN_TAUX is used directly as the owner
                // amount and the contract montant as the assureur amount, whatever the quittance
                // total.
                BigDecimalCompta montantProprietaire = new BigDecimalCompta(rs.getBigDecimal("LCN_TAUX"));
                BigDecimalCompta montantAssureur = new BigDecimalCompta(par.getContrat().getMontant());
                
                // For a percentage contract, both amounts are the total times a rate divided by
                // 100, with six places, rounded up. For example, a total of 200 with LCN_TAUX 1.5
                // gives 3 for the owner, and a contract montant of 0.8 gives 1.6 for the assureur.
                if(par.getContrat().getPourcentage()){
                
                    montantProprietaire = new BigDecimalCompta(ligneAppel.getMontantProp()
                                                .multiply(new BigDecimalCompta(rs.getBigDecimal("LCN_TAUX")))
                                                .divide(new BigDecimalCompta(100.0),6,BigDecimal.ROUND_UP));
                    montantAssureur = new BigDecimalCompta(ligneAppel.getMontantProp()
                                                .multiply(par.getContrat().getMontant())
                                                .divide(new BigDecimalCompta(100.0),6,BigDecimal.ROUND_UP));
                } 
                
                lignePrepa.setMontantProprietaire(montantProprietaire);
                
                lignePrepa.setMontantAssureur(montantAssureur);
                
                Proprietaire pro = new Proprietaire();
                
                // PER_NUM here is the owner's, because the tenant's number is read under the
                // numLoc alias.
                pro.setNum(rs.getInt("PER_NUM"));
                pro.setNom(rs.getString("PER_NOM"));
                pro.setPrenom(rs.getString("PER_PRENOM"));
                pro.setCode(rs.getString("PRO_CODE"));
                
                lignePrepa.setProprietaire(pro);
                
                Locataire loc = new Locataire();
                
                loc.setCode(rs.getString("LOC_CODE"));
                loc.setNom(rs.getString("nomLoc"));
                loc.setPrenom(rs.getString("prenomLoc"));
                loc.setNum(rs.getInt("numLoc"));
                
                lignePrepa.setLocataire(loc);
                
                // Only the co-ownership lot number is filled in on the Lot.
                Lot lot = new Lot();
                
                lot.setNumeroCopro(rs.getString("LOT_NUMEROCOPRO"));
                
                lignePrepa.setLot(lot);
                
                // A line is kept only when compareTo against zero returns 1, i.e. the owner amount
                // is above zero. Zero or negative results are dropped.
                if (lignePrepa.getMontantProprietaire().compareTo(BigDecimal.ZERO) == 1) liste.add(lignePrepa);
            }
        }catch(Exception e){
            ExceptionManager.showException(e);
        }finally{
            connexionH2.closeConnection();
        }
        
        return liste;
    }
    
    /**
     * Recomputes the assureur amount of one saved tenant line from its preparation's contract,
     * writes it to LPA_MONTANTASSUREUR, and returns the same line.
     */
    public LignePreparationAssurance updateMontantAssureurLigneLocataire(LignePreparationAssurance ligne){
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        
        try{
            
            Connection connect = connexionH2.getConnection("metier");
            
            PreparedStatement pstmt = connect.prepareStatement(
                    " UPDATE T_LIGNEPREPARATIONASSURANCE_LPA "
                  + " SET LPA_MONTANTASSUREUR = ? "
                  + " WHERE LPA_NUM = ? "
            );
            
            // In the flat case the assureur amount is simply the contract montant. The line's
            // preparation and contract must both be set.
            BigDecimalCompta montantAssureur = new BigDecimalCompta(ligne.getPreparationAssurance().getContrat().getMontant());
            BigDecimalCompta cent = new BigDecimalCompta(100.0);
            
            // In the percentage case the line also needs its LigneAppel with montantProp. For
            // example, 150 with a contract montant of 2 gives 150 × 2 / 100 = 3.
            if(ligne.getPreparationAssurance().getContrat().getPourcentage()){
                
                montantAssureur = new BigDecimalCompta(ligne.getLigneAppel().getMontantProp()
                                                                .multiply(new BigDecimalCompta(ligne.getPreparationAssurance().getContrat().getMontant()))
                                                                .divide(cent,6,BigDecimal.ROUND_UP));
            }
            
            pstmt.setBigDecimal(1, montantAssureur.toBigDecimal());
            // ligne.getNum() must be the LPA_NUM. A num that matches no row updates nothing, yet
            // the in-memory amount is still set below.
            pstmt.setInt(2, ligne.getNum());
            
            pstmt.executeUpdate();
            
            // The in-memory amount changes only after executeUpdate has returned, so a failed
            // update leaves the line's old assureur amount in place.
            ligne.setMontantAssureur(montantAssureur);
        }catch(Exception e){
            ExceptionManager.showException(e);
        }finally{
            connexionH2.closeConnection();
        }
        
        return ligne;
    }
    
    /**
     * Reads the saved tenant lines of a preparation with their stored amounts, together with the
     * quittance line, rubrique, quittance, owner, tenant, lot and lease dates.
     */
    public List<LignePreparationAssurance> getLignePreparationAssuranceLocataireExistantes(PreparationAssurance pas, List<Rubrique> listeRubrique){
        
        List<LignePreparationAssurance> liste = new ArrayList<>();
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        
        try{
            
            Connection connect = connexionH2.getConnection("metier");
            
            String restriRub = "";
            for (Rubrique rub : listeRubrique) {
                restriRub += rub.getNumProp() + ",";
            }
            restriRub = restriRub.substring(0, restriRub.length() - 1);
            
            // The owner must own the lot the tenant lives in, and the tenant must be the one
            // billed on the quittance. A tenant living in more than one lot of the same owner
            // therefore yields one row per lot for the same LPA line.
            PreparedStatement pstmt = connect.prepareStatement("" +
                    " SELECT LPA_NUM, LPA_MONTANTPROPRIETAIRE, LPA_MONTANTASSUREUR, LQU.LQU_NUM, LQU_MONTANT, " +
                    " LQU_LIBCLIENT, LQU_DATEDEBUT, LQU_DATEFIN, QUI.QUI_NUM, QUI_DATEDEBUT, QUI_DATEFIN, " +
                    " PER.PER_NOM, PER.PER_PRENOM, PRO_CODE, BAI_DATEFIN, PRO.PER_NUM, "+
                    " LOC.PER_NUM AS numLoc, PER2.PER_NOM AS nomLoc, PER2.PER_PRENOM AS prenomLoc, LOC_CODE,  "+
                    " RUB.RUB_NUM, RUB_LIB, RUB_Type, LOT.LOT_NUM, LOT_ADRESSE1, LOT_ADRESSE2, LOT_ADRESSE3, "+ 
                    " LOT_CP, LOT_VILLE, BAI_DATEDEBUT, HAB_DATESORTIE, LOT_CODE "+
                    " FROM T_PREPARATIONASSURANCE_PAS PAS " +
                    " INNER JOIN T_LIGNEPREPARATIONASSURANCE_LPA LPA ON LPA.PAS_NUM = PAS.PAS_NUM " +
                    " INNER JOIN T_LIGNEQUITTANCE_LQU LQU ON LQU.LQU_NUM = LPA.LQU_NUM " +
                    " INNER JOIN T_QUITTANCE_QUI QUI ON QUI.QUI_NUM = LQU.QUI_NUM " +
                    " INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = LQU.RUB_NUM " +
                    " INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = LPA.PER_NUM " +
                    " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = PRO.PER_NUM " +
                    " INNER JOIN T_LOT_LOT LOT ON PRO.PER_NUM = LOT.PER_NUM " +
                    " INNER JOIN T_HABITER_HAB HAB ON HAB.LOT_NUM = LOT.LOT_NUM "+
                    " INNER JOIN T_BAIL_BAI BAI ON HAB.BAI_NUM = BAI.BAI_NUM " +
                    " INNER JOIN T_LOCATAIRE_LOC LOC ON HAB.PER_NUM = LOC.PER_NUM " +
                    " AND LOC.PER_NUM = QUI.PER_NUM " +
                    " INNER JOIN T_PERSONNE_PER PER2 ON LOC.PER_NUM = PER2.PER_NUM " +
                    " WHERE PAS.PAS_NUM = ? " +
                    " ORDER BY PRO.PRO_CODE, LOC.PER_NUM ");          
            
            // Only PAS_NUM is bound, so every saved line of the preparation that survives the
            // joins is read.
            pstmt.setInt(1, pas.getNum());
            
            ResultSet rs = pstmt.executeQuery();
            
            while(rs.next()){
                
                LignePreparationAssurance lignePrepa = new LignePreparationAssurance();
                
                lignePrepa.setPreparationAssurance(pas);
                
                // Unlike the generer methods, each line keeps its LPA_NUM, so it can be passed to
                // updateMontantAssureurLigneLocataire.
                lignePrepa.setNum(rs.getInt("LPA_NUM"));
                
                LigneAppel ligneAppel = new LigneAppel();

                // toLocalDate is called on every date column. A NULL quittance line, quittance,
                // lease or exit date throws; the catch ends the loop, and the lines added so far
                // are returned.
                ligneAppel.setDateDebutProp(rs.getDate("LQU_DATEDEBUT").toLocalDate());

                ligneAppel.setDateFinProp(rs.getDate("LQU_DATEFIN").toLocalDate());
                
                ligneAppel.setNumLigneAppel(rs.getInt("LQU_NUM"));

                ligneAppel.setMontantProp(new BigDecimalCompta(rs.getBigDecimal("LQU_MONTANT")));

                Rubrique rub = new Rubrique();

                rub.setNumProp(rs.getInt("RUB_NUM"));
                rub.setLibProp(rs.getString("RUB_LIB"));
                rub.setTypeProp(rs.getString("RUB_Type"));

                ligneAppel.setRubriqueProp(rub);

                Appel appel = new Appel();

                appel.setNum(rs.getInt("QUI_NUM"));
                appel.setDateDebut(rs.getDate("QUI_DATEDEBUT").toLocalDate());
                appel.setDateFin(rs.getDate("QUI_DATEFIN").toLocalDate());

                ligneAppel.setAppel(appel);
                
                lignePrepa.setLigneAppel(ligneAppel);
                
                // The amounts are the stored ones, not recomputed, so they reflect the contract as
                // it was when the lines were saved.
                lignePrepa.setMontantProprietaire(new BigDecimalCompta(rs.getBigDecimal("LPA_MONTANTPROPRIETAIRE")));
                
                lignePrepa.setMontantAssureur(new BigDecimalCompta(rs.getBigDecimal("LPA_MONTANTASSUREUR")));
                
                Proprietaire pro = new Proprietaire();
                
                pro.setNum(rs.getInt("PER_NUM"));
                pro.setNom(rs.getString("PER_NOM"));
                pro.setPrenom(rs.getString("PER_PRENOM"));
                pro.setCode(rs.getString("PRO_CODE"));
                
                lignePrepa.setProprietaire(pro);
                
                Locataire loc = new Locataire();
                
                loc.setCode(rs.getString("LOC_CODE"));
                loc.setNom(rs.getString("nomLoc"));
                loc.setPrenom(rs.getString("prenomLoc"));
                loc.setNum(rs.getInt("numLoc"));
                
                lignePrepa.setLocataire(loc);
                
                Lot lot = new Lot();
                
                // The lot comes from the join through the tenant's habiter row, with its num, code
                // and full address.
                lot.setNum(rs.getInt("LOT_NUM"));
                lot.setCode(rs.getString("LOT_CODE"));
                lot.setAdresse1(rs.getString("LOT_ADRESSE1"));
                lot.setAdresse2(rs.getString("LOT_ADRESSE2"));
                lot.setAdresse3(rs.getString("LOT_ADRESSE3"));
                lot.setCP(rs.getString("LOT_CP"));
                lot.setVille(rs.getString("LOT_VILLE"));
                
                lignePrepa.setLot(lot);
                
                // The entry date comes from the lease and the exit date from the habiter row.
                lignePrepa.setDateEntree(rs.getDate("BAI_DATEDEBUT").toLocalDate());
                lignePrepa.setDateSortie(rs.getDate("HAB_DateSortie").toLocalDate());
                
                // The same above-zero test applies to the stored owner amount, so saved lines
                // whose owner amount is zero are not returned.
                if (lignePrepa.getMontantProprietaire().compareTo(BigDecimal.ZERO) == 1) liste.add(lignePrepa);
            }
            
        }catch(Exception e){
            ExceptionManager.showException(e);
        }finally{
            connexionH2.closeConnection();
        }
        
        return liste;
    }
    
    /**
     * Computes, without saving, one candidate line per qualifying quittance line in the
     * preparation's month, for tenants bound to its contract. The lines carry everything
     * addLignePreparationAssuranceLocataire binds.
     */
    public List<LignePreparationAssurance> genererLignePreparationAssuranceLocataire(PreparationAssurance par, List<Rubrique> listeRubrique){
        
        List<LignePreparationAssurance> liste = new ArrayList<>();
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        
        try{
            
            Connection connect = connexionH2.getConnection("metier");
            
            String restriRub = "";
            for (Rubrique rub : listeRubrique) {
                restriRub += rub.getNumProp() + ",";
            }
            restriRub = restriRub.substring(0, restriRub.length() - 1);
            
            // A row is kept only if its rubrique is in the list and the tenant is still in the lot
            // on or after the first of the month. The tenant must also be bound to the contract
            // through LCN, the quittance line must start in the preparation's month and year, and
            // owner, tenant and lot must all be active. DISTINCT drops rows in which every
            // selected column repeats.
            PreparedStatement pstmt = connect.prepareStatement(
                " SELECT DISTINCT LQU_NUM, LQU_MONTANT, LQU_LIBCLIENT, LQU_DATEDEBUT, LQU_DATEFIN, "
              + " QUI.QUI_NUM, PER.PER_NOM, PER.PER_PRENOM, PRO_CODE, PRO.PER_NUM, LCN_TAUX, "
              + " LOC.PER_NUM AS numLoc, PER2.PER_NOM AS nomLoc, PER2.PER_PRENOM AS prenomLoc, LOC_CODE, "
              + " RUB.RUB_NUM, RUB_LIB, RUB_Type, QUI_DATEDEBUT, QUI_DATEFIN, LOT.LOT_NUM, LOT_ADRESSE1, "
              + " LOT_ADRESSE2, LOT_ADRESSE3, LOT_CP, LOT_VILLE, BAI_DATEDEBUT, HAB_DATESORTIE, LOT_CODE "
              + " FROM T_PROPRIETAIRE_PRO PRO "
              + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = Pro.PER_NUM "
              + " INNER JOIN T_LOT_LOT LOT ON PRO.PER_NUM = LOT.PER_NUM "
              + " INNER JOIN T_HABITER_HAB HAB ON HAB.LOT_NUM = LOT.LOT_NUM "
              + " INNER JOIN T_LOCATAIRE_LOC LOC ON HAB.PER_NUM = LOC.PER_NUM "
              + " INNER JOIN T_QUITTANCE_QUI QUI ON QUI.PER_NUM = LOC.PER_NUM "
              + " INNER JOIN T_LIGNEQUITTANCE_LQU LQU ON LQU.QUI_NUM = QUI.QUI_NUM "
              + " INNER JOIN T_LOCATAIRECONTRAT_LCN LCN ON LCN.PER_NUM = LOC.PER_NUM "
              + " INNER JOIN T_PERSONNE_PER PER2 ON LOC.PER_NUM = PER2.PER_NUM "
              + " INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = LQU.RUB_NUM "
              + " INNER JOIN T_BAIL_BAI BAI ON HAB.BAI_NUM = BAI.BAI_NUM "
              + " WHERE LQU.RUB_NUM IN ("+ restriRub +") "
              + " AND HAB.HAB_DateSortie>=? "
              + " AND LCN.CON_NUM = ? "
              + " AND Month(LQU_DATEDEBUT) = ? "
              + " AND YEAR(LQU_DATEDEBUT) = ? "
              + " AND PER.PER_Actif = TRUE "
              + " AND PER2.PER_Actif = TRUE "
              + " AND LOT.LOT_ACTIF = TRUE "
              + " ORDER BY PRO.PRO_CODE, LOC.PER_NUM "
            );
        
            // The first day of the period. For March 2024 this gives 2024-03-01, so a tenant
            // leaving on 15 March is still counted and one who left on 28 February is not.
            LocalDate date = LocalDate.of(par.getAnnee().getValue(), par.getMois(), 1);

            // Bind order follows the placeholders: exit date, contract num, month number, year.
            pstmt.setDate(1, Date.valueOf(date));
            pstmt.setInt(2, par.getContrat().getNum());
            pstmt.setInt(3, par.getMois().getValue());
            pstmt.setInt(4, par.getAnnee().getValue());
            
            ResultSet rs = pstmt.executeQuery();
            
            while(rs.next()){
                
                LignePreparationAssurance lignePrepa = new LignePreparationAssurance();
                
                lignePrepa.setPreparationAssurance(par);
                
                LigneAppel ligneAppel = new LigneAppel();
                
                // Start and end dates of the quittance line are kept on the LigneAppel along with
                // its num and amount.
                ligneAppel.setDateDebutProp(rs.getDate("LQU_DATEDEBUT").toLocalDate());
                
                ligneAppel.setDateFinProp(rs.getDate("LQU_DATEFIN").toLocalDate());
                
                ligneAppel.setMontantProp(new BigDecimalCompta(rs.getBigDecimal("LQU_MONTANT")));
                
                ligneAppel.setNumLigneAppel(rs.getInt("LQU_NUM"));
                
                Rubrique rub = new Rubrique();
                
                rub.setNumProp(rs.getInt("RUB_NUM"));
                rub.setLibProp(rs.getString("RUB_LIB"));
                rub.setTypeProp(rs.getString("RUB_Type"));
                
                ligneAppel.setRubriqueProp(rub);
                
                Appel appel = new Appel();
                
                appel.setNum(rs.getInt("QUI_NUM"));
                appel.setDateDebut(rs.getDate("QUI_DATEDEBUT").toLocalDate());
                appel.setDateFin(rs.getDate("QUI_DATEFIN").toLocalDate());
                
                ligneAppel.setAppel(appel);
                
                lignePrepa.setLigneAppel(ligneAppel);
                
                // Amounts follow the same flat or percentage rule as in
                // getLignePreparationAssuranceLocataireExistantesCumulees, but for each quittance
                // line rather than each quittance total. With a flat contract, LCN_TAUX 4 and
                // montant 5, a tenant with two qualifying lines gets two lines, each with 4 and 5.
                BigDecimalCompta montantProprietaire = new BigDecimalCompta(rs.getBigDecimal("LCN_TAUX"));
                BigDecimalCompta montantAssureur = new BigDecimalCompta(par.getContrat().getMontant());
                
                if(par.getContrat().getPourcentage()){
                
                    montantProprietaire = new BigDecimalCompta(ligneAppel.getMontantProp()
                                                .multiply(new BigDecimalCompta(rs.getBigDecimal("LCN_TAUX")))
                                                .divide(new BigDecimalCompta(100.0),6,BigDecimal.ROUND_UP));
                    
                    montantAssureur = new BigDecimalCompta(ligneAppel.getMontantProp()
                                                .multiply(par.getContrat().getMontant())
                                                .divide(new BigDecimalCompta(100.0),6,BigDecimal.ROUND_UP));
                }
                
                lignePrepa.setMontantProprietaire(montantProprietaire);
                
                lignePrepa.setMontantAssureur(montantAssureur);
                
                // The owner is rebuilt for each row from its joined columns; no DAO lookup is
                // made.
                Proprietaire pro = new Proprietaire();
                
                pro.setNum(rs.getInt("PER_NUM"));
                pro.setNom(rs.getString("PER_NOM"));
                pro.setPrenom(rs.getString("PER_PRENOM"));
                pro.setCode(rs.getString("PRO_CODE"));
                
                lignePrepa.setProprietaire(pro);
                
                Locataire loc = new Locataire();
                
                loc.setCode(rs.getString("LOC_CODE"));
                loc.setNom(rs.getString("nomLoc"));
                loc.setPrenom(rs.getString("prenomLoc"));
                loc.setNum(rs.getInt("numLoc"));
                
                lignePrepa.setLocataire(loc);
                
                Lot lot = new Lot();
                
                lot.setNum(rs.getInt("LOT_NUM"));
                lot.setCode(rs.getString("LOT_CODE"));
                lot.setAdresse1(rs.getString("LOT_ADRESSE1"));
                lot.setAdresse2(rs.getString("LOT_ADRESSE2"));
                lot.setAdresse3(rs.getString("LOT_ADRESSE3"));
                lot.setCP(rs.getString("LOT_CP"));
                lot.setVille(rs.getString("LOT_VILLE"));
                
                lignePrepa.setLot(lot);
                
                // A NULL lease start or exit date throws here; the catch then returns the lines
                // already collected.
                lignePrepa.setDateEntree(rs.getDate("BAI_DATEDEBUT").toLocalDate());
                lignePrepa.setDateSortie(rs.getDate("HAB_DateSortie").toLocalDate());
                
                // Only lines whose owner amount is above zero are returned.
                if (lignePrepa.getMontantProprietaire().compareTo(BigDecimal.ZERO) == 1) liste.add(lignePrepa);
            }
        }catch(Exception e){
            ExceptionManager.showException(e);
        }finally{
            connexionH2.closeConnection();
        }
        
        return liste;
    }
    
    /**
     * Computes unsaved lines with the same filters as genererLignePreparationAssuranceLocataire,
     * except the lease join, and reads the lot's co-ownership number instead of its address.
     * Consecutive rows of the same owner are merged into one line that carries running totals.
     */
    public List<LignePreparationAssurance> genererLignePreparationAssuranceLocataireCumulees(PreparationAssurance par, List<Rubrique> listeRubrique){
        
        // pro holds the previous row's owner; the first row is compared with this empty
        // Proprietaire.
        Proprietaire pro = new Proprietaire();
        
        // Running totals that persist from one row to the next. They are reset from the current
        // row whenever the owner num changes.
        BigDecimalCompta montantProprietaire = new BigDecimalCompta(0.0);
        BigDecimalCompta montantAssureur = new BigDecimalCompta(0.0);
        
        List<LignePreparationAssurance> liste = new ArrayList<>();
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        
        try{
            
            Connection connect = connexionH2.getConnection("metier");
            
            String restriRub = "";
            for (Rubrique rub : listeRubrique) {
                restriRub += rub.getNumProp() + ",";
            }
            restriRub = restriRub.substring(0, restriRub.length() - 1);
            
            // Rows are ordered by owner code, then tenant num. Merging only joins adjacent rows
            // with the same owner num, so the grouping depends on that order.
            PreparedStatement pstmt = connect.prepareStatement(
                " SELECT DISTINCT LQU_NUM, LQU_MONTANT,QUI.QUI_NUM, PER.PER_NOM, PER.PER_PRENOM, PRO_CODE, "
              + " PRO.PER_NUM, LCN_TAUX, LOC.PER_NUM AS numLoc, PER2.PER_NOM AS nomLoc, PER2.PER_PRENOM AS prenomLoc, LOC_CODE, LOT_NUMEROCOPRO "
              + " FROM T_PROPRIETAIRE_PRO PRO "
              + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = Pro.PER_NUM "
              + " INNER JOIN T_LOT_LOT LOT ON PRO.PER_NUM = LOT.PER_NUM "
              + " INNER JOIN T_HABITER_HAB HAB ON HAB.LOT_NUM = LOT.LOT_NUM "
              + " INNER JOIN T_LOCATAIRE_LOC LOC ON HAB.PER_NUM = LOC.PER_NUM "
              + " INNER JOIN T_QUITTANCE_QUI QUI ON QUI.PER_NUM = LOC.PER_NUM "
              + " INNER JOIN T_LIGNEQUITTANCE_LQU LQU ON LQU.QUI_NUM = QUI.QUI_NUM "
              + " INNER JOIN T_LOCATAIRECONTRAT_LCN LCN ON LCN.PER_NUM = LOC.PER_NUM "
              + " INNER JOIN T_PERSONNE_PER PER2 ON LOC.PER_NUM = PER2.PER_NUM "
              + " INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = LQU.RUB_NUM "
              + " WHERE LQU.RUB_NUM in ("+ restriRub +") "
              + " AND HAB.HAB_DateSortie >= ? "
              + " AND LCN.CON_NUM = ? "
              + " AND Month(LQU_DATEDEBUT) = ? "
              + " AND YEAR(LQU_DATEDEBUT) = ? "
              + " AND PER.PER_Actif = TRUE "
              + " AND PER2.PER_Actif = TRUE "
              + " AND LOT.LOT_ACTIF = TRUE "
              + " ORDER BY PRO.PRO_CODE, LOC.PER_NUM "
            );
            
            // The first day of the period, bound as the lowest allowed exit date, exactly as in
            // the non-merged method.
            LocalDate date = LocalDate.of(par.getAnnee().getValue(), par.getMois(), 1);

            pstmt.setDate(1, Date.valueOf(date));
            pstmt.setInt(2, par.getContrat().getNum());
            pstmt.setInt(3, par.getMois().getValue());
            pstmt.setInt(4, par.getAnnee().getValue());
            
            ResultSet rs = pstmt.executeQuery();
            
            while(rs.next()){
                
                LignePreparationAssurance lignePrepa = new LignePreparationAssurance();
                
                // Each row builds a fresh line; when owners repeat, it takes the place of the one
                // removed in the else branch.
                lignePrepa.setPreparationAssurance(par);

                LigneAppel ligneAppel = new LigneAppel();         

                // Only the amount and num of the quittance line, plus the quittance num, are set;
                // no dates or rubrique are filled in here.
                ligneAppel.setMontantProp(new BigDecimalCompta(rs.getBigDecimal("LQU_MONTANT")));

                ligneAppel.setNumLigneAppel(rs.getInt("LQU_NUM"));

                Appel appel = new Appel();

                appel.setNum(rs.getInt("QUI_NUM"));

                ligneAppel.setAppel(appel);

                lignePrepa.setLigneAppel(ligneAppel);
                
                // Same owner as the previous row: replace the previous line with the accumulated amounts
                if(pro.getNum() != rs.getInt("PER_NUM")){
                    
                    // For a new owner, the totals restart from this row alone, computed as in the
                    // non-merged methods. Only PER_NUM is compared, so rows of different tenants
                    // of one owner are merged too.
                    montantProprietaire = new BigDecimalCompta(rs.getBigDecimal("LCN_TAUX"));
                    montantAssureur = new BigDecimalCompta(par.getContrat().getMontant());
                    
                    if(par.getContrat().getPourcentage()){
                        
                        montantProprietaire = new BigDecimalCompta(ligneAppel.getMontantProp()
                                                .multiply(new BigDecimalCompta(rs.getBigDecimal("LCN_TAUX")))
                                                .divide(new BigDecimalCompta(100.0),6,BigDecimal.ROUND_UP));
                        montantAssureur = new BigDecimalCompta(ligneAppel.getMontantProp()
                                                .multiply(par.getContrat().getMontant())
                                                .divide(new BigDecimalCompta(100.0),6,BigDecimal.ROUND_UP));
                    }
                }else{
                    // Same owner as the previous row. The line added for that owner, if any, is
                    // taken off the end of the list, and the line built below replaces it. The new
                    // line carries the running totals together with this row's tenant, appel and
                    // LQU_NUM.
                    if(!liste.isEmpty() && liste.get(liste.size() -1).getProprietaire().getNum() == pro.getNum()) liste.remove(liste.size() -1);

                    // With a flat contract the totals are not added to, so a merged line keeps the
                    // first row's LCN_TAUX and contract montant. With a percentage contract each
                    // row's share is added: rows of 100 and 300 at LCN_TAUX 2 give 2, then 2 + 6 =
                    // 8 for the owner.
                    if(par.getContrat().getPourcentage()){
                        
                        montantProprietaire = montantProprietaire.add(new BigDecimalCompta(ligneAppel.getMontantProp()
                                                    .multiply(new BigDecimalCompta(rs.getBigDecimal("LCN_TAUX")))
                                                    .divide(new BigDecimalCompta(100.0),6,BigDecimal.ROUND_UP)));
                        montantAssureur = montantAssureur.add(new BigDecimalCompta(ligneAppel.getMontantProp()
                                                    .multiply(par.getContrat().getMontant())
                                                    .divide(new BigDecimalCompta(100.0),6,BigDecimal.ROUND_UP)));
                    }
                }            
                // The line receives the running totals here; this is how the replacement line
                // carries the owner's accumulated amounts.
                lignePrepa.setMontantProprietaire(montantProprietaire);

                lignePrepa.setMontantAssureur(montantAssureur);

                // pro is replaced only after the comparison above, so when the next row is read it
                // holds this row's owner.
                pro = new Proprietaire();

                pro.setNum(rs.getInt("PER_NUM"));
                pro.setNom(rs.getString("PER_NOM"));
                pro.setPrenom(rs.getString("PER_PRENOM"));
                pro.setCode(rs.getString("PRO_CODE"));

                lignePrepa.setProprietaire(pro);

                Locataire loc = new Locataire();

                loc.setCode(rs.getString("LOC_CODE"));
                loc.setNom(rs.getString("nomLoc"));
                loc.setPrenom(rs.getString("prenomLoc"));
                loc.setNum(rs.getInt("numLoc"));

                lignePrepa.setLocataire(loc);

                // Only the co-ownership number, which is selected in place of the lot's address,
                // is set on the Lot.
                Lot lot = new Lot();

                lot.setNumeroCopro(rs.getString("LOT_NUMEROCOPRO"));

                lignePrepa.setLot(lot);
                
                // If the total is not above zero, nothing is added, and any earlier line for this
                // owner has already been removed in the else branch.
                if (lignePrepa.getMontantProprietaire().compareTo(BigDecimal.ZERO) == 1) {
                    
                    liste.add(lignePrepa);
                }
            }
        }catch(Exception e){
            
            ExceptionManager.showException(e);
        }finally{
            connexionH2.closeConnection();
        }
        
        return liste;
    }
    
    /**
     * Lists a tenant's saved lines that are not yet in a reddition. Their imputation is on or
     * before dateButoir and their LPA_NUM is absent from T_LIGNEREDDITIONASSURANCE_LRA, with the
     * oldest period first.
     */
    public List<LignePreparationAssurance> getLignePreparationAssuranceLocataireByLocataire(Locataire loc, LocalDate dateButoir){
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        
        List <LignePreparationAssurance> liste = new ArrayList<>();
        
        try{
            
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(
            " SELECT LPA_NUM, LPA_MONTANTPROPRIETAIRE, LPA_MONTANTASSUREUR, TCO.TCO_NUM, TCO_LIBELLE, "
          + " CON.CON_NUM, PAS.PAS_NUM, PAS_IMPUTATION, PAS_ANNEE, PAS_MOIS "
          + " FROM T_LIGNEPREPARATIONASSURANCE_LPA LPA "
          + " INNER JOIN T_PREPARATIONASSURANCE_PAS PAS ON PAS.PAS_NUM = LPA.PAS_NUM "
          + " INNER JOIN T_CONTRAT_CON CON ON CON.CON_NUM = PAS.CON_NUM "
          + " INNER JOIN T_TYPECONTRAT_TCO TCO ON TCO.TCO_NUM = CON.TCO_NUM "
          + " INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = LPA.LOC_NUM "
          + " WHERE LPA.LOC_NUM = ? "
          + " AND PAS_IMPUTATION <= ? "
          + " AND LPA_NUM NOT IN ( "
          + " SELECT LPA_NUM FROM T_LIGNEREDDITIONASSURANCE_LRA )"
          + " ORDER BY PAS_ANNEE, PAS_MOIS "
            );
            
            // dateButoir must not be null; otherwise Date.valueOf throws before the query runs and
            // an empty list is returned.
            pstmt.setInt(1, loc.getNum());
            pstmt.setDate(2, Date.valueOf(dateButoir));
            
            ResultSet rs = pstmt.executeQuery();
            
            while (rs.next()){
                
                // The contract type is built from joined columns, with no extra DAO lookup.
                TypeContrat tco = new TypeContrat();
                tco.setNum(rs.getInt("TCO_NUM"));
                tco.setLibelle(rs.getString("TCO_LIBELLE"));
                
                // Only num and type are set on the contract, so code using these lines cannot read
                // its montant or percentage flag from them.
                Contrat con = new Contrat();
                con.setNum(rs.getInt("CON_NUM"));
                con.setTypeContrat(tco);
                
                PreparationAssurance pas = new PreparationAssurance();
                pas.setNum(rs.getInt("PAS_NUM"));
                pas.setContrat(con);
                pas.setImputation(rs.getDate("PAS_IMPUTATION").toLocalDate());
                pas.setMois(Month.of(rs.getInt("PAS_MOIS")));
                pas.setAnnee(Year.of(rs.getInt("PAS_ANNEE")));
                
                // Each line holds its amounts, its LPA_NUM and a lightweight preparation; tenant,
                // owner and lot are not set.
                LignePreparationAssurance lpa = new LignePreparationAssurance();
                lpa.setMontantProprietaire(new BigDecimalCompta(rs.getBigDecimal("LPA_MONTANTPROPRIETAIRE")));
                lpa.setMontantAssureur(new BigDecimalCompta(rs.getBigDecimal("LPA_MONTANTASSUREUR")));
                lpa.setNum(rs.getInt("LPA_NUM"));
                lpa.setPreparationAssurance(pas);
                
                liste.add(lpa);
            }
        }catch(Exception e){
            ExceptionManager.showException(e);
        }finally{
            connexionH2.closeConnection();
        }
        return liste;
    }
    
    
    
    /**
     * Computes unsaved lot lines for the period. For each active lot of an active owner with a
     * non-zero LOT_MONTANTASSURANCELOCATIVE, it sums the matrix values of the listed rubriques
     * that are still valid at month end.
     */
    public List<LignePreparationAssuranceLot> genererLignesPreparationAssuranceLot(PreparationAssurance preparationAssurance, List<Rubrique> listeRubrique) {
        
        List<LignePreparationAssuranceLot> liste = new ArrayList<>();
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        
        try{
            Connection connect = connexionH2.getConnection("metier");
            
            // Matrix rows are joined on MAT_NUM equal to LOT_NUM. A matrix line counts only if its
            // LMA_DATESUPPRESSION is on or after the last day of the month.
            String sql =   " SELECT LOT.LOT_NUM, SUM(LMA_VALEUR) AS MONTANT "
                + " FROM T_LOT_LOT LOT "
                + " INNER JOIN T_MATRICE_MAT MAT ON MAT.MAT_NUM = LOT.LOT_NUM "
                + " INNER JOIN T_LIGNEMATRICE_LMA LMA ON LMA.MAT_NUM = MAT.MAT_NUM "
                + " INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = LOT.PER_NUM "
                + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = PRO.PER_NUM "
                + " WHERE LOT_MONTANTASSURANCELOCATIVE <> 0 "
                + " AND PER_ACTIF = TRUE "
                + " AND LOT.LOT_ACTIF = TRUE "
                + " AND LMA_DATESUPPRESSION >= ? "
                + " AND RUB_NUM IN ( ";
                for (Rubrique rub : listeRubrique) {
                    sql += rub.getNumProp()+",";
                }
            // Cuts the comma after the last rubrique number before the closing parenthesis is
            // added, so " IN ( 3,7," becomes " IN ( 3,7".
            sql = sql.substring(0, sql.length() - 1);

            sql += ") GROUP BY LOT.LOT_NUM ";
                                
            PreparedStatement pstmt = connect.prepareStatement(sql);
            
            // The last day of the period: February 2024 gives 2024-02-29, and April gives the
            // 30th.
            LocalDate date = LocalDate.of(preparationAssurance.getAnnee().getValue(),preparationAssurance.getMois().getValue(),1);
            date = date.withDayOfMonth(date.lengthOfMonth());
            pstmt.setDate(1, Date.valueOf(date));
            
            ResultSet rs = pstmt.executeQuery();
            
            while(rs.next()){
                
                LignePreparationAssuranceLot ligne = new LignePreparationAssuranceLot();
                
                // Lot and matrice are reloaded through their DAOs, which adds two lookups per row.
                // The reloaded lot supplies the rate used below.
                ligne.setLot(DAOFactory.getLotDAO().find(rs.getInt("LOT_NUM")));
                
                ligne.getLot().setLaMatrice(DAOFactory.getMatriceDAO().find(ligne.getLot()));
                
                ligne.setPreparationAssurance(preparationAssurance);
                
                // MONTANT is the summed LMA_VALEUR for the lot over the listed rubriques.
                BigDecimalCompta montantMatrice = new BigDecimalCompta(rs.getBigDecimal("MONTANT"));
                
                // Here the rate is divided by 100 first, to six places rounding half up, and then
                // multiplied by the matrix sum; the tenant methods multiply first and round up.
                // For example, a sum of 1000 with a lot rate of 2.5 gives 0.025 × 1000 = 25, and a
                // contract montant of 0.4 gives 4 for the assureur.
                ligne.setMontantProprietaire(montantMatrice.multiply(ligne.getLot().getMontantAssuranceLocative().divide(new BigDecimalCompta(100.0),6,BigDecimal.ROUND_HALF_UP)));
                ligne.setMontantAssureur(montantMatrice.multiply(new BigDecimalCompta(preparationAssurance.getContrat().getMontant()).divide(new BigDecimalCompta(100.0),6,BigDecimal.ROUND_HALF_UP)));
                
                // There is no above-zero test here, so every grouped lot gets a line whatever its
                // computed amounts.
                liste.add(ligne);
            }
        }catch(Exception e){
            ExceptionManager.showException(e);
        }finally{
            connexionH2.closeConnection();
        }
        return liste;
    }
    
    /**
     * Saves one lot line and copies the generated LPO_NUM into it. Its preparation and lot must
     * already hold their nums.
     */
    public LignePreparationAssuranceLot createLignePreparationAssuranceLot(LignePreparationAssuranceLot obj){
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        try{
            
            Connection connect = connexionH2.getConnection("metier");
            
            PreparedStatement pstmt = connect.prepareStatement(
            " INSERT INTO T_LIGNEPREPARATIONASSURANCELOT_LPO ("
          + " PAS_NUM, LOT_NUM, LPO_MONTANTPROPRIETAIRE, LPO_MONTANTASSUREUR "
          + " ) "
          + " VALUES (?,?,?,?) ; ",
            Statement.RETURN_GENERATED_KEYS);
            
            // The four parameters follow the column order in the INSERT; amounts are unwrapped to
            // plain BigDecimal for JDBC.
            pstmt.setInt(1, obj.getPreparationAssurance().getNum());
            
            pstmt.setInt(2, obj.getLot().getNum());
            
            pstmt.setBigDecimal(3, obj.getMontantProprietaire().toBigDecimal());
            
            pstmt.setBigDecimal(4, obj.getMontantAssureur().toBigDecimal());
            
            pstmt.executeUpdate();
            
            ResultSet result = pstmt.getGeneratedKeys();
            
            // On failure the line comes back without a new num, and the error has already been
            // shown.
            if (result.next()) obj.setNum(result.getInt(1));
            
        }
        catch(Exception e){
            ExceptionManager.showException(e);
        }finally{
            connexionH2.closeConnection();
        }
        return obj;
    }
    
    /**
     * Reads the saved lot lines of one preparation with their stored amounts. Each lot and its
     * matrice are reloaded, and no ORDER BY is applied.
     */
    public List<LignePreparationAssuranceLot> findLignesPreparationAssuranceLot(PreparationAssurance preparationAssurance){
        
        List<LignePreparationAssuranceLot> liste = new ArrayList<>();
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        try{
            
            Connection connect = connexionH2.getConnection("metier");
            
            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT LPO_NUM, PAS_NUM, LOT_NUM, LPO_MONTANTPROPRIETAIRE, LPO_MONTANTASSUREUR "
            + " FROM T_LIGNEPREPARATIONASSURANCELOT_LPO "
            + " WHERE PAS_NUM = ? ");
            
            pstmt.setInt(1,preparationAssurance.getNum());
            
            ResultSet rs = pstmt.executeQuery();
            
            while(rs.next()){
                
                LignePreparationAssuranceLot ligne = new LignePreparationAssuranceLot();
                
                // One LotDAO and one MatriceDAO lookup run for each saved line, and the matrice is
                // attached to the reloaded lot.
                ligne.setLot(DAOFactory.getLotDAO().find(rs.getInt("LOT_NUM")));
                
                ligne.getLot().setLaMatrice(DAOFactory.getMatriceDAO().find(ligne.getLot()));
                ligne.setPreparationAssurance(preparationAssurance);
                ligne.setMontantProprietaire(new BigDecimalCompta(rs.getBigDecimal("LPO_MONTANTPROPRIETAIRE")));
                ligne.setMontantAssureur(new BigDecimalCompta(rs.getBigDecimal("LPO_MONTANTASSUREUR")));
                
                liste.add(ligne);
            }
            
        }catch(Exception e){
            ExceptionManager.showException(e);
        }finally{
            connexionH2.closeConnection();
        }
        
        return liste;
    }
    
    /**
     * Reads the saved tenant lines of one preparation with their stored amounts, reloading tenant
     * and owner through their DAOs.
     */
    public List<LignePreparationAssurance> findLignesPreparationAssurance(PreparationAssurance preparationAssurance){
        
        List<LignePreparationAssurance> liste = new ArrayList<>();
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        try{
            
            Connection connect = connexionH2.getConnection("metier");
            
            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT LPA_NUM, PAS_NUM, LOC_NUM, LPA_MONTANTPROPRIETAIRE, LPA_MONTANTASSUREUR, PER_NUM "
            + " FROM T_LIGNEPREPARATIONASSURANCE_LPA "
            + " WHERE PAS_NUM = ? ");
            
            pstmt.setInt(1,preparationAssurance.getNum());
            
            ResultSet rs = pstmt.executeQuery();
            
            while(rs.next()){
                
                LignePreparationAssurance ligne = new LignePreparationAssurance();
                
                // LOC_NUM is the tenant's person num, the same key that the habiter lookup below
                // uses.
                ligne.setLocataire(DAOFactory.getLocataireDAO().find(rs.getInt("LOC_NUM")));
                
                ligne.setPreparationAssurance(preparationAssurance);
                
                ligne.setProprietaire(DAOFactory.getProprietaireDAO().find(rs.getInt("PER_NUM")));
                
                // The query selects no lot column, so the lot is taken from the tenant's habiter
                // record.
                ligne.setLot(DAOFactory.getHabiterDAO().find(rs.getInt("LOC_NUM")).getLeLot());
                
                ligne.setMontantProprietaire(new BigDecimalCompta(rs.getBigDecimal("LPA_MONTANTPROPRIETAIRE")));
                ligne.setMontantAssureur(new BigDecimalCompta(rs.getBigDecimal("LPA_MONTANTASSUREUR")));
                
                liste.add(ligne);
            }
            
        }catch(Exception e){
            ExceptionManager.showException(e);
        }finally{
            connexionH2.closeConnection();
        }
        
        return liste;
    }
    
    /**
     * Lists a lot's saved lines that are not yet in a lot reddition. Their imputation is on or
     * before dateButoir and their LPO_NUM is absent from T_LIGNEREDDITIONASSURANCELOT_LAL, oldest
     * period first, built the same way as the tenant version.
     */
    public List<LignePreparationAssuranceLot> getLignePreparationAssuranceLotByLot(Lot lot, LocalDate dateButoir){
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        
        List <LignePreparationAssuranceLot> liste = new ArrayList<>();
        
        try{
            Connection connect = connexionH2.getConnection("metier");
            
            PreparedStatement pstmt = connect.prepareStatement(
             " SELECT LPO_NUM, LPO_MONTANTPROPRIETAIRE, LPO_MONTANTASSUREUR, TCO.TCO_NUM, TCO_LIBELLE, "
            + " CON.CON_NUM, PAS.PAS_NUM, PAS_IMPUTATION, PAS_ANNEE, PAS_MOIS "
            + " FROM T_LIGNEPREPARATIONASSURANCELOT_LPO LPO "
            + " INNER JOIN T_PREPARATIONASSURANCE_PAS PAS ON PAS.PAS_NUM = LPO.PAS_NUM "
            + " INNER JOIN T_CONTRAT_CON CON ON CON.CON_NUM = PAS.CON_NUM "
            + " INNER JOIN T_TYPECONTRAT_TCO TCO ON TCO.TCO_NUM = CON.TCO_NUM "
            + " INNER JOIN T_LOT_LOT LOT ON LOT.LOT_NUM = LPO.LOT_NUM "
            + " WHERE LPO.LOT_NUM = ? "
            + " AND PAS_IMPUTATION <= ? "
            + " AND LPO_NUM NOT IN ( "
            + " SELECT LPO_NUM FROM T_LIGNEREDDITIONASSURANCELOT_LAL )"
            + " ORDER BY PAS_ANNEE, PAS_MOIS "
            );
            
            // Lot num and cut-off date are bound in placeholder order; a null dateButoir throws
            // and an empty list is returned.
            pstmt.setInt(1, lot.getNum());
            pstmt.setDate(2, Date.valueOf(dateButoir));
            
            ResultSet rs = pstmt.executeQuery();
            
            while (rs.next()){
                
                TypeContrat tco = new TypeContrat();
                tco.setNum(rs.getInt("TCO_NUM"));
                tco.setLibelle(rs.getString("TCO_LIBELLE"));
                
                Contrat con = new Contrat();
                con.setNum(rs.getInt("CON_NUM"));
                con.setTypeContrat(tco);
                
                // The preparation carries only what the query selects: num, period, imputation and
                // a contract with num and type.
                PreparationAssurance pas = new PreparationAssurance();
                pas.setNum(rs.getInt("PAS_NUM"));
                pas.setContrat(con);
                pas.setImputation(rs.getDate("PAS_IMPUTATION").toLocalDate());
                pas.setMois(Month.of(rs.getInt("PAS_MOIS")));
                pas.setAnnee(Year.of(rs.getInt("PAS_ANNEE")));
                
                LignePreparationAssuranceLot lpo = new LignePreparationAssuranceLot();
                lpo.setMontantProprietaire(new BigDecimalCompta(rs.getBigDecimal("LPO_MONTANTPROPRIETAIRE")));
                lpo.setMontantAssureur(new BigDecimalCompta(rs.getBigDecimal("LPO_MONTANTASSUREUR")));
                lpo.setNum(rs.getInt("LPO_NUM"));
                lpo.setPreparationAssurance(pas);
                
                liste.add(lpo);
            }
        }catch(Exception e){
            ExceptionManager.showException(e);
        }finally{
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Finds the saved tenant line tied to any quittance line of the given appel. If several rows
     * match, each one overwrites the previous, so the last row read is returned; null means none
     * matched or the query failed.
     */
    public LignePreparationAssurance getLigneAssurance(Appel appel){
        
        LignePreparationAssurance ligne = null;
        
        ConnexionH2 connexionH2 = new ConnexionH2();
            
        try{
            
            Connection connect = connexionH2.getConnection("metier");
            
            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT LPA_NUM, PAS_NUM, PER_NUM, LPA_MONTANTPROPRIETAIRE, LOC_NUM, LPA_MONTANTASSUREUR "
                  + " FROM T_LIGNEPREPARATIONASSURANCE_LPA LPA "
                  + " WHERE LQU_NUM IN "
                  + " ( SELECT LQU_NUM FROM T_LIGNEQUITTANCE_LQU WHERE QUI_NUM = ? )");
            
            // Only the appel's num is used, to gather its quittance lines in the subquery.
            pstmt.setInt(1, appel.getNum());
            
            ResultSet rs = pstmt.executeQuery();
            
            while(rs.next()){
                
                // The preparation is loaded through the factory's PreparationAssuranceDAO find,
                // which opens its own ConnexionH2 while this result set is still being read.
                PreparationAssurance pas = DAOFactory.getPreparationAssuranceDAO().find(rs.getInt("PAS_NUM"));
                Proprietaire pro = DAOFactory.getProprietaireDAO().find(rs.getInt("PER_NUM"));         
                Locataire loc = DAOFactory.getLocataireDAO().find(rs.getInt("LOC_NUM"));
                
                // A new line is built for each row, which replaces the one kept from the previous
                // row.
                ligne = new LignePreparationAssurance();
                ligne.setNum(rs.getInt("LPA_NUM"));
                ligne.setProprietaire(pro);
                ligne.setPreparationAssurance(pas);
                ligne.setLocataire(loc);
                // The lot is reached through the tenant's habiter record and then reloaded by its
                // num through LotDAO.
                ligne.setLot(DAOFactory.getLotDAO().find(DAOFactory.getHabiterDAO().find(loc.getNum()).getLeLot().getNum()));
                ligne.setMontantProprietaire(new BigDecimalCompta(rs.getBigDecimal("LPA_MONTANTPROPRIETAIRE")));
                ligne.setMontantAssureur(new BigDecimalCompta(rs.getBigDecimal("LPA_MONTANTASSUREUR")));
            }
        }catch(Exception e){
            ExceptionManager.showException(e);
        }finally{
            connexionH2.closeConnection();
        }
        
        return ligne;
    }
    
    /**
     * Deletes every tenant line tied to a quittance line of the appel; lot lines are left as they
     * are. Deleting no rows is not treated as an error.
     */
    public void deleteLigneAssurance(Appel appel){
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        
        try{
            
            Connection connect = connexionH2.getConnection("metier");
            
            PreparedStatement pstmt = connect.prepareStatement(
                    " DELETE FROM T_LIGNEPREPARATIONASSURANCE_LPA "
                  + " WHERE LQU_NUM IN ( SELECT LQU_NUM FROM T_LIGNEQUITTANCE_LQU WHERE QUI_NUM = ? ) ");
            
            // The appel's num selects the quittance lines whose preparation lines are removed.
            pstmt.setInt(1, appel.getNum());
            
            pstmt.executeUpdate();
        }catch(Exception e){
            ExceptionManager.showException(e);
        }finally{
            connexionH2.closeConnection();
        }
    }  
}
