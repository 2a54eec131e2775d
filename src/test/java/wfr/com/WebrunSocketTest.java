/*
 * Checks WebrunSocket's reads against a loopback peer that writes three lines and then closes.
 * readChar takes one character and readLine takes the rest of that line, so "ab" gives 'a' and
 * then "b".
 */
package wfr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class WebrunSocketTest {

	/** the peer sends three lines at once; characters and lines are read one after the other */
	@Test
	public void readsEachCharacterAndLineThePeerSent() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		WebrunSocket socket = new WebrunSocket("127.0.0.1", server.getLocalPort());
		try {
			Socket peer = server.accept();
			peer.getOutputStream().write("ab\ncd\nef\n".getBytes("UTF-8"));
			// Closing the peer ends the stream, which is what makes the final readLine return
			// null.
			peer.close();
			assertEquals(Character.valueOf('a'), socket.readChar());
			assertEquals("b", socket.readLine());
			assertEquals("cd", socket.readLine());
			assertEquals(Character.valueOf('e'), socket.readChar());
			assertEquals("f", socket.readLine());
			assertNull(socket.readLine());
		} finally {
			socket.close();
			server.close();
		}
	}
}
