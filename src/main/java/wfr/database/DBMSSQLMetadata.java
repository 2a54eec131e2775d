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
        ResultSet result1 = null;
        ResultSet result2 = null;
        try {

            result1 = con.getResultSet(a.a(""));

            while (result1.next()) {
				DBMSSQLProcedure proc;
                proc = new DBMSSQLProcedure();
                try {
                // parametros da procedure atual
                result2 = con.getResultSetParameterized(a.a(""),
                                                        result1.getLong(a.a("")));

                while (result2.next()) {
                    String par = result2.getString(a.a("")).substring(1);
                    boolean isOut = result2.getBoolean(a.a(""));
                    if(isOut){
                        proc.OUT.add(par);
                    }else{
                        proc.IN.add(par);
                    }
                }
                }finally{
                    DBConnection.close(result2);
                }
                procedures.put(result1.getString(a.a("")),
                               proc);
            }
        } catch (Exception e) {
            logger.error("","", e);
        } finally {
            DBConnection.close(result1);
        }
    }

    @Override
    public String suportEmptyINSERT() {
        return a.a("");
    }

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
