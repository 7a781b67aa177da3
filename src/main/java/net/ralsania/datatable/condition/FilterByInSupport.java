package net.ralsania.datatable.condition;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import lombok.Getter;

import net.ralsania.datatable.DataTableMeta;
import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.manager.IDataTableManager;
import net.ralsania.datatable.manager.IDataTableRef;
import net.ralsania.datatable.values.IDataValue;

import org.jspecify.annotations.Nullable;

/**
 * Supports per-column selection filtering via an IN condition.
 * <p>
 * On construction, takes an {@link IDataTableRef} and a target column name.
 * If the column already has a selection condition (ConditionIn), removes it
 * from the base condition and keeps it in pre-selected values. It then
 * builds a pre-filtered table without the column's current selection and
 * computes a frequency table.
 * <p>
 * The frequency table can be shown in a dialog. {@link #buildCondition}
 * constructs the new filter condition from the dialog's return value.
 */
public class FilterByInSupport
{
	private final String columnName;
	@Getter
	private final @Nullable ICondition baseCondition;
	@Getter
	private final List<IDataValue> preSelectedValues;
	@Getter
	private final boolean preSelectedNegated;
	@Getter
	private final IDataTable frequencyTable;
	@Getter
	private final long sourceRowCount;


	/**
	 * Constructs a FilterByInSupport instance.
	 *
	 * @param aTableRef the current data table reference (must not be null)
	 * @param aColumnName the column to filter by (must not be null or blank)
	 */
	public FilterByInSupport(IDataTableRef aTableRef, String aColumnName) throws IOException
	{
		this.columnName = aColumnName;

		DataTableMeta meta = aTableRef.getMetaData();
		ICondition oldCondition = meta.getCondition();

		// Detect and remove existing selection condition on our column
		if(oldCondition != null && ConditionSupport.isRealCondition(oldCondition))
		{
			ConditionSupport cSup = new ConditionSupport(meta);
			ConditionStacked selConds = cSup.getSelectionConditions(oldCondition, aColumnName);

			// Everything except this column's selection conditions is kept as the base, so
			// buildCondition can AND a fresh IN onto it.
			this.baseCondition = cSup.removeSelectionConditions(oldCondition, selConds);

			ConditionSupport.ReducedSelection reduced = cSup.reduceSelection(selConds);
			this.preSelectedValues = reduced.values();
			this.preSelectedNegated = reduced.negated();
		}
		else
		{
			this.baseCondition = oldCondition;
			this.preSelectedValues = Collections.emptyList();
			this.preSelectedNegated = false;
		}

		IDataTableManager dtm = aTableRef.getManager();

		// Build pre-filtered table: either updateDataTable with the
		// modified base condition (pre-selection was cleared) or the
		// original table if the condition is unchanged.
		IDataTableRef baseFiltered;
		// This compares references, not equality. The table is rebuilt only when the removal
		// produced a different object; otherwise the frequencies come from aTableRef itself, with
		// its full original condition.
		if(baseCondition != oldCondition)
		{
			baseFiltered = dtm.updateDataTable(aTableRef, baseCondition, null);
		}
		else
		{
			baseFiltered = aTableRef;
		}

		// Compute frequency table in one operation, then resolve
		IDataTableRef freqRef = dtm.frequencyTable(baseFiltered, null, aColumnName);
		this.frequencyTable = dtm.getDataTable(freqRef);
		// The count is taken from the table the frequencies were computed on, which is without
		// this column's selection, not from aTableRef.
		this.sourceRowCount = baseFiltered.getMetaData().getRowCount();
	}

	/**
	 * Constructs a FilterByInSupport instance with pre-resolved parameters.
	 * <p>
	 * Used when the selection condition for the column has already been
	 * stripped by the caller.
	 *
	 * @param aTableRef the current data table reference (must not be null)
	 * @param aColumnName the column to filter by (must not be null or blank)
	 * @param aBaseCondition remaining conditions without the selection
	 *        condition for this column (may be null if condition was entirely
	 *        the selection)
	 * @param aPreSelectedValues the currently selected values
	 * @param aPreSelectedNegated whether the original selection was negated
	 */
	public FilterByInSupport(IDataTableRef aTableRef, String aColumnName, @Nullable ICondition aBaseCondition, @Nullable List<IDataValue> aPreSelectedValues, boolean aPreSelectedNegated) throws IOException
	{
		this.columnName = aColumnName;
		// List.copyOf rejects null elements and yields an immutable list, so later changes to the
		// caller's list are not seen here.
		this.preSelectedValues = aPreSelectedValues != null ? List.copyOf(aPreSelectedValues) : Collections.emptyList();
		this.preSelectedNegated = aPreSelectedNegated;

		IDataTableManager dtm = aTableRef.getManager();

		// Only an explicitly provided real base condition is applied and kept;
		// otherwise baseCondition stays null.
		IDataTableRef baseFiltered;
		// A base condition that is not real is dropped to null, so buildCondition never ANDs with
		// it.
		if(aBaseCondition != null && ConditionSupport.isRealCondition(aBaseCondition))
		{
			this.baseCondition = aBaseCondition;
			baseFiltered = dtm.updateDataTable(aTableRef, aBaseCondition, null);
		}
		else
		{
			this.baseCondition = null;
			// If the existing table has a condition, compute the frequencies
			// on the table without it.
			ICondition existing = aTableRef.getMetaData().getCondition();
			if(existing != null && ConditionSupport.isRealCondition(existing))
			{
				// This clears every condition on the table, not just a selection on this column,
				// so the frequencies cover all rows.
				baseFiltered = dtm.updateDataTable(aTableRef, null, null);
			}
			else
			{
				baseFiltered = aTableRef;
			}
		}

		IDataTableRef freqRef = dtm.frequencyTable(baseFiltered, null, aColumnName);
		this.frequencyTable = dtm.getDataTable(freqRef);
		this.sourceRowCount = baseFiltered.getMetaData().getRowCount();
	}


	/**
	 * Returns the column name this support was created for.
	 */
	public String getColumnName()
	{
		return this.columnName;
	}


	/**
	 * Builds the condition from selected values and negation from the dialog.
	 *
	 * @param aSelectedValues the values selected in the dialog
	 * @param aNegated whether the selection is negated
	 * @return the combined condition
	 */
	public @Nullable ICondition buildCondition(IDataValue @Nullable [] aSelectedValues, boolean aNegated)
	{
		// With no values selected, any selection on this column is dropped and aNegated is
		// ignored. For example, negated with zero values gives the base condition alone.
		if(aSelectedValues == null || aSelectedValues.length == 0)
		{
			return this.baseCondition;
		}

		ICondition inCondition = ConditionIn.builder()
				.column(columnName)
				.values(aSelectedValues)
				.negated(aNegated)
				.build();

		// The first constructor can keep a non-null but not real oldCondition as base. That
		// condition is dropped here and only the IN condition is returned.
		if(baseCondition != null && ConditionSupport.isRealCondition(baseCondition))
		{
			return new ConditionBuilder(baseCondition).andConditions(inCondition).build();
		}
		else
		{
			return inCondition;
		}
	}


	/**
	 * Returns the column name in the frequency table that contains the values.
	 */
	public String getFrequencyColumnName()
	{
		// This relies on the values being in column 0 of the frequency table.
		return frequencyTable.getMetaData().getColumn(0).getName();
	}
}
