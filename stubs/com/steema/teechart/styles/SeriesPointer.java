// Stand-in for the chart library's SeriesPointer, written from its callers (HTMLSerie).
package com.steema.teechart.styles;

public class SeriesPointer {

    boolean inflateMargins = false;
    PointerStyle style = PointerStyle.RECTANGLE;
    boolean visible = false;

    public void setInflateMargins(boolean inflateMargins) {
        this.inflateMargins = inflateMargins;
    }

    public void setStyle(PointerStyle style) {
        this.style = style;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
