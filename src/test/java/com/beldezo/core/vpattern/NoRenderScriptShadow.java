package com.beldezo.core.vpattern;

import android.content.Context;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host shadow: Robolectric's RenderScript blurs nothing, so it is made unavailable, as on a device
 * without it; Blurry then blurs with its own Java code.
 */
@Implements(RenderScript.class)
public class NoRenderScriptShadow {

    @Implementation
    protected static RenderScript create(Context context) {
        throw new RSRuntimeException("no RenderScript on this host");
    }
}
