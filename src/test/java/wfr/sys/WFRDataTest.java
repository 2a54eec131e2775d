/*
 * Checks Criteria, the filter passed to WFRData.search. An item keeps its field, value and search
 * type, joins with AND by default, and survives Java serialization. Making an H2 connection
 * through DBConnection.createConnection is expected to fail inside Functions.replaceParam.
 */
package wfr.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;

import org.junit.Test;

import wfr.database.DBConnection;

/**
 * A filter for WFRData.search: the Criteria is built, but search runs on a
 * session connection, and the connection factory stops on a hidden pattern.
 */
public class WFRDataTest {

	@Test
	public void aFilterIsBuiltButTheConnectionForSearchStopsOnAHiddenPattern() throws Exception {
		Criteria criteria = new Criteria();
		criteria.addItem("NAME", "A", WFRData.SEARCH_TYPE_EQUAL_CASE_SENSITIVE);
		assertEquals(1, criteria.size());
		assertEquals("AND", criteria.getJoinType());
		Iterator<String> keys = criteria.getKeys();
		assertEquals("NAME", keys.next());
		assertEquals(WFRData.SEARCH_TYPE_EQUAL_CASE_SENSITIVE, criteria.getItem("NAME").type);
		try {
			// The IndexOutOfBoundsException is thrown one frame below replaceParam, which the test
			// finds as the second stack entry.
			DBConnection.createConnection("H2", "localhost", "search", "sa", "", "");
			fail("a connection was made");
		} catch (IndexOutOfBoundsException e) {
			assertEquals("wfr.util.Functions", e.getStackTrace()[1].getClassName());
			assertEquals("replaceParam", e.getStackTrace()[1].getMethodName());
		}
	}

	@Test
	public void aFilterIsKeptThroughSerialization() throws Exception {
		Criteria criteria = new Criteria();
		criteria.addItem("NAME", "A", WFRData.SEARCH_TYPE_EQUAL_CASE_SENSITIVE);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Writing and reading back through byte streams gives a new Criteria whose item must still
		// hold its value and type.
		new ObjectOutputStream(bytes).writeObject(criteria);
		Criteria read = (Criteria) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("A", read.getItem("NAME").value);
		assertEquals(WFRData.SEARCH_TYPE_EQUAL_CASE_SENSITIVE, read.getItem("NAME").type);
	}
}
