// Stand-in for the chart library's HorizArea series, written from its callers (HTMLSerie).
package com.steema.teechart.styles;

import com.steema.teechart.TChart;

public class HorizArea extends Area {

    public HorizArea(TChart chart) {
        super(chart, true);
    }
}
