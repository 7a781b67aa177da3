package net.ralsania.datatable.edit;

import org.jspecify.annotations.Nullable;

/**
 * Fired after every mutation of an {@link EditLayer}.
 *
 * @param source the {@link EditLayer} that was mutated
 * @param type the kind of mutation that occurred
 * @param row physical file row affected, or {@code -1} for column-scope / bulk events
 * @param columnName original column name (document-order core) for column-scope events, {@code null} otherwise
 */
public record EditLayerEvent(EditLayer source,
							 Type type,
	                         long row,
	                         @Nullable String columnName)
{

	/** The possible kinds of mutation that can occur on an {@link EditLayer}. */
	public enum Type
	{

		/** A cell's value was overwritten. */
		CELL_EDIT_SET,

		/** A cell's edit was removed, reverting it to its original value. */
		CELL_EDIT_CLEARED,

		/** A physical row was marked deleted. */
		ROW_DELETED,

		/** A physical row's deletion mark was removed. */
		ROW_UNDELETED,

		/** An added row was appended to the model. */
		ROW_ADDED,

		/** An added row was removed from the model. */
		ROW_ADD_REMOVED,

		/** Column metadata (name, label, or display format) was changed. */
		COLUMN_META_CHANGED,

		/** A column was marked as added. */
		COLUMN_ADDED,

		/** A column's added mark was removed. */
		COLUMN_ADD_REMOVED,

		/** All edits have been cleared. */
		CLEARED_ALL
	}
}
