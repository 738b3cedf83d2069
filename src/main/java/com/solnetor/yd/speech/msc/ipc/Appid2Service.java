/*
 * AiuiService subclass whose only override, createTag, returns its SERVICE_NAME constant as the
 * tag.
 */
package com.solnetor.yd.speech.msc.ipc;

import com.solnetor.speechsdk.core.AiuiService;

public class Appid2Service extends AiuiService {

    public static final String SERVICE_NAME = "Appid2Service";

    @Override
    public String createTag() {
        return SERVICE_NAME;
    }

}
