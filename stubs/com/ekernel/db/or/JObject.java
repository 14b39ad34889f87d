/* Stand-in for the eKernel O/R mapper, which no registry serves. */
package com.ekernel.db.or;

/**
 * 一个主键值
 */
public class JObject {

  Object value;

  public JObject(Object value) {
    this.value = value;
  }
}
