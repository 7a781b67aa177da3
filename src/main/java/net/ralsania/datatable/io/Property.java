package net.ralsania.datatable.io;

import org.jspecify.annotations.Nullable;

/**
 * A configuration property of a provider or exporter.
 *
 * @param name the name, also the key of the property
 * @param description what the property does
 * @param type the type of its values
 * @param defaultValue the default value
 * @param maxLength the maximum length of a value, or {@code null} for none
 */
public record Property(String name, String description, PropertyType type, @Nullable String defaultValue,
		@Nullable Integer maxLength) {

	public static Property forString(String aName, String aDescription, String aDefaultValue) {
		return new Property(aName, aDescription, PropertyType.STRING, aDefaultValue, null);
	}

	public static Property forBoolean(String aName, String aDescription, boolean aDefaultValue) {
		return new Property(aName, aDescription, PropertyType.BOOLEAN, Boolean.toString(aDefaultValue), null);
	}
}
