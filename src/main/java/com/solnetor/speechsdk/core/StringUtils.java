/*
 * Null-tolerant string helpers: isEmpty treats null as empty, and parseIntOrZero returns 0 for
 * null or for text Integer.parseInt rejects, such as "12a".
 */
package com.solnetor.speechsdk.core;

public class StringUtils
{
  public static boolean isEmpty(String text)
  {
    return (text == null) || (text.length() == 0);
  }

  public static int parseIntOrZero(String text) {
    if (text == null)
      return 0;
    int value;
    try {
      value = Integer.parseInt(text);
    }
    catch (NumberFormatException e)
    {
      value = 0;
    }
    return value;
  }
}
