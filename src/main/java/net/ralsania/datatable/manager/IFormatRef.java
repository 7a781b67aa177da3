package net.ralsania.datatable.manager;

import org.jspecify.annotations.Nullable;

/**
 * Interface to a format in an data table manager {@link IDataTableManager manager}.
 *
 *
 */
public interface IFormatRef {

    public IDataTableManager getManager();

    public String getName();

    /**
     * The label is the only nullable value of a format reference.
     */
    public @Nullable String getLabel();

    public boolean isRealMapping();

    public int getMappingsCount();

    public boolean isCategorical();

}
