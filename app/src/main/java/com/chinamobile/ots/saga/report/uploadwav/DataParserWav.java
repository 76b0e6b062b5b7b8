/*
 * Parses an XML reply string with JDOM and pulls values from its root element. parseXMLContent
 * returns the root's Status attribute together with the text of a named direct child, and
 * parseXMLContentKey returns only that child text. Both methods trim the input, encode it as UTF-8
 * and build a SAXBuilder whose entity resolver answers every external entity with empty input.
 * They then scan only the root's direct children. Parse and I/O errors are printed, and the partly
 * filled result is returned instead of being thrown.
 */
package com.chinamobile.ots.saga.report.uploadwav;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 对XML内容进行解析。
 *
 */
public class DataParserWav {

	/**
	 * 实例
	 */
	private static DataParserWav instance = null;
	
	/**
	 * 获取实例
	 * @return 实例
	 */
	public static synchronized DataParserWav getInstance() {
		if(instance == null) {
			return new DataParserWav();
		} else {
			return instance;
		}
	}

	/**
	 * 解析xml
	 * @param content
	 * @param key
	 * @return
	 */
	public String[] parseXMLContent(String content, String key) {
		String[] strTemp = null;
		// Slot 0 receives the Status attribute and slot 1 the matching child text; either slot
		// stays null if the attribute or child is missing or the parse fails.
		strTemp = new String[2];
		content = content.trim();
		ByteArrayInputStream io = null;
		try {
			io = new ByteArrayInputStream(content.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		SAXBuilder saxBuilder = new SAXBuilder();
		// 不加载外部实体
		saxBuilder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// An empty source makes any DOCTYPE or external entity reference resolve to
				// nothing, so no outside file or URL is read while parsing.
				return new InputSource(new StringReader(""));
			}
		});
		try {
			Document doc = saxBuilder.build(io);
			// 得到根节点
			Element rootElement = doc.getRootElement();
			// 获得Status属性
			strTemp[0] = rootElement.getAttributeValue("Status");
			// 获得所有子节点
			List<Element> list = rootElement.getChildren();
			for (Element element : list) {
				// Names are compared exactly after trimming, and only direct children of the root
				// are checked; if several children share the key, the last one wins because the
				// loop keeps overwriting.
				if (element.getName().trim().equals(key)) {
					strTemp[1] = element.getText().trim();
				}
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strTemp;
	}

	/**
	 * 解析xml
	 * @param content
	 * @param key
	 * @return
	 */
	public String parseXMLContentKey(String content, String key) {
		// Starting from an empty string means callers get "" rather than null when no child
		// matches or parsing fails.
		String str = "";
		content = content.trim();
		ByteArrayInputStream io = null;
		try {
			io = new ByteArrayInputStream(content.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		SAXBuilder saxBuilder = new SAXBuilder();
		// 不加载外部实体
		saxBuilder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		try {
			Document doc = saxBuilder.build(io);
			// 得到根节点
			Element rootElement = doc.getRootElement();
			// 获得所有子节点
			List<Element> list = rootElement.getChildren();
			for (Element element : list) {
				if (element.getName().trim().equals(key)) {
					str = element.getText().trim();
				}
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}
}
