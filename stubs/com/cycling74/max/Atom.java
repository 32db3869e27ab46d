// Stand-in for Max: com.cycling74.max.Atom from Max's mxj Java API, only what this project uses.
package com.cycling74.max;

/**
 * One Max atom: an int, a float or a symbol (String). A double becomes a float atom and a
 * boolean an int atom (1 or 0), as in Max. Atoms are immutable.
 */
public final class Atom {
    private static final int INT = 0, FLOAT = 1, STRING = 2;

    /**
     * One final class holding a kind tag, where mxj's Atom is an abstract class with one subclass
     * for each kind.
     */
    private final int kind;
    private final int i;
    private final float f;
    private final String s;

    private Atom(int kind, int i, float f, String s) {
        this.kind = kind;
        this.i = i;
        this.f = f;
        this.s = s;
    }

    public static Atom newAtom(int value) { return new Atom(INT, value, 0f, null); }
    public static Atom newAtom(float value) { return new Atom(FLOAT, 0, value, null); }
    public static Atom newAtom(double value) { return newAtom((float) value); }
    public static Atom newAtom(boolean value) { return newAtom(value ? 1 : 0); }
    public static Atom newAtom(String value) { return new Atom(STRING, 0, 0f, value); }

    /** One float atom for each element. */
    public static Atom[] newAtom(float[] values) {
        Atom[] atoms = new Atom[values.length];
        for (int k = 0; k < values.length; k++) {
            atoms[k] = newAtom(values[k]);
        }
        return atoms;
    }

    public boolean isInt() { return kind == INT; }
    public boolean isFloat() { return kind == FLOAT; }
    public boolean isString() { return kind == STRING; }

    /** The value of an int atom; other atoms throw UnsupportedOperationException. */
    public int getInt() {
        if (kind != INT) throw new UnsupportedOperationException("not an int atom: " + this);
        return i;
    }

    /** The value of a float atom; other atoms throw UnsupportedOperationException. */
    public float getFloat() {
        if (kind != FLOAT) throw new UnsupportedOperationException("not a float atom: " + this);
        return f;
    }

    /** The value of a symbol atom; other atoms throw UnsupportedOperationException. */
    public String getString() {
        if (kind != STRING) throw new UnsupportedOperationException("not a symbol atom: " + this);
        return s;
    }

    /** An int atom's value, a float atom's value truncated, 0 for a symbol. */
    public int toInt() {
        return kind == INT ? i : kind == FLOAT ? (int) f : 0;
    }

    /** Non-zero for a number; for a symbol, whether it is "true" (any case). */
    public boolean toBoolean() {
        return kind == INT ? i != 0 : kind == FLOAT ? f != 0f : "true".equalsIgnoreCase(s);
    }

    /** The value as text: "3", "4.5", or the symbol itself. */
    public String toString() {
        return kind == INT ? String.valueOf(i) : kind == FLOAT ? String.valueOf(f) : String.valueOf(s);
    }

    public boolean equals(Object o) {
        if (!(o instanceof Atom)) return false;
        Atom a = (Atom) o;
        return kind == a.kind && i == a.i && Float.compare(f, a.f) == 0
                && (s == null ? a.s == null : s.equals(a.s));
    }

    public int hashCode() {
        return kind == INT ? i : kind == FLOAT ? Float.floatToIntBits(f) : String.valueOf(s).hashCode();
    }
}
