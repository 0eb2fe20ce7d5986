/*
 * Names the callback that $EventSet looks up by reflection for TransformSettings.CROP_RECT.
 */
package ly.img.android.events;

public interface $EventCall_TransformSettings_CROP_RECT {
    interface Synchrony<T> {
        void $callEvent_TransformSettings_CROP_RECT(T object);
    }
}
