package net.ralsania.datatable.formats;

import java.net.URI;
import java.util.List;

import net.ralsania.datatable.values.DataValueType;

import org.jspecify.annotations.Nullable;

public interface IFormatCatalog {

    /**
     * Both the name and the URI may be null, so callers cannot rely on either as a key.
     */
    @Nullable String getName();

    @Nullable URI getUri();

    /**
     * Looks up a {@link IDataFormat} element from this catalog.
     *
     * @param aName the lookup
     * @param aType the value type
     * @return the format or null, if not available
     */
    @Nullable IDataFormat getFormatFor(@Nullable String aName, DataValueType aType);

    List<IDataFormat> getFormats();

}
