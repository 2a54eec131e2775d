/*
 * Wraps one JDBC connection together with the settings read for its driver from the database
 * configuration, and adds pooling, sub-connections, transaction control and ID generation on top
 * of it. Most query methods first run checkOpen, which borrows a pooled connection when none is
 * held and probes it with the metadata check query, recreating it through create on failure. They
 * then run checkStartTransaction, which opens a transaction if startTransactionIfNecessary armed
 * one. Pooled connections go back through endWork, either directly or once every requester
 * registered with beginWork(Object) has called endWork(Object). Sub-connections hang off a root
 * connection by key, and lookups on a child are forwarded to its parent; the static metadata
 * cache, the getGenID counters and the connection ID counter are shared by all instances.
 */
package wfr.database;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.dbcp.DelegatingPreparedStatement;

import unnamed.a;

import wfr.com.WFRAccessUser;
import wfr.com.WFREFile;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.PreparedSQL;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.RandomGUID;
import wfr.util.Resources;
import wfr.util.WFRConfig;

/**
 * Only the settings and plain fields are serialized: the JDBC connection is transient and
 * readObject reopens it, so a deserialized instance gets a new connection, connection ID and GUID.
 */
public class DBConnection implements Serializable {

	static
	{
		// genValues is declared further down without an initializer, so this assignment stands;
		// getGenID guards the map by synchronizing on it.
		genValues = new HashMap<String,String>();
	}
	
	static private Logger logger = Logger.getLogger(DBConnection.class);
	
	public static final String MAIN_CONNECTION  = "";
	public static final String ISO8859 = "";
	
	public static final String DB2       = "";
	public static final String ORACLE      = "";
	public static final String POSTGRESQL       = "";
	public static final String MYSQL     = "";
	public static final String MSSQL     = "";
	public static final String FIREBIRD     = "";
	
	/**
	 * Shared by every instance and keyed by driver name, URL and user, so connections to the same
	 * database and account reuse one metadata object; create also locks on this map while it hands
	 * out connection IDs.
	 */
	public static final HashMap<String,DBMetadata> metadataCache = new HashMap<String,DBMetadata>();
	
    protected String spname;
	/**
	 * autocommit holds the connection's auto-commit mode as it was when startTransaction ran, and
	 * commitTransaction and rollbackTransaction restore it from here; spname is the name of the
	 * savepoint sp.
	 */
	protected boolean autocommit;
	private boolean transactionStarted = false;
	/**
	 * Set by startTransactionIfNecessary and cleared when a transaction starts, commits or rolls
	 * back; while it is set, the next checked operation starts the transaction.
	 */
	private boolean canStartTransaction = false;

    private static Map<String,String> genValues;
	
	/**
	 * Not serialized. Null for a pooled connection between endWork and the next beginWork, and
	 * after an unpooled closeConnection.
	 */
	private transient Connection connection = null;
	/**
	 * Set only in savepoint mode, when no start clause is configured; hasStartedTransaction tests
	 * this field.
	 */
	private Savepoint sp;
	private DBMetadata metadata;
	private DBConnectionProperties properties = new DBConnectionProperties();
	
	private WFRAccessUser accessUser;
	
	/**
	 * Filled only on the root connection; a sub-connection has parent set and its own key, and
	 * getSubconnection, setSubconnection and checkAllConnection called on it are forwarded to the
	 * parent.
	 */
	private HashMap<String, DBConnection> subConnections = null;
	private DBConnection parent;
	private String key = "";
	
	private String sessionID = "";
	
	private WFREFile wfreFile;
	
	private String connectionGUID = "";
	/**
	 * Stays -1 until create assigns the next value of lastConnectionID.
	 */
	private long connectionID = -1;
	
	private WFREFile originalWfreFile;
	
	/**
	 * Starts at a random value from 0 to 9999 and is increased by one per create, under the
	 * metadataCache lock.
	 */
	private static long lastConnectionID;
	
	
	/**
	 * Created only for pooled connections; the keys are the objects that called beginWork(Object),
	 * and the borrowed connection is released once the map is empty again.
	 */
	private Map<Object, Object> poolRequesters;
	
	private String metadataCacheFolder = Functions.temporaryFolder();
	
	static {
		lastConnectionID = Math.round(Math.random() * 9999);
	}

	
	private static final long serialVersionUID = 8690242470616275204L;
	
	/**
	 * Server part of the connection parameters, cut at its first separator by the createConnection
	 * factories.
	 */
	private String server;
	
	 /**
	  * All settings of one connection, filled by the createConnection factories from the driver's
	  * configuration group; DBConnection reads and writes the public fields directly.
	  */
	 public static class DBConnectionProperties implements Cloneable,Serializable
	 {
		 private static final long serialVersionUID = -191559481547978787L;
		 public String drivername = "";
		 public String className = "";
		 public String url = "";
		 public String user = "";
		 public String password = "";
		 public String dataSource = "";
		 /**
		  * A value of -1 leaves the driver's fetch size untouched; the statement factories test
		  * for exactly -1.
		  */
		 public int fetchsize = 100;
		 /**
		  * Passed only to CachedResultSet instances; plain result sets and statements do not use
		  * it.
		  */
		 public int timeout = 0;
		 public int loginTimeout = 20;
		 public boolean autocommit = false;
		 public String generator = "";
		 public String commitClausule = "";
		 public String startTransactionClausule = "";
		 public String rollbackTransactionClausule = "";
		 public boolean trimstr;
		 public String append4MeataData = "";
		 public String modify4MeataData = "";
		 public String insert4MeataData = "";
		 public String addCondition4MeataData = "";
		 public boolean removeOrderBy4MeataData = false;
		 public boolean useCachedResultset4Metadata = false;
		 public String schemaCommand = "";
		 public List<String> initializeCommand = new ArrayList<String>();
		 public String autoinc = "";
		 public boolean supportTransaction = true;
		 /**
		  * The defaults are immutable empty lists; setExceptionForeignKey and
		  * setExceptionPrimaryKey replace the list rather than add to it.
		  */
		 public List<String> exceptForeignKey = Collections.emptyList();
		 public List<String> exceptPrimaryKey = Collections.emptyList();
		 public boolean pooled = false;
		 public DBPool.DBPoolProperties poolProperties = new DBPool.DBPoolProperties();
		 public int maxPages = 0;
		 public boolean openCursorOnNewPage = false;
		 
		 /**
		  * When true, beginWork applies setSession with the stored session_ values each time a
		  * pooled connection is borrowed.
		  */
		 public boolean updateSession = false;
		 public String session_sys = "";
		 public String session_user = "";
		 public String session_name = "";
		 public String session_host = "";
		 public String session_ip = "";
		 /**
		  * Hash code of the Connection on which setSession last succeeded; -1 forces the next
		  * setSession call to run.
		  */
		 public int session_connection = -1;
		 
		 /**
		  * Object.clone copies the fields shallowly, so the lists are shared with the source;
		  * session_connection is reset so the copy sets its session up again on its own
		  * connection, and the copy keeps the same poolProperties object.
		  */
		 @Override
		 protected Object clone() throws CloneNotSupportedException {
			Object o = super.clone();
			
			((DBConnectionProperties)o).session_connection = -1;
			((DBConnectionProperties)o).poolProperties = this.poolProperties;
			
			return o;
		 }
		 
	 }
	 
	 /**
	  * Returns a copy, so changes to it do not reach this connection. Since the class implements
	  * Cloneable, Object.clone does not throw here and null is not returned in practice.
	  */
	 public DBConnectionProperties getProperties()
	 {
		try {
			return (DBConnectionProperties)properties.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	 }
	 
	// Constructores 
	public DBConnection(DBConnectionProperties properties) throws Exception 
	{
		// Opens the connection right away unless pooled; see create.
		create(properties);
	}
	
	/**
	 * Shared by the constructor, readObject, checkOpen and reconnect: gives the instance a fresh
	 * connection ID and GUID, checks the driver against the product edition, loads the driver
	 * class, opens the connection unless pooled, attaches metadata and runs initialize. It takes
	 * over the given properties object itself, not a copy.
	 */
	private void create(DBConnectionProperties properties) throws Exception
	{
		 // Locked so that concurrent calls to create do not hand out the same connection ID.
		 synchronized (metadataCache) 
		 {
			 lastConnectionID++;
			 this.connectionID = lastConnectionID;
			 this.connectionGUID = new RandomGUID().toString();
	     }
		 
		this.properties = properties;
		
		// Professional editions reject the drivers listed here, and standard editions accept only
		// the drivers in the next list; a rejected driver stops construction before anything is
		// opened.
		if (WFRSystem.isProfessionalType() && (
				 properties.drivername.equals("") 
			|| properties.drivername.equals("")
		))
			throw new WFRException(ExceptionMessage.ERROR_DATABASE_NOT_SUPPORTED_BY_VERSION, properties.drivername, "");
		
		if (WFRSystem.isStandardType() && 
        	!(   properties.drivername.equals("")
			  || properties.drivername.equals("") 
			  || properties.drivername.equals("")
			)
		)
			throw new WFRException(ExceptionMessage.ERROR_DATABASE_NOT_SUPPORTED_BY_VERSION, properties.drivername, "");
			
		// Loads the JDBC driver class so DriverManager can find it; a missing class aborts
		// construction with ClassNotFoundException.
		Class.forName(this.properties.className);
		// The login timeout, in seconds, is global to DriverManager, so it also applies to
		// connections that other instances open afterwards.
		DriverManager.setLoginTimeout(this.properties.loginTimeout);		
			
		// A pooled connection opens nothing here; beginWork borrows from DBPool on the first
		// checked operation. openCursorOnNewPage is forced on in the caller's properties object.
		if (properties.pooled) 
		{							
			this.poolRequesters = new HashMap<Object, Object>();
			properties.openCursorOnNewPage = true;
		} else 
		{
			// A configured JNDI DataSource is tried first; when the lookup yields null or no
			// connection, DriverManager is used with URL, user and password. Auto-commit is set
			// only on the DriverManager path, and a failure there is logged, not thrown.
			if (properties.dataSource != null && properties.dataSource.length() > 0)
			{
				DataSource ds = getDataSource(properties.dataSource);
				if (ds != null) connection = ds.getConnection();
			} 
			if (connection == null)
			{
				connection = DriverManager.getConnection(properties.url, properties.user, properties.password);
				try { connection.setAutoCommit(properties.autocommit); } catch (Exception et) { logger.error(et); }
			}
		}
		
		// On later calls to create from checkOpen or reconnect, the metadata already set is kept,
		// so the cache is consulted once per instance.
		if (metadata == null) {
			String driverName = getDriverName() + a.a("") + properties.url + a.a("") + properties.user;
			metadata = metadataCache.get(driverName);
			if (metadata == null) {
				try {
					// The metadata class is found by reflection from the driver name; if it is
					// missing or cannot be created, the generic metadata is used instead.
					metadata = (DBMetadata) Class.forName(a.a("") + getDriverName() + a.a("")).newInstance();
				} catch (Exception ec) {
					metadata = new DBGenericMetadata();
				} 
				metadata.setConnection(this);
				metadata.releaseConnection();
				synchronized (metadataCache) {
					metadataCache.put(driverName, metadata);
				}
			}
		}
		
		// Runs the schema command and the initialization commands on the new connection; for a
		// pooled connection, executeQuery goes through checkOpen, which borrows one first.
		initialize();
	}
	
    /**
     * Updates the stored mode and, when a connection is held, the live one; a pooled connection
     * borrowed later gets the stored mode in beginWork.
     */
    public void setAutoCommit(boolean pAutoCommit) throws Exception
    {
    	properties.autocommit = pAutoCommit;
    	if (connection != null)
    		connection.setAutoCommit(pAutoCommit);
    }

	public String getGenerator()  {
		return properties.generator;
	}

	/**
	 * Replaces an already registered sub-connection on the root. This connection must hold a live
	 * Connection and the value must be a DBConnection; unknown keys are rejected, and the
	 * replacement's key and parent are left unchanged.
	 */
	public void setSubconnection(String name, Object subConnection) throws Exception
	{
		if (connection != null && subConnection instanceof DBConnection)
		{
			DBConnection con = DBConnection.class.cast(subConnection);
			if (parent != null)
				parent.setSubconnection(name, con);
			else {
				// Blank names and the main connection's name refer to the root itself, which
				// cannot be replaced.
				if (name == null || name.trim().length() == 0 || name.trim().equalsIgnoreCase("")) {
					throw new WFRException(ExceptionMessage.ERROR_IMMUTABLE_MAIN_CONNECTION);
				} else { 
					 if (subConnections != null && subConnections.containsKey(name)) 
						 subConnections.put(name, con);
					 else 
						 throw new WFRException(ExceptionMessage.ERROR_UNDEFINED_CONNECTION_KEY, name);
				}
			}
		} else
		{
			throw new WFRException(ExceptionMessage.ERROR_UNDEFINED_CONNECTION);
		}
	}

	/**
	 * The statement stays open behind the returned result set and is closed by close(ResultSet);
	 * it is closed here only when preparing, binding or executing fails. Unlike
	 * getResultSet(String), no trimming wrapper is applied.
	 */
	public synchronized ResultSet getResultSet(String sql, List<Object> params) throws Exception {
		checkOpen();
		checkStartTransaction();
		PreparedStatement ps = null;
		try {
			ps = connection.prepareStatement(sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
			if (this.properties.fetchsize != -1) ps.setFetchSize(this.properties.fetchsize);
			Functions.setParams(ps, params);
	    	return ps.executeQuery();
		} catch (Exception e) {
			DBConnection.close(ps);
			throw e;
		}
	}
	
	/**
	 * Returns the column maximum plus one. If the query yields no row the result is 1, and a SQL
	 * NULL maximum reads as 0 and also gives 1; with a maximum of 41 the result is 42. Table and
	 * column names are concatenated into the SQL text.
	 */
	public int getSelectMax(String tabla, String id) throws Exception {
		beginWork();
		checkStartTransaction();
		ResultSet rs = null;
		int selMaxId = 1;
		if ((rs = getResultSet(a.a("") + tabla + a.a("") + id)).next())
			selMaxId = rs.getInt(1) + 1;
		DBConnection.close(rs);
		return selMaxId;
	}	
	
	/**
	 * defaultReadObject restores the properties, and create reopens the connection with a clone of
	 * them, which resets session_connection so the session is set up again.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException, Exception
	{
		in.defaultReadObject();
		create((DBConnectionProperties)properties.clone());
	}
	
	public String getConnectionGUID() {
		return connectionGUID;
	}
	
	/**
	 * É ESSENCIAL ENCERRAR A CONEXÃO DEVOLTA AO POOL
	 */
	public Connection getConnection() throws Exception {
		// checkOpen borrows a pooled connection when none is held and may replace a dead one, so
		// the Connection returned is the one that is current after those checks.
		checkOpen();
		checkStartTransaction();
		return connection;
	}

	/**
	 * Same closing rule as the static close(ResultSet...), but synchronized on this connection so
	 * it does not interleave with the synchronized query methods.
	 */
	public synchronized void syncClose(ResultSet... rss) 
	{
		if (rss != null)
		{
			for (ResultSet rs : rss)
			{
				if (rs != null)
				{
					try { 
						// A statement wrapped by DBCP's DelegatingPreparedStatement is left open;
						// other statements behind the result set are closed before it, and errors
						// are ignored.
						if (!(rs.getStatement() instanceof DelegatingPreparedStatement)) 
							syncClose(rs.getStatement());
						rs.close(); 
					} catch (Exception e) {} // Ignorar
				}
			}
		}
	}
	
	/**
	 * Creates the map on first use; the returned map is the live one, so callers can add or remove
	 * sub-connections through it.
	 */
	public HashMap<String, DBConnection> getSubConnections()  
	{
		if (subConnections == null)
			subConnections = new HashMap<String, DBConnection>();
		return subConnections;
	}
	
	/**
	 * For each sub-connection, appends an entry built from its key and the folder to the returned
	 * list, and writes a copy of its original connection file into the folder under a name derived
	 * from the key. HashMap order is unspecified, so entry order can vary between runs; an empty
	 * map gives an empty string.
	 */
	public String saveSubConnections(String folder) throws Exception
	{
		String result = "";
		for (Iterator<String> iKeys = getSubConnections().keySet().iterator(); iKeys.hasNext();)
		{
			String sKey = iKeys.next();
			if (result.length() != 0)
				result = result + a.a("");
			result = result + sKey + "" + folder + sKey + a.a("");
			getSubconnection(sKey).getOriginalWfreFile().saveOtherCopy(new File(folder + sKey + a.a("")));
		}
		return result;
	}
	
	public String getModify4MetaData()
	{
		return properties.modify4MeataData;
	}
	
	public void setSchemaCommand(String value) 
	{
		properties.schemaCommand = value;
	}
	
	/**
	 * The schema command runs first, then each non-blank initialization command in list order;
	 * executeQuery commits after each one, and the first failure stops the rest.
	 */
	public void initialize() throws Exception {
		if (getSchemaCommand().length() > 0)
			executeQuery(getSchemaCommand());
		for (int ii = 0; ii < getInitializeCommand().size(); ii++){
			String command = getInitializeCommand().get(ii);
			if (command != null && command.trim().length() > 0)
				executeQuery(command);
		}
	}
	
	public boolean getSupportTransaction()
	{
		return properties.supportTransaction;
	}
	
	public void setMetadataCacheFolder(String metadataCacheFolder) {
		this.metadataCacheFolder = metadataCacheFolder;
	}

	public DBConnection getDBConnection(String code) throws Exception {
		return getSubconnection(code);
	}
	
	public void setSupportTransaction(boolean value)
	{
		properties.supportTransaction = value;
	}

	public WFREFile getOriginalWfreFile() {
		return originalWfreFile;
	}

	
	/**
	 * Reopens the query of a CachedResultSet with its SQL and parameters under the current fetch
	 * size, timeout and paging settings, then closes the old one. The argument must be a
	 * CachedResultSet; if reopening fails, the old set stays open.
	 */
	public synchronized CachedResultSet refreshResultSet(ResultSet resultSet) throws Exception
	{
		checkOpen();
		checkStartTransaction(); 
    	CachedResultSet crs = new CachedResultSet(((CachedResultSet)resultSet).getSQL(), ((CachedResultSet)resultSet).getParams(), this, this.properties.fetchsize , properties.timeout, -1);
		crs.setMaxPages(this.properties.maxPages);
		crs.setOpenCursorOnNewPage(properties.openCursorOnNewPage);
		crs.open();
		close(resultSet);
		return crs;
	}

	private void setOriginalWfreFile(WFREFile originalWfreFile) {
		this.originalWfreFile = originalWfreFile;
	}
	
	public List<String> getExceptionForeignKey(){
		return this.properties.exceptForeignKey;
	}
	
	public WFREFile getWfreFile() {
		return wfreFile;
	}

	/**
	 * Null overrides leave pooling and session updating at their defaults, so the connection is
	 * unpooled.
	 */
	public static DBConnection createConnection(WFREFile wfreFile) throws Exception
	{
		return createConnection(wfreFile, null, null, null);
	}

	public String getSchemaCommand() {
		return properties.schemaCommand;
	}	

	// Generalmente usa el prepared statement (para establecer el stream para archivos y blobs)
	public synchronized void execStatement(PreparedStatement st) throws Exception
	{
		// The statement is closed here only on failure; after success the caller still owns it and
		// closes it.
		checkOpen();
		checkStartTransaction();
		try
		{
			st.execute();
		} catch (Exception e) {
			DBConnection.close(st);
			throw e;
		}
	}

	/**
	 * Copies the arguments into a list for getResultSet(String, List); the same
	 * statement-ownership rule applies.
	 */
	public synchronized ResultSet getResultSetParameterized(String query, Object...objects) throws Exception {
		List<Object> params = new ArrayList<Object>(objects.length);
		for(Object obj : objects) params.add(obj);
		return getResultSet(query,params);
	}
	
	/**
	 * Sub-connections are closed first and dropped from the map, and the parent link is cleared.
	 * Without auto-commit, pending work is rolled back with errors ignored, so anything not
	 * committed before this call is lost. An unpooled connection is then closed for good; a pooled
	 * one is handed back through endWork and can be borrowed again later.
	 */
	public synchronized void closeConnection() throws Exception {
		if (subConnections != null)
		{
			for (Iterator<DBConnection> iterator = subConnections.values().iterator(); iterator.hasNext();)
				 iterator.next().closeConnection();
			subConnections.clear();
		}
		this.parent = null;
		try 
		{
			if (!properties.autocommit)
				try 
				{
					connection.rollback();
				} catch (Exception e) {}
		} finally 
		{
			if (!properties.pooled) 
			{
				connection.close();
				connection = null;
			} else
			{
				endWork();				
			}
		}		
	}

	
	public synchronized void syncClose(Statement... statements) 
	{
		if (statements != null)
		{
			for (Statement statement : statements)
			{
				if (statement != null)
				{
					try { statement.close(); } catch (Exception e) {} // Ignorar
				}
			}
		}
	}
	
	
    /**
     * Does nothing under auto-commit. A configured commit clause is executed as a statement
     * instead of calling Connection.commit; failures of Connection.commit are logged and rethrown.
     */
    public synchronized void commit() throws SQLException
    {
    	if (!properties.autocommit) {
    		if (properties.commitClausule.length() > 0)
    		{
    			Statement st = connection.createStatement();
	    		try {
	    			st.execute(properties.commitClausule);
	    		} finally { DBConnection.close(st); }
    		} else
    		{
    			try { connection.commit(); } catch (Exception eee) { logger.error(eee); throw eee; }
    		}
    	}
    }
	
	public void setMetaData(DBMetadata metaData) {
		this.metadata = metaData;
	}


	/**
	 * Blank values are ignored and others are trimmed; a non-blank generator makes getGenID read
	 * IDs from the generator query.
	 */
	public void setGenerator(String generator)  {
		if (generator != null && generator.trim().length() > 0)
			properties.generator = generator.trim();
	}

	/**
	 * Only registers the requester; the pooled connection itself is borrowed by the next checked
	 * operation. Unpooled connections have no requester map, so nothing is recorded.
	 */
	public synchronized void beginWork(Object requester)
	{
		if (poolRequesters != null)
			poolRequesters.put(requester, requester);
	}
	
	public void setInsert4MeataData(String insert4MeataData)
	{
		properties.insert4MeataData = insert4MeataData;
	}

	public void setServer(String server) { this.server = server; }

	public String getSessionID() { return sessionID; }

	public synchronized void startTransactionIfNecessary() throws Exception
	{
		// Arms a lazy start: nothing runs now, and the transaction begins at the next operation
		// that calls checkStartTransaction.
		canStartTransaction = true;
	}

	/**
	 * Starts a transaction in one of two modes: with a configured start clause, that clause is
	 * executed; without one, a savepoint is set. Both save the current auto-commit mode and turn
	 * auto-commit off. Returns true only when this call started a transaction, and false when one
	 * is already running or the driver is configured without transaction support.
	 */
	public synchronized boolean startTransaction() throws Exception
	{
		// beginWork runs first because the code below uses the connection field directly.
		beginWork();
		if (!properties.supportTransaction) return false;
		// Cleared before getConnection is called below, which runs checkStartTransaction again;
		// with the flag already false, that nested call does not re-enter this method.
		canStartTransaction = false;
		if (properties.startTransactionClausule.length() > 0)
		{
			if (!transactionStarted)
			{
    			Statement st = connection.createStatement();
	    		try {
	    			logger.info("", "", a.a(""));
	    			autocommit = getConnection().getAutoCommit();
		    		setAutoCommit(false);
		    		try {
			    		// The clause is skipped when it equals a fixed marker value; a failure of
			    		// the clause is logged and the transaction is still marked as started.
			    		if (!properties.startTransactionClausule.equals(a.a("")))
			    			st.execute(properties.startTransactionClausule); 
		    		} catch (Exception eee) { logger.error(eee); };  
		    		transactionStarted = true;
		    		return true;
	    		} finally 
	    		{ 
	    			DBConnection.close(st); 
	    		}
			}
		} else
		{
			if (sp == null)
			{
	    		autocommit = getConnection().getAutoCommit();
	    		setAutoCommit(false);
	    		// The savepoint name is the letter S followed by a random number from 0 to 9999,
	    		// for example S4821.
	    		sp = getConnection().setSavepoint('S'+String.valueOf(Math.round(Math.random() * 9999)));
	    		spname = sp.getSavepointName();
	    		transactionStarted = true;
	    		logger.info("", "", a.a("") + spname);
	    		return true;
			}
		}
		return false;
	}

    public DBConnection getNewDBConnection() throws Exception {
    	return getNewDBConnection(null,null,null);
    }
	
    /**
     * Opens a separate connection from a copy of these settings; non-null arguments override
     * pooling, pool settings and session updating. Sub-connections and transaction state are not
     * carried over, and the cloned settings make the new connection set up its session again.
     */
    public DBConnection getNewDBConnection(Boolean pooled, DBPool.DBPoolProperties poolProperties, Boolean updateSession) throws Exception {
    	DBConnectionProperties properties = (DBConnectionProperties)this.properties.clone();
    	if (pooled != null) properties.pooled = pooled;
    	if (poolProperties != null) properties.poolProperties = poolProperties;
    	if (updateSession != null) properties.updateSession = updateSession;
    	return new DBConnection(properties);
    }
	
	/**
	 * Runs the session statement only when the current Connection differs, by hash code, from the
	 * one last set up. The statement is built from the upper-cased user, the name, host, IP and
	 * system; the session ID is read from a follow-up query, and the values are stored for reuse.
	 * Failures are logged and leave the stored state unchanged, so the next call tries again. A
	 * connection must be held, since its hash code is read before the try.
	 */
	public void setSession(String sys, String user, String name, String host, String ip) throws Exception 
	{
		if (properties.session_connection != connection.hashCode())
		{
			ResultSet rs = null;
			try {
				executeQuery(
						  a.a("")+user.toUpperCase()+a.a("")+name+a.a("")+host+a.a("")+ip+a.a("")+sys+a.a("") 
					);
				if ((rs = getResultSet(a.a(""))).next())
					sessionID = rs.getString(1);
				properties.session_connection = connection.hashCode();
				properties.session_sys = sys;
				properties.session_user = user;
				properties.session_name = name;
				properties.session_host = host;
				properties.session_ip = ip;
			} catch (Exception e) 
			{
				logger.error(user, sys, e);
			} finally 
			{ 
				DBConnection.close(rs);
			}
		}
	}
	
	
	/**
	 * Borrows a pooled connection only when none is held and applies the stored auto-commit mode.
	 * The session call re-enters checkOpen and beginWork, but connection is already set by then,
	 * so no second borrow happens.
	 */
	private void beginWork() throws Exception
	{
		if (properties.pooled && connection == null)
		{
			connection = DBPool.getConnection(properties, properties.poolProperties);
			connection.setAutoCommit(properties.autocommit);
			if (properties.updateSession)
				setSession(properties.session_sys, properties.session_user, properties.session_name, properties.session_host, properties.session_ip);
		}
	}
	
	/**
	 * Opens a CachedResultSet with the given row limit and the connection's paging settings; the
	 * other getResultSet2 overloads pass -1 as the limit.
	 */
	public synchronized CachedResultSet getResultSet2(String query, int maxRows) throws Exception
	{
		checkOpen();
		checkStartTransaction(); 
    	CachedResultSet crs = new CachedResultSet(query, this, this.properties.fetchsize, properties.timeout, maxRows);
		crs.setMaxPages(this.properties.maxPages);
		crs.setOpenCursorOnNewPage(properties.openCursorOnNewPage);
		crs.open();
		return crs;
	}
	
	/**
	 * Despite the plain ResultSet return type, this opens a CachedResultSet through
	 * getResultSet2(String, List).
	 */
	public synchronized ResultSet getResultSetParameterized2(String query, Object...objects) throws Exception {
		List<Object> params = new ArrayList<Object>(objects.length);
		for(Object obj : objects) params.add(obj);
		return getResultSet2(query,params);
	}
	
	/**
	 * getMetaData makes sure the metadata exists; any failure, including one in the check itself,
	 * is reported as no data.
	 */
	public boolean hasData(ResultSet rs)
	{
		try {
			getMetaData();
			return DBMetadata.hasData(rs);
		} catch (Exception e) {
			return false;
		}
		
	}
	
	public synchronized CachedResultSet getResultSet2(PreparedSQL query) throws Exception {
		checkOpen();
		checkStartTransaction(); 
		CachedResultSet crs = new CachedResultSet(query.getSQL(), query.getValues(), this, this.properties.fetchsize, properties.timeout, -1);
		crs.setMaxPages(this.properties.maxPages);
		crs.setOpenCursorOnNewPage(properties.openCursorOnNewPage);
		crs.open();	
		return crs;
	}

	/**
	 * Looks the data source up through JNDI under a first context name and, if that lookup fails
	 * in any way, under a second one; a failure of the second lookup is thrown to the caller.
	 */
	public static DataSource getDataSource(String dataSource) throws Exception {
        Context initialContext = new InitialContext();
        Context context;
        try {
        	context = (Context)initialContext.lookup(a.a(""));
        	return (DataSource)context.lookup(dataSource);
        } catch (Exception e)
        {
        	context = (Context)initialContext.lookup(a.a(""));
        	return (DataSource)context.lookup(dataSource);
        }
	}
	
	/**
	 * Closes this connection and its sub-connections, then recreates the connection and reconnects
	 * each former sub-connection, restoring the parent link and the sub-connection map. If closing
	 * throws, the recreate in the catch runs before the finally block; otherwise the finally block
	 * runs first and the recreate follows. Returns whether this connection was recreated; the
	 * sub-connection results are not reported.
	 */
	private boolean reconnect()
	{
		// closeConnection closes the subconnections and drops them and the parent link: they are opened and set again
		HashMap<String, DBConnection> subs = subConnections == null ? null : new HashMap<String, DBConnection>(subConnections);
		DBConnection keptParent = parent;
		try { this.closeConnection(); } catch (Throwable te) {
			try { this.connection = null; this.create(this.properties); return true; } catch (Throwable te2){ return false; }
		} finally {
			parent = keptParent;
			if (subs != null) {
				for (DBConnection sub : subs.values()) {
					sub.reconnect();
					sub.parent = this;
				}
				// closeConnection cleared the map but kept it, so the saved sub-connections go
				// back into the same map.
				getSubConnections().putAll(subs);
			}
		}		
		try { this.connection = null; this.create(this.properties); return true; } catch (Throwable te){}
		return false;
	}
	
	/**
	 * Closes result sets and, unless it is a DBCP DelegatingPreparedStatement, the statement
	 * behind each one; nulls are skipped and errors ignored.
	 */
	public static void close(ResultSet... rss) {
		if (rss != null)
		{
			for (ResultSet rs : rss)
			{
				if (rs != null)
				{
					try { 
						if (!(rs.getStatement() instanceof DelegatingPreparedStatement)) 
							DBConnection.close(rs.getStatement());
						rs.close(); 
					} catch (Exception e) {} // Ignorar
				}
			}
		}
	}
	
	public void setModify4MetaData(String modify4MeataData) 
	{
		if (modify4MeataData != null && modify4MeataData.trim().length() > 0)
			properties.modify4MeataData = modify4MeataData;
	}

	/**
	 * Builds settings for the configuration group named by code from explicit server, database,
	 * user, password and service values, and opens the connection. Database and server are put
	 * into the URL template only when the group names their placeholders; the service placeholder
	 * is replaced unconditionally.
	 */
	public static DBConnection createConnection(String code, String server, String database, String user, String password, String service) throws Exception
	{
		DBConnectionProperties properties = new DBConnectionProperties();
		Config configDatabase = WFRConfig.database();
		String drivername = code;
		String url = configDatabase.get(drivername,a.a(""));
		if (configDatabase.get(drivername,a.a("")).length() > 0) 
			url = Functions.replaceParam(url, configDatabase.get(drivername,a.a("")),database);
		if (configDatabase.get(drivername,a.a("")).length() > 0) 
			url = Functions.replaceParam(url, configDatabase.get(drivername, a.a("")),server);
		url = Functions.replaceParam(url, a.a(""),service);
		
		
		// Two cleanup passes on the URL: each match of the first pattern is replaced by its first
		// group, then matches of the second pattern are removed.
		if (url.indexOf("") != -1)
		{
			Pattern p = Pattern.compile(a.a(""), Pattern.CASE_INSENSITIVE);
		     Matcher m = p.matcher(url);

		     StringBuffer sb = new StringBuffer();		     
		     while (m.find()) 
		     {
		     	 m.appendReplacement(sb, m.group(1));
		     }
		     m.appendTail(sb);
		     url = sb.toString();
		}		
		if (url.indexOf("") != -1)
		{
			Pattern p = Pattern.compile(a.a(""));
		     Matcher m = p.matcher(url);
		     url = m.replaceAll("");
		}

		
		properties.drivername = code;
		properties.className = configDatabase.get(drivername, a.a(""));

		properties.url = url;
		properties.user = user;
		properties.password = password;
		properties.autocommit = configDatabase.getBoolean(drivername,a.a(""));
		properties.commitClausule = configDatabase.get(drivername, a.a("")).trim();
		properties.startTransactionClausule = configDatabase.get(drivername, a.a("")).trim();
		properties.rollbackTransactionClausule = configDatabase.get(drivername, a.a("")).trim();
		properties.trimstr = configDatabase.getBoolean(drivername,a.a(""));
		properties.fetchsize = configDatabase.getInt(drivername, a.a(""));
		properties.generator = configDatabase.get(drivername, a.a(""));
		properties.append4MeataData = configDatabase.get(drivername,a.a(""));
		properties.modify4MeataData = configDatabase.get(drivername,a.a(""));
		properties.insert4MeataData = configDatabase.get(drivername,a.a(""));
		properties.addCondition4MeataData = configDatabase.get(drivername,a.a(""));
		properties.removeOrderBy4MeataData = Functions.stringToBoolean(configDatabase.get(drivername,a.a("")));
		properties.useCachedResultset4Metadata = Functions.stringToBoolean(configDatabase.get(drivername,a.a("")));
		properties.timeout = configDatabase.getInt(drivername, a.a(""));
		properties.exceptForeignKey = configDatabase.getList(drivername, a.a(""));
		properties.exceptPrimaryKey = configDatabase.getList(drivername, a.a(""));
		properties.autoinc = configDatabase.get(drivername, a.a(""));
		properties.initializeCommand = configDatabase.getList(drivername, a.a(""));
		
		// Transaction support is overridden only when the group sets it; turning it off also
		// forces auto-commit on, so statements commit without transaction calls.
		String sSupportTransaction = configDatabase.get(drivername, a.a(""));
		if (sSupportTransaction.trim().length() > 0) {
			properties.supportTransaction = configDatabase.getBoolean(drivername,a.a(""));
			if (!properties.supportTransaction) properties.autocommit = true;
		}	
		DBConnection dbConnection = new DBConnection(properties);
		String dbServer = server;
		// The server name kept for getServer is cut at its first separator.
		if  (dbServer != null && dbServer.indexOf("") != -1)
			dbServer = dbServer.substring(0,dbServer.indexOf(""));
		dbConnection.setServer(dbServer);
		// Runs the schema and initialization commands again on the opened connection; the
		// constructor already ran them once.
		dbConnection.initialize();
		return dbConnection;
	}
	
	/**
	 * Resolves sub-connections on the root: a child forwards to its parent, a blank code or the
	 * main connection's name returns the root itself, and an unknown code throws.
	 */
	public DBConnection getSubconnection(String code) throws Exception {
		if (parent != null) return parent.getSubconnection(code);
		if (code == null || code.trim().length() == 0 || code.trim().equalsIgnoreCase(""))
			return this;
		if (subConnections == null || !subConnections.containsKey(code)) 
			throw new WFRException(ExceptionMessage.ERROR_UNDEFINED_CONNECTION_KEY, code);
		return subConnections.get(code);
	}
	
	/**
	 * Manual check: opens an unpooled connection with the settings filled in here, prints the
	 * first column of a query and closes the connection.
	 */
	public static void main (String[] args) throws Exception
	{
		System.out.println(a.a(""));
		
		
		DBConnectionProperties properties = new DBConnectionProperties();
		properties.className = "";
		properties.url = "";
		properties.drivername = "";
		properties.fetchsize = -1;
		properties.autocommit = false;
		DBConnection dbConnection = new DBConnection(properties);
		ResultSet rs = dbConnection.getResultSet(a.a(""));
		while (rs.next())
		{
			System.out.println(rs.getString(1));
		}
		rs.close();
		dbConnection.closeConnection();
	}

	public WFRAccessUser getAccessUser() {
		return accessUser;
	}
	
	/**
	 * Borrows a pooled connection if needed, then runs the metadata's check query when it has one.
	 * A failing probe drops the Connection reference and rebuilds it with create, which gives a
	 * new ID and GUID and reruns initialize, and then reapplies the stored session. If that fails
	 * too, a connection-refused error carrying the cause's message is thrown. Failures of the
	 * borrow itself propagate directly, since beginWork is outside the try.
	 */
	public void checkOpen() throws Exception {
		beginWork();
		try {
			String sql = metadata.checkSQL();
			if (sql != null && sql.length() > 0)
			{
				Statement st = null;
				ResultSet rs = null;
				try {
					st = connection.createStatement();
					rs = st.executeQuery(sql);
				} finally {
					DBConnection.close(rs);
					DBConnection.close(st);
				}
			}
		} catch (Exception e) {
			try {
				this.connection = null;
				create(properties);
				setSession(properties.session_sys, properties.session_user, properties.session_name, properties.session_host, properties.session_ip);
			} catch (Exception ee) {
				logger.error(ee);
				throw new Exception(Resources.getThreadResources().getString(ExceptionMessage.ERROR_CONNECTION_REFUSED, ee.getMessage()));
			}
		}
	}
	
	/**
	 * Returns the next ID as a string, or an empty string on failure. There are three paths: a
	 * marker table name reads the maximum plus one from the database on each call; without a
	 * generator query, a counter kept in memory per URL, user and table is used; with a generator,
	 * the value the generator query returns is taken as it is.
	 */
	public String getGenID(String tabla, String id, String filtro) {
		String val = "";
		if (tabla.equals(a.a(""))) {
			ResultSet r = null;
			try {
				checkOpen();
				checkStartTransaction();
				// A query that yields no row leaves the result empty; a SQL NULL maximum reads as
				// 0, so the ID is 1.
				if ((r = getResultSet(a.a("")+id+a.a("")+filtro)).next())
					val = String.valueOf(r.getInt(1) + 1);
			} catch (Exception e) {
				val = "";
			} finally {
				DBConnection.close(r);
			}
			return val;
		}
		val = "";
		// Text matching a fixed pattern is removed from the table name before it is used as
		// counter key and generator placeholder.
		tabla = tabla.replaceAll(a.a(""), "");
		try {
			checkOpen();
			checkStartTransaction();
			int valor = 1;
			
			if (getGenerator().trim().length() == 0)
			{
				// the counters are kept for each database (url and user) and table
				String genKey = properties.url + '\n' + properties.user + '\n' + tabla;
				// The first request for a key reads the database maximum plus one while holding
				// the lock; later requests add one to the stored value without querying. With a
				// maximum of 41 the calls return 42, 43 and 44, and rows inserted by other
				// processes in between are not seen. A SQL NULL or a missing row starts the
				// counter at 1.
				synchronized (genValues)
				{
					if (!genValues.containsKey(genKey))
					{
						ResultSet r = null;
						if ((r = getResultSet(a.a("")+id+a.a("")+filtro)).next()) valor = r.getInt(1) + 1;
						DBConnection.close(r);
					} else
					{
						valor = Integer.parseInt(genValues.get(genKey)) + 1;
						genValues.remove(genKey);
					}
					genValues.put(genKey, String.valueOf(valor));
				}
			} else
			{
				String query = getGenerator();
				query = query.replaceAll(a.a(""), tabla);
				ResultSet r = null;
				// The generator's first column is used unchanged, with no plus one; if it returns
				// no row, the ID is 1.
				if ((r = getResultSet(query)).next()) valor = r.getInt(1);
				DBConnection.close(r);
			} 
			val = String.valueOf(valor);
		} catch (Exception e) {
			val = "";
			logger.error("", "", e);
		}

		return val;
	}

	/**
	 * Returns a copy of the file with its database type resolved from a parameter string. Each
	 * configuration group whose entry equals the parsed value becomes the type and gets two
	 * parameters copied, so with several matches the last group in getGroupsNames order wins.
	 * Without the looked-up key the copy is unchanged; on any error the original file itself is
	 * returned.
	 */
	public static WFREFile convert(WFREFile wfreFile) {
		try {
			WFREFile converted = (WFREFile) wfreFile.clone();
			Map<String,String> mapParam = Functions.stringToMap(wfreFile.getParameter(a.a("")), a.a(""), "");
			if (!mapParam.containsKey(a.a(""))) return converted;
				
			Config configDatabase = WFRConfig.database();
			List<String> groups = configDatabase.getGroupsNames();
			Iterator<String> iGroups = groups.iterator();
			while (iGroups.hasNext()) 
			{
				String grupo = iGroups.next();
				if (configDatabase.get(grupo,a.a("")).length() > 0)
					if (mapParam.get(a.a("")).equals(configDatabase.get(grupo,a.a(""))))
					{
						converted.setDBType(grupo);
						converted.setParameter(a.a(""), wfreFile.getParameter(a.a("")));
						converted.setParameter(a.a(""), wfreFile.getParameter(a.a("")));
					}
			}
			return converted;
		} catch (Exception e)
		{
			e.printStackTrace();
			return wfreFile;
		}
	}

	public String getKey() { return key; }

	public String getAppend4MetaData() {
		return properties.append4MeataData;
	}

	/**
	 * Opens a connection for the file under key, closing and replacing any existing one with that
	 * key and ignoring close errors. It inherits pooling and session updating from this
	 * connection, and its pool ID is this pool's ID followed by the file name, so each
	 * sub-connection gets a pool ID of its own.
	 */
	public DBConnection createSubconnection(String key, WFREFile wfreFile) throws Exception
	{
		if (subConnections == null)
			subConnections = new HashMap<String, DBConnection>();
		if (subConnections.containsKey(key))
		{
			try { subConnections.get(key).closeConnection();  } catch (Exception e) {}
		} 
		DBPool.DBPoolProperties poolProperties = (DBPool.DBPoolProperties) properties.poolProperties.clone();
		poolProperties.id = properties.poolProperties.id + wfreFile.getName();
		DBConnection dbConnection = createConnection(wfreFile, properties.pooled, poolProperties, properties.updateSession);
		dbConnection.setKey(key);
		dbConnection.setParent(this);
		subConnections.put(key, dbConnection);
		return dbConnection;
	}
	
	/**
	 * Uses a statement from getStatement, which runs the checks again; the statement stays open,
	 * and close(ResultSet) closes it along with the result set. With trimstr set, the result set
	 * is wrapped in TrimResultSet.
	 */
	public synchronized ResultSet getResultSet(String query) throws Exception {
		checkOpen();
		checkStartTransaction();
		ResultSet rsc = null;
		
		ResultSet rs = getStatement().executeQuery(query);
		if (this.properties.trimstr) {
			rsc = new TrimResultSet(rs);
		} else {
			rsc = rs;
		}
		return rsc;
	}
	
	public String getAutoinc() {
		return properties.autoinc;
	}

	
	/**
	 * Releases a borrowed pooled connection, first doing the same for sub-connections, and clears
	 * the field so the next beginWork borrows again. Unpooled connections and an empty field are
	 * left alone; close errors are ignored, and the transaction flags are not touched.
	 */
	private void endWork()
	{
		if (properties.pooled)
			if (connection != null)
			{
				if (subConnections != null)
				{
					for (Iterator<DBConnection> iterator = subConnections.values().iterator(); iterator.hasNext();)
						 iterator.next().endWork();
				}
				try { connection.close(); } catch (Exception e) {}
				connection = null;
			}
	}

	public void setAppend4MetaData(String append4MetaData) {
		if (append4MetaData != null && append4MetaData.trim().length() > 0)
			properties.append4MeataData = append4MetaData;
	}
	
	/**
	 * getConnection runs checkOpen, which recreates a dead connection, so false comes back only
	 * when that recovery or this probe fails; any Throwable counts as not connected.
	 */
	private boolean isConnected() 
	{
		Statement st = null;
		try {
			st = getConnection().createStatement();
			st.execute(metadata.checkSQL());
			return true;
		} catch (Throwable tr) { return false; }
		finally { close(st); }
	}	

	public void setInitializeCommand(List<String> commands) {
		properties.initializeCommand = commands;
	}	
	
	public void setMaxPages(int maxPages) {
		properties.maxPages = maxPages;
	}

	/**
	 * Like the three-argument version, but user and password are replaced in every case, even by
	 * null.
	 */
	public DBConnection getNewDBConnection(Boolean pooled, DBPool.DBPoolProperties poolProperties, Boolean updateSession, String user, String password) throws Exception {
    	DBConnectionProperties properties = (DBConnectionProperties)this.properties.clone();
    	if (pooled != null) properties.pooled = pooled;
    	if (poolProperties != null) properties.poolProperties = poolProperties;
    	if (updateSession != null) properties.updateSession = updateSession;
    	properties.user = user;
    	properties.password = password;
    	return new DBConnection(properties);
	}

	public DBConnection getParent() {
		return parent;
	}

	public boolean hasGeneratorSupport() {
		return getGenerator().length() > 0;
	}

	/**
	 * Normally set by create. When it is null, it is created by reflection, with no generic
	 * fallback and without entering metadataCache.
	 */
	public DBMetadata getMetaData() throws Exception {
		if (metadata == null) {
			metadata = (DBMetadata) Class.forName(a.a("") + getDriverName() + a.a("")).newInstance();
			metadata.setConnection(this);
		}
		return metadata;
	}

	public synchronized CachedResultSet getResultSet2(String query) throws Exception
	{
		checkOpen();
		checkStartTransaction(); 
    	CachedResultSet crs = new CachedResultSet(query, this, this.properties.fetchsize, properties.timeout, -1);
		crs.setMaxPages(this.properties.maxPages);
		crs.setOpenCursorOnNewPage(properties.openCursorOnNewPage);
		crs.open();
		return crs;
	}

	public String getDriverName() {
		return properties.drivername;
	}

	/**
	 * Closes result sets, statements and DBConnection objects; other values are skipped and every
	 * error is ignored.
	 */
	public static void closeObject(Object... objects) {
		if (objects != null)
		{
			for (Object object : objects)
			{
				try { 
					if (object instanceof ResultSet) {
						DBConnection.close((ResultSet)object);
					} else if (object instanceof Statement) {
						DBConnection.close((Statement)object);
					} else if (object instanceof DBConnection) {
						((DBConnection)object).closeConnection();
					}
				} catch (Exception e) {} // Ignorar
			}
		}
	}

	public String getServer() { return server; }

    /**
     * Runs an insert and returns the generated key, or null. Parameters come from WFRFormData or a
     * List, and log collects what the binders write; it is logged when non-blank. The key is read
     * only when the metadata supports auto-increment and a key column is given: either from the
     * configured auto-increment query with table and key placeholders filled, or from
     * getGeneratedKeys when no such query exists. The statement is closed in every case.
     */
    public synchronized Object execInsertStatement(String query, String table, String key, Object values, StringBuffer log) throws Exception {
    	checkOpen();
    	checkStartTransaction(); 
    	Object generatedKey = null;
    	PreparedStatement preparedStatement = null;
    	try {
    		// Generated keys are requested from the driver only when no auto-increment query is
    		// configured, since otherwise that query supplies the key.
    		if (this.getMetaData().hasAutoincSuport() && getAutoinc().length() == 0) {
    			preparedStatement = getConnection().prepareStatement(query,Statement.RETURN_GENERATED_KEYS);
    		} else {
    			preparedStatement = getConnection().prepareStatement(query);
    		}
    		if (values != null)
    		{
	    		if (values instanceof WFRFormData) {
	    			((WFRFormData)values).setParams(preparedStatement,log);
	    		} else {
	        		Functions.setParams(preparedStatement, (List)values,log);
	    		}
    		}
    		if (log != null && log.toString().trim().length() > 0) logger.info("", "", a.a(""), log.toString()); 
    		preparedStatement.executeUpdate();
    		if (this.getMetaData().hasAutoincSuport() && key != null) {
    			ResultSet rs = null;
    			try {
    				if (getAutoinc().length() > 0) {
    					String autoincQuery = getAutoinc();
    					autoincQuery = autoincQuery.replaceAll(a.a(""), table);
    					autoincQuery = autoincQuery.replaceAll(a.a(""), key);
    					rs = getResultSet(autoincQuery);
    				} else {
    					rs = preparedStatement.getGeneratedKeys();
    				}
					if (rs.next() && key != null) generatedKey = rs.getObject(1);
    			} finally {
    				close(rs);
    			}
    		}
    	} finally {
       		close(preparedStatement);
    	}
    	return generatedKey;
    }
    
    /**
     * Returns a forward-only, read-only statement with the fetch size applied; the caller binds,
     * executes and closes it.
     */
    public synchronized PreparedStatement getPreparedStatement(String query) throws Exception {
    	checkOpen();
    	checkStartTransaction();
    	PreparedStatement pst = connection.prepareStatement(query,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
    	if (this.properties.fetchsize != -1) pst.setFetchSize(this.properties.fetchsize);
    	return pst;
    }    
	
	
	/**
	 * Removes the requester and releases the pooled connection once no requester is left. With
	 * requesters A and B registered, endWork(A) keeps the connection and endWork(B) releases it.
	 * An unregistered requester on an empty map also releases it; unpooled connections go straight
	 * to endWork, which does nothing for them.
	 */
	public synchronized void endWork(Object requester)
	{
		if (poolRequesters != null)
		{
			poolRequesters.remove(requester);
			if (poolRequesters.isEmpty()) endWork();
		} else
		{
			endWork();
		}
	}

	public boolean isPooled() {
		return properties.pooled;
	}

	public boolean useCachedResultset4Metadata() {
		return properties.useCachedResultset4Metadata;
	}
	
	public String getInsert4MeataData() {
		return properties.insert4MeataData;
	}


	/**
	 * The caller owns the statement; close(ResultSet) on its result closes it too.
	 */
	public Statement getStatement() throws Exception {
		checkOpen();
		checkStartTransaction();
		Statement st =  connection.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
    	if (this.properties.fetchsize != -1) st.setFetchSize(this.properties.fetchsize);
		return st;
	}


	public boolean isOpenCursorOnNewPage() {
		return properties.openCursorOnNewPage;
	}

	public void setAutoinc(String autoinc) {
		properties.autoinc = autoinc;
	}

	public void setParent(DBConnection parent) {
		this.parent = parent;
	}


	public int getMaxPages() {
		return properties.maxPages;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Tests whether a result set is positioned on a row. If its text form contains a fixed marker,
	 * a WFRResultSet is asked for its row number and other sets are probed by reading column 1;
	 * otherwise the row number decides. Exceptions give false, but rs must not be null, because
	 * toString is called before the try.
	 */
	public static boolean resultSetHasData(ResultSet rs)
	{
		String rsStg = rs.toString();
		try 
		{
			if (rsStg.contains(a.a("")))
	        {
	        	if (rs instanceof WFRResultSet)
	        		return rs.getRow() != 0;
	        	else
	        	{
	        		rs.getObject(1);
	        		return true;
	        	}
	        } else
	        {
        		return rs.getRow() != 0;
	        }

		} catch (Exception e) { return false; }
	}
	
	/**
	 * Builds settings from a connection file and the driver's configuration group, opens the
	 * connection and records both the resolved and the original file. Files of a marker type are
	 * first converted to a concrete type. File parameters are substituted into the URL template; a
	 * blank parameter takes the default the template gives in the placeholder's second group, or
	 * vanishes. Null overrides keep the configured defaults.
	 */
	public static DBConnection createConnection(
			  WFREFile wfreFile
			, Boolean pooled
			, DBPool.DBPoolProperties poolProperties
			, Boolean updateSession
	) throws Exception
	{
		
		WFREFile originalWfreFile = wfreFile;
		
		if (wfreFile.getDBType().equals(a.a(""))) 
			wfreFile = DBConnection.convert(wfreFile);
		
		DBConnectionProperties properties = new DBConnectionProperties();
		String gDrivername = wfreFile.getDBType();
		Config configDatabase = WFRConfig.database();
		String url = configDatabase.get(gDrivername,a.a(""));
		String server = wfreFile.getParameter(configDatabase.get(gDrivername,a.a("")));
		// For this driver, a server value containing a separator is cut before it and rewritten;
		// the URL's server placeholder is then replaced, falling back to the template default when
		// the server is blank.
		if (gDrivername.equals("") && server.indexOf(a.a("")) != -1)
		{
			server = server.substring(0,server.indexOf(a.a("")));
			server = server.replaceAll(a.a(""), a.a(""));
			Pattern pServer = Pattern.compile(a.a("") + 
					configDatabase.get(gDrivername,a.a("")) +
					a.a(""), Pattern.CASE_INSENSITIVE);
			Matcher mServer = pServer.matcher(url);
			String defServer = null;
			if (mServer.find())
				defServer = mServer.group(2);
			if (server == null || server.trim().length() == 0)
			{
				if (defServer!=null)
					server = defServer;
				else
					server = "";
			}
			// Matcher.replaceAll treats $ and backslash in the replacement as group references and
			// escapes, so the server text passes through that rule.
			url = mServer.replaceAll(server);
		}
		Object[] keys = wfreFile.getKeys();
		// Each file parameter replaces its placeholder in the URL, matched without regard to case;
		// the same replaceAll rule applies to the value.
		for (int ii =0; ii < keys.length; ii++)
		{
			String key = (String)keys[ii];
			String value = wfreFile.getParameter(key);
			value = value.replaceAll(a.a(""), a.a(""));
			Pattern pValue = Pattern.compile(a.a("") + key + a.a(""), Pattern.CASE_INSENSITIVE);
			Matcher mValue = pValue.matcher(url);
			String defValue = null;
			if (mValue.find())
				defValue = mValue.group(2);
			if (value == null || value.trim().length() == 0)
			{
				if (defValue!=null)
					value = defValue;
				else
					value = "";
			}
			url = mValue.replaceAll(value);
		}
		if (url.indexOf("") != -1)
		{
			Pattern p = Pattern.compile(a.a(""), Pattern.CASE_INSENSITIVE);
		     Matcher m = p.matcher(url);

		     StringBuffer sb = new StringBuffer();		     
		     while (m.find()) 
		     {
		     	 m.appendReplacement(sb, m.group(1));
		     }
		     m.appendTail(sb);
		     url = sb.toString();
		}		
		if (url.indexOf("") != -1)
		{
			Pattern p = Pattern.compile(a.a(""));
		     Matcher m = p.matcher(url);
		     url = m.replaceAll("");
		}
		properties.drivername = gDrivername;
		properties.className = configDatabase.get(gDrivername, a.a(""));
		properties.url = url;
		// dataSource comes from the file, so create tries JNDI before DriverManager when it is
		// set.
		properties.dataSource = wfreFile.getParameter(a.a(""));
		properties.user = wfreFile.getParameter(configDatabase.get(gDrivername,a.a("")));
		properties.password = wfreFile.getParameter(configDatabase.get(gDrivername,a.a("")));
		properties.autocommit = configDatabase.getBoolean(gDrivername,a.a(""));
		properties.commitClausule = configDatabase.get(gDrivername,a.a("")).trim();
		properties.startTransactionClausule = configDatabase.get(gDrivername,a.a("")).trim();
		properties.rollbackTransactionClausule = configDatabase.get(gDrivername,a.a("")).trim();
		properties.trimstr = configDatabase.getBoolean(gDrivername,a.a(""));
		properties.fetchsize = configDatabase.getInt(gDrivername,a.a(""));
		properties.generator = configDatabase.get(gDrivername,a.a(""));
		properties.append4MeataData = configDatabase.get(gDrivername,a.a(""));
		properties.modify4MeataData = configDatabase.get(gDrivername,a.a(""));
		properties.insert4MeataData = configDatabase.get(gDrivername,a.a(""));
		properties.addCondition4MeataData = configDatabase.get(gDrivername,a.a(""));
		properties.removeOrderBy4MeataData = Functions.stringToBoolean(configDatabase.get(gDrivername,a.a("")));
		properties.useCachedResultset4Metadata = Functions.stringToBoolean(configDatabase.get(gDrivername,a.a("")));
		properties.timeout = configDatabase.getInt(gDrivername,a.a(""));
		properties.exceptForeignKey = configDatabase.getList(gDrivername,a.a(""));
		properties.exceptPrimaryKey = configDatabase.getList(gDrivername,a.a(""));
		properties.autoinc = configDatabase.get(gDrivername, a.a(""));
		properties.initializeCommand = configDatabase.getList(gDrivername, a.a(""));
		
		String sSupportTransaction = configDatabase.get(gDrivername,a.a(""));
		if (sSupportTransaction.trim().length() > 0) {
			properties.supportTransaction = configDatabase.getBoolean(gDrivername,a.a(""));
			if (!properties.supportTransaction) properties.autocommit = true;
		}
		
		if (pooled != null) properties.pooled = pooled;
    	if (poolProperties != null) properties.poolProperties = poolProperties;
    	if (updateSession != null) properties.updateSession = updateSession;
		
		DBConnection dbConnection = new DBConnection(properties);
		
		dbConnection.setWfreFile(wfreFile);
		dbConnection.setOriginalWfreFile(originalWfreFile);
		
		// The schema command is set only when the configuration names a parameter and the file
		// fills it; otherwise a debug line is logged and no schema command runs.
		String schemaCommand = configDatabase.get(gDrivername,a.a(""));
		String schemaCommandParam = configDatabase.get(gDrivername,a.a(""));
		if (schemaCommand.trim().length() > 0)
		{
			if (schemaCommandParam.trim().length() > 0) 
			{
				String wfreFileParam = wfreFile.getParameter(schemaCommandParam);
				if (wfreFileParam != null && wfreFileParam.trim().length() != 0)
				{
					schemaCommand = Functions.replaceParam(schemaCommand, a.a(""), wfreFile.getParameter(schemaCommandParam));
					dbConnection.setSchemaCommand(schemaCommand);
				} else
				{
					logger.debug("", "",a.a("")+schemaCommandParam+a.a(""));
				}
			} else
			{
				logger.debug("", "",a.a(""));
			}
		}				
		String dbServer = server;
		if  (dbServer != null && dbServer.indexOf("") != -1)
			dbServer = dbServer.substring(0,dbServer.indexOf(""));
		dbConnection.setServer(dbServer);
		// The constructor's initialize ran before the schema command was set; this call runs it,
		// along with the initialization commands again.
		dbConnection.initialize();
		return dbConnection;
	}	
	
	/**
	 * Same ownership rule as getResultSet(String, List): the statement is closed here only on
	 * failure.
	 */
	public synchronized ResultSet getResultSet(PreparedSQL preparedSQL) throws Exception {
		checkOpen();
		checkStartTransaction();
		PreparedStatement ps = null;
		try {
			ps = connection.prepareStatement(preparedSQL.getSQL(),ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
			if (this.properties.fetchsize != -1) ps.setFetchSize(this.properties.fetchsize);
			Functions.setParams(ps, preparedSQL.getValues());
	    	return ps.executeQuery();
		} catch (Exception e) {
			DBConnection.close(ps);
			throw e;
		}
	}

	public void setAccessUser(WFRAccessUser accessUser) {
		this.accessUser = accessUser;
	}

	/**
	 * With transaccion true, commits after success, which also commits work pending since
	 * startTransaction. On failure with auto-commit off, rolls back the whole connection, not a
	 * savepoint, ignores rollback errors and rethrows the original error.
	 */
	public synchronized void executeQuery(String query, boolean transaccion) throws Exception {
		 checkOpen();
		 checkStartTransaction(); 
		 Statement st = connection.createStatement();
		 try {
			 st.execute(query);
			 if (transaccion) commit();
	     } catch (Exception exQuery) {
	    	 try {
		    	 if (transaccion)
		    		 if (!properties.autocommit) connection.rollback();
	    	 } catch (Exception exRollback) {};
		     throw exQuery;
		 } finally {
			 DBConnection.close(st);
		 }
	}
	
	public void setOpenCursorOnNewPage(boolean openCursorOnNewPage) {
		properties.openCursorOnNewPage = openCursorOnNewPage;
	}

	/**
	 * Closes the statement only on failure; on success it stays open behind the result set.
	 */
	public synchronized ResultSet execQueryStatement(PreparedStatement st) throws Exception
	{
		checkOpen();
		checkStartTransaction();
		try
		{
			return st.executeQuery();
		} catch (Exception e) {
			DBConnection.close(st);
			throw e;
		}
	}


	

	/**
	 * True only in savepoint mode; a transaction started through a start clause leaves sp null and
	 * reports false here.
	 */
	public boolean hasStartedTransaction()
	{
		return sp != null;
	}


	public void setExceptionForeignKey(List<String> exceptionForeignKey){
		properties.exceptForeignKey = exceptionForeignKey;
	}
	
	public void setExceptionPrimaryKey(List<String> exceptionPrimaryKey){
		properties.exceptPrimaryKey = exceptionPrimaryKey;
	}
	
	/**
	 * Runs on the root. If the root is not connected, its reconnect result is stored under the
	 * main connection's entry, and reconnect also handles the sub-connections; otherwise each dead
	 * sub-connection is reconnected and listed with its result. Live connections are not listed,
	 * so an empty map means every check passed.
	 */
	public Map<String, Boolean> checkAllConnection() 
	{
		if (parent != null) return parent.checkAllConnection();
		Map<String, Boolean> result = new LinkedHashMap<String, Boolean>();
		if (!isConnected())
			result.put("", reconnect());
		else
		{
			if (subConnections != null)
			{
				for (Iterator<String> iKeys = subConnections.keySet().iterator(); iKeys.hasNext();)
				{
					String sKey = iKeys.next();
					if (!subConnections.get(sKey).isConnected())
						result.put( sKey, subConnections.get(sKey).reconnect());
				}
			}
		}
		return result;
	}

	/**
	 * Commits after the statement; see executeQuery(String, boolean).
	 */
	public void executeQuery(String query) throws Exception {
		 executeQuery(query, true);
	}
	

	
	
	/**
	 * Nulls are skipped and close errors ignored.
	 */
	public static void close(Statement... statements) 
	{
		if (statements != null)
		{
			for (Statement statement : statements)
			{
				if (statement != null)
				{
					try 
					{
						statement.close();
					} catch (Exception e) {} // Ignorar
				}
			}
		}
	}

	public void setPooled(boolean pooled) {
		properties.pooled = pooled;
	}

	public long getConnectionID() {
		return connectionID;
	}
	
	
	/**
	 * Clears the lazy-start flag and undoes the running transaction. In clause mode, the rollback
	 * clause runs and the saved auto-commit mode returns; if the clause fails, the error is
	 * logged, false is returned and the transaction stays marked as started. In savepoint mode,
	 * the connection rolls back to the savepoint with errors logged, and the state is reset.
	 */
	public synchronized boolean rollbackTransaction() throws Exception
	{
		canStartTransaction = false;
		if (properties.rollbackTransactionClausule.length() > 0) 
		{
			if (transactionStarted) 
			{
    			Statement st = connection.createStatement();
	    		try {
	    			logger.info("", "", a.a(""));
		    		st.execute(properties.rollbackTransactionClausule);
		    		setAutoCommit(autocommit); 
		    		transactionStarted = false;
		    		return true;
	    		} catch (Exception eee) { logger.error(eee); } finally 
	    		{ 
	    			close(st); 
	    		}
			}
		} else
		{
			if (sp != null)
			{
	    		logger.info("", "", a.a("") + spname);
	    		try { getConnection().rollback(sp); } catch (Exception eee) { logger.error(eee); };
	    		sp = null;
	    		// Per JDBC, switching auto-commit back on during a transaction commits it, so work
	    		// done before the savepoint is committed here when the saved mode was on.
	    		setAutoCommit(autocommit); 
	    		transactionStarted = false;    		
				return true;
			}
		}
		return false;
	}

	/**
	 * Commits a transaction started by startTransaction, then restores the saved auto-commit mode;
	 * returns false when none is running. If commit throws, the flags stay as they were.
	 */
	public synchronized boolean commitTransaction() throws Exception {
		canStartTransaction = false;
		if (transactionStarted)
		{
			if (sp != null)
				logger.info("", "", a.a("") + spname);
			else
				logger.info("", "", a.a(""));
			// commit runs before the mode is restored because it does nothing while the stored
			// mode is auto-commit.
			commit();
			sp = null;
			spname = null;
    		setAutoCommit(autocommit); 
    		transactionStarted = false;
    		return true;
		} else
		{
			return false;
		}
	}	
	
	private void setWfreFile(WFREFile wfreFile) {
		this.wfreFile = wfreFile;
	}

	public Connection getConnection(String code) throws Exception {
		return getSubconnection(code).getConnection();
	}

	public synchronized CachedResultSet getResultSet2(String query, List<Object> params) throws Exception
	{
		checkOpen();
		checkStartTransaction(); 
    	CachedResultSet crs = new CachedResultSet(query, params, this, this.properties.fetchsize, properties.timeout, -1);
		crs.setMaxPages(this.properties.maxPages);
		crs.setOpenCursorOnNewPage(properties.openCursorOnNewPage);
		crs.open();
		return crs;
	}

	/**
	 * Limits the rows through Statement.setMaxRows; per JDBC, 0 means no limit.
	 */
	public synchronized ResultSet getResultSet(String query, int maxrows) throws Exception {
		checkOpen();
		checkStartTransaction();
		ResultSet rsc = null;
		
		Statement st = getStatement();
		st.setMaxRows(maxrows);
		ResultSet rs = st.executeQuery(query);
		if (this.properties.trimstr) {
			rsc = new TrimResultSet(rs);
		} else {
			rsc = rs;
		}
		return rsc;
	}

	/**
	 * The query is rewritten by WFRData.modifySQL for this connection, then opened as a
	 * CachedResultSet or as a plain result set depending on useCachedResultset4Metadata.
	 */
	public synchronized ResultSet getResultSet4Metadata(String query) throws Exception {
		
		query = WFRData.modifySQL(query, this);
		
		ResultSet resultSet = null;
		if (useCachedResultset4Metadata())
			resultSet = getResultSet2(new PreparedSQL(query));
		else 
			resultSet = getResultSet(new PreparedSQL(query));
		return resultSet;
		
	}

	/**
	 * Returns the stored mode; during a transaction started here it reads false.
	 */
	public boolean getAutoCommit() {
		return properties.autocommit;
	}

	/**
	 * Starts a transaction only when startTransactionIfNecessary armed it; the checked operations
	 * call this after checkOpen.
	 */
	private void checkStartTransaction() throws Exception {
		if (canStartTransaction)
			startTransaction();
	}

	public List<String> getInitializeCommand() {
		return properties.initializeCommand;
	}

	/**
	 * Looks at property sets numbered 1 to 10 on the system, skipping a set whose first property
	 * is missing or empty. The others give a code and the file contents for a sub-connection; for
	 * example, set 3 creates the sub-connection named by its code. A failing set is logged and the
	 * loop goes on.
	 */
	public void createSubconnections(WFRSystem wfrSystem) throws Exception
	{
		for (int ii = 1; ii <= 10; ii++)
		{
			ComponentProperty componentProperty = ComponentProperty.getByDescription(a.a("") + ii + a.a(""));
			if (componentProperty == null) continue;
			if (wfrSystem.getProperty(componentProperty).length() == 0) continue;
			String wfreFileParamCode = wfrSystem.getProperty(ComponentProperty.getByDescription(a.a("") + ii + a.a("")));
			StringBuilder wfreNameParam = new StringBuilder(wfrSystem.getProperty(ComponentProperty.getByDescription(a.a("") + ii + a.a(""))));
			WFREFile wfreFileParam = new WFREFile(wfreNameParam);
			wfreFileParam.setName(wfreFileParamCode);
			try { 
				this.createSubconnection(wfreFileParamCode,wfreFileParam);
			} catch (Exception e)
			{
				logger.error("", wfrSystem.getCode(), e);
			}
		}
	}

	/**
	 * Used only by the CachedResultSet factories.
	 */
	public void setTimeOut(int timeout) {
		properties.timeout  = timeout;
	}

	public List<String> getExceptionPrimaryKey() {
		return properties.exceptPrimaryKey;
	}

	
}
