package net.ralsania.datatable;

import lombok.Value;

import net.ralsania.datatable.values.DataValueType;

/**
 * The meta data of a column of a data table.
 */
@Value
public class DataTableColumnMeta {

	String name;

	/** The index into a row's values. */
	int index;

	DataValueType type;
}
