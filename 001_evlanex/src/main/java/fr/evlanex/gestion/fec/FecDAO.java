/*
 * Reads accounting lines between two dates from the compta database and turns each into a Fec
 * ready for export, with the shared header as the first element. While reading, it adds each
 * line's debit and credit to FecController's static totals, so the caller must reset them
 * beforehand. Any exception is shown through ExceptionManager, and the rows gathered so far are
 * returned. The connection is closed in every case.
 */
package fr.evlanex.gestion.fec;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class FecDAO {
    
    public List<Fec> getLignesFec(LocalDate dateDebut, LocalDate dateFin){
        List<Fec> liste = new ArrayList<>();
        PreparedStatement pstmt;
        ResultSet rs;
        Fec f;
        Connection connect;
        ConnexionH2 connexionH2;
        String date;
        DecimalFormat dec = new DecimalFormat("#0.00");
        // The header goes in first, so a failed connection still returns a list of size 1, which
        // FecController reports as no entry found.
        liste.add(Fec.getEntete());
        connexionH2 = new ConnexionH2();
        try{
            connect = connexionH2.getConnection("compta");
            // The subquery takes, for each general account, the label of the plan row whose
            // auxiliary number is '00000000' and uses it as the general account label. Because it
            // is an inner join, lines whose general account has no such row are left out. BETWEEN
            // includes both end dates, and rows are ordered by entry date, then line number.
            pstmt = connect.prepareStatement("SELECT ECR.ECR_NUM,ECR.JOU_NUM,JOU_CODE,ECR_DATEECRITURE,ECR_LIB,ECR_LETTRAGE, LEC.LEC_NUM,LEC.PCO_NUM,PCO.PCO_NUMCOMPTEGENERAL,PCO.PCO_NUMCOMPTEAUXILIAIRE,LEC_MONTANTDEBIT,LEC_MONTANTCREDIT,LEC_CODELOCATAIRE, PCO.PCO_LIB,JOU_LIB," +
                                             "req.PCO_LIB as libelleCompteGeneral " +
                                             "FROM T_LIGNEECRITURE_LEC LEC " +
                                             "INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM=LEC.ECR_NUM " +
                                             "INNER JOIN T_JOURNAL_JOU JOU ON JOU.JOU_NUM=ECR.JOU_NUM " +
                                             "INNER JOIN T_PLANCOMPTABLE_PCO PCO ON PCO.PCO_NUM=LEC.PCO_NUM " +
                                             "INNER JOIN (SELECT PCO_LIB, PCO_NUMCOMPTEGENERAL FROM T_PLANCOMPTABLE_PCO WHERE PCO_NUMCOMPTEAUXILIAIRE='00000000') req on PCO.PCO_NUMCOMPTEGENERAL=req.PCO_NUMCOMPTEGENERAL " +
                                             "WHERE ECR_DATEECRITURE BETWEEN ? AND ? ORDER BY ECR_DATEECRITURE,LEC_NUM");
            pstmt.setDate(1, Date.valueOf(dateDebut));
            pstmt.setDate(2, Date.valueOf(dateFin));
            rs = pstmt.executeQuery();
                
            while(rs.next()){
                f = new Fec();
                f.setCodeJournal(rs.getString("JOU_CODE"));
                f.setLibelleCompte(rs.getString("libelleCompteGeneral"));
                f.setLibelleCompteAuxiliaire(rs.getString("PCO_LIB"));
                f.setLibelleEcriture(rs.getString("ECR_LIB"));
                f.setLibelleJournal(rs.getString("JOU_LIB"));
                f.setNumCompte(rs.getString("PCO_NUMCOMPTEGENERAL"));
                f.setNumCompteAuxiliaire(rs.getString("PCO_NUMCOMPTEAUXILIAIRE"));
                f.setNumEcriture(rs.getString("ECR_NUM"));
                f.setLettrageEcriture(rs.getString("ECR_LETTRAGE"));
                f.setReferencePieceJustificative(rs.getString("LEC_CODELOCATAIRE"));
                // A missing or blank reference is exported as 0.
                if(f.getReferencePieceJustificative() == null || f.getReferencePieceJustificative().trim().isEmpty()){
                    f.setReferencePieceJustificative("0");
                }
                f.setMontant("");
                // For example, 1234.5 becomes 1234,50; a null amount is read as 0.0 and gives
                // 0,00.
                f.setMontantCredit(dec.format(rs.getDouble("LEC_MONTANTCREDIT")).replace(".",","));
                f.setMontantDebit(dec.format(rs.getDouble("LEC_MONTANTDEBIT")).replace(".",","));
                // All four date columns receive the entry date.
                date = FecController.formater.format(rs.getDate("ECR_DATEECRITURE"));
                f.setDateLettrage(date);
                f.setDatePieceJustificative(date);
                f.setDateValidation(date);
                f.setDateEcriture(date);
                // The totals use getBigDecimal for exact sums, while the text columns above come
                // from getDouble.
                FecController.totalCredit = FecController.totalCredit.add(rs.getBigDecimal("LEC_MONTANTCREDIT")) ;
                FecController.totalDebit = FecController.totalDebit.add(rs.getBigDecimal("LEC_MONTANTDEBIT"));
                liste.add(f);
            }
        }catch(Exception ex){
            ExceptionManager.showException(ex);
        }
        finally{
            connexionH2.closeConnection(); 
        }
        return liste;
    }
}
