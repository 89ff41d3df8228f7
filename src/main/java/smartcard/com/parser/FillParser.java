/*
 * Pulls unit elements out of a UTF-8 XML stream and returns them as Fill objects in document
 * order. Each Fill gets the text of its equipmentNo, eLocal and eState children. An input with no
 * unit elements gives an empty list.
 */
package smartcard.com.parser;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import smartcard.com.bean.Fill;

public class FillParser {

	public List<Fill> parse(InputStream is) throws Exception{
		List<Fill> fills = null;
		Fill fill = null;
		//创建xmlpullParser解析器
		XmlPullParser  parser = Xml.newPullParser();
		parser.setInput(is,"UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				fills = new ArrayList<Fill>();
				break;
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("unit")) {
					fill = new Fill();
				}else if (parser.getName().equals("equipmentNo")) {
					// next steps onto the child's text node so getText returns the element's
					// value; the child's end tag then comes up as an ordinary event and is
					// ignored.
					parser.next();
					fill.setEquipmentNo(parser.getText());
				}else if (parser.getName().equals("eLocal")) {
					parser.next();
					fill.seteLocal(parser.getText());
				}else if (parser.getName().equals("eState")) {
					parser.next();
					fill.seteState(parser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				// fill is non-null only between a unit start tag and its end tag, so the field
				// elements are expected inside a unit.
				if (parser.getName().equals("unit")) {
					fills.add(fill);
					fill = null;
				}
				break;
			}
			eventType = parser.next();
		}
		
		return fills;
	}

}
