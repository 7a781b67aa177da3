package net.ralsania.datatable.edit;

/**
 * Listener notified whenever an {@link EditLayer} has been mutated.
 */
@FunctionalInterface
public interface EditLayerListener
{

	/**
	 * Called after every mutation of the edit layer.
	 *
	 * @param aEvent the notification describing what changed
	 */
	public void editLayerChanged(EditLayerEvent aEvent);
}
