/*
 * Stand-in for the Google Play APK expansion zip library's APKExpansionSupport, which can't be had
 * here: only the members this project calls.
 */
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {
    /**
     * One view of the expansion files that exist, a later file's entries over an earlier one's
     */
    public static ZipResourceFile getResourceZipFile(String[] expansionFiles) throws IOException {
        ZipResourceFile apkExpansionFile = null;
        for (String expansionFilePath : expansionFiles) {
            if (!new File(expansionFilePath).exists()) {
                continue;
            }
            if (apkExpansionFile == null) {
                apkExpansionFile = new ZipResourceFile(expansionFilePath);
            } else {
                apkExpansionFile.addPatchFile(expansionFilePath);
            }
        }
        return apkExpansionFile;
    }
}
