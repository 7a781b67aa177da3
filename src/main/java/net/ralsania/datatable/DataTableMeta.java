package net.ralsania.datatable;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.ralsania.datatable.condition.ICondition;

import org.jspecify.annotations.Nullable;

/**
 * The meta data of a data table: its name, location, row count, columns and the condition
 * that filtered it.
 */
@Getter
@Builder(toBuilder = true)
public class DataTableMeta {

	private final @Nullable String name;

	private final @Nullable URI tableURI;

	private final long rowCount;

	@NonNull
	@Getter(AccessLevel.NONE)
	private final List<DataTableColumnMeta> columns;

	private final boolean columnNameCaseSensitive;

	/** The condition the table was filtered with, or {@code null}. */
	private final @Nullable ICondition condition;

	public int getColumnCount() {
		return columns.size();
	}

	public DataTableColumnMeta getColumn(int aIndex) {
		return columns.get(aIndex);
	}

	/**
	 * @param aName the column name, compared as {@link #isColumnNameCaseSensitive()} says
	 * @return the index of the column or -1 when unknown
	 */
	public int getColumnIndex(String aName) {
		for (int i = 0; i < columns.size(); i++) {
			String name = columns.get(i).getName();
			if (columnNameCaseSensitive ? name.equals(aName) : name.equalsIgnoreCase(aName)) {
				return i;
			}
		}
		return -1;
	}

	public @Nullable DataTableColumnMeta getOptionalColumn(String aName) {
		int idx = getColumnIndex(aName);
		return idx < 0 ? null : columns.get(idx);
	}

	/**
	 * @throws NoSuchElementException for an unknown column name
	 */
	public Stream<DataTableColumnMeta> getColumns(String... aNames) throws NoSuchElementException {
		return Arrays.stream(aNames).map(n -> {
			DataTableColumnMeta col = getOptionalColumn(n);
			if (col == null) {
				throw new NoSuchElementException("No column " + n + " in table " + name);
			}
			return col;
		});
	}

	/** The columns of the names that are known; unknown names are skipped. */
	public Stream<DataTableColumnMeta> getOptionalColumns(String... aNames) {
		return Arrays.stream(aNames).map(this::getOptionalColumn).filter(Objects::nonNull);
	}

	public boolean containsAllColumns(String... aNames) {
		return Arrays.stream(aNames).allMatch(n -> getColumnIndex(n) >= 0);
	}
}
