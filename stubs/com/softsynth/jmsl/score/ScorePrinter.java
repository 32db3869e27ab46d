// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * A printer is a device: this stand-in hands the score's pages to the platform's default print
 * service, with no dialog, and says so on System.out when there is none.
 */
public class ScorePrinter {
    public void handlePrint(final Score score) {
        PrintService service = PrintServiceLookup.lookupDefaultPrintService();
        if (service == null) {
            System.out.println("No print service: " + score.getName() + " not printed");
            return;
        }
        try {
            PrinterJob job = PrinterJob.getPrinterJob();
            job.setPrintService(service);
            job.setJobName(score.getName());
            job.setPrintable(new Printable() {
                /** Draws page p on g: the score draws on a canvas giving g, after laying out the pages before it. */
                public int print(Graphics g, PageFormat f, int p) {
                    ScoreCanvas screen = score.getScoreCanvas();
                    Graphics scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
                    try {
                        for (int page = 0, start = 0; page <= p; page++) {
                            if (start >= score.size()) {
                                return NO_SUCH_PAGE;
                            }
                            score.setScoreCanvas(canvas(page == p ? g : scratch, f));
                            score.render(start);
                            start += Math.max(1, score.getScoreLayoutManager().getMeasures().size());
                        }
                    } finally {
                        score.setScoreCanvas(screen);
                    }
                    return PAGE_EXISTS;
                }
            });
            job.print();
        } catch (PrinterException e) {
            System.out.println("Not printed: " + e);
        }
    }

    private static ScoreCanvas canvas(final Graphics g, final PageFormat f) {
        return new ScoreCanvas() {
            public Graphics getGraphics() { return g; }

            public int getWidth() { return (int) f.getImageableWidth(); }

            public int getHeight() { return (int) f.getImageableHeight(); }
        };
    }
}
