// Stand-in for the chart library's HorizLine series, written from its callers (HTMLSerie).
package com.steema.teechart.styles;

import com.steema.teechart.TChart;

public class HorizLine extends Line {

    public HorizLine(TChart chart) {
        super(chart, true);
    }
}
