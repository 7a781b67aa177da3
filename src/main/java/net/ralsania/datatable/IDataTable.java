package net.ralsania.datatable;

/**
 * A data table: its meta data and its rows.
 */
public interface IDataTable {

	DataTableMeta getMetaData();

	/**
	 * @param aIndex the position of the row in this table (zero based)
	 * @return the row
	 * @throws IndexOutOfBoundsException if there is no such row
	 */
	IDataTableRow getRow(long aIndex) throws IndexOutOfBoundsException;
}
