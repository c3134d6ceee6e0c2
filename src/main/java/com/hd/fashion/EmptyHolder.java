/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.hd.fashion;

public class EmptyHolder {
}
