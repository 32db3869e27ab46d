// Stand-in for Max: the host program's part in running an mxj object (create it, send it messages,
// show what it posts and sends out of its outlets). Not part of Max's Java API.
package com.cycling74.max;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Does what Max does for "mxj ClassName" in a patch. Usage:
 * <pre>java -cp ... com.cycling74.max.MaxHost com.qualalor.max.MaxScore &lt; messages.txt</pre>
 * Each input line is one message: a selector then atoms separated by spaces. A number is an int
 * atom (3) or a float atom (2.5, 1e3); anything else is a symbol; a part in double quotes may hold
 * spaces, may be empty ("") and is never a number ("3"); inside quotes \" and \\ stand for " and \.
 * The message calls the object's public method of that name taking as many parameters as there are
 * atoms (int, float, double, boolean, String), or else one taking a single Atom[].
 * Output lines: "post: text", "outlet N: atoms", "error: ..." (stack traces go to stderr).
 */
public class MaxHost {

    /** A message the object cannot take, or a line that is not a message. */
    public static class MessageException extends Exception {
        private static final long serialVersionUID = 1L;

        public MessageException(String message) {
            super(message);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java com.cycling74.max.MaxHost <mxj class name>  (messages on stdin)");
            System.exit(2);
        }
        MaxObject.listener = printer(System.out);
        Object obj;
        try {
            obj = create(args[0]);
        } catch (Throwable t) {
            if (t instanceof MessageException) {
                System.out.println("error: " + t.getMessage());
            } else {
                System.out.println("error: cannot create " + args[0] + ": " + t);
                t.printStackTrace();
            }
            System.exit(1);
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String error = run(obj, line, System.err);
            if (error != null) {
                System.out.println("error: " + error);
            }
        }
        System.out.flush();
        System.exit(0);   // as Max quitting: other threads the object started end here
    }

    /** Creates the object as mxj does, with its no-argument constructor; throws what that throws. */
    public static Object create(String className) throws Throwable {
        Class<?> c = Class.forName(className);
        if (!MaxObject.class.isAssignableFrom(c)) {
            throw new MessageException(className + " is not a " + MaxObject.class.getName());
        }
        java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
        k.setAccessible(true);
        try {
            return k.newInstance();
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Sends one message line to obj; returns null, or the error text (the host prints it after "error: "). */
    public static String send(Object obj, String line) {
        return run(obj, line, null);
    }

    private static String run(Object obj, String line, PrintStream trace) {
        Atom[] msg;
        try {
            msg = parse(line);
        } catch (MessageException e) {
            return e.getMessage();
        }
        if (msg.length == 0) {
            return null;
        }
        try {
            call(obj, msg);
            return null;
        } catch (MessageException e) {
            return e.getMessage();
        } catch (Throwable t) {
            if (trace != null) {
                t.printStackTrace(trace);
            }
            return msg[0] + ": " + t;
        }
    }

    /**
     * Calls the method named by msg[0] with the other atoms. Throws MessageException if there is
     * no such method or none can take these atoms, or whatever the method itself threw.
     */
    public static Object call(Object obj, Atom[] msg) throws Throwable {
        // Max routes a message that starts with a number to the object's inlet(int), inlet(float)
        // or list(Atom[]) method; this host rejects such a message with a MessageException
        // instead.
        if (msg.length == 0 || !msg[0].isString()) {
            throw new MessageException("a message begins with a symbol: " + format(msg));
        }
        String name = msg[0].getString();
        Atom[] args = Arrays.copyOfRange(msg, 1, msg.length);
        List<Method> named = new ArrayList<Method>();
        for (Method m : obj.getClass().getMethods()) {
            Class<?> d = m.getDeclaringClass();
            if (m.getName().equals(name) && d != Object.class && d != MaxObject.class
                    && !Modifier.isStatic(m.getModifiers())) {
                named.add(m);
            }
        }
        // mxj hands a message that matches no method to the object's anything(String, Atom[])
        // method; this host reports an error here and never falls back to anything.
        if (named.isEmpty()) {
            throw new MessageException(obj.getClass().getSimpleName() + ": doesn't understand \"" + name + "\"");
        }
        named.sort(Comparator.comparing(Method::toString));   // getMethods() has no fixed order
        // First a form whose parameters take the atoms as they are, then one taking Atom[], then
        // one taking them with a float truncated to an int or a number as a String.
        for (int pass = 0; pass < 3; pass++) {
            for (Method m : named) {
                Class<?>[] p = m.getParameterTypes();
                Object[] values = pass == 1
                        ? (p.length == 1 && p[0] == Atom[].class ? new Object[] { args } : null)
                        : convert(p, args, pass == 2);
                if (values != null) {
                    return invoke(obj, m, values);
                }
            }
        }
        StringBuilder forms = new StringBuilder();
        for (Method m : named) {
            forms.append(forms.length() == 0 ? "" : ", ").append(name).append('(');
            Class<?>[] p = m.getParameterTypes();
            for (int k = 0; k < p.length; k++) {
                forms.append(k == 0 ? "" : ", ").append(p[k].getSimpleName());
            }
            forms.append(')');
        }
        throw new MessageException(name + ": " + forms + " cannot take (" + format(args) + ")");
    }

    private static Object invoke(Object obj, Method m, Object[] values) throws Throwable {
        m.setAccessible(true);   // the class itself may not be public
        try {
            return m.invoke(obj, values);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** The parameter values for these atoms, or null if they do not fit (lenient: float to int, number to String). */
    private static Object[] convert(Class<?>[] types, Atom[] args, boolean lenient) {
        if (types.length != args.length) {
            return null;
        }
        Object[] values = new Object[args.length];
        for (int k = 0; k < args.length; k++) {
            Atom a = args[k];
            Class<?> t = types[k];
            Object v = null;
            if (t == int.class) {
                v = a.isInt() ? (Object) a.getInt() : lenient && a.isFloat() ? (Object) a.toInt() : null;
            } else if (t == float.class) {
                v = a.isInt() ? (Object) (float) a.getInt() : a.isFloat() ? (Object) a.getFloat() : null;
            } else if (t == double.class) {
                v = a.isInt() ? (Object) (double) a.getInt() : a.isFloat() ? (Object) (double) a.getFloat() : null;
            } else if (t == boolean.class) {
                if (a.isInt()) {
                    v = a.getInt() != 0;
                } else if (a.isString() && (a.getString().equals("true") || a.getString().equals("false"))) {
                    v = a.getString().equals("true");
                }
            } else if (t == String.class) {
                v = a.isString() ? a.getString() : lenient ? a.toString() : null;
            }
            if (v == null) {
                return null;
            }
            values[k] = v;
        }
        return values;
    }

    /** Splits one message line into atoms (see the class comment). */
    public static Atom[] parse(String line) throws MessageException {
        List<Atom> atoms = new ArrayList<Atom>();
        int n = line.length();
        int k = 0;
        while (true) {
            while (k < n && Character.isWhitespace(line.charAt(k))) k++;
            if (k == n) break;
            StringBuilder tok = new StringBuilder();
            boolean quoted = false, inQuotes = false;
            for (; k < n && (inQuotes || !Character.isWhitespace(line.charAt(k))); k++) {
                char c = line.charAt(k);
                if (c == '"') {
                    inQuotes = !inQuotes;
                    quoted = true;
                } else if (inQuotes && c == '\\' && k + 1 < n && (line.charAt(k + 1) == '"' || line.charAt(k + 1) == '\\')) {
                    tok.append(line.charAt(++k));
                } else {
                    tok.append(c);
                }
            }
            if (inQuotes) {
                throw new MessageException("unclosed quote: " + line);
            }
            String s = tok.toString();
            atoms.add(quoted ? Atom.newAtom(s) : atomOf(s));
        }
        return atoms.toArray(new Atom[0]);
    }

    private static Atom atomOf(String s) {
        if (s.matches("[+-]?\\d+")) {
            try {
                return Atom.newAtom(Integer.parseInt(s));
            } catch (NumberFormatException tooBig) {
                return Atom.newAtom(Float.parseFloat(s));
            }
        }
        if (s.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")) {
            return Atom.newAtom(Float.parseFloat(s));
        }
        return Atom.newAtom(s);
    }

    /** Atoms as the host prints them, separated by spaces; a symbol is quoted where parse would misread it. */
    public static String format(Atom[] atoms) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < atoms.length; k++) {
            if (k > 0) b.append(' ');
            Atom a = atoms[k];
            String s = String.valueOf(a);
            if (a != null && a.isString() && a.getString() != null
                    && (s.isEmpty() || s.matches(".*[\\s\"\\\\].*") || !atomOf(s).isString())) {
                s = '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
            }
            b.append(s);
        }
        return b.toString();
    }

    /** A listener printing "post: text" and "outlet N: atoms" lines to out. */
    public static MaxObject.Listener printer(final PrintStream out) {
        return new MaxObject.Listener() {
            public void post(String text) {
                out.println("post: " + text);
            }

            public void outlet(int outlet, Atom[] atoms) {
                out.println("outlet " + outlet + ":" + (atoms.length == 0 ? "" : " " + format(atoms)));
            }
        };
    }
}
