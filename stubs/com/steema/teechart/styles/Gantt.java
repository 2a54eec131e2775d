// Stand-in for the chart library's Gantt series, written from its callers (HTMLSerie).
package com.steema.teechart.styles;

import com.steema.teechart.DateTime;
import com.steema.teechart.TChart;
import com.steema.teechart.drawing.ChartPen;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Tasks as horizontal bars from start to end time, one row per given Y.
 * Each task may point to a next task (index, -1 for none); connections are
 * drawn with the connecting pen.
 */
public class Gantt extends Series {

    private final ValueList ends = new ValueList();
    private final ValueList nextTasks = new ValueList();
    private final ChartPen connectingPen = new ChartPen();

    public Gantt(TChart chart) {
        super(chart, true);
        connectingPen.setVisible(false);
    }

    public void add(DateTime start, DateTime end, int y, String label) {
        addPoint(y, start.millis(), label);
        ends.add(end.millis());
        nextTasks.add(-1);
    }

    public ValueList getNextTasks() {
        return nextTasks;
    }

    public ChartPen getConnectingPen() {
        return connectingPen;
    }

    @Override
    public void extend(double[] b) {
        super.extend(b);
        for (int i = 0; i < cats.count(); i++) {
            b[0] = Math.min(b[0], cats.get(i) - 0.5);
            b[1] = Math.max(b[1], cats.get(i) + 0.5);
            b[3] = Math.max(b[3], ends.get(i));
        }
    }

    @Override
    public void draw(Graphics2D g, Rectangle r, double[] b, int slot, int slots) {
        for (int i = 0; i < cats.count(); i++) {
            Point2D.Double p0 = at(r, b, cats.get(i) - 0.3, vals.get(i));
            Point2D.Double p1 = at(r, b, cats.get(i) + 0.3, ends.get(i));
            Rectangle2D.Double box = new Rectangle2D.Double(Math.min(p0.x, p1.x), Math.min(p0.y, p1.y),
                    Math.abs(p1.x - p0.x), Math.abs(p1.y - p0.y));
            g.setColor(pointColor(i));
            g.fill(box);
            g.setColor(java.awt.Color.BLACK);
            g.draw(box);
        }
        if (connectingPen.isVisible()) {
            g.setStroke(connectingPen.stroke());
            g.setColor(connectingPen.awtColor(java.awt.Color.BLACK));
            for (int i = 0; i < cats.count(); i++) {
                int next = (int) nextTasks.get(i);
                if (next >= 0 && next < cats.count()) {
                    Point2D.Double from = at(r, b, cats.get(i), ends.get(i));
                    Point2D.Double to = at(r, b, cats.get(next), vals.get(next));
                    g.drawLine((int) from.x, (int) from.y, (int) to.x, (int) to.y);
                }
            }
        }
        drawMarks(g, r, b);
    }
}
