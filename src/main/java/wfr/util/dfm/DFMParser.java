/*
 * Turns form-description text into a tree of DFMObject nodes, reading one character at a time.
 * load stores the string and calls parse, which resets the cursor fields and hands the root to
 * parseObject. parseObject reads a header, then loops, either reading properties through getValue
 * or recursing into child objects. All readers share the cursor: getNext advances it, getBlanks
 * skips blank characters, and getToken gathers a matching run. Each load replaces the text and
 * root, so getRoot and toString reflect the last parse.
 */
package wfr.util.dfm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.a;

/**
 * {@link DFMParser}
 *  
 * 
 * Description: .dfm file parser. Transfer .dfm files to structured objects
 *
 */
public class DFMParser {

	/**
	 * Inner, non-static class, so creating one needs an enclosing DFMParser. parse and parseObject
	 * raise it with the offending token or the cursor position in the message.
	 */
	public class DFMParserException extends Exception{
		
		private static final long serialVersionUID = 1027037629572429838L;

		public DFMParserException(String message) {
		
			super(message);			
		}
	}
	
	/**
	 * One tree node holding a type, string properties and child nodes. level counts depth from the
	 * root (0) and parent points back up. The enclosing parser writes the private fields directly.
	 */
	public class DFMObject {
		private int level;
		protected List<DFMObject> objects;
		private String type="";
		protected Map<String,String> properties;
		private DFMObject parent = null;
		
		
		
		public int getLevel() {
			return level;
		}

		public String getProperty(String key) {
			return properties.get(key);
		}

		@Override
		public String toString() {
			// Indentation grows with depth. At level 1 the header and closing lines get 2 indent
			// pieces and the properties get 4.
			StringBuilder indent = new StringBuilder();
			StringBuilder innerIndent = new StringBuilder();
			
			for (int i=0;i< level*2;i++) {
				indent.append(a.a(""));
			}
			for (int i=0;i< (level+1)*2;i++) {
				innerIndent.append(a.a(""));
			}
			
			StringBuilder result = new StringBuilder();
			result.append(indent)
				.append(a.a(""));
			
			String name;
			if ((name=properties.get(a.a(""))) != null)
				result.append(name).append(a.a(""));
			
			
			result.append(type+"\n");
			// Properties print in HashMap order, not in the order they were read.
			for (String key : properties.keySet()) {
				String value = properties.get(key);
				result.append(innerIndent)
					.append(key).append(a.a("")).append(value).append("\n");
			
			}
			for (DFMObject object : objects) {
				result.append(object.toString()).append("\n");
			}
			result.append(indent)
				.append(a.a(""));
		
			
			return result.toString();
		}

		public DFMObject() {
			level = 0;
			objects = new ArrayList<DFMObject>();
			properties = new HashMap<String, String>();
		}

		public DFMObject getParent() {
			return parent;
		}
	}

	private static final String exprIdentifier = "";
	private static final String exprPropertyIdentifier = "";
	private static final String exprEqual = "";
	private static final String exprDigits = "";
	private static final String exprHexDigits = "";
	private static final String exprBlankReturns = "";
	private static final String exprColon = "";
	private static final String exprSetValue = "";
	/**
	 * Shared cursor state: current is the one-character string at parseIndex. endOfParse turns
	 * true once getNext steps past the last character; current then keeps that last character
	 * instead of being cleared.
	 */
	private int parseIndex = 0;
	private String current = "";
	private String source = "";
	
	private DFMObject root;

	private boolean endOfParse = false;

	
	public DFMParser() {
	}
	
	public DFMParser(String fileName) throws DFMParserException {
		load(fileName);
	}

	/**
	 * Resets the cursor and root so load can run again. An empty source makes the first substring
	 * throw StringIndexOutOfBoundsException. The leading token must equal an expected keyword;
	 * otherwise the exception carries that token.
	 */
	private void parse() throws DFMParserException {
		endOfParse = false;
		root = new DFMObject();
		parseIndex = 0;
		current = source.substring(parseIndex, parseIndex+1);
		getBlanks();
		String token;
		if ((token = getToken(exprIdentifier)).equals(a.a("")))
			parseObject(root);
		else
			throw new DFMParserException(a.a("")+token);
	}

	private void getBlanks() {
		String character = current;
		while (character.matches(exprBlankReturns) && !endOfParse) {
			getNext();
			character = current;
		}

	}

	private String getEscapedChar() {
		getNext();
		// Skips the lead character, then reads decimal digits as a character code, so digits 65
		// give 'A'. With no digits, Integer.parseInt throws NumberFormatException.
		return String.valueOf((char)Integer.parseInt(getToken(exprDigits)));
	}

	/**
	 * The argument is parsed as the text itself and is not opened as a file. Parsing runs at once
	 * and replaces root.
	 */
	public void load(String fileName) throws DFMParserException  {
		this.source = fileName;
		parse();
	}

	/**
	 * Skips blanks, then collects the run of characters that each match expression. It returns an
	 * empty string when the first non-blank character does not match, and callers use that to test
	 * whether a token is present.
	 */
	private String getToken(String expression) {
		getBlanks();
		String character = current;
		StringBuilder result = new StringBuilder();
		while (character.matches(expression) && !endOfParse) {
			result.append(current);
			getNext();
			character = current;
		}
		return result.toString();
	}

	/**
	 * When exprColon yields an empty token after the first identifier, that identifier is stored
	 * as a property and the next identifier becomes the type; otherwise the first identifier is
	 * the type. The loop then opens a child one level deeper, returns on the closing keyword, or
	 * reads a name, an equals token and a value into properties. It also stops when input runs
	 * out.
	 */
	private void parseObject(DFMObject object) throws DFMParserException {
		String first = getToken(exprIdentifier);
		if (getToken(exprColon).equals("")) {
			object.properties.put(a.a(""), first);
			object.type = getToken(exprIdentifier);
		} else {
			object.type = first;
		}
		String token;
		String value = null;
		do {
			if ((token = getToken(exprPropertyIdentifier)).equals(a.a(""))) {
				DFMObject child = new DFMObject();
				child.parent = object;
				child.level = object.level+1;
				object.objects.add(child);
				this.parseObject(child);
			} else {
				if (token.equals(a.a("")))
					return;
				if (!getToken(exprEqual).equals("")) {
					throw new DFMParserException(a.a("")+String.valueOf(parseIndex));
				}
				value=getValue();
				object.properties.put(token, value);
			}
		} while (!endOfParse);
	}

	/**
	 * At the end of input, current is left unchanged, so loops must test endOfParse to stop.
	 */
	private void getNext() {
		parseIndex++;
		if (parseIndex < source.length()) {
			current = source.substring(parseIndex, parseIndex+1);
			return;
		}
		endOfParse = true;
	}

	/**
	 * Picks the value form from the current character: identifier, number, string run, hex run, a
	 * delimited list of strings or integers, or a delimited run of hex tokens joined with no
	 * separator. Returns null when no form matches, and that null is stored as the property value.
	 */
	private String getValue() {
		String result = null;
		getBlanks();
		if (current.matches(a.a(""))) {
			result = getToken(exprIdentifier);
		} else if (current.matches(a.a(""))) {
			result = getToken(exprDigits);
		} else if (current.matches(a.a(""))) {
			result = getString(false);
		} else if (current.equals("")) {
			getNext();
			result = getToken(exprHexDigits);
			getNext();
		} else if (current.equals(a.a(""))) {
			getNext();
			getBlanks();
			if (current.equals(a.a(""))) {
				result = getString(true);
			} else {
				result = getIntegers();
			}
			getNext();
		} else if (current.equals(a.a(""))) {
			getNext();
			result="";
			while (!current.equals(a.a(""))) {
				getBlanks();
				result+=getToken(exprHexDigits);
			}
			getNext();
		}
		return result;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return root.toString();
	}

	/**
	 * Joins successive digit runs with a separator, skipping blanks between them. For example,
	 * runs 1, 2 and 3 yield three numbers with two separators.
	 */
	private String getIntegers() {
		StringBuilder result = new StringBuilder();
		boolean first=true;
		while (current.matches(a.a(""))) {
			if (first) {
				first = false;
			}
			else {
				result.append(a.a(""));
			}
			result.append(getToken(exprDigits));
			getBlanks();
		}
		return result.toString();
	}

	/**
	 * Copies characters verbatim from after the opening delimiter to the closing one, then steps
	 * past it. No escapes are interpreted.
	 */
	private String getQuotedString() {
		StringBuilder result = new StringBuilder();
		getNext();
		while (!current.equals(a.a(""))) {
			result.append(current);
			getNext();
		}
		getNext();
		return result.toString();
	}

	public DFMObject getRoot() {
		return root;
	}

	/**
	 * Concatenates quoted segments and escaped character codes into one string. A joining
	 * character between items resets lastIsString, so joined items concatenate directly. In set
	 * mode, items not joined that way get a separator.
	 */
	private String getString(boolean isSetValue) {
		StringBuilder result = new StringBuilder();
		boolean lastIsString=false;
		while (current.matches(a.a(""))) {
			if (isSetValue && lastIsString)
				result.append(a.a(""));
			lastIsString = true;
			if (current.equals(a.a(""))) {
				result.append(getQuotedString());
			} else if (current.equals("")) {
				result.append(getEscapedChar());
			}
			getBlanks();
			if (current.equals(a.a(""))) {
				lastIsString = false;
				getNext();
				getBlanks();
			}
		}
		return result.toString();
	}
}
