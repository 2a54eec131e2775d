// Stand-in for the chart library's TChart, written from its callers (HTMLChart, HTMLSerie).
package com.steema.teechart;

import com.steema.teechart.drawing.Color;
import com.steema.teechart.exports.ImageExport;
import com.steema.teechart.legend.LegendAlignment;
import com.steema.teechart.legend.LegendStyle;
import com.steema.teechart.legend.LegendTextStyle;
import com.steema.teechart.styles.Bar;
import com.steema.teechart.styles.Pie;
import com.steema.teechart.styles.Series;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

public class TChart {

    /** A part of the chart that can be shown or hidden (header, axes). */
    public static class Part {
        private boolean visible = true;

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

    public static class Legend {
        private boolean visible = true;
        private LegendAlignment alignment = LegendAlignment.RIGHT;
        /**
         * Legend style and text style are stored but never read: paintLegend uses only visibility,
         * alignment and color, so these setters change nothing drawn, whereas in TeeChart they
         * choose what the legend lists and how its text is shown.
         */
        private LegendStyle legendStyle = LegendStyle.AUTO;
        private LegendTextStyle textStyle = LegendTextStyle.PLAIN;
        private Color color = null;

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public void setAlignment(LegendAlignment alignment) {
            this.alignment = alignment;
        }

        public void setLegendStyle(LegendStyle legendStyle) {
            this.legendStyle = legendStyle;
        }

        public void setTextStyle(LegendTextStyle textStyle) {
            this.textStyle = textStyle;
        }

        public void setColor(Color color) {
            this.color = color;
        }
    }

    /** View settings. The stand-in draws flat (2D); only smoothing changes the drawing. */
    public static class Aspect {
        private boolean view3D;
        private int perspective;
        private boolean orthogonal;
        private int orthoAngle;
        private int rotation;
        private int chart3DPercent;
        private int elevation;
        private boolean smoothingMode;

        public void setView3D(boolean view3D) {
            this.view3D = view3D;
        }

        public void setPerspective(int perspective) {
            this.perspective = perspective;
        }

        public void setOrthogonal(boolean orthogonal) {
            this.orthogonal = orthogonal;
        }

        public void setOrthoAngle(int orthoAngle) {
            this.orthoAngle = orthoAngle;
        }

        public void setRotation(int rotation) {
            this.rotation = rotation;
        }

        public void setChart3DPercent(int chart3DPercent) {
            this.chart3DPercent = chart3DPercent;
        }

        public void setElevation(int elevation) {
            this.elevation = elevation;
        }

        public void setSmoothingMode(boolean smoothingMode) {
            this.smoothingMode = smoothingMode;
        }
    }

    public class Export {
        public ImageExport getImage() {
            return new ImageExport(TChart.this);
        }
    }

    private final Part header = new Part();
    private final Part axes = new Part();
    private final Legend legend = new Legend();
    private final Aspect aspect = new Aspect();
    private final Export export = new Export();
    private final List<Series> series = new ArrayList<Series>();
    private String text = "";
    private Color backColor = null;

    public Part getHeader() {
        return header;
    }

    public Part getAxes() {
        return axes;
    }

    public Legend getLegend() {
        return legend;
    }

    public Aspect getAspect() {
        return aspect;
    }

    public Export getExport() {
        return export;
    }

    /** The chart new series are added to. */
    public TChart getChart() {
        return this;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setBackColor(Color backColor) {
        this.backColor = backColor;
    }

    /** Called by a series when it is created on this chart; gives its position. */
    public int addSeries(Series s) {
        series.add(s);
        return series.size() - 1;
    }

    /** Draws the chart plainly: header text, legend, axes and each series' values. */
    public void paint(Graphics2D g, int width, int height) {
        if (aspect.smoothingMode) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        g.setColor(backColor != null ? backColor.awt() : java.awt.Color.WHITE);
        g.fillRect(0, 0, width, height);
        FontMetrics fm = g.getFontMetrics();
        Rectangle plot = new Rectangle(10, 10, width - 20, height - 20);

        if (header.visible && text != null && text.length() > 0) {
            g.setColor(java.awt.Color.BLACK);
            g.drawString(text, (width - fm.stringWidth(text)) / 2, plot.y + fm.getAscent());
            plot.y += fm.getHeight() + 5;
            plot.height -= fm.getHeight() + 5;
        }

        if (legend.visible) {
            plot = paintLegend(g, fm, plot);
        }

        List<Series> pies = new ArrayList<Series>();
        List<Series> others = new ArrayList<Series>();
        int bars = 0;
        for (Series s : series) {
            if (s instanceof Pie) {
                pies.add(s);
            } else {
                others.add(s);
                if (s instanceof Bar) {
                    bars++;
                }
            }
        }

        // pies share the plot area side by side
        for (int i = 0; i < pies.size(); i++) {
            int w = plot.width / pies.size();
            g.setStroke(new BasicStroke(1));
            pies.get(i).draw(g, new Rectangle(plot.x + i * w, plot.y, w, plot.height), null, 0, 1);
        }

        if (!others.isEmpty()) {
            double[] b = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
            for (Series s : others) {
                s.extend(b);
            }
            if (b[0] > b[1]) {
                b = new double[] {0, 1, 0, 1};
            }
            if (b[0] == b[1]) {
                b[0] -= 1;
                b[1] += 1;
            }
            if (b[2] == b[3]) {
                b[2] -= 1;
                b[3] += 1;
            }
            if (axes.visible) {
                g.setColor(java.awt.Color.BLACK);
                g.drawLine(plot.x, plot.y, plot.x, plot.y + plot.height);
                g.drawLine(plot.x, plot.y + plot.height, plot.x + plot.width, plot.y + plot.height);
            }
            int bar = 0;
            for (Series s : others) {
                g.setStroke(new BasicStroke(1));
                s.draw(g, plot, b, s instanceof Bar ? bar++ : 0, Math.max(1, bars));
            }
        }
    }

    private Rectangle paintLegend(Graphics2D g, FontMetrics fm, Rectangle plot) {
        List<String> texts = new ArrayList<String>();
        List<java.awt.Color> colors = new ArrayList<java.awt.Color>();
        for (Series s : series) {
            s.legendItems(texts, colors);
        }
        if (texts.isEmpty()) {
            return plot;
        }
        int lineH = fm.getHeight();
        int itemW = 0;
        for (String t : texts) {
            itemW = Math.max(itemW, fm.stringWidth(t) + lineH + 8);
        }
        boolean row = legend.alignment == LegendAlignment.TOP || legend.alignment == LegendAlignment.BOTTOM;
        int boxW = row ? itemW * texts.size() : itemW;
        int boxH = row ? lineH + 4 : lineH * texts.size() + 4;
        int x, y;
        Rectangle rest = new Rectangle(plot);
        switch (legend.alignment) {
            case LEFT:
                x = plot.x;
                y = plot.y;
                rest.x += boxW + 10;
                rest.width -= boxW + 10;
                break;
            case TOP:
                x = plot.x + (plot.width - boxW) / 2;
                y = plot.y;
                rest.y += boxH + 10;
                rest.height -= boxH + 10;
                break;
            case BOTTOM:
                x = plot.x + (plot.width - boxW) / 2;
                y = plot.y + plot.height - boxH;
                rest.height -= boxH + 10;
                break;
            default:
                x = plot.x + plot.width - boxW;
                y = plot.y;
                rest.width -= boxW + 10;
                break;
        }
        g.setColor(legend.color != null ? legend.color.awt() : java.awt.Color.WHITE);
        g.fillRect(x, y, boxW, boxH);
        g.setColor(java.awt.Color.BLACK);
        g.drawRect(x, y, boxW, boxH);
        for (int i = 0; i < texts.size(); i++) {
            int ix = row ? x + i * itemW + 2 : x + 2;
            int iy = row ? y + 2 : y + 2 + i * lineH;
            g.setColor(colors.get(i));
            g.fillRect(ix, iy + 2, lineH - 4, lineH - 4);
            g.setColor(java.awt.Color.BLACK);
            g.drawString(texts.get(i), ix + lineH, iy + fm.getAscent());
        }
        return rest;
    }
}
