package au.com.dalvetra.wiki.wiki;

import au.com.dalvetra.utils.FixedSizeLinkedList;

/**
 * The pages visited, newest first, with a cursor for going back
 */
public class PageHistory extends FixedSizeLinkedList<WikiPage> {
}
