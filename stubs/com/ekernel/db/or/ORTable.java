/* Stand-in for the eKernel O/R mapper, which no registry serves. */
package com.ekernel.db.or;

public class ORTable {

  private String tableName;

  ORTable(String tableName) {
    this.tableName = tableName;
  }

  public String getTableName() {
    return tableName;
  }
}
