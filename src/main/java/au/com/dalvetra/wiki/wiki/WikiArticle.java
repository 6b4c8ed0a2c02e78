/*
 * Holds one stored article row. The mode is fixed when the object is built, either from the
 * constructor argument or from the static defaultMode; the id, the articleId and the contents are
 * set afterwards through setters.
 */
package au.com.dalvetra.wiki.wiki;

/**
 * An article of the offline database: its title, abstract and text as stored (compressed when
 * its mode is not 0), and whether it is a redirect
 */
public class WikiArticle {
	/**
	 * The database version: 1 keeps title and abstract in the articles table
	 */
	public static int version = 2;
	/**
	 * The no-argument constructor reads this at construction time, so changing it affects only
	 * articles created later.
	 */
	public static int defaultMode = 0;

	private long id;
	private int articleId;
	private String title;
	private byte[] abstractBytes;
	private byte[] article;
	/**
	 * There is no setter, so the mode chosen at construction stays for the life of the object.
	 */
	private int mode;
	private boolean redirect;

	public WikiArticle() {
		this(defaultMode);
	}

	public WikiArticle(int mode) {
		this.mode = mode;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getArticleId() {
		return articleId;
	}

	public void setArticleId(int articleId) {
		this.articleId = articleId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public byte[] getAbstract() {
		return abstractBytes;
	}

	public void setAbstract(byte[] abstractBytes) {
		this.abstractBytes = abstractBytes;
	}

	public byte[] getArticle() {
		return article;
	}

	public void setArticle(byte[] article) {
		this.article = article;
	}

	public int getMode() {
		return mode;
	}

	public boolean isRedirect() {
		return redirect;
	}

	public void setRedirect(boolean redirect) {
		this.redirect = redirect;
	}
}
