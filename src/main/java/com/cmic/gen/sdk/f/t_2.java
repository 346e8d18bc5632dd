/*
 * Declares an empty abstract class with no members, used only as a supertype.
 */
package com.cmic.gen.sdk.f;

public abstract class t_2 {
}
