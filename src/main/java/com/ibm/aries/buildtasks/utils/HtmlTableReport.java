package com.ibm.aries.buildtasks.utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A report of table rows kept under an id, so every caller asking for the same id adds to the
 * same report. toString() gives the rows as an HTML table.
 */
public class HtmlTableReport {

	/**
	 * Static, so a report lives as long as the JVM and gathers rows from every caller, tests
	 * included.
	 */
	private static final Hashtable<String, HtmlTableReport> reports = new Hashtable<String, HtmlTableReport>();

	private final List<String[]> rows = new ArrayList<String[]>();

	public static HtmlTableReport getHtmlTableReport(String id) {
		HtmlTableReport report = reports.get(id);
		if (report == null) {
			report = new HtmlTableReport();
			reports.put(id, report);
		}
		return report;
	}

	/**
	 * Appends one row; the cells are shown in the order given.
	 */
	public void addRow(String... cells) {
		// The array is kept as passed, so later changes to it show in the output.
		rows.add(cells);
	}

	@Override
	public String toString() {
		StringBuilder html = new StringBuilder("<table>\n");
		for (String[] row : rows) {
			html.append("<tr>");
			for (String cell : row) {
				// String.valueOf turns a null cell into the text "null".
				html.append("<td>").append(escape(String.valueOf(cell))).append("</td>");
			}
			html.append("</tr>\n");
		}
		return html.append("</table>\n").toString();
	}

	private static String escape(String text) {
		// & is replaced first so the entities added after it are not escaped again: "a<b" becomes
		// "a&lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
