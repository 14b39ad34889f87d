/*
 * Persists, updates, deletes and queries ORObject instances through an ORManager and a JDBC
 * Connection, stamping time fields on objects that implement ConcurrenceCheckable or
 * DateRecordable before each write. Each data operation first runs checkBeforeInvoke, then passes
 * the shared sessionID and conn to the ORManager, and turns any exception into a BaseException
 * through ExceptionUtil. The connection, and optionally the manager, must be supplied through a
 * constructor or setter before any operation is called. save chooses between insert and
 * updateConcurrency, and updateConcurrency switches on the manager's concurrency check for the
 * session.
 */
package com.sellavex.framework.util;

import com.ekernel.db.or.JObject;
import com.ekernel.db.or.ORContext;
import com.ekernel.db.or.ORManager;
import com.ekernel.db.or.ORObject;
import com.ekernel.db.or.ORPrimaryKey;
import com.ekernel.db.or.ORTable;
import com.sellavex.framework.exception.ApplicationException;
import com.sellavex.framework.exception.BaseException;
import com.sellavex.framework.exception.ExceptionUtil;
import com.sellavex.framework.exception.SystemException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class DBAccess {

  /**
   * Passed unchanged to every ORManager call; no shown method changes it.
   */
  protected int sessionID = 0;

  protected Connection conn = null;
  /**
   * This initializer runs before any constructor body, so the two-argument constructor replaces
   * this manager with the one it is given.
   */
  protected ORManager ormanager = ResourceLocator.getORManager("OrMgr");

  public DBAccess() {
  }

  public DBAccess(Connection con) {
    this.conn = con;
  }

  public DBAccess(Connection con, ORManager orManager) {
    this.conn = con;
    this.ormanager = orManager;
  }

  /**
   * 若实现了ConcurrenceCheckable接口,则在插入这条记录前，设置操作时间
   * 若实现了DateRecordable接口,则在插入这条记录前，设置生成时间日期
   * @param dtobject ORObject
   * @throws BaseException
   * @return int
   */
  public int insert(ORObject dtobject) throws BaseException {
    // Throws a SystemException when either the manager or the connection is null.
    this.checkBeforeInvoke();
    try {
      ConcurrenceCheckable ccobject = null;
      String now = null;
      if (dtobject instanceof ConcurrenceCheckable) {
        ccobject = (ConcurrenceCheckable) dtobject;
        // The same now string goes to setZhgxsj before persisting and to setGxsj only after
        // makePersistent returns, so a failed insert leaves setGxsj uncalled.
        now = StringUtil.getZhgxsj();
        ccobject.setZhgxsj(now);
      }
      DateRecordable drobject = null;
      if (dtobject instanceof DateRecordable) {
        drobject = (DateRecordable) dtobject;
        // One Timestamp is shared, so setCjrq and setLrrq receive identical values.
        Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
        drobject.setCjrq(currentTimestamp);
        drobject.setLrrq(currentTimestamp);
      }

      int num = ormanager.makePersistent(this.sessionID, this.conn, dtobject);
      if (ccobject != null)
        ccobject.setGxsj(now);
      return num;
    }
    catch (Exception e) {
      throw ExceptionUtil.getBaseException(e);
    }
  }

  public int insert(List orobjects) throws BaseException {
    this.checkBeforeInvoke();
    try {
      // One now value is taken for the whole list, so every ConcurrenceCheckable element gets the
      // same setZhgxsj string, while each DateRecordable element gets its own Timestamp.
      String now = StringUtil.getZhgxsj();
      for (int i = 0; i < orobjects.size(); i++) {
        Object dtobject = orobjects.get(i);
        ConcurrenceCheckable ccobject = null;
        if (dtobject instanceof ConcurrenceCheckable) {
          ccobject = (ConcurrenceCheckable) dtobject;
          ccobject.setZhgxsj(now);
        }
        DateRecordable drobject = null;
        if (dtobject instanceof DateRecordable) {
          drobject = (DateRecordable) dtobject;
          Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
          drobject.setCjrq(currentTimestamp);
          drobject.setLrrq(currentTimestamp);
        }

       // An exception on one element stops the loop; the elements before it have already been
       // passed to makePersistent on this connection.
       ormanager.makePersistent(this.sessionID, this.conn, orobjects.get(i));
       if (ccobject != null)
          ccobject.setGxsj(now);
      }
      // Returns 1 whatever the list size, including an empty list.
      return 1;
    }
    catch (Exception e) {
      throw ExceptionUtil.getBaseException(e);
    }
  }

  public int update(ORObject dtobject) throws BaseException {
    this.checkBeforeInvoke();

    try {
      DateRecordable drobject = null;
      if (dtobject instanceof DateRecordable) {
        drobject = (DateRecordable) dtobject;
        Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
        // Only setLrrq is refreshed on update; setCjrq keeps the creation value.
        drobject.setLrrq(currentTimestamp);
      }
      return ormanager.updateObject(this.sessionID, this.conn, dtobject);
    }
    catch (Exception e) {
      throw ExceptionUtil.getBaseException(e);
    }
  }

  public int delete(ORObject dtobject) throws BaseException {
    this.checkBeforeInvoke();
    try {
      return ormanager.deleteObject(this.sessionID, this.conn, dtobject);
    }
    catch (Exception e) {
      throw ExceptionUtil.getBaseException(e);
    }
  }

  public int delete(List dtobjects) throws BaseException {
    this.checkBeforeInvoke();
    try {
      for (int i = 0; i < dtobjects.size(); i++) {
        // Stops at the first failing element; the earlier deletes have already been issued.
        ormanager.deleteObject(this.sessionID, this.conn, dtobjects.get(i));
      }
      return 1;
    }
    catch (Exception e) {
      throw ExceptionUtil.getBaseException(e);
    }
  }

  public int delete(String condition, ORObject dtobject) throws BaseException {
    this.checkBeforeInvoke();
    try {
      return ormanager.deleteObject(this.sessionID, this.conn, condition, dtobject);
    }
    catch (Exception e) {
      throw ExceptionUtil.getBaseException(e);
    }
  }

  public ORObject query(ORObject dtobject) throws BaseException {
    this.checkBeforeInvoke();
    try {
      //获取DO的方法
      Method[] methods = dtobject.getClass().getDeclaredMethods();
      //主键列名到它在主键中的位置
      Map keyColumns = new HashMap();
      // Reads the table's primary key columns from JDBC metadata, with null catalog and schema,
      // using the table name the manager maps to this class.
      ResultSet pk = conn.getMetaData().getPrimaryKeys(null, null, ormanager.getTable(dtobject.getClass()).getTableName());
      while (pk.next())
        keyColumns.put(pk.getString("COLUMN_NAME").toUpperCase(), Integer.valueOf(pk.getInt("KEY_SEQ")));
      pk.close();

      // The TreeMap is keyed by KEY_SEQ, so key values come out in key column order whatever order
      // getDeclaredMethods returns.
      Map keyList = new TreeMap();
      for (int i = 0; i < methods.length; i++) {
        Method method = methods[i];
        String methodName = method.getName();
        //主键列的getter方法的非空返回值视为主键
        if (methodName.startsWith("get") && !methodName.equals("getProcessID")) {
          Object result = null;
          try {
            // getDeclaredMethods lists only methods declared by the object's own class, so
            // inherited getters are never read; a getter that needs arguments throws
            // IllegalArgumentException, which is converted.
            result = method.invoke(dtobject, null);
          }
          catch (InvocationTargetException ex) {
            throw ExceptionUtil.getBaseException(ex);
          }
          catch (IllegalAccessException ex) {
            throw ExceptionUtil.getBaseException(ex);
          }
          catch (IllegalArgumentException ex) {
            throw ExceptionUtil.getBaseException(ex);
          }
          // A getter matches a key column when its name minus the get prefix equals the column
          // name ignoring case: with key columns ID (seq 1) and CODE (seq 2), getCode returning
          // "A" and getId returning 7 give keys [7, "A"]; a column like ORDER_ID never matches
          // getOrderId.
          Object column = keyColumns.get(methodName.substring(3).toUpperCase());
          if (result != null && column != null)
            keyList.put(column, result);
        }
      }

      if (keyList.size() == 0) {
        // Raised when no key getter returned a non-null value; the outer catch hands it to
        // ExceptionUtil like any other exception.
        throw new SystemException("该对象没有定义主键！");
      }

      JObject keys[] = new JObject[keyList.size()];
      Iterator iterator = keyList.values().iterator();
      int i = 0;
      while (iterator.hasNext()) {
        keys[i] = new JObject(iterator.next());
        i++;
      }

      ORPrimaryKey primaryKey = new ORPrimaryKey(dtobject, keys);
      return (ORObject) ormanager.query(this.sessionID, conn, primaryKey);
    }
    catch (Exception e) {
      throw ExceptionUtil.getBaseException(e);
    }
  }

  public List query(Class classtype, Vector criteria) throws BaseException {
    this.checkBeforeInvoke();
    ORContext orcontext = new ORContext(classtype.getName(), criteria);
    try {
      return ormanager.query(this.sessionID, conn, orcontext);
    }
    catch (Exception e) {
      throw ExceptionUtil.getBaseException(e);
    }
  }

  public List query(Class classtype, Vector criteria, PageRoll roll) throws BaseException {
    this.checkBeforeInvoke();
    /**
     * 如果用户如果要分页查询，则传入的roll应当不为null. roll为null则不分页查询
     */
    if (roll == null)
      return this.query(classtype, criteria);

    ORContext orcontext = new ORContext(classtype.getName(), criteria);
    try {
      ORTable table = this.ormanager.getTable(classtype);

      // Criteria are joined with and: ["a=1", "b=2"] on table T gives "select count(*) from T
      // where a=1 and b=2".
      String selectSql = "select count(*) from " + table.getTableName();
      if (criteria != null && criteria.size() > 0) {
        selectSql = selectSql + " where " + criteria.get(0);
        for (int i = 1; i < criteria.size(); i++)
          selectSql = selectSql + " and " + criteria.get(i);
      }

      ResultSet resultset = ormanager.querySQL(this.sessionID, this.conn, selectSql);
      // A count query returns one row, so one next() positions on the total.
      resultset.next();
      roll.setTotalRowCount(resultset.getInt(1));
      // Closes the whole statement behind the result set, not only the result set.
      resultset.getStatement().close();

      int startPosition = roll.getStartIndex();
      // The end position is inclusive: start index 20 with page size 10 gives rows 20 to 29.
      int endPosition = startPosition + roll.getPageSize() - 1;
      return ormanager.query(this.sessionID, conn, orcontext, startPosition, endPosition);

    }
    catch (Exception e) {
      throw ExceptionUtil.getBaseException(e);
    }
  }

  public ResultSet querySQL(String sqlStatement) throws BaseException {
    this.checkBeforeInvoke();
    try {
      // The returned ResultSet is left open; the caller must close it and its statement.
      return ormanager.querySQL(this.sessionID, this.conn, sqlStatement);
    }
    catch (Exception e) {
      throw ExceptionUtil.getBaseException(e);
    }
  }

  public int updateSQL(String sqlStatement) throws BaseException {
    this.checkBeforeInvoke();
    try {
      return ormanager.updateSQL(this.sessionID, this.conn, sqlStatement);
    }
    catch (Exception e) {
      throw ExceptionUtil.getBaseException(e);
    }
  }

  public int updateConcurrency(ORObject dtobject) throws BaseException {
    return this.updateConcurrency(dtobject, true);
  }

  /**
   * With throwException false, a count other than 1 is returned to the caller instead of raising
   * an error.
   */
  public int updateConcurrency(ORObject dtobject, boolean throwException) throws BaseException {
    this.checkBeforeInvoke();

    int num = 0;
    try {
      ConcurrenceCheckable ccobject = null;
      String now = null;

      if (dtobject instanceof ConcurrenceCheckable) {
        ccobject = (ConcurrenceCheckable) dtobject;
        now = StringUtil.getZhgxsj();
        ccobject.setZhgxsj(now);
      }

      DateRecordable drobject = null;
      if (dtobject instanceof DateRecordable) {
        drobject = (DateRecordable) dtobject;
        Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
        drobject.setLrrq(currentTimestamp);
      }

      // The check is switched on for this sessionID and is not switched off here, so it remains
      // set for later calls that use the same session.
      ormanager.setConcurrencyCheck(this.sessionID, true);
      num = ormanager.updateObject(this.sessionID, this.conn, dtobject);

      // Any count other than exactly one is treated as the record having been changed since it was
      // read.
      if (num != 1 && throwException) {
        throw new ApplicationException("该记录已被更新，保存操作不能执行！");
      }

      if (dtobject instanceof ConcurrenceCheckable) {
        // Like insert, setGxsj is only called once the update has succeeded.
        ccobject.setGxsj(now);
      }
      return num;
    }
    catch (Exception e) {
      throw ExceptionUtil.getBaseException(e);
    }
  }

  protected void checkBeforeInvoke() throws BaseException {
    if (ormanager == null) {
      throw new SystemException("Can not get or manager");
    }

    // The BaseException catch rethrows the SystemException unchanged, so only other exception
    // types go through ExceptionUtil.
    try {
      if (conn == null) {
        throw new SystemException("Cannot get connection");
      }
    }
    catch (BaseException e) {
      throw e;
    }
    catch (Exception e) {
      throw ExceptionUtil.getBaseException(e);
    }

  }

  public void setConn(Connection conn) {
    this.conn = conn;
  }

  public void setOrmanager(ORManager ormanager) {
    this.ormanager = ormanager;
  }

  /**
   * 保存对象。 1、如果对象是一条新增记录，则insert； 2、如果对象是更新记录，则updateConcurrency；
   * @param dtobject ConcurrenceCheckable
   * @return int
   */
  public int save(ConcurrenceCheckable dtobject) throws BaseException {
     // A null getZhgxsj means the object was never stamped by insert or updateConcurrency, so it
     // is inserted; because insert calls setZhgxsj, saving the same object again goes to
     // updateConcurrency.
     if (dtobject.getZhgxsj() == null)
       return insert(dtobject);
     else
       return updateConcurrency(dtobject);
   }

}
