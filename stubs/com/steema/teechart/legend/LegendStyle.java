// Stand-in for the chart library's LegendStyle, written from its callers (HTMLChart).
package com.steema.teechart.legend;

public enum LegendStyle {
    AUTO, LASTVALUES, PALETTE, SERIES, VALUES
}
