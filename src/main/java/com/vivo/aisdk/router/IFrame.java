/*
 * Frames expose a single operation, clearTasks, which each implementation defines.
 */
package com.vivo.aisdk.router;

/**
 * One service area of the SDK (such as the scene system), created by its router.
 */
public interface IFrame {
    void clearTasks();
}
