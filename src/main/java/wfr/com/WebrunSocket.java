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
	
	public Character readChar() throws Exception { 
		validateSocket();
		Character character;
		char[] chArray = new char[1];
		InputStreamReader isr = new InputStreamReader(socket.getInputStream());
		
		if (isr.read(chArray) != -1) {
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
		BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));

		return br.readLine();
	}
		
	private void validateSocket() throws Exception {
		if (socket == null) {
			throw new Exception(a.a(""));
		}
	}
	
	public void write(String str) throws Exception {
		validateSocket();
		PrintWriter pw = new PrintWriter(socket.getOutputStream());
		pw.write(str);
		pw.flush();
	}
	
	public WebrunSocket(String host, int port) throws UnknownHostException, IOException {				
		socket = new Socket(host, port);
	}
	
	public void close() throws Exception {
		validateSocket();
		socket.close();		
	}
	
	public Socket getSocket() {
		return socket;
	}

}
