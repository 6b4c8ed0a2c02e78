package au.com.dalvetra.wiki.wiki;

/**
 * A loader of pages (WikiPageLoader); nothing calls back through this type
 */
public interface InterfaceCaller {
}
