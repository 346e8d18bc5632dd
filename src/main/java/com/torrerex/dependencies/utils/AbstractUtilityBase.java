/*
 * An abstract class with an empty body, so it carries no state or behavior.
 */
package com.torrerex.dependencies.utils;

public abstract class AbstractUtilityBase {
}
