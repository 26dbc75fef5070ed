/*
 * Empty marker interface; it declares no methods, so implementing it only tags a type.
 */
package org.fz.download;

public interface Marker2
{
}
