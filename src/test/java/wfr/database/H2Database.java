package wfr.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.rules.ExternalResource;

/**
 * Test fixture: an in-memory H2 database for each test (a JUnit rule), made with the given
 * statements and dropped after the test; and the connection settings of such a database.
 */
public class H2Database extends ExternalResource {

	/** table T with the rows (1,'A') to (5,'E') */
	public static final String[] FIVE_ROWS = { "CREATE TABLE T (ID INT PRIMARY KEY, NAME VARCHAR(10))",
			"INSERT INTO T VALUES (1,'A'),(2,'B'),(3,'C'),(4,'D'),(5,'E')" };

	private final String name;
	private final String[] statements;
	public Connection connection;

	public H2Database(String name, String... statements) {
		this.name = name;
		this.statements = statements;
	}

	/** the settings of DBConnection and DBPool for the in-memory database of that name */
	public static DBConnection.DBConnectionProperties properties(String name) {
		DBConnection.DBConnectionProperties properties = new DBConnection.DBConnectionProperties();
		properties.className = "org.h2.Driver";
		properties.url = "jdbc:h2:mem:" + name;
		properties.user = "sa";
		return properties;
	}

	@Override
	protected void before() throws SQLException {
		connection = DriverManager.getConnection("jdbc:h2:mem:" + name, "sa", "");
		Statement st = connection.createStatement();
		for (String sql : statements) {
			st.execute(sql);
		}
		st.close();
	}

	@Override
	protected void after() {
		try {
			connection.createStatement().execute("DROP ALL OBJECTS");
			connection.close();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
