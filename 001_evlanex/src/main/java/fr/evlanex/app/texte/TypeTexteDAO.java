/*
 * Gives read access to TypeTexte entities through HibernateUtilApplication. find loads one type by
 * number, and getListeObj returns all types sorted by TTT_NUM, which TexteController uses to fill
 * its type combo box.
 */
package fr.evlanex.app.texte;

import fr.evlanex.app.Hibernate.HibernateUtilApplication;
import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.tools.MyIdentifiant;

import java.util.List;

public class TypeTexteDAO implements DAO<TypeTexte>
{
    @Override
    public TypeTexte create(TypeTexte obj)
    {
        return null;
    }

    @Override
    public TypeTexte find(String code)
    {
        return null;
    }

    @Override
    public TypeTexte find(int num)
    {
        return (TypeTexte) HibernateUtilApplication.find(TypeTexte.class,num);
    }

    @Override
    public TypeTexte update(TypeTexte obj)
    {
        return null;
    }

    @Override
    public void delete(TypeTexte obj)
    {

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

    /**
     * The ascending TTT_NUM order decides the order of the entries in the combo box.
     */
    @Override
    public List<TypeTexte> getListeObj()
    {
        return (List<TypeTexte>) HibernateUtilApplication.list("from TypeTexte order by TTT_NUM ASC",null);
    }

    @Override
    public List<TypeTexte> getListeObjBy(int num)
    {
        return null;
    }
}
