/*
 * An empty marker interface: implementing it requires no methods.
 */
package com.solnetor.hpr.speechsdk.recognition;

public interface ResultMarker
{

}
