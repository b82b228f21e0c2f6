package fr.evlanex.app.champDeFusion;

import fr.evlanex.app.Hibernate.HibernateUtilApplication;

import java.util.HashMap;
import java.util.List;

/**
 * @see ChampDeFusion
 */
public class ChampDeFusionDAO {

    /**
     * @param num numero du groupe
     * @return les champs de fusion du groupe, par libelle
     */
    public List<ChampDeFusion> getListeObjBy(int num) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("num", num);
        return HibernateUtilApplication.listSQL("SELECT CDF_NUM, CDF_LIBELLE, CDF_DESCRIPTION, CDF_METHODE, GCF_NUM "
                + " FROM T_CHAMPDEFUSION_CDF CDF "
                + " WHERE CDF.GCF_NUM = :num "
                + " ORDER BY CDF_LIBELLE ", parameters, ChampDeFusion.class);
    }
}
