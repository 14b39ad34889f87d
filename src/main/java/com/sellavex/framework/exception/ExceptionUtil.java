/*
 * Turns any caught exception into a BaseException and keeps the original as the cause when it has
 * to wrap.
 */
package com.sellavex.framework.exception;

public class ExceptionUtil {

  /** BaseException原样返回，其他异常包装为SystemException */
  public static BaseException getBaseException(Exception e) {
    if (e instanceof BaseException)
      return (BaseException) e;
    // The message may be null, since getMessage returns null for exceptions built without one.
    return new SystemException(e.getMessage(), e);
  }
}
