/*
 * Filters by row position instead of column values: the given indexes are copied and sorted once,
 * so membership checks can binary-search them and accessors hand out copies that cannot disturb
 * that order. Negation is a flag kept next to the set.
 */
package net.ralsania.datatable.condition;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

/**
 * Matching of row index.
 * Can be used to filter by row index.
 * 
 */
@Value
@Builder(builderClassName = "ConditionRowInBuilder")
@JsonDeserialize(builder = ConditionRowIn.ConditionRowInBuilder.class)
public class ConditionRowIn implements ICondition {
	boolean negated;

	/**
	 * Returns the same instance when the flag already matches; otherwise the constructor copies
	 * and sorts the rows again.
	 */
	public @NonNull ConditionRowIn withNegated(boolean aNegated) {
		if (negated == aNegated) {
			return this;
		}

		return new ConditionRowIn(aNegated, rows);
	}

	@NonNull
	long[] rows;

	public long[] getRows() {
		return Arrays.copyOf(rows, rows.length);
	}

	public ConditionRowIn(boolean aNegated, @NonNull long[] aRows) {
		negated = aNegated;
		rows = Arrays.copyOf(aRows, aRows.length);
		// Sorting is what makes binarySearch in matchesRow valid, and it also makes equals
		// independent of input order: {3, 1} and {1, 3} compare equal.
		Arrays.sort(rows);
	}

	@JsonIgnore
	@Override
	public Collection<String> getColumns() {
		return Collections.emptyList();
	}

	@Override
	public ICondition negate() {
		return withNegated(!negated);
	}

	@JsonIgnore
	public boolean matchesRow(long aRowIndex) {
		return Arrays.binarySearch(rows, aRowIndex) >= 0;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(negated ? "{RowIndex} NOT IN (" : "{RowIndex} IN (");
		
		int len = rows.length;
		// At most ten indexes are printed; with 12 rows the text stops after the tenth and ends
		// with ", ...".
		int count = len > 10 ? 10 : len;
		for (int idx = 0; idx < count; idx++) {
			if (idx > 0) {
				sb.append(", ");
			}

			sb.append(rows[idx]);
		}

		if (count < len) {
			sb.append(", ...");
		}

		sb.append(")");

		return sb.toString();
	}

	@Override
	public int hashCode() {
		// negated is left out, so a condition and its negation share a hash code while equals
		// still tells them apart.
		return Arrays.hashCode(rows);
	}

	@Override
	public boolean equals(Object aObj) {
		if (aObj instanceof ConditionRowIn other) {
			if (negated != other.negated) {
				return false;
			}

			return Arrays.equals(rows, other.rows);
		} else {
			return false;
		}
	}

	@JsonPOJOBuilder(withPrefix = "")
	public static class ConditionRowInBuilder {
		// NOP
	}
}
