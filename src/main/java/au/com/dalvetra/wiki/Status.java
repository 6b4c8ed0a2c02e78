package au.com.dalvetra.wiki;

public class Status {
  /**
   * Is the input status a successful one
   *
   * @param status status code
   * @return true for success, false for fail
   */
  public static boolean isStatusAcceptable( int status ) {
    // Accepts 200 and anything from 600 through 699. 700 and 404 fail.
    return status == Constants.STATUS_OK
        || ( status >= Constants.STATUS_IN_OTHER_PART_FULL
        && status < Constants.STATUS_IN_OTHER_PART );
  }
}
