/*
 * Tree-table counterpart of the cell factory: each call returns a new
 * EditableBigDecimalComptaTreeCell, whatever argument is passed in.
 */
package fr.evlanex.app.tableview;

import javafx.scene.control.TreeTableCell;
import javafx.util.Callback;

public class BigDecimalComptaTreeCellFactory implements Callback
{
    public BigDecimalComptaTreeCellFactory()
    {
        super();
    }
    @Override
    public TreeTableCell call(Object param)
    {
        return new EditableBigDecimalComptaTreeCell();
    }
}
