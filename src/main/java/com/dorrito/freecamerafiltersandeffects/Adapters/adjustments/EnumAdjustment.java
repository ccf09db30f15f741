/*
 * The adjustments the panel offers; declaration order sets row order.
 */
package com.dorrito.freecamerafiltersandeffects.Adapters.adjustments;

public enum EnumAdjustment {
    BRIGHTNESS,
    CONTRAST,
    WARM,
    VIGNETTE,
    BLUR
}
