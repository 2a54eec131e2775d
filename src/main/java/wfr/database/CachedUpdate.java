/*
 * Plain holder of public fields describing one deferred statement: SQL or procedure, value and
 * field lists, input lists, output flag and form.
 */
package wfr.database;

import java.util.List;

import wfr.com.WFRForm;

public class CachedUpdate {
    
    public boolean checkoutput;
    public String procedure;
    public String SQL;
    public List values;
    public List coms;
    public List valuesIN;
    public List fieldsIN;
    public List fields;
    public WFRForm form;
}
