/*
 * Filters recognition results by confidence and cleans their slot lists in place.
 * filterByConfidence treats a result with no slot of type 1 as WFST, sets its confidence to 0 on
 * the input object, then keeps results at or above the threshold. removeInvalidSlots drops marker
 * slots and strips sms tags from WFST-named slots.
 */
package com.solnetor.speechsdk.core;

import com.solnetor.yd.aitalk.AitalkContent;
import com.solnetor.yd.aitalk.Slot;

import java.util.ArrayList;
import java.util.List;

public class AitalkResultHelper {
    public static List<AitalkContent> filterByConfidence(List<AitalkContent> result, int thresholdConfidence) {
        // Null or empty input returns null rather than an empty list, so callers must null-check.
        if (result == null || result.size() == 0) {
            Logger2.error("AitalkResultParseHelper", "getAitalkContent result or desResult null.");
            return null;
        }

        //WFST结果的confidence置0，筛选出confidence不小于阀门值的。
        List<AitalkContent> destContent = new ArrayList<>();
        for (AitalkContent ac : result) {

            //任一slot的type为1则不是WFST
            boolean isWfst = true;
            // A result with no slots keeps isWfst true, so it is zeroed too.
            for (Slot slot : ac.slots) {
                if (1 == slot.type) {
                    isWfst = false;
                    break;
                }
            }

            //WFST的confidence设为0
            if (isWfst && 0 != ac.confidence) {
                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug("AitalkResultParseHelper", "is wfst, confidence = " + ac.confidence + " -> 0");
                }
                ac.confidence = 0;
            }

            // With threshold 0, zeroed WFST results are kept; with threshold 50 they are dropped.
            if (ac.confidence >= thresholdConfidence) {
                destContent.add(ac);
            }

        }
        return destContent;
    }

    public static void removeInvalidSlots(List<Slot> slots) {
        if (null == slots) {
            return;
        }
        int count = slots.size();

        if (count <= 0) {
            Logger2.warn("AitalkResultParseHelper", "removeInvalidSlot | count = " + count);
            return;
        }

        // Walking from the end means remove(count) only shifts slots already visited.
        while (--count >= 0) {
            Slot slot = slots.get(count);
            // Matches slots whose first word is "<s>" or a suffix of "</s>", including "</s>"
            // itself.
            if ("<s>".equals(slot.words[0]) || "</s>".endsWith(slot.words[0])) {
                slots.remove(count);
            } else if ("WFST".equalsIgnoreCase(slot.name)) {
                slot.words[0] = slot.words[0].replace("<sms>", "");
                slot.words[0] = slot.words[0].replace("</sms>", "");
            }

        }

    }

}
