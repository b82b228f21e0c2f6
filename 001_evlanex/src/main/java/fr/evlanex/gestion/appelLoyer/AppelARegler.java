/*
 * Extends a rent call with payment tracking: the amount paid, the remaining due, the amount
 * allocated in the current settlement, and a "totalite" flag meaning the whole remaining due is
 * allocated. Instances form a two-level tree. A parent keeps its children in listeLigneAppel, and
 * each child refers back through lAppelPere, which setLaQuittanceMere sets separately. Changing a
 * child's allocation or flag calls the parent's majMontantQuittanceMere, which sets the parent's
 * allocation to the sum of its children. For types "P-" and "G-", setMontant and setMontantPaye
 * store negated values.
 */
package fr.evlanex.gestion.appelLoyer;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.locataire.Locataire;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;

public class AppelARegler extends Appel {

    private SimpleObjectProperty<BigDecimalCompta> montantPaye;
    /**
     * Not updated by setMontant or setMontantPaye; callers must call majResteDu after changing
     * either.
     */
    private SimpleObjectProperty<BigDecimalCompta> resteDu;
    private SimpleBooleanProperty totalite;
    private ObjectProperty<BigDecimalCompta> montantAffecte;
    private SimpleStringProperty lib;

    /**
     * "P-" and "G-" make setMontant and setMontantPaye store the negated argument.
     */
    private String type;

    /**
     * addLigneQuittance appends here without setting the child's lAppelPere, so the caller must
     * link the parent for child changes to propagate.
     */
    private List<AppelARegler> listeLigneAppel;
    /**
     * Parent's number, 0 when none; it is kept apart from lAppelPere and not synchronised with it.
     */
    private int numAppelPere;

    /**
     * Null marks a top-level call, which pushes setTotalite to its children; non-null marks a
     * child, which notifies this parent.
     */
    private AppelARegler lAppelPere;

    private int numRubrique;

    public AppelARegler() {
        super();
        this.montantPaye = new SimpleObjectProperty<>();
        this.resteDu = new SimpleObjectProperty<>();
        this.totalite = new SimpleBooleanProperty();
        this.montantAffecte = new SimpleObjectProperty<>(new BigDecimalCompta(BigDecimal.ZERO));
        this.lib = new SimpleStringProperty();
        this.listeLigneAppel = new ArrayList<AppelARegler>();
        this.numAppelPere = 0;
        this.numRubrique = 0;

    }

    /**
     * The super constructor stores montant directly and type is assigned afterwards, so no
     * negation happens here even for "P-" or "G-". resteDu is montant minus montantPaye, for
     * example 800 - 300 = 500.
     */
    public AppelARegler(int num, int numQuittanceMere, Locataire locataire, LocalDate dateDebut, LocalDate dateFin, String lib, String type, Boolean estReviseAuto, int estReglee, BigDecimalCompta montant, BigDecimalCompta montantPaye) {
        super(num, locataire, dateDebut, dateFin, estReviseAuto, estReglee, montant);

        this.montantPaye = new SimpleObjectProperty<BigDecimalCompta>(montantPaye);
        this.resteDu = new SimpleObjectProperty<BigDecimalCompta>(montant.subtract(montantPaye));
        this.totalite = new SimpleBooleanProperty(false);
        this.montantAffecte = new SimpleObjectProperty<BigDecimalCompta>(new BigDecimalCompta(BigDecimal.ZERO));
        this.lib = new SimpleStringProperty(lib);
        this.type = type;
        this.listeLigneAppel = new ArrayList<AppelARegler>();
        this.numAppelPere = numQuittanceMere;
        this.numRubrique = 0;
    }

    public String getLib() {
        return lib.get();
    }

    public void setLib(String lib) {
        this.lib.set(lib);
    }

    public BigDecimalCompta getMontantPaye() {
        return this.montantPaye.get();
    }

    public void setMontantPaye(BigDecimalCompta montantPaye) {
        // For example, type "P-" with an argument of 50 stores -50.
        if ("P-".equals(this.type) || "G-".equals(this.type)) {
            this.montantPaye.set(new BigDecimalCompta(BigDecimal.ZERO).subtract(montantPaye));
        } else {
            this.montantPaye.set(montantPaye);
        }
    }

    public BigDecimalCompta getResteDu() {
        return resteDu.get();
    }

    public void setResteDu(BigDecimalCompta resteDu) {
        this.resteDu.set(resteDu);
    }

    public boolean isTotalite() {
        return this.totalite.get();
    }

    /**
     * With no parent, the flag is pushed down to every child. The call's own allocated amount is
     * then set to the whole remaining due or to zero, so a top-level call ends with its own resteDu
     * and not the sum of its children. A child then asks its parent to recompute, so the parent
     * sums the child's new amount.
     */
    public void setTotalite(boolean totalite) {
        this.totalite.set(totalite);
        if (lAppelPere == null) {
            for (AppelARegler currentQAR : this.listeLigneAppel) {
                currentQAR.setTotalite(totalite);
            }
        }

        if (totalite) {
            this.montantAffecte.set(resteDu.get());
        } else {
            this.montantAffecte.set(new BigDecimalCompta(BigDecimal.ZERO));
        }
        if (lAppelPere != null) {
            lAppelPere.majMontantQuittanceMere();
        }

    }

    public BigDecimalCompta getMontantAffecte() {
        return montantAffecte.get();
    }

    /**
     * The flag follows whether the new amount equals resteDu: with 500 due, allocating 500 sets it
     * true and 200 sets it false. The flag is set directly, so children are not changed.
     */
    public void setMontantAffecte(BigDecimalCompta montantAffecte) {
        this.montantAffecte.set(montantAffecte);

        if (montantAffecte.equals(resteDu.get())) {
            this.totalite.set(true);
        } else {
            this.totalite.set(false);
        }
        if (lAppelPere != null) {
            lAppelPere.majMontantQuittanceMere();
        }
    }

    public SimpleBooleanProperty totaliteProperty() {
        return totalite;
    }

    public SimpleObjectProperty<BigDecimalCompta> montantPayeProperty() {
        return montantPaye;
    }

    public SimpleObjectProperty<BigDecimalCompta> resteDuProperty() {
        return resteDu;
    }

    public ObjectProperty<BigDecimalCompta> montantAffecteProperty() {
        return montantAffecte;
    }

    public SimpleStringProperty libProperty() {
        return lib;
    }

    public List<AppelARegler> getListeLigneQuittance() {
        return listeLigneAppel;
    }

    public void setListeLigneQuittance(List<AppelARegler> listeLigneQuittance) {
        this.listeLigneAppel = listeLigneQuittance;
    }

    public void addLigneQuittance(AppelARegler ligneQuittance) {
        this.listeLigneAppel.add(ligneQuittance);
    }

    public int getNumQuittanceMere() {
        return numAppelPere;
    }

    public void setNumQuittanceMere(int numQuittanceMere) {
        this.numAppelPere = numQuittanceMere;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getNumRubrique() {
        return numRubrique;
    }

    public void setNumRubrique(int numRubrique) {
        this.numRubrique = numRubrique;
    }

    /**
     * Uses the stored, possibly negated, values: after setMontant(100) and setMontantPaye(40) on
     * type "P-", the amounts are -100 and -40, and resteDu becomes -60.
     */
    public void majResteDu() {
        this.resteDu.set(montant.get().subtract(montantPaye.get()));
    }

    @Override
    public void setMontant(BigDecimalCompta montant) {
        if ("P-".equals(this.type) || "G-".equals(this.type)) {
            this.montant.set(new BigDecimalCompta(BigDecimal.ZERO).subtract(montant));
        } else {
            this.montant.set(montant);
        }
    }

    /**
     * Overloads rather than overrides equals(Object), so only calls with a static AppelARegler
     * argument compare by number alone; collections still use Appel.equals.
     */
    public boolean equals(AppelARegler obj) {
        return this.num.get() == obj.getNum();
    }

    public SimpleIntegerProperty numProperty() {
        return this.num;
    }

    public AppelARegler getLaQuittanceMere() {
        return lAppelPere;
    }

    public void setLaQuittanceMere(AppelARegler laQuittanceMere) {
        this.lAppelPere = laQuittanceMere;
    }

    /**
     * Sums the children's allocated amounts and sets the flag to true only when every child is
     * total; it never clears the flag. With no children, the sum is zero and the flag becomes
     * true. For example, children at 200 (total) and 100 (not total) give 300 and leave the flag
     * as it was.
     */
    public void majMontantQuittanceMere() {
        BigDecimalCompta somme = new BigDecimalCompta(BigDecimal.ZERO);
        boolean ok = true;
        for (AppelARegler currentQAR : listeLigneAppel) {

            somme = somme.add(currentQAR.getMontantAffecte());
            if (!currentQAR.isTotalite()) {
                ok = false;
            }
        }
        this.montantAffecte.set(somme);
        if (ok) {
            totalite.set(true);
        }
    }

    /**
     * Prints only the parent's number, because printing the parent would print its children again
     * and recurse through the child-to-parent link.
     */
    @Override
    public String toString() {
        return "AppelARegler{"
                + "montantPaye=" + montantPaye
                + ", resteDu=" + resteDu
                + ", totalite=" + totalite
                + ", montantAffecte=" + montantAffecte
                + ", lib=" + lib
                + ", type='" + type + '\''
                + ", listeLigneAppel=" + listeLigneAppel
                + ", numAppelPere=" + numAppelPere
                + ", lAppelPere=" + (lAppelPere == null ? null : lAppelPere.getNum())
                + ", numRubrique=" + numRubrique
                + '}';
    }
}
