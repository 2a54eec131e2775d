/*
 * Runs real shell commands, so echo and seq must be on the path.
 */
package wfr.util;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Test;

public class WebrunShellTest {

	@Test
	public void exec2GivesTheOutputLines() throws Exception {
		assertEquals("one two\n", WebrunShell.exec2("echo one two"));
	}

	/**
	 * 100000 lines are more than an OS pipe holds; exec must drain the output or the call hangs
	 * past the 20-second limit.
	 */
	@Test(timeout = 20000)
	public void execEndsWhenTheCommandWritesMoreThanThePipeHolds() {
		WebrunShell.exec("seq 1 100000");
	}

	@Test(expected = IOException.class)
	public void exec2OfAMissingProgramFails() throws Exception {
		WebrunShell.exec2("no-such-program-here");
	}

}
