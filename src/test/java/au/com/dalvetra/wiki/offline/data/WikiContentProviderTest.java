/*
 * Tests WikiContentProvider through the application's ContentResolver. The first test builds the
 * main expansion file itself with WikiSQLiteHelper plus a math table. It then queries articles,
 * the article count, math images and redirects by URI, and checks how unknown paths are refused.
 * The second test starts with no file and follows the provider into OfflineDataDownloaderActivity
 * and DataDownloaderService. mainExpansionFile gives both tests the same path.
 */
package au.com.dalvetra.wiki.offline.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import au.com.dalvetra.android.AndroidSettings;
import au.com.dalvetra.wiki.db.TableMath;
import au.com.dalvetra.wiki.db.WikiSQLiteHelper;
import au.com.dalvetra.wiki.wiki.WikiArticle;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.vending.expansion.downloader.Helpers;

@RunWith(RobolectricTestRunner.class)
public class WikiContentProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private File mainExpansionFile() {
        AndroidSettings settings = new AndroidSettings(app);
        settings.loadPreferences();
        // The true argument asks Helpers for the main expansion file name rather than the patch
        // one, with expansion_code_main as its version code. The file sits in the OBB folder from
        // the stored settings.
        return new File(settings.getAppObbPath(),
                Helpers.getExpansionAPKFileName(app, true, app.getResources().getInteger(R.integer.expansion_code_main)));
    }

    private Cursor query(String url) {
        return app.getContentResolver().query(Uri.parse(url), null, null, null, null);
    }

    @Test
    public void expansionDatabaseAnswersArticleCountMathAndRedirect() throws Exception {
        File obb = mainExpansionFile();
        obb.getParentFile().mkdirs();
        // Any file left behind is deleted, so the build starts from nothing.
        obb.delete();
        WikiSQLiteHelper builder = new WikiSQLiteHelper();
        builder.onConnection(obb.getPath());
        builder.createWikiArticleTable();
        builder.createTitleTable();
        for (int id = 1; id <= 3; id++) {
            WikiArticle article = new WikiArticle();
            article.setId(id);
            article.setArticleId(100 + id);
            article.setTitle("Title " + id);
            // Bodies are stored uncompressed here, and the article cursor must hand them back byte
            // for byte.
            article.setArticle(("Article " + id).getBytes("UTF-8"));
            article.setRedirect(id == 3);
            builder.insertArticle(article);
            builder.insertTitle(article);
        }
        builder.close();
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + obb.getPath())) {
            connection.createStatement().execute(TableMath.SCHEMA);
            PreparedStatement insert = connection.prepareStatement("insert into math values (?, ?, ?, ?, ?, ?)");
            // One math row with six values, bound in column order. The key "ab1xyz" used below
            // spells out its three character columns followed by its text column.
            Object[] row = {1, (int) 'a', (int) 'b', (int) '1', "xyz", new byte[] {7, 8}};
            for (int i = 0; i < row.length; i++) {
                insert.setObject(i + 1, row[i]);
            }
            insert.executeUpdate();
        }
        // The built file must be exactly as long as expansion_size_main. Changing the rows or
        // schema above changes the length, and this assertion then fails first.
        assertEquals(app.getResources().getInteger(R.integer.expansion_size_main), obb.length());

        // For the authority ending ".1" and the path articles/2, column 1 holds the articleId,
        // 102, and column 2 holds the stored body.
        Cursor article = query("content://au.com.dalvetra.wiki.offline.provider.1/articles/2");
        article.moveToFirst();
        assertEquals(102, article.getInt(1));
        assertArrayEquals("Article 2".getBytes("UTF-8"), article.getBlob(2));
        Cursor count = query(WikiContentProvider.getArticleCountUrl());
        count.moveToFirst();
        assertEquals(3, count.getInt(0));
        Cursor math = query(WikiContentProvider.getMathImageUrl("ab1xyz"));
        math.moveToFirst();
        assertArrayEquals(new byte[] {7, 8}, math.getBlob(0));
        // The redirect URI gives one row for article 3, the redirect, and an empty cursor, not
        // null, for the ordinary article 2.
        assertEquals(1, query(WikiContentProvider.getIfRedirectUrl(3)).getCount());
        assertEquals(0, query(WikiContentProvider.getIfRedirectUrl(2)).getCount());
        // An unknown path, pages/2, gives a null cursor from query and an IllegalArgumentException
        // from getType.
        assertNull(query(WikiContentProvider.getContentUrl(WikiContentProvider.getAuthority(), "pages/2")));
        try {
            app.getContentResolver().getType(Uri.parse(WikiContentProvider.getContentUrl(WikiContentProvider.getAuthority(), "pages/2")));
            throw new AssertionError("an unknown URI has a type");
        } catch (IllegalArgumentException expected) {
        }
        // With the data present, no downloader activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void missingDataOpensTheDownloaderWhichDownloadsNothingWithoutLicence() {
        // No expansion file exists, so the query returns null and starts
        // OfflineDataDownloaderActivity instead.
        assertNull(query("content://au.com.dalvetra.wiki.offline.provider.1/articles/1"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(OfflineDataDownloaderActivity.class.getName(), started.getComponent().getClassName());

        Robolectric.buildActivity(OfflineDataDownloaderActivity.class, started).setup();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DataDownloaderService.class.getName(), service.getComponent().getClassName());
        // The service is created and started with start id 1. It must stop itself without writing
        // the expansion file.
        DataDownloaderService downloader = Robolectric.buildService(DataDownloaderService.class, service).create().startCommand(0, 1).get();
        assertEquals(true, shadowOf(downloader).isStoppedBySelf());
        assertFalse(mainExpansionFile().exists());

        AndroidSettings settings = new AndroidSettings(app);
        settings.loadPreferences();
        // Changing the data storage path does not make the data appear, and reloading the
        // preferences shows that the new path was saved.
        settings.updateDataStoragePath(app.getFilesDir().getPath());
        assertFalse(WikiContentProvider.checkData(app));
        settings.loadPreferences();
        assertEquals(app.getFilesDir().getPath(), settings.getDataStoragePath());
    }
}
