/*
 * Interface for receiving recognition content lists, with a flag marking the final one, or an
 * integer error code.
 */
package com.solnetor.hpr.speechsdk.recognition;

import com.solnetor.hpr.yd.aitalk.AitalkContent;

import java.util.List;

public interface RecognizeCallback
{
    public void onResult(List<AitalkContent> contents, boolean isEnd);
    
    public void onError(int error);
}
