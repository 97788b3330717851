/*
 * Computes a file's MD5 digest by streaming the file in 1 KB blocks, and renders the digest as
 * uppercase hexadecimal with two characters per byte.
 */
package com.welrerio.ge.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5工具类
 */
public class MD5Util {

    // 数字字母升序的ASCII码
    private final static char[] HEXDIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * 返回参数字节对应的十六进制字符
     *
     * @param   bytes 字节数组
     * @return  String
     */
    public static String ByteToHex(byte[] bytes) {
	StringBuilder MD5 = new StringBuilder(bytes.length * 2);
	// Masking keeps sign extension out of the index: byte -1 is 0xFF, with high nibble 15 and low
	// nibble 15, giving "FF"; a 16-byte MD5 yields 32 characters.
	for (int i = 0; i < bytes.length; i++) {
	    // 取byte高四位求数组下标
	    MD5.append(HEXDIGITS[(bytes[i] & 0xf0) >>> 4]);
	    // 取byte低四位求数组下标
	    MD5.append(HEXDIGITS[bytes[i] & 0xf]);
	}
	return MD5.toString();
    }

    /**
     * 获取文件的MD5码
     *
     * @param   filePath 文件路径
     * @return  String 文件的MD5码，出错时为null
     */
    public static String GetFileMD5(String filePath) {
	String fileMD5 = null;
	InputStream in = null;
	try {
	    // 数据结构，用于存放文件数据
	    byte[] buffer = new byte[1024];
	    // 读取的文件流
	    in = new FileInputStream(filePath);
	    // 声明摘要对象
	    MessageDigest digist = MessageDigest.getInstance("MD5");
	    int len;
	    // 读取文件，填充buffer
	    while ((len = in.read(buffer)) > 0) {
		digist.update(buffer, 0, len);
	    }
	    // 返回MD5码
	    fileMD5 = ByteToHex(digist.digest());
	} catch (Exception e) {
	    // Any failure, such as a missing file, is printed and leaves the result null; the stream
	    // is closed either way.
	    e.printStackTrace();
	} finally {
	    // 关闭文件
	    try {
		if (in != null)
		    in.close();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	return fileMD5;
    }

}
