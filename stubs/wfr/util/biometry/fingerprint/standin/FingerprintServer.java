// Stand-in for the fingerprint server that wfr.com.WFRDigitalCapture asks (outside code): a small
// HTTP server on the loopback address that keeps the templates it is given, in memory.
//   GET /add?<template>    keeps the template and answers its number (1, 2, ...)
//   GET /query?<template>  answers the number of the kept template that is the same, or -1
// The template is the raw query text. Each answer is the number alone, as WFRDigitalCapture reads it.
// Start: java -cp <classes> wfr.util.biometry.fingerprint.standin.FingerprintServer [port]
// (port 9192 by default, the port WFRSystem uses when its setting gives none).
package wfr.util.biometry.fingerprint.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class FingerprintServer {

	private final HttpServer server;
	private final List<String> templates = new ArrayList<String>();

	public FingerprintServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/add", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				answer(ex, add(ex.getRequestURI().getRawQuery()));
			}
		});
		server.createContext("/query", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				answer(ex, query(ex.getRequestURI().getRawQuery()));
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** the number of templates kept */
	public synchronized int size() {
		return templates.size();
	}

	private synchronized int add(String template) {
		templates.add(template == null ? "" : template);
		return templates.size();
	}

	private synchronized int query(String template) {
		int i = templates.indexOf(template == null ? "" : template);
		return i < 0 ? -1 : i + 1;
	}

	private static void answer(HttpExchange ex, int number) throws IOException {
		byte[] body = String.valueOf(number).getBytes("US-ASCII");
		ex.getResponseHeaders().set("Content-Type", "text/plain");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		FingerprintServer s = new FingerprintServer(args.length > 0 ? Integer.parseInt(args[0]) : 9192);
		System.out.println("fingerprint server stand-in on 127.0.0.1:" + s.getPort());
	}
}
