// Stand-in for the chart library's PointerStyle, written from its callers (HTMLSerie).
package com.steema.teechart.styles;

public enum PointerStyle {
    RECTANGLE
}
