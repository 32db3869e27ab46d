// Stand-in for the score library: only what MaxScore and its helper classes call.
package com.softsynth.jmsl.util.classbrowser;

import com.softsynth.jmsl.util.JMSLClassLoader;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Walks search paths (folders, searched through all their subfolders, or jars; an empty path is
 * the working folder) and hands the name of each class found to its listeners. The folder or jar
 * a class was found in is added to JMSLClassLoader's paths.
 */
public class ClassBrowser {
    private final Vector paths = new Vector();
    private final Vector listeners = new Vector();

    public void addSearchPath(String path) { paths.add(path); }

    public void addClassListener(ClassListener l) { listeners.add(l); }

    public void browse() throws IOException {
        for (int i = 0; i < paths.size(); i++) {
            File path = new File((String) paths.get(i)).getAbsoluteFile();
            if (path.isDirectory()) {
                browseFolder(path);
            } else {
                JarFile jar = new JarFile(path);
                try {
                    JMSLClassLoader.addPath(path);
                    for (Enumeration e = jar.entries(); e.hasMoreElements();) {
                        String name = ((JarEntry) e.nextElement()).getName();
                        if (name.endsWith(".class")) {
                            found(name.substring(0, name.length() - 6).replace('/', '.'));
                        }
                    }
                } finally {
                    jar.close();
                }
            }
        }
    }

    private void browseFolder(File folder) {
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String path = files[i].getPath();
            if (files[i].isDirectory()) {
                browseFolder(files[i]);
            } else if (path.endsWith(".class")) {
                // The class's own name tells where its package folders begin.
                String name;
                try {
                    name = className(files[i]);
                } catch (IOException e) {
                    continue;   // not a whole class file: no class
                }
                String tail = File.separator + name.replace('.', File.separatorChar) + ".class";
                if (path.endsWith(tail)) {
                    JMSLClassLoader.addPath(new File(path.substring(0, path.length() - tail.length())));
                    found(name);
                }
            }
        }
    }

    private void found(String className) {
        for (int i = 0; i < listeners.size(); i++) {
            ((ClassListener) listeners.get(i)).classFound(className);
        }
    }

    /** The name a class file gives its class (the file format's this_class entry). */
    private static String className(File f) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
        try {
            in.skipBytes(8);
            int n = in.readUnsignedShort();
            String[] utf = new String[n];
            int[] classes = new int[n];
            for (int i = 1; i < n; i++) {
                int tag = in.readUnsignedByte();
                if (tag == 1) {
                    utf[i] = in.readUTF();
                } else if (tag == 7) {
                    classes[i] = in.readUnsignedShort();
                } else if (tag == 5 || tag == 6) {
                    in.skipBytes(8);
                    i++;
                } else {
                    in.skipBytes(tag == 15 ? 3 : tag == 8 || tag == 16 || tag == 19 || tag == 20 ? 2 : 4);
                }
            }
            in.skipBytes(2);
            return utf[classes[in.readUnsignedShort()]].replace('/', '.');
        } finally {
            in.close();
        }
    }
}
