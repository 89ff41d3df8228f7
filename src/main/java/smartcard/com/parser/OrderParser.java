/*
 * Pulls order elements out of a UTF-8 XML stream and returns them as Order objects in document
 * order. Each Order is filled from the text of its nine recognised child elements, and other
 * elements are passed over.
 */
package smartcard.com.parser;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import smartcard.com.bean.Order;

public class OrderParser {

	public List<Order> parse(InputStream is) throws Exception{
		List<Order> orders = null;
		Order order = null;
		//创建xmlpullParser解析器
		XmlPullParser  parser = Xml.newPullParser();
		parser.setInput(is,"UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			// The list exists from the start-document event, so input without order elements
			// returns an empty list rather than null.
			case XmlPullParser.START_DOCUMENT:
				orders = new ArrayList<Order>();
				break;
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("order")) {
					order = new Order();
				}else if (parser.getName().equals("orderNo")) {
					// next moves onto the text node so getText returns the value; the child's end
					// tag then arrives as a normal event and is ignored.
					parser.next();
					order.setOrderNo(parser.getText());
				}else if (parser.getName().equals("orderMoney")) {
					parser.next();
					order.setOrderMoney(parser.getText());
				}else if (parser.getName().equals("poundage")) {
					parser.next();
					order.setPoundage(parser.getText());
				}else if (parser.getName().equals("cardNo")) {
					parser.next();
					order.setCardNo(parser.getText());
				}else if (parser.getName().equals("orderTime")) {
					parser.next();
					order.setOrderTime(parser.getText());
				}else if (parser.getName().equals("payTime")) {
					parser.next();
					order.setPayTime(parser.getText());
				}else if (parser.getName().equals("finishTime")) {
					parser.next();
					order.setFinishTime(parser.getText());
				}else if (parser.getName().equals("orderType")) {
					parser.next();
					order.setOrderType(parser.getText());
				}else if (parser.getName().equals("oType")) {
					parser.next();
					order.setoType(parser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				// Only an order end tag stores the current object. order is null outside an order
				// element, so the child tags are expected inside one.
				if (parser.getName().equals("order")) {
					orders.add(order);
					order = null;
				}
				break;
			}
			eventType = parser.next();
		}
		return orders;
	}

}
