package net.ralsania.datatable.library;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.util.List;

import net.ralsania.datatable.formats.IFormatCatalog;
import net.ralsania.datatable.io.FileInfo;
import net.ralsania.datatable.metadata.IMetadataLibrary;

import org.jspecify.annotations.Nullable;

/**
 * Interface to a library of DataTable-type files, referenced and sourced through a
 * {@link ILibraryProvider library provider}.
 *
 *
 */
public interface IDataTableLibrary extends Closeable {

    /**
     * Return the <strong>name</strong> of this library.
     *
     * @return the name of this library
     */
    public String getName();

    /**
     * Return an optional <strong>label</strong> (for example a path).
     *
     * @return the label of this library or {@code null} if not applicable
     */
    public @Nullable String getLabel();

    /**
     * Return the <strong>URI</strong> describing the source location of this library.
     *
     * @return the URI of this library
     */
    public URI getUri();

    /**
     * Return the <strong>type</strong> of this library (depending on the library provider
     * responsible for this library).
     *
     * @return the type of this library, for example "sas", "csv", etc.
     */
    public String getType();

    /**
     * Return the <strong>members</strong> of this library.
     *
     * @return the members
     * @throws IOException in case of an error listing the members
     */
    public List<? extends ILibraryMember> getMembers() throws IOException;

    /**
     * Return an optional application-level <strong>file info</strong> of this library.
     *
     * @return the optional file info
     */
    public default @Nullable FileInfo getFileInfo() {
        // Libraries without application-level file info keep this default, so callers must handle
        // null.
        return null;
    }

    /**
     * Return an optional mapping of columns to formats for this library.
     *
     * @return the optional format catalog
     * @throws IOException in case of an error reading the catalog
     */
    public default @Nullable IFormatCatalog getFormatCatalog() throws IOException {
        // By default there is no format catalog. Overriding implementations may throw while
        // reading one, so callers handle both null and IOException.
        return null;
    }

    /**
     * Return an optional meta data library for this library.
     *
     * @return the optional meta data library
     */
    public default @Nullable IMetadataLibrary getMetadata() {
        // A null result means the library has no metadata library, not that an error occurred.
        return null;
    }

    /**
     * Closing releases nothing by default, so libraries that hold open resources must override
     * this. The interface can still be used in try-with-resources when nothing needs releasing.
     */
    @Override
    public default void close() throws IOException {
        // do nothing
    }

}
