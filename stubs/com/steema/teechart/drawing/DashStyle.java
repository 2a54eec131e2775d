// Stand-in for the chart library's DashStyle, written from its callers (HTMLSerie).
package com.steema.teechart.drawing;

public enum DashStyle {
    DASHDOT
}
