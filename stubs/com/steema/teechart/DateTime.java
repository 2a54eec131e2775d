// Stand-in for the chart library's DateTime, written from its callers (HTMLSerie).
package com.steema.teechart;

public class DateTime {

    private final long millis;

    public DateTime(long millis) {
        this.millis = millis;
    }

    /** Milliseconds since the epoch, as given (used by the stand-in series). */
    public long millis() {
        return millis;
    }
}
