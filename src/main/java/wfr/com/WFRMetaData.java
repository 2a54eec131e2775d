/*
 * Describes one result-set column for grid display: its field name, display text, pixel width and,
 * when it can be found, the real source expression and table taken from the query text. The
 * constructor runs processField while the result set and SQL are at hand, then drops the result
 * set. setDataType later attaches a WFRField whose data type backs the is* predicates and
 * getDataTypeAsString. Instances sort by description and can be cloned.
 */
package wfr.com;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.List;

import unnamed.a;

import wfr.sys.WFRData;
import wfr.util.Functions;

public class WFRMetaData implements Comparable<WFRMetaData>, Cloneable, Serializable, WFRGridShowInterface {

    private static final long serialVersionUID = 5353193316999307296L;

    /**
     * realField starts equal to field and is replaced only when processField finds the column's
     * line in the SQL. name is the grid field and is reset to field at the end of processField.
     */
    private String description = "", field = "", realField = "", name;
    private String table = "";
    private int size = 0;
    private boolean gridshow = true, wellformated = false;
    private String connectionKey = "";
    /**
     * Set only by setDataType; until then every type predicate answers from its default.
     */
    private WFRField dataField;
    /**
     * Held only during construction for processField, then cleared so the object does not keep the
     * result set.
     */
    private ResultSet rs;

    private String SQL = "";

    public String getTable() {
        return table;
    }

    public void setGridField( String gridname ) {
        name = gridname;
    }

    public void setGridShow( boolean show ) {
        gridshow = show;
    }

    public void setGridWidth( int width ) {
        size = width;
    }

    public int getGridWidth() {
        return size;
    }

    public boolean getGridShow() {
        return gridshow;
    }

    /**
     * The numeric and date predicates return false when no data field is attached.
     */
    public boolean isInteger() {
        boolean result = false;
        if( dataField != null ) {
            result = dataField.getDataType().isInteger();
        }
        return result;
    }

    public boolean isDouble() {
        boolean result = false;
        if( dataField != null ) {
            result = dataField.getDataType().isDouble();
        }
        return result;
    }

    public boolean isTime() {
        boolean result = false;
        if( dataField != null ) {
            result = dataField.getDataType().isTime();
        }
        return result;
    }

    public boolean isDate() {
        boolean result = false;
        if( dataField != null ) {
            result = dataField.getDataType().isDate();
        }
        return result;
    }

    public boolean isTimestamp() {
        boolean result = false;
        if( dataField != null ) {
            result = dataField.getDataType().isTimestamp();
        }
        return result;
    }

    public boolean isBooolean() {
        boolean result = false;
        if( dataField != null ) {
            result = dataField.getDataType().isBoolean();
        }
        return result;
    }		

    public boolean isNumeric() {
        boolean result = false;
        if( dataField != null ) {
            result = dataField.getDataType().isNumeric();
        }
        return result;
    }		

    /**
     * Without a data field this reports true; with one, it is true unless the type is a date or
     * numeric kind, so booleans count as strings.
     */
    public boolean isString() {
        boolean result = true;
        if( dataField != null ) {
            result = result&&!dataField.getDataType().isDate()&&!dataField.getDataType().isNumeric();
        }
        return result;
    }		

    public boolean isWellFormated() {	return wellformated; }

    public WFRField getDataField() {
        return dataField;
    }

    //constructors
    public WFRMetaData(String field, String desc, int size, String SQL, ResultSet rs , String connectionKey) {

        this.field = field;
        this.realField = field;

        // Underscores become spaces for display, for example "ORDER_DATE" becomes "ORDER DATE".
        description = desc.replace('_', ' ');

        this.rs = rs;
        this.connectionKey = connectionKey;

        // Width is 9 pixels per character, capped at 160: a size of 12 gives 108, and 20 gives
        // 180, which is cut to 160.
        size *= 9;
        if( size > 160 )
            size = 160;

        this.size = size;
        this.SQL = SQL;

        processField();
        this.rs = null;
        if (dataField!=null) {
            if(dataField != null && dataField.getDataType().getSQLType()== Types.DATE )
                this.size = 60;
            if(dataField != null &&dataField.getDataType().getSQLType()== Types.TIMESTAMP )
                this.size = 100;
        }

    }

    public WFRMetaData(String field, String desc, int size, String SQL, ResultSet rs) {
        this(field,desc,size,SQL,rs,null);

    }

    public String getGridField() {	return name;	}
    public String getDescription() { return description;}
    public String getField() { return field; }

    @Override
    public String toString() { return field; }

    // get the connection key

    public String getConnectionKey() {
        return connectionKey;
    }

    /**
     * getConnectionKeyAndTable
     *
     * @return String - connection key + tables
     */
    public String getConnectionKeyAndTable() {
        // A null or blank key falls back to the table name alone.
        if( connectionKey == null || connectionKey.trim().length() == 0 || connectionKey.trim().equalsIgnoreCase("") )
            return table;

        return connectionKey + "" + table;
    }

    public String getRealField() { return realField; }

    public int compareTo(WFRMetaData arg) {
        // Sorting follows the displayed description, case-sensitively, not the field name.
        return description.compareTo(arg.getDescription() );
    }

    public void setDescription(String description) {
        this.description = description;
    }	

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone shares the same dataField instance.
        return super.clone();
    }

    public void setDataType(WFRSystem system, ResultSet qrs)
            throws Exception {

        // The table comes from the query result's metadata, then the system's field definition for
        // that table and column is looked up.
        String table = WFRData.getTable(qrs, this.field);

        WFRField newDataField = system.getField(table, this.field);

        // When the system has no definition, a new field is made whose type comes from the
        // column's SQL type in qrs.
        if(newDataField==null) {
            WFRDataType dataType = new WFRDataType(WFRData.getIntDataType(qrs, this.field) , system);
            newDataField =  new WFRField(system, description, table, field, "", dataType);
        } else {
            newDataField = newDataField.cloneObj();
        }

        // A found definition may lack a type, so one is built from the result set in that case
        // too.
        if(newDataField.getDataType()==null) {
            WFRDataType dataType = new WFRDataType(WFRData.getIntDataType(qrs, this.field) , system);
            newDataField.setDataType(dataType);
        }

        // The column's position in qrs fixes the type's SQL type, which also means the field must
        // exist in qrs or findColumn throws.
        newDataField.getDataType().setSQLType(qrs.findColumn(this.field),qrs,system);
        dataField = newDataField;
    }		

    public String getDataTypeAsString() {

        // Checks run in order, so the first matching kind wins; timestamp is tested before date.
        String dataType = "";
        if( this.isInteger() )
            dataType = "";
        else if( this.isDouble() )
            dataType = "";
        else if( this.isBooolean() )
            dataType = a.a("");
        else if( this.isTimestamp() )
            dataType = a.a("");
        else if( this.isDate() )
            dataType = a.a("");

        return dataType;
    }

    private void processField() {


        //checking the match between datafield and SQL's field
        try {
            // The zero-based column index is later used as a line index into the cleaned SQL,
            // which assumes one select item per line.
            int pos = rs.findColumn(field) - 1;

            String sql, line;

            sql = SQL;

            // Several regex rewrites normalise the query text before it is split into lines.
            sql = sql.replaceAll(a.a(""),a.a(""));
            sql = sql.replaceAll(a.a(""),a.a(""));
            sql = sql.replaceAll(a.a(""),a.a(""));
            sql = sql.replaceAll(a.a(""),a.a(""));
            sql = sql.replaceAll(a.a(""),a.a(""));
            sql = sql.replaceAll(a.a(""),a.a(""));


            List<String> lines = Functions.stringToList(sql, "\n");
            int i = 0;
            while (i < lines.size()) {

                line = lines.get(i).trim();
                // A single trailing character matching the fixed suffix is dropped from each line.
                if(line.endsWith(a.a(""))) line = line.substring(0, line.length() - 1);

                lines.set(i,line);

                // Removed lines are not counted, and i is not advanced, so the next line shifts
                // into slot i and is checked next.
                if( line.toUpperCase().startsWith("") || line.startsWith(a.a("")) ) {
                    lines.remove(i);
                    continue;
                }

                // A line starting with the fixed keyword ends the select list; it and everything
                // after it are cut off.
                if( line.toUpperCase().startsWith(a.a("")) ) {
                    lines = lines.subList(0,i);
                    break;
                }

                i++;
            }

            int posWhite = -1;

            // If the index runs past the remaining lines, realField stays equal to field and
            // wellformated keeps its false default.
            if( pos < lines.size() ) {


                line = (lines.get(pos)).trim();
                // The line must end with the field name, bare or wrapped in fixed delimiters; the
                // text before the last separator is taken as the real expression, or the whole
                // line if there is none.
                if (line.toUpperCase().endsWith(field.toUpperCase())       || line.toUpperCase().endsWith(a.a("")+field.toUpperCase()+ a.a(""))||
                        line.toUpperCase().endsWith(a.a("")+field.toUpperCase()+ a.a(""))||line.toUpperCase().endsWith(""+field.toUpperCase()+ a.a(""))) {
                    // strip the alias to get the real field
                    posWhite = line.toUpperCase().lastIndexOf(a.a(""));
                    if (posWhite != -1)
                        realField = line.substring(0, posWhite).trim();
                    else
                        realField = line.trim();
                    wellformated = true;

                }
                else
                    wellformated = false;

            }
        } catch( Exception exc) {}
        if( realField.length()>0 && realField.indexOf(a.a(""))==-1 ) {

            // The real field is split on a fixed separator: two parts give the first as the table,
            // and three parts give the first two joined as the table.
            List parts = Functions.stringToList(realField, a.a(""));
            if(parts.size() == 2) {
                table = (String) parts.get(0);
            }
            else
                if(parts.size() == 3) {
                    table = (String) parts.get(0)+a.a("")+(String)parts.get(1);
                }

        }

        name = field;
    }

}
