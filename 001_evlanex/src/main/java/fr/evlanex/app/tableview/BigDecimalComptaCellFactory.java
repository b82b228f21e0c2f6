/*
 * Supplies a table column with a new EditableBigDecimalComptaCell on every call, ignoring the
 * argument, so no two cells share an instance.
 */
package fr.evlanex.app.tableview;

import javafx.scene.control.TableCell;
import javafx.util.Callback;

public class BigDecimalComptaCellFactory implements Callback
{
    public BigDecimalComptaCellFactory()
    {
        super();
    }
    @Override
    public TableCell call(Object param)
    {
        return new EditableBigDecimalComptaCell();
    }
}
