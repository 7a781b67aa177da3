package net.ralsania.datatable.edit;

import lombok.NonNull;

/**
 * Identifies a cell in the edit overlay: the physical file row and the column's document-order
 * core name.
 */
@SuppressWarnings("javadoc")
public record CellKey(long realRowIndex, @NonNull String originalColumnName)
{
}
