/*
 * Keeps binary values keyed by a string, each held in memory as a Bytes wrapper or as the name of
 * a file written under WFRConfig.filesDir(). setBytes and setBytesFromResultSet choose the form,
 * and getObject, getBytes and updateResultSet read entries back. rollBack deletes a generated file
 * and drops its entry. generateFile names new files from a random GUID and the MD5 of the content.
 */
package wfr.sys;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.HashMap;

import unnamed.a;

import wfr.util.Functions;
import wfr.util.RandomGUID;
import wfr.util.WFRConfig;

public class BinaryData implements Serializable {
  private static final long serialVersionUID = -2754695841279692639L;
  //Map<string,bytes>
  private HashMap<String, Object> bts;

  public static String generateFullFile(byte[] bts, String extension) throws Exception {
    return WFRConfig.filesDir() + File.separator + BinaryData.generateFile(bts, extension);
  }

  public BinaryData() {
    bts = new HashMap();
  }

  public void removeBytes(String relatedTo) {
    bts.remove(relatedTo);
  }

  public Object getObject(String relatedTo) {
    Object o = null;
    if ((o = bts.get(relatedTo)) != null) {
      // Blob entries are unwrapped to their bytes; file entries return the stored name, not the
      // file contents.
      return o instanceof Bytes ? ((Bytes) o).getBytes() : o;
    }
    else {
      return null;
    }
  }

  /**
   * updateResultSet
   *
   * @param relatedTo String
   * @param rs ResultSet
   * @param column String
   * @throws Exception
   */
  public void updateResultSet(String relatedTo, ResultSet rs, String column) throws Exception {
    Object o = null;
    // A missing key and a null entry both clear the column; non-binary entries write their file
    // name as text.
    if ( (o = getObject(relatedTo)) == null) {
      rs.updateNull(column);
      return;
    }
    if (o instanceof byte[]) {
      rs.updateBytes(column, (byte[]) o);
    }
    else {
      rs.updateString(column, o.toString());
    }
  }

  /**
   *
   * @param relatedTo String
   * @param bytes Object
   * @param asBlob boolean
   * @throws Exception
   */
  public void setBytes(String relatedTo, Object bytes, boolean asBlob) throws Exception {
    String extension = "";
    if (bytes instanceof String) {
      // A String is stored as is in either mode and later read as a file name relative to the
      // files directory.
      bts.put(relatedTo, bytes);
    }
    else {
      byte[] buff = null;
      if (bytes == null) {
        buff = null;
      }
      else if (bytes instanceof byte[]) {
        buff = (byte[]) bytes;
      }
      else if (bytes instanceof File) {
        extension = Functions.getFileExtension( (File) bytes);
        // A missing file leaves buff null, just like null input or any type not handled above.
        if ( ( (File) bytes).exists()) {
          InputStream is = new FileInputStream( (File) bytes);
          buff = new byte[is.available()];
          is.read(buff);
          is.close();
        }
      }
      if (asBlob) {
        bts.put(relatedTo, new Bytes(buff));
      }
      else {
        String file = null;
        if (buff != null) {
          file = BinaryData.generateFile(buff, extension);
        }
        // With no content no file is created and null is stored, so existsBytes still reports true
        // for the key.
        bts.put(relatedTo, file);
      }
    }
  }

  /**
   * setBytesFromResultSet
   *
   * @param relatedTo String
   * @param rs ResultSet
   * @param column String
   * @throws Exception
   */
  public void setBytesFromResultSet(String relatedTo, ResultSet rs, String column) throws Exception {
    // Binary columns are kept in memory; other columns are taken to hold the name of an already
    // stored file.
    if (WFRData.isBinary(rs, column)) {
      setBytes(relatedTo, rs.getBytes(column), true);
    }
    else {
      setBytes(relatedTo, rs.getString(column), false);
    }
  }

  /**
   *
   * @param relatedTo String
   * @param bytes Object
   * @param rs ResultSet
   * @param column String
   * @throws Exception
   */
  public void setBytes(String relatedTo, Object bytes, ResultSet rs, String column) throws Exception {
    setBytes(relatedTo, bytes, WFRData.isBinary(rs, column));
  }

  /**
   *
   * @param relatedTo String
   * @return boolean
   */
  public boolean existsBytes(String relatedTo) {
    return bts.containsKey(relatedTo);
  }

  /**
   *
   * @param relatedTo String
   * @return byte[]
   */
  public byte[] getBytes(String relatedTo) {
    byte[] bytes = null;
    Object stored = null;
    if ( (stored = bts.get(relatedTo)) != null) {
      if (stored instanceof Bytes) {
        return ( (Bytes) stored).getBytes();
      }
      else {
        // File entries are read whole from the files directory; a missing file or a read error
        // yields null.
        File file = new File(WFRConfig.filesDir() + File.separator + stored.toString());
        if (file.exists()) {
          try {
            InputStream is = new FileInputStream(file);
            bytes = new byte[is.available()];
            is.read(bytes);
            is.close();
          }
          catch (Exception ex) {
            bytes = null;
          }
        }
      }
    }
    return bytes;
  }

  public void rollBack(String relatedTo) throws Exception {
    Object stored = getObject(relatedTo);
    // Only file entries have a file on disk to delete; blob entries are just removed.
    if (stored != null && (stored instanceof String)) {
      (new File(WFRConfig.filesDir() + File.separator + stored.toString())).delete();
    }
    removeBytes(relatedTo);
  }

  /**
   * generateFile
   *
   * @param bytes byte[]
   * @param extension String
   * @return String
   * @throws Exception
   */
  public static String generateFile(byte[] bytes, String extension) throws Exception {
    byte[] buff = bytes;
    if (bytes == null) {
      // Null content becomes an empty array, so a file is still written, named from the MD5 of
      // zero bytes.
      buff = new byte[] {};
    }
    // The random GUID gives each call a distinct name even for identical content.
    String fileName = new RandomGUID().toString() + a.a("") + Functions.MD5AsString(buff);
    fileName = fileName.toUpperCase();
    if (extension.length() > 0) {
      fileName += a.a("") + extension;
    }
    File file = new File(WFRConfig.filesDir() + File.separator + fileName);
    Functions.saveBytesToFile(buff, file);
    return fileName;
  }

}
