/*
 * Delivers the "TransformSettings.ASPECT" event to FrameSettings objects by calling
 * onAspectInvalidate with the current TransformSettings and AssetConfig state models. It declares
 * that single event as synchronous and no events for the main thread.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.events.$EventCall_TransformSettings_ASPECT;
import ly.img.android.pesdk.backend.model.state.manager.$EventSet;

@Deprecated
public class $FrameSettings_EventAccessor extends $EventSet implements $EventCall_TransformSettings_ASPECT.Synchrony<FrameSettings> {

    private static final String[] eventNames = new String[] {
            "TransformSettings.ASPECT",
    };

    private static final String[] mainThreadEventNames = new String[] {
    };

    @Override
    synchronized public void add(Object rawObject) {
        FrameSettings object = (FrameSettings) rawObject;
        super.add(object);
        // If the event name is already in initStates, the handler runs once at add time so the new
        // object is updated without waiting for the next event.
        if (initStates.contains("TransformSettings.ASPECT")) {
            object.onAspectInvalidate((TransformSettings) getStateModel(TransformSettings.class), (AssetConfig) getStateModel(AssetConfig.class));
        }
    }

    public String[] getSyncronEventNames() {
        return eventNames;
    }

    public String[] getMainThreadEventNames() {
        return mainThreadEventNames;
    }

    @Override
    public void $callEvent_TransformSettings_ASPECT(FrameSettings object) {
        object.onAspectInvalidate((TransformSettings) getStateModel(TransformSettings.class), (AssetConfig) getStateModel(AssetConfig.class));
    }
}
