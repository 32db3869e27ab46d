// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import com.softsynth.jmsl.JMSL;

/** Starts and stops the playing of a score, in real time on a thread of its own. */
public class ScoreControlPanel {
    private final Score score;
    private boolean noteFlash;
    private Thread player;
    private volatile boolean stopped;
    private Note flashed;

    public ScoreControlPanel(Score score) { this.score = score; }

    /** Plays measures from..to from time t (JMSL clock seconds); with the loop flag on it starts over. */
    public void launch(final double t, final int from, final int to, boolean wait) {
        finish();
        stopped = false;
        player = new Thread() {
            public void run() {
                double start, time = t;
                do {
                    start = time;
                    time = score.getScoreCollection().play(start, from, to, ScoreControlPanel.this);
                } while (!stopped && time > start
                        && ((ScoreCollectionBehavior) score.getScoreCollection().getBehavior()).getLoopFlag());
                due(0, null);
            }
        };
        player.setDaemon(true);
        player.start();
    }

    /** Plays from the section start to the section end. */
    public void launchSection(double time, boolean wait) {
        launch(time, score.getSectionStart(), score.getSectionEnd(), wait);
    }

    /** Stops the playing and waits for its thread to end. */
    public void finish() {
        stopped = true;
        if (player != null) {
            player.interrupt();
            try {
                player.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void setLoop(boolean b) { ((ScoreCollectionBehavior) score.getScoreCollection().getBehavior()).setLoopFlag(b); }

    public void setNoteFlash(boolean b) { noteFlash = b; }

    /**
     * Waits until time t on the JMSL clock, then shows e: draws the page holding its measure when
     * pages turn, and flashes its note (selected while it plays); e null ends the flashing.
     * Answers false when the playing was finished meanwhile.
     */
    boolean due(double t, ScoreCollection.Event e) {
        try {
            for (double wait; !stopped && (wait = t - JMSL.now()) > 0; ) {
                Thread.sleep((long) Math.ceil(wait * 1000));
            }
        } catch (InterruptedException ex) {
            return false;
        }
        boolean redraw = flashed != null;
        if (flashed != null) {
            flashed.setSelected(false);
            flashed = null;
        }
        if (e != null && noteFlash && !e.note.selected) {
            e.note.setSelected(true);
            flashed = e.note;
            redraw = true;
        }
        if (e != null && score.getTurnPages()
                && !score.getScoreLayoutManager().getMeasures().contains(score.getMeasure(e.measure))) {
            score.render(e.measure);
        } else if (redraw) {
            score.render();
        }
        return !stopped;
    }
}
