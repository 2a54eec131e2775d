// Stand-in for the chart library's Bar series, written from its callers (HTMLSerie).
package com.steema.teechart.styles;

import com.steema.teechart.TChart;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/** Bars from zero to each value; bars of several series stand side by side. */
public class Bar extends Series {

    private MultiBars multiBar = MultiBars.SIDE;

    public Bar(TChart chart) {
        this(chart, false);
    }

    Bar(TChart chart, boolean horizontal) {
        super(chart, horizontal);
    }

    /**
     * The multi-bar mode is only stored: draw always sets the bars of several series side by side
     * in slots, while the chart library stacks them for STACKED and SELFSTACK.
     */
    public void setMultiBar(MultiBars multiBar) {
        this.multiBar = multiBar;
    }

    @Override
    public void extend(double[] b) {
        super.extend(b);
        if (cats.count() > 0) {
            b[0] = Math.min(b[0], minCat() - 0.5);
            b[1] = Math.max(b[1], maxCat() + 0.5);
            b[2] = Math.min(b[2], 0);
            b[3] = Math.max(b[3], 0);
        }
    }

    private double minCat() {
        double m = Double.MAX_VALUE;
        for (int i = 0; i < cats.count(); i++) {
            m = Math.min(m, cats.get(i));
        }
        return m;
    }

    private double maxCat() {
        double m = -Double.MAX_VALUE;
        for (int i = 0; i < cats.count(); i++) {
            m = Math.max(m, cats.get(i));
        }
        return m;
    }

    @Override
    public void draw(Graphics2D g, Rectangle r, double[] b, int slot, int slots) {
        double width = 0.8 / slots;
        for (int i = 0; i < cats.count(); i++) {
            double c0 = cats.get(i) - 0.4 + slot * width;
            Point2D.Double p0 = at(r, b, c0, 0);
            Point2D.Double p1 = at(r, b, c0 + width, vals.get(i));
            Rectangle2D.Double box = new Rectangle2D.Double(Math.min(p0.x, p1.x), Math.min(p0.y, p1.y),
                    Math.abs(p1.x - p0.x), Math.abs(p1.y - p0.y));
            g.setColor(pointColor(i));
            g.fill(box);
            g.setColor(java.awt.Color.BLACK);
            g.draw(box);
        }
        drawMarks(g, r, b);
    }
}
