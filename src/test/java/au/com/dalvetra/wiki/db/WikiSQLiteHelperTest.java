/*
 * Tests WikiSQLiteHelper on SQLite files in a temporary folder, and WikiDataSource on top of
 * WikiSQLiteHelperAndroid. The create helper builds articles whose articleId is id + 1000 and
 * whose GZIP-compressed body is "Article <id>", so every row is predictable, and inflate undoes
 * the compression. The tests cover reading, attaching a second file under an alias, backup and
 * restore, and writing into a version-one articles table. They also cover routing ids to the
 * attached file whose range holds them.
 */
package au.com.dalvetra.wiki.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import au.com.dalvetra.io.GZIP;
import au.com.dalvetra.io.IO;
import au.com.dalvetra.wiki.wiki.WikiArticle;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.zip.GZIPInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WikiSQLiteHelperTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The body expected for an id as UTF-8 bytes, for example "Article 2" for id 2.
	 */
	private static byte[] text(long id) throws Exception {
		return ("Article " + id).getBytes("UTF-8");
	}

	/**
	 * A database of the articles from..to, compressed, the last one a redirect
	 */
	private WikiSQLiteHelper create(String name, long from, long to) throws Exception {
		WikiSQLiteHelper helper = new WikiSQLiteHelper();
		// The connection is opened on the file first, because the table creators and inserts below
		// all use it.
		helper.onConnection(new File(folder.getRoot(), name).getPath());
		helper.createWikiArticleTable();
		helper.createTitleTable();
		for (long id = from; id <= to; id++) {
			WikiArticle article = new WikiArticle();
			article.setId(id);
			article.setArticleId((int) id + 1000);
			article.setTitle("Title " + id);
			article.setArticle(GZIP.compress(text(id)));
			article.setRedirect(id == to);
			helper.insertArticle(article);
			helper.insertTitle(article);
		}
		return helper;
	}

	private static byte[] inflate(WikiArticle article) throws Exception {
		return inflate(article.getArticle());
	}

	private static byte[] inflate(byte[] blob) throws Exception {
		// Reads the whole GZIP stream back into bytes. A blob stored uncompressed throws here
		// instead of comparing unequal.
		return IO.readFileIntoBytes(new GZIPInputStream(new ByteArrayInputStream(blob)));
	}

	@Test
	public void articlesRoundTripThroughAttachBackupAndRestore() throws Exception {
		WikiSQLiteHelper helper = create("main.db", 1, 3);
		WikiArticle article = helper.getWikiArticle(2);
		assertArrayEquals(text(2), inflate(article));
		assertEquals(1002, article.getArticleId());
		assertFalse(article.isRedirect());
		assertTrue(helper.getWikiArticle(3).isRedirect());
		assertEquals("Title 2", helper.getWikiArticleTitle(2));
		assertEquals(1, helper.getMinId("main"));
		assertEquals(3, helper.getMaxId("main"));

		create("second.db", 11, 12).close();
		// second.db is closed first and then attached under the alias WIKI1, whose ids run from 11
		// to 12.
		helper.attacheDatabase(new File(folder.getRoot(), "second.db").getPath(), "WIKI1");
		assertEquals(11, helper.getMinId("WIKI1"));
		assertEquals(12, helper.getMaxId("WIKI1"));
		assertArrayEquals(text(11), inflate(helper.getWikiArticle("WIKI1", 11)));
		// An alias that was never attached gives an article object with a null body, not an
		// exception.
		assertNull(helper.getWikiArticle("WIKI9", 11).getArticle());
		// Copying the attached titles writes into main.db itself: the helper reopened at the end
		// finds "Title 11" there without attaching second.db.
		helper.copyTitleTable("WIKI1");

		String backup = new File(folder.getRoot(), "backup.db").getPath();
		// The backup is written before close. The restored helper starts empty in memory, as the
		// null title for id 1 shows, and after restore it holds article 3.
		helper.backup(backup);
		helper.close();
		WikiSQLiteHelper restored = new WikiSQLiteHelper();
		restored.createInMemoryDatabase();
		assertNull(restored.getWikiArticleTitle(1));
		restored.restore(backup);
		assertArrayEquals(text(3), inflate(restored.getWikiArticle(3)));
		restored.close();
		WikiSQLiteHelper reopened = new WikiSQLiteHelper();
		reopened.onConnection(new File(folder.getRoot(), "main.db").getPath());
		assertEquals("Title 11", reopened.getWikiArticleTitle(11));
		reopened.close();
	}

	@Test
	public void versionOneRowsTakeCompressedAbstractsAndAnswerTitlesById() throws Exception {
		File file = new File(folder.getRoot(), "v1.db");
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + file)) {
			// The version-one layout is a single articles table with id as integer primary key.
			// The three rows inserted without ids therefore get 1, 2 and 3.
			connection.createStatement().execute("create table articles (id integer primary key, article_id integer, title text, abstract blob, article blob)");
			connection.createStatement().execute("insert into articles (article_id, title) values (101, 'One'), (102, 'Two'), (103, 'Three')");
		}
		WikiSQLiteHelper helper = new WikiSQLiteHelper();
		helper.onConnection(file.getPath());
		WikiArticle article = new WikiArticle(1);
		article.setArticleId(102);
		article.setAbstract(text(2));
		// The abstract must land in the row whose article_id is 102, which is id 2, even though
		// the WikiArticle was built with 1.
		helper.updateArticleAbstract(article);
		helper.close();
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + file)) {
			// Reading the abstract back through plain JDBC and inflating it shows that the helper
			// stores it GZIP-compressed.
			assertArrayEquals(text(2), inflate(connection.createStatement().executeQuery("select abstract from articles where id=2").getBytes(1)));
		}

		WikiSQLiteHelperAndroid android = new WikiSQLiteHelperAndroid(RuntimeEnvironment.getApplication(), folder.getRoot().getPath(), "v1.db");
		// The same file is opened in external read-only mode. Titles are asked for by a
		// comma-separated id list, and ids 1 and 3 give two rows.
		android.onOpen(WikiSQLiteHelperAndroid.DATABASE_SOURCE_N_MODE_ANDROID_EXTERNAL_READONLY);
		Cursor titles = android.getDocumentTitleCursorById("main", "1,3");
		assertEquals(2, titles.getCount());
		titles.close();
		android.onClose();
	}

	@Test
	public void dataSourceRoutesIdsToTheAttachedDatabaseHoldingThem() throws Exception {
		create("main.db", 1, 10).close();
		create("w1.db", 11, 20).close();
		create("w2.db", 21, 30).close();
		WikiDataSource source = new WikiDataSource(
				new WikiSQLiteHelperAndroid(RuntimeEnvironment.getApplication(), folder.getRoot().getPath(), "main.db"));
		source.open();
		assertTrue(source.isReady());
		// With nothing attached, an id outside main's range still maps to "main".
		assertEquals("main", source.idToDBName(15));
		source.attacheDatabase(new File(folder.getRoot(), "w1.db").getPath());
		// Aliases are numbered in attach order, WIKI1 then WIKI2, and the article count then
		// covers all three files: 10 + 10 + 10 = 30.
		source.attacheDatabase(new File(folder.getRoot(), "w2.db").getPath());
		assertEquals(30, source.getArticleCount());
		assertEquals("main", source.idToDBName(5));
		// Both ends of a range map to its file, 11 and 20 to WIKI1, while 31, past every range,
		// falls back to "main".
		assertEquals("WIKI1", source.idToDBName(11));
		assertEquals("WIKI1", source.idToDBName(20));
		assertEquals("WIKI2", source.idToDBName(25));
		assertEquals("main", source.idToDBName(31));
		assertArrayEquals(text(25), inflate(source.getWikiArticle(25)));
		// 30 is the last id of w2.db, and create marks the last id as a redirect.
		assertTrue(source.checkRedirectArticle("WIKI2", 30));
		assertEquals("Title 7", source.getWikiArticleTitleById(7));
		source.close();
	}
}
