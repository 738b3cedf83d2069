/*
 * Aliases the two KeywordThresholds maps under voiceprint names; these are the same map objects,
 * so entries changed through either name are seen by both.
 */
package com.solnetor.hpr.yd.vpr;

import com.solnetor.hpr.speechsdk.recognition.KeywordThresholds;

import java.util.Map;

/**
 * Shared constants for voiceprint setup: the per-keyword thresholds of voiceprint self-adaption.
 */
public interface VPRConfig {
    Map<String, Float> VPR_SELF_ADAPT_CM_MAP = KeywordThresholds.keywordThresholds;
    Map<String, Float> VPR_SELF_ADAPT_LOW_CM_MAP = KeywordThresholds.keywordThresholdsAlt;
}
