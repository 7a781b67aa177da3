/*
 * Describes a single comparison of one column against a value, built through a Lombok builder
 * whose helper methods wrap plain Java values into the matching IDataValue types. A value may also
 * name another column, in which case getColumns reports both columns. Negation produces a new
 * instance whose operator is replaced by the operator's own negation, leaving column and value
 * unchanged.
 */
package net.ralsania.datatable.condition;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;
import lombok.experimental.NonFinal;

import net.ralsania.datatable.values.ComplexValue;
import net.ralsania.datatable.values.DataValueBoolean;
import net.ralsania.datatable.values.DataValueComplex;
import net.ralsania.datatable.values.DataValueDouble;
import net.ralsania.datatable.values.DataValueLong;
import net.ralsania.datatable.values.DataValueMissing;
import net.ralsania.datatable.values.DataValueString;
import net.ralsania.datatable.values.DataValueVariable;
import net.ralsania.datatable.values.IDataValue;
import net.ralsania.datatable.values.MissingValue;

@Value
@NonFinal
@AllArgsConstructor
@Builder(toBuilder = true, builderClassName = "ConditionSimpleBuilder")
@JsonDeserialize(builder = ConditionSimple.ConditionSimpleBuilder.class)
public class ConditionSimple implements ICondition {
	
	@lombok.NonNull
	String column;
	
	@lombok.NonNull
	ConditionOperator operator;
	
	@lombok.NonNull
	IDataValue value;
	
	@JsonPOJOBuilder(withPrefix = "")
	public static class ConditionSimpleBuilder {
		
		/**
		 * The value* helpers are hidden from Jackson so deserialization only sees the plain value
		 * property; each just wraps its argument and delegates to value().
		 */
		@JsonIgnore
		public ConditionSimpleBuilder valueLong(long aValue) {
			return value(new DataValueLong(aValue));
		}
		
		@JsonIgnore
		public ConditionSimpleBuilder valueDouble(double aValue) {
			return value(new DataValueDouble(aValue));
		}
		
		@JsonIgnore
		public ConditionSimpleBuilder valueString(String aValue) {
			return value(new DataValueString(aValue));
		}
		
		@JsonIgnore
		public ConditionSimpleBuilder valueBoolean(boolean aValue) {
			return value(new DataValueBoolean(aValue));
		}
		
		@JsonIgnore
		public ConditionSimpleBuilder valueMissing(MissingValue aValue) {
			return value(new DataValueMissing(aValue));
		}
		
		@JsonIgnore
		public ConditionSimpleBuilder valueComplex(ComplexValue aValue) {
			return value(new DataValueComplex(aValue));
		}
		
		@JsonIgnore
		public ConditionSimpleBuilder valueVariable(String aColumnName) {
			return value(new DataValueVariable(aColumnName));
		}
		
	}
	
	@JsonIgnore
	@Override
	public Collection<String> getColumns() {
		// A variable value refers to a second column: with column "a" and valueVariable("b") the
		// result is [a, b], while valueVariable("a") yields just [a].
		if (value instanceof DataValueVariable dvv) {
			String col = dvv.getValue();
			if (!column.equals(col)) {
				return List.of(column, col);
			}
		}
		
		return List.of(column);
	}
	
	@JsonIgnore
	@Override
	public ConditionSimple negate() {
		// toBuilder carries over column and value, so only the operator differs in the result.
		return toBuilder().operator(operator.negate()).build();
	}
	
	@Override
	public String toString() {
		return column + " " + operator + " " + value;
	}
	
	
	
}
