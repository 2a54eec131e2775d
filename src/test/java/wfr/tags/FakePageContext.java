/*
 * A JSP page context for the tag tests that answers from one Fakes object: getRequest,
 * getResponse, getServletContext, getServletConfig and getSession hand back its proxies, and
 * page-scope attributes live in a plain map of their own. The out writer keeps no buffer, so
 * everything a tag prints reaches fakes.writer at once and can be read back from fakes.body. The
 * scoped attribute calls, page lifecycle, forwarding, includes and EL all throw
 * UnsupportedOperationException, so a tag that needs more than these basics makes its test fail.
 */
package wfr.tags;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.el.ELContext;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import wfr.web.Fakes;

/** A page context over {@link Fakes} for the tag tests: page attributes and an out that writes to the fake body. */
@SuppressWarnings("deprecation")
class FakePageContext extends PageContext {

	private final Fakes fakes;
	/**
	 * Package-private so tests in wfr.tags can seed or inspect page attributes directly; it is
	 * separate from fakes.attributes and fakes.sessionAttributes.
	 */
	final Map<String, Object> pageAttributes = new HashMap<String, Object>();
	private final JspWriter out;

	FakePageContext(final Fakes fakes) {
		this.fakes = fakes;
		// Buffer size 0 and autoFlush true: each write below goes straight to fakes.writer, so
		// nothing is held back and flush only passes the call on.
		out = new JspWriter(0, true) {
			private final Writer w = fakes.writer;
			public void write(char[] c, int off, int len) throws IOException { w.write(c, off, len); }
			public void newLine() throws IOException { w.write('\n'); }
			public void print(boolean b) throws IOException { w.write(String.valueOf(b)); }
			public void print(char c) throws IOException { w.write(c); }
			public void print(int i) throws IOException { w.write(String.valueOf(i)); }
			public void print(long l) throws IOException { w.write(String.valueOf(l)); }
			public void print(float f) throws IOException { w.write(String.valueOf(f)); }
			public void print(double d) throws IOException { w.write(String.valueOf(d)); }
			public void print(char[] s) throws IOException { w.write(s); }
			// String.valueOf turns a null string into "null", as JspWriter's print(String)
			// requires, instead of handing null to the writer.
			public void print(String s) throws IOException { w.write(String.valueOf(s)); }
			public void print(Object o) throws IOException { w.write(String.valueOf(o)); }
			public void println() throws IOException { newLine(); }
			public void println(boolean x) throws IOException { print(x); newLine(); }
			public void println(char x) throws IOException { print(x); newLine(); }
			public void println(int x) throws IOException { print(x); newLine(); }
			public void println(long x) throws IOException { print(x); newLine(); }
			public void println(float x) throws IOException { print(x); newLine(); }
			public void println(double x) throws IOException { print(x); newLine(); }
			public void println(char[] x) throws IOException { print(x); newLine(); }
			public void println(String x) throws IOException { print(x); newLine(); }
			public void println(Object x) throws IOException { print(x); newLine(); }
			// With no buffer these have nothing to discard: text already printed stays in
			// fakes.body.
			public void clear() { }
			public void clearBuffer() { }
			public void flush() throws IOException { w.flush(); }
			// Does nothing, so the shared fakes.writer stays open for the rest of the test.
			public void close() { }
			// Always 0, matching the buffer size of 0 given to the super constructor.
			public int getRemaining() { return 0; }
		};
	}

	public ServletRequest getRequest() { return fakes.request; }
	public ServletResponse getResponse() { return fakes.response; }
	public ServletContext getServletContext() { return fakes.context; }
	public ServletConfig getServletConfig() { return fakes.config; }
	public HttpSession getSession() { return fakes.session; }
	public JspWriter getOut() { return out; }
	public void setAttribute(String name, Object value) { pageAttributes.put(name, value); }
	public Object getAttribute(String name) { return pageAttributes.get(name); }
	/**
	 * Searches only the page map, not the request, session or application: a value put only into
	 * fakes.attributes is not found here.
	 */
	public Object findAttribute(String name) { return pageAttributes.get(name); }
	public void removeAttribute(String name) { pageAttributes.remove(name); }

	/**
	 * These throw rather than return null or do nothing, so a tag reaching one of them fails
	 * loudly instead of going on with a wrong value.
	 */
	public void initialize(Servlet s, ServletRequest rq, ServletResponse rs, String e, boolean ses, int b, boolean f) { throw new UnsupportedOperationException(); }
	public void release() { throw new UnsupportedOperationException(); }
	public Object getPage() { throw new UnsupportedOperationException(); }
	public Exception getException() { throw new UnsupportedOperationException(); }
	public void forward(String path) { throw new UnsupportedOperationException(); }
	public void include(String path) { throw new UnsupportedOperationException(); }
	public void include(String path, boolean flush) { throw new UnsupportedOperationException(); }
	public void handlePageException(Exception e) { throw new UnsupportedOperationException(); }
	public void handlePageException(Throwable t) { throw new UnsupportedOperationException(); }
	public void setAttribute(String name, Object value, int scope) { throw new UnsupportedOperationException(); }
	public Object getAttribute(String name, int scope) { throw new UnsupportedOperationException(); }
	public void removeAttribute(String name, int scope) { throw new UnsupportedOperationException(); }
	public int getAttributesScope(String name) { throw new UnsupportedOperationException(); }
	public Enumeration<String> getAttributeNamesInScope(int scope) { throw new UnsupportedOperationException(); }
	public javax.servlet.jsp.el.ExpressionEvaluator getExpressionEvaluator() { throw new UnsupportedOperationException(); }
	public javax.servlet.jsp.el.VariableResolver getVariableResolver() { throw new UnsupportedOperationException(); }
	public ELContext getELContext() { throw new UnsupportedOperationException(); }
}
