/*
 * Shared status codes and picture position codes. Each POSITION_* number is the index of its
 * string in POSITION_STRINGS, so POSITION_RIGHT 2 gives "right", and the array order must follow
 * those numbers.
 */
package au.com.dalvetra.wiki;

public interface Constants {
	// Status
	public final static int STATUS_OK = 200;
	public final static int STATUS_IN_OTHER_PART = 700;
	/**
	 * Status.isStatusAcceptable accepts 200 and any code from this value up to, but not including,
	 * STATUS_IN_OTHER_PART.
	 */
	public final static int STATUS_IN_OTHER_PART_FULL = 600;
	public final static int STATUS_NOT_FOUND = -1;
	public final static int STATUS_PAGE_NOT_FOUND = 404;

	// Positions
	public final static int POSITION_CENTER = 0;
	public final static String POSITION_CENTER_STRING = "center";
	public final static int POSITION_LEFT = 1;
	public final static String POSITION_LEFT_STRING = "left";
	public final static int POSITION_RIGHT = 2;
	public final static String POSITION_RIGHT_STRING = "right";
	public final static String[] POSITION_STRINGS = {
		POSITION_CENTER_STRING, POSITION_LEFT_STRING, POSITION_RIGHT_STRING };
}
