// Stand-in for the chart library's HorizBar series, written from its callers (HTMLSerie).
package com.steema.teechart.styles;

import com.steema.teechart.TChart;

public class HorizBar extends Bar {

    public HorizBar(TChart chart) {
        super(chart, true);
    }
}
