/* Stand-in for the eKernel O/R mapper, which no registry serves: maps beans to tables over JDBC. */
package com.ekernel.db.or;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.sql.*;
import java.util.*;

public class ORManager {

  /** 打开了并发检查的session */
  private Set checkedSessions = new HashSet();

  public ORTable getTable(Class type) {
    return new ORTable(type.getSimpleName().toUpperCase());
  }

  /** 打开时，updateObject还要求记录的ZHGXSJ等于对象的gxsj */
  public void setConcurrencyCheck(int sessionID, boolean check) {
    if (check)
      checkedSessions.add(Integer.valueOf(sessionID));
    else
      checkedSessions.remove(Integer.valueOf(sessionID));
  }

  public int makePersistent(int sessionID, Connection conn, Object object) throws Exception {
    Map columns = columns(conn, object.getClass());
    List names = new ArrayList(columns.keySet());
    String sql = "insert into " + table(object) + join(names, " (", ", ", "")
        + join(Collections.nCopies(names.size(), "?"), ") values (", ", ", "") + ")";
    return update(conn, sql, values(object, columns, names));
  }

  public int updateObject(int sessionID, Connection conn, Object object) throws Exception {
    Map columns = columns(conn, object.getClass());
    List keys = keys(conn, object.getClass());
    List names = new ArrayList(columns.keySet());
    names.removeAll(keys);
    List values = values(object, columns, names);
    values.addAll(values(object, columns, keys));
    String sql = "update " + table(object) + join(names, " set ", ", ", " = ?") + join(keys, " where ", " and ", " = ?");
    PropertyDescriptor gxsj = (PropertyDescriptor) properties(object.getClass()).get("gxsj");
    if (checkedSessions.contains(Integer.valueOf(sessionID)) && gxsj != null) {
      sql += " and ZHGXSJ = ?";
      values.add(gxsj.getReadMethod().invoke(object, (Object[]) null));
    }
    return update(conn, sql, values);
  }

  public int deleteObject(int sessionID, Connection conn, Object object) throws Exception {
    List keys = keys(conn, object.getClass());
    String sql = "delete from " + table(object) + join(keys, " where ", " and ", " = ?");
    return update(conn, sql, values(object, columns(conn, object.getClass()), keys));
  }

  public int deleteObject(int sessionID, Connection conn, String condition, Object object) throws Exception {
    return updateSQL(sessionID, conn, "delete from " + table(object) + " where " + condition);
  }

  /** 按主键查询，没有则返回null */
  public Object query(int sessionID, Connection conn, ORPrimaryKey primaryKey) throws Exception {
    List values = new ArrayList();
    for (int i = 0; i < primaryKey.keys.length; i++)
      values.add(primaryKey.keys[i].value);
    Class type = primaryKey.type;
    String sql = "select * from " + getTable(type).getTableName() + join(keys(conn, type), " where ", " and ", " = ?");
    List found = load(conn, type, sql, values, 0, 0);
    return found.isEmpty() ? null : found.get(0);
  }

  public List query(int sessionID, Connection conn, ORContext context) throws Exception {
    return query(sessionID, conn, context, 0, Integer.MAX_VALUE);
  }

  /** 按主键排序的结果中位置start到end(从0开始)的对象 */
  public List query(int sessionID, Connection conn, ORContext context, int start, int end) throws Exception {
    Class type = Class.forName(context.className);
    List criteria = context.criteria == null ? Collections.EMPTY_LIST : context.criteria;
    String sql = "select * from " + getTable(type).getTableName() + join(criteria, " where ", " and ", "")
        + join(keys(conn, type), " order by ", ", ", "");
    return load(conn, type, sql, Collections.EMPTY_LIST, start, end);
  }

  public ResultSet querySQL(int sessionID, Connection conn, String sql) throws Exception {
    return conn.createStatement().executeQuery(sql);
  }

  public int updateSQL(int sessionID, Connection conn, String sql) throws Exception {
    return update(conn, sql, Collections.EMPTY_LIST);
  }

  private String table(Object object) {
    return getTable(object.getClass()).getTableName();
  }

  /** 属性名(小写)到属性 */
  private Map properties(Class type) throws Exception {
    Map properties = new HashMap();
    PropertyDescriptor[] descriptors = Introspector.getBeanInfo(type).getPropertyDescriptors();
    for (int i = 0; i < descriptors.length; i++)
      properties.put(descriptors[i].getName().toLowerCase(), descriptors[i]);
    return properties;
  }

  /** 有同名属性的列，按列的顺序 */
  private Map columns(Connection conn, Class type) throws Exception {
    Map properties = properties(type);
    Map columns = new LinkedHashMap();
    ResultSet rs = conn.getMetaData().getColumns(null, null, getTable(type).getTableName(), null);
    while (rs.next()) {
      String column = rs.getString("COLUMN_NAME");
      if (properties.containsKey(column.toLowerCase()))
        columns.put(column, properties.get(column.toLowerCase()));
    }
    rs.close();
    return columns;
  }

  /** 主键列，按主键中的顺序 */
  private List keys(Connection conn, Class type) throws Exception {
    Map keys = new TreeMap();
    ResultSet rs = conn.getMetaData().getPrimaryKeys(null, null, getTable(type).getTableName());
    while (rs.next())
      keys.put(Integer.valueOf(rs.getInt("KEY_SEQ")), rs.getString("COLUMN_NAME"));
    rs.close();
    return new ArrayList(keys.values());
  }

  private List values(Object object, Map columns, List names) throws Exception {
    List values = new ArrayList();
    for (int i = 0; i < names.size(); i++)
      values.add(((PropertyDescriptor) columns.get(names.get(i))).getReadMethod().invoke(object, (Object[]) null));
    return values;
  }

  /** 每项前加first或separator，后加suffix */
  private String join(List items, String first, String separator, String suffix) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < items.size(); i++)
      sb.append(i == 0 ? first : separator).append(items.get(i)).append(suffix);
    return sb.toString();
  }

  private PreparedStatement prepare(Connection conn, String sql, List values) throws Exception {
    PreparedStatement ps = conn.prepareStatement(sql);
    for (int i = 0; i < values.size(); i++)
      ps.setObject(i + 1, values.get(i));
    return ps;
  }

  private int update(Connection conn, String sql, List values) throws Exception {
    PreparedStatement ps = prepare(conn, sql, values);
    try {
      return ps.executeUpdate();
    }
    finally {
      ps.close();
    }
  }

  /** 结果中位置start到end的行生成的对象；ZHGXSJ列也填入gxsj */
  private List load(Connection conn, Class type, String sql, List values, int start, int end) throws Exception {
    Map properties = properties(type);
    PreparedStatement ps = prepare(conn, sql, values);
    try {
      ResultSet rs = ps.executeQuery();
      ResultSetMetaData meta = rs.getMetaData();
      List objects = new ArrayList();
      for (int row = 0; row <= end && rs.next(); row++) {
        if (row < start)
          continue;
        Object object = type.newInstance();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
          String name = meta.getColumnLabel(i).toLowerCase();
          set(object, (PropertyDescriptor) properties.get(name), rs, i);
          if (name.equals("zhgxsj"))
            set(object, (PropertyDescriptor) properties.get("gxsj"), rs, i);
        }
        objects.add(object);
      }
      return objects;
    }
    finally {
      ps.close();
    }
  }

  private void set(Object object, PropertyDescriptor property, ResultSet rs, int column) throws Exception {
    if (property != null && property.getWriteMethod() != null)
      property.getWriteMethod().invoke(object, new Object[] {rs.getObject(column, property.getPropertyType())});
  }
}
