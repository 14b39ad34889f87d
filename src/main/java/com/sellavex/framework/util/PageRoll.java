/*
 * Holds paging state for one query: the caller sets the page size and page number, and the query
 * fills in the total row count.
 */
package com.sellavex.framework.util;

/**
 * 分页查询的一页：当前页从1开始计数
 */
public class PageRoll {

  private int pageSize;
  private int currentPage = 1;
  private int totalRowCount;

  public int getPageSize() {
    return pageSize;
  }

  public void setPageSize(int pageSize) {
    this.pageSize = pageSize;
  }

  public void setCurrentPage(int currentPage) {
    this.currentPage = currentPage;
  }

  /** 当前页第一行的位置，从0开始 */
  public int getStartIndex() {
    // With pageSize 10 and currentPage 3 this gives 20; pageSize starts at 0, so every page starts
    // at index 0 until it is set.
    return (currentPage - 1) * pageSize;
  }

  public int getTotalRowCount() {
    return totalRowCount;
  }

  public void setTotalRowCount(int totalRowCount) {
    this.totalRowCount = totalRowCount;
  }
}
