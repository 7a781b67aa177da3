package net.ralsania.datatable.manager;

import net.ralsania.datatable.MetaTable;

import org.jspecify.annotations.Nullable;

/**
 * Interface to a member in an data table manager {@link IDataTableManager manager}.
 *
 *
 */
public interface ILibraryMemberRef {

    public IDataTableManager getManager();

    public String getName();

    /**
     * Metadata may be null here, so callers must check it before use.
     */
    public @Nullable MetaTable getMetaData();

    public @Nullable String getLabel();

    public @Nullable String getUri();

    public boolean containsFindings();

}
