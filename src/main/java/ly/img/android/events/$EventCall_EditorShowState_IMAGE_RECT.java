/*
 * Names the callback that $EventSet looks up by reflection for EditorShowState.IMAGE_RECT.
 */
package ly.img.android.events;

public interface $EventCall_EditorShowState_IMAGE_RECT {
    interface Synchrony<T> {
        void $callEvent_EditorShowState_IMAGE_RECT(T object);
    }
}
