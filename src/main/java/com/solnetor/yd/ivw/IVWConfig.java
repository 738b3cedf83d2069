/*
 * Collects wake-word constants: asset file names for enrolling and verifying, semicolon-separated
 * cm sequences for each wake word, and values re-exported from WakeWordIds. Interface fields are
 * implicitly public static final. WAKE_HIGH_SUB_CMS is null, so readers must check it before use.
 */
package com.solnetor.yd.ivw;

import com.solnetor.speechsdk.core.WakeWordIds;

import java.util.Map;

public interface IVWConfig {
    /* ASSETS    ----------------------------------------------------------------------------------------------- */

    /* XVXV唤醒资源配置 */
    String ASSET_IVW_XVXV_VERIFY = "vivo_xvxv_wakeup_20220422_606.jet";
    /**
     * Enroll and verify name the same asset, so one file serves both steps; the same holds for the
     * second wake word below.
     */
    String ASSET_IVW_XVXV_ENROLL = "vivo_xvxv_wakeup_20220422_606.jet";

    /* HIJOVI唤醒资源配置 */
    String ASSET_IVW_HIJOVI_VERIFY = "vivo_jovi_wakeup_20220325_606.jet";
    String ASSET_IVW_HIJOVI_ENROLL = "vivo_jovi_wakeup_20220325_606.jet";


    /* CMS    ----------------------------------------------------------------------------------------------- */

    /* HIJOVI低级唤醒的cm序列值 */
    String WAKE_LOW_CM_IVW_HIJOVI = WakeWordIds.DEFAULT_WAKE_WORD_PARAMS;
    /* XVXV低级唤醒的cm序列值 */
    String WAKE_LOW_CM_IVW_XVXV = WakeWordIds.DEFAULT_WAKE_WORD;

    /**
     * Assigns the reference, so this is the same map object as WakeWordIds.WAKE_WORD_IDS, and
     * changes to one show in the other.
     */
    Map<String, Integer> WAKE_HIGH_CMS = WakeWordIds.WAKE_WORD_IDS;


    /* 后处理的使用的cm序列 -----------------------------------------------------------------------------------*/

    /* IVW注册使用的cm序列 */
    String WAKE_CM_IVW_HIJOVI_ENROLL = "1537;1540;1438;1460";
    /* IVW验证使用的cm序列 */
    String WAKE_CM_IVW_HIJOVI_VERIFY = "1537;1540;1438;1460";

    /* IVW注册使用的cm序列 */
    String WAKE_CM_IVW_XVXV_ENROLL = "1338;1319";
    /* IVW验证使用的cm序列 */
    String WAKE_CM_IVW_XVXV_VERIFY = "1338;1319";

    /* 高级唤醒子cm配置，当前为空 */
    Map<String, Map<String, Integer>> WAKE_HIGH_SUB_CMS = null;

}
