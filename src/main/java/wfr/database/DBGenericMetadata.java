/*
 * Metadata that reports no stored procedures: procedureExists is always false and both field lists
 * are immutable empty lists.
 */
package wfr.database;

import java.util.Collections;
import java.util.List;

public class DBGenericMetadata extends DBMetadata{


	private static final long serialVersionUID = 7851706993582350048L;

	@Override
	public List<String> procedureINFields(String procedure) {
        return Collections.emptyList();
    }

    @Override
    public boolean procedureExists(String procedure) {
        return false;
    }

    @Override
    public List<String> procedureOUTFields(String procedure) {
        return Collections.emptyList();
    }
}
