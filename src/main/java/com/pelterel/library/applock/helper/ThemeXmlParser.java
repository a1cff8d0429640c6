/*
 * Turns a theme list XML string into ApkThemeInfo objects. The expected layout is a themes element
 * holding theme elements, each with a pg element for the package name and an image element for the
 * preview url. getNodeText pulls each value from the element's first direct text child.
 */
package com.pelterel.library.applock.helper;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.pelterel.library.applock.model.ApkThemeInfo;

public class ThemeXmlParser
{
	/**
	 * Returns the first direct text child's raw value, whitespace included, so <pg>abc</pg> gives
	 * "abc". A null node, an element with no text child, or content only in CDATA gives "".
	 */
	final static public String getNodeText(final Node node)
	{
		if (node != null)
		{
			if (node.hasChildNodes())
			{
				for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
				{
					if (child.getNodeType() == Node.TEXT_NODE)
					{
						return child.getNodeValue();
					}
				}
			}
		}

		return "";
	}

	/**
	 * Returns null if parsing fails before the array exists. If a failure happens inside the loop,
	 * the array comes back with null entries from the failing index on.
	 */
	public static ApkThemeInfo[] parseThemes(String xmlStr)
	{
		ApkThemeInfo[] themes = null;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		try
		{
			// Refuse DOCTYPE declarations so downloaded XML cannot pull in external entities
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException ex)
		{
			// Feature not supported by this parser
		}

		try
		{
			DocumentBuilder    db  = factory.newDocumentBuilder();
			InputSource        is  = new InputSource();
			// A null xmlStr makes this throw; the catch below turns that into a null result.
			is.setCharacterStream(new StringReader(xmlStr));

			Document   doc      = db.parse(is);
			NodeList   themeList = doc.getElementsByTagName("themes");
			// Uses the first themes element only; if there is none, the next line throws and the
			// method returns null.
			Element    themeEl   = (Element) themeList.item(0);
			// getElementsByTagName searches all descendants, so theme elements nested at any depth
			// are counted.
			NodeList   themeItemNodes = themeEl.getElementsByTagName("theme");
			int 	   themeItemNodesSize = themeItemNodes.getLength();
			themes    = new ApkThemeInfo[themeItemNodesSize];

			Element    themeItemEl = null;
			NodeList   pgNodes     = null;
			Element    pgElement   = null;

			for (int i=0; i<themeItemNodesSize; ++i)
			{
				themes[i] = new ApkThemeInfo();

				themeItemEl = (Element) themeItemNodes.item(i);

				pgNodes      = themeItemEl.getElementsByTagName("pg");
				// A theme without pg yields a null element here, which getNodeText turns into "".
				pgElement    = (Element) pgNodes.item(0);
				themes[i].packageName = getNodeText(pgElement);

				// The image element's text is the url of the preview image.
				NodeList imageNodes  = themeItemEl.getElementsByTagName("image");
				Element  imageElement = (Element) imageNodes.item(0);
				themes[i].imageUrl = getNodeText(imageElement);
			}
		}
		catch (Exception ex)
		{
			// Errors are reported only through DebugLog, which prints nothing while it is
			// disabled.
			DebugLog.log("-------------", "------------" + ex);
		}

		return themes;
	}
}
