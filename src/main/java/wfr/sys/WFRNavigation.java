package wfr.sys;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * State of a form's navigation buttons (first, previous, next, last) from the
 * position of the cursor in the form's result set.
 */
public class WFRNavigation {
    private boolean first;
    private boolean prev;
    private boolean next;
    private boolean last;

    public WFRNavigation(ResultSet rs, WFRData data) throws SQLException {
        if (rs != null && data.hasData(rs)) {
            boolean atFirst = rs.isFirst();
            boolean atLast = rs.isLast();
            first = !atFirst;
            prev = !atFirst;
            next = !atLast;
            last = !atLast;
        }
    }

    public boolean hasFirst() {
        return first;
    }

    public boolean hasPrev() {
        return prev;
    }

    public boolean hasNext() {
        return next;
    }

    public boolean hasLast() {
        return last;
    }
}
