/*
 * Routes seven named state events to callbacks on FrameGlLayer objects. The event names are
 * reported through getSyncronEventNames, and each $callEvent method turns one event into calls on
 * the layer. Opacity, aspect and crop-translate events only mark the layer dirty; config, scale
 * and crop-rect events also trigger its settings refresh. add registers a layer through the base
 * set and replays the config callback when that event is already among the inherited initStates.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.events.$EventCall_EditorShowState_IMAGE_RECT;
import ly.img.android.events.$EventCall_FrameSettings_FRAME_CONFIG;
import ly.img.android.events.$EventCall_FrameSettings_FRAME_OPACITY;
import ly.img.android.events.$EventCall_FrameSettings_FRAME_SCALE;
import ly.img.android.events.$EventCall_TransformSettings_ASPECT;
import ly.img.android.events.$EventCall_TransformSettings_CROP_RECT;
import ly.img.android.events.$EventCall_TransformSettings_CROP_RECT_TRANSLATE;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

@Deprecated
public class $FrameGlLayer_EventAccessor extends $EventSet implements
        $EventCall_EditorShowState_IMAGE_RECT.Synchrony<FrameGlLayer>,
        $EventCall_FrameSettings_FRAME_CONFIG.Synchrony<FrameGlLayer>,
        $EventCall_FrameSettings_FRAME_SCALE.Synchrony<FrameGlLayer>,
        $EventCall_FrameSettings_FRAME_OPACITY.Synchrony<FrameGlLayer>,
        $EventCall_TransformSettings_ASPECT.Synchrony<FrameGlLayer>,
        $EventCall_TransformSettings_CROP_RECT_TRANSLATE.Synchrony<FrameGlLayer>,
        $EventCall_TransformSettings_CROP_RECT.Synchrony<FrameGlLayer> {
    private static final String[] eventNames;
    private static final String[] mainThreadEventNames;
    static {
        // Each string matches one implemented Synchrony interface and one $callEvent method below.
        eventNames = new String[]{"EditorShowState.IMAGE_RECT", "FrameSettings.FRAME_CONFIG", "FrameSettings.FRAME_SCALE", "FrameSettings.FRAME_OPACITY", "TransformSettings.ASPECT", "TransformSettings.CROP_RECT_TRANSLATE", "TransformSettings.CROP_RECT"};
        // Empty, so no event is listed for the main thread.
        mainThreadEventNames = new String[]{};
    }
    public synchronized void add(Object rawObject) {
        // A non-FrameGlLayer argument fails here with ClassCastException before anything is
        // registered.
        FrameGlLayer object = (FrameGlLayer) rawObject;
        super.add(object);
        // A layer added after the frame config was already set still gets onConfigChangeEvent
        // once, but not the onSettingsChangeEvent call that the FRAME_CONFIG event itself makes.
        if (initStates.contains("FrameSettings.FRAME_CONFIG")) {
            object.onConfigChangeEvent();
        }
    }

    public String[] getSyncronEventNames() {
        return eventNames;
    }
    public String[] getMainThreadEventNames() {
        return mainThreadEventNames;
    }
    public void $callEvent_EditorShowState_IMAGE_RECT(FrameGlLayer object) {
        // The layer receives the current EditorShowState model fetched through the base class.
        object.setImageRect$pesdk_backend_frame_release((EditorShowState) getStateModel(EditorShowState.class));
    }
    public void $callEvent_FrameSettings_FRAME_CONFIG(FrameGlLayer object) {
        // The settings refresh runs before the config callback.
        object.onSettingsChangeEvent();
        object.onConfigChangeEvent();
    }
    public void $callEvent_FrameSettings_FRAME_SCALE(FrameGlLayer object) {
        object.onSettingsChangeEvent();
    }
    public void $callEvent_FrameSettings_FRAME_OPACITY(FrameGlLayer object) {
        object.onLayerDirty$pesdk_backend_frame_release();
    }
    public void $callEvent_TransformSettings_ASPECT(FrameGlLayer object) {
        object.onLayerDirty$pesdk_backend_frame_release();
    }
    public void $callEvent_TransformSettings_CROP_RECT_TRANSLATE(FrameGlLayer object) {
        object.onLayerDirty$pesdk_backend_frame_release();
    }
    public void $callEvent_TransformSettings_CROP_RECT(FrameGlLayer object) {
        // Marks the layer dirty first, then refreshes its settings.
        object.onLayerDirty$pesdk_backend_frame_release();
        object.onSettingsChangeEvent();
    }
}
