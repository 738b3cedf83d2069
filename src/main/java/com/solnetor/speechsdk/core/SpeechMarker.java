/*
 * Declares no members, so implementing it adds only a type relationship.
 */
package com.solnetor.speechsdk.core;

public interface SpeechMarker {
}
