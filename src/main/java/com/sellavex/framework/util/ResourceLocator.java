/*
 * Process-wide registry that hands out one shared ORManager per name and creates it on first
 * request.
 */
package com.sellavex.framework.util;

import com.ekernel.db.or.ORManager;

import java.util.Hashtable;

public class ResourceLocator {

  /**
   * Only the synchronized getter reads or writes this map, so its check-then-put runs as one step.
   */
  private static Hashtable orManagers = new Hashtable();

  /** 按名称保存的ORManager，第一次使用时生成 */
  public static synchronized ORManager getORManager(String name) {
    ORManager ormanager = (ORManager) orManagers.get(name);
    if (ormanager == null) {
      ormanager = new ORManager();
      orManagers.put(name, ormanager);
    }
    return ormanager;
  }
}
