package au.com.dalvetra.web;

/**
 * Base of the pages built as HTML strings
 */
public abstract class PageBuilder implements PageInterface {
  /**
   * The parameters of every page built in the process (its viewport)
   */
  public static String html_page_parameters = "";
}
