/*
 * Holds a list of CompteBalanceHFTC accounts and adds their individual balances into one general
 * balance. toString prints one line per account, then that total.
 */
package fr.evlanex.gestion.tableauHuissier;

import fr.evlanex.app.tools.BigDecimalCompta;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BalanceHFTC {
    
    /**
     * The list is shared by reference with whoever passes it in or reads it, so outside changes to
     * it alter the total on the next call.
     */
    private List<CompteBalanceHFTC> comptesBalanceHFTC;

    public BalanceHFTC() {
        this.comptesBalanceHFTC = new ArrayList<>();
    }
    
    public BalanceHFTC(List<CompteBalanceHFTC> comptesBalanceHFTC) {
        this.comptesBalanceHFTC = comptesBalanceHFTC;
    }

    public List<CompteBalanceHFTC> getComptesBalanceHFTC() {
        return comptesBalanceHFTC;
    }

    public void setComptesBalanceHFTC(List<CompteBalanceHFTC> comptesBalanceHFTC) {
        this.comptesBalanceHFTC = comptesBalanceHFTC;
    }
    
    /**
     * Starts from zero and adds each account's solde in list order. For balances 100 and -30 it
     * returns 70, and an empty list gives zero.
     */
    public BigDecimalCompta getSoldeGeneral(){
        BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
        for(CompteBalanceHFTC ct : comptesBalanceHFTC){
            total = total.add(ct.getSolde());
        }  
        return total;
    }
    
        @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for(CompteBalanceHFTC cp : comptesBalanceHFTC){
            sb.append(cp.getNumCompteGeneral());
            sb.append(" - ");
            sb.append(cp.getAffichage());
            sb.append(" - ");
            sb.append(cp.getSolde());
            sb.append(" \n ");    
        }
        sb.append("   " + "SOLDE GENERALE   " + " ");
        sb.append(getSoldeGeneral());
        sb.append(" \n ");  
        sb.append(" \n ");
        return sb.toString();
    }   
}
