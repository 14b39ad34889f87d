package com.sellavex.framework.util;

import com.sellavex.framework.exception.BaseException;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * DBAccess的示例，用H2内存数据库
 */
public class BookExample {

  public static void main(String[] args) throws Exception {
    Connection conn = DriverManager.getConnection("jdbc:h2:mem:");
    DBAccess db = new DBAccess(conn);
    db.updateSQL(Book.TABLE);
    db.save(new Book(1, "三国演义", 320));
    db.save(new Book(2, "水浒传", 280));

    Book book = (Book) db.query(new Book(1, null, null));
    Book stale = (Book) db.query(new Book(1, null, null));
    System.out.println("按主键: " + book);
    Thread.sleep(2);
    book.setPages(330);
    db.save(book);
    System.out.println("保存后: " + db.query(new Book(1, null, null)));

    PageRoll roll = new PageRoll();
    roll.setPageSize(1);
    roll.setCurrentPage(2);
    System.out.println("第2页: " + db.query(Book.class, null, roll) + "，共" + roll.getTotalRowCount() + "条");
    try {
      db.save(stale);
    }
    catch (BaseException e) {
      System.out.println("过期记录: " + e.getMessage());
    }
  }
}
