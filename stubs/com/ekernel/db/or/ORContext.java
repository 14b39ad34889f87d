/* Stand-in for the eKernel O/R mapper, which no registry serves. */
package com.ekernel.db.or;

import java.util.Vector;

/**
 * 按类名查询的条件：criteria中的SQL条件须全部成立
 */
public class ORContext {

  String className;
  Vector criteria;

  public ORContext(String className, Vector criteria) {
    this.className = className;
    this.criteria = criteria;
  }
}
