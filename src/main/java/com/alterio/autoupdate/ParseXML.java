package com.alterio.autoupdate;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the version file: each element under the root is one key, its text the value, e.g.
 * &lt;config&gt;&lt;resver&gt;2&lt;/resver&gt;&lt;/config&gt;.
 */
public class ParseXML {
	private Properties props = new Properties();

	/**
	 * Values add to those of earlier parses on the same object.
	 */
	public void parse(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getDocumentElement().getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				// Only direct children of the root count; text and comment nodes between them are
				// skipped.
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					// Nested text is included and trimmed; a repeated name keeps the last value.
					props.setProperty(node.getNodeName(), node.getTextContent().trim());
				}
			}
		} finally {
			in.close();
		}
	}

	public Properties getProps() {
		return props;
	}
}
