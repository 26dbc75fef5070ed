/*
 * Declares an empty public class with no fields, constructors or methods of its own.
 */
package org.fz.download;

public class EmptyHolder {
}
