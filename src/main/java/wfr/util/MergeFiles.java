package wfr.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Joins script files into one bundle, so a page loads one file instead of many.
 */
public class MergeFiles {

    /**
     * Writes the files named in <code>files</code> (paths relative to <code>dir</code>),
     * one after another, into the file <code>dir + type</code>.
     */
    public static void merge(String dir, List files, String type) throws Exception {
        File target = new File(dir + type);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            for (Object name : files) {
                InputStream in = new FileInputStream(new File(dir + name));
                try {
                    int read;
                    while ((read = in.read(buffer)) >= 0) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
                out.write('\n');
            }
        } finally {
            out.close();
        }
    }
}
