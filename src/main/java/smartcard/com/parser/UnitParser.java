/*
 * Pulls unit elements out of a UTF-8 XML stream and returns them as Unit objects in document
 * order. Each Unit is filled from the text of its name, address and openTime children; other
 * elements are skipped.
 */
package smartcard.com.parser;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import smartcard.com.bean.Unit;

public class UnitParser {

	public List<Unit> parse(InputStream is)throws Exception{
		List<Unit> units = null;
		Unit unit = null;
		//创建xmlpullParser解析器
		XmlPullParser  parser = Xml.newPullParser();
		parser.setInput(is,"UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// Created on start-document, so a file without unit elements yields an empty list.
				units = new ArrayList<Unit>();
				break;
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("unit")) {
					unit = new Unit();
				}else if (parser.getName().equals("name")) {
					// Moves onto the text node so getText returns the value of name.
					parser.next();
					unit.setName(parser.getText());
				}else if (parser.getName().equals("address")) {
					parser.next();
					unit.setAddress(parser.getText());
				}else if (parser.getName().equals("openTime")) {
					parser.next();
					unit.setOpenTime(parser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				// The unit is added only at its end tag, after all its children have been read.
				if (parser.getName().equals("unit")) {
					units.add(unit);
					unit = null;
				}
				break;
			}
			eventType = parser.next();
		}
		return units;
	}

}
