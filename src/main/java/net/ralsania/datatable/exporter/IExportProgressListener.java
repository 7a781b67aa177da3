package net.ralsania.datatable.exporter;

import java.util.EventListener;

/**
 * Callback interface fired by exporters while exporting.
 */
public interface IExportProgressListener extends EventListener {

    /**
     * Sent by the exporter at lifecycle moments.
     *
     * @param aEvent the progress event enabling the receiver to take appropriate action
     * @return a status code for the exporter
     */
    int progressUpdate(ExportProgressEvent aEvent);

}
