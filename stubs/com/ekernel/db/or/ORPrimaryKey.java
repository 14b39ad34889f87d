/* Stand-in for the eKernel O/R mapper, which no registry serves. */
package com.ekernel.db.or;

/**
 * 对象的类和主键值，按表的主键列的顺序
 */
public class ORPrimaryKey {

  Class type;
  JObject[] keys;

  public ORPrimaryKey(Object object, JObject[] keys) {
    this.type = object.getClass();
    this.keys = keys;
  }
}
