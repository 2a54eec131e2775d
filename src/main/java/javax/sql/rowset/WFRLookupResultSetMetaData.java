/*
 * Describes a fixed two-column result whose column names come from the key and list field strings
 * given to the constructor. Column 1 maps to the key field and column 2 to the list field; both
 * report type VARCHAR, and column numbers outside 1..2 get null or 0 instead of an exception. Most
 * other properties are constants that ignore the column index.
 */
package javax.sql.rowset;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import unnamed.a;

public class WFRLookupResultSetMetaData implements ResultSetMetaData {
   /**
    * The empty defaults are always overwritten by the constructor, so a name may be null if a
    * caller passes null.
    */
   private String keyField = "";
   private String listField = "";

   public String getCatalogName(int column) throws SQLException {
      return null;
   }

   public boolean isCaseSensitive(int column) throws SQLException {
      return false;
   }

   public int getScale(int column) throws SQLException {
      return 0;
   }

   public int isNullable(int column) throws SQLException {
      // Reported for every index, including indexes past the two real columns.
      return columnNoNulls;
   }

   public int getColumnCount() throws SQLException {
      return 2;
   }

   public boolean isSigned(int column) throws SQLException {
      return false;
   }

   public String getColumnClassName(int column) throws SQLException {
      return null;
   }

   public int getColumnDisplaySize(int column) throws SQLException {
      // Fixed width for every column, whatever the field contents.
      return 50;
   }

   public String getColumnName(int column) throws SQLException {
      // JDBC column indexes are 1-based, so 1 is the key field and 2 is the list field; for
      // example, getColumnName(3) returns null.
      switch(column) {
      case 1:
         return this.keyField;
      case 2:
         return this.listField;
      default:
         return null;
      }
   }

   public int getColumnType(int column) throws SQLException {
      switch(column) {
      case 1:
      case 2:
         return Types.VARCHAR;
      default:
         // 0 is returned for unknown indexes instead of throwing SQLException.
         return 0;
      }
   }

   public String getColumnTypeName(int column) throws SQLException {
      switch(column) {
      case 1:
      case 2:
         return a.a("");
      default:
         return null;
      }
   }

   public boolean isAutoIncrement(int column) throws SQLException {
      return false;
   }

   public boolean isWritable(int column) throws SQLException {
      return false;
   }

   public boolean isReadOnly(int column) throws SQLException {
      return true;
   }

   public String getColumnLabel(int column) throws SQLException {
      // Labels mirror getColumnName, so each column's label equals its name.
      switch(column) {
      case 1:
         return this.keyField;
      case 2:
         return this.listField;
      default:
         return null;
      }
   }

   public String getTableName(int column) throws SQLException {
      return null;
   }

   public int getPrecision(int column) throws SQLException {
      return 0;
   }

   public boolean isCurrency(int column) throws SQLException {
      return false;
   }

   public boolean isSearchable(int column) throws SQLException {
      return true;
   }

   public WFRLookupResultSetMetaData(String keyField, String listField) {
      this.keyField = keyField;
      this.listField = listField;
   }

   public boolean isDefinitelyWritable(int column) throws SQLException {
      return false;
   }

   public String getSchemaName(int column) throws SQLException {
      return null;
   }

   public <T> T unwrap(Class<T> iface) throws SQLException {
      // Only this object itself can be unwrapped; there is no wrapped delegate.
      if (iface.isInstance(this)) {
         return iface.cast(this);
      }
      throw new SQLException("Not a wrapper for " + iface.getName());
   }

   public boolean isWrapperFor(Class<?> iface) throws SQLException {
      return iface.isInstance(this);
   }
}
