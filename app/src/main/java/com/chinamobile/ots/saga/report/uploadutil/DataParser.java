/*
 * Reads small XML messages whose root holds flat child elements, using a builder that rejects
 * DOCTYPE declarations and leaves entities unexpanded. One method builds an MD5 code and a
 * backslash-separated target folder from the child texts and the current time; the other returns
 * the text of the first direct child with a given name.
 */
package com.chinamobile.ots.saga.report.uploadutil;

import com.chinamobile.ots.util.common.MD5Builder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class DataParser {
	private static DataParser instance = null;

	public static synchronized DataParser getInstance() {
		// Returns a new object whenever instance is null, and nothing assigns instance.
		return instance == null ? new DataParser() : instance;
	}

	private DataParser() {
	}

	/**
	 * 不处理文档类型声明和外部实体的解析器
	 */
	private static SAXBuilder createSafeBuilder() {
		SAXBuilder sax = new SAXBuilder();
		sax.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		sax.setExpandEntities(false);
		return sax;
	}

	/**
	 * Returns [md5, folder], or null if MD5 is unavailable. For children "X" and "Y" with the
	 * clock at 1000 ms, the folder is c:\OTS\X\Y\1000\ and the MD5 covers auth key + "X" + "Y" +
	 * "1000".
	 */
	public String[] parseXMLContent(String Contents) {
		String[] result=new String[2];
		StringBuffer sb = new StringBuffer();
		sb.append(MD5Builder.getMD5_AUTH_KEY());
		String s = Contents.trim();
		ByteArrayInputStream IOVar = null;
		try {
			IOVar = new ByteArrayInputStream(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		System.out.println(s);
		SAXBuilder sax = createSafeBuilder();
		// 保证没解析的情况同样获取到目录名
		String dstAddress = "c:\\OTS\\";
		try {
			Document doc = sax.build(IOVar);
			Element root = doc.getRootElement();
			List<Element> list = root.getChildren();
			for (Element el : list) {
				dstAddress += el.getText().trim() + "\\";
				sb.append(el.getText().trim());
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		String uploadDate = Long.toString((new Date().getTime()));
		dstAddress += uploadDate.trim() + "\\";
		sb.append(uploadDate.trim());

		String updateCode="";
		try {
			updateCode = MD5Builder.getMD5(sb);
			result[0]=updateCode;
			result[1]=dstAddress;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			result=null;
		}
		return result;
	}
	
	/**
	 * Only direct children of the root are compared, by trimmed name. It returns "" when none
	 * matches or when parsing fails.
	 */
	public String parseXMLContent(String Contents,String key) {
		String s = Contents.trim();
		ByteArrayInputStream IOVar = null;
		try {
			IOVar = new ByteArrayInputStream(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		SAXBuilder sax = createSafeBuilder();
		try {
			Document doc = sax.build(IOVar);
			Element root = doc.getRootElement();
			List<Element> list = root.getChildren();
			for (Element el : list) {
				if(el.getName().trim().equals(key))
					return el.getText().trim();
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
}
