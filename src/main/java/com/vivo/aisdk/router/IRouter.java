/*
 * Implementations set up and tear down the service behind their frames and produce frame
 * instances.
 */
package com.vivo.aisdk.router;

/**
 * Creates and releases the frame of one type prefix for RouterRegistry.
 */
public interface IRouter {
    void initFrame();

    void releaseFrame();

    IFrame createFrame();
}
