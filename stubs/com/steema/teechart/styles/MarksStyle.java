// Stand-in for the chart library's MarksStyle, written from its callers (HTMLSerie).
package com.steema.teechart.styles;

public enum MarksStyle {
    LABEL, LABELPERCENT, LABELPERCENTTOTAL, LABELVALUE, LEGEND, PERCENT, PERCENTTOTAL, VALUE, XVALUE, XY
}
