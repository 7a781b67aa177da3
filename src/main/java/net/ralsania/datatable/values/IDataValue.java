package net.ralsania.datatable.values;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A typed cell value, serialized polymorphically by its "type" property.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
		@JsonSubTypes.Type(value = DataValueString.class, name = "string"),
		@JsonSubTypes.Type(value = DataValueLong.class, name = "long"),
		@JsonSubTypes.Type(value = DataValueDouble.class, name = "double"),
		@JsonSubTypes.Type(value = DataValueBoolean.class, name = "boolean"),
		@JsonSubTypes.Type(value = DataValueComplex.class, name = "complex"),
		@JsonSubTypes.Type(value = DataValueMissing.class, name = "missing"),
		@JsonSubTypes.Type(value = DataValueVariable.class, name = "variable"),
		@JsonSubTypes.Type(value = DataValueOther.class, name = "other"),
		@JsonSubTypes.Type(value = DataValueFormatted.class, name = "formatted")
})
public interface IDataValue {

	Object getValue();

	@JsonIgnore
	String getValueAsString();

	@JsonIgnore
	DataValueType getType();

	/** @return true if the value is a missing value (a missing value stands for an invalid one too) */
	@JsonIgnore
	default boolean isMissingOrInvalid() {
		return getValue() instanceof MissingValue;
	}
}
