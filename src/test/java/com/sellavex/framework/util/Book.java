/*
 * Test record for the BOOK table that implements both the concurrency and the date interfaces, so
 * DBAccess tests can check every stamping path. TABLE holds the DDL that the tests run before each
 * case.
 */
package com.sellavex.framework.util;

import java.sql.Timestamp;

/**
 * 测试的记录：query(ORObject)只取非空的主键属性，所以属性用包装类型
 */
public class Book implements ConcurrenceCheckable, DateRecordable {

  /**
   * DBAccessTest.setUp runs this before each test; it has no GXSJ column, and ZHGXSJ is 17
   * characters wide, the length of StringUtil.getZhgxsj output.
   */
  public static final String TABLE = "create table BOOK (ID int primary key, TITLE varchar(40) not null, PAGES int, "
      + "ZHGXSJ varchar(17), CJRQ timestamp, LRRQ timestamp)";

  private Integer id;
  private String title;
  private Integer pages;
  private String zhgxsj;
  /**
   * No column backs this field; after an insert the tests expect it to equal zhgxsj.
   */
  private String gxsj;
  private Timestamp cjrq;
  private Timestamp lrrq;

  public Book() {
  }

  /**
   * Takes wrapper types so tests can pass null for fields left out of a key lookup, as
   * DBAccessTest.find does.
   */
  public Book(Integer id, String title, Integer pages) {
    this.id = id;
    this.title = title;
    this.pages = pages;
  }

  public Integer getId() { return id; }
  public void setId(Integer id) { this.id = id; }
  public String getTitle() { return title; }
  public void setTitle(String title) { this.title = title; }
  public Integer getPages() { return pages; }
  public void setPages(Integer pages) { this.pages = pages; }
  public String getZhgxsj() { return zhgxsj; }
  public void setZhgxsj(String zhgxsj) { this.zhgxsj = zhgxsj; }
  public String getGxsj() { return gxsj; }
  public void setGxsj(String gxsj) { this.gxsj = gxsj; }
  public Timestamp getCjrq() { return cjrq; }
  public void setCjrq(Timestamp cjrq) { this.cjrq = cjrq; }
  public Timestamp getLrrq() { return lrrq; }
  public void setLrrq(Timestamp lrrq) { this.lrrq = lrrq; }
}
