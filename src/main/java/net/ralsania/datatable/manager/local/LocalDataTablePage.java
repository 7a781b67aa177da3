/*
 * Maps between a page's own positions and the table's positions, and reads cell values through
 * that mapping. The rows are a run of the table that starts at firstRow, so row mapping is just an
 * offset. Column mapping goes through the columns array, where page column i shows table column
 * columns[i]. Each getter first checks the page indices with row() and column(), which throw
 * NoSuchElementException when an index is out of range. It then reads from the row using the table
 * column index, and the formatted getter uses the format of the page column.
 */
package net.ralsania.datatable.manager.local;

import java.util.List;
import java.util.NoSuchElementException;

import net.ralsania.datatable.IDataTableRow;
import net.ralsania.datatable.formats.IDataFormat;
import net.ralsania.datatable.manager.IDataTablePage;
import net.ralsania.datatable.values.DataValueFormatted;
import net.ralsania.datatable.values.IDataValue;

import org.jspecify.annotations.Nullable;

/**
 * A page of rows and columns of a table: page indices are zero based; row and column indices
 * of the model are the table's.
 *
 * @param firstRow the table position of the page's first row
 * @param rows the page's rows
 * @param columns the table column index of each page column
 * @param formats the format of each page column
 */
record LocalDataTablePage(long firstRow, List<IDataTableRow> rows, int[] columns, IDataFormat[] formats) implements IDataTablePage {

	@Override
	public long getFirstRow() {
		return firstRow;
	}

	@Override
	public int getFirstColumn() {
		// An empty page reports column 0 rather than failing.
		return columns.length == 0 ? 0 : columns[0];
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int columnIndexToModel(int aColumnIndex) throws NoSuchElementException {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i] == aColumnIndex) {
				return i;
			}
		}
		throw new NoSuchElementException("Column " + aColumnIndex + " is not in the page");
	}

	@Override
	public int columnIndexToView(int aColumnIndex) throws NoSuchElementException {
		return columns[column(aColumnIndex)];
	}

	@Override
	public int rowIndexToModel(long aRowIndex) throws NoSuchElementException {
		// Goes from a table row to a page row. With firstRow 100 and 3 rows, 102 gives 2, while
		// 103 becomes -1 so that row() throws. The range is checked before the cast to int, so a
		// far-off long can't wrap into a valid index.
		long local = aRowIndex - firstRow;
		return row(local < 0 || local >= rows.size() ? -1 : (int) local);
	}

	@Override
	public long rowIndexToView(int aRowIndex) throws NoSuchElementException {
		return firstRow + row(aRowIndex);
	}

	@Override
	public long getRealRowIndex(int aRowIndex) throws NoSuchElementException {
		// Reads the index stored on the row itself rather than computing firstRow plus the
		// position.
		return getRow(aRowIndex).getIndex();
	}

	@Override
	public IDataTableRow getRow(int aRowIndex) throws NoSuchElementException {
		return rows.get(row(aRowIndex));
	}

	@Override
	public @Nullable Object getValue(int aRowIndex, int aColumnIndex) throws NoSuchElementException {
		return getRow(aRowIndex).getValue(columns[column(aColumnIndex)]);
	}

	@Override
	public IDataValue getDataValue(int aRowIndex, int aColumnIndex) throws NoSuchElementException {
		return getRow(aRowIndex).getDataValue(columns[column(aColumnIndex)]);
	}

	@Override
	public DataValueFormatted getFormattedDataValue(int aRowIndex, int aColumnIndex) throws NoSuchElementException {
		IDataValue value = getDataValue(aRowIndex, aColumnIndex);
		// formats is indexed by page column, like columns; getDataValue has already checked
		// aColumnIndex.
		return new DataValueFormatted(value, formats[aColumnIndex].getFormatted(value));
	}

	private int row(int aRowIndex) {
		if (aRowIndex < 0 || aRowIndex >= rows.size()) {
			throw new NoSuchElementException("Row " + aRowIndex + " is not in the page");
		}
		return aRowIndex;
	}

	private int column(int aColumnIndex) {
		if (aColumnIndex < 0 || aColumnIndex >= columns.length) {
			throw new NoSuchElementException("Column " + aColumnIndex + " is not in the page");
		}
		return aColumnIndex;
	}
}
