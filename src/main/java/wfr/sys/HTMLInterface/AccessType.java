package wfr.sys.HTMLInterface;

/**
 * How a session sees the forms: NORMAL for the users, DEVELOPMENT adds the
 * timings and debug output, PERMISSION is the permission-editing view (every
 * component visible, enabled and editable, restriction markers printed).
 */
public enum AccessType {
    NORMAL,
    DEVELOPMENT,
    PERMISSION
}
