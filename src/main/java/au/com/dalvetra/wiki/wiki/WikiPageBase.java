/*
 * Supplies the shared head for every wiki page. The theme name and the inline CSS are static, so
 * one call to a setter changes every page built after it. createStyleAndScript emits both theme
 * stylesheets and disables the one that is not in use, so the script's enableCss can switch themes
 * in place without rebuilding the page.
 */
package au.com.dalvetra.wiki.wiki;

import au.com.dalvetra.web.PageBuilder;

/**
 * The pages of the wiki, built with the theme and the font CSS that the app set for all of them.
 * The head links light.css and dark.css (the theme's one enabled) and defines the scripts that
 * the app calls: enableCss, expandOrCollapse (it tells articleStatus), toggle (a section).
 */
public abstract class WikiPageBase extends PageBuilder {
	/**
	 * Section bodies start hidden by the CSS below, so the first toggle sees a display other than
	 * 'block' and shows the body. expandOrCollapse calls articleStatus only when the page exposes
	 * that object.
	 */
	private static final String SCRIPT = "function enableCss(name, disabled) {"
			+ " var links = document.getElementsByTagName('link');"
			+ " for (var i = 0; i < links.length; i++) if (links[i].getAttribute('href') == name) links[i].disabled = disabled; }\n"
			+ "function toggle(id) { var s = document.getElementById('s' + id).style;"
			+ " s.display = s.display == 'block' ? 'none' : 'block'; }\n"
			+ "function expandOrCollapse(all) { var d = document.getElementsByClassName('section_body');"
			+ " for (var i = 0; i < d.length; i++) d[i].style.display = all ? 'block' : 'none';"
			+ " if (window.articleStatus) articleStatus.setArticleExpansionStatus(all); }";

	/**
	 * Static fields are shared by all pages, not held per instance.
	 */
	private static String themeName = "";
	private static String inlineCss = "";

	/**
	 * @param name "" for the light theme, "night" for the dark one
	 */
	public static void setThemeName(String name) {
		themeName = name;
	}

	public static void setInlineCss(String css) {
		inlineCss = css;
	}

	@Override
	public String getThemeName() {
		return themeName;
	}

	@Override
	public String createTitle() {
		return "<title>" + (getTitle() != null ? getTitle() : "") + "</title>";
	}

	@Override
	public String createStyleAndScript() {
		// Any theme name other than "night" gives the light stylesheet.
		boolean night = getThemeName().equals("night");
		return "<meta name=\"viewport\" content=\"" + html_page_parameters + "\"/>\n"
				+ "<link rel=\"stylesheet\" href=\"light.css\"" + (night ? " disabled" : "") + "/>\n"
				+ "<link rel=\"stylesheet\" href=\"dark.css\"" + (night ? "" : " disabled") + "/>\n"
				+ "<style>" + inlineCss + "\n.section_body { display: none; }\nimg { max-width: 100%; height: auto; }</style>\n"
				+ "<script>" + SCRIPT + "</script>\n";
	}
}
