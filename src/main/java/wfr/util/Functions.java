/*
 * Static helpers for escaping text for HTML, XML, JavaScript and Java source, converting strings
 * between charsets, copying, compressing, hashing and reading files, parsing and writing XML with
 * JDOM, binding JDBC parameters, compiling generated sources with javac, and building error output
 * for servlet and JSP responses. Several accessors work out operating-system, platform and folder
 * values on their first call and keep them in static fields; later calls reuse these values, and
 * setClassFolder and setSourceFolder can overwrite two of them. Error text passes through
 * getExceptionMessage and handleUserErrorMessage, which pulls user text out with
 * USER_ERROR_MESSAGE_PATTERN and can translate it. It then goes to getInteractionErrorMessage,
 * which escapes it with stringToJs and appends getStackTrace output. Loading the class fills the
 * content-type table that forwardResource reads and replaces the JVM's default HTTPS socket
 * factory.
 */
package wfr.util;

import com.oreilly.servlet.Base64Decoder;
import com.oreilly.servlet.Base64Encoder;
import com.sun.tools.javac.Main;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

import org.apache.xerces.parsers.DOMParser;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.xml.sax.InputSource;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRCompileException;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRReportException;
import wfr.exceptions.WebrunException;
import wfr.rules.Variant;
import wfr.rules.WFRRuleType;
import wfr.sys.Criteria;
import wfr.sys.Data;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.HTMLInterface.HTMLAdminInterface;
import wfr.sys.HTMLInterface.HTMLElementFactory;
import wfr.sys.HTMLInterface.HTMLError;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.InnerPrintWriter;

@SuppressWarnings("unchecked") public class Functions
{ 
  /**
   * These are the two values platform() can return. DOTNET is chosen only when a system property
   * equals a fixed string; every other case gives JAVA.
   */
  public static final int    DOTNET=2;
  public static final int    JAVA=1;
  
  public static final String startCompositeValue="";
  public static final String middleCompositeValue="";
  public static final String finalCompositeValue="";
  public static final String regexStartCompositeValue="";
  public static final String regexFinalCompositeValue="";
  
  /**
   * One cookie name is shared by setWebrunSelectedSystemCookie and getWebrunSelectedSystemCookie,
   * so both methods write and read the same cookie.
   */
  private static final String WEBRUN_SELECTED_SYSTEM_COOKIE="";
  
  /**
   * Compiled with DOTALL so a match can span line breaks. handleUserErrorMessage takes the text
   * from group 1, or from group 2 when group 1 did not match. isPipeUserErrorMessage only tests
   * whether a match exists.
   */
  public static final Pattern USER_ERROR_MESSAGE_PATTERN=Pattern.compile(a.a(""), Pattern.DOTALL);
  
  /**
   * Sequence number for generateTempFile names. The value -1 means not yet seeded; the first call
   * seeds it with a random value in 0..65535 and each call then adds one.
   */
  private static int         tmpCounter=-1;
  /**
   * Cached result of platform(); -1 means it has not been computed yet, since valid results are 1
   * or 2.
   */
  private static int         PLATFORM=-1;
  private static Logger      logger=Logger.getLogger(Functions.class);
  /**
   * These path caches are filled lazily by their accessor methods on the first call, and null
   * means not yet computed. CLASS_FOLDER and SOURCE_FOLDER can also be set directly, and a value
   * set that way wins over later lazy lookups.
   */
  private static String      CLASS_FOLDER=null;
  private static String      SYSTEM_FOLDER=null;
  private static String      USER_FOLDER=null;
  private static String      SHARED_FOLDER=null;
  private static String      TEMP_FOLDER=null;
  private static String      SO=null;
  private static String      SOURCE_FOLDER=null;
  private static String      DRIVE=null;
  /**
   * Maps a lower-cased file-name part to a response content type. getContentType reads it, and a
   * key that is not present falls back to a fixed default.
   */
  private static HashMap<String, String> contentType = new HashMap<String, String>();

  /**
   * Runs once when the class loads. It fills the content-type table and then calls acceptSSL, so
   * the first use of any helper here also changes the default HTTPS socket factory for the whole
   * JVM.
   */
  static
  {
    contentType.put(a.a(""), a.a(""));
    contentType.put(a.a(""), a.a(""));
    contentType.put(a.a(""), a.a(""));
    contentType.put(a.a(""), a.a(""));
    contentType.put(a.a(""), a.a(""));
    contentType.put(a.a(""), "");
    contentType.put(a.a(""), "");
    contentType.put(a.a(""), a.a(""));
    contentType.put(a.a(""), a.a(""));
    contentType.put(a.a(""), a.a(""));
    
    acceptSSL();
  }
  
  
  /**
   * Copies in to out through a GZIP stream in 1 KB chunks. Both streams are closed in finally.
   * Closing zipOut writes the GZIP trailer, so out is a complete archive only after the method
   * returns normally.
   */
  public static void compressWithGZIP(File in, File out) throws Exception
  {
    InputStream fileIn=null;
    OutputStream zipOut=null;
    
    try
    {
        fileIn = new FileInputStream(in);
        
        zipOut = new GZIPOutputStream(new FileOutputStream(out));

        byte[] buffer = new byte[1024];

        for(int len; (len = fileIn.read(buffer)) > 0;)
        	zipOut.write(buffer, 0, len);
        
    }
    finally
    {
        if(fileIn != null)
        	fileIn.close();
        
        if(zipOut != null)
        	zipOut.close();
    }
  }
  
  
  /**
   * Returns false instead of throwing. Any failure, including one raised by the access check
   * itself, is logged and reported as false; true means the check passed without an exception.
   */
  public static boolean checkJSPAccess(HttpServletRequest request,Writer out) throws Exception
  {
    boolean r = true;
    HTMLAdminInterface adm = null;
    
    try
    {
	    adm=(HTMLAdminInterface) request.getSession().getAttribute(a.a(""));
	    // The admin interface is created once per session and cached under a fixed attribute. The
	    // session timeout of 3600 seconds (one hour) is set only at that moment, not on later
	    // calls.
	    if(adm==null)
	    {
	    	Resources res = Resources.getInstance(request);
	        adm = new HTMLAdminInterface(res);
	        request.getSession().setAttribute(a.a(""),adm);
	        request.getSession().setMaxInactiveInterval(3600);
	    }
	    
	    adm.checkJSPAccess(out);
    }
	catch(Exception e)
	{
		r = false;
		logger.error("","",e.getMessage(),e);
	}
    
    return r;
  }
  
  
  /**
   * Null gives false. Otherwise the trimmed text is compared with a fixed list of accepted words,
   * mostly ignoring case; any other text gives false.
   */
  public static boolean stringToBoolean(String s)
  {
    if(s==null)
      return false;
    
    s=s.trim();
    
    return 
      s.equals("") || 
      s.equalsIgnoreCase("") || 
      s.equalsIgnoreCase(a.a("")) || 
      s.equalsIgnoreCase(a.a("")) || 
      s.equalsIgnoreCase(a.a("")) || 
      s.equalsIgnoreCase("") || 
      s.equalsIgnoreCase(a.a("")) || 
      s.equalsIgnoreCase(a.a("")) || 
      s.equalsIgnoreCase(a.a("")) ||  
      s.equalsIgnoreCase(a.a("")) ||  
      s.equalsIgnoreCase(a.a("")); 
  }

  
  
  /**
   * Escapes s for HTML display. Spaces stay as they are. Quotes, ampersands, angle brackets, line
   * feeds and carriage returns get fixed replacements. Any char with code 160 or more becomes a
   * fixed prefix, its decimal code and ';'; for example, code 233 becomes the prefix followed by
   * 233;. Null input gives an empty string.
   */
  public static String stringToHTMLDebug(String s)
  {
    StringBuffer r=new StringBuffer();
    
    if(s!=null)
    {
      int i=0, tamanho = s.length();

      for(i=0; i<tamanho; i++)
      {
        char c=s.charAt(i);
        
        if(c==' ')
        {
          r.append(' ');
          continue;
        }
        else if(c=='"')
        {
          r.append(a.a(""));
          continue;
        }
        else if(c=='&')
        {
          r.append(a.a(""));
          continue;
        }
        else if(c=='<')
        {
          r.append(a.a(""));
          continue;
        }
        else if(c=='>')
        {
          r.append(a.a(""));
          continue;
        }
        else if(c=='\n')
        {
          r.append(a.a(""));
          continue;
        }
        else if(c=='\r')
        {
          r.append(a.a(""));
          continue;
        }

        // Masking with 0xffff turns the char into its unsigned code as an int. Codes below 160 are
        // copied as they are; higher ones become numeric references.
        int j=0xffff & c;

        if(j<160)
          r.append(c);
        else
        {
          r.append(a.a(""));
          r.append(new Integer(j).toString());
          r.append(';');
        }
      }
    }
    
    return r.toString();
  }

  
  
  /**
   * XORs each byte of content with the key bytes in turn, starting again at the first key byte
   * after the last one. With a three-byte key, data byte 3 uses key byte 0 again. Input and key
   * are both converted with the platform default charset, and applying XOR twice with the same key
   * restores the bytes.
   */
  public static String xorDecrypt(String content) throws Exception
  {
    final String KEY = a.a("");

    byte[] dados = content.getBytes(), chave = KEY.getBytes();
    
    int chavePos = -1;
    
    for(int i = 0; i < dados.length; i++)
    {
      chavePos++;
      
      if(chavePos >= chave.length)
    	  chavePos=0;
      
      dados[i] ^= chave[chavePos];
    }
    
    return new String(dados);
  }
  
  
  
  /**
   * True only for a non-null Float or Double whose text is not empty. Integer types and BigDecimal
   * give false; see isLong for those.
   */
  public static boolean isDouble(Object o)
	{
	  boolean r = false;
	  
	  if(o!=null && o.toString().length()!=0)
	    if(o instanceof Float || o instanceof Double)
	      r = true;

	  return r;
	}
  
  
  
  /**
   * Compares the first two bytes with a fixed pair of hex strings produced by byteToHexString.
   * Null input, or an array of 10 bytes or fewer, always gives false, whatever its first bytes
   * are.
   */
  public static boolean isGZipCompressed(byte []content)
  {
    return (
      	    (content!=null && content.length>10)                    &&
      	    (byteToHexString(content[0]).equals(a.a(""))) &&
      	    (byteToHexString(content[1]).equals(a.a(""))) 
    	    );
  }
  
  
  /**
   * Rebuilds s without any occurrence of c, keeping the order of the other chars; s must not be
   * null.
   */
  public static String removeChar(String s, char c)
  {
    StringBuffer r=new StringBuffer();
    
    for(int i=0; i<s.length(); i++)
      if(s.charAt(i)!=c)
        r.append(s.charAt(i));
    
    return r.toString();
  }
  
  
  /**
   * Counts ')' in s. normalizeExpression compares this count with countOpenParenthesis to decide
   * when a parenthesised operand is complete.
   */
  public static int countCloseParenthesis(String s)
  {
    int count=0;
    
    for(int i=0; i<s.length(); i++)
      if(s.charAt(i)==')')
        count++;
    
    return count;
  }
  
  
  /**
   * Compiles a single source file into tempDir through the four-argument compileFile, with no
   * custom error message.
   */
  public static void compileFile(String fileName, String className, String tempDir) throws Exception
  {
    compileFile(new String[]{fileName}, className, null, tempDir);
  }
  
  
  
  /**
   * On the operating system matched by a fixed name, the drive is the first two characters of
   * classFolder(); on any other it is empty. The value is worked out once and cached in DRIVE.
   */
  public static String drive()
  {
    if(DRIVE==null)
      DRIVE=so().equalsIgnoreCase(a.a("")) ? classFolder().substring(0, 2) : "";
    
    return DRIVE;
  }
  
  
  
  /**
   * A null exception gives null. Otherwise the exception's display text from getExceptionMessage
   * goes through the user-error pattern and optional translation.
   */
  public static String handleUserErrorMessage(Exception oException, Resources aResources, WFRForm form, ApplicationResources appr)
  {
    return oException==null ? null : handleUserErrorMessage(getExceptionMessage(oException, aResources), form, appr);
  }
  
  
  
  /**
   * Rules source directory below WFRConfig.dir(), worked out once and cached. If setSourceFolder
   * was called first, that value is returned instead.
   */
  public static String rulesSourceFolder()
  {
    if(SOURCE_FOLDER==null)
      SOURCE_FOLDER=WFRConfig.dir()+a.a("");
    
    return SOURCE_FOLDER;
  }
  

  
  /**
   * Encodes s with a fixed charset and decodes the bytes with Settings.CHARSET. When
   * Settings.CHARSET already equals that fixed name, the text comes back unchanged. Null and empty
   * input are returned as they are. An unsupported charset prints a note to standard output and
   * returns the input.
   */
  public static String fromISOtoBASE(String s)
  {
    if(Settings.CHARSET.equals(a.a("")))
      return s;

    String r=null;

    if(null==s || s.equals(""))
      r=s;
    else
      try
      {
        r=changeStringCharset(s, a.a(""), Settings.CHARSET);
      }
      catch(UnsupportedEncodingException e)
      {
        System.out.println(a.a("")+e.getMessage());
        r=s;
      }

    return r;
  }

  
  
  /**
   * Reverses s by swapping chars from both ends toward the middle. For length 5, positions 0 and 4
   * swap, then 1 and 3, and position 2 stays. s must not be null.
   */
  public static String invert(String s)
  {
    StringBuffer r=new StringBuffer(s);
    
    int tamanho=r.length();
    
    for(int i=0; i<tamanho/2; i++)
    {
      char c=r.charAt(i);
      
      r.setCharAt(i, r.charAt(tamanho-i-1));
      r.setCharAt(tamanho-i-1, c);
    }
    
    return r.toString();
  }
  
  
  
  /**
   * Digests the bytes with a fixed algorithm name and returns the result as hex text. Each digest
   * byte is widened to 0..255 by convertBytes, turned into hex by Integer.toHexString, and passed
   * through fix2Zeros. Any failure, including an unknown algorithm, gives an empty string.
   */
  public static String MD5AsString(byte[] bytes)
  {
    try
    {
      MessageDigest md=MessageDigest.getInstance(a.a(""));
      md.update(bytes);
      
      String r="";
      int bResults[]=convertBytes(md.digest());
      
      for(int i=0; i<bResults.length; i++)
        r+=fix2Zeros(Integer.toHexString(bResults[i]));
      
      return r;
    }
    catch(Exception e)
    {
      return "";
    }
  }


  
  /**
   * Returns null when f is null. The builder gets a fixed property, plus a second property
   * pointing at file s only when s names an existing file. The reader is closed in finally even
   * when the build throws.
   */
  public static Document parseXML(String f, String s, boolean validating) throws Exception
  {
    SAXBuilder builder=null;
    InputSource source=null;
    Reader reader=null;

    try
    {
      if(f==null)
        return null;

      reader=new FileReader(f);
      source=new InputSource();
      source.setCharacterStream(reader);
      source.setEncoding(Settings.CHARSET);
      builder=new SAXBuilder(validating);
      builder.setProperty(a.a(""), a.a(""));
      
      File fil=null;
      
      if(s!=null && (fil=new File(s)).exists())
        builder.setProperty(a.a(""), fil);
      
      return builder.build(source);
    }
    finally
    {
      if(reader!=null)
        reader.close();
    }
  }
  

  
  /**
   * Builds the error holder with no component; see the three-argument overload.
   */
  public static HTMLError formatHTMLError(Exception e, WFRForm form) 
  {
    return formatHTMLError(e, null, form);
  }
  
 
  
  public static void exec(String comando)
  {
    WebrunShell.exec(comando);
  }  
  
  
  /**
   * Same steps as fromISOtoBASE with a different source charset: it skips the work when
   * Settings.CHARSET matches, passes null and empty through, and falls back to the input when the
   * charset is unsupported.
   */
  public static String fromUTFtoBASE(String s)
  {
    if(Settings.CHARSET.equals(""))
      return s;

    String r=null;

    if(null==s || s.equals(""))
      r=s;
    else
      try
      {
        r=changeStringCharset(s, "", Settings.CHARSET);
      }
      catch(UnsupportedEncodingException e)
      {
        System.out.println(a.a("")+e.getMessage());
        r=s;
      }

    return r;
  }

  
  
  /**
   * Empty input gives a fixed string; MD5AsString passes each hex byte string through here.
   */
  public static String fix2Zeros(String value)
  {
    if(value.length()==0)
      return a.a("");
    
    if(value.length()==1)
      return "" + value;
    
    return value;
  }
  

  
  /**
   * Writes the selected-system cookie only for a non-blank value, and stores it trimmed. A blank
   * or null value leaves any existing cookie untouched.
   */
  public static void setWebrunSelectedSystemCookie(HttpServletResponse response, String value)
  {
    if(value!=null && value.trim().length()>0)
      setCookie(response, WEBRUN_SELECTED_SYSTEM_COOKIE, value.trim(), a.a(""));
  }
  
  

  /**
   * Looks up the rule with a parameterized query and returns a fixed column of the first row; no
   * matching row gives an empty string.
   */
  public static String getRuleHash(String rule, DBConnection con) throws Exception
  {
    String r="";
    ResultSet rs=con.getResultSetParameterized(a.a(""), rule);
    
    if(rs.next())
      r=rs.getString(a.a(""));
    
    return r;
  }  

  
  

  /**
   * Copies every file whether or not the target already has one; see copyIfNotExistsFolderTo for
   * the content check.
   */
  public static void copyFolderTo(File f, File destino, boolean createSubFolder)
  {
    copyFolderTo(f, destino, createSubFolder, false);
  }

  
  
  /**
   * Builds a temp file name from prefix, the next counter value and a suffix. Only a File object
   * is made: nothing is created on disk, and the counter alone keeps names apart.
   */
  public static File generateTempFile(String prefix, String sufix, File dir) throws Exception
  {
    // The first call seeds the counter randomly so that names from different runs are less likely
    // to clash. For example, a seed of 1000 makes the first name use 1001.
    if(tmpCounter==-1)
      tmpCounter = (new Random().nextInt() & 0xFFFF) ;
    
    tmpCounter++;
    
    StringBuilder sb = new StringBuilder();
    
    if(prefix != null && !prefix.equals(""))
      sb.append(prefix);
    
    sb.append(tmpCounter);
    
    if(sufix != null && !sufix.trim().equals(""))
    {
      sufix = sufix.trim();
      
      // A suffix that starts with '.' needs at least three chars after the dot, so '.txt' is
      // appended while '.gz' throws WFRException. A suffix without a dot is appended followed by a
      // fixed extension, and a missing suffix gives a fixed default ending.
      if(sufix.charAt(0)=='.')
      	if(sufix.length() < 4)
      		throw new WFRException(ExceptionMessage.ERROR_FILE_SUFIX_MINIMUM_THREE_CHARACTERS);
      	else
      		sb.append(sufix);
      else
    	  sb.append(sufix).append(a.a(""));
    }
    else 
      sb.append(a.a(""));

    File file = null;
    
    // Without dir, the file goes under the directory named by a fixed system property, joined with
    // fixed text.
    if(dir == null)
      file = new File(System.getProperty(a.a("")) + a.a("") + sb.toString());
    else
      file = new File(dir, sb.toString());
      
    return file;
  }
  
  
  /**
   * Inflates GZIP data fully in memory with 1 KB reads and decodes the result with the platform
   * default charset. Input that is not GZIP makes the GZIPInputStream constructor throw an
   * IOException.
   */
  public static String uncompressing(byte[] content) throws IOException
  {
	  InputStream in = null;
	  ByteArrayOutputStream out = null;
	  
      try
      {
	      in = new GZIPInputStream(new ByteArrayInputStream(content));
	        
	      out = new ByteArrayOutputStream();
	      byte[] buffer = new byte[1024];
	      
	      for(int len; (len = in.read(buffer)) > 0;)
	    	  out.write(buffer, 0, len);
      }
      finally
      {
    	  if (in  != null)
    		  in .close();
    	  
    	  if (out != null)
    		  out.close();
      }
  
      return (out == null) ? null : new String(out.toByteArray());        
  }
  
  
  /**
   * Compiles a single source file into classFolder() through the three-argument overload.
   */
  public static void compileFile(String fileName, String className) throws Exception
  {
    compileFile(new String[]{fileName}, className, null);
  }
 
  
  
  /**
   * Prints a fixed markup block that shows name and the localized loading label. When
   * isStreamInterface is true, the block is framed by one extra empty line before and one after.
   */
  public static void createLoading(PrintWriter out, String name, boolean isStreamInterface, Resources res)
  {
    if(isStreamInterface)
      out.println("");
    out.println(a.a(""));
    out.println(a.a(""));
    out.println(a.a(""));
    out.println(a.a(""));
      
    out.println(a.a("")+name+a.a(""));
    out.println(a.a("")+res.getString(ExceptionMessage.LABEL_LOADING)+a.a(""));
    
    out.println(a.a(""));
    out.println(a.a(""));
    out.println(a.a(""));
    out.println(a.a(""));
    out.println(a.a(""));
    if(isStreamInterface)
      out.println("");
  }
  
  
  /**
   * Puts the JavaScript-escaped error between fixed fragments and appends a fixed closing
   * fragment; unlike the other overloads, no stack trace is included.
   */
  public static String getInteractionErrorMessage(String error)
  {
    StringBuilder r=new StringBuilder();
    
    r.append(a.a("")+stringToJs(error)+a.a(""));
    r.append(a.a(""));
    
    return r.toString();
  }
  
  
  /**
   * Reads the whole file and looks for a fixed marker. A missing file, a missing marker, or text
   * that is not an integer all give -1.
   */
  public static int getHashInFileComment(String fileName)
  {
    int r=-1;
    
    if(exists(fileName))
    {
      StringBuffer sb=getFileContent(fileName);
      String content=sb.toString();
      
      int pos=content.indexOf(a.a(""));
      
      if(pos>-1)
      {
        int lineEnd=content.indexOf("\n", pos);
        
        try 
        {
          // The number starts seven characters after the start of the marker and runs to the next
          // line feed. A NumberFormatException leaves r at -1.
          r=Integer.valueOf(content.substring(pos+7, lineEnd));
        }
        catch(NumberFormatException e)
        {}
      }
    }

    return r;
  }  
  
  
  /**
   * Applies a fixed series of regex rewrites, each working on the output of the one before. It
   * then repeatedly rewrites each operator found by a fixed marker into a wrapped form, and
   * finally wraps the whole expression in fixed text.
   */
  public static String normalizeExpression(String e)
  {
    e = e.replaceAll(a.a(""), a.a(""));
    e = e.replaceAll(a.a(""), a.a(""));
    e = e.replaceAll(a.a(""), a.a(""));
    e = e.replaceAll(a.a(""), a.a(""));
    e = e.replaceAll(a.a(""), "");
    e = e.replaceAll(a.a(""), a.a(""));
    e = e.replaceAll(a.a(""), "");
    e = e.replaceAll(a.a(""), a.a(""));
    e = e.replaceAll(a.a(""), a.a(""));
    e = e.replaceAll(a.a(""), a.a(""));
    e = e.replaceAll("", a.a(""));
    e = e.replaceAll(a.a(""), a.a(""));
    e = e.replaceAll(a.a(""), a.a(""));
    e = e.replaceAll(a.a(""), a.a(""));
    e = e.replaceAll(a.a(""), a.a(""));

    String r = e;
    
    // The loop runs until no marker is left, so each pass must remove the occurrence it handles
    // through the replace at the bottom. If the replaced form still contained the marker, the loop
    // would keep going.
    while (r.contains(a.a("")))
    {
      int pos=r.indexOf(a.a(""));
      // Splits around the first marker, skipping five characters from its start; both sides are
      // trimmed before their first and last chars are checked.
      String sides[] = {r.substring(0, pos).trim(),r.substring(pos+5).trim()};

      String left = null;
      String right = null;
      String tokens [] = null;
      int index = 0;
      
      // A left side that does not end in ')' gives only its last token. Otherwise tokens are taken
      // backwards, each joined with a fixed prefix, until countOpenParenthesis and
      // countCloseParenthesis agree.
      if(sides[0].charAt(sides[0].length()-1)!=')')
      {
    	  tokens = sides[0].split(a.a(""));
    	  left = tokens[tokens.length-1];
      }
      else
      {
    	  tokens = sides[0].split(a.a(""));
    	  index = tokens.length-1;
    	  left = a.a("")+tokens[index--];
          
          while(countOpenParenthesis(left) != countCloseParenthesis(left))
        	  left = a.a("")+tokens[index--]+left;
      }
      
      // Mirror of the left side: a right side that does not start with '(' gives its first token.
      // Otherwise tokens are added forwards until the parentheses balance.
      if(sides[1].charAt(0)!='(')
      {
    	  tokens = sides[1].split(a.a(""));
    	  right = tokens[0];
      }
      else
      {
    	  tokens = sides[1].split(a.a(""));
    	  index = 0;
    	  right = tokens[index++]+a.a("");
          
          while(countOpenParenthesis(right) != countCloseParenthesis(right))
        	  right = tokens[index++]+a.a("")+right;
      }

      // String.replace swaps every literal occurrence of left, marker text and right for the
      // wrapped form, so identical operations elsewhere in r are rewritten in the same pass.
      r = r.replace(left+a.a("")+right, a.a("")+left+a.a("")+right+a.a(""));
    }
    
    r = a.a("")+r+a.a("");

    return r;
  }  
  

  
  /**
   * Subtracts the same key offsets that encrypt adds, walking the bytes with the same position
   * counter, fixed key and Settings.CHARSET. Null input gives an empty string, and so does any
   * exception.
   */
  public static String dencrypt(String s)
  {
    try
    {
      if(s==null)
        return "";

      byte[] dados = new String(s).getBytes(Settings.CHARSET);
      byte[] chave = a.a("").getBytes(Settings.CHARSET);
      
      int tamanho= dados.length;
      int tamanhoChave= chave.length;
      int chavePos=0, i=0;

      // Step i adjusts byte i-1 with the key byte just before the current counter value, and a
      // counter of 0 adds nothing. The counter goes back to 0 when it reaches key length minus
      // one.
      for(i=0; i<=tamanho-2;i++)
      {
        if(i!=0)
          dados[i-1]= (byte) (dados[i-1] - (chavePos!=0 ? chave[chavePos-1] : 0));
        
        chavePos++;

        if(chavePos==tamanhoChave-1)
          chavePos=0;
      }

      return new String(dados, Settings.CHARSET);
    }
    catch(Exception e)
    {
      return "";
    }
  }
  
  
  /**
   * Shows the exception without application resources, so no translation of user messages is done.
   */
  public static void showException(JspWriter out, Exception e, Resources aResources, WFRForm aForm)
  {
    showException(out, e, aResources, aForm, null);
  }
  
  

  
  /**
   * Same escaping as stringToHTMLDebug except that a line feed stays a real line feed. Chars with
   * code 160 or more still become numeric references; for example, code 8364 becomes the prefix,
   * 8364 and ';'.
   */
  public static String stringToXMLString(String s)
  {
    StringBuffer r=new StringBuffer();
    
    if(s!=null)
    {
      int i=0, tamanho=s.length();
      
      for(i=0; i<tamanho; i++)
      {
        char c=s.charAt(i);

        if(c==' ')
        {
          r.append(' ');
          continue;
        }
        else if(c=='"')
        {
          r.append(a.a(""));
          continue;
        }
        else if(c=='&')
        {
          r.append(a.a(""));
          continue;
        }
        else if(c=='<')
        {
          r.append(a.a(""));
          continue;
        }
        else if(c=='>')
        {
          r.append(a.a(""));
          continue;
        }
        else if(c=='\n')
        {
          r.append("\n");
          continue;
        }
        else if(c=='\r')
        {
          r.append(a.a(""));
          continue;
        }

        int j=0xffff & c;

        if(j<160)
          r.append(c);
        else
        {
          r.append(a.a(""));
          r.append(new Integer(j).toString());
          r.append(';');
        }
      }
    }
    
    return r.toString();
  }
  
  
  
  
  /**
   * Writes every row of rs into a new table file at output: it creates the table from the result
   * set's metadata, then inserts the rows one at a time.
   */
  public static void exportResultSetToDBF(ResultSet rs, String output) throws Exception
  {
    // Both separator styles are turned into the platform's, so callers may pass either form.
    output=output.replace('\\', File.separatorChar).replace('/', File.separatorChar);
    
    // Loads a driver class by a fixed name so DriverManager can find it when the connection is
    // opened below.
    Class.forName(a.a(""));
    
    File file=new File(output);
    File dir=new File(file.getParent());
    dir.mkdirs();
    
    String tableName=file.getName();
    Connection con=null;
    
    // An existing output file is deleted first, so the table definition below starts from nothing.
    if(file.exists())
      file.delete();

    // The table name is the upper-cased file name with the first match of a fixed pattern removed.
    tableName=tableName.toUpperCase().replaceFirst(a.a(""), "");

    Properties p=new Properties();
    p.setProperty(a.a(""), a.a(""));

    // The connection URL prefix differs between Linux and other systems. Both point at the output
    // file's parent directory, which holds the table file.
    if(isLinux())
      con=DriverManager.getConnection(a.a("")+file.getParent(), p);
    else
      con=DriverManager.getConnection(a.a("")+file.getParent(), p);
    
    String sql=a.a("")+tableName+a.a("");
    ResultSetMetaData md=rs.getMetaData();
    int i=0;
    
    // Builds one column definition per result column: the column name, fixed text, then the type
    // from getDBFType. A fixed separator goes between columns but not after the last one.
    for(i=1; i<=md.getColumnCount(); i++)
    {
      sql+=md.getColumnName(i)+a.a("")+getDBFType(rs, i);
      if(i!=md.getColumnCount())
        sql+=a.a("");
    }

    sql+=a.a("");
    
    Statement st=null;
    
    try
    {
      st=con.createStatement();
      st.executeUpdate(sql);
    }
    finally
    {
      DBConnection.close(st);
    }

    
    // The body runs before rs.next() is first called, so the row the cursor is on at entry is
    // written first. Each row gets its own prepared statement and commit, and a row that fails is
    // logged and skipped without stopping the loop.
    do
    {
      try
      {
        sql=a.a("")+tableName+a.a("");
        
        for(i=1; i<=md.getColumnCount(); i++)
        {
          sql+=a.a("");
          if(i!=md.getColumnCount())
            sql+=a.a("");
        }
        sql+=a.a("");

        PreparedStatement ps=null;
        
        try
        {
          ps=con.prepareStatement(sql);
          
          // Integer values go through setInt and other non-null values through setObject. Null is
          // bound as SQL NULL with type code 0; columns are bound by their 1-based positions.
          for(i=1; i<=md.getColumnCount(); i++)
            if(rs.getObject(i)!=null)
            {
              if(rs.getObject(i) instanceof Integer)
                ps.setInt(i, (Integer) rs.getObject(i));
              else
                ps.setObject(i, rs.getObject(i));
            }
            else
              ps.setNull(i, 0);

          ps.execute();
          con.commit();
        }
        finally
        {
          DBConnection.close(ps);
        }
      }
      catch(Exception ex)
      {
        logger.error("", "", ex);
      }
    }
    while(rs.next());
    
    con.close();
  }
  
  
  /**
   * Falls back to the localized "not specified" text when the exception has no display message,
   * then adds e's stack trace through the three-argument overload.
   */
  public static String getInteractionErrorMessage(WebrunException e, Resources r)
  {
    String s=e.getShowMessage(r);
    
    if(s==null || s.trim().length()==0)
      s=r.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
    
    return getInteractionErrorMessage(s, e, r);
  }



  /**
   * Resources must be set before toString() renders the error. The trace comes from the wrapped
   * EXCEPTION, not from the HTMLError itself.
   */
  public static String getInteractionErrorMessage(HTMLError e, Resources r)
  {
    e.setResources(r);
    return getInteractionErrorMessage(e.toString(), e.EXCEPTION, r);
  }
  

  
  /**
   * Like stringToHTMLDebug except that carriage returns are not replaced; they pass through as
   * ordinary chars below code 160.
   */
  public static String stringToHTMLString(String s)
  {
    StringBuffer r=new StringBuffer();
    
    if(s!=null)
    {
      int i=0, tamanho=s.length();
      
      for(i=0; i<tamanho; i++)
      {
        char c=s.charAt(i);
        
        if(c==' ')
        {
          r.append(' ');
          continue;
        }
        else if(c=='"')
        {
          r.append(a.a(""));
          continue;
        }
        else if(c=='&')
        {
          r.append(a.a(""));
          continue;
        }
        else if(c=='<')
        {
          r.append(a.a(""));
          continue;
        }
        else if(c=='>')
        {
          r.append(a.a(""));
          continue;
        }
        else if(c=='\n')
        {
          r.append(a.a(""));
          continue;
        }

        int j=0xffff & c;

        if(j<160)
          r.append(c);
        else
        {
          r.append(a.a(""));
          r.append(new Integer(j).toString());
          r.append(';');
        }
      }
    }
    
    return r.toString();
  }

  

  /**
   * Binds without writing a parameter log.
   */
  public static void setParams(PreparedStatement st, List<?> params) throws SQLException
  {
    setParams(st, params, null);
  }
  
  


  /**
   * Reads a fixed system property once, removes one trailing separator (so "/home/x/" becomes
   * "/home/x"), and caches the result.
   */
  public static String userFolder()
  {
    if(USER_FOLDER==null)
    {
      USER_FOLDER = System.getProperty(a.a("")); 
      
      if(USER_FOLDER.endsWith(File.separator))
        USER_FOLDER = USER_FOLDER.substring(0,USER_FOLDER.length()-1);
    }
    
    return USER_FOLDER;
  }
  
  
  

/**
 * Binds each list element through setParam at its 1-based position. When r is given, each binding
 * is also logged as position, fixed text and value; a null gets a fixed text. For example, [5,
 * null] logs position 1 with 5 and position 2 with the null text.
 */
public static void setParams(PreparedStatement st, List<?> params, StringBuffer r) throws SQLException
{
  for(int i=0; i<params.size(); i++)
  {
    setParam(st, i+1, params.get(i));

    if(r!=null)
    	if(params.get(i)==null)
    		r.append(i+1+a.a(""));
    	else
    		r.append((i+1)+a.a("")+(params.get(i)).toString()+"\n");
  }
}
  
  

  public static String stringToJava(String s)
  {
    return stringToJava(s, false);
  }
  
  
  /**
   * Tries the caller's format first, then a fixed list of fallback patterns, skipping empty ones,
   * and returns the first successful parse. If none parses, the result is null.
   * SimpleDateFormat.parse reads from the start of the text and ignores trailing chars, so a short
   * pattern can accept a longer string.
   */
  public static Date toDate(String s, String format)
  {
	  if(s==null)
		  return null;
	  
	  String formats[] = {"", a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), "", a.a("")};
	  
	  formats[0] = format;
	  
	  Date r = null;
	  
	  for(int i=0; i<formats.length; i++)
	  {
		  if(formats[i].length()>0)
			  try
			  {
				  SimpleDateFormat dateFormat = new SimpleDateFormat(formats[i]);
				  r = dateFormat.parse(s);
				  return r;
			  }
			  catch(Exception e)
			  {}
	  }
	  
	  return r;
  }
  
  
  /**
   * Finds the folder the class was loaded from by looking up a fixed resource through the class's
   * loader, with a second resource as fallback.
   */
  public static String classFolder(Class<?> clazz, boolean getFromPackage)
  {
    String r="";
    
    try
    {
    	URL res = clazz.getClassLoader().getResource(a.a(""));
    	
    	if(res == null)
    		res = clazz.getClassLoader().getResource(a.a(""));
    	
    	// For either of two fixed URL protocols, a third resource is looked up and used in place
    	// of the first one when it is found.
    	if((a.a("").equals(res.getProtocol()) || a.a("").equals(res.getProtocol())))
    	{
    		URL res1 = clazz.getClassLoader().getResource(a.a(""));
    		
    		if(res1 != null)
    			res = res1;
    	}
    	
    	// The URL text is decoded, and a fixed prefix, different on Windows and on other systems,
    	// is removed. One trailing char from a fixed pair is then cut off.
    	r = URLDecoder.decode(res.toString(),"");
    	
    	if(isWindows())
    		r = r.replace(a.a(""), "");
    	else
    		r = r.replace(a.a(""), ""); 
    	
    	if(r.endsWith(a.a("")) || r.endsWith(a.a("")))
    		r = r.substring(0,r.length()-1);
    }
    catch(Exception e)
    {
      // Any failure, including both lookups returning null, leaves the folder empty instead of
      // throwing.
      r="";
    }

    // With getFromPackage, the package name becomes a path below the folder; package a.b becomes
    // folder/a/b. adjustPath then switches every separator to the platform's.
    if(getFromPackage)
      return adjustPath(r + File.separatorChar + clazz.getPackage().getName().replace('.', File.separatorChar));
    else
      return adjustPath(r);
  }

  

  /**
   * Tokens keep their case; see the boolean overload.
   */
  public static List<String> stringToList(String s, String delimiters)
  {
    return stringToList(s, delimiters, false);
  }
  

  /**
   * Sizes the array from file.length() and reads until it is full or the stream ends. A short read
   * throws WFRException naming the file, and the stream is closed in finally.
   */
  public static byte[] getBytesFromFile(String fileName) throws Exception
  {
     File file = new File(fileName);

     InputStream is = null;
     
     try
     {
        is = new FileInputStream(file);
        
        byte[] bytes = new byte[(int) file.length()];
        
        int offset = 0, numRead = 0;
        
        while (offset < bytes.length && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) 
           offset += numRead;

        if (offset < bytes.length) {
            throw new WFRException(ExceptionMessage.ERROR_COULD_NOT_READ_FILE,file.getName());
        }
 
        return bytes;
     } 
     finally 
     {
        if (is != null) 
           is.close();
     }
  }
  

  
  /**
   * Counts '(' in s; normalizeExpression compares this with countCloseParenthesis.
   */
  public static int countOpenParenthesis(String s)
  {
    int count=0;
    
    for(int i=0; i<s.length();i++)
      if(s.charAt(i)=='(')
        count++;
    
    return count;
  }
  
  
  /**
   * Matches the whole file name against a regex built from fixed text around ext. ext is inserted
   * without quoting, so any regex chars in it act as pattern syntax. A null file gives false.
   */
  public static boolean extensionIS(String file, String ext)
  {
    if(file == null)
      return false;
    else
      if(ext==null)
        ext= "";
    
    return file.matches(a.a("")+ext+"");
  }
 
  
 
  /**
   * Puts the escaped message between fixed fragments. When t yields a stack trace, it is added,
   * escaped, between fragments of its own, and a fixed closing fragment ends the text.
   * getStackTrace returns null for a null t, which drops the trace part.
   */
  public static String getInteractionErrorMessage(String error, Throwable t, Resources r)
  {
    StringBuilder sb=new StringBuilder();
    
    sb.append(a.a("")+stringToJs(error)+a.a(""));
    
    String trace=getStackTrace(t, r);
    
    if(trace!=null)
      sb.append(a.a("")).append(stringToJs(trace)).append(a.a(""));
    
    sb.append(a.a(""));
    
    return sb.toString();
  }
  
  
  /**
   * Writes the compiled classes into classFolder(), the folder this class was loaded from.
   */
  public static void compileFile(String[] fileName, String className, String errorMessage) throws Exception
  {
    compileFile(fileName, className, errorMessage, Functions.classFolder());
  }

  

  /**
   * Extracts user text without translating it, since no form or application resources are passed.
   */
  public static String handleUserErrorMessage(String oMessage)
  {
    return handleUserErrorMessage(oMessage, null, null);
  }
   
  
  
  /**
   * Creates the directory and any missing parents when it does not exist, and returns the File
   * either way; a failed mkdirs is not reported.
   */
  public static File getDir(String s)
  {
    File f=new File(s);
    
    if(!f.exists())
      f.mkdirs();
    
    return f;
  }

  

  /**
   * Splits lg with a fixed regex. One part gives a language, two give language and country, and
   * three or more give language, country and variant, ignoring any further parts. Null or blank
   * input gives Resources.DEFAULT_LOCALE.
   */
  public static Locale getLocale(String lg)
  {
    Locale r=null;
    
    if(lg!=null && lg.trim().length()>0)
    {
      String parts[]=lg.split(a.a(""));
      
      if(parts.length==1)
        r=new Locale(parts[0], "", "");
      else if(parts.length==2)
        r=new Locale(parts[0], parts[1], "");
      else
        r=new Locale(parts[0], parts[1], parts[2]);
    }
    else
      r = Resources.DEFAULT_LOCALE;
    
    return r;
  }  
  

  
  /**
   * Rebuilds the full request URL with its query. The first parameter is preceded by one fixed
   * string and later ones by another. Each value is passed through fromISOtoBASE and then
   * URL-encoded in Settings.CHARSET. getParameter keeps only the first value of a parameter given
   * more than once.
   */
  public static String getURLTotal(HttpServletRequest request) throws Exception
  {
    String url=request.getRequestURL().toString();
    Enumeration e=request.getParameterNames();
    StringBuffer params=new StringBuffer();

    while(e.hasMoreElements())
    {
      if(params.length()==0)
        params.append(a.a(""));
      else
        params.append(a.a(""));

      String param=(String) e.nextElement();

      params.append(param+"").append(URLEncoder.encode(fromISOtoBASE(request.getParameter(param)), Settings.CHARSET));
    }

    return url+params.toString();
  }
  

  
  public static String formatDate(Date d)
  {
    SimpleDateFormat f = new SimpleDateFormat("");
    return f.format(d);
  }
  
  

  
  /**
   * Every match of the regex gettedDelimiters is turned into delimiters before splitting. For
   * example, with delimiters "," and pattern ";", the text "a;b" is split as "a,b".
   */
  public static List<String> stringToList(String s, String delimiters, String gettedDelimiters)
  {
    if(s!=null)
      return stringToList(s.replaceAll(gettedDelimiters, delimiters), delimiters);
    else
      return stringToList(s, delimiters);
  }
  
  
  /**
   * The source language starts as the application's base language and is replaced by the current
   * thread's Resources locale when there is one. After translation, any args are filled in with
   * MessageFormat through formatMessage.
   */
  public static String translate(String label, String idioma, ApplicationResources appResources, Object... args)
  {
	String localeFrom = appResources.getBaseLanguage();
	
	Resources resources = Resources.getThreadResources();
	
	if(resources != null)
		localeFrom = resources.getLocale().toString();
	
	String result = appResources.translate(label, idioma, localeFrom);
	
	if (args != null && args.length > 0)
		result = formatMessage(result, args);
	
	return result;
  }
  

  /**
   * Decodes Base64 text into a String; null or empty input gives null.
   */
  public static String getStringFromBase64(String s)
  {
    String r=null;
    
    if(s!=null && s.length()>0)
      r = Base64Decoder.decode(s);
    
    return r;
  }
  
  
  /**
   * Keys keep their case; see the four-argument overload.
   */
  public static Map<String,String> stringToMap( String s, String delimiters, String keyValueDelimiter)
  {
    return stringToMap(s, delimiters, keyValueDelimiter, false);
  }
  

  
  /**
   * Uses the form's base-language property as the target language; without a form, a null target
   * language is passed on.
   */
  public static String translate(String label, WFRForm form, ApplicationResources appResources, Object... args)
  {
	if(form==null)
	  return translate(label, (String)null, appResources, args);
	else
      return translate(label, form.getProperty(ComponentProperty.IDIOMA_BASE), appResources, args);
  }
  
  
  

  /**
   * Runs a metadata query built from fixed text and the trimmed name. If the query succeeds the
   * table counts as existing, and any exception counts as missing. A null connection or a blank
   * name gives false without running a query.
   */
  public static boolean tableExists(String s, DBConnection con)
  {
    boolean r = false;
    
    if(con!=null && s!=null && s.trim().length()>0)
    {
      StringBuilder sql=new StringBuilder();
      sql.append(a.a(""));
      sql.append(a.a(""));
      sql.append(a.a(""));
      sql.append(s.trim());
      
      ResultSet rs=null;
      
      try
      {      
        rs=con.getResultSet4Metadata(sql.toString());
        r=true;
      }
      catch(Exception e)
      {
      
      }
      finally
      {
        DBConnection.close(rs);
      }
    }
    
    return r;
  }
  

  /**
   * Converts locale-formatted text to a Long or a Double; null input gives null.
   */
  public static Number toNumber(String s, Locale lc)
  {
    if(s==null)
      return null;
    
    DecimalFormatSymbols dfs=new DecimalFormatSymbols(lc);
    
    s=s.trim();
    // Grouping separators are removed and the locale's decimal separator becomes '.'. With a
    // locale that groups with '.' and uses ',' for decimals, "1.234,5" becomes "1234.5".
    s=s.replace(String.valueOf(dfs.getGroupingSeparator()), "");
    s=s.replace(dfs.getDecimalSeparator(), '.');
    
    boolean integer=true;
    Number r=null;
    
    // Long is tried first so whole numbers come back as Long. Text that Long rejects is tried as
    // Double, and text neither accepts gives null. For example, "10" gives Long 10 and "1234.5"
    // gives Double 1234.5.
    try
    {
      r=Long.valueOf(s);
    }
    catch(NumberFormatException e)
    {
      integer=false;
    }
    
    if(!integer)
      try
      {
        r=Double.valueOf(s);
      }
      catch(NumberFormatException e)
      {
      
      }
    
    return r;
  }
  
  
  /**
   * Decodes Base64 text into raw bytes; null or empty input gives null.
   */
  public static byte[] getFromBase64(String s)
  {
    byte[] r=null;
    
    if(s!=null && !s.equals(""))
      r = Base64Decoder.decodeToBytes(s);
    
    return r;
  }
  
  
  
  /**
   * Includes the package path; see the two-argument overload.
   */
  public static String classFolder(Class<?> clazz)
  {
    return classFolder(clazz, true);
  }
  
  
  /**
   * Builds a new formatter for each call and formats with the caller's pattern.
   */
  public static String formatDateTime(Date s, String pattern)
  {
    return new SimpleDateFormat(pattern).format(s);
  }  
  
  
  
  /**
   * Escapes s for a JavaScript string literal: backslashes and both quote kinds get fixed
   * replacements, line feeds become one of two fixed texts, and carriage returns are dropped. Null
   * gives an empty string.
   */
  public static String stringToJs(String s, boolean returnLine)
  {
    if(s!=null)
    {
      StringBuffer r=new StringBuffer(s.length());
      int i=0, tamanho=s.length();
      for(i=0; i<tamanho; i++)
      {
        char c=s.charAt(i);
        if(c=='\\')
          r.append(a.a(""));
        else if(c=='\'')
          r.append(a.a(""));
        else if(c=='"')
          r.append(a.a(""));
        else if(c=='\n')
        {
          // returnLine chooses which of two fixed replacements stands in for a line feed.
          if(!returnLine)
            r.append(a.a(""));
          else
            r.append(a.a(""));
        }
        else if(c=='\r')
          ;
        else
          r.append(c);
      }
      
      String escaped = new String(r);
      
      // Two further fixed regex rewrites run on the already escaped text, so they see the escapes
      // added above.
      escaped = escaped.replaceAll(a.a(""), a.a(""));
      escaped = escaped.replaceAll(a.a(""), a.a(""));
      
      return escaped;
    }
    else
      return "";
  } 

  
  /**
   * True when platform() found the .NET marker property; see platform.
   */
  public static boolean isDotNetPlatform()
  {
    return platform() == DOTNET;
  }
  
  
  /**
   * Cuts the request URL at the first occurrence of the servlet path and appends a fixed suffix.
   * If the servlet path text also appears earlier in the URL, the cut happens there.
   */
  public static String getURL(HttpServletRequest request)
  {
      String uri = request.getRequestURL().toString();
      uri = uri.substring(0, uri.indexOf(request.getServletPath())) + a.a("");
      
      return uri;
  }
  
  
  
  public static String formatDateTime(Date s)
  {
    SimpleDateFormat f=new SimpleDateFormat("");
    
    return f.format(s);
  }
  
  
  
  /**
   * Compares the cached so() value with a fixed name, ignoring case.
   */
  public static boolean isWindows()
  {
    return so().equalsIgnoreCase(a.a(""));
  }

  

  /**
   * Null gives null; any other string is Base64-encoded.
   */
  public static String encodeStringToBase64(String s) 
  {
    if (s==null) 
      return null;
    
    return Base64Encoder.encode(s);
  }

  
  
  /**
   * Integer, Long, Byte, Short and BigDecimal count as long, the last even when it has a fraction.
   * Float and Double give false, as does an empty toString.
   */
  public static boolean isLong(Object o)
	{
	  boolean r=false;
	  
	  if(o!=null && o.toString().length()!=0)
		    if(o instanceof Integer || o instanceof Long || o instanceof Byte || o instanceof BigDecimal || o instanceof Short)
		      r=true;

	  return r;
	}
  
  
  
  /**
   * Joins each name with the value at the same index, between fixed markers. Names beyond the end
   * of values are dropped, and extra values are ignored.
   */
  public static String createCompositeValue(String[] names, String values[])
  {
    int i;
    String ret="";
    
    for(i=0; i<names.length; i++)
      if (i<values.length)
      	ret+=""+names[i]+""+values[i]+"";

    return ret;
  }

  
  
  /**
   * Maps the JDBC type of column i to the column type text used in the table definition. Some
   * types get the column's precision, or precision and scale, put into fixed text; unlisted types
   * keep the driver's own type name.
   */
  private static String getDBFType(ResultSet rs, int i) throws Exception
  {
    ResultSetMetaData md=rs.getMetaData();
    String r=md.getColumnTypeName(i);
    int scale=md.getScale(i);
    int precision=md.getPrecision(i);
    
    switch(md.getColumnType(i))
    {
      case Types.BIT:
      {
        r=a.a("");
        break;
      }
      case Types.TINYINT:
      {
        r=a.a("")+precision+a.a("");
        break;
      }
      case Types.BIGINT:
      {
        r=a.a("")+precision+a.a("")+scale+a.a("");
        break;
      }
      case Types.LONGVARBINARY:
      {
        r=a.a("");
        break;
      }
      case Types.VARBINARY:
      {
        r=a.a("");
        break;
      }
      case Types.BINARY:
      {
        r=a.a("");
        break;
      }
      case Types.CHAR:
      {
        r=a.a("")+precision+a.a("");
        break;
      }
      case Types.NUMERIC:
      {
        r=a.a("")+precision+a.a("")+scale+a.a("");
        break;
      }
      case Types.DECIMAL:
      {
        r=a.a("")+precision+a.a("")+scale+a.a("");
        break;
      }
      case Types.INTEGER:
      {
        r=a.a("")+precision+a.a("");
        break;
      }
      case Types.SMALLINT:
      {
        r=a.a("")+precision+a.a("");
        break;
      }
      case Types.FLOAT:
      {
        r=a.a("");
        break;
      }
      case Types.REAL:
      {
        r=a.a("");
        break;
      }
      case Types.DOUBLE:
      {
        r=a.a("");
        break;
      }
      case Types.VARCHAR:
      {
        r=a.a("")+precision+a.a("");
        break;
      }
      case Types.BOOLEAN:
      {
        r=a.a("");
        break;
      }
      case Types.DATE:
      {
        r="";
        break;
      }
      case Types.TIME:
      {
        r=a.a("");
        break;
      }
      case Types.TIMESTAMP:
      {
        r="";
        break;
      }
      case Types.OTHER:
      {
        r=a.a("");
        break;
      }
      case Types.JAVA_OBJECT:
      {
        r=a.a("");
        break;
      }
      case Types.BLOB:
      {
        r=a.a("");
        break;
      }
      case Types.CLOB:
      {
        r=a.a("");
        break;
      }
      // Any JDBC type not listed above uses the name the driver reports.
      default:
      {
        r=md.getColumnTypeName(i);
        break;
      }
    }
    return r;
  }
  
  
  
  /**
   * Worked out once from this class's own location, without the package path, and cached unless
   * setClassFolder has set it.
   */
  public static String classFolder()
  {
    if(CLASS_FOLDER==null)
      CLASS_FOLDER=classFolder(Functions.class, false);
    
    return CLASS_FOLDER;
  }
  
  
  
/**
 * Compiles the given source files, with their classes written to sourcePath. A user-defined
 * compiler, when present, handles everything; otherwise javac runs in process with options built
 * here.
 */
public static void compileFile(String[] fileName, String className, String errorMessage, String sourcePath) throws Exception
{
	logger.info("","",a.a("")+className);
	
	if(WebrunCompiler.hasUserDefinedCompiler())
	{
		WebrunCompiler.compileFile(fileName, className, sourcePath);
	}
	else
	{
		(new File(sourcePath)).mkdirs();
		
		// When the class folder cannot be found (empty text), nothing is compiled and no error is
		// raised.
		if(classFolder().length()>0)
		{
			// The classpath is made of the jars from getJarsPath, the folder above the class
			// folder (cut at the last fixed separator), and the class folder itself, joined with
			// the platform path separator.
			int posicao=classFolder().lastIndexOf(a.a(""));
			String pathAnterior=classFolder().substring(0, posicao);
			
			String[] options = new String[] {
				a.a(""),
				Settings.CHARSET,
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				getJarsPath() + pathAnterior + File.pathSeparatorChar + classFolder(),
				a.a(""),
				sourcePath
			};
			
			// javac reads options first and source files after them, so the file names are
			// appended behind the option array.
			String[] parametros= new String[options.length + fileName.length];
			
			System.arraycopy(options, 0, parametros, 0, options.length);
			
			System.arraycopy(fileName, 0, parametros, options.length, fileName.length);
			
			StringWriter error=new StringWriter();
			
			PrintWriter errOut=new PrintWriter(error,true);
			
			// A non-zero status means the compilation failed. The compiler messages collected in
			// error become the message of the logged exception, which is then wrapped in
			// WFRCompileException naming the class.
			int status = Main.compile(parametros, errOut);
			
			if( status != 0 )
			{
				Exception e=new Exception(error.getBuffer().toString());
				
				if(errorMessage == null || errorMessage.trim().length()==0)
					logger.error("","",a.a("")+className,e);
				else
					logger.error("","",a.a("")+className ,errorMessage ,e);
				
				throw new WFRCompileException(e,ExceptionMessage.ERROR_COMPILE_FAIL, className);
			}
		}
	}
	
}
  
  
  
  public static String date()
  {
    return (new SimpleDateFormat("")).format(new Date());
  }

  
  
  /**
   * Keeps the first occurrence of each element in the original order, comparing with equals; [a,
   * b, a, c] gives [a, b, c]. Each contains call scans the result so far, so the work grows with
   * the square of the list size.
   */
  public static <E> List<E> extractDistinctList(List<E> al)
  {
    List<E> r=new ArrayList(al.size());
    
    for(E obj:al)
      if(!r.contains(obj))
        r.add(obj);
    
    return r;
  }

  
  
  /**
   * Null gives null. A WebrunException gives its localized display message; any other Throwable
   * gives getMessage(), which may be null.
   */
  public static String getExceptionMessage(Throwable e, Resources r)
  {
    if(e==null)
      return null;
    
    String ret="";
    
    if(e instanceof WebrunException)
      ret=((WebrunException)e).getShowMessage(r);
    else
      ret=e.getMessage();
    
    return ret;
  }
  
  
  /**
   * Lists only the plain files of f, sorted by name. A missing or unreadable directory gives an
   * empty list, because listFiles returns null.
   */
  public static List<String> getDirList(String f)
  {
    List<String> al=new ArrayList<String>();
    
    File file=new File(f);
    File[] files=file.listFiles();
    
    if(files!=null)
      for(File child:files)
        if(child.isFile())
          al.add(child.getName());
    
    Collections.sort(al);
    return al;
  }
  
  
  /**
   * Entries follow the map's key order, with the key, keyValueDelimiter and value appended and
   * delimiters between entries but not after the last. Appending a null key or value writes
   * "null".
   */
  public static String mapToString(Map<?, ?> m, String keyValueDelimiter, String delimiters)
  {
    Object[] keys=m.keySet().toArray();
    StringBuffer r=new StringBuffer();
    
    for(int i=0; i<keys.length; i++)
    {
      Object key=keys[i];
      
      r.append(key).append(keyValueDelimiter).append(m.get(key));
      
      if(i!=keys.length-1)
        r.append(delimiters);
    }
    
    return r.toString();
  }
  
  
  
  /**
   * A null response means the current thread's response from HTMLInterface is used. The maximum
   * age of Integer.MAX_VALUE seconds keeps the cookie across browser sessions.
   */
  public static void setCookie(HttpServletResponse response, String key, String value, String comment)
  {
    HttpServletResponse r = (response==null) ? HTMLInterface.CURRENT_RESPONSE.get() : response;
    
    Cookie c=new Cookie(key, value);
    c.setComment(comment);
    c.setMaxAge(Integer.MAX_VALUE);
    
    r.addCookie(c);
  }
  
  /**
   * Combines File.hashCode of the path with its last-modified time, so the text changes whenever
   * the file is modified; a missing file has a last-modified time of 0. A fixed regex then removes
   * chars from the combined text.
   */
  public static String hashCode(String s)
  {
    File f=new File(s);
    
    return (f.hashCode()+"" +  f.lastModified()).replaceAll(a.a(""), "");
  }
  
  
  /**
   * vals must have at least as many elements as keys; extra vals are ignored. Entries are
   * separated by fixed text.
   */
  public static String listToMapString(List<?> keys, List<?> vals, String keyValueDelimiter)
  {
    String r="";
    
    for(int i=0; i<keys.size(); i++)
    {
      if(r.length()>0)
        r+=a.a("");
      
      r+=keys.get(i)+keyValueDelimiter+vals.get(i);
    }
    
    return r;
  }
  
  
  
  /**
   * When e has the reference attribute, an XPath query built from e's name and the reference value
   * is run relative to e, and the element found replaces e. A reference with no match throws
   * WFRException; without the attribute, e itself is returned.
   */
  public static Element checkRuleReference(Element e) throws Exception
  {
    Element r=e;
    String ref=null;
    
    if((ref=e.getAttributeValue(""))!=null)
    {
      XPath path=XPath.newInstance(a.a("")+e.getName()+a.a("")+ref+a.a(""));
      
      Element el=(Element) path.selectSingleNode(e);
      
      if(el==null)
        throw new WFRException(ExceptionMessage.ERROR_INVALID_XML_REFERENCE_NOT_FOUND, ref);

      r=el;
    }
    
    return r;
  }

  
  /**
   * Turns both '\\' and '/' into the platform separator, so mixed input like "a/b\\c" comes out in
   * one style.
   */
  public static String adjustPath(String s)
  {
    return s.replace('\\', File.separatorChar).replace('/', File.separatorChar);
  }

  
  
  /**
   * Builds an SSL context for a fixed protocol name with default key and trust managers (the null
   * arguments). Its socket factory becomes the default for every later HttpsURLConnection in the
   * JVM. Any failure is ignored and the earlier default stays in place.
   */
  public static void acceptSSL()
  {
    try
    {
      SSLContext sc = SSLContext.getInstance(a.a(""));
      sc.init(null, null, new SecureRandom());
      HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }
    catch (Exception e) { }
  }
  
  
  
  /**
   * A missing or null file gives 1970-01-01 00:00:00 in the default time zone; the calendar is set
   * by fields, not by millisecond value 0.
   */
  public static Date getLastModifiedDate(File f) throws Exception
  {
    Calendar c=Calendar.getInstance();
    
    if(f!=null && f.exists())
      c.setTimeInMillis(f.lastModified());
    else
      c.set(1970, 0, 1, 0, 0, 0);
    
    return c.getTime();
  }
  
  
  /**
   * Same output as the String overload, with the message taken from e: the localized display
   * message for a WebrunException, otherwise getMessage(). Blank text falls back to the localized
   * "not specified" text.
   */
  public static String getInteractionErrorMessage(Throwable e, Resources r)
  {
    String s;

    if(e instanceof WebrunException)
      s=((WebrunException)e).getShowMessage(r);
    else
      s=e.getMessage();

    if(s==null || s.trim().length()==0)
      s=r.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);

    StringBuilder sb=new StringBuilder();
    
    sb.append(a.a("")+stringToJs(s)+a.a(""));
    
    String trace=getStackTrace(e, r);
    
    if(trace!=null)
      sb.append(a.a("")).append(stringToJs(trace)).append(a.a(""));
    
    sb.append(a.a(""));
    
    return sb.toString();
  }
  
  
  /**
   * Returns the value of the first cookie whose name equals key exactly, or null when there is
   * none or the request has no cookies. A null request means the current thread's request from
   * HTMLInterface is used.
   */
  public static String getCookie(HttpServletRequest request, String key)
  {
    String v=null;
    HttpServletRequest r=(request==null) ? HTMLInterface.CURRENT_REQUEST.get() : request;
    
    Cookie cookies[]=r.getCookies();
    
    if(cookies!=null)
      for(Cookie c:cookies)
        if(c.getName().equals(key))
        {
          v=c.getValue();
          break;
        }

    return v;
  }
  
  
  
  /**
   * Compares a fixed system property with a fixed value once and caches the result. The property
   * must be set, since equals is called on it directly.
   */
  public static int platform()
  {
    if(PLATFORM==-1)
    {
      if(System.getProperty(a.a("")).equals(a.a("")))
        PLATFORM=DOTNET;
      else
        PLATFORM=JAVA;
    }
    
    return PLATFORM;
  }
  
  
  
  /**
   * Each char of s found in the com table is replaced by the char at the same index in sem, and
   * other chars are kept. sem must be at least as long as com.
   */
  public static String translateAcentos(String s)
  {
    String com=a.a("");
    String sem=a.a("");
    StringBuilder r=new StringBuilder();

    for(int i=0; i<s.length(); i++)
    {
      int idx=com.indexOf(s.charAt(i));

      if(idx!=-1)
        r.append(sem.charAt(idx));
      else
        r.append(s.charAt(i));
    }

    return r.toString();
  }
  
  
  
  /**
   * Same escaping as stringToJs but without its two final regex rewrites, so the result is only
   * the per-char escaping.
   */
  public static String stringToJava(String s, boolean returnLine)
  {
    if(s!=null)
    {
      StringBuffer r=new StringBuffer(s.length());
      int i=0, tamanho=s.length();
      for(i=0; i<tamanho; i++)
      {
        char c=s.charAt(i);
        if(c=='\\')
          r.append(a.a(""));
        else if(c=='\'')
          r.append(a.a(""));
        else if(c=='"')
          r.append(a.a(""));
        else if(c=='\n')
        {
          if(!returnLine)
            r.append(a.a(""));
          else
            r.append(a.a(""));
        }
        else if(c=='\r')
          ;
        else
          r.append(c);
      }
      
      return r.toString();
    }
    else
      return "";
  } 
  
  
  
  public static Date getLastModifiedDate(String f) throws Exception
  {
    return getLastModifiedDate(new File(f));
  }
  
  
  
  /**
   * Deletes depth-first: children first, then f itself. An error on one child is swallowed so the
   * rest still go, and the final delete fails silently if anything is left.
   */
  public static void cleanPath(File f)
  {
    File[] files;
    
    if((files=f.listFiles())!=null)
      for(File child:files)
      {
        try
        {
          if(child.isDirectory())
            cleanPath(child);
          else
            child.delete();
        }
        catch(Exception ex)
        {
        
        }
      }

    f.delete();
  }

  
  
  /**
   * Hashes the whole file in memory through getBytesFromFile, so a file that cannot be fully read
   * throws instead of producing a hash.
   */
  public static String fileMD5(File f) throws Exception
  {
    return MD5AsString(getBytesFromFile(f.getAbsolutePath()));
  }
  
  
  

  /**
   * Reverse of fromISOtoBASE: the text is encoded with Settings.CHARSET and decoded with the fixed
   * charset. Null, empty and unsupported cases are handled the same way.
   */
  public static String fromBASEtoISO(String s)
  {
    if(Settings.CHARSET.equals(a.a("")))
      return s;

    String r=null;

    if(null==s || s.equals(""))
      r=s;
    else
      try
      {
        r=changeStringCharset(s, Settings.CHARSET, a.a(""));
      }
      catch(UnsupportedEncodingException e)
      {
        System.out.println(a.a("")+e.getMessage());
        r=s;
      }

    return r;
  }
  
  
  

  /**
   * External general and parameter entities are turned off before parsing, so entity references to
   * outside resources are not loaded. The stream comes from getURLInputStream, including its
   * optional proxy credentials.
   */
  public static org.w3c.dom.Document getDocument(String url) throws Exception
  {
    DOMParser parser=new DOMParser();
    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    parser.parse(new InputSource(getURLInputStream(url, null, 0, null, null)));
    return parser.getDocument();
  }
  
  
  
  /**
   * Reads a fixed system property once, removes one trailing separator, and caches the result.
   */
  public static String temporaryFolder()
  {
    if(TEMP_FOLDER==null)
    {
      TEMP_FOLDER=System.getProperty(a.a(""));
        
      if(TEMP_FOLDER.endsWith(File.separator))
        TEMP_FOLDER = TEMP_FOLDER.substring(0,TEMP_FOLDER.length()-1);
    }
    
    return TEMP_FOLDER;
  }

  
  
  /**
   * Reads only the row the cursor is on now and does not move it. The result holds one string per
   * named column, in the order given.
   */
  public static List<String> resultSetToList(ResultSet rs, List<String> cols) throws Exception
  {
    List<String> ret = new ArrayList<String>();
    for(int i=0; i<cols.size(); i++)
      ret.add(rs.getString(cols.get(i)));

    return ret;
  }
  
  
  
  /**
   * Returns group 1 of the first match of a regex built from fixed text around entry, or an empty
   * string when there is no match. entry is inserted as regex syntax, not as literal text.
   */
  public static String getIniString(String file, String entry)
  {
    String exp=a.a("")+entry+a.a("");
    String s="";
    
    Pattern pa=Pattern.compile(exp);
    Matcher ma=pa.matcher(file);
    
    if(ma.find())
      s=ma.group(1);
    
    return s;
  }

  
  
  /**
   * True only when the fixed column of the first matching row holds 1. No row leaves r at -1,
   * which gives false.
   */
  public static boolean isJSRule(String ruleName, DBConnection con) throws Exception
  {
    int r=-1;
    
    ResultSet rs=con.getResultSetParameterized(a.a(""), ruleName);
    
    if(rs.next())
      r=rs.getInt(a.a(""));
    
    return r==1;
  }
  
  
  
  /**
   * Opens a connection to address and returns its input stream. Proxy credentials are added from
   * system properties when they apply.
   */
  public static InputStream getURLInputStream(String address, String reserved, long reservedSize, String proxyUser, String proxyPassword) throws Exception
  {
    URL url=new URL(address);
    URLConnection uc=url.openConnection();

    // Credentials are added only when a fixed system property is set and the address starts with
    // none of four fixed prefixes. The header value is a fixed prefix plus the Base64 text of two
    // other system properties joined together.
    if(System.getProperty(a.a(""))!=null && 
        (!address.toLowerCase().startsWith(a.a("")) &&
         !address.toLowerCase().startsWith(a.a("")) && 
         !address.toLowerCase().startsWith(a.a(""))  &&
         !address.toLowerCase().startsWith(a.a(""))
      ))
    {
      String credentials=System.getProperty(a.a(""))+""+System.getProperty(a.a(""));
      String b64=(new com.thoughtworks.xstream.core.util.Base64Encoder()).encode(credentials.getBytes());
      uc.setRequestProperty(a.a(""), a.a("")+b64);
    }

    uc.setDoInput(true);
    uc.setDoOutput(true);
    uc.setAllowUserInteraction(false); 

    return uc.getInputStream();
  }
  

  
  /**
   * Any Number subclass counts, including BigDecimal and BigInteger; a String holding digits does
   * not.
   */
  public static boolean isNumeric(Object n)
  {
    return n instanceof Number;
  }

  
  
  /**
   * Builds a query string from all request parameters, each with its value passed through
   * fromISOtoBASE, and a fixed separator between them. No parameters give an empty string;
   * otherwise a fixed prefix starts the result.
   */
  public static String getParamString(HttpServletRequest r)
  {
    String key="";

    for(Enumeration e=r.getParameterNames(); e.hasMoreElements();)
    {
      if(key.length()>0)
        key+=a.a("");

      String p=(String) e.nextElement();
      key+=p+""+fromISOtoBASE(r.getParameter(p));
    }

    if(key.length()>0)
      return a.a("")+key;
    else
      return "";
  }

  
  
  /**
   * Fetches address as text. On any failure the result is fixed text followed by the exception
   * message instead of an exception, so callers must look at the content to tell the two apart.
   */
  public static String getURL(String address)
  {
    logger.info("","",a.a("")+address);
    String r="";
    
    try
    {
      URL url=new URL(address);
      InputStream in=url.openStream();
      byte b[]=new byte[10240];
      int read=-1;

      // Each read of up to 10240 bytes is decoded separately with the default charset and appended
      // to r.
      for(; (read=in.read(b))>=0;)
        r+=new String(b, 0, read);

      in.close();
    } 
    catch(Exception e)
    {
      r=a.a("")+e.getMessage();
      logger.error("","",e);
    }

    return r;
  }


  
  /**
   * Same lookup as getIniString but returns group 2 of the first match.
   */
  public static String getEndString(String file, String entry)
  {
    String exp=a.a("")+entry+a.a("");
    String s="";

    Pattern pa=Pattern.compile(exp);
    Matcher ma=pa.matcher(file);

    if(ma.find())
      s=ma.group(2);

    return s;
  }
  
  
  
  /**
   * Replaces every match of a case-insensitive pattern built from fixed text around par with the
   * new value.
   */
  public static String replaceParam(String content, String par, String value)
  {
    String replacement=value;
    // The value goes through a fixed regex rewrite before it becomes the replacement text for
    // Matcher.replaceAll below, where '$' and '\\' have special meaning.
    replacement=replacement.replaceAll(a.a(""), a.a(""));
    
    Pattern pa=Pattern.compile(a.a("")+par+a.a(""), Pattern.CASE_INSENSITIVE);
    
    Matcher ma=pa.matcher(content);
    String currentValue=null;
    
    // Group 2 of the first match is kept so that a blank new value leaves the current value in
    // place. With no match and a blank value, the replacement is empty.
    if(ma.find())
      currentValue=ma.group(2);

    if(replacement==null || replacement.trim().length()==0)
    {
      if(currentValue!=null)
        replacement=currentValue;
      else
        replacement="";
    }
    
    // replaceAll starts again from the beginning and rewrites every match, not only the first one
    // found above.
    content=ma.replaceAll(replacement);
    
    return content;
  }

  
  
  /**
   * Uses the full cleanup path, with length handling not ignored.
   */
  public static String reduceVariable(String s)
  {
    return reduceVariable(s, false);
  }




  /**
   * Checks only the directly declared interfaces and the direct superclass, not ancestors. If C
   * extends B and B extends A, then (C, A) gives false. Generic interfaces such as Comparable<X>
   * appear as ParameterizedType and never equal a plain Class.
   */
  public static boolean implementsOrExtends(Class<?> clazz, Class<?> parent)
  {
    for(Type t:clazz.getGenericInterfaces())
    {
      if(parent==t)
        return true;
    }

    return clazz.getSuperclass()==parent;
  }

  
  
  /**
   * Upper-cases the first char and lower-cases the rest, so "aBC" becomes "Abc". Text shorter than
   * two chars is simply upper-cased.
   */
  public static String firstToUpper(String s)
  {
    if(s.length()>=2)
      return s.substring(0,1).toUpperCase()+s.substring(1).toLowerCase();
    else
      return s.toUpperCase();
  }
  
  
  
  /**
   * Reads the cookie written by setWebrunSelectedSystemCookie; a null request uses the current
   * thread's request.
   */
  public static String getWebrunSelectedSystemCookie(HttpServletRequest r)
  {
    return getCookie(r, WEBRUN_SELECTED_SYSTEM_COOKIE);
  }

  
  
  /**
   * The buffer is encoded with Settings.CHARSET before writing.
   */
  public static void saveBytesToFile(StringBuffer sb, String fileName) throws IOException
  {
    saveBytesToFile(sb.toString().getBytes(Settings.CHARSET), fileName);
  }
  

  
  /**
   * Returns the trimmed text after the last fixed char in the absolute path. When that char is
   * missing, the whole path is returned, since lastIndexOf gives -1.
   */
  public static String getFileExtension(File f)
  {
    String path=f.getAbsolutePath();
    int pos=path.lastIndexOf(a.a(""));
    
    return path.substring(pos+1).trim();
  }  
  
  
  
  /**
   * Evaluates a boolean expression in Rhino against the current row of rs. The expression is first
   * rewritten by a fixed series of regex replacements, then run after statements that define each
   * column.
   */
  public static boolean evaluate(String expression, ResultSet rs)
  { 	
	Context jscon = Context.enter();
	Scriptable scope = jscon.initStandardObjects();  
	
    try
    {
    	expression = expression.replaceAll(a.a(""), a.a(""));
    	expression = expression.replaceAll(a.a(""), a.a(""));
    	expression = expression.replaceAll("", a.a(""));
    	expression = expression.replaceAll(a.a(""), a.a(""));
    	expression = expression.replaceAll(a.a(""), a.a(""));
    	expression = expression.replaceAll(a.a(""), a.a(""));
    	expression = expression.replaceAll(a.a(""), a.a(""));
    	expression = expression.replaceAll(a.a(""), a.a(""));

    	StringBuilder sb = new StringBuilder();
    	
    	// Each column becomes a script statement made of its name, fixed text and its string
    	// value, so the expression can refer to columns by name. The values are inserted as raw
    	// text.
    	for(int i=1; i<=rs.getMetaData().getColumnCount();i++)
    		sb.append(rs.getMetaData().getColumnName(i)+a.a("")+rs.getString(i)+a.a(""));
    		
    	// The result must be a Boolean. Any other type fails the cast, and that, like any script
    	// error, makes the method return false.
    	Boolean r = (Boolean) jscon.evaluateString(scope, sb.toString()+a.a("")+expression+a.a(""), a.a(""), 1, null);
    	
    	return r;
    }
    catch(Exception e)
    {
    	return false;
    }
  }
  
  
  
  /**
   * Fetches without the optional arguments; the content comes back with line breaks removed, as in
   * the five-argument getURL.
   */
  public static String getURLContent(String address) throws Exception
  {
    return getURL(address, null, 0, null, null);
  }
  

  
  public static String stringToJs(String s)
  {
    return stringToJs(s, false);
  }
  
  

  /**
   * Serializes with documentToString and writes the text encoded with Settings.CHARSET, creating
   * parent folders as needed.
   */
  public static void documentToXMLFile(Document doc, String f) throws Exception
  {
    saveBytesToFile(documentToString(doc).getBytes(Settings.CHARSET), f);
  }  
  
  
  /**
   * String-input version of parseXML that also turns off external general and parameter entities.
   * Null text gives null, and a schema file is set only when str names an existing file.
   */
  public static Document parseXMLString(String s, String str, boolean validating) throws Exception
  {
      SAXBuilder builder=null;
      InputSource source=null;
      StringReader reader=null;

      try
      {
        if(s==null)
          return null;

        reader=new StringReader(s);
        source=new InputSource();
        source.setCharacterStream(reader);
        source.setEncoding(Settings.CHARSET);
        builder=new SAXBuilder(validating);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setProperty(a.a(""), a.a(""));
        
        File fil=null;

        if(str!=null && (fil=new File(str)).exists())
          builder.setProperty(a.a(""), fil);

        return builder.build(source);
      }
      finally
      {
        if(reader!=null)
          reader.close();
      }
    }
  
  
  /**
   * Removes every char of s that appears anywhere in c; both must be non-null.
   */
  public static String removeChars(String s, String c)
  {
    StringBuffer r=new StringBuffer();
    
    for(int i=0; i<s.length(); i++)
      if(c.indexOf(s.charAt(i))==-1)
        r.append(s.charAt(i));
    
    return r.toString();
  }
  
  
  
  /**
   * Splits on any of the delimiter chars, trims each token and drops empty ones; null gives an
   * empty list. Unlike stringToList, no trailing char is cut and a plain ArrayList is returned.
   */
  public static List<String> clearStringToList(String s, String delimiters)
  {
    List<String> al=new ArrayList<String>();

    if(s!=null)
    {
      StringTokenizer t = new StringTokenizer(s.trim(), delimiters);

      while(t.hasMoreTokens())
      {
        String token = t.nextToken().trim();

        if(token.length()>0)
          al.add(token);
      }
    }

    return al;
  }
  

 
  /**
   * Binds each Variant at its 1-based position with the setter that matches its rule type. Unknown
   * types go through setObject, DATE values are bound as Timestamp so the time of day is kept, and
   * nothing happens when either argument is null.
   */
  public static void setStatementParams(List<Variant> p, PreparedStatement ps) throws Exception
  {
    if(ps!=null && p!=null)
      for(int i=0; i<p.size(); i++)
      {
        Variant var=p.get(i);

        // The SQL type for NULL comes from the statement's parameter metadata when the driver
        // provides it; if that call fails, Types.NULL is used.
        if(var.getType()==WFRRuleType.NULL)
        {
          try 
          {
        	  ps.setNull(i+1, ps.getParameterMetaData().getParameterType(i+1));
          } 
          catch (Exception e) 
          {
        	  ps.setNull(i+1, Types.NULL);
          }
        }
        else if(var.getType()==WFRRuleType.LONG)
          ps.setLong(i+1, var.getLong());
        else if(var.getType()==WFRRuleType.DOUBLE)
          ps.setDouble(i+1, var.getDouble());
        else if(var.getType()==WFRRuleType.BOOLEAN)
          ps.setBoolean(i+1, var.getBoolean());
        else if(var.getType()==WFRRuleType.DATE)
          ps.setTimestamp(i+1, new Timestamp(var.getDate().getTime()));
        else if(var.getType()==WFRRuleType.STRING)
          ps.setString(i+1, var.getString());
        else
          ps.setObject(i+1, var.getObject());
      }
  }

  
  
  /**
   * Returns one of two fixed names, chosen by platform().
   */
  public static String platformName()
  {
    if(platform()==JAVA)
      return a.a("");
    else
      return a.a("");
  }  

  
  
  /**
   * Runs the command through WebrunShell and returns the text it gives back, passing on any
   * exception.
   */
  public static String exec2(String comando) throws Exception
  {   
    return WebrunShell.exec2(comando);
  }
  
  
  
  /**
   * On Windows this is a fixed environment variable; on Linux the user folder, or the temp folder
   * when the user folder is empty or equals a fixed value; on other systems the temp folder. One
   * trailing separator is removed and the result is cached.
   */
  public static String sharedFolder()
  {
    if(SHARED_FOLDER==null)
    {
      if(isWindows())
        SHARED_FOLDER=System.getenv(a.a(""));
      else if(isLinux())
      {
        SHARED_FOLDER=userFolder();
        
        if (SHARED_FOLDER.equals(a.a("")) || SHARED_FOLDER.length()==0) 
          SHARED_FOLDER=temporaryFolder();
      }
      else
        SHARED_FOLDER=temporaryFolder();
      
      if(SHARED_FOLDER.endsWith(File.separator))
        SHARED_FOLDER = SHARED_FOLDER.substring(0,SHARED_FOLDER.length()-1);
    }
    
    return SHARED_FOLDER;
  }
  
  
  public static boolean exists(String file)
  {
    return new File(file).exists();
  }
    

  
  /**
   * Builds a per-deployment log folder below a fixed system property directory, ending with a
   * separator.
   */
  public static String logFolder()
  {
    URL res = Functions.class.getClassLoader().getResource(a.a(""));
    
  	if(res == null)
  		res = Functions.class.getClassLoader().getResource(a.a(""));
    
    String folder = System.getProperty(a.a(""));
    
    if(folder.endsWith(File.separator))
    	folder = folder.substring(0,folder.length()-1);
    
    // The last folder name is the hash of the resource URL text, so deployments loaded from
    // different places log to different folders. A fixed regex removes chars from the hash text.
    folder = folder + File.separator + a.a("") + 
						    File.separator + String.valueOf(res.toString().toString().hashCode()).replaceAll(a.a(""), "") +
						    File.separator;
    
    return folder;
  }
  
  
  /**
   * Writes t to out in a form that suits the response's content type. WebrunException uses its
   * localized display message; other throwables use their message, or their cause's, passed
   * through user-error handling.
   */
  public static void formatFinalException(Throwable t, PrintWriter out, HttpServletResponse response, Resources r, WFRForm aForm, ApplicationResources aApplResources) 
  {
    if(t instanceof WebrunException)
    {
      // Output to anything other than an InnerPrintWriter is framed by fixed opening and closing
      // lines; an inner writer gets the message alone.
      if(!(out instanceof InnerPrintWriter))
      {
        out.println(a.a(""));
        out.println("");
        out.println(a.a(""));
      }

      // For content types that start with a fixed prefix, the message and stack trace are written
      // HTML-escaped inside fixed markup that declares Settings.CHARSET. Other responses get the
      // script form from getInteractionErrorMessage. response must already have a content type,
      // because startsWith is called on it directly.
      if(response.getContentType().startsWith(a.a("")))
      {
        String s = ((WebrunException)t).getShowMessage(r);

        if(s == null || s.trim().length()==0)
          s = r.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);

        out.print(a.a("")+Settings.CHARSET+a.a(""));
        out.print(a.a(""));
        out.print(a.a("")+stringToHTMLString(s)+a.a("")+stringToHTMLString(getStackTrace(t, r))+a.a(""));
        out.print(a.a(""));
      }
      else
        out.println(getInteractionErrorMessage((WebrunException)t, r));
      
      if(!(out instanceof InnerPrintWriter))
      {
        out.println(a.a(""));
        out.println("");
      }
    }
    else if(out!=null)
    {
      // Before the message, other throwables print their raw stack trace to out, unless out is an
      // InnerPrintWriter.
      if(!(out instanceof InnerPrintWriter))
      {
        out.println(a.a(""));
        out.println(a.a(""));
        t.printStackTrace(out);
        out.println(a.a(""));
      }

      // The message falls back to the direct cause's message, then to the localized "not
      // specified" text. Non-blank text goes through handleUserErrorMessage, which extracts and
      // translates user text.
      String s = t.getMessage();
      
	  if((s==null || s.trim().length()==0) && t.getCause()!=null)
		s = t.getCause().getMessage();
	
  	  if(s!=null && s.trim().length()>0)
  	  {
	    s = handleUserErrorMessage(s, aForm, aApplResources);
  	  }
  	  else
  	  {
  		s = r.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
  	  }

      
      if(response.getContentType().startsWith(a.a("")))
      {
    	out.print(a.a("")+Settings.CHARSET+a.a(""));
        out.print(a.a(""));
        out.print(a.a("")+stringToHTMLString(s)+a.a("")+stringToHTMLString(getStackTrace(t, r))+a.a(""));
        out.print(a.a(""));
      }
      else
      {
        if(!(out instanceof InnerPrintWriter))
        {
          out.println(a.a("")+JS.getPath(a.a(""))+a.a(""));
          out.println("");
          out.println(a.a(""));
        }

        out.println(getInteractionErrorMessage(s, t, r));

        // Report exceptions get one extra fixed line after the message.
        if(t instanceof WFRReportException)
          out.println(a.a(""));

        if(!(out instanceof InnerPrintWriter))
        {
          out.println(a.a(""));
          out.println("");
        }
      }
    }
  }  
  
  
  /**
   * Splits s into entries with stringToList and stores each as key and value in a TreeMap that
   * ignores case. A later key differing only in case replaces the earlier value, and entries with
   * empty keys are skipped. With upper, keys are stored upper-cased.
   */
  public static Map<String,String> stringToMap(String s, String delimiters, String delimiter, boolean upper)
  {
    List<String> l=stringToList(s, delimiters);
    TreeMap<String,String> r=new TreeMap<String,String>(String.CASE_INSENSITIVE_ORDER);

    for(int i=0; i<l.size(); i++)
    {
      String entry=l.get(i);
      String key="", value="";
      
      int pos;

      if((pos=entry.indexOf(""))!=-1)
      {
        key=entry.substring(0, pos);
        value=entry.substring(pos+1);
      }
      else
        key=entry;

      if(key.length()>0)
        r.put(upper ? key.toUpperCase() : key, value);
    }

    return r;
  }

  
  
  /**
   * Serializes with JDOM raw format and declares Settings.CHARSET as the encoding in the output.
   */
  public static String documentToString(Document doc)
  {
    Format f=Format.getRawFormat();
    f.setEncoding(Settings.CHARSET);
    f.setIndent("  ");
    
    XMLOutputter outp=new XMLOutputter(f);
    return outp.outputString(doc);
  }
  
  
  
  /**
   * Parses with validation turned on.
   */
  public static Document parseXML(String f, String s) throws Exception
  {
    return parseXML(f, s, true);
  }

  
  
  /**
   * Null gives false; otherwise the file name alone, without the folder, is checked.
   */
  public static boolean extensionIS(File file, String ext)
  {
    if(file == null)
      return false;

    return extensionIS(file.getName(), ext);
  }
  

  /**
   * Turns free text into an identifier-like name. With ignoreLen, it upper-cases, strips accents
   * and applies fixed rewrites. Otherwise it strips accents, removes chars by fixed patterns,
   * trims, and joins parts in camel case.
   */
  public static String reduceVariable(String s, boolean ignoreLen)
  {
    String r=null;
    
    if(s!=null)
      if(ignoreLen)
      {
        r=translateAcentos(s.toUpperCase()).trim();
        r=r.replaceAll("", a.a(""));
        
        Pattern pa=Pattern.compile(a.a(""));
        Matcher ma=pa.matcher(r);

        r=ma.replaceAll(a.a(""));
      }
      else
      {
        r=translateAcentos(s);

        Pattern pa=Pattern.compile(a.a(""));
        Matcher ma=pa.matcher(r);
        r=ma.replaceAll(a.a(""));

        r=r.trim();
        
        pa=Pattern.compile(a.a(""));
        ma=pa.matcher(r);
        r=ma.replaceAll(a.a(""));
        r=r.trim();
        r=r.replaceAll(a.a(""),a.a(""));
        r=r.replaceAll(a.a(""),a.a(""));
        r=r.trim();
        r=firstToUpper(r);

        int pos=0;
        String original="";

        // Each remaining one-char fixed separator is removed and the text after it is passed
        // through firstToUpper. For example, "Abc", separator, "dEF" becomes "AbcDef".
        while((pos=r.indexOf(a.a("")))!=-1)
        {
          original=r.substring(pos+1);
          r=r.substring(0, pos)+firstToUpper(original);
        }
      }

    // An empty result is retried with a fixed prefix in front of the original text, using the same
    // ignoreLen setting.
    if(r==null || r.trim().length()==0)
      return reduceVariable(a.a("")+s, ignoreLen);

    return r;
  }
  
  
  
  /**
   * Replaces the value stored after key's marker, up to the next end marker, and keeps everything
   * else as it was.
   */
  public static String replaceCompositeValue(String s, String key, String value)
  {
    String keyMark=""+key+"";
    int valueStart=s.indexOf(keyMark)+keyMark.length();
    int valueLength=s.substring(valueStart).indexOf("");
    
    return s.substring(0, valueStart)+value+s.substring(valueStart+valueLength);
  }

  
  
  /**
   * Splits on any of the delimiter chars into a case-insensitive list. Each token is trimmed,
   * empty tokens are dropped, one trailing fixed char is cut, and tokens are upper-cased when
   * upper is set. Null gives an empty list.
   */
  public static List<String> stringToList(String s, String delimiters, boolean upper)
  {
    List<String> al=new ArrayListCI<String>();
    
    if(s!=null)
    {
      StringTokenizer t=new StringTokenizer(s.trim(), delimiters);

      while(t.hasMoreTokens())
      {
        String token=t.nextToken().trim();

        if(token.length()>0)
        {
          if(token.endsWith(a.a("")))
            token=token.substring(0, token.length()-1);

          if(upper)
            token=token.toUpperCase();

          al.add(token);
        }
      }
    }

    return al;
  }

  
  
  /**
   * Reads the whole file into memory and returns it as Base64 text.
   */
  public static String getBase64File(String fileName) throws Exception
  {
    return Base64Encoder.encode(getBytesFromFile(fileName));
  }
  

  /**
   * Reads a fixed system property once, keeps only the part before its first space (so "Abc Def"
   * gives "Abc"), and caches it.
   */
  public static String so()
  {
    if(SO==null)
    {
      SO=System.getProperty(a.a(""));
      
      if(SO.indexOf(' ')>-1)
        SO=SO.substring(0, SO.indexOf(' '));
    }
    
    return SO;
  }


  
  /**
   * Streams fName to the response after setting headers: content type, last-modified date in a
   * US-locale format, a hash-based header and two fixed headers.
   */
  public static void forwardResource(HttpServletRequest request, HttpServletResponse servletResponse, File fName) throws Exception
  {
    SimpleDateFormat format=new SimpleDateFormat(a.a(""), Locale.US);
    
    StringBuffer url=new StringBuffer(URLDecoder.decode( request.getRequestURL().toString(), ""));
    
    URL resourceUrl = new URL(url.toString());
    
    // The content type comes from the part of the request URL after its last fixed char. The bytes
    // streamed come from fName, while f, the path below WFRConfig.dir(), only feeds the
    // last-modified and hash headers.
    String file=resourceUrl.getFile().toLowerCase().substring(resourceUrl.getFile().toLowerCase().lastIndexOf(a.a(""))+1);
    File f=new File(WFRConfig.dir() + resourceUrl.getFile().replaceFirst(request.getContextPath(), ""));
    
    servletResponse.addHeader(a.a(""),getContentType(file));
    servletResponse.addHeader(a.a(""), format.format(new Date(f.lastModified())));
    servletResponse.addHeader(a.a(""),String.valueOf(Math.abs(f.hashCode())));
    servletResponse.addHeader(a.a(""), a.a(""));
    servletResponse.addHeader(a.a(""), a.a(""));

    InputStream in=null;
    
    try
    {
      in=new FileInputStream(fName);
      
      OutputStream out = servletResponse.getOutputStream();
      
      byte b[]=new byte[1024];
      int read=0;
    
      while((read=in.read(b))>=0)
        out.write(b, 0, read);

      // Only IOException while streaming is logged and swallowed. The file stream is closed in
      // finally, and the response stream is not closed here.
      out.flush();
    } 
    catch (IOException e)
    {
      logger.error("","",e);
    }
    finally
    {
      if(in!=null)
        in.close();
    }
  }
  
  
  
  /**
   * Only stores the three values; the message is built later when HTMLError is rendered.
   */
  public static HTMLError formatHTMLError(Exception e, WFRComponent component, WFRForm form) 
  {
    HTMLError r=new HTMLError();
    
    r.COMPONENT=component;
    r.FORM=form;
    r.EXCEPTION=e;
    
    return r;
  }
  
  
  /**
   * True when Integer.parseInt accepts s: "12" gives true, while "1.5", null and values outside
   * the int range give false.
   */
  public static boolean isNumeric(String s)
  {
    try
    {   
      Integer.parseInt(s);
      return true;
    }
    catch(Exception e)
    {
      return false;
    }
  }
  
  
  /**
   * True only for a non-null Boolean; a String such as "true" gives false.
   */
  public static boolean isBoolean(Object o)
	{
	  boolean r=false;
	  
	  if(o!=null && o.toString().length()!=0)
	    if(o instanceof Boolean)
	      r=true;

	  return r;
	}

  
  /**
   * Builds one text from the printed stack trace of anException and of its causes, each headed by
   * a localized label. Null input gives null.
   */
  public static String getStackTrace(Throwable anException, Resources aResources)
  {
    int lMaxCauses=10, i=0;
    StringBuilder r=null;
    
    if(anException!=null)
    {
      StringWriter stack=new StringWriter();
      PrintWriter pout=new PrintWriter(stack);
      anException.printStackTrace(pout);
      
      r=new StringBuilder();
      r.append(a.a("")).append(aResources.getString(ExceptionMessage.LABEL_GENERATED_EXCEPTION)).append(a.a(""));
      r.append(stack.getBuffer().toString().trim());
      
      Throwable e=anException.getCause();
      
      while(e!=null)
      {
        i++;
        
        // At most ten causes are added; i counts the causes printed so far.
        if(i>lMaxCauses)
          break;
        
        stack=new StringWriter();
        pout=new PrintWriter(stack);
        e.printStackTrace(pout);

        r.append(a.a("")).append(aResources.getString(ExceptionMessage.LABEL_CAUSE)).append(a.a(""));
        r.append(stack.getBuffer().toString().trim());
        
        // A throwable that names itself as its cause ends the loop, so such a chain is printed
        // once.
        if(e==e.getCause())
          e=null;
        else
          e=e.getCause();
      }
    }
     
    return r==null ? null : r.toString();
  }



  /**
   * On Windows, picks between two paths built from environment variables, depending on whether the
   * first exists. On Linux the path is fixed. Other systems leave it null, and a null result is
   * worked out again on every call.
   */
  public static String systemFolder()
  {
    if(SYSTEM_FOLDER==null)
    {
      if(isWindows())
      {
        if( exists(System.getenv(a.a(""))+a.a("")) )
          SYSTEM_FOLDER=System.getenv(a.a(""))+a.a("");
        else
          SYSTEM_FOLDER=System.getenv(a.a(""))+a.a("");
      }
      else if(isLinux())
      {
        SYSTEM_FOLDER="";
      }
    }

    return SYSTEM_FOLDER;
  }


  /**
   * Writes the error as script output inside fixed framing lines. Write errors are swallowed, and
   * a null exception writes nothing.
   */
  public static void showException(JspWriter out, Exception e, Resources resources, WFRForm aForm, ApplicationResources aApplResources)
  {
    if(e!=null)
    {
      String message=handleUserErrorMessage(e, resources, aForm, aApplResources);

      try
      {
        out.println(a.a("")+JS.getPath(a.a(""))+a.a(""));
        out.println("");
        out.println(a.a(""));

        out.println(getInteractionErrorMessage(message, e, resources));

        out.println(a.a(""));
        out.println("");
      }
      catch(Exception ex)
      {

      }
    }
  }
  
 
  /**
   * Copies files from f into destino, or into a new subfolder named after f, recursing into
   * subfolders. Nothing happens unless both are existing directories.
   */
  public static void copyFolderTo(File f, File destino, boolean createSubFolder, boolean copyIfNotExists )
  {
    try
    {
      if(f.isDirectory() && destino.isDirectory())
      {
        File target=null;

        if(createSubFolder)
            target = new File(destino.getAbsolutePath() + File.separatorChar + f.getName());
        else
            target = destino;

        target.mkdirs();

        File[] files=null;
        File file=null,targetFile=null;
   
       
        if((files=f.listFiles())!=null)
        {
          for(int i=0; i<files.length; i++)
          {
            file=files[i];
            if(file.isFile())
            {
                targetFile = new File(target.getAbsolutePath()+File.separatorChar+file.getName());
                
                boolean copy = true;
                
                // With copyIfNotExists, an existing target is overwritten only when its MD5
                // differs from the source's, so identical files are skipped; a missing target is
                // always copied.
                if(copyIfNotExists && targetFile.exists())
                	copy = !(fileMD5(file).equals(fileMD5(targetFile)));
                
                if(copy)
                	copyFileTo(file, targetFile);
            }
            else if(file.isDirectory())
              copyFolderTo(file, target, true, copyIfNotExists);
          }
        }
      }
    }
    catch(Exception e)
    {
      // Any exception is logged and ends the whole copy, leaving the files copied so far in place.
      logger.error("","",e.getMessage(),e);
    }
    
  }
 
  
  /**
   * StringBuffer version of getURL(String): chunks are decoded the same way, and a failure gives
   * fixed text plus the exception message.
   */
  public static StringBuffer getSBURL(String address)
  {
    logger.info("","",a.a("")+address);
    StringBuffer r= new StringBuffer();
    
    try
    {
      URL url=new URL(address);
      InputStream in=url.openStream();
      byte b[]=new byte[10240];
      int read=-1;

      for(; (read=in.read(b))>=0;)
        r.append(new String(b, 0, read));

      in.close();
    } 
    catch(Exception e)
    {
      r=new StringBuffer(); r.append(a.a("")+e.getMessage());
      logger.error("","",e);
    }

    return r;
  }
  
  
  
  /**
   * Sets system properties for the whole JVM, so every later connection in the process sees them.
   * Nothing is set unless host and url are both non-null, and user and pass are each set only when
   * given.
   */
  public static void setProxyServer(String host, String url, String user, String pass)
  {
    if(host!=null && url!=null)
    {
      System.setProperty(a.a(""), "");
      System.setProperty(a.a(""), host);
      System.setProperty(a.a(""), url);
      System.setProperty(a.a(""), a.a(""));

      if(user!=null)
        System.setProperty(a.a(""), user);

      if(pass!=null)
        System.setProperty(a.a(""), pass);
    }
  }

  
  
  /**
   * Uses MessageFormat, so {0}-style placeholders are filled from args, and single quotes in s
   * follow MessageFormat quoting rules.
   */
  public static String formatMessage(String s,Object ...args)
  {
    return new MessageFormat(s).format(args);
  }
  
  
 
  /**
   * Parses s as an int and adds a fixed prefix for values below 10, a different one below 100, and
   * returns the plain number otherwise. Non-numeric text throws NumberFormatException.
   */
  public static String fix4Zeros(String s)
 {
   int v=Integer.parseInt(s);
   
   if (v < 10)
    return a.a("") + v;
   else
     if (v < 100)
       return a.a("") + v;
     else
       if (v < 1000)
         return "" + v;
  
   return String.valueOf(v);
 }
  
  
  
  /**
   * Replaces the cached class folder; later classFolder() calls return this value.
   */
  public static void setClassFolder(String folder)
  {
    CLASS_FOLDER=folder;
  }

  
 
  /**
   * Converts a Delphi-style string expression on one line. Outside quoted parts, #nnn char codes
   * become the chars themselves, and fixed rewrites then remove the quoting.
   */
  public static String delphiStringToJavaStringSingleLine(String ss)
  {
    String result = null, charCode = null;
    
    boolean stringfound = false;
    
    if(ss==null || ss.equals(a.a("")))
    	ss = "";
    
    for(int i=0;i<ss.length();i++) 
	{
	  // A quote switches between inside and outside a quoted part; '#' is treated as a char code
	  // only outside one.
	  if(ss.charAt(i)=='\'') 
		stringfound = !stringfound;
	  
	  if(!stringfound && ss.charAt(i)=='#') 
	  {
		int pos = i+1;
	    
	    charCode = "";
		    
	    // Collects the digits after '#', stopping at a space or any non-digit. "#65" is replaced
	    // by the char with code 65, 'A'. The string shrinks, so i then points at the inserted char
	    // and the scan goes on after it.
	    while(pos<ss.length() && ss.charAt(pos)!=' ')
	    {
	    	if(isNumeric(String.valueOf(ss.charAt(pos))))
	    		charCode+=ss.charAt(pos);
	    	else
	    		break;
	    	
	    	pos++;
	    }
	    
	    if(charCode.length()>0)
	    	ss = ss.substring(0,i) + ((char) Integer.parseInt(charCode)) + ss.substring(pos,ss.length());
	  }
	}
    
    // Three fixed regex rewrites run after all char codes have been resolved.
    result = new String(ss);
    result = result.replaceAll(a.a(""), a.a("")); 
    result = result.replaceAll(a.a(""), ""); 
    result = result.replaceAll(a.a(""), a.a(""));
    
    return result;
  }

  

  /**
   * Copies the bytes of origem into destino, replacing any existing file; a null argument makes it
   * a no-op.
   */
  public static void copyFileTo(File origem, File destino) throws Exception
  {
    if(origem==null || destino==null)
      return;
    
    // Parent folders are created before the output is opened, because FileOutputStream fails when
    // they are missing.
    if(!destino.exists())
      destino.getParentFile().mkdirs();

    InputStream in=null;
    OutputStream out=null;
    
    try
    {
      in=new FileInputStream(origem);
      out=new FileOutputStream(destino);
      
      destino.getParentFile().mkdirs();
      
      byte b[]=new byte[1024];
      int read=0;

      while ((read=in.read(b))>0)
        out.write(b, 0, read);
    }
    finally
    {
      if(in!=null)
        in.close();
      
      if(out!=null)
        out.close();
    }
  }
  
  
   
 
 /**
  * Encodes with fromCharset and decodes the bytes with toCharset, which changes text only when the
  * two charsets map bytes differently. Null and empty input come back unchanged.
  */
 public static String changeStringCharset(String s, String fromCharset, String toCharset) throws UnsupportedEncodingException
 {
   if (s==null || s.equals("")) 
     return s;
   else 
     return new String(s.getBytes(fromCharset), toCharset);
 }
  
  
 
  /**
   * XORs the array in place with a fixed key, cycling through the key bytes, and returns the same
   * array, so the caller's input is changed.
   */
  public static byte[] fileDescrypt(byte[] s) throws Exception
  {
    final String KEY = a.a("");
    byte[] dados=s, chave = KEY.getBytes();
    
    int i=0, chavePos=-1;
    
    for(i=0; i<dados.length; i++)
    {
      chavePos++;
      
      if(chavePos >= chave.length)
        chavePos=0;
      
      dados[i]^=chave[chavePos];
    }
      
    return dados;
  }

  
  
  public static File generateTempFile(String prefix,String sufix) throws Exception
  {
    return generateTempFile(prefix, sufix, null);
  }
  
  
  
  /**
   * Reads the stream into memory, 254 bytes per read, for as long as available() reports bytes
   * left. A failure is logged and whatever was collected is returned.
   */
  public static StringBuffer getFileContent(FileInputStream stream)
  {
    StringBuffer r=new StringBuffer();
    DataInputStream in=null;

    try
    {
      in=new DataInputStream(stream);
      byte[] b= new byte[254];
      ByteArrayOutputStream bytes=new ByteArrayOutputStream();
      
      while (in.available() != 0)
      {
        int read = in.read(b);
        bytes.write(b, 0, read);
      }
      // Decodes with the platform default charset, unlike the String overload, which uses
      // Settings.CHARSET.
      r.append(bytes.toString());
    }
    catch(Exception e)
    {
      logger.error("","",e.getMessage(),e);
    }
    finally
    {
      // Closing the DataInputStream also closes the stream the caller passed in.
      if(in!=null)
        try
        {
          in.close();
        }
        catch(IOException e){e.printStackTrace();}
    }

    return r;
  }
  
  
  /**
   * Extracts user text without translating it, since no form or application resources are passed.
   */
  public static String handleUserErrorMessage(Exception oException, Resources aResources)
  {
    return handleUserErrorMessage(oException, aResources, null, null);
  }

  
  
  /**
   * The text is encoded with Settings.CHARSET before hashing; an unsupported charset gives an
   * empty string.
   */
  public static String MD5AsString(String s)
  {
    try
    {
      return MD5AsString(s.getBytes(Settings.CHARSET));
    }
    catch (UnsupportedEncodingException e)
    {
      return "";
    }
  }
  
  
  /**
   * Binds o at 1-based position pos with the setter that matches its Java type, falling back to
   * setObject.
   */
  public static void setParam(PreparedStatement ps, int pos, Object o) throws SQLException
  {
    int tipos=Types.OTHER;
    
    // A Data wrapper supplies both the SQL type used for NULL and the value itself; otherwise NULL
    // uses Types.OTHER.
    if(o instanceof Data)
    {
        tipos=((Data)o).getType();
        o=((Data)o).getValue();
    }
    
    if(o==null)
    {
      try
      {
        ps.setNull(pos, tipos);
      }
      catch(SQLException e)
      {
        ps.setNull(pos, Types.VARCHAR);
      }
    }
    else if(o instanceof String)
    {
    	// Empty strings are bound as SQL NULL of type VARCHAR, not as ''.
    	if( ((String) o).length() > 0 && !((String) o).equals(""))
    		ps.setString(pos, (String) o);
    	else
    		ps.setNull(pos, Types.VARCHAR);
    }    
    else if(o instanceof Double)
      ps.setDouble(pos, (Double) o);
    else if(o instanceof Long)
      ps.setLong(pos, (Long) o);
    else if(o instanceof Integer)
      ps.setInt(pos, (Integer) o);
    else if(o instanceof java.sql.Date)
      ps.setDate(pos, (java.sql.Date)o);
    else if(o instanceof Time)
      ps.setTime(pos, (Time)o);
    else if(o instanceof Timestamp)
      ps.setTimestamp(pos, (Timestamp)o);
    else if(o instanceof java.util.Date)
    {
      // Reached only for a java.util.Date that is none of the java.sql subclasses tested above,
      // since those branches come first.
      Calendar c=Calendar.getInstance();
      c.setTime((java.util.Date)o);

      // A Date at exactly 00:00:00 local time is bound as SQL DATE, while one at 08:30:00 is bound
      // as TIMESTAMP; milliseconds are not checked.
      if (c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0 && c.get(Calendar.SECOND) == 0) 
        ps.setDate(pos, new java.sql.Date(((java.util.Date)o).getTime()));
      else 
        ps.setTimestamp(pos, new Timestamp(((java.util.Date)o).getTime()));
    }
    else if(o instanceof Criteria.AutoincValue)
    {
      // An auto-increment value is bound through setObject when it has a value, otherwise as NULL
      // in the same way as a plain null.
      Object retValue=((Criteria.AutoincValue)o).getObject();

      if(retValue==null)
      {
        try 
        {
          ps.setNull(pos, tipos);
        } 
        catch (SQLException e) 
        {
          ps.setNull(pos, Types.VARCHAR);
        }
      }
      else
        ps.setObject(pos, retValue);
    }
    else if (o instanceof byte[])
    {
      // byte arrays are bound as a binary stream of their full length.
      byte[] b=(byte[]) o;
      ByteArrayInputStream in=new ByteArrayInputStream(b);
      ps.setBinaryStream(pos, in,b.length);
      try{in.close();}catch(Exception e){};
    }
    else
      ps.setObject(pos, o);
  }

  
  
  /**
   * Masks each byte to 0..255, so -1 becomes 255 and 127 stays 127.
   */
  public static int[] convertBytes(byte[] b)
  {
    int values[]=new int[b.length];
    
    for(int i=0; i<b.length; i++)
      values[i]=0xFF & b[i];
    
    return values;
  }

  
  /**
   * Deletes children recursively and then f, returning only whether f itself was deleted.
   */
  public static boolean deleteFolder(File f)
  {
    if(f.isDirectory())
    {
        File files[]=f.listFiles();

        for(int i=0;i<files.length;i++)
          if(files[i].isDirectory())
            deleteFolder(files[i]);
          else
            files[i].delete();
    }
    
    return f.delete();    
  }
  
  
  
  /**
   * Every match of regexp is turned into delimiters before the text is split into entries.
   */
  public static Map<String, String> stringToMap(String s, String delimiters, String delimiter, String regexp)
  {
	  if(s!=null)
	    return stringToMap(s.replaceAll(regexp, delimiters),delimiters, delimiter); 
	  else
	    return stringToMap(s, delimiters, delimiter);
  }

  

  /**
   * Reads the response line by line with the default charset and joins the lines with no
   * separator, so line breaks are lost.
   */
  public static String getURL(String address, String reserved, long reservedSize, String proxyUser, String proxyPassword) throws Exception
  {
    StringBuffer content=new StringBuffer();
    DataInputStream in=null;
    BufferedReader r=null;
    
    try
    {
      in=new DataInputStream(getURLInputStream(address,reserved,reservedSize, proxyUser, proxyPassword));
      r=new BufferedReader(new InputStreamReader(in));
      
      for(String line; (line=r.readLine())!=null;)
      {
        content.append(line);
      }
    }
    finally
    {
      if(in!=null)
        in.close();
      
      if(r!=null)
        r.close();
    }
    
    return content.toString();
  }
  
  

  /**
   * Joins the trimmed toString of each element with delimiter; null elements add an empty part.
   */
  public static String listToString(List<?> l, String delimiter)
  {
    String r="";

    for(int i=0; i<l.size(); i++)
    {
      if(i!=0)
        r+=delimiter;

      Object val=l.get(i);
      String add=(val==null?"":val.toString()).trim();
      r+=add;
    }

    return r;
  }
  
  
  
  /**
   * Writes the binary column of the row whose id matches into f, creating parent folders as
   * needed. No matching row writes nothing.
   */
  public static void writeImageFromGalery(DBConnection con, String id, File f) throws Exception
  {
    ResultSet rs=null;
    
    try
    {
      rs=con.getResultSetParameterized(a.a("")+"?"+a.a(""), id);

      if(rs.next())
      {
        InputStream in=null;
        OutputStream out=null;

        try
        {
          // When the row has no binary data, no output file is created or truncated.
          if((in=rs.getBinaryStream(a.a(""))) != null)
          {
            int read=0, totalBytes=0;

            if(f.getParentFile()!=null)
              f.getParentFile().mkdirs();
            out=new FileOutputStream(f);
            byte b[]=new byte[1024];

            while ((read=in.read(b))>=0 )
            {
              out.write(b, 0, read);
              totalBytes+=read;
            }
          }
        }
        finally
        {
          if(in!=null)
            in.close();

          if(out!=null)
            out.close();
        }
      }
    }
    finally
    {
      DBConnection.close(rs);
    }
  }

  
  /**
   * Replaces the cached rules source folder; later rulesSourceFolder() calls return this value.
   */
  public static void setSourceFolder(String s)
  {
    SOURCE_FOLDER=s;
  }
  
  
  /**
   * Compares two values after unwrapping Data wrappers; two nulls are equal.
   */
  public static boolean objectEquals(Object o1, Object o2)
  {
	o1 = Data.getObject(o1);
    o2 = Data.getObject(o2);
	   
    if(o1==null && o2==null)
      return true;
    else if(o1!=null && o2!=null)
    {
      // Numbers compare by value through BigDecimal, so Integer 1 equals Double 1.0. Other pairs
      // use equals, and a pair with exactly one null gives false.
      if(isNumeric(o1) && isNumeric(o2))
      {
         BigDecimal va = new BigDecimal(o1.toString());
         BigDecimal vb = new BigDecimal(o2.toString());
         
         return va.compareTo(vb)==0;
      }
      else
    	return o1.equals(o2);
    }
    else
      return false;
        
  }
  
  
  /**
   * Splits s with a fixed regex and joins all parts except the last with a fixed separator; a
   * one-part input gives an empty string.
   */
  public static String getPackage(String s)
  {
    String parts[]=s.split(a.a("")), r="";
    
    for(int i=0; i<parts.length-1; i++)
    {
      if(r.length()>0)
        r+=a.a("");
      
      r+=parts[i];
    }
    
    return r;    
  }
  
  
  /**
   * Reads the file fully and decodes it with Settings.CHARSET. A failure is logged and an empty or
   * partial buffer is returned.
   */
  public static StringBuffer getFileContent(String fName)
  {
    StringBuffer r=new StringBuffer();
    DataInputStream in=null;
    FileInputStream i=null;

    try
    {
      i=new FileInputStream(fName);
      
      in=new DataInputStream(i);
      byte[] b= new byte[254];
      ByteArrayOutputStream bytes=new ByteArrayOutputStream();
      
      while (in.available() != 0)
      {
        int read = in.read(b);
        bytes.write(b, 0, read);
      }
      r.append(bytes.toString(Settings.CHARSET));
    }
    catch(Exception e)
    {
      logger.error("","",e.getMessage(),e);
    }
    finally
    {
      if(in!=null)
        try
        {
          in.close();
        }
        catch(IOException e){}

      if(i!=null)
        try
        {
          i.close();
        }
        catch(IOException e){}
    }

    return r;
  }

  
  /**
   * Formats without a form or application resources, so user messages are extracted but not
   * translated.
   */
  public static void formatFinalException(Throwable t, PrintWriter out, HttpServletResponse response, Resources r) 
  {
	  formatFinalException(t, out, response, r, null, null);
  }
  
  
  /**
   * Blank exception text is replaced by the localized "not specified" text. Otherwise the message
   * goes through handleUserErrorMessage, and the script output, including the stack trace, is
   * printed to out.
   */
  public static void showException(Exception oException, PrintWriter out, Resources aResources, WFRForm aForm, ApplicationResources aApplResources)
  {
    if(oException!=null)
    {
      String message=getExceptionMessage(oException, aResources);

      if(message==null || message.trim().length()==0)
        message=aResources.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
      else
        message=handleUserErrorMessage(oException, aResources, aForm, aApplResources);

      out.println(getInteractionErrorMessage(message, oException, aResources));
    }
  }  
  
  

  /**
   * The pattern is compiled as literal text, so its chars are matched as they are; every
   * occurrence is replaced.
   */
  public static String fixPath(String path)
  {
    Matcher ma=Pattern.compile(a.a(""), Pattern.LITERAL).matcher(path);

    if(ma.find())
      path=ma.replaceAll(a.a(""));
    
    return path;
  }

  
  /**
   * Lists the URLs of the class's loader as file paths, each followed by the platform path
   * separator.
   */
  public static String getClassPathFromClass(Class<?> clazz)
  {
	  try
	  {	  
		StringBuilder ret = new StringBuilder();
		
		if(clazz != null)
		{
			ClassLoader loader = clazz.getClassLoader();
			// Bootstrap classes have no class loader, so the thread context loader is used for
			// them.
			if (loader == null)
				loader = Thread.currentThread().getContextClassLoader();
			
			// Only a URLClassLoader exposes its URLs; any other loader adds nothing, and the
			// result is then empty.
			if (loader instanceof URLClassLoader)
			{
				for (int i=0; i < ((URLClassLoader)loader).getURLs().length; i++)
				{
					String path = ((URLClassLoader)loader).getURLs()[i].toString();
					path = URLDecoder.decode(path,"");
					
					if (isWindows())
						path = path.replace(a.a(""), "");
					else 
						path = path.replace(a.a(""), "");
					
					ret.append(path).append(File.pathSeparatorChar);
				}
			}
		}
		
		return (ret.toString());
	  }
	  catch(Exception e)
	  {
		  logger.error(e);
		  return "";
	  }
  }
  
  
  
  /**
   * Copies only files whose content differs from, or is missing at, the target.
   */
  public static void copyIfNotExistsFolderTo(File f, File destino, boolean createSubFolder )
  {
    copyFolderTo( f, destino, createSubFolder, true );
  }
  

  
  /**
   * Null gives null. When the user-error pattern matches, the group text is used in place of the
   * full message and is translated when application resources are given.
   */
  public static String handleUserErrorMessage(String aMessage, WFRForm aForm, ApplicationResources aApplResources)
  {
    if(aMessage==null)
      return null;
    
    Matcher lMatcher;
    
    if((lMatcher=USER_ERROR_MESSAGE_PATTERN.matcher(aMessage)).find())
    {
      String txt;
      
      if((txt=lMatcher.group(1))==null)
    	txt=lMatcher.group(2);
      
      // Extracted text shorter than ten chars is not used; the full original message is returned
      // instead.
      if(txt.length()<10)
        return aMessage;
      else
        if(aApplResources!=null)
          return translate(txt, aForm, aApplResources);
        else
          return txt;
    }
    else
      return aMessage;
  }
  
  
  /**
   * Creates the parent folders, then writes content to fileName, replacing any existing file.
   */
  public static void saveBytesToFile(byte[] content, String fileName) throws IOException
  {
    (new File((new File(fileName)).getParent())).mkdirs();
    
    InputStream in=null;
    OutputStream out=null;
    
    try
    {
      in=new ByteArrayInputStream(content);
      out=new FileOutputStream(fileName);
      
      byte b[]=new byte[1024];
      int read=0, totalBytes=0;

      while((read=in.read(b))>=0)
      {
        out.write(b, 0, read);
        totalBytes+=read;
      }
    }
    finally
    {
      if(in!=null)
        in.close();
      
      if(out!=null)
        out.close();
    }
  }
  
  
  
  /**
   * Adds key offsets to the bytes of s encoded in Settings.CHARSET, stepping a counter through a
   * fixed key the same way dencrypt does. Any exception gives an empty string.
   */
  public static String encrypt(String s)
  {
    try
    {
      byte[] dados=s.getBytes(Settings.CHARSET);
      byte[] chave=a.a("").getBytes(Settings.CHARSET);
      char[] sv=s.toCharArray();

      int tamanho=dados.length;
      int tamanhoChave=chave.length;
      int chavePos=0, i=0;

      for(i=0; i<=tamanho-2;i++)
      {
        if(i!=0)
        {
          int valor=dados[i-1];
          int deslocamento=chavePos!=0 ? chave[chavePos-1] : 0;
          dados[i-1]=(byte)(valor+deslocamento);
          sv[i-1]=(char)(valor+deslocamento);
        }
        chavePos++;

        if(chavePos==tamanhoChave-1)
          chavePos=0;
      }

      return new String(dados, Settings.CHARSET);
    }
    catch(Exception e)
    {
      return "";
    }
  }
  
  
 
  /**
   * Rewrites a grid expression so that field names, component names and component descriptions
   * become component codes wrapped in fixed text, then applies fixed regex rewrites.
   */
  public static String translateExpressionForGrid(String expr, WFRForm aForm)
  {
    expr = expr.replaceAll(a.a(""), a.a(""));

    if (expr.length() > 0)
    {
      //Substituindo os nomes dos campos pelo seu codigo
      try
      {
        // Field names found as expression variables are replaced by the code of the first
        // component bound to that field. A parse error skips this pass, and the name-based passes
        // below still run.
        LogicalExpression logicalExpression = new LogicalExpression(expr);

        for (int i = 0; i < logicalExpression.variableNames().length; i++)
        {
          List fieldComponents;
      		
          if( (fieldComponents=aForm.getComponentsByField(logicalExpression.variableNames()[i])) != null && fieldComponents.size()>0)
          {
            WFRComponent fieldComponent = (WFRComponent)fieldComponents.get(0);
            // replaceAll treats the variable name as a regex and replaces every occurrence,
            // including ones inside longer names.
            expr = expr.replaceAll(logicalExpression.variableNames()[i],a.a("")+fieldComponent.getCode()+a.a(""));
          }
        }
      }
      catch (Exception e)
      {
      }      
      
      //trecho utilizado caso a expressao seja montada a partir do nome do componente ao inces do campo....
      for (Iterator iter = aForm.getAllComponents().iterator(); iter.hasNext();)
      {
    	WFRComponent component = (WFRComponent) iter.next();
        expr = expr.replaceAll(a.a("") + component.getName() + a.a(""), a.a("") + component.getCode() + a.a(""));
      }
      
      //trecho utilizado caso a expressao seja montada a partir da descricao do componente
      for(Iterator it=aForm.getAllComponents().iterator(); it.hasNext();)
      {
        WFRComponent comp=(WFRComponent)it.next();

        // Components with a description are matched by it; the others are matched by their field
        // names joined with a fixed separator.
        if(comp.getDescription().length()>0)
          expr=expr.replaceAll(a.a("") + comp.getDescription() + a.a(""), a.a("") + comp.getCode() + a.a(""));
        else
          // trecho utilizado caso a expressao tem como base campos da propriedade FIELDS
        {
          String alias="";

          for(String field:comp.getFields())
          {
            if(alias.length()>0)
              alias+=a.a("")+field;
            else
              alias=field;
          }

          expr=expr.replaceAll(a.a("")+alias+a.a(""), a.a("")+comp.getCode()+a.a(""));
        }
      }
      
      expr = expr.replaceAll(a.a(""), a.a(""));
      expr = expr.replaceAll(a.a(""), a.a(""));
      expr = expr.replaceAll("", a.a(""));
      expr = expr.replaceAll(a.a(""), a.a(""));
      expr = expr.replaceAll(a.a(""), a.a(""));
      expr = expr.replaceAll(a.a(""), a.a(""));
      expr = expr.replaceAll(a.a(""), a.a(""));
      expr = expr.replaceAll(a.a(""), a.a(""));
    }

    return expr;
  }
  

  
  /**
   * Returns the first locale from the request's preference list whose toString is a key in
   * Resources.getLanguages(). It falls back to the default locale when none matches or the request
   * is null.
   */
  public static Locale getLocale(HttpServletRequest request)
  {
	if(request != null)
    {
      Enumeration <Locale> langs=request.getLocales();
      
      while(langs.hasMoreElements())
      {
        Locale lang = langs.nextElement();
        if(Resources.getLanguages().get(lang.toString())!=null)
          return lang;
      }
    }
    
    return Resources.DEFAULT_LOCALE;
  }
  
  
  
  /**
   * Looks up the lower-cased name. A null name looks up a null key, which HashMap allows, so it
   * gets the fixed default like any unknown name.
   */
  public static String getContentType(String file)
  {	    
    String key = file==null ? null : file.toLowerCase();
    
    if(contentType.containsKey(key))
      return contentType.get(key);
    
    return a.a("");
  }
  
  /**
   * Masks to 0..255 so negative bytes index correctly: byte -1 becomes 255, which selects digit
   * positions 15 and 15 in a fixed digit table.
   */
  public static String byteToHexString(byte ascii)
  {
    final String hexDigits = a.a(""); 
    StringBuffer outBuf = new StringBuffer();
    
    int i = (ascii) & 0xff;
    outBuf.append(hexDigits.charAt(i / 16));
    outBuf.append(hexDigits.charAt(i % 16));
    
    return outBuf.toString();
  } 


  /**
   * True when platform() did not find the .NET marker property.
   */
  public static boolean isJavaPlatform()
  {
    return platform()==JAVA;
  }
  
  
 
  /**
   * Splits the version with a fixed regex, passes each part through fix4Zeros, joins them and
   * parses the result as a long. A non-numeric part throws NumberFormatException.
   */
  public static long convertVersion(String version)
  {
    String parts[]=version.split(a.a("")),resultVersion="";
    
    for(int i=0; i<parts.length; i++)
      resultVersion+=fix4Zeros(parts[i]);
    
    return Long.parseLong(resultVersion);
  }
  
  

  /**
   * Parses using the Resources.BRAZIL locale's separators.
   */
  public static Number toNumber(String s)
  {
    return toNumber(s, Resources.BRAZIL);
  }

  
  
  /**
   * Lists the files in a fixed folder below the parent of the class folder whose canonical paths
   * end in either of two fixed suffixes, each followed by the path separator. It then appends the
   * class paths that hold the servlet request and response types.
   */
  public static String getJarsPath() throws Exception
  {
    String classFolder = classFolder();
   
    int posicao=classFolder.lastIndexOf(a.a(""));
  
    String pathAnterior=classFolder.substring(0, posicao);

    StringBuilder sb = new StringBuilder();
    
    File f = new File(pathAnterior + a.a(""));
    
    if( f.exists() && f.isDirectory() )
    {
    	File[] files = f.listFiles();
      
    	for(File file : files)
        {
    		String canonicalPath = file.getCanonicalPath();
          
    		if( canonicalPath.endsWith(a.a("")) || canonicalPath.endsWith(a.a("")) )
    			sb.append(canonicalPath).append(File.pathSeparatorChar);
    	}
    }
    
    sb.append(getClassPathFromClass(HttpServletRequest.class));
    sb.append(getClassPathFromClass(HttpServletResponse.class));
  
    return sb.toString();
  }
  


  /**
   * Parses with only the fixed fallback patterns; the first slot is given a literal.
   */
  public static Date toDate(String s)
  {
    return toDate(s, "");
  }

  
  
  /**
   * Null gives false; otherwise true when the user-error pattern occurs anywhere in the message.
   */
  public static boolean isPipeUserErrorMessage(String oMessage)
  {
    if(oMessage==null)
      return false;

    return USER_ERROR_MESSAGE_PATTERN.matcher(oMessage).find();
  }
  
  
  
  /**
   * Picks the message: a WebrunException's display text, else getMessage(), else the localized
   * "not specified" text. It then fills a localized component or form error template with the
   * descriptions and codes.
   */
  public static String formatError(Exception e, WFRComponent aComponent, WFRForm form, Resources r)
  {
    String message;
    
    if(e instanceof WebrunException)
      message = ((WebrunException) e).getShowMessage(r);
    else if(e.getMessage()!=null)
      message = e.getMessage();
    else
      message = r.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
    
    if(aComponent!=null)
      return formatMessage(r.getString(ExceptionMessage.ERROR_FORMATED_COMPONENT_ERROR, form.getDescription(), form.getCodeStr(), aComponent.getDescription(), aComponent.getCodeStr(), HTMLElementFactory.getComponentName(aComponent,r), message));
    else
      return formatMessage(r.getString(ExceptionMessage.ERROR_FORMATED_FORM_ERROR, form.getDescription(), form.getCodeStr(), message));
  }

  
  /**
   * Same as the String-path overload: it creates the parent folders and writes content to f,
   * replacing any existing file.
   */
  public static void saveBytesToFile(byte[] content, File f) throws IOException
  {
    (new File(f.getParent())).mkdirs();
    
    InputStream in=null;
    OutputStream out=null;
    
    try
    {
      in=new ByteArrayInputStream(content);
      out=new FileOutputStream(f);
      
      byte b[]=new byte[1024];
      int read=0, totalBytes=0;

      while((read=in.read(b))>=0)
      {
        out.write(b, 0, read);
        totalBytes+=read;
      }
    }
    finally
    {
      if(in!=null)
        in.close();
      
      if(out!=null)
        out.close();
    }
  }  
  
  
  /**
   * Compares the cached so() value with a fixed name, ignoring case.
   */
  public static boolean isLinux()
  {
    return so().equalsIgnoreCase(a.a(""));
  }

  

  /**
   * Reverse of fromUTFtoBASE: the text is encoded with Settings.CHARSET and decoded with the other
   * charset, handling null, empty and unsupported cases the same way.
   */
  public static String fromBASEtoUTF(String s)
  {
    if(Settings.CHARSET.equals(""))
      return s;

    String r=null;

    if(null==s || s.equals(""))
      r=s;
    else
      try
      {
        r=changeStringCharset(s, Settings.CHARSET, "");
      }
      catch(UnsupportedEncodingException e)
      {
        System.out.println(a.a("")+e.getMessage());
        r=s;
      }

    return r;
  }


  /**
   * Each line is trimmed, two fixed patterns are removed from it, and it is converted by
   * delphiStringToJavaStringSingleLine. The lines are then joined with no separator; null or empty
   * input gives an empty string.
   */
  public static String delphiStringToJavaString(String ss)
  {
    StringBuilder r=new StringBuilder();
    
    if(ss!=null && ss.length()>0)
    {
      String[] lines=ss.split("\n");

      for(String line:lines)
      {
        line=line.trim();
        line=line.replaceAll(a.a(""), "").replaceAll(a.a(""), "");
        line=delphiStringToJavaStringSingleLine(line);

        r.append(line);
      }
    }

    return r.toString();
  }
  
  
  /**
   * Finds every match of a fixed regex and splits its group 1 into key and value. The
   * LinkedHashMap keeps the first-seen order, and a repeated key keeps its position but takes the
   * later value.
   */
  public static Map<String, String>extractCompositeValue(String input)
  {
    int start, end;
    String value,key;
    Map<String, String> map=new LinkedHashMap<String,String>();
    
    String regex=a.a("");
    Pattern p=Pattern.compile(regex);
    Matcher m=p.matcher(input);

    while(m.find()) 
    {
      value=m.group(1);
      start=value.indexOf("");
      end=value.length();
      
      key=value.substring(0, start);
      value=value.substring(start+1, end);
      
      map.put(key, value);
    }
    
    return map;
  }
}
