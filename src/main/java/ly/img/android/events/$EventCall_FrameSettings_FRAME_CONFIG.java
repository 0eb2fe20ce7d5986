/*
 * Names the callback that $EventSet looks up by reflection for FrameSettings.FRAME_CONFIG.
 */
package ly.img.android.events;

public interface $EventCall_FrameSettings_FRAME_CONFIG {
    interface Synchrony<T> {
        void $callEvent_FrameSettings_FRAME_CONFIG(T object);
    }
}
