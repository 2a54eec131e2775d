// Stand-in for the chart library's Pie series, written from its callers (HTMLSerie).
package com.steema.teechart.styles;

import com.steema.teechart.TChart;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Arc2D;
import java.util.List;

/** One slice per value, sized by its share of the total. */
public class Pie extends Series {

    private int explodeBiggest = 0;
    private boolean circled = false;

    public Pie(TChart chart) {
        super(chart, false);
    }

    /**
     * The explode amount is stored but never read, so no slice is moved out of the pie, while in
     * the chart library a non-zero value pulls the biggest slice away from the centre.
     */
    public void setExplodeBiggest(int explodeBiggest) {
        this.explodeBiggest = explodeBiggest;
    }

    public void setCircled(boolean circled) {
        this.circled = circled;
    }

    @Override
    public void legendItems(List<String> texts, List<java.awt.Color> colors) {
        for (int i = 0; i < vals.count(); i++) {
            texts.add(labels.get(i) != null ? labels.get(i) : number(vals.get(i)));
            colors.add(pointColor(i));
        }
    }

    @Override
    public void draw(Graphics2D g, Rectangle r, double[] b, int slot, int slots) {
        double total = 0;
        for (int i = 0; i < vals.count(); i++) {
            total += Math.abs(vals.get(i));
        }
        if (total == 0) {
            return;
        }
        double w = r.width, h = r.height;
        if (circled) {
            w = h = Math.min(w, h);
        }
        double x = r.x + (r.width - w) / 2, y = r.y + (r.height - h) / 2;
        double angle = 90;
        for (int i = 0; i < vals.count(); i++) {
            double extent = -360 * Math.abs(vals.get(i)) / total;
            Arc2D.Double slice = new Arc2D.Double(x, y, w, h, angle, extent, Arc2D.PIE);
            g.setColor(pointColor(i));
            g.fill(slice);
            g.setColor(java.awt.Color.BLACK);
            g.draw(slice);
            if (getMarks().visible) {
                double mid = Math.toRadians(angle + extent / 2);
                g.drawString(markText(i), (float) (x + w / 2 + Math.cos(mid) * w / 3),
                        (float) (y + h / 2 - Math.sin(mid) * h / 3));
            }
            angle += extent;
        }
    }
}
