package net.ralsania.datatable.manager;

import org.jspecify.annotations.Nullable;

/**
 * Factory to create an {@link IDataTableManager} singleton.
 *
 *
 */
public class DataTableManagerFactory {

    private DataTableManagerFactory() {
        // Throwing here also stops instantiation through reflection.
        throw new UnsupportedOperationException("utility class");
    }

    private static final System.Logger LOGGER = System.getLogger(DataTableManagerFactory.class.getName());

    /**
     * Being volatile makes a fully constructed manager visible to every thread once sharedInstance
     * publishes it.
     */
    private static volatile @Nullable IDataTableManager shared;

    /**
     * Get the one-and-only data table manager.
     *
     * @return the singleton instance of the data table manager
     */
    public static IDataTableManager sharedInstance() {
        // The volatile field is read once into a local on the fast path, so no lock is taken after
        // initialisation.
        IDataTableManager res = shared;
        if (res == null) {
            synchronized (DataTableManagerFactory.class) {
                // The field is re-checked under the lock, so two threads racing past the first
                // check still create only one manager.
                res = shared;
                if (res == null) {
                    // If newInstance throws, shared stays null and the next call tries again.
                    res = shared = newInstance();
                }
            }
        }
        return res;
    }

    /**
     * Create a new data table manager instance. Checks the system property for the class name of
     * the instance.
     *
     * @return an object of manager implementing class or default class, if not overwritten by
     * property
     */
    public static IDataTableManager newInstance() {
        // The system property selects the implementation class. When it is unset, the local
        // manager is used.
        String className = System.getProperty("net.ralsania.datatable.manager.IDataTableManager");
        if (className == null) {
            className = "net.ralsania.datatable.manager.local.LocalDataTableManager";
        }
        return newInstance(className);
    }

    /**
     * Create a new data table manager instance of the given class.
     *
     * @param aClassName the full class name of the implementing class of a table manager
     * @return an object of manager implementing class
     * @throws IllegalArgumentException if the manager cannot be loaded or not implementing the
     * interface
     * @throws IllegalStateException    if the manager instance cannot be created
     */
    public static IDataTableManager newInstance(String aClassName) {
        Class<?> cls;
        try {
            // The class is loaded through this factory's own class loader, so the class must be
            // visible to it.
            cls = DataTableManagerFactory.class.getClassLoader().loadClass(aClassName);
        } catch (ClassNotFoundException ex) {
            throw new IllegalArgumentException("Can not load class: " + aClassName, ex);
        }
        if (!IDataTableManager.class.isAssignableFrom(cls)) {
            throw new IllegalArgumentException("The class " + aClassName + " is not a IDataTableManager!");
        }
        try {
            // This needs an accessible no-argument constructor. Any ReflectiveOperationException
            // becomes an IllegalStateException.
            Object res = cls.getDeclaredConstructor().newInstance();
            LOGGER.log(System.Logger.Level.INFO, "Created new manager of class {0}.", aClassName);
            return IDataTableManager.class.cast(res);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Can not create instance of class " + aClassName, ex);
        }
    }

}
