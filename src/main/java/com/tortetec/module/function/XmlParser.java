/*
 * Turns an XML stream into a ParseResult with SAX, in two shapes. parse fills one result from the
 * Cmd, Status, Value, String, SN and MacAddr tags inside a Function element. parseData gathers
 * each ALLFile element into a FileItem and attaches the list to the result made at LIST. Both
 * entry points build a namespace-aware factory, try to switch off external entities, parse the
 * whole stream with a new handler and then read that handler's result. A thrown exception is
 * printed and yields null, as does a document with no Function or LIST element.
 */
package com.tortetec.module.function;

import com.tortetec.util.FileItem;
import com.tortetec.util.ParseResult;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser {
	/**
	 * Nothing is shared between calls: each one gets its own factory, parser and handler.
	 */
	public static ParseResult parse(InputStream is) {
		ParseResult cl = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Factory settings only reach parsers created after them, so this must come before
			// newSAXParser.
			disableExternalEntities(factory);
			SAXParser parser = factory.newSAXParser();
			PersonHandler handler = new PersonHandler();
			parser.parse(is, handler);
			cl = handler.getPersons();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cl;
	}

	public static ParseResult parseData(InputStream is) {
		ParseResult cl = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			disableExternalEntities(factory);
			SAXParser parser = factory.newSAXParser();
			PersonDataHandler handler = new PersonDataHandler();
			parser.parse(is, handler);
			cl = handler.getPersons();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cl;
	}

	/*
	 * 关闭外部实体解析; 解析器不支持时照常解析
	 */
	private static void disableExternalEntities(SAXParserFactory factory) {
		// The handlers match localName, which SAX fills only with namespaces on, as Android's parser has them.
		factory.setNamespaceAware(true);
		// If the parser rejects the first feature, the second is not tried. Either way the
		// exception is dropped and parsing goes on with the parser's default entity handling.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// 解析器不支持这些特性
		}
	}

	private static class PersonHandler extends DefaultHandler {
		/**
		 * Created at each Function start tag, so with two Function elements only the second one's
		 * fields are returned. It stays null if none appears.
		 */
		private ParseResult temp;
		private StringBuilder sb;

		/*
		 * 1、接收文档的开始的通知。
		 */
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			// 初始化StringBuilder对象
			sb = new StringBuilder();
		}

		/*
		 * 2、接收元素开始的通知。
		 */ 
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);

			// 每当解析一个新的标签的时候都重置StringBuilder
			// 因为我们只需要读取最内层的标签中的文本数据
			sb.setLength(0);

			if (localName.equals("Function")) {
				temp = new ParseResult();

				int len = attributes.getLength();
				for (int i = 0; i < len; i++) {
					if (attributes.getLocalName(i).equals("id")) {
							String value = attributes.getValue(i);
					}
				}
			}
		}

		/*
		 * 3、接收元素的字符数据的通知。
		 */
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// SAX may deliver one text node in several calls, so pieces are appended rather than
			// assigned.
			super.characters(ch, start, length);
			// 将数据加入到sb中
			sb.append(ch, start, length);
		}

		/*
		 * 4、结束元素的通知
		 */
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);

			// Field tags write into temp, so they must come after a Function start tag. Example:
			// for <Status>0</Status>, sb is emptied at the start tag, gets 0 appended, and here
			// setStatus receives "0".
			if (localName.equals("Cmd")) {
				String val = sb.toString();
				temp.setCmd(val);
			} else if (localName.equals("Status")) {
				String val = sb.toString();
				temp.setStatus(val);
			} else if (localName.equals("Value")) {
				String val = sb.toString();
				temp.setValue(val);
			} else if (localName.equals("String")) {
				String val = sb.toString();
				temp.setString(val);
			} else if (localName.equals("Function")) {
				// Function结束标签没有需要保存的数据
			} else if (localName.equals("SN")) {
				String val = sb.toString();
				temp.setSN(val);
			} else if (localName.equals("MacAddr")) {
				String val = sb.toString();
				temp.setMacAddr(val);
			}
		}

		ParseResult getPersons() {
			return temp;
		}
	}

	private static class PersonDataHandler extends DefaultHandler {
		private ParseResult temp;
		private StringBuilder sb;
		/**
		 * Created once per document in startDocument and never replaced, so it collects every
		 * ALLFile item in the stream.
		 */
		private ArrayList<FileItem> persons;
		private FileItem p;

		/*
		 * 1、接收文档的开始的通知。
		 */
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			// 初始化StringBuilder对象
			sb = new StringBuilder();
			// 初始化ArrayList
			persons = new ArrayList<FileItem>();
		}

		/*
		 * 2、接收元素开始的通知。
		 */
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);

			// 每当解析一个新的标签的时候都重置StringBuilder
			// 因为我们只需要读取最内层的标签中的文本数据
			sb.setLength(0);

			if (localName.equals("LIST")) {
				temp = new ParseResult();
			} else if (localName.equals("ALLFile")) {
				// A new FileItem per ALLFile keeps each list entry a separate object; the field
				// tags that follow fill this one.
				p = new FileItem();
			}
		}

		/*
		 * 3、接收元素的字符数据的通知。
		 */
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// 将数据加入到sb中
			sb.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);

			// Field tags write into the current p. A field tag before the first ALLFile has no
			// item to fill, and the failure ends parseData with null.
			if (localName.equals("NAME")) {
				String val = sb.toString();
				p.NAME = val;
			} else if (localName.equals("FPATH")) {
				String val = sb.toString();
				p.FPATH = val;
			} else if (localName.equals("SIZE")) {
				String val = sb.toString();
				p.SIZE = val;
			} else if (localName.equals("TIMECODE")) {
				String val = sb.toString();
				p.TIMECODE = val;
			} else if (localName.equals("TIME")) {
				String val = sb.toString();
				p.TIME = val;
			} else if (localName.equals("ATTR")) {
				String val = sb.toString();
				p.ATTR = val;
			} else if (localName.equals("FLAG")) {
				String val = sb.toString();
				p.FLAG = val;
			} else if (localName.equals("ALLFile")) {
				// Example: two ALLFile elements with NAME a and b leave persons holding two items,
				// a then b, in document order.
				persons.add(p);
			} else if (localName.equals("LIST")) {
				// Hands over the list object itself, so the result sees every item added since
				// startDocument.
				temp.setFileItemList(persons);
			}

		}

		ParseResult getPersons() {
			return temp;
		}
	}

}
