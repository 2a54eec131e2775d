/*
 * Checks a SerializedList kept in a temporary folder: adding, reading by index, indexOf, removing
 * by element and by index, inserting in the middle, and refusing an element that cannot be
 * serialized.
 */
package wfr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;

import org.junit.Test;

public class SerializedListTest {

	/**
	 * Item does not override equals, so the indexOf check with a fresh Item("second") finds index
	 * 1 without being given the same instance.
	 */
	static class Item implements GUIDInterface, Serializable {
		private static final long serialVersionUID = 1L;
		private final String guid;

		Item(String guid) {
			this.guid = guid;
		}

		public String getGUID() {
			return guid;
		}
	}

	static class Unwritable extends Item {
		private static final long serialVersionUID = 1L;
		/**
		 * Object is not Serializable, so writing an Unwritable fails; add must then return false
		 * and leave the size at 1.
		 */
		private final Object part = new Object();

		Unwritable(String guid) {
			super(guid);
		}
	}

	@Test
	public void keepsElementsInFilesByIndex() throws Exception {
		File folder = Files.createTempDirectory("serialized").toFile();
		SerializedList<Item> list = new SerializedList<Item>(folder);
		Item first = new Item("first");
		list.add(first);
		list.add(new Item("second"));

		assertEquals(2, list.size());
		assertEquals("first", list.get(0).getGUID());
		assertEquals("second", list.get(1).getGUID());
		assertEquals(1, list.indexOf(new Item("second")));

		list.remove(first);
		assertEquals(1, list.size());
		assertEquals("second", list.get(0).getGUID());
	}

	@Test
	public void removeAndInsertInTheMiddleKeepTheOrder() throws Exception {
		SerializedList<Item> list = new SerializedList<Item>(Files.createTempDirectory("serialized").toFile());
		for (int i = 0; i < 12; i++) {
			list.add(new Item("e" + i));
		}
		// Removing index 3 drops e3; indexes 0 to 4 then hold e0 e1 e2 e4 e5, so add(5, …) puts
		// "new" between e5 and e6.
		list.remove(3);
		assertEquals("e0 e1 e2 e4 e5 e6 e7 e8 e9 e10 e11 ", order(list));
		list.add(5, new Item("new"));
		assertEquals("e0 e1 e2 e4 e5 new e6 e7 e8 e9 e10 e11 ", order(list));
	}

	/**
	 * Reads each position through get, so the string shows what the list returns per index, with a
	 * trailing space after each GUID.
	 */
	private static String order(SerializedList<Item> list) {
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			order.append(list.get(i).getGUID()).append(' ');
		}
		return order.toString();
	}

	@Test
	public void anElementThatCannotBeWrittenIsNotAdded() throws Exception {
		SerializedList<Item> list = new SerializedList<Item>(Files.createTempDirectory("serialized").toFile());
		list.add(new Item("first"));

		assertFalse(list.add(new Unwritable("second")));
		assertEquals(1, list.size());
	}
}
