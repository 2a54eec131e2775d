// Stand-in for the chart library's ValueList, written from its callers (HTMLSerie).
package com.steema.teechart.styles;

public class ValueList {

    private double[] values = new double[16];
    private int count = 0;

    public void setValue(int index, double value) {
        if (index >= count) {
            throw new IndexOutOfBoundsException("index " + index + ", count " + count);
        }
        values[index] = value;
    }

    void add(double value) {
        if (count == values.length) {
            double[] bigger = new double[count * 2];
            System.arraycopy(values, 0, bigger, 0, count);
            values = bigger;
        }
        values[count++] = value;
    }

    double get(int index) {
        if (index >= count) {
            throw new IndexOutOfBoundsException("index " + index + ", count " + count);
        }
        return values[index];
    }

    int count() {
        return count;
    }
}
