package net.ralsania.datatable.edit;

import net.ralsania.datatable.values.IDataValue;

/**
 * A cell carrying a user edit: its original value paired with the edited value.
 */
public record CellEdit(IDataValue originalValue, IDataValue newValue)
{
}
