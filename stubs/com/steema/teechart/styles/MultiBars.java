// Stand-in for the chart library's MultiBars, written from its callers (HTMLSerie).
package com.steema.teechart.styles;

public enum MultiBars {
    SIDEALL, STACKED, SELFSTACK, SIDE
}
