package ly.img.android.pesdk.backend.model.state.manager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ly.img.android.events.$EventAccessorMap;

/**
 * Holds one state model of each class and dispatches state events to the objects registered for
 * them through the event accessor map.
 */
public class StateHandler {

    static {
        // Loads the frame module's accessors into the shared map before the first look-up.
        ly.img.android.pesdk.backend.frame.events.$EventAccessorMap.classAccessorsMap.size();
    }

    /**
     * Null until the first StateHandler is made; each new one replaces it.
     */
    private static Context appContext;

    final Set<String> initStates = ConcurrentHashMap.newKeySet();
    private final Map<Class<?>, Object> models = new HashMap<>();
    private final Map<Class<?>, $EventSet> eventSets = new ConcurrentHashMap<>();

    public StateHandler(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The application Context, through which resources are read.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Gives the model of this class, made, bound and registered for its events on the first ask.
     */
    public synchronized <T> T getStateModel(Class<T> type) {
        Object model = models.get(type);
        if (model == null) {
            // Stored before onBind, which may ask for other models; the lock is reentrant, so that
            // works.
            model = create(type);
            models.put(type, model);
            if (model instanceof ImglySettings) {
                ((ImglySettings) model).onBind(this);
            }
            registerListener(model);
        }
        return type.cast(model);
    }

    public <T> T getSettingsModel(Class<T> type) {
        return getStateModel(type);
    }

    /**
     * Registers the object with the accessor of its class, which catches it up on events already
     * dispatched.
     */
    public synchronized void registerListener(Object object) {
        // Stops at the first class with an accessor, so an object joins only one accessor.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            Class<?> accessor = $EventAccessorMap.classAccessorsMap.get(type);
            if (accessor != null) {
                $EventSet eventSet = eventSets.get(accessor);
                if (eventSet == null) {
                    // One accessor per class, shared by all its objects.
                    eventSet = ($EventSet) create(accessor);
                    eventSet.bind(this);
                    eventSets.put(accessor, eventSet);
                }
                eventSet.add(object);
                return;
            }
        }
    }

    public void dispatch(String event) {
        // Kept before calling out, so accessors made later can tell it was dispatched.
        initStates.add(event);
        for ($EventSet eventSet : eventSets.values()) {
            eventSet.callEvent(event);
        }
    }

    private static Object create(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type + " can't be made", e);
        }
    }
}
