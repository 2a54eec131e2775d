/*
 * Wraps a TCP connection opened by the constructor, reading text through one buffered reader and
 * writing strings that are flushed at once. Each operation first checks that a socket exists.
 */
package wfr.com;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import unnamed.a;

public class WebrunSocket {
	
	private Socket socket;
	private BufferedReader reader;
	
	public Character readChar() throws Exception { 
		validateSocket();
		Character character;
		char[] chArray = new char[1];
		
		// At end of stream null is returned instead of a character.
		if (reader.read(chArray) != -1) {
			character = chArray[0];
		}
		else {
			character = null;
		}
		
		return character; 		
	}
	
	public void write(char[] chars) throws Exception {
		write(new String(chars));
	}
	
	public String readLine() throws Exception {
		validateSocket();

		return reader.readLine();
	}
		
	private void validateSocket() throws Exception {
		if (socket == null) {
			throw new Exception(a.a(""));
		}
	}
	
	public void write(String str) throws Exception {
		validateSocket();
		// Each call creates a new PrintWriter and flushes it without closing it, because closing
		// it would also close the socket's output stream.
		PrintWriter pw = new PrintWriter(socket.getOutputStream());
		pw.write(str);
		pw.flush();
	}
	
	public WebrunSocket(String host, int port) throws UnknownHostException, IOException {				
		socket = new Socket(host, port);
		// With no charset given, InputStreamReader decodes using the platform default charset.
		reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	}
	
	public void close() throws Exception {
		validateSocket();
		socket.close();		
	}
	
	public Socket getSocket() {
		return socket;
	}

}
