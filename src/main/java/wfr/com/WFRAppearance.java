package wfr.com;

import java.util.List;

import unnamed.a;

import wfr.util.Functions;

public class WFRAppearance
{
  public static String getColor(String delphiColor)
  {
    boolean isInteger = true; 
    try
    {
      Integer.parseInt(delphiColor);
    } 
    catch (Exception e)
    {
      isInteger = false;
    } 
    
    String v;
    if (isInteger)
    {
      v = tColorToHex(Integer.parseInt(delphiColor));
    } 
    else if (delphiColor.startsWith(""))
    {
      delphiColor = delphiColor.substring(3);
      v = delphiColor.substring(4, delphiColor.length()) + delphiColor.substring(2, 4) + delphiColor.substring(0, 2);
    } 
    else
    {
      v = convertDelphiColor(delphiColor);
    } 
    
    if (v.length() > 0)
    {
      if (!v.equals(a.a("")))
        v = "" + v;
    } 
    return v;
  } 
  
  private static String fix(String s)
  {
    if (s.length() < 2)
      return "" + s.toUpperCase();
    return s.toUpperCase();
  } 
  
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

  public static WFRFont getFont(String f)
  {
    WFRFont font = new WFRFont(f);
    return font;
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
      List v = Functions.stringToList(fontInfo, a.a(""));
      if (v.size() > 2)
      {
        this.FONT = ((String)v.get(0));
        if (((String)v.get(1)).length() > 0) 
        {
          this.SIZE = ((String)v.get(1) + a.a(""));
        }
        fontInfo = (String)v.get(2);
        this.BOLD = (fontInfo.charAt(0) == '1');
        this.ITALIC = (fontInfo.charAt(1) == '1');
        this.UNDERLINE = (fontInfo.charAt(2) == '1');
        this.STRIKEOUT = (fontInfo.charAt(3) == '1');
        if (v.size() > 3)
          this.COLOR = WFRAppearance.getColor((String)v.get(3));
      }
    }
  }
}
