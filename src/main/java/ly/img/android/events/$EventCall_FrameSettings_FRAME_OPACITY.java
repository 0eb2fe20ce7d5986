/*
 * Names the callback that $EventSet looks up by reflection for FrameSettings.FRAME_OPACITY.
 */
package ly.img.android.events;

public interface $EventCall_FrameSettings_FRAME_OPACITY {
    interface Synchrony<T> {
        void $callEvent_FrameSettings_FRAME_OPACITY(T object);
    }
}
