// Replaces com.file.zip's ZipFile, which reads entry names in a given encoding: hands on to Ant's
// org.apache.tools.zip.
package com.file.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Wraps each of Ant's entries when listing them; getInputStream reads through the wrapped Ant
 * entry.
 */
public class ZipFile {
    private final org.apache.tools.zip.ZipFile zip;

    public ZipFile(String name, String encoding) throws IOException {
        zip = new org.apache.tools.zip.ZipFile(name, encoding);
    }

    public Enumeration<ZipEntry> getEntries() {
        Vector<ZipEntry> entries = new Vector<ZipEntry>();
        Enumeration<org.apache.tools.zip.ZipEntry> all = zip.getEntries();
        while (all.hasMoreElements()) {
            entries.add(new ZipEntry(all.nextElement()));
        }
        return entries.elements();
    }

    public InputStream getInputStream(ZipEntry entry) throws IOException {
        return zip.getInputStream(entry.entry);
    }

    public void close() throws IOException {
        zip.close();
    }
}
