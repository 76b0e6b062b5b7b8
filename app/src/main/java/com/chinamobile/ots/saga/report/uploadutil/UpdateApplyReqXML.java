/*
 * Serialises seven device and request fields into a compact UploadApplyRequest XML string, one
 * child element per field, in a fixed order.
 */
package com.chinamobile.ots.saga.report.uploadutil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class UpdateApplyReqXML {
	/**
	 * 构建uploadApplyRequest xml
	 * 
	 * @param DevMeta
	 * @return
	 */
	public static String BuildXML(String[] DevMeta) {
		// DevMeta needs at least seven entries: 0 TestMode, 1 DevType, 2 DevModel, 3 MAC, 4 IMEI,
		// 5 APPID, 6 CODE. A shorter array throws ArrayIndexOutOfBoundsException.
		Element root = new Element("UploadApplyRequest");
		Document Doc = new Document(root);

		Element el_testMode = new Element("TestMode");
		el_testMode.addContent(DevMeta[0]);
		root.addContent(el_testMode);

		Element el_devType = new Element("DevType");
		el_devType.addContent(DevMeta[1]);
		root.addContent(el_devType);

		Element el_devModel = new Element("DevModel");
		el_devModel.addContent(DevMeta[2]);
		root.addContent(el_devModel);

		Element el_devMAC = new Element("MAC");
		el_devMAC.addContent(DevMeta[3]);
		root.addContent(el_devMAC);

		Element el_devIMEI = new Element("IMEI");
		el_devIMEI.addContent(DevMeta[4]);
		root.addContent(el_devIMEI);

		Element el_appid = new Element("APPID");
		el_appid.addContent(DevMeta[5]);
		root.addContent(el_appid);

		Element el_code = new Element("CODE");
		el_code.addContent(DevMeta[6]);
		root.addContent(el_code);


		XMLOutputter XMLOut = new XMLOutputter(FormatXML());
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			XMLOut.output(Doc, bo);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Converts the bytes with the platform's default charset.
		return bo.toString();
	}

	public static Format FormatXML() {
		Format format = Format.getCompactFormat();
		// The encoding set here is the one named in the XML declaration the outputter writes.
		format.setEncoding("utf-8");
		// 设置 XMLOutputter 的新行缩进。
		format.setIndent(" ");
		return format;
	}
}
