/*
 * Post-processes recognition results with two static methods that share no state.
 * filterByConfidence sets the confidence of any result without a slot of type 1 to zero, then
 * keeps only the results at or above the limit. removeInvalidSlots edits a slot list in place: it
 * drops sentence-boundary slots and strips sms tags from the words of WFST slots.
 */
package com.solnetor.hpr.speechsdk.recognition;

import com.solnetor.hpr.yd.aitalk.AitalkContent;
import com.solnetor.yd.aitalk.Slot;

import java.util.ArrayList;
import java.util.List;

public class AitalkResultHelper {

	public static List<AitalkContent> filterByConfidence(
			List<AitalkContent> results, int limit) {
		if (results == null || results.size() == 0) {
			SpeechLog.error("AitalkResultParseHelper",
					"getAitalkContent result or desResult null.");
			// Null or empty input gives null, not an empty list, so callers must check for null.
			return null;
		}
		List<AitalkContent> processResults = new ArrayList<AitalkContent>();
		for (AitalkContent ac : results) {
			boolean isWfst = true;
			for (Slot slot : ac.slots) {
				if (1 == slot.type) {
					isWfst = false;
					break;
				}
			}
			// Example: a result with no type-1 slot and confidence 60 drops to 0, so it passes
			// only when limit is 0 or lower; this also changes the caller's object.
			if (isWfst && ac.confidence != 0) {
				if (3 >= SpeechLog.getLogLevel()) {
					SpeechLog.debug("AitalkResultParseHelper",
							"is wfst, confidence = " + ac.confidence + " -> 0");
				}
				ac.confidence = 0;
			}
			if (ac.confidence >= limit) {
				processResults.add(ac);
			}
		}
		return processResults;
	}

	public static void removeInvalidSlots(List<Slot> slots) {
		if (slots == null) {
			return;
		}
		int count = slots.size();
		if (count <= 0) {
			SpeechLog.warn("AitalkResultParseHelper",
					"removeInvalidSlot | count = " + count);
		} else {
			// Walking backwards means remove(i) only shifts entries that were already visited.
			for (int i = count - 1; i >= 0; --i) {
				Slot slot = slots.get(i);
				if ("<s>".equals(slot.words[0])
						|| "</s>".endsWith(slot.words[0])) {
					slots.remove(i);
				} else if ("WFST".equalsIgnoreCase(slot.name)) {
					slot.words[0] = slot.words[0].replace("<sms>", "");
					slot.words[0] = slot.words[0].replace("</sms>", "");
				}
			}
		}
	}

}
