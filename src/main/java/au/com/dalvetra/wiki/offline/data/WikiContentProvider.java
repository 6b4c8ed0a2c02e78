package au.com.dalvetra.wiki.offline.data;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import au.com.dalvetra.android.AndroidSettings;
import au.com.dalvetra.android.AndroidUtils;
import au.com.dalvetra.wiki.db.WikiDataSource;
import au.com.dalvetra.wiki.db.WikiSQLiteHelperAndroid;

import java.io.File;

public class WikiContentProvider extends ContentProvider {
    private static final String LOG_TAG = "WikiContentProvider";
    public static final String PROVIDER_NAME = "au.com.dalvetra.wiki.offline.provider";
    public static final String URI_PATH_ARTICLE_ID = "articles/";
    public static final String URI_PATH_ARTICLE_NUMBER = "articles/count";
    public static final String URI_PATH_MATH_EQUATION_ID = "math/";
    public static final String URI_PATH_IF_REDIECT_ID = "ifredirect/";

    /**
     * Match codes returned by the UriMatcher; getType and query switch on them.
     */
    public static final int QUERY_ARTICLE_ID = 1;
    public static final int QUERY_ARTICLE_NUMBER = 2;
    public static final int QUERY_MATH_EQUATION_ID = 3;
    public static final int QUERY_IF_REDIRECT_ID = 4;

    /**
     * Built from app_lang and app_part, so language "en" with part 1 gives
     * "au.com.dalvetra.wiki.offline.provider.en1".
     */
    private static String authority = null;
    /**
     * Static, and rebuilt on every onCreate from the current authority.
     */
    private static UriMatcher matcher = null;

    private boolean dataFileReady;
    private WikiDataSource dataSource;
    private APKExtension apkExt;
    private AndroidSettings settings;

    /**
     * Must run before initializeUriMatcher and before any URL helper that omits the authority,
     * because both read the static field.
     */
    public static void setAuthority(Context context) {
        String extName = context.getResources().getString(R.string.app_lang) +
                context.getResources().getInteger(R.integer.app_part);

        authority = getAuthorityName(extName);
    }

    public static String getAuthority() {
        return authority;
    }

    public static String getAuthorityName(String extName) {
        return PROVIDER_NAME + "." + extName;
    }

    private static void initializeUriMatcher() {
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // '#' accepts only a numeric segment, so 'articles/count' cannot match here and falls
        // through to the literal pattern on the next line.
        matcher.addURI(authority, URI_PATH_ARTICLE_ID + "#", QUERY_ARTICLE_ID);
        matcher.addURI(authority, URI_PATH_ARTICLE_NUMBER, QUERY_ARTICLE_NUMBER);
        // '*' accepts any text segment, since math ids are strings passed on unparsed.
        matcher.addURI(authority, URI_PATH_MATH_EQUATION_ID + "*", QUERY_MATH_EQUATION_ID);
        matcher.addURI(authority, URI_PATH_IF_REDIECT_ID + "#", QUERY_IF_REDIRECT_ID);
    }

    public WikiContentProvider() {
        super();
    }

    /**
     * The provider is read-only: delete and update report zero rows and insert returns null.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        switch (matcher.match(uri)) {
            case QUERY_ARTICLE_NUMBER:
                type = "vnd.android.cursor.dir/vnd.wikietalkieoffline.articles";
                break;
            case QUERY_ARTICLE_ID:
                type = "vnd.android.cursor.item/vnd.wikietalkieoffline.article";
                break;
            case QUERY_MATH_EQUATION_ID:
                type = "vnd.android.cursor.item/vnd.wikietalkieoffline.math";
                break;
            case QUERY_IF_REDIRECT_ID:
                type = "vnd.android.cursor.item/vnd.wikietalkieoffline.ifredirect";
                break;
            default:
                // Unknown URIs are rejected here, whereas query returns null for them.
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        boolean ret = false;

        try {
            Context context = getContext();

            apkExt = new APKExtension(context);

            // The authority is set once per process; later creations keep the existing value.
            if (getAuthority() == null) {
                setAuthority(context);
            }

            // Built after the authority is known, since addURI registers every pattern under it.
            initializeUriMatcher();

            settings = new AndroidSettings(context);
            // checkData may rewrite the stored storage path, so obbPath is read only after this
            // call.
            dataFileReady = checkData(settings, apkExt);
            // Set before the database opens; any exception in the steps below is caught and turns
            // the result back to false.
            ret = true;

            String obbPath = settings.getAppObbPath();
            if (dataFileReady) {
                dataSource = new WikiDataSource(
                        new WikiSQLiteHelperAndroid(
                                getContext(),
                                obbPath,
                                apkExt.getMainExpansionFileName()));
                // Opened read-only from external storage; the patch file, when it exists in the
                // same obb directory, is then attached through attacheDatabase.
                dataSource.setOpenMode(WikiSQLiteHelperAndroid.DATABASE_SOURCE_N_MODE_ANDROID_EXTERNAL_READONLY);
                dataSource.open();
                if (apkExt.patchExpansionFileExists(obbPath)) {
                    dataSource.attacheDatabase(obbPath + File.separator + apkExt.getPatchExpansionFileName());
                }
            } else {
                // No data source is created in this branch, so every query returns null for as
                // long as this instance lives.
                OfflineDataDownloaderActivity.startOfflineDataDownloaderActivity(context);
            }
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "error in creating the provider", e);
            ret = false;
        }

        return ret;
    }

    public static boolean checkData(Context context) {
        return checkData(new AndroidSettings(context), new APKExtension(context));
    }

    public static boolean checkData(AndroidSettings androidSettings, APKExtension apkExt) {
        boolean ready;

        // Preferences are reloaded first so the obb path reflects the latest stored storage
        // location.
        androidSettings.loadPreferences();
        String obbPath = androidSettings.getAppObbPath();

        ready = apkExt.expansionFilesDelivered(obbPath);

        if (!ready) {
            // look for the expansion files on the other storage directories
            String currentPath = androidSettings.getDataStoragePath();
            String[] storages = AndroidUtils.getStorageDirectories();
            for (String path : storages) {
                // Each other storage directory is tried by saving it as the data path and reading
                // its obb path. The first one holding both files wins, so with the files only on a
                // second card the loop stops there and leaves that path stored.
                if (!path.equals(currentPath)) {
                    androidSettings.updateDataStoragePath(path);
                    obbPath = androidSettings.getAppObbPath();
                    ready = apkExt.expansionFilesDelivered(obbPath);
                    if (ready) {
                        androidSettings.updateDataStoragePath(path);
                        break;
                    }
                }
            }
            // found nowhere: the stored data path stays as it was
            if (!ready) {
                // Restores the original path, which the loop overwrote with the last directory it
                // tried.
                androidSettings.updateDataStoragePath(currentPath);
            }
        }

        return ready;
    }

    private void checkDataFiles(String obbPath) {
        dataFileReady = apkExt.expansionFilesDelivered(obbPath);
    }

    @Override
    @SuppressLint("NewApi")
    public void shutdown() {
        super.shutdown();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        try {
            // dataSource is null when onCreate found no data or failed, and the method then
            // returns null.
            if (dataSource != null) {
                int matchWhat = matcher.match(uri);
                if (matchWhat == QUERY_ARTICLE_ID) {
                    // parseId reads the last segment as a long, for example 42 from
                    // .../articles/42, which is then narrowed to int.
                    int id = (int) ContentUris.parseId(uri);
                    cursor = dataSource.getWikiArticleCursor(id);
                } else if (matchWhat == QUERY_ARTICLE_NUMBER) {
                    cursor = dataSource.getWikiArticleNumberCursor();
                } else if (matchWhat == QUERY_MATH_EQUATION_ID) {
                    String id = uri.getLastPathSegment();
                    cursor = dataSource.getMathEquationCursor(id);
                } else if (matchWhat == QUERY_IF_REDIRECT_ID) {
                    int id = (int) ContentUris.parseId(uri);
                    cursor = dataSource.getIfRedirectCoursor(id);
                }

                if (cursor != null) {
                    // Registers the URI on the cursor so observers of that URI can be notified of
                    // changes.
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
            }
        } catch (Exception e) {
            // Failures are only logged, and the caller receives null rather than an exception.
            Log.e(LOG_TAG, "error in executing query " + uri);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    static public String getArticleUrl(String authority, long articleId) {
        return getContentUrl(authority, URI_PATH_ARTICLE_ID + articleId);
    }

    static public String getArticleCountUrl(String authority) {
        return getContentUrl(authority, URI_PATH_ARTICLE_NUMBER);
    }

    static public String getMathImageUrl(String authority, String imageId) {
        return getContentUrl(authority, URI_PATH_MATH_EQUATION_ID + imageId);
    }

    static public String getIfRedirectUrl(String authority, long id) {
        return getContentUrl(authority, URI_PATH_IF_REDIECT_ID + id);
    }

    /**
     * These overloads use the static authority, so setAuthority must have run in this process
     * first.
     */
    static public String getArticleUrl(long articleId) {
        return getContentUrl(authority, URI_PATH_ARTICLE_ID + articleId);
    }

    static public String getArticleCountUrl() {
        return getContentUrl(authority, URI_PATH_ARTICLE_NUMBER);
    }

    static public String getMathImageUrl(String imageId) {
        return getContentUrl(authority, URI_PATH_MATH_EQUATION_ID + imageId);
    }

    static public String getIfRedirectUrl(long id) {
        return getIfRedirectUrl(authority, id);
    }

    static public String getContentUrl(String authority, String path) {
        return "content://" + authority + "/" + path;
    }
}
