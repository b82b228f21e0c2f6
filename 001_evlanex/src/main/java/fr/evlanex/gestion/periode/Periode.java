/*
 * Holds the twelve single months and grouped billing periods (every month, three quarterly cycles,
 * six half-yearly cycles), each with a numeric code, a display label and a family string.
 * correspondanceBase turns a stored code back into a constant. appartientA lists the codes of
 * every period a date's month belongs to, and convertirListePeriodeEnString joins such codes into
 * a parenthesised comma list. getDateFinAppelByType uses a constant's family to find where a span
 * starting at a given date ends. The codes tie these methods together, so they must stay unique
 * and match both switch tables.
 */
package fr.evlanex.gestion.periode;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Codes run from 0 to 21 in declaration order. The twelve month constants also carry the family
 * "MENSUEL", so their end date is computed exactly like MENSUEL's.
 */
public enum Periode {
    JANVIER(0,"Janvier","MENSUEL"),
    FEVRIER(1,"Février","MENSUEL"),
    MARS(2,"Mars","MENSUEL"),
    AVRIL(3,"Avril","MENSUEL"),
    MAI(4,"Mai","MENSUEL"),
    JUIN(5,"Juin","MENSUEL"),
    JUILLET(6,"Juillet","MENSUEL"),
    AOUT(7,"Août","MENSUEL"),
    SEPTEMBRE(8,"Septembre","MENSUEL"),
    OCTOBRE(9,"Octobre","MENSUEL"),
    NOVEMBRE(10,"Novembre","MENSUEL"),
    DECEMBRE(11,"Décembre","MENSUEL"),
    MENSUEL(12,"Janvier, Février, Mars, Avril, Mai, Juin, Juillet, Août"
            + ", Septembre, Octobre, Novembre, Décembre","MENSUEL"),
    TRIMESTRIEL1(13,"Janvier, Avril, Juillet, Octobre","TRIMESTRIEL"),
    TRIMESTRIEL2(14,"Février, Mai, Août, Novembre","TRIMESTRIEL"),
    TRIMESTRIEL3(15,"Mars, Juin, Septembre, Décembre","TRIMESTRIEL"),
    SEMESTRIEL1(16,"Janvier, Juillet","SEMESTRIEL"),
    SEMESTRIEL2(17,"Février, Août","SEMESTRIEL"),
    SEMESTRIEL3(18,"Mars, Septembre","SEMESTRIEL"),
    SEMESTRIEL4(19,"Avril, Octobre","SEMESTRIEL"),
    SEMESTRIEL5(20,"Mai, Novembre","SEMESTRIEL"),
    SEMESTRIEL6(21,"Juin, Décembre","SEMESTRIEL");

    /**
     * Returned by toString, so grouped constants display as their month list rather than their
     * constant name.
     */
    private String description;
    /**
     * Code read by correspondanceBase and appartientA; each value from 0 to 21 is used exactly
     * once.
     */
    private int num;
    /**
     * One of "MENSUEL", "TRIMESTRIEL" or "SEMESTRIEL"; getDateFinAppelByType switches on this
     * exact text, so any other value leaves the start date unchanged.
     */
    private String type;
    
    
    private Periode(int num, String description, String type) {
        this.num = num;
        this.description = description;
        this.type = type;
    }
 
    public int getNum() {
        return num;
    }
    
    public String getType() {
        return type;
    }
 
    @Override
    public String toString() {
        return description;
    }
    
    
    /**
     * Maps a code to its constant through an explicit switch, not through the declaration
     * position. Any index outside 0 to 21 matches no case and keeps the initial MENSUEL. For
     * example, 13 gives TRIMESTRIEL1, while 22 or -1 give MENSUEL.
     */
    public static Periode correspondanceBase(int index){
        Periode periode = MENSUEL ;
        switch (index) {
            case 0 :
                periode = JANVIER;
                break;
            case 1:
                periode = FEVRIER;
                break;
            case 2:
                periode = MARS;
                break;
            case 3:
                periode = AVRIL;
                break;
            case 4:
                periode = MAI;
                break;
            case 5:
                periode = JUIN;
                break;
            case 6:
                periode = JUILLET;
                break;
            case 7:
                periode = AOUT;
                break;
            case 8:
                periode = SEPTEMBRE;
                break;
            case 9:
                periode = OCTOBRE;
                break;
            case 10:
                periode = NOVEMBRE;
                break;
            case 11:
                periode = DECEMBRE;
                break;
            case 12:
                periode = MENSUEL;
                break;
            case 13:
                periode = TRIMESTRIEL1;
                break;
            case 14:
                periode = TRIMESTRIEL2;
                break;
            case 15:
                periode = TRIMESTRIEL3;
                break;
            case 16:
                periode = SEMESTRIEL1;
                break;
            case 17:
                periode = SEMESTRIEL2;
                break;
            case 18:
                periode = SEMESTRIEL3;
                break;  
            case 19:
                periode = SEMESTRIEL4;
                break;
            case 20:
                periode = SEMESTRIEL5;
                break;
            case 21:
                periode = SEMESTRIEL6;
                break;
        }
        return periode;
    }
    
    /**
     * Returns four codes for the date's month, in this order: the month's own code, MENSUEL's 12,
     * the quarterly cycle 13 + (month-1) mod 3, and the half-yearly cycle 16 + (month-1) mod 6.
     * For May (5) that gives 4, 12, 14 and 20. All months 1 to 12 have a case, so a real date
     * never yields an empty list; a null date throws on getMonthValue.
     */
    public static List<Integer> appartientA(LocalDate date){
        List<Integer> listePeriode = new ArrayList<>();
        switch (date.getMonthValue()) {
            case 1 :
                listePeriode.add(JANVIER.num);
                listePeriode.add(MENSUEL.num);
                listePeriode.add(TRIMESTRIEL1.num);
                listePeriode.add(SEMESTRIEL1.num);
                break;
            case 2:
                listePeriode.add(FEVRIER.num);
                listePeriode.add(MENSUEL.num);
                listePeriode.add(TRIMESTRIEL2.num);
                listePeriode.add(SEMESTRIEL2.num);
                break;
            case 3:
                listePeriode.add(MARS.num);
                listePeriode.add(MENSUEL.num);
                listePeriode.add(TRIMESTRIEL3.num);
                listePeriode.add(SEMESTRIEL3.num);
                break;
            case 4:
                listePeriode.add(AVRIL.num);
                listePeriode.add(MENSUEL.num);
                listePeriode.add(TRIMESTRIEL1.num);
                listePeriode.add(SEMESTRIEL4.num);
                break;
            case 5:
                listePeriode.add(MAI.num);
                listePeriode.add(MENSUEL.num);
                listePeriode.add(TRIMESTRIEL2.num);
                listePeriode.add(SEMESTRIEL5.num);
                break;
            case 6:
                listePeriode.add(JUIN.num);
                listePeriode.add(MENSUEL.num);
                listePeriode.add(TRIMESTRIEL3.num);
                listePeriode.add(SEMESTRIEL6.num);
                break;
            case 7:
                listePeriode.add(JUILLET.num);
                listePeriode.add(MENSUEL.num);
                listePeriode.add(TRIMESTRIEL1.num);
                listePeriode.add(SEMESTRIEL1.num);
                break;
            case 8:
                listePeriode.add(AOUT.num);
                listePeriode.add(MENSUEL.num);
                listePeriode.add(TRIMESTRIEL2.num);
                listePeriode.add(SEMESTRIEL2.num);
                break;
            case 9:
                listePeriode.add(SEPTEMBRE.num);
                listePeriode.add(MENSUEL.num);
                listePeriode.add(TRIMESTRIEL3.num);
                listePeriode.add(SEMESTRIEL3.num);
                break;    
            case 10:
                listePeriode.add(OCTOBRE.num);
                listePeriode.add(MENSUEL.num);
                listePeriode.add(TRIMESTRIEL1.num);
                listePeriode.add(SEMESTRIEL4.num);
                break;
            case 11:
                listePeriode.add(NOVEMBRE.num);
                listePeriode.add(MENSUEL.num);
                listePeriode.add(TRIMESTRIEL2.num);
                listePeriode.add(SEMESTRIEL5.num);
                break;
            case 12:
                listePeriode.add(DECEMBRE.num);
                listePeriode.add(MENSUEL.num);
                listePeriode.add(TRIMESTRIEL3.num);
                listePeriode.add(SEMESTRIEL6.num);
                break;
        }
        return listePeriode;
    }
    
    /**
     * Appends each code followed by a comma, cuts the last character and closes the parenthesis.
     * For [4, 12, 14, 20] the loop builds "(4,12,14,20," and the method returns "(4,12,14,20)".
     */
    public static String convertirListePeriodeEnString(List<Integer> listePeriode){
        String retour = "(";
        for (Integer i : listePeriode){
            retour += i.toString()+",";
        }
        // Drops the trailing comma left by the last pass of the loop.
        retour = retour.substring(0,retour.length() -1);
        retour += ")";
        return retour;
    }
    
    /**
     * Finds the last day of the span opening at dateDebut: the end of the same month for the
     * MENSUEL family, the end of the month two later for TRIMESTRIEL, and five later for
     * SEMESTRIEL. A start of 15 January with TRIMESTRIEL1 moves to 15 March, then to 31 March. A
     * null periode throws on getType.
     */
    public static LocalDate getDateFinAppelByType(LocalDate dateDebut, Periode periode){
        LocalDate retour = dateDebut;
        switch (periode.getType()){
            case "MENSUEL" : 
                retour = retour.withDayOfMonth(retour.lengthOfMonth());
                break;
            case "TRIMESTRIEL" :
                // plusMonths may clamp the day; 31 December plus 2 months lands on the last day of
                // February. This is harmless because the next line moves to month end anyway.
                retour = retour.plusMonths(2);
                retour = retour.withDayOfMonth(retour.lengthOfMonth());
                break;
            case "SEMESTRIEL" :
                retour = retour.plusMonths(5);
                retour = retour.withDayOfMonth(retour.lengthOfMonth());
                break;
        }
        return retour;
    }
}
