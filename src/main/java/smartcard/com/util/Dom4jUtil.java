/*
 * Wraps dom4j for flat XML. It parses a reply string into a document whose root's direct children
 * are read by name, and it builds xmlMobile documents from parallel name and value arrays. Parsing
 * goes through a reader with external entities and external DTD loading switched off.
 */
package smartcard.com.util;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.StringReader;

/**
 * 生成dom4j对象
 */
public class Dom4jUtil {
	private Document document;
	private Element rootElement;

	public Dom4jUtil() {
	}

	/**
	 * 通过xml来构造Dom对象

	 * @throws DocumentException 
	 */
	public Dom4jUtil(String xml) throws DocumentException {
		// read throws DocumentException on malformed XML, so no instance is left half-built; the
		// no-argument constructor leaves both fields null.
		document = createReader().read(new StringReader(xml));
		rootElement = document.getRootElement();
	}

	private static SAXReader createReader() {
		SAXReader reader = new SAXReader();
		setFeature(reader, "http://xml.org/sax/features/external-general-entities", false);
		setFeature(reader, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeature(reader, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// Any external entity that still gets resolved reads as empty text, which covers parsers
		// that reject the features above; setFeature ignores that rejection.
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return reader;
	}

	private static void setFeature(SAXReader reader, String name, boolean value) {
		try {
			reader.setFeature(name, value);
		} catch (SAXException e) {
			// 解析器不支持该特性时，由实体解析器处理外部实体
		}
	}

	/**
	 * 构造一个根节点的xml

	 */
	public Document createAndReturnDocument(String[] keys, Object[] values) {
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("xmlMobile");
		// Null arrays or arrays of different length give only an empty xmlMobile root. A null
		// value becomes an empty element, and any other value its toString, so 3001 becomes
		// "3001".
		if ((keys != null) && (values != null) && (keys.length == values.length)) {
			for (int i = 0; i < keys.length; i++) {
				String key = keys[i];
				if (values[i] == null) {
					root.addElement(key).setText("");
				} else {
					String str = values[i].toString();
					root.addElement(key).setText(str);
				}
			}
		}
		return document; 
	}
	/**
	 * 返回一串XML字符串

	 */
	public String createDocument(String[] keys, Object[] values) {
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("xmlMobile");
		if ((keys != null) && (values != null) && (keys.length == values.length)) {
			for (int i = 0; i < keys.length; i++) {
				String key = keys[i];
				if (values[i] == null) {
					root.addElement(key).setText("");
				} else {
					String str = values[i].toString();
					root.addElement(key).setText(str);
				}
			}
		}
		return document.asXML();
	}

	/**
	 * 返回一个docuemnt

	 */
	public Document getDoc() {
		return document;
	}

	/**
	 * 根据Element名字返回该Element中的值

	 */
	public String getElementText(String element) {
		if (rootElement == null) {
			return "";
		}

		// Only direct children of the root are searched. With no root or no such child the method
		// returns "", never null.
		String value = rootElement.elementText(element);

		if (value == null) {
			return "";
		}
		return value;
	}

	/**
	 * 返回根结点

	 */
	public Element getRoot() {
		return rootElement;
	}

}
