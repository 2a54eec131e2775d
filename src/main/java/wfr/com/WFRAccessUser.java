/*
 * Holds a user's identity, groups and management rights, and enforces two time limits at logon and
 * on later requests. The constructor fills the identity fields through create, and addGroup and
 * setGroup keep the group list and the manyGroups flag in step. With expiration type 'E' or 'T',
 * the stored date plus the stored days is a deadline; once it has passed, the check methods throw,
 * unless the user is a root manager. Two shared instances are built once when the class loads.
 */
package wfr.com;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRAccessDenied;
import wfr.exceptions.WFRMustChangePassword;
import wfr.exceptions.WFRUserNotLogged;

public class WFRAccessUser implements Serializable
{
  private static final long serialVersionUID = -3881180274206593751L;

  /**
   * Usuario base
   */
  public final static WFRAccessUser DEFAULT_USER = new WFRAccessUser(-1, a.a(""), a.a(""), 'N', 0, null);

  /**
   * Usuario anónimo
   */
  public final static WFRAccessUser ANONYMOUS_USER;

  /**
   * Static initializers run in textual order, so DEFAULT_USER already exists here. Both shared
   * users get code -1, type 'N' (so no deadline check applies), 0 days, the current time as date,
   * and the default group.
   */
  static
  {
    DEFAULT_USER.addGroup(WFRAccessGroup.DEFAULT_GROUP);
    ANONYMOUS_USER = new WFRAccessUser(-1, a.a(""), a.a(""), 'N', 0, null);
    ANONYMOUS_USER.addGroup(WFRAccessGroup.DEFAULT_GROUP);
  } 
  
  /**
   * getGroup treats index 0 as the main group, and getGroups returns this same list, so additions
   * made through it leave manyGroups unchanged.
   */
  private ArrayList<WFRAccessGroup> group = new ArrayList<WFRAccessGroup>();

  private boolean manyGroups, internal;

  private Date date;

  private int code, days;

  private String login, name;

  /**
   * Used as a set of system names; only the keys are read.
   */
  private HashMap<String, String> sysManager = new HashMap<String, String>();

  private char type;
  
  /**
   * When true, isManagerOf answers true for any system and every check returns without testing the
   * deadline.
   */
  private boolean manager = false;

  public WFRAccessUser(int code, String login, String name, char type, int days, java.sql.Date date)
  {
    this.manyGroups = false;
    this.internal = true;
    create(code, login, name, type, days, date);
  }

  /**
   * Can be called again to reset identity and expiry data, while groups, manager rights and the
   * internal flag keep their values. A null date becomes the current time, so the deadline then
   * counts from this call.
   */
  public void create(int code, String login, String name, char type, int days, java.sql.Date date)
  {
    this.login = login;
    this.name = name;
    this.code = code;
    this.type = type;
    this.days = days;
    if (date == null)
    {
      this.date = new Date();
    } 
    else
    {
      this.date = new Date(date.getTime());
    } 
  }

  public void setInternal(boolean internal)
  {
    this.internal = internal;
  } 
  
  public boolean isInternal()
  {
    return this.internal;
  } 
 
  public boolean isManagerOf(String system)
  {
    return manager || sysManager.containsKey(system);
  } 
  
  public void setRootManager(boolean manager)
  {
    this.manager = manager;
  } 

  public boolean isRootManager()
  {
    return manager;
  } 
  
  public void setManagerOf(String system)
  {
    sysManager.put(system, "");
  } 
  
  public void setExpirationType(char type)
  {
    this.type = type;
  } 

  public char getLoginType()
  {
    return type;
  } 
  
  public void setExpirationDate(java.sql.Date date)
  {
    this.date = (date == null) ? new Date() : new Date(date.getTime());
  } 
  
  public void setExpirationDays(int days)
  {
    // -1 is mapped to 30 days; any other value, including 0, is kept as given.
    this.days = (days == -1) ? 30 : days;
  } 
  
  /**
   * Sustituye los grupos del usuario por el grupo indicado
   */
  public void setGroup(WFRAccessGroup group)
  {
    manyGroups = false;
    this.group = new ArrayList<WFRAccessGroup>(1);
    this.group.add(group);
  } 
  
  public WFRAccessGroup getGroup()
  {
    return (this.group == null) || (this.group.size() <= 0) ? null : this.group.get(0);
  } 
  
  public List<WFRAccessGroup> getGroups()
  {
    return this.group;
  } 

  public int getCode()
  {
    return code;
  } 

  public String getName()
  {
    return name;
  } 

  public boolean moreThanOneGroup()
  {
    return manyGroups;
  } 

  public void refresh(DBConnection db) throws Exception
  {
  } 

  public String getLogin()
  {
    return login;
  } 

  /**
   * Only type 'E' is tested. With days = 7 and a date ten days ago, the deadline lies three days
   * in the past, compareTo is negative, and logon is refused.
   */
  public void checkAccessPeriodExpiredAtLogon() throws WFRUserNotLogged
  {
    if (manager == false)
    {
      if (type == 'E')
      {
            Calendar calendar;
            (calendar = Calendar.getInstance()).setTime(date);
        calendar.add(Calendar.DATE, days);
        if (calendar.compareTo(Calendar.getInstance()) < 0)
        {
          throw new WFRUserNotLogged(ExceptionMessage.ERROR_SYSTEM_ACCESS_PERIOD_EXPIRED);
        } 
      } 
    } 
  } 

  /**
   * Uses the same deadline arithmetic for type 'T'. A deadline equal to the current instant does
   * not throw, because only a negative comparison does.
   */
  public void checkMustChangePasswordAtLogon() throws WFRMustChangePassword
  {
    if (manager == false)
    {
      if (type == 'T')
      {
            Calendar calendar;
            (calendar = Calendar.getInstance()).setTime(date);
        calendar.add(Calendar.DATE, days);
        if (calendar.compareTo(Calendar.getInstance()) < 0)
        {
          throw new WFRMustChangePassword(ExceptionMessage.ERROR_CHANGE_PASSWORD);
        } 
      } 
    } 
  } 

  /**
   * Combines both checks; atLogon only picks the exception class. At logon it throws the same
   * exceptions as the single checks, afterwards WFRAccessDenied with the same message.
   */
  public void checkAccess(boolean atLogon) throws WFRUserNotLogged, WFRAccessDenied, WFRMustChangePassword
  {    
    if (manager == false)
    {
      if (type == 'E')
      {
            Calendar calendar;
            (calendar = Calendar.getInstance()).setTime(date);
        calendar.add(Calendar.DATE, days);
        if (calendar.compareTo(Calendar.getInstance()) < 0)
        {
          if (atLogon)
            throw new WFRUserNotLogged(ExceptionMessage.ERROR_SYSTEM_ACCESS_PERIOD_EXPIRED);
          throw new WFRAccessDenied(ExceptionMessage.ERROR_SYSTEM_ACCESS_PERIOD_EXPIRED);
        } 
      } 
      else if (type == 'T')
      {
            Calendar calendar;
            (calendar = Calendar.getInstance()).setTime(date);
        calendar.add(Calendar.DATE, days);
        if (calendar.compareTo(Calendar.getInstance()) < 0)
        {
          if (atLogon)
            throw new WFRMustChangePassword(ExceptionMessage.ERROR_CHANGE_PASSWORD);
          throw new WFRAccessDenied(ExceptionMessage.ERROR_CHANGE_PASSWORD);
        } 
      } 
    } 
  } 

  public void addGroup(WFRAccessGroup group)
  {
    this.group.add(group);
    // Recomputed from the size on each add, so the flag turns true with the second group.
    manyGroups = this.group.size() > 1;
  } 
}
