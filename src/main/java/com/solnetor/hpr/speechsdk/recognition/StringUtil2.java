/*
 * Null-tolerant string helpers: an emptiness test, and an int parse that returns 0 for null or
 * unparseable input, for example "12a" gives 0.
 */
package com.solnetor.hpr.speechsdk.recognition;

public class StringUtil2
{
    public static boolean isEmpty(String paramString)
    {
        return (paramString == null) || (paramString.length() == 0);
    }
    
    public static int parseIntSafe(String s)
    {
        if (s == null) {
            return 0;
        }
        int i = 0;
        try {
            i = Integer.parseInt(s);
        }
        catch (NumberFormatException e) {
        }
        return i;
    }
}
