/*
 * Names the callback that $EventSet looks up by reflection for FrameSettings.FRAME_SCALE.
 */
package ly.img.android.events;

public interface $EventCall_FrameSettings_FRAME_SCALE {
    interface Synchrony<T> {
        void $callEvent_FrameSettings_FRAME_SCALE(T object);
    }
}
