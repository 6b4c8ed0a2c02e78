/*
 * Contract for a page that supplies its title, theme name, style and script block, and HTML body
 * as strings.
 */
package au.com.dalvetra.web;

public interface PageInterface {
  public String getTitle();
  public String createTitle();
  public String createStyleAndScript();
  public String createHtmlContent();
  public String getThemeName();
}
