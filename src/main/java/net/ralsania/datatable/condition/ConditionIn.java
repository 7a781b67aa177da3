/*
 * Holds an IN or NOT IN test of one column against a list of values, as an immutable Lombok value
 * class whose builder also serves Jackson deserialization. Negation copies the condition through
 * toBuilder and flips only the flag. The builder rejects null entries whenever values are set, and
 * addValues appends to any values already set. getColumns gathers every column the test reads,
 * including those referenced by variable values.
 */
package net.ralsania.datatable.condition;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

import net.ralsania.datatable.help.CDT;
import net.ralsania.datatable.values.DataValueVariable;
import net.ralsania.datatable.values.IDataValue;

/**
 * Condition which tests a column for the values (NOT IN or IN).<br>
 * Values may be {@link DataValueVariable}s which reference further columns.
 */
@Value
@NonFinal
@AllArgsConstructor
@Builder(toBuilder = true)
@JsonDeserialize(builder = ConditionIn.ConditionInBuilder.class)
public class ConditionIn implements ICondition
{
	/**
	 * Lombok's NonNull makes the generated constructor, and so build(), throw NullPointerException
	 * when column or values is null.
	 */
	@NonNull
	String column;
	boolean negated;
	@NonNull
	IDataValue[] values;

	/**
	 * Get a copy of the values.
	 *
	 * @return values copy
	 */
	public IDataValue[] getValues()
	{
		// Returns a copy so callers cannot change the array inside this immutable value.
		return Arrays.copyOf(values, values.length);
	}

	@Override
	@JsonIgnore
	public Collection<String> getColumns()
	{
		// A set removes duplicates: column "a" with values [variable "b", a constant, variable
		// "a"] gives {"a", "b"}.
		HashSet<String> res = new HashSet<>();
		res.add(column);
		for (IDataValue dv : values)
		{
			if (dv instanceof DataValueVariable dvv) {
				res.add(dvv.getValue());
			}
		}
		return res;
	}

	/**
	 * Get a stream on the values.
	 *
	 * @return values
	 */
	@JsonIgnore
	public Stream<IDataValue> getValuesAsStream()
	{
		return Arrays.stream(this.values);
	}

	/**
	 * Get the count of values
	 *
	 * @return count
	 */
	@JsonIgnore
	public int getValueCount()
	{
		return values.length;
	}

	/**
	 * Get the value at given index.
	 *
	 * @param aIndex index of the value
	 * @return value
	 */
	@JsonIgnore
	public IDataValue getValue(final int aIndex)
	{
		return values[aIndex];
	}

	@Override
	@JsonIgnore
	public ConditionIn negate()
	{
		// Reuses column and values unchanged, so negating twice yields an equal condition.
		return toBuilder() //
				.negated(!this.negated) //
				.build();
	}

	@Override
	public String toString()
	{
		final int valCnt = getValueCount();
		final StringBuilder sb = new StringBuilder();
		sb.append(column).append(" ");
		if (negated)
		{
			sb.append("NOT ");
		}
		// With values x and y this yields e.g. "col NOT IN (x, y)", assuming the operator prints
		// as IN.
		sb.append(ConditionOperator.IN).append(" (");
		for (int i = 0; i < valCnt; i++)
		{
			if (i > 0) {
				sb.append(", ");
			} // END if
			sb.append(getValue(i));
		} // END for i
		sb.append(")");
		return sb.toString();
	}

	// ##### Lombok Overrides ###############################################

	@JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
	public static class ConditionInBuilder
	{
		@JsonIgnore
		public ConditionInBuilder clearValues()
		{
			this.values = new IDataValue[0];
			return this;
		}

		public ConditionInBuilder values(final IDataValue... aValues)
		{
			// A null array is passed through here and rejected later by build() through the
			// NonNull check.
			if (aValues != null)
			{
				for (int i = 0; i < aValues.length; i++)
				{
					if (aValues[i] == null)
					{
						throw new IllegalArgumentException("Null value found at index %d".formatted(i));
					}
				}
			}
			this.values = aValues;
			return this;
		}

		@JsonIgnore
		public ConditionInBuilder setValues(final List<IDataValue> aValues)
		{
			// Goes through values(...) so the null-entry check also applies to lists.
			return values(aValues.toArray(IDataValue[]::new));
		}

		@JsonIgnore
		public ConditionInBuilder addValues(final IDataValue... aValues)
		{
			if (CDT.isEmptyOrNull(aValues)) {
				return this;
			}
			if (CDT.isEmptyOrNull(values)) {
				return values(aValues);
			}

			// With 2 existing values and 3 new ones, this makes a length-5 array and copies the
			// new ones from index 2.
			final IDataValue[] arr = Arrays.copyOf(values, values.length + aValues.length);
			System.arraycopy(aValues, 0, arr, values.length, aValues.length);
			return values(arr);
		}

		@JsonIgnore
		public ConditionInBuilder addValues(final List<IDataValue> aValues)
		{
			if (CDT.isEmptyOrNull(aValues)) {
				return this;
			}
			return addValues(aValues.toArray(IDataValue[]::new));
		}
	}
}
