/*
 * Stand-in for the Google Play APK expansion zip library's ZipResourceFile, which can't be had
 * here: the expansion zip files opened, the last added first.
 */
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.util.LinkedList;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final LinkedList<ZipFile> zipFiles = new LinkedList<ZipFile>();

    public ZipResourceFile(String zipFileName) throws IOException {
        addPatchFile(zipFileName);
    }

    void addPatchFile(String zipFileName) throws IOException {
        // Only opens it; the library also indexes its entries.
        zipFiles.addFirst(new ZipFile(zipFileName));
    }
}
