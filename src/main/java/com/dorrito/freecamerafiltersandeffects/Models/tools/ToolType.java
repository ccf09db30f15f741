/*
 * The editor's tools; row order comes from EditingToolsAdapter's TOOLS array.
 */
package com.dorrito.freecamerafiltersandeffects.Models.tools;

public enum ToolType {
    CROP,
    FLIP,
    ADJUSTMENTS,
    ROTATE,
    FILTERS
}
