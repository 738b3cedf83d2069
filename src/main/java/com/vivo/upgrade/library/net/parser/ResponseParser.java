/*
 * Contract for turning a raw response body into a result object.
 */
package com.vivo.upgrade.library.net.parser;

public interface ResponseParser {
    Object parse(String response);
}
