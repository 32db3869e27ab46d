// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Vector;

/**
 * An undoable edit of a score. A command saves each object before it changes it; undo swaps the
 * saved fields back in (keeping the present ones), and redo swaps again.
 */
public abstract class ScoreCommand implements Cloneable {
    protected Score score;
    private Vector saved = new Vector();

    public void setScore(Score s) { score = s; }

    public Score getScore() { return score; }

    public abstract void execute();

    /** Keeps o's fields (a Vector's elements) for undo; once per object. */
    protected void save(Object o) {
        for (int i = 0; i < saved.size(); i += 2) {
            if (saved.get(i) == o) {
                return;
            }
        }
        saved.add(o);
        saved.add(swap(o, null));
    }

    public void undo() {
        for (int i = saved.size() - 2; i >= 0; i -= 2) {
            saved.set(i + 1, swap(saved.get(i), (Object[]) saved.get(i + 1)));
            if (saved.get(i) instanceof Note) {
                ((Note) saved.get(i)).setSelected(false);
            }
        }
    }

    public void redo() { undo(); }

    /** A fresh copy of this command to run, with nothing saved yet. */
    ScoreCommand copy() {
        try {
            ScoreCommand c = (ScoreCommand) clone();
            c.saved = new Vector();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers o's fields (copies of arrays, elements of vectors); puts in put's when not null. */
    private static Object[] swap(Object o, Object[] put) {
        if (o instanceof Vector) {
            Vector v = (Vector) o;
            Object[] now = v.toArray();
            if (put != null) {
                v.removeAllElements();
                v.addAll(Arrays.asList(put));
            }
            return now;
        }
        Vector now = new Vector();
        try {
            for (Class c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    f.setAccessible(true);
                    Object v = f.get(o), p = put == null ? null : put[now.size()];
                    if (v instanceof Vector) {
                        now.add(swap(v, (Object[]) p));
                        continue;
                    }
                    now.add(v instanceof double[] ? ((double[]) v).clone() : v);
                    if (put != null) {
                        f.set(o, p);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return now.toArray();
    }
}
