// Stand-in for the chart library's ChartPen, written from its callers (HTMLSerie).
package com.steema.teechart.drawing;

import java.awt.BasicStroke;
import java.awt.Stroke;

public class ChartPen {

    private int width = 1;
    private DashStyle style = null;
    private Color color = null;
    private boolean visible = true;
    private boolean usesVisible = false;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setStyle(DashStyle style) {
        this.style = style;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setUsesVisible(boolean usesVisible) {
        this.usesVisible = usesVisible;
    }

    /** Takes over width, style, colour and visibility of another pen. */
    public void assign(ChartPen other) {
        this.width = other.width;
        this.style = other.style;
        this.color = other.color;
        this.visible = other.visible;
    }

    // --- read by the stand-in renderer ---

    public boolean isVisible() {
        return visible;
    }

    /** The pen colour, or the given one when the pen has none of its own. */
    public java.awt.Color awtColor(java.awt.Color fallback) {
        return color != null ? color.awt() : fallback;
    }

    public Stroke stroke() {
        float w = Math.max(1, width);
        if (style == DashStyle.DASHDOT) {
            return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                    new float[] {4 * w, 2 * w, w, 2 * w}, 0f);
        }
        return new BasicStroke(w);
    }
}
