/*
 * Static helpers turn numbers and text into display strings: doubles formatted in the default
 * locale without grouping or trailing fractional zeros, thousands commas for digit strings, and
 * names cut before a parenthesis.
 */
package com.ixvalix.data.utils;

import java.text.NumberFormat;

public class StringUtils {
  /**
   * 格式化double，保留digits位小数,除掉小数点后的0
   */
  public static String double2String(double num, int maxFractionDigits) {
    NumberFormat numberFormat = NumberFormat.getNumberInstance();
    numberFormat.setMaximumFractionDigits(maxFractionDigits);
    numberFormat.setGroupingUsed(false);
    String result = numberFormat.format(num);

    // Scanning leftward for the last non-zero digit turns "2.50" into "2.5"; an all-zero fraction
    // leaves only the integer part.
    if (result.contains(".")) {
      String intResult = result.split("\\.")[0];
      String digitResult = result.split("\\.")[1];

      int length = digitResult.length();
      while (length > 0) {
        String temp = digitResult.substring(
            length - 1, length);
        if (!temp.equals("0")) {
          return intResult + "." + digitResult.substring(0, length);
        }
        length--;
      }
      return intResult;
    }
    return result;
  }

  /**
   * 格式化double，保留digits位小数,除掉小数点后的0
   */
  public static String double2String(Double num, int digits, String defaultValue) {
    if (num == null) {
      return defaultValue;
    } else {
      return double2String(num.doubleValue(), digits);
    }
  }

  /**
   * 千分位格式化
   */
  public static String formatText(String str, int maxLength) {
    StringBuffer sbStr = new StringBuffer(str);
    try {
      if (sbStr.length() >= 3) {
        // Each comma lengthens the buffer, so the bound is recomputed and slots step by four from
        // the end: "1234567" gets commas at 4, then 1, giving "1,234,567".
        for (int i = 0; i < (sbStr.length() - 3) / 4 + 1; i++) {
          int commaIndex = sbStr.length() - (3 + i * 4);
          // Commas go only at indexes below maxLength, never at index 0 nor after a minus sign.
          if (commaIndex < maxLength) {
            if (commaIndex != 0 && sbStr.charAt(commaIndex - 1) != '-') {
              sbStr.insert(commaIndex, ",");
            }
          }
        }
      }
    } catch (Exception ex) {
    }
    return sbStr.toString();
  }

  public static String formatName(String name) {
    // Only a parenthesis after the first character cuts: "Foo(bar)" gives "Foo", while "(bar)" is
    // returned whole.
    if (name.indexOf("(") > 0) {
      return name.substring(0, name.indexOf("("));
    } else {
      return name;
    }
  }
}
