/*
 * Holds two fixed tables keyed by the same keyword strings: keywordIds gives each keyword one
 * integer, and wordNcmScores gives some keywords a map of named integers. Both are built by
 * double-brace initialization and stay mutable HashMaps.
 */
package com.solnetor.hpr.speechsdk.recognition;

import java.util.HashMap;
import java.util.Map;

public final class Keywords
{
  public static final Map<String, Integer> keywordIds = new HashMap<String, Integer>()
  {
    {
      put("xiao3-wei1-xiao3-wei1", Integer.valueOf(1390));
      put("xiao3-v-xiao3-v", Integer.valueOf(1360));
      put("hijovi1", Integer.valueOf(1570));
      put("hijovi2", Integer.valueOf(1610));
      put("hijovi3", Integer.valueOf(1438));
      put("hijovi4", Integer.valueOf(1500));
    }
  };
  /**
   * Only two keywords have entries here, so lookups for the others return null.
   */
  public static final Map<String, Map<String, Integer>> wordNcmScores = new HashMap<String, Map<String, Integer>>()
  {
    {
      put("xiao3-wei1-xiao3-wei1", new HashMap<String, Integer>()
      {
        {
          put("wordNcm-0", Integer.valueOf(1160));
          put("wordNcm-2", Integer.valueOf(1170));
          put("wordNcm-3", Integer.valueOf(1120));
        }
      });
      put("xiao3-v-xiao3-v", new HashMap<String, Integer>()
      {
        {
          put("wordNcm-3", Integer.valueOf(700));
        }
      });
    }
  };
}
