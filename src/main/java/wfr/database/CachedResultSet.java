/*
 * Extends the paged WFRResultSet so that an inserted row is held as its own one-row page in the
 * inherited cache list, placed right after the current page. insertRow adds such a page once every
 * listed field has a value. cacheInsert also records the page in ucache and its form data in
 * updates, without running SQL. applyCachedUpdates later runs the triggers and rules and executes
 * the INSERT for each recorded page still in cache. deleteRow and cleanCachedUpdates drop recorded
 * entries, and checkCacheContent closes and removes any page that has become empty.
 */
package wfr.database;

import com.sun.rowset.CachedRowSetImpl2;

import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRMetaData;
import wfr.sys.Criteria;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Logger;

public class CachedResultSet extends WFRResultSet {

	private static final long serialVersionUID = 1L;
	/**
	 * Pages added by cacheInsert, in insertion order and not yet written; isCached reports whether
	 * any remain.
	 */
	private List<Object> ucache;
    /**
     * Only stored and returned in this class.
     */
    private boolean docache;
    /**
     * Form data keyed by page object; updateSQLInsert adds entries without adding to ucache, so
     * applyCachedUpdates never executes those.
     */
    private HashMap<Object, WFRFormData> updates = new HashMap<Object, WFRFormData>();
    private static Logger logger = Logger.getLogger(CachedResultSet.class);

    /**
     * Sets each auto-increment column of the current row to null; the first exception ends the
     * loop silently and leaves the remaining columns as they were.
     */
    public void setNullAutoincValues(){
        try {
            for(int i=1;i <= getMetaData().getColumnCount();i++) {
                if (getMetaData().isAutoIncrement(i)) {
                    updateNull(i);
                }
            }
        } catch (Exception e) {
            /* nada houve */
        }
    }

    public void updateSQLInsert(WFRFormData data) {
        updates.put(rs, data);
        logger.info("SYSTEM","",a.a("")+data.getSQL());
        for(int j=0;j < data.getValues().size();j++) {
            logger.info("SYSTEM","",(j+1)+a.a("")+data.getValues().get(j));
        }
    }

    /**
     * Closes and removes every empty page; i-- is needed because remove shifts later pages left,
     * and the finally still closes the page if remove fails.
     */
    private void checkCacheContent(){
        for(int i=0;i < cache.size();i++) {
          if(cache.get(i).size() <= 0) {
              ResultSet item = cache.get(i);
              try {
                  cache.remove(item);
                  i--;
              } finally {
                  DBConnection.close(item);
              }
          }
        }
    }


    /**
     * Builds an equality criterion from each field's real column and runs the search; returns null
     * when data has nothing for this set or when anything throws.
     */
    private ResultSet getRow(List<WFRMetaData> fields, WFRData data, String condIN, HttpServletRequest req){
        ResultSet result = null;
        try {
            if (data.hasData(this)) {
                Criteria criteria = new Criteria();
                boolean hasNULL = true;
                for (int i = 0; i < fields.size(); i++) {
                    criteria.addItem(fields.get(i).getRealField(), fields.get(i), WFRData.SEARCH_TYPE_EQUAL_NUMERIC);
                }
                if (hasNULL) {
                    result = data.search(this, condIN, criteria, "AND", true, null, 2, con, req);
                }
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }


    public CachedResultSet(String SQL,
                           List<Object> values,
                           DBConnection con,
                           int fetchSize, int timeout, int maxRows) throws Exception{
        super(SQL,
              values,
              con,
              fetchSize, timeout, maxRows,
              null);

        ucache = new ArrayList<Object>();
        docache = false;
    }


    public boolean doCache(){
        return docache;
    }

    @Override
    public void moveToInsertRow() throws SQLException{
        super.moveToInsertRow();
    }

    /**
     * Copies every column of the first row found into the current row by position, so the searched
     * columns must line up with this set's column order. Returns false if nothing is found.
     */
    public boolean refreshRow(List<WFRMetaData> fields, WFRData data, String condIN, HttpServletRequest req) throws Exception{
        boolean refreshed = false;
        ResultSet rs = getRow(fields, data, condIN, req);
        if (rs != null) {
            try {
                if (rs.next()) {
                    for(int i=1;i <= rs.getMetaData().getColumnCount();i++){
                        updateObject(i, rs.getObject(i));
                    }
                    refreshed = true;
                }
            } finally {
                DBConnection.close(rs);
            }
        }
        return refreshed;
    }

    public void cleanCachedUpdates(){
        ucache.clear();
        updates.clear();
    }

    /**
     * Works on a snapshot of ucache and skips pages no longer in cache. For each page it runs the
     * before-insert trigger and rule, binds and logs the INSERT, executes it and then runs the
     * after rule. An exception stops the loop, and ucache is left for cleanCachedUpdates to clear.
     */
    public void applyCachedUpdates(DBConnection connection, PrintWriter out) throws Exception {
        Object[] cached = ucache.toArray();
        for(int i=0;i < cached.length;i++){
            if (cache.contains(cached[i])) {
                WFRFormData item = updates.get(cached[i]);

                item.setPrintWriter(out);
                // Starts with the INSERT text; setParams appends to it for the log line.
                StringBuffer buffer = new StringBuffer();
                item.executeTrigger("_BEFORE_INS", false);
                item.executeRule("Antes de Inserir", false);
                buffer.append(item.getInsertSQL());
                PreparedStatement stmt = null;
                try {
                    stmt = connection.getConnection().prepareStatement(item.getInsertSQL());
                    item.setParams(stmt, buffer);
                    logger.info("SYSTEM","",a.a(""),buffer.toString());
                    connection.execStatement(stmt);
                } finally {
                    DBConnection.close(stmt);
                }
                item.executeRule("Depois de Inserir", false);
            }
        }
    }

    public void setDoCache(boolean cached) {
        this.docache = cached;
    }

    public boolean isCached() {
        return (! ucache.isEmpty());
    }

    /**
     * Returns false without changing anything if any listed field reads as null or throws.
     * Otherwise the inserted row becomes a new page after the current one, and its field values
     * are collected for ignoreInserted.
     */
    public boolean insertRow(List<WFRMetaData> fields, WFRData data, String condIN) throws SQLException {
        boolean result = false;
        boolean inserted = true;
        for(int i=0;i < fields.size();i++){
            try {
                if(getObject(fields.get(i).toString()) == null) {
                    inserted = false;
                }
            } catch (Exception e) {
                inserted = false;
            }
        }
        if (inserted) {
            ResultSet rset = new InsertResultSet(this);
            if(rset != null){
                CachedRowSetImpl2 newPage = new CachedRowSetImpl2();
                newPage.populate(rset);
                if (newPage.size() == 1) { // exatamente uma linha inserida
                    int index = cache.indexOf(rs);
                    // Appends when the current page is last, otherwise inserts just after it;
                    // cache [P0,P1] with rs at P0 becomes [P0,N,P1].
                    if (index == cache.size() - 1) {
                        cache.add(newPage);
                    } else {
                        cache.add(index + 1, newPage);
                    }
                    // An old page left empty is closed and removed; otherwise page is incremented
                    // so it matches the new page's position, for example 0 becomes 1 in [P0,N,P1].
                    rs.moveToCurrentRow();
                    if(rs.size() == 0){                       
                        rs.close();
                        cache.remove(rs);
                    }else{
                        this.page++;
                    }
                    rs = newPage;
                    rs.next();
                    result = true;   
                    checkCacheContent();
                    storeRow();
                    // Keys ignore case, and values are read back from the new page.
                    Map insertedValues = new TreeMap(String.CASE_INSENSITIVE_ORDER);
                    for(int i=0;i < fields.size();i++) {
                        insertedValues.put(fields.get(i).getField(), rs.getString(fields.get(i).getField()));
                    }
                    if (insertedValues.size() > 0) {
                        this.ignoreInserted(insertedValues);
                    }                    
                }
            }
        }
        return result;
    }
    
    @Override
    public void deleteRow() throws SQLException {
        // Drops the pending entries first so applyCachedUpdates will not insert a deleted page.
        ucache.remove(rs);
        updates.remove(rs);        
        super.deleteRow();
    }

    /**
     * Like insertRow but without the null-field check. The old page is kept even when empty, and
     * the row is only recorded for a later applyCachedUpdates.
     */
    public boolean cacheInsert(WFRFormData data) throws SQLException {
        boolean result = false;
        ResultSet rset = new InsertResultSet(this);
        if(rset != null){
            CachedRowSetImpl2 newPage = new CachedRowSetImpl2();
            newPage.populate(rset);
            if (newPage.size() == 1) { // exatamente uma linha inserida
                int index = cache.indexOf(rs);
                if (index == cache.size() - 1) {
                    cache.add(newPage);
                } else {
                    cache.add(index + 1, newPage);
                }
                rs.moveToCurrentRow();

                // The index is checked after the add, so with cache [P0] and page 0 the list
                // becomes [P0,N] and 0 < 1 moves page to 1.
                if(page() < cache.size() - 1){
                        this.page++;
                }
                rs = newPage;
                rs.next();
                result = true;
                ucache.add(rs);
                updates.put(rs, data);
                checkCacheContent();
                storeRow();
                logger.info("SYSTEM","",a.a("")+data.getSQL());
            }
        }
        return result;
    }

    /**
     * Same as the other constructor, with an empty list of bind values.
     */
    public CachedResultSet(String SQL, DBConnection con, int fetchSize, int timeout, int maxRows) throws Exception{
        super(SQL,
              Collections.emptyList(),
              con,
              fetchSize, timeout, maxRows,
              null);
        ucache = new ArrayList<Object>();
        docache = false;
    }
}
