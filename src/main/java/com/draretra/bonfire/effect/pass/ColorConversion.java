/*
 * Colour conversion pass whose fragment shader is chosen by the current Conversion constant.
 * Settings pick the conversion, and changing it releases the program built from the previous
 * fragment path.
 */
package com.draretra.bonfire.effect.pass;

import com.draretra.bonfire.NativeLib;
import com.draretra.bonfire.effect.Filter;
import com.draretra.bonfire.effect.Params;
import com.draretra.bonfire.effect.ShaderFilter;

public class ColorConversion extends ShaderFilter {
    public enum Conversion {
        RGB2GRAY(0),
        RGB2LAB(1),
        LAB2RGB(2);

        private final int value;

        private Conversion(int val) {
            value = val;
        }
    }

    private Conversion conversion;

    public ColorConversion(Params p) {
        super(p);
    }

    @Override
    public Filter createInstance(Params p) {
        return new ColorConversion(p);
    }

    @Override
    protected String getFragmentShaderPath() {
        // conversion must be set before this runs, as a switch on a null enum throws
        // NullPointerException; the default branch is not reached by the three constants.
        switch (conversion) {
            case RGB2GRAY:return NativeLib.a(608);
            case RGB2LAB: return NativeLib.a(609);
            case LAB2RGB: return NativeLib.a(607);
            default: return null;
        }
    }

    public void setConversion(Conversion val) {
        if (conversion != val) {
            conversion = val;

            // Only a real change disposes and clears the program, because it was built from the
            // old path; setting the same value keeps it.
            if (shader != null) {
                shader.dispose();
                shader = null;
            }
        }
    }

    @Override
    public void applySettings(Params p) {
        // A non-null value must be a Conversion or the cast throws. A null value falls back to
        // RGB2GRAY.
        Object val = p.get("core.colorconversiontype");
        if (val != null) {
            setConversion((Conversion) val);
        } else {
            setConversion(Conversion.RGB2GRAY);
        }
    }
}
