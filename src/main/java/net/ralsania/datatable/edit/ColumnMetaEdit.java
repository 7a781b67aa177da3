package net.ralsania.datatable.edit;

import org.jspecify.annotations.Nullable;

/**
 * An edit for a single column's mutable metadata preferences: name, label, and display format.
 * Any combination of these may be set; unset fields remain {@code null}.
 * 
 * @param newName replacement name, or {@code null} to keep the current name
 * @param newLabel replacement label, or {@code null} to keep the current label
 * @param newDisplayFormat replacement display format, or {@code null} to keep the current display
 * format
 */
public record ColumnMetaEdit(@Nullable String newName,
	@Nullable String newLabel,
	@Nullable String newDisplayFormat)
{

	/**
	 * Constructs an edit without a display format, leaving the column's display format unchanged.
	 */
	public ColumnMetaEdit(String newName, String newLabel)
	{
		// The arguments are passed through unchecked, so null still means keep the current value.
		this(newName, newLabel, null);
	}

	/** @return {@code true} when no metadata field is set, i.e. the edit carries no change */
	public boolean isEmpty()
	{
		// Only null means unset. Any non-null value counts as a change, even one equal to the
		// current value.
		return newName == null
			&& newLabel == null
			&& newDisplayFormat == null;
	}

	/** @return a copy sharing the other fields of this edit, with {@code aName} replacing the name */
	public ColumnMetaEdit withName(String aName)
	{
		// Records are immutable, so this returns a new edit. Passing null resets the name to keep
		// the current one.
		return new ColumnMetaEdit(aName, newLabel, newDisplayFormat);
	}

	/** @return a copy sharing the other fields of this edit, with {@code aLabel} replacing the label */
	public ColumnMetaEdit withLabel(String aLabel)
	{
		return new ColumnMetaEdit(newName, aLabel, newDisplayFormat);
	}

	/** @return a copy sharing the other fields of this edit, with {@code aDisplayFormat} replacing the display format */
	public ColumnMetaEdit withDisplayFormat(String aDisplayFormat)
	{
		return new ColumnMetaEdit(newName, newLabel, aDisplayFormat);
	}
}
