// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import com.softsynth.jmsl.DimensionNameSpace;
import com.softsynth.jmsl.Instrument;
import java.awt.Color;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Vector;

/**
 * The stand-in's own plain XML format for scores, measures, staves and notes: one element a line,
 * the simple public fields of each part as attributes, user beans and instruments by class name
 * with their simple bean properties. ScoreXMLLoader reads it back.
 */
public class ScoreXML {

    // ---- writing ----

    public static void writeScore(PrintWriter pw, Score s) {
        pw.println("<score" + attr("name", s.getName()) + attr("subtitle", s.getSubtitle())
                + attr("composer", s.getComposer()) + attr("copyright", s.getCopyright())
                + attr("width", s.getLayoutWidth()) + attr("height", s.getLayoutHeight())
                + attr("staves", s.getNumStaves()) + attr("ledgerLinesHidden", list(s.ledgerLinesHidden)) + fields(s) + ">");
        Orchestra o = s.getOrchestra();
        if (o != null) {
            pw.println("<orchestra>");
            for (int i = 0; i < o.size(); i++) {
                Instrument ins = o.getInstrument(i);
                DimensionNameSpace d = ins.getDimensionNameSpace();
                pw.println("<instrument" + properties(ins) + ">");
                for (int k = 0; k < d.dimension(); k++) {
                    pw.println("<dimension" + attr("name", d.getDimensionName(k)) + attr("low", d.getLowLimit(k))
                            + attr("high", d.getHighLimit(k)) + attr("default", d.getDefault(k)) + "/>");
                }
                pw.println("</instrument>");
            }
            pw.println("</orchestra>");
        }
        writeBeans(pw, s.getUserBeans());
        for (int i = 0; i < s.size(); i++) {
            writeMeasure(pw, s.getMeasure(i));
        }
        pw.println("</score>");
    }

    public static void writeMeasure(PrintWriter pw, Measure m) {
        openMeasure(pw, m);
        writeBeans(pw, m.getUserBeans());
        for (int s = 0; s < m.size(); s++) {
            Staff staff = m.getStaff(s);
            openStaff(pw, staff);
            writeBeans(pw, staff.getUserBeans());
            for (int t = 0; t < staff.size(); t++) {
                Track track = staff.getTrack(t);
                if (track.size() > 0) {
                    pw.println("<track" + attr("index", t) + ">");
                    for (int n = 0; n < track.size(); n++) {
                        writeNote(pw, track.getNote(n), true);
                    }
                    pw.println("</track>");
                }
            }
            closeStaff(pw);
        }
        closeMeasure(pw);
    }

    public static void openMeasure(PrintWriter pw, Measure m) {
        pw.println("<measure" + attr("numerator", m.getTimeSig().getNumerator())
                + attr("denominator", m.getTimeSig().getDenominator()) + attr("tempo", m.getTempo().getTempo()) + fields(m) + ">");
    }

    public static void closeMeasure(PrintWriter pw) { pw.println("</measure>"); }

    public static void openStaff(PrintWriter pw, Staff s) {
        pw.println("<staff" + attr("clef", s.getClef().getName()) + attr("keyType", s.getKeySignature().getKeySignatureType())
                + attr("accidentals", s.getKeySignature().getNumAccidentals()) + fields(s) + ">");
    }

    public static void closeStaff(PrintWriter pw) { pw.println("</staff>"); }

    /** A note, interval or grace note; with children true its intervals and grace notes too. */
    public static void writeNote(PrintWriter pw, Note n, boolean children) {
        String tag = n.isInterval() ? "interval" : "note";
        writeNote(pw, n, tag, children);
    }

    private static void writeNote(PrintWriter pw, Note n, String tag, boolean children) {
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < n.data.length; i++) {
            data.append(i == 0 ? "" : " ").append(n.data[i]);
        }
        pw.println("<" + tag + attr("data", data) + attr("marks", list(n.marks)) + fields(n) + ">");
        for (int i = 0; children && i < n.intervals.size(); i++) {
            writeNote(pw, (Note) n.intervals.get(i), "interval", true);
        }
        for (int i = 0; children && i < n.graceNotes.size(); i++) {
            writeNote(pw, (Note) n.graceNotes.get(i), "grace", true);
        }
        writeBeans(pw, n.getUserBeans());
        pw.println("</" + tag + ">");
    }

    private static void writeBeans(PrintWriter pw, Vector beans) {
        for (int i = 0; i < beans.size(); i++) {
            pw.println("<bean" + properties(beans.get(i)) + "></bean>");
        }
    }

    private static String list(Vector v) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < v.size(); i++) {
            b.append(i == 0 ? "" : " ").append(v.get(i));
        }
        return b.toString();
    }

    /** name="value", or nothing for a null value. */
    private static String attr(String name, Object value) {
        if (value == null) {
            return "";
        }
        String v = value instanceof Color ? "#" + Integer.toHexString(((Color) value).getRGB() & 0xffffff) : String.valueOf(value);
        return " " + name + "=\"" + v.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\n", "&#10;").replace("\r", "&#13;").replace("\t", "&#9;") + "\"";
    }

    /** The simple public fields of o as attributes. */
    private static String fields(Object o) {
        StringBuilder b = new StringBuilder();
        Field[] f = fields(o.getClass());
        for (int i = 0; i < f.length; i++) {
            try {
                b.append(attr(f[i].getName(), f[i].get(o)));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return b.toString();
    }

    /** The class name and simple bean properties of o as attributes. */
    private static String properties(Object o) {
        StringBuilder b = new StringBuilder(attr("class", o.getClass().getName()));
        PropertyDescriptor[] p = properties(o.getClass());
        for (int i = 0; i < p.length; i++) {
            try {
                b.append(attr(p[i].getName(), p[i].getReadMethod().invoke(o)));
            } catch (Exception e) {
                // a property that cannot be read is not written
            }
        }
        return b.toString();
    }

    // ---- what is written, and reading values back ----

    static boolean simple(Class t) {
        return t.isPrimitive() || t == String.class || t == Color.class || t == Boolean.class || t == Integer.class
                || t == Long.class || t == Float.class || t == Double.class;
    }

    /** Public fields of simple type that are neither static, final nor transient. */
    static Field[] fields(Class c) {
        Vector v = new Vector();
        Field[] all = c.getFields();
        for (int i = 0; i < all.length; i++) {
            int m = all[i].getModifiers();
            if (simple(all[i].getType()) && (m & (Modifier.STATIC | Modifier.FINAL | Modifier.TRANSIENT)) == 0) {
                v.add(all[i]);
            }
        }
        return (Field[]) v.toArray(new Field[0]);
    }

    /** Bean properties of simple type with both a getter and a setter. */
    static PropertyDescriptor[] properties(Class c) {
        Vector v = new Vector();
        try {
            PropertyDescriptor[] all = Introspector.getBeanInfo(c).getPropertyDescriptors();
            for (int i = 0; i < all.length; i++) {
                if (all[i].getReadMethod() != null && all[i].getWriteMethod() != null && simple(all[i].getPropertyType())) {
                    v.add(all[i]);
                }
            }
        } catch (java.beans.IntrospectionException e) {
            throw new IllegalStateException(e);
        }
        return (PropertyDescriptor[]) v.toArray(new PropertyDescriptor[0]);
    }

    /** The value of type t that attr wrote as s. */
    static Object value(Class t, String s) {
        if (t == String.class) return s;
        if (t == Color.class) return Color.decode(s);
        if (t == boolean.class || t == Boolean.class) return Boolean.valueOf(s);
        if (t == int.class || t == Integer.class) return Integer.valueOf(s);
        if (t == long.class || t == Long.class) return Long.valueOf(s);
        if (t == float.class || t == Float.class) return Float.valueOf(s);
        return Double.valueOf(s);
    }
}
