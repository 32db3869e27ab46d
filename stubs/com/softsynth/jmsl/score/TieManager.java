// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

/** Ties between notes. */
public class TieManager {
    /** Removes ties that lead to no note of the same pitch. */
    public static void pruneTies(Score score) {
        for (int m = 0; m < score.size(); m++) {
            for (int s = 0; s < score.getMeasure(m).size(); s++) {
                Staff staff = score.getMeasure(m).getStaff(s);
                for (int t = 0; t < staff.size(); t++) {
                    for (int i = 0; i < staff.getTrack(t).size(); i++) {
                        Note n = staff.getTrack(t).getNote(i);
                        prune(n);
                        for (int k = 0; k < n.getIntervals().size(); k++) {
                            prune((Note) n.getIntervals().get(k));
                        }
                    }
                }
            }
        }
    }

    private static void prune(Note n) {
        if (!n.tiedOut) {
            return;
        }
        Note next = n.getHandle().nextNote();
        boolean same = next != null && !next.isRest() && next.getPitchData() == n.getPitchData();
        for (int k = 0; next != null && !next.isRest() && k < next.getIntervals().size(); k++) {
            same |= ((Note) next.getIntervals().get(k)).getPitchData() == n.getPitchData();
        }
        n.setTiedOut(same);
    }
}
