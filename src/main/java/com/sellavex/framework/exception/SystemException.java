/*
 * Checked exception for technical failures; the two-argument constructor keeps the underlying
 * cause, which ExceptionUtil relies on.
 */
package com.sellavex.framework.exception;

/**
 * 系统异常，如数据库错误
 */
public class SystemException extends BaseException {

  public SystemException(String message) {
    super(message);
  }

  public SystemException(String message, Throwable cause) {
    super(message, cause);
  }
}
