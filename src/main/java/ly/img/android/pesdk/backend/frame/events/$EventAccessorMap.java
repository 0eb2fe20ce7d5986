package ly.img.android.pesdk.backend.frame.events;

import java.util.HashMap;

import ly.img.android.pesdk.backend.layer.$FrameGlLayer_EventAccessor;
import ly.img.android.pesdk.backend.layer.FrameGlLayer;
import ly.img.android.pesdk.backend.model.state.$FrameSettings_EventAccessor;
import ly.img.android.pesdk.backend.model.state.FrameSettings;

public final class $EventAccessorMap {

    /**
     * Maps classes to their event accessor classes.
     * Shares the map instance of the base events module.
     */
    public static final HashMap<Class<?>, Class<?>> classAccessorsMap;

    static {
        // Both maps are one instance, so entries put here are also seen by code that reads the
        // base events module's map.
        classAccessorsMap = ly.img.android.events.$EventAccessorMap.classAccessorsMap;

        // Each entry maps a class to its generated accessor, which the event system uses to
        // dispatch state events to instances of that class.
        classAccessorsMap.put(FrameSettings.class, $FrameSettings_EventAccessor.class);

        classAccessorsMap.put(FrameGlLayer.class, $FrameGlLayer_EventAccessor.class);
    }
}
