package net.ralsania.datatable.edit;

import net.ralsania.datatable.values.DataValueType;
import net.ralsania.datatable.values.IDataValue;

import org.jspecify.annotations.Nullable;

/**
 * A column added in an {@link EditLayer}.
 *
 * @param syntheticName the name under which the layer registers the column
 * @param name the column name shown to the user
 * @param label an optional label
 * @param type the value type
 * @param maxLength the maximum length of its values
 * @param displayFormat an optional display format
 * @param defaultValue the value of every cell that is not edited
 * @param insertAfter where the column sits among the view's columns
 */
public record AddedColumn(String syntheticName, String name, @Nullable String label, DataValueType type, int maxLength,
		@Nullable String displayFormat, IDataValue defaultValue, InsertAnchor insertAfter) {
}
