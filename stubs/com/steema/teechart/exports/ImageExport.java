// Stand-in for the chart library's ImageExport, written from its callers (HTMLChart).
package com.steema.teechart.exports;

import com.steema.teechart.TChart;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageExport {

    /** Writes the drawn chart as a JPEG file. */
    public class JPEGFormat {
        public void save(String fileName) throws IOException {
            if (!ImageIO.write(picture, "jpg", new File(fileName))) {
                throw new IOException("no JPEG writer available");
            }
        }
    }

    private final TChart chart;
    private BufferedImage picture = null;

    public ImageExport(TChart chart) {
        this.chart = chart;
    }

    /** Draws the chart into an image of the given size. */
    public void image(int width, int height) {
        picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        try {
            chart.paint(g, width, height);
        } finally {
            g.dispose();
        }
    }

    public JPEGFormat getJPEG() {
        return new JPEGFormat();
    }
}
