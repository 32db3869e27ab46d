// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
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
        final ScoreLayoutManager layout = score.getScoreLayoutManager();
        int shown = layout.getMeasures().isEmpty() ? 0 : ((Measure) layout.getMeasures().get(0)).getMeasureIndex();
        try {
            PrinterJob job = PrinterJob.getPrinterJob();
            job.setPrintService(service);
            job.setJobName(score.getName());
            job.setPrintable(new Printable() {
                /**
                 * Draws page p on g, white, in the printable area: the score draws on a canvas giving g,
                 * laid out at that area's size after the pages before it; then the screen size and canvas are put
                 * back (the screen page is redrawn once, when the job is done).
                 */
                public int print(Graphics g, PageFormat f, int p) {
                    ScoreCanvas screen = score.getScoreCanvas();
                    ((Graphics2D) g).setBackground(Color.white);
                    ((Graphics2D) g).translate(f.getImageableX(), f.getImageableY());
                    layout.setWidth((int) f.getImageableWidth());
                    layout.setHeight((int) f.getImageableHeight());
                    Graphics scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
                    try {
                        for (int page = 0, start = 0; page <= p; page++) {
                            if (start >= score.size()) {
                                return NO_SUCH_PAGE;
                            }
                            score.setScoreCanvas(canvas(page == p ? g : scratch, f));
                            score.render(start);
                            start += Math.max(1, layout.getMeasures().size());
                        }
                    } finally {
                        layout.setWidth(score.getLayoutWidth());
                        layout.setHeight(score.getLayoutHeight());
                        score.setScoreCanvas(screen);
                    }
                    return PAGE_EXISTS;
                }
            });
            job.print();
        } catch (PrinterException e) {
            System.out.println("Not printed: " + e);
        } finally {
            score.render(shown);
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
