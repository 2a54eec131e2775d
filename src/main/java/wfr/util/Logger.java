package wfr.util;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The log of the runtime. Each line gives the time, the level, the user and the system it
 * concerns, the class that writes it and the message; a Throwable adds its stack trace.
 * Debug lines are written only while {@link #debugMode} is on. Info and debug lines go to
 * standard output, errors to standard error.
 */
public class Logger {

	public static boolean debugMode = false;

	private final String name;

	private Logger(String name) {
		this.name = name;
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz.getName());
	}

	public void debug(Object message) {
		debug("", "", message);
	}

	public void debug(String user, String system, Object message) {
		if (debugMode) {
			write("DEBUG", user, system, message, null, null);
		}
	}

	public void info(Object message) {
		info("", "", message);
	}

	public void info(String user, String system, Object message) {
		info(user, system, message, null);
	}

	public void info(String user, String system, Object message, Object detail) {
		write("INFO", user, system, message, detail, null);
	}

	public void error(Object message) {
		error("", "", message);
	}

	public void error(String user, String system, Object message) {
		error(user, system, message, null);
	}

	public void error(String user, String system, Object message, Object detail) {
		write("ERROR", user, system, message, detail, null);
	}

	public void error(String user, String system, Object message, Object detail, Throwable t) {
		write("ERROR", user, system, message, detail, t);
	}

	private void write(String level, String user, String system, Object message, Object detail, Throwable t) {
		Throwable trace = t;
		StringBuilder sb = new StringBuilder();
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		sb.append(' ').append(level);
		sb.append(" [").append(user == null ? "" : user).append(']');
		sb.append(" [").append(system == null ? "" : system).append(']');
		sb.append(' ').append(name).append(" -");
		for (Object part : new Object[] { message, detail }) {
			if (part instanceof Throwable) {
				if (trace == null) {
					trace = (Throwable) part;
				}
				part = ((Throwable) part).getMessage();
			}
			if (part != null) {
				sb.append(' ').append(part);
			}
		}
		PrintStream out = "ERROR".equals(level) ? System.err : System.out;
		synchronized (Logger.class) {
			out.println(sb);
			if (trace != null) {
				trace.printStackTrace(out);
			}
		}
	}

}
