/*
 * Reads and writes Texte entities through HibernateUtilApplication. Every read that returns texts
 * calls loadListeChampDeFusion on them, so callers always receive texts with their merge fields
 * filled in from their type. getTexteByType runs native SQL on T_TEXTE_TXT, filtered by type
 * number, and maps the row to Texte.
 */
package fr.evlanex.app.texte;

import fr.evlanex.app.Hibernate.HibernateUtilApplication;
import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.tools.MyIdentifiant;

import java.util.HashMap;
import java.util.List;

public class TexteDAO implements DAO<Texte>
{
    @Override
    public Texte create(Texte obj)
    {
        HibernateUtilApplication.persist(obj);

        return obj;
    }

    @Override
    public Texte find(String code)
    {
        return null;
    }

    @Override
    public Texte find(int num)
    {
        // The result is used without a check, so loadListeChampDeFusion relies on a row existing
        // for num.
        Texte txt = (Texte)HibernateUtilApplication.find(Texte.class,num);

        txt.loadListeChampDeFusion();

        return txt;
    }

    @Override
    public Texte update(Texte obj)
    {
        HibernateUtilApplication.merge(obj);

        return obj;
    }

    @Override
    public void delete(Texte obj)
    {
        HibernateUtilApplication.remove(obj);
    }

    @Override
    public List<MyIdentifiant> getListe()
    {
        return null;
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num)
    {
        return null;
    }

    @Override
    public List<Texte> getListeObj()
    {
        // Each listed text gets its merge fields loaded one at a time, after the list query has
        // returned.
        List<Texte> liste =  (List<Texte>) HibernateUtilApplication.list("FROM TEXTE  ORDER BY TTT_NUM ASC ",null);

        for(Texte txt : liste)
        {
            txt.loadListeChampDeFusion();
        }
        return liste;
    }

    @Override
    public List<Texte> getListeObjBy(int num)
    {
        return null;
    }

    /**
     * Takes a TypeTexte and binds its number. The overload below does the same lookup from a bare
     * number.
     */
    public Texte getTexteByType(TypeTexte type)
    {
        HashMap<String,Object> h = new HashMap<String,Object>();

        // The map key must match the :typeTexte placeholder in the SQL below for the value to
        // bind.
        h.put("typeTexte", type.getNum());

        Texte txt = (Texte) HibernateUtilApplication.findSQL(" SELECT TXT_NUM, TXT_TEXTE, TTT_NUM "+
                                                " FROM T_TEXTE_TXT TXT "+
                                                " WHERE TXT.TTT_NUM = :typeTexte " , h, Texte.class);

        // loadListeChampDeFusion needs the mapped Texte to carry its TypeTexte, which comes from
        // the TTT_NUM column selected above.
        txt.loadListeChampDeFusion();

        return txt;
    }

    public Texte getTexteByType(int num)
    {
        HashMap<String,Object> h = new HashMap<String,Object>();

        h.put("typeTexte", num);

        Texte txt = (Texte) HibernateUtilApplication.findSQL(" SELECT TXT_NUM, TXT_TEXTE, TTT_NUM "+
                                                " FROM T_TEXTE_TXT TXT "+
                                                " WHERE TXT.TTT_NUM = :typeTexte " , h, Texte.class);

        txt.loadListeChampDeFusion();

        return txt;
    }
}
