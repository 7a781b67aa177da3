package net.ralsania.datatable.exporter;

import java.util.List;

import net.ralsania.datatable.help.CDT;
import net.ralsania.datatable.io.FileInfo;

import org.jspecify.annotations.Nullable;

/**
 * Entry point to provide instances of {@link IDataTableExporter} for supported file types.
 */
public interface IExporterSupplier {

    /**
     * Queries whether this supplier can create an instance of {@link IDataTableExporter}
     * for the given file type.
     *
     * @param aFileName the filename for which an exporter is requested
     * @param aFileInfo the file type for which an exporter is requested
     * @return <code>true</code> if this supplier can provide exporter instances
     */
    default boolean canProvideExporterFor(String aFileName,
                                          @Nullable FileInfo aFileInfo) {
        var supportedFiles = getSupportedExportFormats();

        // An explicit FileInfo takes precedence. The file name is not consulted even when this
        // FileInfo is unsupported but the extension would match.
        if (aFileInfo != null) {
            return supportedFiles.contains(aFileInfo);
        }

        // A name without a dot has no extension and never matches. The text after the last dot is
        // compared case-insensitively, so 'data.tar.XPT' is tested as 'XPT'.
        if(aFileName != null && aFileName.indexOf('.') >= 0) {
            var ext = CDT.getAfterLast(aFileName, '.');
            for (var fi : supportedFiles) {
                if(ext.equalsIgnoreCase(fi.getFileExtension())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Return a list of all export formats which can be used to query a
     * distinct exporter for any of the returned formats.
     *
     * @return the list of supported export formats
     */
    List<FileInfo> getSupportedExportFormats();

    /**
     * Returns a new instance of an <code>IDataTableExporter</code> for the desired
     * file type.
     *
     * @param aFileName the filename for which an exporter is requested
     * @param aFileInfo the file type the exporter has to support
     * @return an instance of an <code>IDataTableExporter</code>, if provideable, else <code>null</code>
     */
    @Nullable
    IDataTableExporter getDataTableExporter(String aFileName,
                                             @Nullable FileInfo aFileInfo);

}
