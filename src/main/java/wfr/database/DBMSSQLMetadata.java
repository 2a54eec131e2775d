/*
 * Loads the stored-procedure catalog once, when setConnection is called. One query lists the
 * procedures, and for each one a second query, run with the procedure's numeric id, returns its
 * parameters. A boolean column sorts each parameter into the OUT or IN list. The procedures map
 * then answers procedureExists, procedureINFields and procedureOUTFields by exact, case-sensitive
 * name. Before setConnection, or for names not loaded, lookups give false or empty lists. hasData
 * is a separate static check for whether a result set is on a row.
 */
package wfr.database;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.util.Logger;

public class DBMSSQLMetadata extends DBMetadata implements Serializable {

    private static Logger logger = Logger.getLogger(DBMSSQLMetadata.class);

	private static final long serialVersionUID = 6282880415437558374L;

	/**
	 * Parameter names of one procedure, split by direction and kept in query order.
	 */
	private class DBMSSQLProcedure implements Serializable{
        
		private static final long serialVersionUID = -6176985634673561102L;
		public List<String> OUT;
        public List<String> IN;

        private DBMSSQLProcedure() {
            IN = new ArrayList<String>();
            OUT = new ArrayList<String>();
        }
    }

    private Map<String, DBMSSQLProcedure> procedures = new HashMap<String, DBMSSQLProcedure>();


    @Override
    public List<String> procedureOUTFields(String procedure) {
        if (procedureExists(procedure)) {
            // Returns the stored list itself, so a caller that changes it changes the cached
            // metadata.
            return (procedures.get(procedure)).OUT;
        }
        return Collections.emptyList();
    }

    @Override
    public boolean procedureExists(String procedure) {
        return procedures.containsKey(procedure);
    }

    @Override
    public void setConnection(DBConnection con) {
        super.setConnection(con);
        ResultSet procedureRows = null;
        ResultSet parameterRows = null;
        try {

            procedureRows = con.getResultSet(a.a(""));

            while (procedureRows.next()) {
				DBMSSQLProcedure proc = new DBMSSQLProcedure();
                try {
                // parametros da procedure atual
                parameterRows = con.getResultSetParameterized(a.a(""),
                                                        procedureRows.getLong(a.a("")));

                while (parameterRows.next()) {
                    // substring(1) drops the first character of each name; an empty name throws,
                    // and the outer catch then ends the whole load.
                    String parameter = parameterRows.getString(a.a("")).substring(1);
                    boolean isOut = parameterRows.getBoolean(a.a(""));
                    if(isOut){
                        proc.OUT.add(parameter);
                    }else{
                        proc.IN.add(parameter);
                    }
                }
                }finally{
                    // Each procedure's parameter set is closed before the next procedure is read.
                    DBConnection.close(parameterRows);
                }
                // Stored only after all its parameters are read; a repeated name replaces the
                // earlier entry.
                procedures.put(procedureRows.getString(a.a("")),
                               proc);
            }
        } catch (Exception e) {
            // Procedures loaded before the failure stay in the map; the error is only logged.
            logger.error("","", e);
        } finally {
            DBConnection.close(procedureRows);
        }
    }

    @Override
    public String suportEmptyINSERT() {
        return a.a("");
    }

    /**
     * For a WFRResultSet, a row number of 0 means no current row. Any other set counts as having
     * data if reading column 1 does not throw.
     */
    public static boolean hasData(ResultSet rs){
        try{
            if(rs instanceof WFRResultSet){
                return rs.getRow()!=0;
            }else{
                rs.getObject(1);
            }
            return true;
        }catch (Exception e){
            return false;
        }
    }

    @Override
    public List<String> procedureINFields(String procedure) {
        if (procedureExists(procedure)) {
            return (procedures.get(procedure)).IN;
        }
        return Collections.emptyList();
    }
}
