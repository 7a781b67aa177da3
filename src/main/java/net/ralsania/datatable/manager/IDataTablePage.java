package net.ralsania.datatable.manager;

import java.util.NoSuchElementException;

import net.ralsania.datatable.IDataTableColumn;
import net.ralsania.datatable.IDataTableRow;
import net.ralsania.datatable.values.DataValueFormatted;
import net.ralsania.datatable.values.IDataValue;

import org.jspecify.annotations.Nullable;

/**
 * A part of a data table.
 *
 *
 */
public interface IDataTablePage {

    /**
     * Get the first row of this page based on the row index of the model.
     *
     * @return the first row of this page
     */
    public long getFirstRow();

    /**
     * The first column of this table page.
     *
     * @return the index of the first column based on the column index of the model
     */
    public int getFirstColumn();

    /**
     * Get the number of columns in this page.
     *
     * @return the number of columns
     */
    public int getColumnCount();

    /**
     * Get the number of rows in this page.
     *
     * @return the number of rows
     */
    public int getRowCount();

    /**
     * Return the model index for the given column index of this page.
     *
     * @param aColumnIndex the column index of this page (zero based)
     * @return the corresponding column index of the model
     * @throws NoSuchElementException if the column index is invalid
     */
    public int columnIndexToModel(int aColumnIndex) throws NoSuchElementException;

    /**
     * Return the view index for the given column index of the model.
     *
     * @param aColumnIndex the column index of the model (zero based)
     * @return the corresponding column index of the view
     * @throws NoSuchElementException if the column index is invalid
     */
    public int columnIndexToView(int aColumnIndex) throws NoSuchElementException;

    /**
     * Return the model index for the given row index of this page.
     *
     * @param aRowIndex the row index of this page (zero based)
     * @return the corresponding row index of the model
     * @throws NoSuchElementException if the row index is invalid (row does not exist)
     */
    public int rowIndexToModel(long aRowIndex) throws NoSuchElementException;

    /**
     * Return the view index for the given row index of the model.
     *
     * @param aRowIndex the row index of the model (zero based)
     * @return the corresponding view index of given model row index for this view
     * @throws NoSuchElementException if the row index is invalid
     */
    public long rowIndexToView(int aRowIndex) throws NoSuchElementException;

    /**
     * Return the real row index for the given model row index.
     *
     * @param aRowIndex the row index of this page (zero based)
     * @return the row index
     * @throws NoSuchElementException if the row index is invalid (row does not exist)
     */
    public long getRealRowIndex(int aRowIndex) throws NoSuchElementException;

    /**
     * Get a view on the column at the given index of this model.
     *
     * @param aColumnIndex the column index of the view (zero based)
     * @return a view on the column
     * @throws NoSuchElementException if the column index is invalid (column does not exist)
     */
    public default IDataTableColumn getColumn(int aColumnIndex) throws NoSuchElementException {
        // The column index is not checked here. An invalid index surfaces only when a cell is
        // read, because every read calls back into this page.
        return new DataTablePageColumn(this, aColumnIndex);
    }

    /**
     * Get a view on the row at the given index.
     *
     * @param aRowIndex the row index of this page (zero based)
     * @return the view on model row
     * @throws NoSuchElementException if the row index is invalid (row does not exist)
     */
    public IDataTableRow getRow(int aRowIndex) throws NoSuchElementException;

    /**
     * Return the value of the cell at the given position.
     *
     * @param aRowIndex    the row index of this page (zero based)
     * @param aColumnIndex the column index of this page (zero based)
     * @return the raw value of the cell
     * @throws NoSuchElementException if the row or column index is invalid (row or column does not
     *                                exist)
     */
    public @Nullable Object getValue(int aRowIndex, int aColumnIndex) throws NoSuchElementException;

    /**
     * Return the value of the cell at the given position.
     *
     * @param aRowIndex    the row index of this page (zero based)
     * @param aColumnIndex the column index of this page (zero based)
     * @return the value of the cell
     * @throws NoSuchElementException if the row or column index is invalid (row or column does not
     *                                exist)
     */
    public IDataValue getDataValue(int aRowIndex, int aColumnIndex) throws NoSuchElementException;

    /**
     * Return the formatted value of the cell at the given position.
     *
     * @param aRowIndex    the row index of this page (zero based)
     * @param aColumnIndex the column index of this page (zero based)
     * @return the formatted value of the cell
     * @throws NoSuchElementException if the row or column index is invalid (row or column does not
     *                                exist)
     */
    public DataValueFormatted getFormattedDataValue(int aRowIndex, int aColumnIndex) throws NoSuchElementException;

    /**
     * Return the real row index for the given absolute row index.
     *
     * @param aRowIndex the absolute row index of this page (zero based)
     * @return the row index
     * @throws NoSuchElementException if the row index is invalid (row does not exist)
     */
    public default long getRealRowIndexAbs(long aRowIndex) throws NoSuchElementException {
        // The absolute long index goes into rowIndexToModel, and its int result is used as the
        // page row. Every *Abs default relies on this, so implementations must accept absolute
        // indices in that method.
        int ridx = rowIndexToModel(aRowIndex);
        // The page row is then turned into the real row index. A row outside the page already
        // throws NoSuchElementException in the first step, before this call.
        return getRealRowIndex(ridx);
    }

    /**
     * Get a view on the row at the given index.
     *
     * @param aRowIndex the absolute row index of this page (zero based)
     * @return the view on model row
     * @throws NoSuchElementException if the row index is invalid
     */
    public default IDataTableRow getRowAbs(long aRowIndex) throws NoSuchElementException {
        // This is the same absolute-to-page mapping as getRealRowIndexAbs. The result must lie in
        // 0..getRowCount()-1 to be a valid argument for getRow.
        int ridx = rowIndexToModel(aRowIndex);
        return getRow(ridx);
    }

    /**
     * Return the value of the cell at the given position.
     *
     * @param aRowIndex    the absolute row index of this page (zero based)
     * @param aColumnIndex the column index of this page (zero based)
     * @return the raw value of the cell
     * @throws NoSuchElementException if the row or column index is invalid
     */
    public default @Nullable Object getValueAbs(long aRowIndex, int aColumnIndex) throws NoSuchElementException {
        // Only the row is translated. In all *Abs methods the column index stays page-relative, so
        // a model column index must not be passed here.
        int ridx = rowIndexToModel(aRowIndex);
        return getValue(ridx, aColumnIndex);
    }

    /**
     * Return the value of the cell at the given position.
     *
     * @param aRowIndex    the absolute row index of this page (zero based)
     * @param aColumnIndex the column index of this page (zero based)
     * @return the value of the cell
     * @throws NoSuchElementException if the row or column index is invalid
     */
    public default IDataValue getDataValueAbs(long aRowIndex, int aColumnIndex) throws NoSuchElementException {
        // The mapping runs on every call. Code reading many cells of one row can map once with
        // rowIndexToModel and then call getDataValue directly.
        int ridx = rowIndexToModel(aRowIndex);
        return getDataValue(ridx, aColumnIndex);
    }

    /**
     * Return the formatted value of the cell at the given position.
     *
     * @param aRowIndex    the absolute row index of this page (zero based)
     * @param aColumnIndex the column index of this page (zero based)
     * @return the formatted value of the cell
     * @throws NoSuchElementException if the row or column index is invalid
     */
    public default DataValueFormatted getFormattedDataValueAbs(long aRowIndex, int aColumnIndex)
            throws NoSuchElementException {
        // Like getValueAbs and getDataValueAbs, the row is translated and the column left
        // unchanged. Exceptions from either step propagate as they are.
        int ridx = rowIndexToModel(aRowIndex);
        return getFormattedDataValue(ridx, aColumnIndex);
    }

}
