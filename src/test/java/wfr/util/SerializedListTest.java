package wfr.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;

import org.junit.Test;

public class SerializedListTest {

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
}
