package com.sun.rowset;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.sql.rowset.WFRLookupResultSetMetaData;

/**
 * A CachedRowSetImpl that can also be filled from a list of rows
 * (key, value), described by WFRLookupResultSetMetaData.
 */
public class CachedRowSetImpl2 extends CachedRowSetImpl {

	private static final long serialVersionUID = 1L;

	public CachedRowSetImpl2() throws SQLException {
		super();
	}

	/**
	 * Fills this row set with one row per list entry: column 1 (named keyField)
	 * gets the entry's first value and column 2 (named listField) its second,
	 * in the order of the list. The cursor is left before the first row.
	 */
	public void populate2(List<List<Object>> rows, String keyField, String listField) throws SQLException {
		final ResultSetMetaData metaData = new WFRLookupResultSetMetaData(keyField, listField);
		final Iterator<List<Object>> iterator = rows.iterator();
		InvocationHandler handler = new InvocationHandler() {
			private List<Object> row;

			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				String name = method.getName();
				if (name.equals("getMetaData")) {
					return metaData;
				} else if (name.equals("next")) {
					row = iterator.hasNext() ? iterator.next() : null;
					return row != null;
				} else if (name.equals("getObject") && args.length == 1 && args[0] instanceof Integer) {
					int index = (Integer) args[0];
					return index <= row.size() ? row.get(index - 1) : null;
				}
				throw new SQLException(name + " is not supported while populating");
			}
		};
		populate((ResultSet) Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class<?>[] {ResultSet.class}, handler));
		beforeFirst();
	}
}
