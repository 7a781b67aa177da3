/*
 * Column-wise access to a table's values: each getter takes a row index and gives the raw, typed
 * or formatted value of that row.
 */
package net.ralsania.datatable;

import net.ralsania.datatable.values.DataValueFormatted;
import net.ralsania.datatable.values.IDataValue;

import org.jspecify.annotations.Nullable;

/**
 * A column of a data table.
 */
public interface IDataTableColumn {

	long getRowCount();

	@Nullable Object getValue(long aRow) throws IndexOutOfBoundsException;

	IDataValue getDataValue(long aRow) throws IndexOutOfBoundsException;

	DataValueFormatted getFormattedDataValue(long aRow) throws IndexOutOfBoundsException;
}
