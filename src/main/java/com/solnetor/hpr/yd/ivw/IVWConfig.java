/*
 * Shared constants: two maps that alias the maps held by Keywords, and two pairs of an asset file
 * name with a ';'-separated number string.
 */
package com.solnetor.hpr.yd.ivw;

import com.solnetor.hpr.speechsdk.recognition.Keywords;

import java.util.Map;

public interface IVWConfig {

    /**
     * Refers to the same map object as Keywords.keywordIds, not a copy.
     */
    Map<String, Integer> WAKE_HIGH_CMS = Keywords.keywordIds;

    Map<String, Map<String, Integer>> WAKE_HIGH_SUB_CMS = Keywords.wordNcmScores;

    String ASSET_IVW_HIJOVI = "vivo-hijovi-highwake-verify-20220705-606-low.jet";
    String WAKE_CM_IVW_HIJOVI = "1256;1288;1150;1200";

    String ASSET_IVW_XVXV = "vivo-xvxv-highwake-verify-20220705-606-low.jet";
    String WAKE_CM_IVW_XVXV = "1112;1088";
}
