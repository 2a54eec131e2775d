// Stand-in for the chart library's LegendTextStyle, written from its callers (HTMLChart).
package com.steema.teechart.legend;

public enum LegendTextStyle {
    LEFTPERCENT, LEFTVALUE, PERCENT, PLAIN, RIGHTPERCENT, RIGHTVALUE, VALUE, XANDPERCENT, XANDVALUE, XVALUE
}
