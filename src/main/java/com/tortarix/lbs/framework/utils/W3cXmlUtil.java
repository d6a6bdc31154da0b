/*
 * Static helpers that read, build, edit and serialize W3C DOM XML documents. Each read method
 * builds a fresh DocumentBuilderFactory, turns off external entities, and then parses from a
 * stream, file, classpath resource, URL or local path. Each serializer builds a new Transformer
 * with indentation, an optional encoding and a standalone flag, and writes to a stream, a file or
 * a string. Serializer failures are printed and returned as false or null rather than thrown. The
 * only shared state is the static XPath, which is locked around each evaluation, and many helpers
 * quietly return null, "", false or nothing when given null arguments.
 */
package com.tortarix.lbs.framework.utils;

import com.tortarix.lbs.framework.log.CommonLogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 使用w3c标准api编写的xml解析工具
 * 
 */
public class W3cXmlUtil {
	static Logger log = CommonLogFactory.getLog();

	/**
	 * One XPath instance is shared by every caller of this class; evaluations take its lock.
	 */
	private static XPath xpath = XPathFactory.newInstance().newXPath();

	/**
	 * Writes doc to the caller's stream and returns false for a null stream or any transformation
	 * failure. The stream is left open for the caller to close.
	 */
	public static boolean saveDocument(Document doc, OutputStream os,
			String encoding, boolean standalone, boolean sortAttrs)
			throws UnsupportedEncodingException {
		if (os == null)
			return false;
		try {
			// A new Transformer is built on every call because Transformer instances are not
			// thread-safe, so none is shared between callers.
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");

			// A null or blank encoding keeps the transformer's default, which is UTF-8 for the
			// standard XML output method.
			if (encoding == null || encoding.trim().length() == 0)
				;
			else
				transformer.setOutputProperty(OutputKeys.ENCODING, encoding);

			// The flag appears as standalone="yes" or "no" in the written XML declaration.
			transformer.setOutputProperty(OutputKeys.STANDALONE,
					standalone ? "yes" : "no");

			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(os);
			transformer.transform(source, result);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * 保存xml文档到指定文件中
	 * 
	 * @param doc
	 * @param filename
	 * @param encoding
	 * @param standalone
	 * @return
	 */
	public static boolean saveDocument(Document doc, String filename,
			String encoding, boolean standalone)
			throws UnsupportedEncodingException, FileNotFoundException {
		if (doc == null || filename == null || filename.trim().length() == 0)
			return false;
		try {
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			// A single space is a whitespace-separated list with no names in it, so no element's
			// text is written as a CDATA section.
			transformer.setOutputProperty(OutputKeys.CDATA_SECTION_ELEMENTS,
					" ");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");

			if (encoding == null || encoding.trim().length() == 0)
				;
			else
				transformer.setOutputProperty(OutputKeys.ENCODING, encoding);

			transformer.setOutputProperty(OutputKeys.STANDALONE,
					standalone ? "yes" : "no");

			DOMSource source = new DOMSource(doc);
			// Opening the stream creates or truncates the file before the transform runs, so a
			// failed transform can leave a partial or empty file behind.
			FileOutputStream os = new FileOutputStream(filename);
			try {
				transformer.transform(source, new StreamResult(os));
			} finally {
				os.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * 讲Document对象转换为xml String
	 * 
	 * @param doc
	 * @return
	 */
	public static String docToString(Document doc, String encoding,
			boolean standalone) {
		// Uses the same output settings as the file save but collects characters, returning null
		// on any failure.
		try {
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			transformer.setOutputProperty(OutputKeys.CDATA_SECTION_ELEMENTS,
					" ");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// With a StringWriter the encoding only changes the text of the XML declaration,
			// because no bytes are produced.
			if (encoding == null || encoding.trim().length() == 0) {

			} else
				transformer.setOutputProperty(OutputKeys.ENCODING, encoding);

			transformer.setOutputProperty(OutputKeys.STANDALONE,
					standalone ? "yes" : "no");
			DOMSource source = new DOMSource(doc);
			StringWriter stringWriter = new StringWriter();
			StreamResult result = new StreamResult(stringWriter);
			transformer.transform(source, result);
			return stringWriter.getBuffer().toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Searches every descendant of parent in document order and returns the first element with
	 * this tag name; "*" matches any element. A blank name returns null before parent is touched.
	 */
	public static Node getElementByName(Element parent, String name) {
		if (name == null || name.trim().length() == 0) {
			return null;
		}
		NodeList nodelist = parent.getElementsByTagName(name);
		// item(0) yields null when nothing matched, so an absent tag also gives null.
		if (nodelist.getLength() >= 0) {
			return nodelist.item(0);
		} else {
			return null;
		}
	}

	/**
	 * 
	 * @param expression
	 * @param item
	 * @param returnType
	 *            - XPathConstants.NODELIST,XPathConstants.NODE,...
	 * @return
	 */
	public static <T> T selectXmlItem(Class<T> refClass, String expression,
			Object item, QName returnType) {
		if (expression == null || expression.trim().length() == 0 || item == null
				|| returnType == null)
			return null;
		// The result is cast without a check to T, and refClass only fixes T at the call site. A
		// wrong returnType therefore fails with ClassCastException where the caller assigns the
		// value.
		try {
			// XPath objects are not thread-safe, so concurrent callers take turns on the shared
			// instance here.
			synchronized (xpath) {
				return (T) xpath.evaluate(expression, item, returnType);
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取指定属性名的属性值
	 * 
	 * @param node
	 * @param attrname
	 * @return
	 */
	public static String getAttrbuteValue(Node node, String attrname) {
		// Attributes are matched by qualified node name, so "x:id" must include its prefix. For
		// example, <a id="7"> with "id" gives "7", while a missing attribute gives "".
		String attrvalue = "";
		if (attrname == null || node == null) {
			return "";
		}
		if (!hasAttributes(node)) {
			return "";
		}
		NamedNodeMap nodmap = node.getAttributes();
		for (int i = 0; i < nodmap.getLength(); i++) {
			if (attrname.equals(nodmap.item(i).getNodeName())) {
				attrvalue = nodmap.item(i).getNodeValue();
				break;
			}
		}

		return attrvalue;
	}

	/**
	 * For an element this returns the concatenated text of all descendants, with the markup
	 * removed.
	 */
	public static String getTextContent(Node node) {
		if (node == null) {
			return null;
		}
		return node.getTextContent();
	}

	/**
	 * 是否有属性节点
	 * 
	 * @return
	 */
	public static boolean hasAttributes(Node node) {
		if (node == null) {
			return false;
		}
		return node.hasAttributes();
	}

	/**
	 * 是否有子节点
	 * 
	 * @param node
	 * @return
	 */
	public static boolean hasChildNodes(Node node) {
		if (node == null) {
			return false;
		}
		return node.hasChildNodes();
	}

	/**
	 * 移除全部的子节点
	 */
	public static void removeAllChild(Node opNode) {
		if (opNode == null) {
			return;
		}
		if (opNode.hasChildNodes()) {
			NodeList childs = opNode.getChildNodes();
			if (childs == null) {
				return;
			}
			// the child list is live, so remove from the end
			for (int i = childs.getLength() - 1; i >= 0; i--) {
				opNode.removeChild(childs.item(i));
			}
		}
	}

	/**
	 * 给指定名字的节点集合赋值
	 * 
	 * @param node
	 * @param name
	 * @param newValue
	 */
	public static void editValueByName(Node node, String name,
			String newValue) {
		if (name == null || node == null) {
			return;
		}

		// Only direct children are examined. For <r><a>1</a><b><a>2</a></b></r> with node r and
		// name "a", only the first a changes. An argument whose static type is Element selects the
		// overload below instead.
		NodeList nodelist = node.getChildNodes();
		if (nodelist == null)
			return;
		int len = nodelist.getLength();
		if (len <= 0) {
			return;
		}

		// Caching len is valid because setTextContent changes the children's contents, not node's
		// own child list.
		for (int i = 0; i < len; i++) {
			if (name.equals(nodelist.item(i).getNodeName())) {

				// setTextContent drops all existing children of the match and inserts one text
				// node, or none for null or empty text.
				nodelist.item(i).setTextContent(newValue);
			}
		}
	}

	public static void editValueByName(Element root, String name,
			String newValue) {
		if (name == null || root == null) {
			return;
		}

		// Matches descendants at any depth. On the same tree with root r, both a elements receive
		// newValue.
		NodeList nodelist = root.getElementsByTagName(name);
		if (nodelist == null)
			return;

		int len = nodelist.getLength();
		if (len <= 0) {
			return;
		}

		for (int i = 0; i < len; i++) {
			nodelist.item(i).setTextContent(newValue);
		}
	}

	/**
	 * 编辑指定属性名的属性值
	 * 
	 * @param node
	 * @param attrName
	 * @param newAttrValue
	 */
	public static void editAttrByAttrName(Node node, String attrName,
			String newAttrValue) {
		// A null newAttrValue is ignored, and an attribute is only changed, never created.
		if (attrName == null || node == null || newAttrValue == null) {
			return;
		}

		if (!hasAttributes(node)) {
			return;
		}

		NamedNodeMap nodmap = node.getAttributes();
		for (int i = 0; i < nodmap.getLength(); i++) {
			if (attrName.equals(nodmap.item(i).getNodeName())) {
				nodmap.item(i).setNodeValue(newAttrValue);
				break;
			}
		}
	}

	/**
	 * 编辑指定名字的属性值
	 * 
	 * @param element
	 * @param newAttrValue
	 */
	public static void editAttrByAttrName(Element element, String attrName,
			String newAttrValue) {
		if (attrName == null || element == null || newAttrValue == null) {
			return;
		}
		// A missing attribute stays missing here, unlike addAttribute, which creates it.
		Attr attr = element.getAttributeNode(attrName);
		if (attr == null) {
			return;
		}
		attr.setValue(newAttrValue);
	}

	/**
	 * 向指定的父节点中添加新的文字节点
	 * 
	 * @param doc
	 *            - 所在的xml文档
	 * @param parent
	 *            - 父节点
	 * @param nodeText
	 *            - 文字内容
	 * @return
	 */
	public static Node addChildText(Document doc, Node parent, String nodeText) {
		// doc must own parent, or appendChild raises a DOMException for the wrong document.
		if (parent == null || nodeText == null || doc == null) {
			return null;
		}
		Node node = doc.createTextNode(nodeText);
		return parent.appendChild(node);
	}

	/**
	 * 向指定的父节点中添加新的子节点集合
	 * 
	 * @param parent
	 * @param newNodes
	 */
	public static void addChildNodes(Node parent, NodeList newNodes) {
		if (parent == null || newNodes == null)
			return;
		for (int i = 0; i < newNodes.getLength(); i++) {
			// appendChild moves a node that is already in a tree instead of copying it.
			addChild(parent, newNodes.item(i));
		}
	}

	/**
	 * 增加属性
	 * 
	 * @param ele
	 * @param attrmap
	 */
	public static void addAttribute(Element ele, Map<String, String> attrmap) {
		if (ele == null || attrmap == null || attrmap.isEmpty()) {
			return;
		}
		for (String attrNmae : attrmap.keySet()) {
			// setAttribute replaces any attribute with the same name, and the attributes are set
			// in the map's key order.
			ele.setAttribute(attrNmae, attrmap.get(attrNmae));
		}
	}

	/**
	 * 为指定的文档创建属性对象
	 * 
	 * @param doc
	 * @param attrNmae
	 * @param value
	 */
	public static Attr createAttribute(Document doc, String attrNmae,
			String value) {
		// The attribute belongs to doc but is attached to no element until a caller adds it with
		// setAttributeNode.
		Attr attr = doc.createAttribute(attrNmae);
		attr.setNodeValue(value);
		return attr;
	}

	/**
	 * 增加元文档标签的属性节点
	 * 
	 * @param ele
	 * @param attrNmae
	 * @param value
	 */
	public static void addAttribute(Element ele, String attrNmae, String value) {
		if (ele == null || attrNmae == null || value == null) {
			return;
		}
		ele.setAttribute(attrNmae, value);
	}

	/**
	 * 增加节点
	 * 
	 * @param doc
	 * @param parent
	 * @param nodeName
	 * @param nodeValue
	 */
	public static Node addChild(Document doc, Node parent, String nodeName,
			String nodeValue) {
		if (doc == null || parent == null || nodeName == null) {
			return null;
		}
		Node node = doc.createElement(nodeName);
		// Null or whitespace-only values leave the element empty, so "  " gives <name/> rather
		// than whitespace text.
		if (nodeValue != null && nodeValue.trim().length() != 0)
			node.setTextContent(nodeValue);
		return parent.appendChild(node);
	}

	/**
	 * 添加新节点
	 * 
	 * @param parent
	 * @param newNode
	 */
	public static Node addChild(Node parent, Node newNode) {
		if (parent == null || newNode == null) {
			return null;
		}
		return parent.appendChild(newNode);
	}

	/**
	 * 新建文档的根节点
	 * 
	 * @param rootname
	 */
	public static Node addDocumentRoot(Document doc, String rootname) {
		// A Document accepts only one element child, so a second call raises a DOMException.
		Element root = doc.createElement(rootname);
		return doc.appendChild(root);
	}

	/**
	 * 创建新的文档
	 * 
	 * @return
	 * @throws ParserConfigurationException
	 */
	public static Document createNewDocument() throws ParserConfigurationException {
		// Returns an empty document with no root from a default factory; add the root with
		// addDocumentRoot.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.newDocument();
	}

	public static Document readDocumentFromXmlFile(InputStream is)
			throws ParserConfigurationException, SAXException, IOException {
		if (is == null)
			return null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// This must run before newDocumentBuilder, because a builder takes the factory's settings
		// when it is created.
		disableExternalEntities(factory);
		DocumentBuilder parser = factory.newDocumentBuilder();
		return parser.parse(is);
	}

	public static Document readDocumentFromXmlFile(File file)
			throws ParserConfigurationException, SAXException, IOException {
		if (file == null)
			return null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);
		DocumentBuilder parser = factory.newDocumentBuilder();
		return parser.parse(file);
	}

	/**
	 * 通过指定的路径读取xml文件
	 * 
	 * @param filepath
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static Document readDocumentFromXmlFile(String filepath)
			throws ParserConfigurationException, SAXException, IOException {

		if (filepath == null || filepath.trim().length() == 0) {
			return null;
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);
		DocumentBuilder parser = factory.newDocumentBuilder();
		if (filepath.startsWith("classpath:")) {
			// "classpath:conf/a.xml" resolves as "conf/a.xml" through the class loader. A missing
			// resource gives a null stream, which makes parse throw IllegalArgumentException.
			String clspath = filepath.substring("classpath:".length());
			InputStream is = W3cXmlUtil.class.getClassLoader().getResourceAsStream(
					clspath);
			return parser.parse(is);
		}
		// URI strings go to parse(String), which opens the URL itself. Any other string is treated
		// as a local file path.
		if (filepath.startsWith("http:") || filepath.startsWith("file:") || filepath.startsWith("ftp:")) {
			return parser.parse(filepath);
		} else {
			InputStream is = new FileInputStream(filepath);
			return parser.parse(is);
		}
	}

	/**
	 * 禁止解析外部实体
	 * 
	 * @param factory
	 * @throws ParserConfigurationException
	 */
	private static void disableExternalEntities(DocumentBuilderFactory factory)
			throws ParserConfigurationException {
		// Turning off these two SAX features keeps the parser from loading external entity
		// content. An unsupported feature name throws ParserConfigurationException to the read
		// methods.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// With expansion off, entity references stay in the tree as EntityReference nodes instead
		// of being replaced by their text.
		factory.setExpandEntityReferences(false);
	}

	/**
	 * 转义xml特殊字符
	 * 
	 * @param text
	 * @return
	 */
	static String referTxtOrAttr(String text) {
		// replaceAll takes regular expressions, but none of these five patterns has a special
		// regex meaning, so each one acts as a literal replacement.
		if (text != null) {
			// The ampersand must be replaced first, or the "&" inside each entity added below
			// would be escaped again. For example, "a<b&c" becomes "a&lt;b&amp;c"; with the order
			// reversed, the "&lt;" would turn into "&amp;lt;". A null input is returned as null.
			text = text.replaceAll("&", "&amp;");
			text = text.replaceAll("<", "&lt;");
			text = text.replaceAll(">", "&gt;");
			// Escaping both quote characters lets the result sit inside an attribute value
			// delimited by either quote style.
			text = text.replaceAll("'", "&apos;");
			text = text.replaceAll("\"", "&quot;");
		}

		return text;
	}

	public static void main(String[] args) {

	}
}
