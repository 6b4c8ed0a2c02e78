/*
 * Locates and checks the app's two expansion files, a main and a patch, whose version codes and
 * expected sizes come from integer resources and are cached once in a static array shared by all
 * instances. Methods that take an obbPath build the file path under that directory and compare the
 * real file length with the expected size. The variants without arguments ask the downloader
 * library's Helpers about its own default location instead. getAPKExpansionZipFile hands the main
 * and patch paths, in that order, to the inherited zip-resource support.
 */
package au.com.dalvetra.wiki.offline.data;

import android.content.Context;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;

public class APKExtension extends APKExpansionSupport {
    private Context context;
    /**
     * Index 0 always holds the main file and index 1 the patch, and every lookup below relies on
     * that order.
     */
    private static XAPKFile[] xAPKS = null;

    public APKExtension(Context context) {
        this.context = context;
        loadXApkInfo();
    }

    private void loadXApkInfo() {
        // Filled only on the first construction, so later instances reuse the values read through
        // the first Context.
        if(xAPKS == null) {
            xAPKS = new XAPKFile[2];
            xAPKS[0] = new XAPKFile(
                    true,
                    context.getResources().getInteger(R.integer.expansion_code_main),
                    context.getResources().getInteger(R.integer.expansion_size_main));

            xAPKS[1] = new XAPKFile(
                    false,
                    context.getResources().getInteger(R.integer.expansion_code_patch),
                    context.getResources().getInteger(R.integer.expansion_size_patch));
        }
    }

    /**
     * Both files must pass, though a missing patch can still pass; see the private overload.
     */
    public boolean expansionFilesDelivered(String obbPath) {
        return expansionFileDelivered(obbPath, true) && expansionFileDelivered(obbPath, false);
    }

    public boolean expansionFilesDelivered() {
        boolean result = false;
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(context, xf.mIsMain, xf.mFileVersion);
            // Returns false at the first file the library reports as absent or of the wrong size.
            if (!Helpers.doesFileExist(context, fileName, xf.mFileSize, false)) {
                return result;
            }
        }

        result = true;
        return result;
    }

    public String getMainExpansionFileName() {
        XAPKFile xf = xAPKS[0];
        return Helpers.getExpansionAPKFileName(context, xf.mIsMain, xf.mFileVersion);
    }

    public String getPatchExpansionFileName() {
        XAPKFile xf = xAPKS[1];
        return Helpers.getExpansionAPKFileName(context, xf.mIsMain, xf.mFileVersion);
    }

    public boolean patchExpansionFileExists(String obbPath) {
        return new File(getAPKFile(obbPath, false)).exists();
    }

    public boolean mainExpansionFileExists(String obbPath) {
        return new File(getAPKFile(obbPath, true)).exists();
    }

    private boolean expansionFileDelivered(String obbPath, boolean isMain) {
        boolean ret = true;
        XAPKFile xf ;
        if (isMain) {
            xf = xAPKS[0];
        } else {
            xf = xAPKS[1];
        }

        String fileName = getAPKFile(obbPath, isMain);

        File f = new File(fileName);

        // An existing file passes only when its length equals the expected size exactly, so a
        // 1000-byte file fails against an expected 1024.
        if (f.exists()) {
            long size = f.length();
            if (size != xf.mFileSize) {
                ret = false;
            }
        }
        else {
            // a missing file only counts as delivered when none is expected
            if (xf.mFileSize == 0L) {
                ret = true;
            } else {
                ret = false;
            }
        }

        return ret;
    }

    public boolean patchExpansionFileExists() {
        return expansionFileDelivered(false);
    }

    public boolean mainExpansionFileExists() {
        return expansionFileDelivered(true);
    }

    public boolean expansionFileDelivered(boolean isMain) {
        XAPKFile xf ;
        if (isMain) {
            xf = xAPKS[0];
        } else {
            xf = xAPKS[1];
        }

        String fileName = Helpers.getExpansionAPKFileName(context, xf.mIsMain, xf.mFileVersion);
        return Helpers.doesFileExist(context, fileName, xf.mFileSize, false);
    }

    public String getAPKFile(String obbPath, boolean isMain) {
        XAPKFile file;
        if (isMain) {
            file = xAPKS[0];
        } else {
            file = xAPKS[1];
        }

        // The result is the given directory, the platform separator, then the library's expansion
        // file name for this entry's main/patch flag and version.
        return obbPath + File.separator
                + Helpers.getExpansionAPKFileName(context, file.mIsMain, file.mFileVersion);
    }

    public String[] getAPKExpansionFiles(String obbPath) {
        String[] files = {getAPKFile(obbPath, true), getAPKFile(obbPath, false)};
        return files;
    }

    public ZipResourceFile getAPKExpansionZipFile(String obbPath) throws IOException {
        // Main comes first and the patch second in the array passed on.
        return getResourceZipFile(getAPKExpansionFiles(obbPath));
    }

    /**
     * Immutable description of one expansion file: whether it is the main one, its version code
     * and its expected byte size.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }
}
