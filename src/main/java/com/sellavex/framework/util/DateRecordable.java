/*
 * Write-only hooks that let a caller set the cjrq and lrrq timestamps on a record.
 */
package com.sellavex.framework.util;

import java.sql.Timestamp;

/**
 * 记录生成时间(cjrq)和录入时间(lrrq)的对象
 */
public interface DateRecordable {

  public void setCjrq(Timestamp cjrq);

  public void setLrrq(Timestamp lrrq);
}
