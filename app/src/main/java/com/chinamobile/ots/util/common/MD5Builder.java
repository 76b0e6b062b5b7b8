/*
 * Computes MD5 digests as lowercase hex strings from a file, a string, a StringBuffer or a
 * concatenated string array. Every text variant ends in getMD5(String), and every digest is
 * rendered by byteToHexStringSingle. It also holds a process-wide mutable auth key behind static
 * accessors. Failures are printed and surface as a null result instead of an exception.
 */
package com.chinamobile.ots.util.common;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 生成md5的工具类
 * 
 */
public class MD5Builder {
	private static MD5Builder instance = null;

	/** md5鉴权key */
	private static String MD5_AUTH_KEY = "YOUR_MD5_AUTH_KEY";

	public static String getMD5_AUTH_KEY() {
		return MD5_AUTH_KEY;
	}

	/**
	 * The key is a static field shared by every caller in the process, so a set here changes what
	 * getMD5_AUTH_KEY returns everywhere.
	 */
	public static void setMD5_AUTH_KEY(String mD5_AUTH_KEY) {
		MD5_AUTH_KEY = mD5_AUTH_KEY;
	}

	public static synchronized MD5Builder getInstance() {
		return instance == null ? new MD5Builder() : instance;
	}

	/**
	 * 获取文件的md5值
	 * 
	 * @param file
	 * @return
	 * @throws NoSuchAlgorithmException
	 */

	public static String getMD5(File file) throws NoSuchAlgorithmException {
		MessageDigest md;
		FileInputStream fis = null;
		String result = null;
		int byteLen = 2048;
		try {
			md = MessageDigest.getInstance("MD5");
			fis = new FileInputStream(file);
			byte[] m_file_byte = new byte[byteLen];
			int numRead;
			// Reads 2048-byte chunks until read returns -1 at end of file, feeding only the
			// numRead bytes actually filled so a short last chunk does not hash stale buffer
			// contents.
			while ((numRead = fis.read(m_file_byte)) >= 0) {
				md.update(m_file_byte, 0, numRead);
			}
			byte[] b = md.digest();

			result = byteToHexStringSingle(b);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				fis.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 根据StringBuffer的内容生成md5的字符串
	 * 
	 * @param value
	 * @return
	 * @throws NoSuchAlgorithmException
	 */
	public static String getMD5(StringBuffer value) throws NoSuchAlgorithmException {
		return getMD5(value.toString());
	}

	/**
	 * 针对字符串数组转换成md5的字符串
	 * 
	 * @param value
	 * @return
	 * @throws java.security.NoSuchAlgorithmException
	 */
	public static String getMD5(String value[]) throws NoSuchAlgorithmException {
		String devMeta = "";
		for (int i = 0; i < value.length; i++) {
			// Elements are joined with no separator, so {"ab","c"} and {"a","bc"} give the same
			// digest.
			devMeta = devMeta.concat(value[i]);
		}
		return getMD5(devMeta);
	}

	/**
	 * 根据字符串生成md5的字符串
	 * 
	 * @param value
	 * @return
	 * @throws java.security.NoSuchAlgorithmException
	 */
	public static String getMD5(String value) throws NoSuchAlgorithmException {

		MessageDigest md;
		String result = null;
		try {
			md = MessageDigest.getInstance("MD5");
			// A null input yields the empty string, not a digest, while an encoding or algorithm
			// failure yields null.
			if (value != null) {
				byte[] buffer = value.getBytes("UTF-8");
				md.update(buffer);
				byte[] b = md.digest();
				result = byteToHexStringSingle(b);
			} else {
				result = "";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * 转换byte到16进制
	 * 
	 * @param byteArray
	 * @return
	 */
	public static String byteToHexStringSingle(byte[] byteArray) {
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			// Masking with 0xFF turns the signed byte into 0..255. Values below 16 give one hex
			// digit and get a leading zero, so 0x0A becomes "0a" and a 16-byte digest always
			// yields 32 characters.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			} else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		return md5StrBuff.toString();
	}

	public static void main(String[] a) {
		try {

			File f = new File("c://remove.log");
			MD5Builder.getMD5(f);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
