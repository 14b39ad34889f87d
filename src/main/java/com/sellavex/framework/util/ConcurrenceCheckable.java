/*
 * Contract for mapped objects with optimistic locking: zhgxsj can be read and written, gxsj only
 * written, so a caller can set both to one value.
 */
package com.sellavex.framework.util;

import com.ekernel.db.or.ORObject;

/**
 * 并发检查：zhgxsj是记录的最后更新时间，gxsj是数据库中的值
 */
public interface ConcurrenceCheckable extends ORObject {

  public String getZhgxsj();

  public void setZhgxsj(String zhgxsj);

  public void setGxsj(String gxsj);
}
