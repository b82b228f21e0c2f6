/*
 * Hands out a new EditableStringCell on every call and ignores the argument, so each cell keeps
 * its own editing state.
 */
package fr.evlanex.app.tableview;

import javafx.util.Callback;

public class EditableStringCellFactory implements Callback
{
    public EditableStringCellFactory()
    {
        super();
    }
    @Override
    public Object call(Object param)
    {
        return new EditableStringCell<>();
    }
}
