// Stand-in for the chart library's Color, written from its callers (HTMLChart, HTMLSerie).
package com.steema.teechart.drawing;

public class Color {

    public static final Color BLACK = new Color(0x000000);

    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    /** A colour from a hex code "RRGGBB" (as WFRAppearance.getColor gives), with or without a leading '#'. */
    public static Color fromCode(String code) {
        String hex = code.startsWith("#") ? code.substring(1) : code;
        return new Color(Integer.parseInt(hex, 16) & 0xFFFFFF);
    }

    /** The same colour for java.awt drawing (used by the stand-in renderer). */
    public java.awt.Color awt() {
        return new java.awt.Color(rgb);
    }
}
