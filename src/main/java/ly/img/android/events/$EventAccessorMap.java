package ly.img.android.events;

import java.util.HashMap;

/**
 * StateHandler looks up an object's class and its superclasses here.
 */
public final class $EventAccessorMap {

    /**
     * Maps classes to their event accessor classes. The modules put their entries into this one
     * instance.
     */
    public static final HashMap<Class<?>, Class<?>> classAccessorsMap = new HashMap<>();
}
