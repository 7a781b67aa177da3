package net.ralsania.datatable.formats;

import java.net.URI;
import java.util.List;

import net.ralsania.datatable.values.DataValueType;

import org.jspecify.annotations.Nullable;

/**
 * A catalog of formats. A format is found by its name in any case; for a STRING value a
 * character format ({@code $NAME}) comes first.
 *
 * @param name the catalog name
 * @param uri where the catalog was read from
 * @param formats the formats
 */
public record FormatCatalog(@Nullable String name, @Nullable URI uri, List<IDataFormat> formats) implements IFormatCatalog {

	@Override
	public @Nullable String getName() {
		return name;
	}

	@Override
	public @Nullable URI getUri() {
		return uri;
	}

	@Override
	public List<IDataFormat> getFormats() {
		return formats;
	}

	@Override
	public @Nullable IDataFormat getFormatFor(@Nullable String aName, DataValueType aType) {
		if (aName == null) {
			return null;
		}
		String charName = aName.startsWith("$") ? aName : "$" + aName;
		for (String name : aType == DataValueType.STRING ? List.of(charName, aName) : List.of(aName)) {
			for (IDataFormat f : formats) {
				if (f.getName().equalsIgnoreCase(name)) {
					return f;
				}
			}
		}
		return null;
	}
}
