/*
 * Presents one column of a page as a table column; every call forwards to the page with the fixed
 * column index, so rows are counted within the page.
 */
package net.ralsania.datatable.manager;

import lombok.AllArgsConstructor;

import net.ralsania.datatable.IDataTableColumn;
import net.ralsania.datatable.values.DataValueFormatted;
import net.ralsania.datatable.values.IDataValue;

import org.jspecify.annotations.Nullable;

/**
 * Simple column wrapper column of a {@link IDataTablePage page}.
 * 
 *
 */
@AllArgsConstructor
public class DataTablePageColumn implements IDataTableColumn {

    private IDataTablePage page;
    /**
     * Page-relative column index, passed unchanged as the column argument of each page lookup.
     */
    private int index;

    @Override
    public long getRowCount() {
        return page.getRowCount();
    }

    @Override
    public @Nullable Object getValue(long aRow) throws IndexOutOfBoundsException {
        // The row is narrowed to int because page rows are int-indexed, so it must lie within the
        // page's row count.
        return page.getValue((int) aRow, index);
    }

    @Override
    public IDataValue getDataValue(long aRow) throws IndexOutOfBoundsException {
        return page.getDataValue((int) aRow, index);
    }

    @Override
    public DataValueFormatted getFormattedDataValue(long aRow) throws IndexOutOfBoundsException {
        return page.getFormattedDataValue((int) aRow, index);
    }

}
