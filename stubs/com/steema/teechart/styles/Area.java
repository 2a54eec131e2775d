// Stand-in for the chart library's Area series, written from its callers (HTMLSerie).
package com.steema.teechart.styles;

import com.steema.teechart.TChart;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

public class Area extends Series {

    private boolean stairs = false;

    public Area(TChart chart) {
        this(chart, false);
    }

    Area(TChart chart, boolean horizontal) {
        super(chart, horizontal);
    }

    public void setStairs(boolean stairs) {
        this.stairs = stairs;
    }

    @Override
    public void extend(double[] b) {
        super.extend(b);
        if (cats.count() > 0) {
            b[2] = Math.min(b[2], 0);
            b[3] = Math.max(b[3], 0);
        }
    }

    @Override
    public void draw(Graphics2D g, Rectangle r, double[] b, int slot, int slots) {
        int n = cats.count();
        if (n == 0) {
            return;
        }
        Path2D.Double p = new Path2D.Double();
        Point2D.Double start = at(r, b, cats.get(0), 0);
        p.moveTo(start.x, start.y);
        for (int i = 0; i < n; i++) {
            if (stairs && i > 0) {
                Point2D.Double step = at(r, b, cats.get(i), vals.get(i - 1));
                p.lineTo(step.x, step.y);
            }
            Point2D.Double pt = at(r, b, cats.get(i), vals.get(i));
            p.lineTo(pt.x, pt.y);
        }
        Point2D.Double end = at(r, b, cats.get(n - 1), 0);
        p.lineTo(end.x, end.y);
        p.closePath();
        g.setColor(color);
        g.fill(p);
        drawMarks(g, r, b);
    }
}
