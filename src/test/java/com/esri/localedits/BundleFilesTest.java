/*
 * Checks the bundle's declared resources against the code. It parses plugin.xml from the class
 * path and requires exactly eight handler elements. Each handler must name a loadable
 * CEAbstractCommand subclass with a public no-argument constructor. It then loads the I18N
 * properties file and checks one key.
 */
package com.esri.localedits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.procedural.ceui.commands.CEAbstractCommand;

import java.io.InputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class BundleFilesTest {
	@Test
	void everyHandlerIsACommandAndTheTextsAreThere() throws Exception {
		ClassLoader loader = getClass().getClassLoader();
		NodeList handlers = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(loader.getResourceAsStream("plugin.xml"))
				.getElementsByTagName("handler");
		assertEquals(8, handlers.getLength());
		for (int i = 0; i < handlers.getLength(); i++) {
			Class<?> handler = Class.forName(((Element) handlers.item(i)).getAttribute("class"));
			assertTrue(CEAbstractCommand.class.isAssignableFrom(handler), handler.getName());
			// newInstance fails the test when the handler lacks a public no-argument constructor
			// or when that constructor throws.
			handler.getConstructor().newInstance();
		}
		Properties texts = new Properties();
		try (InputStream in = loader.getResourceAsStream("OSGI-INF/l10n/I18N.properties")) {
			texts.load(in);
		}
		// Property keys are the enum constant names, so I18N.RESET_ATTRIBUTES.name() looks up its
		// text.
		assertEquals("Reset Attributes", texts.getProperty(I18N.RESET_ATTRIBUTES.name()));
	}
}
