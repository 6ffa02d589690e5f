// Replaces the com.jieya.cn unrar helper: hands on to junrar.
package com.jieya.cn;

import com.github.junrar.Junrar;
import com.github.junrar.exception.RarException;

import java.io.File;
import java.io.IOException;

public class RarExtractor {

    /**
     * Extracts every entry of the archive into destDir, which is created when missing.
     */
    public void extract(String archivePath, String destDir) throws IOException, RarException {
        new File(destDir).mkdirs();
        Junrar.extract(archivePath, destDir);
    }
}
