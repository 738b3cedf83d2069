/*
 * Decodes a status block from the detection engine into six int fields, taking one field for each
 * 4-byte word in the order version, state, processed length and the three durations. Words past
 * the sixth and any trailing bytes that don't fill a word are ignored. Fields the array is too
 * short to reach stay 0. A null array throws a NullPointerException when its length is read.
 */
package app.voice;

import app.util.TormeVanLog;
import sva.ByteUtil;

import java.util.Arrays;

public class DetectEngineInfo {
    private int version;
    private int detection_state;
    // 第几个sample
    private int processed_length;
    // 总过execute耗时
    private int total_process_duration;
    // 总capi process execute耗时
    private int total_capi_process_duration;
    // 总capi process get paramater 耗时
    private int total_capi_get_param_duration;

    /**
     * The whole raw array is logged before parsing, so a long block produces a long debug line.
     */
    public DetectEngineInfo(byte[] info) {
        int size = info.length;
        TormeVanLog.logDebug("DetectEngineInfo","DetectEngineInfo len:" + size + ", info:" + Arrays.toString(info));
        int offset = 0;
        // 四个字节为一个数据
        for (int i = 0; i < size / 4; i++) {
            // The byte order of each word depends on ByteUtil.bytesToInt, which reads the 4 bytes
            // that start at offset.
            int t = ByteUtil.bytesToInt(info, offset);
            switch (i) {
                case 0:
                    version = t;
                    break;
                case 1:
                    detection_state = t;
                    break;
                case 2:
                    processed_length = t;
                    break;
                case 3:
                    total_process_duration = t;
                    break;
                case 4:
                    total_capi_process_duration = t;
                    break;
                case 5:
                    total_capi_get_param_duration = t;
                    break;
                default:
                    break;
            }
            offset += 4;
        }
    }

    @Override
    public String toString() {
        return "DetectEngineInfo{" +
                "version=" + version +
                ", detection_state=" + detection_state +
                ", processed_length=" + processed_length +
                ", total_process_duration=" + total_process_duration +
                ", total_capi_process_duration=" + total_capi_process_duration +
                ", total_capi_get_param_duration=" + total_capi_get_param_duration +
                '}';
    }
}
