/*
 * Checked exception for business-rule failures within the BaseException hierarchy.
 */
package com.sellavex.framework.exception;

/**
 * 业务异常，如记录已被他人更新
 */
public class ApplicationException extends BaseException {

  public ApplicationException(String message) {
    super(message);
  }
}
