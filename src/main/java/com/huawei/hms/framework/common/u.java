/*
 * Empty abstract class with no fields or methods, so it holds no state and has no behavior.
 */
package com.huawei.hms.framework.common;

public abstract class u
{
}
