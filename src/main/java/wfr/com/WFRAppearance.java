/*
 * Converts Delphi-style color and font settings into hex color digits and font attributes.
 * getColor accepts a numeric TColor, whose bytes run blue-green-red, or a text form, and returns
 * digits in red-green-blue order. The text form is either a prefixed hex string with its byte
 * pairs swapped or a fixed color name. WFRFont splits a packed font description and sends its
 * optional color part through getColor.
 */
package wfr.com;

import java.util.List;

import unnamed.a;

import wfr.util.Functions;

public class WFRAppearance
{
  public static String getColor(String delphiColor)
  {
    boolean isInteger = true; 
    // A successful parse selects the numeric branch; the value is parsed again there because it
    // was not kept.
    try
    {
      Integer.parseInt(delphiColor);
    } 
    catch (Exception e)
    {
      isInteger = false;
    } 
    
    String hex;
    if (isInteger)
    {
      hex = tColorToHex(Integer.parseInt(delphiColor));
    } 
    else if (delphiColor.startsWith(""))
    {
      // Drops a three-character prefix and swaps the first and last byte pairs, so a remainder of
      // 804020 becomes 204080. The input therefore needs at least seven characters, or substring
      // throws.
      delphiColor = delphiColor.substring(3);
      hex = delphiColor.substring(4, delphiColor.length()) + delphiColor.substring(2, 4) + delphiColor.substring(0, 2);
    } 
    else
    {
      hex = convertDelphiColor(delphiColor);
    } 
    
    if (hex.length() > 0)
    {
      if (!hex.equals(a.a("")))
        hex = "" + hex;
    } 
    return hex;
  } 
  
  private static String fix(String s)
  {
    if (s.length() < 2)
      return "" + s.toUpperCase();
    return s.toUpperCase();
  } 
  
  /**
   * The byte cast keeps the low eight bits and the mask undoes sign extension, so 0xFF gives 255,
   * not -1. Green and blue shift by 8 and 16 first.
   */
  private static int getRValue(int rgb)
  {
    return 0xFF & (byte)rgb;
  } 
  
  private static int getGValue(int rgb)
  {
    return 0xFF & (byte)(rgb >> 8);
  } 
  
  private static int getBValue(int rgb)
  {
    return 0xFF & (byte)(rgb >> 16);
  } 
  
  /**
   * -1 has its own fixed result, and any other negative number gives no digits. For 8405024
   * (0x804020), red is 0x20, green 0x40 and blue 0x80, producing 204080.
   */
  private static String tColorToHex(int color)
  {
    if (color == -1)
      return a.a("");
    if (color < 0)
    {
      return "";
    }
    int r = getRValue(color);
    int g = getGValue(color);
    int b = getBValue(color);
    return fix(Integer.toHexString(r)) + fix(Integer.toHexString(g)) + fix(Integer.toHexString(b));
  } 
  
  /**
   * Compares against fixed names in order and returns the first match's result. Two names share
   * one result, and an unknown name yields an empty string.
   */
  private static String convertDelphiColor(String dColor)
  {
    if (dColor.equals(a.a("")))
      return a.a("");
    if (dColor.equals(a.a("")))
      return a.a("");
    if (dColor.equals(a.a("")))
      return a.a("");
    if (dColor.equals(a.a("")))
      return a.a("");
    if (dColor.equals(a.a("")))
      return a.a("");
    if (dColor.equals(a.a("")))
      return a.a("");
    if (dColor.equals(a.a("")))
      return a.a("");
    if (dColor.equals(a.a("")))
      return a.a("");
    if (dColor.equals(a.a("")))
      return a.a("");
    if (dColor.equals(a.a("")))
      return a.a("");
    if (dColor.equals(a.a("")))
      return a.a("");
    if (dColor.equals(a.a("")))
      return a.a("");
    if (dColor.equals(a.a("")))
      return a.a("");
    if (dColor.equals(a.a("")))
      return a.a("");
    if (dColor.equals(a.a("")))
      return a.a("");
    if (dColor.equals(a.a("")))
      return a.a("");
    if (dColor.equals(a.a("")))
      return a.a("");
    if (dColor.equals(a.a("")))
      return a.a("");
    if (dColor.equals(a.a("")))
      return a.a("");
    if (dColor.equals(a.a("")))
      return a.a("");
    if ((dColor.equals(a.a(""))) || (dColor.equals(a.a("")))) {
      return a.a("");
    }
    if (dColor.equals(a.a("")))
      return a.a("");
    return "";
  }

  public static WFRFont getFont(String fontInfo)
  {
    return new WFRFont(fontInfo);
  }
    
  public static class WFRFont
  {
    public String FONT = "";

    public String SIZE = "";
    
    public boolean BOLD = false; 

    public boolean ITALIC = false;

    public boolean UNDERLINE = false; 

    public boolean STRIKEOUT = false;

    public String COLOR = ""; 
    
    public WFRFont(String fontInfo)
    {
      List parts = Functions.stringToList(fontInfo, a.a(""));
      // Fewer than three parts leaves every field at its default.
      if (parts.size() > 2)
      {
        this.FONT = ((String)parts.get(0));
        if (((String)parts.get(1)).length() > 0) 
        {
          // The suffix is added only when a size is given; otherwise SIZE stays empty.
          this.SIZE = ((String)parts.get(1) + a.a(""));
        }
        // The third part is a positional flag string that needs at least four characters, or
        // charAt throws. For 1010, bold and underline are set and italic and strikeout are not;
        // any character other than '1' means off.
        fontInfo = (String)parts.get(2);
        this.BOLD = (fontInfo.charAt(0) == '1');
        this.ITALIC = (fontInfo.charAt(1) == '1');
        this.UNDERLINE = (fontInfo.charAt(2) == '1');
        this.STRIKEOUT = (fontInfo.charAt(3) == '1');
        // A fourth part, when present, goes through the same color conversion as a standalone
        // value.
        if (parts.size() > 3)
          this.COLOR = WFRAppearance.getColor((String)parts.get(3));
      }
    }
  }
}
