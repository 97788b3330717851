/*
 * Formats byte counts as short strings with 1024-based units: compuKOrM gives a size in K or M,
 * and getDownloadSpeed gives a rate in B/S, K/S or M/S.
 */
package com.welrerio.ge.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

//计算文件流量
public class ComputationalUtil {
 // 计算K_M
 public static String compuKOrM(double len) {
  String temp = "";
  // Input of zero or below returns ""; 1536 gives "1.5K", and 3145728 gives k = 3072, then m = 3
  // and "3.00M".
  if (len > 0) {
   DecimalFormat df = new DecimalFormat("#.0");
   double k = len / 1024;
   if (k > 1024) {
    DecimalFormat df2 = new DecimalFormat("#.00");
    double m = k / 1024;
    temp = df2.format(new BigDecimal(m)) + "M";
   } else {
    temp = df.format(new BigDecimal(k)) + "K";
   }
  }
  return temp;
 }

 public static String getDownloadSpeed(long length) {
  String downLoadSpeed;

  // Exactly 1048576 drops to the K/S branch as 1024 K/S, and 1536 becomes 1 K/S by integer
  // division.
  if (length > 1024L * 1024L) {
   double f = length * 1.0 / 1024.0 / 1024.0;
   DecimalFormat nf = new DecimalFormat("#####0.00");
   downLoadSpeed = nf.format(f) + " M/S";
  } else {
   if (length > 1024) {
    length /= 1024;
    downLoadSpeed = length + " K/S";
   } else {
    if (length > 0) {
     downLoadSpeed = length + " B/S";
    } else {
     downLoadSpeed = "<1 bit/s";
    }
   }
  }

  return downLoadSpeed;
 }
}
