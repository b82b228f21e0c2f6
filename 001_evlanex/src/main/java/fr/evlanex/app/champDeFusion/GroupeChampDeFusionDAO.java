package fr.evlanex.app.champDeFusion;

import fr.evlanex.app.Hibernate.HibernateUtilApplication;

import java.util.List;

/**
 * @see GroupeChampDeFusion
 */
public class GroupeChampDeFusionDAO {

    /**
     * @return tous les groupes de champs de fusion, par libelle
     */
    public List<GroupeChampDeFusion> getListeObj() {
        return HibernateUtilApplication.list("from GroupeChampDeFusion order by libelle", null);
    }
}
