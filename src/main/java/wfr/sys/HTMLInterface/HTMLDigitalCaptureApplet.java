/*
 * Applet that installs native libraries for a capture device on Windows, runs one capture and
 * sends the results to the hosting page through JavaScript. init() reads the locale and calls
 * jbInit(). On Windows, jbInit first calls extractLib, which checks a local archive against an
 * expected CRC32 value. If the check fails, it downloads the archive from the applet's code base
 * and checks it again. Only a file that passes is unpacked into a system directory, and entries
 * already on disk are left as they are. jbInit then builds an HTMLDigitalCapture, runs a capture
 * and passes template and image data to the page, or reports an error. It calls destroy() at the
 * end.
 */
package wfr.sys.HTMLInterface;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import javax.swing.JOptionPane;

import netscape.javascript.JSObject;

import unnamed.a;

public class HTMLDigitalCaptureApplet extends Applet
{
    private static final long serialVersionUID = -5716181331803817715L;

    BorderLayout borderLayout1;
    boolean isStandalone = false;
    /**
     * Static cache for so(), filled on the first call and shared by every instance.
     */
    private static String osName = null;
    /**
     * Makes jbInit run the library extraction at most once per applet instance.
     */
    private boolean extracted;

    private HTMLDigitalCapture digitalCapture;    

    private String locale;
    private String skinfilename;

    // expected CRC32 of the downloaded native library archive
    private long checksum;
    /**
     * Set only by a CRC32 match in extractLib or download. It decides whether extract runs.
     */
    private boolean validNativeFiles;

    /**
     * Copies the URL's stream to destPath in 32-byte chunks. It then reads the saved file back
     * through a CRC32 stream and stores whether the result equals checksum.
     */
    private void download(String fileURL, String destPath) throws Exception {
      OutputStream out = null;
      InputStream in = null;
      try {          
          out = new FileOutputStream(new File(destPath));
  
          URL url = new URL(fileURL);
          in = url.openStream(); 
  
          byte[] buffer = new byte[32];
          int numRead = -1;
  
          while ((numRead = in.read(buffer)) != -1) {
              out.write(buffer, 0, numRead);
          }
      } finally {
          if (in != null) {
              in.close();
          }
  
          if (out != null) {
              out.flush();
              out.close();
          }
      }
        FileInputStream is = null;        
        try
        {
          is = new FileInputStream(destPath);
          final CheckedInputStream cis = new CheckedInputStream(is,
              new CRC32());
          final byte[] contents = new byte[cis.available()];
          cis.read(contents);  
          
          validNativeFiles = checksum == cis.getChecksum().getValue();
        }
        finally
        {
          is.close();
        }         
        
    }
    private boolean exists(String path) { return new File(path).exists(); };
    private String winSystemDir()
    {
            String dir = "";
            // Uses the first path built from the environment variable when it exists, otherwise a
            // second path built from the same variable.
            if (exists(System.getenv(a.a("")) + a.a("")))
            {
                    dir = System.getenv(a.a("")) + a.a("");
            } else
            {
                    dir = System.getenv(a.a("")) + a.a("");
            }
            return dir;
    }       
    public static String so()
    {
      if (osName == null)
      {
        osName = System.getProperty(a.a(""));
        // Keeps only the text before the first space, so "Xx Yy" becomes "Xx".
        if (osName.indexOf(' ') > -1)
          osName = osName.substring(0, osName.indexOf(' '));
      }
      return osName;
    }

    public HTMLDigitalCaptureApplet()
    {
        borderLayout1 = new BorderLayout();
        digitalCapture = null;
        extracted = false;
        locale = null;
        skinfilename = null;
        checksum = 1362068470L;
        validNativeFiles = false;
    }

    public String getAppletInfo()
    {
        return a.a("");
    }

    public String[][] getParameterInfo()
    {
        return null;
    }

    public static boolean isWindows()
    {
        return so().equalsIgnoreCase(a.a(""));
    }

    public void init()
    {
        locale = getParameter("");
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public String getParameter(String key, String def)
    {
        // A standalone run reads JVM system properties. An applet run reads applet parameters, and
        // a missing parameter falls back to def.
        return isStandalone ? System.getProperty(key, def) : getParameter(key) == null ? def : getParameter(key);
    }

    private void extractLib()
    throws Exception
    {
        
        if (isWindows())
        {
            final File tempDir = new File(System.getProperty(a.a("")) + a.a(""));
            tempDir.mkdirs();
            final File dest = new File(System.getProperty(a.a("")) + a.a(""));
            System.out.print(dest.getAbsolutePath());
            System.out.println(a.a("") + dest.exists());
            // An existing archive is checked first, so a matching file is reused without
            // downloading it again.
            if (dest.exists())
            {
                final CheckedInputStream cis = new CheckedInputStream(new FileInputStream(dest), new CRC32());
                try
                {
                    cis.read(new byte[cis.available()]);
                    validNativeFiles = checksum == cis.getChecksum().getValue();
                }
                finally
                {
                    cis.close();
                }
            }
            // Downloads only when there was no file or its CRC32 did not match. download
            // recomputes validNativeFiles from the new file.
            if (!validNativeFiles)
            {
                final URL location = new URL(getCodeBase(), a.a(""));          
                download(location.toString(), dest.getPath());
            }
            // The archive is unpacked only after a CRC32 match, whether the file was already
            // present or just downloaded.
            if (validNativeFiles)
              extract(dest, winSystemDir());
        }        
    }

  private void jbInit()
          throws Exception
  {
      if (!extracted)
          extractLib();
      extracted = true;          
    
    JSObject window = null;
    
    try
    {
       // Looks up getWindow by reflection and ignores any failure. Without it, window stays null
       // and all page callbacks below are skipped.
       window = (JSObject) JSObject.class.getMethod("getWindow", Applet.class).invoke(null, this); // the plug-in's method; JDK 9+ has no getWindow
    }
    catch (Exception e)
    {
        // Nada a fazer
    }
    
    
    try {         
        
        
        if (digitalCapture == null)
        {
            digitalCapture = new HTMLDigitalCapture(winSystemDir());
          
            // The skin file name uses the first two letters of the locale: "pt_BR" gives "pt". A
            // shorter locale leaves skinfilename null.
            if ((locale != null) && (locale.trim().length() >= 2))
            {
               String lang = locale.trim().substring(0, 2);
               skinfilename = a.a("") + lang + a.a("");
            }
            digitalCapture.setSkinFileName(skinfilename);
            // Each error message comes from an applet parameter named by the error's value, with a
            // built-in default when that parameter is absent.
            digitalCapture.addError(HTMLDigitalCapture.DigitalCaptureErrors.USER_CANCELLED_PROCESS, getParameter(HTMLDigitalCapture.DigitalCaptureErrors.USER_CANCELLED_PROCESS.getValue(), a.a("")));
            digitalCapture.addError(HTMLDigitalCapture.DigitalCaptureErrors.WAIT_TIME_IS_OVER, getParameter(HTMLDigitalCapture.DigitalCaptureErrors.WAIT_TIME_IS_OVER.getValue(), a.a("")));
            digitalCapture.addError(HTMLDigitalCapture.DigitalCaptureErrors.TRYING_SAVE_IMAGE, getParameter(HTMLDigitalCapture.DigitalCaptureErrors.TRYING_SAVE_IMAGE.getValue(), a.a("")));
            digitalCapture.addError(HTMLDigitalCapture.DigitalCaptureErrors.FINGERPRINT_CATCH_FAILED, getParameter(HTMLDigitalCapture.DigitalCaptureErrors.FINGERPRINT_CATCH_FAILED.getValue(), a.a("")));
            digitalCapture.addError(HTMLDigitalCapture.DigitalCaptureErrors.DEVICE_INIT_FAILED, getParameter(HTMLDigitalCapture.DigitalCaptureErrors.DEVICE_INIT_FAILED.getValue(), a.a("")));
            digitalCapture.addError(HTMLDigitalCapture.DigitalCaptureErrors.FINGERPRINT_CATCH_FAILED, getParameter(HTMLDigitalCapture.DigitalCaptureErrors.FINGERPRINT_CATCH_FAILED.getValue(), a.a("")));
        }
        String template = "";
        // The default wait is 10 seconds in milliseconds. A non-numeric parameter makes parseInt
        // throw, which the general Exception handler reports.
        int waitTime = 10*1000;
        if (getParameter(a.a("")) != null)
          waitTime = Integer.parseInt(getParameter(a.a("")));
        // Capture mode 2 is used only when that parameter is present and equals one value. Every
        // other case uses mode 1.
        if ((getParameter(a.a("")) != null) && (getParameter(a.a("")).equals(a.a(""))))
          template = digitalCapture.capture(2, waitTime);
        else
          template = digitalCapture.capture(1, waitTime);
        if (window != null)
        {
           window.eval(a.a("") + template.replaceAll(a.a(""), a.a("")) + a.a(""));
           window.eval(a.a("") + digitalCapture.getLastImg().replaceAll(a.a(""), a.a("")) + a.a(""));
           // Line breaks are removed from the Base64 image so it fits on one line inside the
           // evaluated script.
           window.eval(a.a("") + digitalCapture.getLastImgBase64().replaceAll("\n", a.a("")) + a.a(""));
           window.eval(a.a(""));
        }
        
        
    }
    catch (HTMLDigitalCapture.DigitalCaptureTimeoutException e)
    {
        e.printStackTrace();
        JOptionPane.showMessageDialog(null, e.getMessage(), a.a(""), JOptionPane.ERROR_MESSAGE);
        if (window != null)
            window.eval(a.a(""));
    }         
    catch (HTMLDigitalCapture.DigitalCaptureCancelException e)
    {
        e.printStackTrace();
        JOptionPane.showMessageDialog(null, e.getMessage(), a.a(""), JOptionPane.ERROR_MESSAGE);
        if (window != null)
            window.eval(a.a(""));
    }         
    catch (Exception e) {         
        e.printStackTrace();
        JOptionPane.showMessageDialog(null, e.getMessage(), a.a(""), JOptionPane.ERROR_MESSAGE);
        if (window != null)
           window.eval(a.a(""));
    }
    catch (Error e) {         
        e.printStackTrace();
        JOptionPane.showMessageDialog(null, e.getMessage(), a.a(""), JOptionPane.ERROR_MESSAGE);
        if (window != null)
           window.eval(a.a(""));
    }         
    // Runs on success and after every handled failure, so the applet stops after one capture
    // attempt.
    destroy();
  }

  /**
   * Unpacks every non-directory entry of the archive into libDirPath under the entry's name.
   */
  private void extract(File file, final String libDirPath)
      throws Exception
  {
    final JarFile jar = new JarFile(file);
    final Enumeration entries = jar.entries();
    while (entries.hasMoreElements())
    {
      try {
          final JarEntry entry = (JarEntry) entries.nextElement();
          if (!entry.isDirectory())
          {
            final File dest = new File(libDirPath, entry.getName());
            System.out.print(dest.getAbsolutePath());
            System.out.println(a.a("") + dest.exists());
            // An existing file at the destination is never overwritten, so a library already
            // installed or in use stays as it is.
            if (!dest.exists())
            {
              InputStream in = null;
              OutputStream out = null;
              try
              {
                in = new BufferedInputStream(jar.getInputStream(entry));
                out = new BufferedOutputStream(new FileOutputStream(dest));
                byte[] buffer = new byte[2048];
                for (;;)
                {
                  int nBytes = in.read(buffer);
                  // A read that returns 0 or -1 ends the copy of the current entry.
                  if (nBytes <= 0)
                    break;
                  out.write(buffer, 0, nBytes);
                }
                out.flush();
              }
              finally
              {
                if (in != null)
                in.close();
                if (out != null)
                out.close();
              }
            }
          }
      }
      catch (final Exception e)
      {
          e.printStackTrace();
      }
      
    }
  }
}
