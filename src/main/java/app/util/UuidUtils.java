/*
 * Maps model kinds to fixed UUIDs held in a static table, with key 0 as the fallback and key 1 for
 * type 1.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UuidUtils {
    private static Map<Integer, UUID> uuidMap = new HashMap<Integer, UUID>();

    static {
        // Defaults go in first so the branch below replaces keys 0 and 1 only when isQcomSolution
        // is true.
        uuidMap.put(0, UUID.fromString("68ab2d40-e860-11e3-95ef-0002a5d5c51b"));
        uuidMap.put(1, UUID.fromString("68ac2eb5-c2b3-3c20-8eba-0dce55ee9e47"));

        // Solution type 2 replaces the first two entries with its own UUIDs
        if (TormeVanUtils.isQcomSolution()) {
            uuidMap.put(0, UUID.fromString("00000000-0000-0000-0000-4d544b5f3031"));
            uuidMap.put(1, UUID.fromString("00000000-0000-0002-0000-4d544b5f3034"));
        }

        // Key 2 is used for fingerprint models
        uuidMap.put(2, UUID.fromString("ec9b1092-fcdd-37ed-bf8e-eb6e7ce43240"));
    }

    public static UUID getUuid(int type, boolean isfp) {
        // A fingerprint model wins over type; type 1 uses key 1 and any other type falls back to
        // key 0. For example, getUuid(1, true) gives key 2.
        UUID uuid = uuidMap.get(0);
        if (isfp) {
            uuid = uuidMap.get(2);
        } else if (type == 1) {
            uuid = uuidMap.get(1);
        }
        TormeVanLog.logDebug("UUIDUtils", "type " + type + ", isfp " + isfp + ", uuid " + uuid);
        return uuid;
    }

    public static Map getUuidMap() {
        // Returns the map itself, so changes made by callers alter what getUuid returns.
        return uuidMap;
    }
}
