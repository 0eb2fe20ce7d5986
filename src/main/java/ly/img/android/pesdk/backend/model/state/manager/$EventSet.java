package ly.img.android.pesdk.backend.model.state.manager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Base of the generated event accessors: keeps the objects of one class and calls the accessor's
 * {@code $callEvent_<event>} method on each of them when the handler dispatches that event.
 */
public abstract class $EventSet {

    /**
     * Names of the events that the handler has already dispatched.
     */
    protected Set<String> initStates;
    private StateHandler stateHandler;
    /**
     * Copy-on-write, so dispatch can go through the objects while others are added.
     */
    private final Set<Object> objects = new CopyOnWriteArraySet<>();

    void bind(StateHandler stateHandler) {
        this.stateHandler = stateHandler;
        // The handler's own set, not a copy.
        initStates = stateHandler.initStates;
    }

    public void add(Object object) {
        objects.add(object);
    }

    public Object getStateModel(Class<?> type) {
        return stateHandler.getStateModel(type);
    }

    public abstract String[] getSyncronEventNames();

    void callEvent(String event) {
        // Events this accessor doesn't name are skipped before any reflection.
        if (!Arrays.asList(getSyncronEventNames()).contains(event)) {
            return;
        }
        try {
            // TransformSettings.CROP_RECT calls $callEvent_TransformSettings_CROP_RECT with an
            // Object parameter.
            Method method = getClass().getMethod("$callEvent_" + event.replace('.', '_'), Object.class);
            for (Object object : objects) {
                method.invoke(this, object);
            }
        } catch (InvocationTargetException e) {
            // The listener's own RuntimeException is rethrown unchanged; checked causes are
            // wrapped.
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
