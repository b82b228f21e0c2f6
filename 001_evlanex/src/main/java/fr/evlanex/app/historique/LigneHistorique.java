/*
 * Holds one history entry (action, table, object id, content and date) in JavaFX properties that
 * table columns read by getter name. The date is kept twice: as a Date and as text formatted
 * dd/MM/yy HH:mm:ss, which is what the table shows. The setters change either copy on its own,
 * while setDateNow refreshes both. The no-argument and five-argument constructors stamp the
 * current time and leave num at 0. The seven-argument constructor takes the number and date read
 * from the database.
 */
package fr.evlanex.app.historique;

import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;

public class LigneHistorique {
   
    
    /**
     * The database key. It is 0 until it is set by the seven-argument constructor, or by setNum
     * after an insert.
     */
    int num;
    private final SimpleStringProperty actionProp;
    private final SimpleStringProperty tableProp;
    private final SimpleStringProperty idObjetProp;
    private final SimpleStringProperty contenuProp; 
    private final SimpleObjectProperty<Date> dateProp;  
    private final SimpleStringProperty datePropString;
    /**
     * The header this entry belongs to. Its number is written as HIS_Num on insert.
     */
    Historique historique;
    
    public LigneHistorique(){
        this.actionProp = new SimpleStringProperty();
        this.tableProp = new SimpleStringProperty();
        this.idObjetProp = new SimpleStringProperty();
        this.contenuProp = new SimpleStringProperty();
        this.historique = new Historique();
        this.dateProp = new SimpleObjectProperty(new Date());
        // This pattern is repeated in each constructor and in setDateNow: two-digit day, month and
        // year, then 24-hour time with seconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        this.datePropString = new SimpleStringProperty(dateFormat.format(new Date()));
    }
    public LigneHistorique(String action, String table, String idObjet, String contenu, Historique historique){
        this.actionProp = new SimpleStringProperty(action);
        this.tableProp = new SimpleStringProperty(table);
        this.idObjetProp = new SimpleStringProperty(idObjet);
        this.contenuProp = new SimpleStringProperty(contenu);
        this.dateProp = new SimpleObjectProperty(new Date());
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        this.datePropString = new SimpleStringProperty(dateFormat.format(new Date()));
        this.historique = historique;
    }
    /**
     * Used when reading rows. The date must not be null, because it is formatted here.
     */
    public LigneHistorique(int num, String action, String table, String idObjet, String contenu, Date date, Historique historique){
        this.num = num;
        this.actionProp = new SimpleStringProperty(action);
        this.tableProp = new SimpleStringProperty(table);
        this.idObjetProp = new SimpleStringProperty(idObjet);
        this.contenuProp = new SimpleStringProperty(contenu);
        this.dateProp = new SimpleObjectProperty(date);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        this.datePropString = new SimpleStringProperty(dateFormat.format(date));
        this.historique = historique;
    }
    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
    
    public Historique getHistorique() {
        return historique;
    }

    public void setHistorique(Historique historique) {
        this.historique = historique;
    }

    public String getActionProp() {
        return actionProp.get();
    }

    public void setActionProp(String action) {
        this.actionProp.set(action);
    }

    public String getTableProp() {
        return tableProp.get();
    }

    public void setTableProp(String table) {
        this.tableProp.set(table);
    }

    public String getIdObjetProp() {
        return idObjetProp.get();
    }

    public void setIdObjetProp(String idObjet) {
        this.idObjetProp.set(idObjet);
    }

    public String getContenuProp() {
        return contenuProp.get();
    }

    public void setContenuProp(String contenu) {
        this.contenuProp.set(contenu);
    }

    public Date getDateProp() {
        return dateProp.get();
    }

    
    /**
     * Changes only the Date. datePropString keeps its old text unless it is set as well.
     */
    public void setDateProp(Date date) {
        this.dateProp.set(date);
    }

    
    
    public String getDatePropString() {
        return datePropString.get();
    }

    
    public void setDatePropString(String dateString) {
        this.datePropString.set(dateString);
    }
    /**
     * Uses two separate new Date() calls, so the Date and the text may differ by the time between
     * them. The text keeps only whole seconds.
     */
    public void setDateNow(){
        this.dateProp.set(new Date());
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        this.datePropString.set(dateFormat.format(new Date()));
    }
   
    
    
   
    
   
}
