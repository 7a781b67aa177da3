package net.ralsania.datatable.library;

import java.net.URI;

import net.ralsania.datatable.io.FileInfo;

import org.jspecify.annotations.Nullable;

/**
 * Interface to a member (for example table or file) <em>of</em> a library of DataTable-type files.
 *
 *
 */
public interface ILibraryMember {

    /**
     * Return the <strong>name</strong> of this member.
     *
     * @return the name of this member
     */
    public String getName();

    /**
     * Return an optional <strong>label</strong> of this member (for example a path).
     *
     * @return the label of this member or {@code null} if not applicable
     */
    public @Nullable String getLabel();

    /**
     * Return the <strong>URI</strong> describing the source location of this member.
     *
     * @return the URI of this member
     */
    public URI getUri();

    /**
     * Return an optional application-level <strong>file info</strong> of this member.
     *
     * @return the optional file info
     */
    public default @Nullable FileInfo getFileInfo() {
        // Null signals absence. Members without file info of their own need not override this.
        return null;
    }

    /**
     * Return the <em>library</em> of this library member.
     *
     * @return the owning library
     */
    public IDataTableLibrary getLibrary();

}
