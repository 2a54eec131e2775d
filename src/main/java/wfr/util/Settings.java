/*
 * Holds one mutable static charset name, defaulting to UTF-8.
 */
package wfr.util;

public class Settings {

  public static String CHARSET = "UTF-8";
  
}
