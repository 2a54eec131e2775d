package wfr.util;

import java.util.UUID;

/** A random unique identifier, safe to use as a file name. */
public class RandomGUID {

	private final String guid;

	public RandomGUID() {
		guid = UUID.randomUUID().toString().toUpperCase();
	}

	public static String newGUID() {
		return new RandomGUID().toString();
	}

	@Override
	public String toString() {
		return guid;
	}

}
