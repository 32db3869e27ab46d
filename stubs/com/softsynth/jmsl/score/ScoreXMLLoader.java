// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.score;

import com.softsynth.jmsl.DimensionNameSpace;
import com.softsynth.jmsl.Instrument;
import com.softsynth.jmsl.util.JMSLClassLoader;
import java.beans.PropertyDescriptor;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** Reads a score written by Score.writeXML (the format of ScoreXML). */
public class ScoreXMLLoader {
    private ScoreCanvas canvas;

    public void setMaxScoreCanvas(ScoreCanvas c) { canvas = c; }

    /** Reads the file in the platform's charset, the one Score.writeXML's PrintWriter wrote it in. */
    public Score loadXML(String fileName) throws IOException {
        Reader in = new FileReader(fileName);
        try {
            return readScore(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(in))
                    .getDocumentElement());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(fileName + ": " + e, e);
        } finally {
            in.close();
        }
    }

    private Score readScore(Element e) throws Exception {
        Score s = new Score(Integer.parseInt(e.getAttribute("staves")), Integer.parseInt(e.getAttribute("width")),
                Integer.parseInt(e.getAttribute("height")), e.getAttribute("name"), canvas);
        s.setScoreSubtitle(e.getAttribute("subtitle"));
        s.setComposer(e.getAttribute("composer"));
        s.setCopyright(e.getAttribute("copyright"));
        StringTokenizer hidden = new StringTokenizer(e.getAttribute("ledgerLinesHidden"));
        while (hidden.hasMoreTokens()) {
            s.ledgerLinesHidden.add(Integer.valueOf(hidden.nextToken()));
        }
        setFields(e, s);
        for (Element c : children(e, null)) {
            if (c.getTagName().equals("orchestra")) {
                Orchestra orchestra = new Orchestra();
                for (Element i : children(c, "instrument")) {
                    Instrument ins = (Instrument) readBean(i);
                    DimensionNameSpace d = new DimensionNameSpace();
                    int k = 0;
                    for (Element dim : children(i, "dimension")) {
                        d.setDimensionName(k, dim.getAttribute("name"));
                        d.setLimits(k, Double.parseDouble(dim.getAttribute("low")), Double.parseDouble(dim.getAttribute("high")));
                        d.setDefault(k++, Double.parseDouble(dim.getAttribute("default")));
                    }
                    ins.setDimensionNameSpace(d);
                    orchestra.addInstrument(ins);
                }
                s.setOrchestra(orchestra);
            } else if (c.getTagName().equals("bean")) {
                s.addUserBean(readBean(c));
            } else if (c.getTagName().equals("measure")) {
                readMeasure(c, s.addMeasure(Integer.parseInt(c.getAttribute("numerator")),
                        Integer.parseInt(c.getAttribute("denominator"))));
            }
        }
        return s;
    }

    /** Reads a measure; each staff plays the orchestra's instrument at the index saved for it. */
    private void readMeasure(Element e, Measure m) throws Exception {
        m.setTempo(Double.parseDouble(e.getAttribute("tempo")));
        setFields(e, m);
        m.userBeans.addAll(beans(e));
        int k = 0;
        for (Element se : children(e, "staff")) {
            Staff staff = m.getStaff(k++);
            staff.setClef(Clef.forName(se.getAttribute("clef")));
            KeySignature key = new KeySignature();
            key.setKeySignatureType(Integer.parseInt(se.getAttribute("keyType")));
            key.setNumAccidentals(Integer.parseInt(se.getAttribute("accidentals")));
            staff.setKeySignature(key);
            setFields(se, staff);
            m.getScore().giveInstrument(staff);
            staff.userBeans.addAll(beans(se));
            for (Element te : children(se, "track")) {
                Track track = staff.getTrack(Integer.parseInt(te.getAttribute("index")));
                for (Element ne : children(te, "note")) {
                    track.addNote(readNote(ne));
                }
            }
        }
    }

    private Note readNote(Element e) throws Exception {
        StringTokenizer t = new StringTokenizer(e.getAttribute("data"));
        double[] data = new double[t.countTokens()];
        for (int i = 0; i < data.length; i++) {
            data[i] = Double.parseDouble(t.nextToken());
        }
        Note n = new Note(data);
        setFields(e, n);
        t = new StringTokenizer(e.getAttribute("marks"));
        while (t.hasMoreTokens()) {
            n.addMark(Integer.parseInt(t.nextToken()));
        }
        for (Element c : children(e, "interval")) {
            Note i = readNote(c);
            i.handle = n;
            n.intervals.add(i);
        }
        for (Element c : children(e, "grace")) {
            n.graceNotes.add(readNote(c));
        }
        n.userBeans.addAll(beans(e));
        return n;
    }

    private Vector beans(Element e) throws Exception {
        Vector v = new Vector();
        for (Element c : children(e, "bean")) {
            v.add(readBean(c));
        }
        return v;
    }

    /** An object of the element's class, made with its no-argument constructor, with its simple bean properties set. */
    private Object readBean(Element e) throws Exception {
        Object bean = JMSLClassLoader.load(e.getAttribute("class")).newInstance();
        PropertyDescriptor[] p = ScoreXML.properties(bean.getClass());
        for (int i = 0; i < p.length; i++) {
            if (e.hasAttribute(p[i].getName())) {
                p[i].getWriteMethod().invoke(bean, ScoreXML.value(p[i].getPropertyType(), e.getAttribute(p[i].getName())));
            }
        }
        return bean;
    }

    private static void setFields(Element e, Object o) throws IllegalAccessException {
        Field[] f = ScoreXML.fields(o.getClass());
        for (int i = 0; i < f.length; i++) {
            if (e.hasAttribute(f[i].getName())) {
                f[i].set(o, ScoreXML.value(f[i].getType(), e.getAttribute(f[i].getName())));
            }
        }
    }

    /** The child elements of e with this tag name (any, when null). */
    private static Vector<Element> children(Element e, String tag) {
        Vector<Element> v = new Vector<Element>();
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element && (tag == null || ((Element) c).getTagName().equals(tag))) {
                v.add((Element) c);
            }
        }
        return v;
    }
}
