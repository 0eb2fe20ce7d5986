/*
 * Names the callback that $EventSet looks up by reflection for TransformSettings.ASPECT.
 */
package ly.img.android.events;

public interface $EventCall_TransformSettings_ASPECT {
    interface Synchrony<T> {
        void $callEvent_TransformSettings_ASPECT(T object);
    }
}
