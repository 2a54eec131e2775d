package wfr.util;

/** An object known by a unique identifier (used as its file name by {@link SerializedList}). */
public interface GUIDInterface {

	String getGUID();

}
