// Stand-in for the chart library's Series, written from its callers (HTMLSerie).
package com.steema.teechart.styles;

import com.steema.teechart.DateTime;
import com.steema.teechart.TChart;
import com.steema.teechart.drawing.ChartPen;
import com.steema.teechart.drawing.Color;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of points (category, value, label) on a chart. Category is the X value,
 * or the point's index when only a value is given. The base class draws a plain line.
 */
public class Series {

    public static class Marks {
        boolean visible = false;
        MarksStyle style = MarksStyle.VALUE;

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public void setStyle(MarksStyle style) {
            this.style = style;
        }
    }

    static final java.awt.Color[] PALETTE = {
        java.awt.Color.RED, java.awt.Color.GREEN, java.awt.Color.BLUE, java.awt.Color.ORANGE,
        java.awt.Color.MAGENTA, java.awt.Color.CYAN, java.awt.Color.YELLOW, java.awt.Color.GRAY,
        java.awt.Color.PINK, java.awt.Color.DARK_GRAY
    };

    /** true: categories run up the vertical axis and values along the horizontal one. */
    final boolean horizontal;
    final ValueList cats = new ValueList();
    final ValueList vals = new ValueList();
    final List<String> labels = new ArrayList<String>();
    private final Marks marks = new Marks();
    private final ChartPen linePen = new ChartPen();
    java.awt.Color color;
    private boolean showInLegend = true;
    private String title = "";
    boolean colorEach = false;

    protected Series(TChart chart, boolean horizontal) {
        this.horizontal = horizontal;
        this.color = PALETTE[chart.addSeries(this) % PALETTE.length];
    }

    public Marks getMarks() {
        return marks;
    }

    public ChartPen getLinePen() {
        return linePen;
    }

    public void setShowInLegend(boolean showInLegend) {
        this.showInLegend = showInLegend;
    }

    public void setColor(Color color) {
        this.color = color.awt();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return title;
    }

    public void setColorEach(boolean colorEach) {
        this.colorEach = colorEach;
    }

    public void add(double value) {
        addPoint(cats.count(), value, null);
    }

    public void add(double value, String label) {
        addPoint(cats.count(), value, label);
    }

    public void add(double x, double y) {
        addPoint(x, y, null);
    }

    public void add(double x, double y, String label) {
        addPoint(x, y, label);
    }

    public void add(DateTime x, DateTime y) {
        addPoint(x.millis(), y.millis(), null);
    }

    public void add(DateTime x, double y) {
        addPoint(x.millis(), y, null);
    }

    public void add(DateTime x, double y, String label) {
        addPoint(x.millis(), y, label);
    }

    /**
     * In this stub, points stay in the order they were added. The library keeps X values ascending
     * by default, so it would place an out-of-order point by its X value.
     */
    void addPoint(double cat, double val, String label) {
        cats.add(cat);
        vals.add(val);
        labels.add(label);
    }

    // --- drawing, called by TChart ---

    /** Widens the bounds {catMin, catMax, valMin, valMax} to hold this series' points. */
    public void extend(double[] b) {
        for (int i = 0; i < cats.count(); i++) {
            b[0] = Math.min(b[0], cats.get(i));
            b[1] = Math.max(b[1], cats.get(i));
            b[2] = Math.min(b[2], vals.get(i));
            b[3] = Math.max(b[3], vals.get(i));
        }
    }

    /** Adds this series' legend entries. */
    public void legendItems(List<String> texts, List<java.awt.Color> colors) {
        if (showInLegend) {
            texts.add(title);
            colors.add(color);
        }
    }

    /**
     * Draws the series in the plot rectangle r with bounds b (see extend);
     * slot/slots place side-by-side bars.
     */
    public void draw(Graphics2D g, Rectangle r, double[] b, int slot, int slots) {
        if (cats.count() == 0) {
            return;
        }
        if (linePen.isVisible()) {
            g.setStroke(linePen.stroke());
            g.setColor(linePen.awtColor(color));
            g.draw(path(r, b));
        }
        drawMarks(g, r, b);
    }

    Path2D path(Rectangle r, double[] b) {
        Path2D.Double p = new Path2D.Double();
        for (int i = 0; i < cats.count(); i++) {
            Point2D.Double pt = at(r, b, cats.get(i), vals.get(i));
            if (i == 0) {
                p.moveTo(pt.x, pt.y);
            } else {
                p.lineTo(pt.x, pt.y);
            }
        }
        return p;
    }

    Point2D.Double at(Rectangle r, double[] b, double cat, double val) {
        double fc = (cat - b[0]) / (b[1] - b[0]);
        double fv = (val - b[2]) / (b[3] - b[2]);
        if (horizontal) {
            return new Point2D.Double(r.x + fv * r.width, r.y + r.height - fc * r.height);
        }
        return new Point2D.Double(r.x + fc * r.width, r.y + r.height - fv * r.height);
    }

    java.awt.Color pointColor(int i) {
        return colorEach ? PALETTE[i % PALETTE.length] : color;
    }

    void drawMarks(Graphics2D g, Rectangle r, double[] b) {
        if (!marks.visible) {
            return;
        }
        g.setColor(java.awt.Color.BLACK);
        for (int i = 0; i < cats.count(); i++) {
            Point2D.Double pt = at(r, b, cats.get(i), vals.get(i));
            // In this stub, a mark is plain black text set 3 pixels above its point. The library
            // draws marks in framed boxes joined to the point by an arrow.
            g.drawString(markText(i), (float) pt.x, (float) pt.y - 3);
        }
    }

    String markText(int i) {
        String label = labels.get(i) != null ? labels.get(i) : "";
        switch (marks.style) {
            case LABEL:
            case LEGEND:
                return label;
            case LABELVALUE:
                return label + " " + number(vals.get(i));
            case PERCENT:
            case PERCENTTOTAL:
                return percent(i);
            case LABELPERCENT:
            case LABELPERCENTTOTAL:
                return label + " " + percent(i);
            case XVALUE:
                return number(cats.get(i));
            case XY:
                return number(cats.get(i)) + " " + number(vals.get(i));
            default:
                return number(vals.get(i));
        }
    }

    private String percent(int i) {
        double total = 0;
        for (int k = 0; k < vals.count(); k++) {
            total += vals.get(k);
        }
        return total == 0 ? "0%" : Math.round(vals.get(i) * 100 / total) + "%";
    }

    static String number(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }
}
