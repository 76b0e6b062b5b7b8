/*
 * Turns a case-list XML string into a tree of SyncCaseBean objects. Each element named cases
 * becomes a top-level bean, and its child elements, of any tag, are walked recursively into sub
 * cases that take their name, id, url and type from attributes. Leaves end with a null sub case
 * list, which SyncCasesListPaser relies on to find downloadable cases. One DocumentBuilder is
 * created per parser and reused by every doParse call.
 */
package com.chinamobile.ots.saga.synccases.util;

import com.chinamobile.ots.saga.synccases.bean.SyncCaseBean;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 同步用例的解析器
 * 
 *
 */
public class SyncCaseXMLParser {

	/**
	 * DOM解析器
	 */
	private DocumentBuilder builder;

	/**
	 * Turns off external general and parameter entities before creating the builder; a failure to
	 * set them is printed and the builder is still created. If the builder itself cannot be made,
	 * the exception is printed and builder is left null.
	 */
	public SyncCaseXMLParser() {
		// 创建XML DOM解析工厂
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止加载外部实体
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		try {
			// 创建XML解析者
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析用例XML内容，生成RemoteCaseBean对象。会返回该远端用例库所有的用例占
	 * 
	 * @param xmlString,
	 *            客户端获取到的XML字符串
	 * @return 生成的用例Bean对象列表
	 * @throws SAXException
	 * @throws IOException
	 */
	public List<SyncCaseBean> doParse(String xmlString) throws SAXException, IOException {
		List<SyncCaseBean> cases = new ArrayList<SyncCaseBean>();

		// 获取XML文档树
		Document doc = builder.parse(new InputSource(new StringReader(xmlString)));

		// 获取所有cases元素
		NodeList list = doc.getElementsByTagName("cases");
		// getElementsByTagName matches cases elements at any depth in document order, so a cases
		// element nested inside another is returned here as its own top-level item as well as
		// appearing as a sub case.
		for (int i = 0; i < list.getLength(); i++) {
			// 返回第i项对应的Element或Null(List中的某一项数据对应Element)
			Element el = (Element) list.item(i);

			SyncCaseBean caseItem = new SyncCaseBean();
			caseItem.setName(el.getAttribute("name"));
			caseItem.setId(el.getAttribute("id"));
			caseItem.setUrl(el.getAttribute("url"));
			// getAttribute returns "" for a missing attribute, so an absent or empty type becomes
			// "0" at the top level.
			if (!el.getAttribute("type").equals("")) {
				caseItem.setType(el.getAttribute("type"));
			} else {
				caseItem.setType("0");
			}
			// Top-level parentName is empty, so the top element's own name never appears in its
			// descendants' paths.
			caseItem.setParentName("");
			parseSubCaseElement(el, caseItem, null);
			cases.add(caseItem);
		}

		return cases;
	}

	/**
	 * 解析用例XML内容，生成RemoteCaseBean对象
	 * 
	 * @param xmlString,客户端获取到的XML字符串
	 * @param targetCaseId
	 *            ，目标用例编号
	 * @return 生成的用例Bean对象列表
	 * @throws SAXException
	 * @throws IOException
	 */
	public List<SyncCaseBean> doParse(String xmlString, String targetCaseId) throws SAXException, IOException {
		// Builds the same tree as the one-argument doParse, forwarding targetCaseId into each
		// recursive step.
		List<SyncCaseBean> cases = new ArrayList<SyncCaseBean>();

		// 获取XML文档树
		Document doc = builder.parse(new InputSource(new StringReader(xmlString)));

		// 获取所有cases元素
		NodeList list = doc.getElementsByTagName("cases");
		for (int i = 0; i < list.getLength(); i++) {
			// 返回第i项对应的Element或Null
			Element el = (Element) list.item(i);

			SyncCaseBean caseItem = new SyncCaseBean();
			caseItem.setName(el.getAttribute("name"));
			caseItem.setId(el.getAttribute("id"));
			caseItem.setUrl(el.getAttribute("url"));
			if (!el.getAttribute("type").equals("")) {
				caseItem.setType(el.getAttribute("type"));
			} else {
				caseItem.setType("0");
			}
			caseItem.setParentName("");
			parseSubCaseElement(el, caseItem, targetCaseId);
			cases.add(caseItem);
		}

		return cases;
	}

	/**
	 * 解析元素
	 * 
	 * @param element
	 * @param caseItem
	 */
	private void parseSubCaseElement(Element element, SyncCaseBean caseItem, String targetCaseId) {
		ArrayList<Element> list = new ArrayList<Element>();
		NodeList childNodes = element.getChildNodes();

		for (int i = 0; i < childNodes.getLength(); i++) {
			// Only element children count; text and whitespace nodes between tags are skipped.
			if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) childNodes.item(i));
			}
		}

		if (list != null && list.size() > 0) {
			ArrayList<SyncCaseBean> subCaseList = new ArrayList<SyncCaseBean>();
			for (int i = 0; i < list.size(); i++) {
				Element e = list.get(i);
				SyncCaseBean subCaseItem = new SyncCaseBean();
				subCaseItem.setName(e.getAttribute("name"));
				subCaseItem.setId(e.getAttribute("id"));
				subCaseItem.setUrl(e.getAttribute("url"));
				if (!e.getAttribute("type").equals("")) {
					subCaseItem.setType(e.getAttribute("type"));
				} else {
					// A child without its own type inherits its parent's, so each node takes the
					// type of its nearest typed ancestor, ending at the top-level default of "0".
					subCaseItem.setType(caseItem.getType());
				}
				// Example with "/" as separator: a top case whose child Net holds child Ping gives
				// Net the parentName "/Net" and Ping "/Net/Ping".
				subCaseItem.setParentName(
						caseItem.getParentName() + File.separator + subCaseItem.getName());
				parseSubCaseElement(e, subCaseItem, targetCaseId);
				subCaseList.add(subCaseItem);
			}
			caseItem.setSubCase(subCaseList);
		} else {
			// A null sub case list marks a leaf.
			caseItem.setSubCase(null);

		}
	}
}
