/*
 * Reads byte ranges of resources described by the inherited groups array. It opens one
 * ResourceReader2 per group on first read and caches it in a parallel array. loadGroups sizes that
 * array to groups, so it must run before readResource; close closes every opened reader and drops
 * the array before the superclass close.
 */
package com.solnetor.speechsdk.core;

import java.io.IOException;

public class ResourceReader extends FoResource {
    public ResourceReader2[] resources = null;

    @Override
    public void close() {
        if (resources != null) {
            for (ResourceReader2 resource : resources) {
                if (resource != null) {
                    resource.close();
                }
            }
            resources = null;
        }
        super.close();
    }

    @Override
    public int loadGroups() {
        resources = new ResourceReader2[groups.length];
        return 0;
    }

    @Override
    public int setResInfo(String resInfo) {
        // Any nonzero result from the superclass becomes code 22002; success stays 0.
        if (super.setResInfo(resInfo) != 0) {
            return 22002;
        } else {
            return 0;
        }
    }

    public int getResourceCount() {
        return groups.length;
    }

    public byte[] readResource(int id) {
        if (id < 0 || groups.length <= id) {
            // Out-of-range ids raise an IOException unchecked through sneakyThrow, so the method
            // needs no throws clause.
            throw sneakyThrow(new IOException("readRes | id: " + id));
        }
        ResGroup resGroup = groups[id];
        if (resources[id] == null) {
            resources[id] = new ResourceReader2(null,
                    258, resGroup.path, null);
        }
        return resources[id].readRes((int) resGroup.offset, (int) resGroup.size);
    }

    // 抛出受检异常而不在方法签名中声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
