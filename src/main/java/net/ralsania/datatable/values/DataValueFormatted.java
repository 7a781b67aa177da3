/*
 * Wraps another data value with an optional display string and passes value, string form and type
 * through to the wrapped value. Jackson sees only the two fields, with the display string named
 * formattedValue, and rebuilds objects through the Lombok builder.
 */
package net.ralsania.datatable.values;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.ANY)
@Value
@NonFinal
@AllArgsConstructor
@Builder
@JsonDeserialize(builder = DataValueFormatted.DataValueFormattedBuilder.class)
public class DataValueFormatted implements IDataValue {

	/**
	 * Lombok adds a null check for this field to the generated constructor and builder.
	 */
	@NonNull
	IDataValue nativeValue;
	@JsonProperty("formattedValue")
	String formatted;

	@Override
	@JsonIgnore
	public Object getValue() {
		return nativeValue.getValue();
	}

	@JsonIgnore
	public boolean isFormattedValueAvailable() {
		return formatted != null;
	}

	@JsonIgnore
	public String getFormattedValue() {
		// Without a display string, this falls back to the wrapped value's plain string, so
		// isFormattedValueAvailable is the only way to tell the two cases apart.
		return formatted != null ? formatted : nativeValue.getValueAsString();
	}

	@Override
	@JsonIgnore
	public String getValueAsString() {
		return nativeValue.getValueAsString();
	}

	@Override
	@JsonIgnore
	public DataValueType getType() {
		return nativeValue.getType();
	}

	@Override
	public String toString() {
		return nativeValue + " [formatted=" + getFormattedValue() + "]";
	}

	/**
	 * Lombok fills in this empty builder, and the annotations let Jackson call its unprefixed
	 * setter methods.
	 */
	@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.ANY)
	@JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
	public static class DataValueFormattedBuilder {
	}

}
