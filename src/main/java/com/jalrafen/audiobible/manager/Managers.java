/*
 * A registry of one instance per manager class, created by reflection on first request and
 * returned from then on. The lock on get keeps two threads from making two instances.
 */
package com.jalrafen.audiobible.manager;

import java.util.HashMap;
import java.util.Map;

public final class Managers {

    private static final Map<Class<?>, Object> managers = new HashMap<>();

    private Managers() {}

    /**
     * The one instance of the manager class, made with its no-argument constructor on first use.
     */
    public static synchronized <T> T get(Class<T> managerClass) {

        Object manager = managers.get(managerClass);

        if (manager == null) {
            try {
                manager = managerClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException ex) {
                // A class whose no-argument constructor is missing or fails ends here and is not
                // registered.
                throw new IllegalStateException("Cannot make manager " + managerClass.getName(), ex);
            }
            managers.put(managerClass, manager);
        }

        return managerClass.cast(manager);
    }
}
