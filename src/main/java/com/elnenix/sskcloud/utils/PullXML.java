/*
 * Pulls the text of every SSID element out of an XML string, ignoring all other tags, and returns
 * the values in document order.
 */
package com.elnenix.sskcloud.utils;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class PullXML {
	/*
	 * 解析xml中的SSID
	 */
	public static ArrayList<String> serverValidateParser(String xmlString) {
		ArrayList<String> information = null;

		ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
				xmlString.getBytes());

		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		try {
			parser.setInput(tInputStringStream, "UTF-8"); // 设置输入流 并指明编码方式

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The list is created only when START_DOCUMENT is seen, so if setInput throws
					// the method returns null; an exception later returns the values collected so
					// far.
					information = new ArrayList<String>();
					break;
				case XmlPullParser.START_TAG:
					if ("multistatus".equals(parser.getName())) {

					} else if ("response".equals(parser.getName())) {

					} else if ("SSID".equals(parser.getName())) {
						// Steps to the element's content; for an empty SSID element this lands on
						// END_TAG, where getText returns null, and that null is added.
						parser.next();
						information.add(parser.getText());
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return information;
	}
}
