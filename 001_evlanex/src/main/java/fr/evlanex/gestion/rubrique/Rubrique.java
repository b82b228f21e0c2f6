/*
 * Holds one rubrique: its number, label and type as JavaFX properties read by the rubrique table,
 * and its accounting and tax settings as plain fields. The constructors fill different subsets of
 * the fields, and the three shortest ones apply fixed defaults (zero amounts, "Q", account 0, tax
 * codes 999). Identity rests on the number alone, since equals and hashCode ignore every other
 * field. clone builds a fresh instance through the no-arg constructor and the setters. The two
 * publipostage methods return matching lists of field values and field names.
 */
package fr.evlanex.gestion.rubrique;

import fr.evlanex.app.tools.BigDecimalCompta;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Permet de modéliser une ligne de donnée concernant une rubrique.
 *
 */
public class Rubrique {

    //Propriétés
    protected SimpleBooleanProperty selected;
    /**
     * This is the identity key: equals and hashCode read only this value. The controller's table
     * column names it numProp, and with no numPropProperty method here PropertyValueFactory falls
     * back to getNumProp, so a cell shows the value read at that moment and does not follow later
     * setNumProp calls.
     */
    protected SimpleIntegerProperty numProp;
    protected SimpleStringProperty libProp;
    protected SimpleStringProperty typeProp;

    private BigDecimalCompta pourcentage;
    private BigDecimalCompta tauxTVA;
    /**
     * The zero default survives only in the eight-argument constructor, which never assigns this
     * field. Every other constructor overwrites it, and the longer ones use whatever the caller
     * passes.
     */
    private BigDecimalCompta montantParDefaut = new BigDecimalCompta(BigDecimal.ZERO);
    private String quittanceOuReddition;
    private int compteGeneral;
    private int codeImpots;
    private int codeImpotsSCI;
    private boolean augmenter;
    private boolean indemnites;
    private boolean lieeCompta;
    private boolean selectionnee;

    /**
     * No constructor sets this field and clone does not copy it, so it stays null until
     * setListeRubriques is called.
     */
    private List<Rubrique> listeRubriques;
    private SimpleBooleanProperty selectionneeSBP;

    /**
     * The field is static, so one list is shared by every instance. Each getListChampPublipostage
     * call replaces it with a new list and leaves lists handed out earlier untouched.
     */
    private static List<Object> listChampPubli;

    /**
     * Sets every field except listeRubriques. The selectionnee argument only fills the plain
     * boolean; the selected property still starts false, so the two flags can differ from the
     * start.
     */
    public Rubrique(int num, String lib, String type,
            BigDecimalCompta pourcentage,
            BigDecimalCompta tauxTVA,
            BigDecimalCompta montantParDefaut,
            String quittanceOuReddition,
            int compteGeneral, int codeImpots, int codeImpotsSCI,
            boolean augmenter, boolean indemnites, boolean selectionnee, boolean lieeCompta) {
        this.numProp = new SimpleIntegerProperty(num);
        this.libProp = new SimpleStringProperty(lib);
        this.typeProp = new SimpleStringProperty(type);

        this.pourcentage = pourcentage;
        this.tauxTVA = tauxTVA;
        this.montantParDefaut = montantParDefaut;
        this.quittanceOuReddition = quittanceOuReddition;
        this.compteGeneral = compteGeneral;
        this.codeImpots = codeImpots;
        this.codeImpotsSCI = codeImpotsSCI;
        this.augmenter = augmenter;
        this.indemnites = indemnites;
        this.lieeCompta = lieeCompta;
        this.selectionnee = selectionnee;

        this.selected = new SimpleBooleanProperty(false);
    }

    /**
     * This constructor does not set tauxTVA, augmenter, indemnites or selectionnee. The
     * booleans stay false, tauxTVA stays null, selected starts false, and montantParDefaut keeps its zero
     * default.
     */
    public Rubrique(int num, String lib, String type, BigDecimalCompta pourcentage, String quittanceOuReddition,
            int compteGeneral, int codeImpots, int codeImpotsSCI) {
        this.numProp = new SimpleIntegerProperty(num);
        this.libProp = new SimpleStringProperty(lib);
        this.typeProp = new SimpleStringProperty(type);

        this.pourcentage = pourcentage;
        this.quittanceOuReddition = quittanceOuReddition;
        this.compteGeneral = compteGeneral;
        this.codeImpots = codeImpots;
        this.codeImpotsSCI = codeImpotsSCI;

        this.selected = new SimpleBooleanProperty(false);
    }

    /**
     * Same as the fourteen-argument constructor without lieeCompta, which therefore stays false.
     */
    public Rubrique(int num, String lib, String type,
            BigDecimalCompta pourcentage,
            BigDecimalCompta tauxTVA,
            BigDecimalCompta montantParDefaut,
            String quittanceOuReddition,
            int compteGeneral, int codeImpots, int codeImpotsSCI,
            boolean augmenter, boolean indemnites, boolean selectionnee) {
        this.numProp = new SimpleIntegerProperty(num);
        this.libProp = new SimpleStringProperty(lib);
        this.typeProp = new SimpleStringProperty(type);

        this.pourcentage = pourcentage;
        this.tauxTVA = tauxTVA;
        this.montantParDefaut = montantParDefaut;
        this.quittanceOuReddition = quittanceOuReddition;
        this.compteGeneral = compteGeneral;
        this.codeImpots = codeImpots;
        this.codeImpotsSCI = codeImpotsSCI;
        this.augmenter = augmenter;
        this.indemnites = indemnites;
        this.selectionnee = selectionnee;

        this.selected = new SimpleBooleanProperty(false);
    }

    /**
     * The module controller uses this constructor when the user creates a rubrique from the form's
     * number, label and type. Every other field gets the defaults below, with indemnites true and
     * augmenter false.
     */
    public Rubrique(int num, String lib, String type) {
        this.numProp = new SimpleIntegerProperty(num);
        this.libProp = new SimpleStringProperty(lib);
        this.typeProp = new SimpleStringProperty(type);
        this.pourcentage = new BigDecimalCompta(BigDecimal.ZERO);
        this.tauxTVA = new BigDecimalCompta(BigDecimal.ZERO);
        this.montantParDefaut = new BigDecimalCompta(BigDecimal.ZERO);
        quittanceOuReddition = "Q";
        compteGeneral = 0;
        codeImpots = 999;
        codeImpotsSCI = 999;
        augmenter = false;
        indemnites = true;
        selectionnee = false;

        this.selected = new SimpleBooleanProperty(false);
    }

    /**
     * Unlike the longer constructors, montantParDefaut comes before pourcentage here. Both are
     * BigDecimalCompta, so swapped arguments still compile.
     */
    public Rubrique(int num, String lib, String type, BigDecimalCompta montantParDefaut, BigDecimalCompta pourcentage) {
        this.numProp = new SimpleIntegerProperty(num);
        this.libProp = new SimpleStringProperty(lib);
        this.typeProp = new SimpleStringProperty(type);
        this.pourcentage = pourcentage;
        this.montantParDefaut = montantParDefaut;
        this.tauxTVA = new BigDecimalCompta(BigDecimal.ZERO);
        quittanceOuReddition = "Q";
        compteGeneral = 0;
        codeImpots = 999;
        codeImpotsSCI = 999;
        augmenter = false;
        indemnites = true;
        selectionnee = false;

        this.selected = new SimpleBooleanProperty(false);
    }

    /**
     * The type defaults to "P+", the same value the module controller preselects as the first
     * combo box entry. clone starts from an instance built here and then overwrites every field.
     */
    public Rubrique() {
        this.numProp = new SimpleIntegerProperty(0);
        this.libProp = new SimpleStringProperty("");
        this.typeProp = new SimpleStringProperty("P+");
        this.pourcentage = new BigDecimalCompta(BigDecimal.ZERO);
        this.tauxTVA = new BigDecimalCompta(BigDecimal.ZERO);
        this.montantParDefaut = new BigDecimalCompta(BigDecimal.ZERO);
        quittanceOuReddition = "Q";
        compteGeneral = 0;
        codeImpots = 999;
        codeImpotsSCI = 999;
        augmenter = false;
        indemnites = true;
        selectionnee = false;
        this.selected = new SimpleBooleanProperty(false);
    }

    public List<Rubrique> getListeRubriques() {
        return listeRubriques;
    }

    public void setListeRubriques(List<Rubrique> listeRubriques) {
        this.listeRubriques = listeRubriques;
    }

    public String getLibProp() {
        return libProp.get();
    }

    public void setLibProp(String lib) {
        this.libProp.set(lib);
    }

    public int getNumProp() {
        return numProp.get();
    }

    public void setNumProp(int num) {
        this.numProp.set(num);
    }

    public String getTypeProp() {
        return typeProp.get();
    }

    public void setTypeProp(String type) {
        this.typeProp.set(type);
    }

    public BigDecimalCompta getPourcentage() {
        return pourcentage;
    }

    public void setPourcentage(BigDecimalCompta pourcentage) {
        this.pourcentage = pourcentage;
    }

    public BigDecimalCompta getTauxTVA() {
        return tauxTVA;
    }

    public void setTauxTVA(BigDecimalCompta tauxTVA) {
        this.tauxTVA = tauxTVA;
    }

    public BigDecimalCompta getMontantParDefaut() {
        return montantParDefaut;
    }

    public void setMontantParDefaut(BigDecimalCompta montantParDefaut) {
        this.montantParDefaut = montantParDefaut;
    }

    public String getQuittanceOuReddition() {
        return quittanceOuReddition;
    }

    public void setQuittanceOuReddition(String quittanceOuReddition) {
        this.quittanceOuReddition = quittanceOuReddition;
    }

    public int getCompteGeneral() {
        return compteGeneral;
    }

    public void setCompteGeneral(int compteGeneral) {
        this.compteGeneral = compteGeneral;
    }

    public int getCodeImpots() {
        return codeImpots;
    }

    public void setCodeImpots(int codeImpots) {
        this.codeImpots = codeImpots;
    }

    public int getCodeImpotsSCI() {
        return codeImpotsSCI;
    }

    public void setCodeImpotsSCI(int codeImpotsSCI) {
        this.codeImpotsSCI = codeImpotsSCI;
    }

    public boolean isAugmenter() {
        return augmenter;
    }

    /**
     * Integer form of the flag: true gives 1 and false gives 0. isIndemnitesInt follows the same
     * rule.
     */
    public int isAugmenterInt() {
        return augmenter ? 1 : 0;
    }

    public void setAugmenter(boolean augmenter) {
        this.augmenter = augmenter;
    }

    public boolean isIndemnites() {
        return indemnites;
    }

    public void setIndemnites(boolean indemnites) {
        this.indemnites = indemnites;
    }

    public int isIndemnitesInt() {
        return indemnites ? 1 : 0;
    }

    public boolean isLieeCompta() {
        return lieeCompta;
    }

    public void setLieeCompta(boolean lieeCompta) {
        this.lieeCompta = lieeCompta;
    }

    public boolean isSelectionnee() {
        return selectionnee;
    }

    public void setSelectionnee(boolean selectionnee) {
        this.selectionnee = selectionnee;
    }

    /**
     * Exposes the live property so a view can bind to it. getSelected and setSelected read and
     * write the same object.
     */
    public SimpleBooleanProperty selectedProperty() {
        return selected;
    }

    public boolean getSelected() {
        return selected.get();
    }

    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }

    @Override
    public String toString() {
        // Shows the number, the type in brackets, then the label; for example, 12, "P-" and
        // "Loyer" give "12 - (P-) Loyer".
        return numProp.get() + " - (" + typeProp.get() + ") " + libProp.get();
    }

    /**
     * The values come in the same order as the names from getListChampPublipostage, label then
     * type. Index 0 therefore pairs with RUB_Lib and index 1 with RUB_Type.
     */
    public List<Object> getListPublipostage() {
        List dataRecord = new ArrayList();
        dataRecord.add(getLibProp());
        dataRecord.add(getTypeProp());

        return (dataRecord);
    }

    /**
     * With prefixe "A_" this returns ["A_RUB_Lib", "A_RUB_Type"]. Copying into a LinkedList makes
     * the result growable, which the fixed-size Arrays.asList view is not.
     */
    public static List<Object> getListChampPublipostage(String prefixe) {
        Object arrayChampPubli[] = {prefixe + "RUB_Lib", prefixe + "RUB_Type" };
        listChampPubli = new LinkedList<>(Arrays.asList(arrayChampPubli));
        return (listChampPubli);
    }

    /**
     * Redefinition du hashcode pour tester les doublons en tenant compte de la
     * valeur numProp(dans celle de equals & hashcode)
     */
    @Override
    public int hashCode() {
        // Objects.hashCode on the boxed int returns the number itself, so the result is 43*7 +
        // num, for example 313 for number 12. If the number changes while the object sits in a
        // hash-based set or map, the object stays under its old bucket.
        int hash = 7;
        hash = 43 * hash + Objects.hashCode(this.getNumProp());
        return hash;
    }

    /**
     * Redefinition de l'egalite pour tester les doublons en tenant compte de la
     * valeur numProp( dans celle de equals & hashcode)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The classes must match exactly, so an instance of a subclass never equals a plain
        // Rubrique, even with the same number.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Rubrique other = (Rubrique) obj;
        // Only the numbers are compared, consistent with hashCode: rubrique 12 "Loyer" equals
        // rubrique 12 "Charges".
        if (this.getNumProp() != other.getNumProp()) {
            return false;
        }
        return true;
    }

    @Override
    public Rubrique clone() {

        // selected is copied as a value into the clone's own property, so the two properties stay
        // independent. The BigDecimalCompta fields are the same objects as the original's, and
        // listeRubriques is left null.
        Rubrique rub = new Rubrique();
        rub.setNumProp(this.getNumProp());
        rub.setSelected(this.getSelected());
        rub.setLibProp(this.getLibProp());
        rub.setTypeProp(this.getTypeProp());
        rub.setPourcentage(this.getPourcentage());
        rub.setTauxTVA(this.getTauxTVA());
        rub.setMontantParDefaut(this.getMontantParDefaut());
        rub.setQuittanceOuReddition(this.getQuittanceOuReddition());
        rub.setCompteGeneral(this.getCompteGeneral());
        rub.setCodeImpots(this.getCodeImpots());
        rub.setCodeImpotsSCI(this.getCodeImpotsSCI());
        rub.setAugmenter(this.isAugmenter());
        rub.setIndemnites(this.isIndemnites());
        rub.setSelectionnee(this.isSelectionnee());
        rub.setLieeCompta(this.isLieeCompta());
        return rub;
    }

}
