/*
 * Holds constants for a voiceprint component; all of them are implicitly public static final, and
 * no methods are declared. They include threshold maps aliased from KeywordThresholds, two asset
 * file names, an INI-style engine configuration text and two confidence values kept as strings.
 */
package com.solnetor.yd.vpr;

import com.solnetor.speechsdk.core.KeywordThresholds;

import java.util.Map;

public interface VPRConfig {


    /**
     * Kept as a string. It equals the wivpr_param_nMlpCalcFrame value in vprCfg, but the two are
     * separate literals, so both must be edited together.
     */
    String vprFrame = "100";
    /**
     * Refers to the same Map object as KeywordThresholds.xvxvThresholds, not a copy, so a change
     * made through either name is seen through both.
     */
    Map<String, Float> VPR_CM_ON_INTERRUPT_MAP = KeywordThresholds.xvxvThresholds;

    /**
     * Aliases of KeywordThresholds sets B and C, one a normal self-adapt map and one a low one.
     */
    Map<String, Float> VPR_SELF_ADAPT_CM_MAP = KeywordThresholds.thresholdsSetB;
    Map<String, Float> VPR_SELF_ADAPT_LOW_CM_MAP = KeywordThresholds.thresholdsSetC;


    /**
     * Bare file names with no directory part.
     */
    String ASSET_VPR_XVXV = "vivo_xvxv_vpr_20221115.jet";

    String ASSET_VPR_HIJOVI = "vivo_hijovi_vpr_20221115.jet";

    /**
     * Six INI-style sections ([ivpr], [log], [fea], [vad], [res], [vpr]) in one literal. Lines
     * starting with # are Chinese notes giving each key's meaning and default, and keys left empty
     * after = carry no value. Per those notes, mode 0 uses voiceprint only and 1 uses only age and
     * gender, wlog_loglevel 4 writes no log file, and register_ivector_way 1 means dynamic
     * registration with at most 3 ivectors. The submean model is a relative path. The text ends
     * without a newline.
     */
    String vprCfg = "[ivpr]\n" +
            "#音频采样率，默认16000\n" +
            "wivpr_param_sampleRate =\n" +
            "#是否打开debug选项，默认为false\n" +
            "wivpr_param_bDebugOn   =\n" +
            "#是否使用vad，默认为false\n" +
            "wivpr_param_bVadOn = \n" +
            "#引擎功能模式, 0-只使用声纹(Vid/Age/Gender)，1-只使用年龄性别（Age/Gender），默认为 0\n" +
            "wivpr_param_mode = 0\n" +
            "#设置是否打印引擎解码音频的md5，默认为false\n" +
            "wivpr_param_bMd5On =\n" +
            "#设置比较功能，主要用于各平台一致性对比分析，默认为false\n" +
            "wivpr_param_bCompare = \n" +
            "wivpr_param_nMlpCalcFrame = 100\n" +
            "wivpr_param_scoreNorm_k = 0.0\n" +
            "wivpr_param_scoreNorm_b = 0.0\n" +
            "\n" +
            "wivpr_param_use_aqe = 0\n" +
            "wivpr_param_use_submean = 0\n" +
            "\n" +
            "[log]\n" +
            "#设置日志等级，0=INFO, 1=WARNING, 2=ERROR, 3=FATAL,默认为 4，不生成日志\n" +
            "wlog_loglevel = 4\n" +
            "#设置日志打印文件，默认\"./log/ivw.log\"\n" +
            "wlog_logfile = \n" +
            "#设置日志是否打印到控制台，true为打印到控制台（打印的log级别同wlog_loglevel），默认为false\n" +
            "wlog_alsologtostderr = true\n" +
            "#设置日志自动打印到控制台的级别，0=INFO, 1=WARNING, 2=ERROR, 3=FATAL, 4=NUM_SEVERITIES, 默认为 4=NUM_SEVERITIES（相当于wlog_alsologtostderr==true && wlog_loglevel） \n" +
            "wlog_stderrthreshold = 0\n" +
            "#设置日志缓存时长（单位秒），默认为 2\n" +
            "wlog_logbufsecs = \n" +
            "#设置日志最大文件数目，默认为 10\n" +
            "wlog_logcount = 2\n" +
            "#设置日志文件大小（单位MB），默认 2\n" +
            "wlog_logmaxsize = 2\n" +
            "[fea]\n" +
            "#静态特征是否带pitch，默认为false\n" +
            "wfea_param_isPitch = \n" +
            "#设置前端特征类型, 1 = fb40，2 = fb64, 默认为2\n" +
            "wfea_param_feaType = 2\n" +
            "#设置是否使用迭代cmn策略，false，使用全局cmn, 默认为true\n" +
            "wfea_param_isCMNRecursion =\n" +
            "#设置是否使用NoCMN策略，默认为true。\n" +
            "wfea_param_isNoCMN = \n" +
            "#设置是否使用PCEN特征，默认为false\n" +
            "wfea_param_isPCEN = \n" +
            "#是否打印40维fb特征，默认为false\n" +
            "wfea_param_isDumpFtr = \n" +
            "wfea_param_bStoreHistory = true\n" +
            "[vad]\n" +
            "#是否打开调试模式,默认为false\n" +
            "wvad_param_isDebugOn=\n" +
            "#vad 后静音长度,默认30帧\n" +
            "wvad_param_nEndGap  =\n" +
            "#vad 的能量门限，默认为10\n" +
            "wvad_param_nEnergyThreshold =\n" +
            "#vad 输出dump成pcm 文件，默认false\n" +
            "wvad_param_isLogVadFileOut =\n" +
            "[res]\n" +
            "#是否计算资源md5，默认为true\n" +
            "wres_param_is_calc_md5 = \n" +
            "#设置中文唤醒词输出形式是否为拼音，默认false\n" +
            "wres_param_normal_alphabetic = true\n" +
            "#设置唤醒词输入是否为中文，默认为true\n" +
            "wres_param_input_chinese =\n" +
            "#设置声纹注册形式0静态，1动态，默认0\n" +
            "wres_param_register_ivector_way = 1\n" +
            "#声纹注册支持的最多ivector条数\n" +
            "wres_param_register_ivector_maxnum = 3\n" +
            "wres_param_register_ivector_maxnum_dynamic = 2\n" +
            "#声纹相似度阈值\n" +
            "wres_param_bRegisterThreshold = 0.0\n" +
            "[vpr]\n" +
            "#设置是否log PLDA特征，进行效果对比 \n" +
            "wvpr_param_bLogFea = \n" +
            "#设置声纹计算是否使用PLDA的方式，默认为false\n" +
            "wvpr_param_plda = false\n" +
            "#设置PLP特征计算是否使用CMN方式，默认为false\n" +
            "wvpr_param_cmn = true\n" +
            "#设置声纹计算是否使用cnn-vector\n" +
            "wvpr_param_nIvectorType = 1\n" +
            "#设置声纹计算的线程数,默认为1\n" +
            "wvpr_param_nCalThread = \n" +
            "#wvpr_param_nTest = \n" +
            "wvpr_param_submean_model  = ./res_xvxv_3_7/meanvec_ivpr_20230626_new_model1.bin\n" +
            "wvpr_param_buzhen_frame = 0";


    /**
     * Decimal strings that a caller must parse, e.g. Float.parseFloat("0.3") gives 0.3f.
     */
    String VPR_CM_HIJOVI = "0.3";
    String VPR_CM_XVXV = "0.48";


}
