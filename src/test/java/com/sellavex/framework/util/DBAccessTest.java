/*
 * JUnit tests for DBAccess, run against a fresh in-memory H2 database that is seeded with books 1
 * to 3 before each test. Each test drives one DBAccess operation and checks the stored rows
 * through find or query, so almost every case depends on insert and key lookup working. The
 * timestamp and concurrency tests pause briefly so that successive millisecond stamps differ.
 */
package com.sellavex.framework.util;

import com.sellavex.framework.exception.ApplicationException;
import com.sellavex.framework.exception.SystemException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class DBAccessTest {

  private Connection conn;
  private DBAccess db;

  @Before
  public void setUp() throws Exception {
    // An unnamed mem URL gives this connection its own private database, so closing it in tearDown
    // discards the schema and all rows.
    conn = DriverManager.getConnection("jdbc:h2:mem:");
    db = new DBAccess(conn);
    db.updateSQL(Book.TABLE);
    // Seeds ids 1, 2 and 3 with 320, 280 and 300 pages; several tests depend on these page counts
    // in their criteria.
    db.insert(Arrays.asList(new Book[] {new Book(1, "三国演义", 320), new Book(2, "水浒传", 280), new Book(3, "西游记", 300)}));
  }

  @After
  public void tearDown() throws Exception {
    conn.close();
  }

  private Book find(int id) throws Exception {
    // Only id is set, so the lookup uses id alone; a missing row gives null, as queryByKey checks.
    return (Book) db.query(new Book(id, null, null));
  }

  /**
   * Joins ids in list order, so books 1, 2, 3 give "123" and each assertion also checks ordering.
   */
  private String ids(List books) {
    StringBuffer ids = new StringBuffer();
    for (int i = 0; i < books.size(); i++)
      ids.append(((Book) books.get(i)).getId());
    return ids.toString();
  }

  @Test
  public void insertStampsTheRecord() throws Exception {
    Book book = new Book(4, "红楼梦", 400);
    assertEquals(1, db.insert(book));
    // insert is expected to write one stamp into both zhgxsj and gxsj of the object passed in.
    assertEquals(book.getZhgxsj(), book.getGxsj());
    Book stored = find(4);
    assertEquals("红楼梦", stored.getTitle());
    assertEquals(book.getZhgxsj(), stored.getZhgxsj());
    assertNotNull(stored.getCjrq());
    assertEquals(stored.getCjrq(), stored.getLrrq());
  }

  @Test
  public void insertListStoresEveryRecord() throws Exception {
    assertEquals("123", ids(db.query(Book.class, null)));
  }

  @Test
  public void updateStoresTheChangeAndLrrq() throws Exception {
    Book book = find(2);
    book.setTitle("水浒");
    // A two-millisecond pause, so the lrrq set by the update is later than the cjrq set at insert.
    Thread.sleep(2);
    assertEquals(1, db.update(book));
    Book stored = find(2);
    assertEquals("水浒", stored.getTitle());
    assertTrue(stored.getLrrq().after(stored.getCjrq()));
  }

  @Test
  public void deleteRemovesJustThoseRows() throws Exception {
    db.insert(new Book(4, "红楼梦", 400));
    assertEquals(1, db.delete(find(1)));
    // Of the remaining ids 2, 3 and 4, with 280, 300 and 400 pages, only id 2 has fewer than 290,
    // so exactly one row goes.
    assertEquals(1, db.delete("PAGES < 290", new Book()));
    db.delete(Arrays.asList(new Book[] {find(4)}));
    assertEquals("3", ids(db.query(Book.class, null)));
  }

  @Test
  public void queryByKey() throws Exception {
    assertEquals("西游记", find(3).getTitle());
    assertEquals("水浒传", ((Book) db.query(find(2))).getTitle());
    assertNull(find(9));
    String[] keys = {"TITLE, ID", "ID, TITLE"};
    for (int i = 0; i < keys.length; i++) {
      // Rebuilds the key with TITLE first, then with ID first, to check that the lookup works
      // whatever the order of the key columns.
      db.updateSQL("alter table BOOK drop primary key");
      db.updateSQL("alter table BOOK add primary key (" + keys[i] + ")");
      assertNotNull(db.query(new Book(3, "西游记", null)));
    }
    try {
      // A Book with no fields set supplies no key value, which is expected to fail with
      // SystemException.
      db.query(new Book());
      fail();
    }
    catch (SystemException e) {
      assertEquals("该对象没有定义主键！", e.getMessage());
    }
  }

  @Test
  public void queryByCriteriaKeepsRowsMeetingAll() throws Exception {
    Vector criteria = new Vector();
    // Both criteria must hold: more than 290 pages leaves ids 1 and 3, and excluding the first
    // title leaves only 3.
    criteria.add("PAGES > 290");
    criteria.add("TITLE <> '三国演义'");
    assertEquals("3", ids(db.query(Book.class, criteria)));
  }

  @Test
  public void queryPage() throws Exception {
    db.insert(new Book(4, "红楼梦", 400));
    Vector criteria = new Vector();
    criteria.add("PAGES < 390");
    criteria.add("ID > 0");
    PageRoll roll = new PageRoll();
    roll.setPageSize(1);
    // The criteria keep ids 1, 2 and 3 (id 4 has 400 pages); with one row per page, page 2 is id
    // 2, and the total counts all 3 matches.
    roll.setCurrentPage(2);
    assertEquals("2", ids(db.query(Book.class, criteria, roll)));
    assertEquals(3, roll.getTotalRowCount());
    // With null criteria and a null PageRoll, all four rows are expected back in key order without
    // paging.
    assertEquals("1234", ids(db.query(Book.class, null, null)));
  }

  @Test
  public void querySQLAndUpdateSQL() throws Exception {
    // Books with 280 and 300 pages fall below 310, so two rows are deleted and only id 1 remains.
    assertEquals(2, db.updateSQL("delete from BOOK where PAGES < 310"));
    ResultSet rs = db.querySQL("select TITLE from BOOK");
    assertTrue(rs.next());
    assertEquals("三国演义", rs.getString(1));
  }

  @Test
  public void updateConcurrencyRefusesAStaleCopy() throws Exception {
    Book first = find(1);
    Book stale = find(1);
    // Pause so that the stamp written by the first update differs from the one both copies read.
    Thread.sleep(2);
    first.setPages(330);
    assertEquals(1, db.updateConcurrency(first));
    stale.setPages(340);
    try {
      // stale still holds the stamp read before first was saved, so its update is expected to be
      // refused with ApplicationException.
      db.updateConcurrency(stale);
      fail();
    }
    catch (ApplicationException e) {
      assertEquals("该记录已被更新，保存操作不能执行！", e.getMessage());
    }
    // With false, the stale update still changes nothing, but it reports 0 rows instead of
    // throwing.
    assertEquals(0, db.updateConcurrency(stale, false));
    assertEquals(330, find(1).getPages().intValue());
    // first is expected to carry the new stamp from its own update, so it can be saved again.
    assertEquals(1, db.updateConcurrency(first));
  }

  @Test
  public void saveInsertsNewAndUpdatesReadRecord() throws Exception {
    // save is expected to insert a book that is not yet stored and to update one read back by
    // find.
    assertEquals(1, db.save(new Book(4, "红楼梦", 400)));
    Book book = find(4);
    book.setPages(410);
    assertEquals(1, db.save(book));
    assertEquals(410, find(4).getPages().intValue());
  }

  @Test
  public void errorsReachTheCaller() throws Exception {
    try {
      // A DBAccess built without a connection is expected to fail with a SystemException.
      new DBAccess().insert(new Book(5, "无", 1));
      fail();
    }
    catch (SystemException e) {
      assertEquals("Cannot get connection", e.getMessage());
    }
    try {
      // Id 1 is a duplicate primary key; the SQLException is expected to arrive as the cause of a
      // SystemException.
      db.insert(new Book(1, "重复", 1));
      fail();
    }
    catch (SystemException e) {
      assertTrue(e.getCause() instanceof SQLException);
    }
  }
}
