/*
 * Describes one action attached to a field type, and loads whole tables of such actions from an
 * XML file. loadActionsFromXML parses the file and groups ACTION elements under their parent's
 * TYPE attribute. It builds each action through the constructor, which runs create. create stores
 * the type, its code, the field type name as moment and the parameters, and derives dependent
 * fields for change-value actions.
 */
package wfr.com;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import unnamed.a;

public class WFRAction implements Serializable
{
  private static final long serialVersionUID = -7563937872655087659L;

  protected WebrunProperties parameters;
  
  protected int code;
  
  protected String moment;
  
  /**
   * Stays UNKNOW until create runs.
   */
  protected ActionType type = ActionType.UNKNOW;

  protected ArrayList<String> fields;
  
  public WFRAction(ActionType type, String moment, WebrunProperties param) throws Exception
  {
    create(type, moment, param);
  }
  
  /**
   * Leaves parameters and fields null, so a subclass using it must call create before getParam or
   * getDependentFields are relied on.
   */
  public WFRAction() throws Exception
  {
  }
  
  protected void create(ActionType type, String moment, WebrunProperties param) throws Exception
  {
    this.type = type;
    // The code is copied from the type, so it matches getType() after create.
    this.code = type.getCode();

    this.moment = moment;
    this.parameters = param;
    
    fields = new ArrayList<String>();
    
    // Only change-value actions fill the list; for every other type it stays empty but non-null.
    if (this.type == ActionType.CHANGE_VALUE)
    {
      String v = this.getParam(a.a(""));
      // Each newline-separated line of that parameter contributes one entry, in order, taken from
      // the line's start up to the index found in it.
      for (StringTokenizer st = new StringTokenizer(v, "\n"); st.hasMoreTokens();)
      {
                String s;
                int i;
              s = st.nextToken();
        i = s.indexOf("");
        s = s.substring(0, i);
        
        fields.add(s);
      } 
      
      fields.trimToSize();
    } 
  }
  
  public int getCode()
  {
    return code;
  } 

  public ActionType getType()
  {
    return type;
  } 
  
  public String getMoment()
  {
    return moment;
  } 

  public WebrunProperties getParameters()
  {
    return parameters;
  } 
  
  public String getParam(String name)
  {
    return this.parameters.getString(name);
  } 
  
  public List<String> getDependentFields()
  {
    return fields;
  } 
 
  public static Map<String, List<WFRAction>> loadActionsFromXML(File file) throws Exception
  {
    Map<String, List<WFRAction>> actions = new HashMap<String, List<WFRAction>>();
    
    // A missing file yields an empty map rather than an error.
    if (file.exists())
    {
    Document actionsDoc = null;
    WebrunProperties prop = null;
    WFRAction action = null;    
    
      SAXBuilder builder = new SAXBuilder();
      // no se resuelven entidades externas
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      actionsDoc = builder.build(file); 

      Iterator<?> fieldTypes, fieldTypeActions;
      Element fieldTypeElement, actionElement;
      
      ArrayList<WFRAction> actionsList = null;
      String fieldTypeName = null;
      
      for (fieldTypes = actionsDoc.getRootElement().getChildren(a.a("")).iterator(); fieldTypes.hasNext();)
      {
              fieldTypeElement = (Element)fieldTypes.next();
        // This attribute becomes both the map key and the moment of every action below it. A later
        // element with the same TYPE replaces the earlier list through put.
        fieldTypeName = fieldTypeElement.getAttributeValue("TYPE"); 
        
                  // A new list per element, so each key owns its list; it is trimmed before being
                  // stored.
                  actionsList = new ArrayList<WFRAction>();
        for (fieldTypeActions = fieldTypeElement.getChildren("ACTION").iterator(); fieldTypeActions.hasNext();)
        {
            actionElement = (Element)fieldTypeActions.next();
  
            //saco el tipo de la acción
            ActionType actionType = ActionType.getByDescription(actionElement.getAttributeValue("TYPE"));
          
            //saco los parámetros de la acción
            prop = new WebrunProperties();
            // Each action gets a fresh WebrunProperties, so no two actions share a parameter set.
            prop.load(actionElement.getChild(a.a("")));

            action = new WFRAction(actionType, fieldTypeName, prop);

            actionsList.add(action);
        } 
        
        //guardo las acciones del tipo
        actionsList.trimToSize();
        actions.put(fieldTypeName, actionsList);
      } 
    } 
    
    return actions;
  } 
}
