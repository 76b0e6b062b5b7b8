/*
 * Serializes seven upload-application fields into an UploadApplyRequest XML document and returns
 * it as text. BuildXML reads strParameter by position, so callers must pass this exact order: test
 * mode, device type, device model, SN, app id, code and audio sample id. FormatXML supplies the
 * output format, with UTF-8 declared and one space of indentation.
 */
package com.chinamobile.ots.saga.report.uploadwav;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * 为文件上传生成XML请求响应信息。
 *
 */
public class UpdateApplyReqXMLWav {

	/**
	 * 构建xml响应信息
	 * @param strParameter
	 * @return
	 */
	public static String BuildXML(String[] strParameter) {
		// 构建根节点
		Element eleRoot = new Element("UploadApplyRequest");
		// 将根节点添加到文档中，创建文档时，必须要有root节点
		Document doc = new Document(eleRoot);
		// 测试模式
		Element elementTestMode = new Element("TestMode");
		// Indices 0 to 6 are all read, so an array shorter than seven entries throws
		// ArrayIndexOutOfBoundsException before any output is produced.
		elementTestMode.addContent(strParameter[0]);
		eleRoot.addContent(elementTestMode);
		// 设备类型
		Element elementDevType = new Element("DevType");
		elementDevType.addContent(strParameter[1]);
		eleRoot.addContent(elementDevType);
		// 设备型号
		Element elementDevModel = new Element("DevModel");
		elementDevModel.addContent(strParameter[2]);
		eleRoot.addContent(elementDevModel);
		// 设备IMEI
		Element elementDevMAC = new Element("SN");
		elementDevMAC.addContent(strParameter[3]);
		eleRoot.addContent(elementDevMAC);
		// appid
		Element elementDevIMEI = new Element("AppId");
		elementDevIMEI.addContent(strParameter[4]);
		eleRoot.addContent(elementDevIMEI);
		// CODE
		Element elementDevCITY = new Element("CODE");
		elementDevCITY.addContent(strParameter[5]);
		eleRoot.addContent(elementDevCITY);
		//ID
		Element elementaudioid = new Element("AUDIOSAMPLEID");
		elementaudioid.addContent(strParameter[6]);
		eleRoot.addContent(elementaudioid);

		XMLOutputter XMLOut = new XMLOutputter(FormatXML());
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			XMLOut.output(doc, bo);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bo.toString();
	}

	/**
	 * 设置编码
	 * @return
	 */
	public static Format FormatXML() {
		// The compact format trims whitespace in text, and the indent string makes the outputter
		// still put each element on its own line.
		Format format = Format.getCompactFormat();
		format.setEncoding("utf-8");
		format.setIndent(" ");
		return format;
	}

}
