package de.wurstgranulat.android.utils.xml;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Stand-in for the outside library of this name, which no registry serves: only the member that
 * Warning, Twofour and Seventwo call. It writes a document back as XML text, element text as it
 * stands, unescaped.
 */
public class XmlUtil {

	public static String xmlDocumentToString(Document doc) {
		StringBuilder out = new StringBuilder();
		write(doc.getDocumentElement(), out);
		return out.toString();
	}

	private static void write(Node node, StringBuilder out) {
		switch (node.getNodeType()) {
		case Node.ELEMENT_NODE:
			out.append('<').append(node.getNodeName());
			NamedNodeMap attributes = node.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Node a = attributes.item(i);
				out.append(' ').append(a.getNodeName()).append("=\"").append(a.getNodeValue()).append('"');
			}
			out.append('>');
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				write(child, out);
			}
			out.append("</").append(node.getNodeName()).append('>');
			break;
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			out.append(node.getNodeValue());
			break;
		default:
			break;
		}
	}
}
