/* Stand-in for the eKernel O/R mapper, which no registry serves. */
package com.ekernel.db.or;

/**
 * 映射对象的接口
 */
public interface ORObject {
}
