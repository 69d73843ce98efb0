package com.mimeren.dpaylib.ten;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an XML answer into a map from the names of the elements that hold no other element to
 * their text; a later element of the same name wins.
 */
public class XmlUtil {

	public static class ParseException extends Exception {
		private static final long serialVersionUID = 1L;

		public ParseException(Throwable cause) {
			super(cause);
		}
	}

	public static Map<String, String> parse(String xml) throws ParseException {
		Map<String, String> map = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null xml throws NullPointerException from StringReader, not ParseException.
			parser.setInput(new StringReader(xml));
			// name: the element whose text is being read, null once an element inside it began
			String name = null;
			StringBuilder text = new StringBuilder();
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					name = parser.getName();
					// Text read before this tag, such as whitespace between elements, is dropped.
					text.setLength(0);
				} else if (event == XmlPullParser.TEXT) {
					text.append(parser.getText());
				} else if (event == XmlPullParser.END_TAG) {
					if (name != null) {
						// <xml><a>1</a><b>2</b></xml> gives {a=1, b=2}, and an empty <c/> maps c
						// to the empty text.
						map.put(name, text.toString());
					}
					// A parent's end tag finds name null, so elements that hold other elements
					// never enter the map.
					name = null;
				}
			}
		} catch (XmlPullParserException e) {
			throw new ParseException(e);
		} catch (IOException e) {
			throw new ParseException(e);
		}
		return map;
	}
}
