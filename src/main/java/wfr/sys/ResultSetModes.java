package wfr.sys;

/**
 * Constants for the refresh policies and the record modes of the ResultSets.
 */

public interface ResultSetModes {
  /**
   * Only current version
   */
  public static final int REFRESH_CURRENT = 1;
  /**
   * All versions
   */
  public static final int REFRESH_ALL = 2;
  /**
   * Cached versions
   */
  public static final int REFRESH_CACHED = 3;
  /**
   * No refresh
   */
  public static final int REFRESH_NONE = 0;

  public static final int BROWSE_MODE = 0;
  public static final int EDIT_MODE = 1;
  public static final int INCLUDE_MODE = 2;
}
