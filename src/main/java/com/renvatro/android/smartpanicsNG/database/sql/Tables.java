/*
 * Collects table-creation SQL read from the sql.xml asset. The constructor reads the asset, parses
 * it as XML and adds, in document order, the text of the first Sql child of each Table element;
 * addTable appends more later. The application context must exist before construction.
 */
package com.renvatro.android.smartpanicsNG.database.sql;

import android.content.res.AssetManager;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Tables {

	private List<String> tables;

	public Tables() {
		tables = new ArrayList<String>();
        loadData();
	}

	/**
	 * Returns the live list, so later addTable calls show through.
	 */
	public List<String> getTables() {
		return tables;
	}

	public void addTable(String tabla) {
		tables.add(tabla);
	}

	private void loadData() {
		// Any I/O or parse failure is swallowed, keeping whatever was already added.
		try {
			AssetManager assetManager = RenvaTroApplication.getAppContext().getAssets();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					assetManager.open("sql.xml")));
			String line, xml = "";

			while ((line = in.readLine()) != null) {
				// Line breaks are dropped, so consecutive lines are joined directly.
				xml += line;
			}
			in.close();

			DocumentBuilderFactory dbFabrica = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFabrica.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));

			Document doc = dBuilder.parse(is);
			doc.getDocumentElement().normalize();

			NodeList nList = doc.getElementsByTagName("Table");
			for (int i = 0; i < nList.getLength(); i++) {
				Element e = (Element) nList.item(i);
				// A Table without Sql throws here, which ends the loop and skips all later tables.
				Node sqlNode = e.getElementsByTagName("Sql").item(0)
						.getFirstChild();
				if (sqlNode != null) {
					tables.add(sqlNode.getNodeValue());
				}
			}
		} catch (Exception ex) {
		}
	}
}
