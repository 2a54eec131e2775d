// Stand-in for the chart library's FastLine series, written from its callers (HTMLSerie).
package com.steema.teechart.styles;

import com.steema.teechart.TChart;

/** A plain line (the base Series drawing). */
public class FastLine extends Series {

    private boolean drawAllPoints = true;

    public FastLine(TChart chart) {
        super(chart, false);
    }

    public void setDrawAllPoints(boolean drawAllPoints) {
        this.drawAllPoints = drawAllPoints;
    }
}
