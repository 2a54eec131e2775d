// Stand-in for the chart library's LegendAlignment, written from its callers (HTMLChart).
package com.steema.teechart.legend;

public enum LegendAlignment {
    LEFT, RIGHT, BOTTOM, TOP
}
