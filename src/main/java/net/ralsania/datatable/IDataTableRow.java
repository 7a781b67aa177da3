package net.ralsania.datatable;

import net.ralsania.datatable.values.IDataValue;

import org.jspecify.annotations.Nullable;

/**
 * A row of a data table.
 */
public interface IDataTableRow {

	/** @return the real row index (the row's position in its source table) */
	long getIndex();

	/**
	 * @return the raw value: a String, Number, Boolean, ComplexValue, MissingValue or null
	 */
	@Nullable Object getValue(int aColumnIndex);

	IDataValue getDataValue(int aColumnIndex);

	IDataValue getDataValue(String aColumnName);
}
