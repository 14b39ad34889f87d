/*
 * Formats the current local time as a 17-digit stamp down to milliseconds, which fits Book's
 * ZHGXSJ varchar(17) column.
 */
package com.sellavex.framework.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {

  /** 当前时间，格式为yyyyMMddHHmmssSSS */
  public static String getZhgxsj() {
    // A new SimpleDateFormat is built on each call because that class is not thread-safe and must
    // not be shared.
    return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
  }
}
