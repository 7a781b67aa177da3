package net.ralsania.datatable.provider;

import java.util.EventListener;

/**
 * The int result has no meaning fixed by this interface; only the provider that calls the listener
 * decides what it means.
 */
public interface ILoadingProgressListener extends EventListener {
    
    /**
     * Progress update callback.
     * @param aEvent The LoadingProgressEvent containing current loading status and metrics
     * @return result of the listener
     */
    int progressUpdate(LoadingProgressEvent aEvent);

}
