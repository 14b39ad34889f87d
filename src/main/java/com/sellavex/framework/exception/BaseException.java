/*
 * Common checked root, so callers can catch ApplicationException and SystemException with one
 * clause.
 */
package com.sellavex.framework.exception;

/**
 * 框架异常的基类
 */
public class BaseException extends Exception {

  public BaseException(String message) {
    super(message);
  }

  public BaseException(String message, Throwable cause) {
    super(message, cause);
  }
}
