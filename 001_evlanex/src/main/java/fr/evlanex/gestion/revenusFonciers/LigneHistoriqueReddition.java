/*
 * Data holder pairing one CodeImpot with the LigneRevenusFonciers entries filed under it, without
 * any computation.
 */
package fr.evlanex.gestion.revenusFonciers;

import fr.evlanex.gestion.rubrique.CodeImpot;

import java.util.ArrayList;
import java.util.List;

/**
 * Ligne de l'historique de reddition : rubrique et les différents revenus
 * fonciers associés
 *
 *
 */
public class LigneHistoriqueReddition {

    private CodeImpot codeImpot;
    /**
     * Created empty per instance; the getter hands out this live list and the setter swaps the
     * reference, so a list passed in is shared, not copied.
     */
    private List<LigneRevenusFonciers> listeLigneRevenusFonciers = new ArrayList<>();

    public CodeImpot getCodeImpot() {
        return codeImpot;
    }

    public void setCodeImpot(CodeImpot codeImpot) {
        this.codeImpot = codeImpot;
    }

    public List<LigneRevenusFonciers> getListeLigneRevenusFonciers() {
        return listeLigneRevenusFonciers;
    }

    public void setListeLigneRevenusFonciers(List<LigneRevenusFonciers> listeLigneRevenusFonciers) {
        this.listeLigneRevenusFonciers = listeLigneRevenusFonciers;
    }
}
