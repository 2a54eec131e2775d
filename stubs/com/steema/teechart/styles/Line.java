// Stand-in for the chart library's Line series, written from its callers (HTMLSerie).
package com.steema.teechart.styles;

import com.steema.teechart.TChart;
import com.steema.teechart.drawing.ChartPen;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

public class Line extends Series {

    private final ChartPen outLine = new ChartPen();
    private final SeriesPointer pointer = new SeriesPointer();

    public Line(TChart chart) {
        this(chart, false);
    }

    Line(TChart chart, boolean horizontal) {
        super(chart, horizontal);
        outLine.setVisible(false);
    }

    public ChartPen getOutLine() {
        return outLine;
    }

    public SeriesPointer getPointer() {
        return pointer;
    }

    @Override
    public void draw(Graphics2D g, Rectangle r, double[] b, int slot, int slots) {
        if (cats.count() > 0 && outLine.isVisible()) {
            // the outline is drawn under the line, a little wider
            java.awt.BasicStroke inner = (java.awt.BasicStroke) getLinePen().stroke();
            g.setStroke(new java.awt.BasicStroke(inner.getLineWidth() + 2 * ((java.awt.BasicStroke) outLine.stroke()).getLineWidth()));
            g.setColor(outLine.awtColor(java.awt.Color.BLACK));
            g.draw(path(r, b));
        }
        super.draw(g, r, b, slot, slots);
        if (pointer.visible) {
            for (int i = 0; i < cats.count(); i++) {
                Point2D.Double pt = at(r, b, cats.get(i), vals.get(i));
                g.setColor(pointColor(i));
                // The pointer here is always a filled 7-pixel square, whatever its style. The
                // library draws each pointer in the shape its PointerStyle names and in the
                // pointer's own size.
                g.fillRect((int) pt.x - 3, (int) pt.y - 3, 7, 7);
            }
        }
    }
}
