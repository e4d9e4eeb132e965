package de.valvidex.core.data.easyrs.tools.base;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

/**
 * RenderScriptHolder holds a RenderScript context together with an allocation and its element.
 */
public final class RenderScriptHolder {


    public final RenderScript renderScript;
    public final Allocation allocation;
    public final Element element;

    /**
     * Holds a RenderScript context, an allocation and that allocation's element; all three are
     * final and set only here.
     */
    public RenderScriptHolder(RenderScript renderScript, Allocation allocation, Element element) {
        this.renderScript = renderScript;
        this.allocation = allocation;
        this.element = element;
    }
}
