/*
 * Tests FormParser on one KForm document with a text item and a signature item split over two path
 * elements. It covers the JSON form and its round trip, and the conversion to FieldVO with one
 * LineVO per point.
 */
package com.brimelix.pdf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brimelix.pdf.vo.FieldVO;
import com.brimelix.pdf.vo.LineVO;

import java.util.List;

import org.junit.Test;

public class FormParserTest
{
	private static final String XML = "<KForm>"
		+ "<item id=\"name\"><page>1</page><value>홍길동</value><image/></item>"
		+ "<item id=\"sign\"><page>2</page><value/><image/><path>"
		+ "<line id=\"l1\" linewidth=\"2\" color=\"black\"><point x=\"10\" y=\"20\"/><point x=\"30.5\" y=\"40\"/></line>"
		+ "</path><path>"
		+ "<line id=\"l2\" linewidth=\"3\" color=\"red\"><point x=\"5\" y=\"6\"/></line>"
		+ "</path></item></KForm>";

	@Test
	public void jsonRoundTripKeepsItemsLinesAndPoints() throws Exception
	{
		// Item ids appear under key, and coordinates and colors are kept as strings, as the value
		// 30.5 shows.
		String json = FormParser.XMLtoJSON(XML);
		assertTrue(json.contains("\"key\":\"sign\""));
		assertTrue(json.contains("\"x\":\"30.5\""));
		assertTrue(json.contains("\"color\":\"red\""));
		// Converting to XML and back must give the same JSON, so nothing is lost between the two
		// forms.
		assertEquals(json, FormParser.XMLtoJSON(FormParser.JSONtoXML(json)));
	}

	@Test
	public void xmlToFieldGivesOneLinePerPoint() throws Exception
	{
		List<FieldVO> fields = FormParser.XMLtoFIELD(XML);
		assertEquals(2, fields.size());
		assertEquals("홍길동", fields.get(0).getValue());
		assertTrue(fields.get(0).getLines().isEmpty());

		FieldVO sign = fields.get(1);
		assertEquals("sign", sign.getId());
		assertEquals(2, sign.getPage());
		List<LineVO> lines = sign.getLines();
		// Both paths of the item are merged: two points of l1 plus one of l2 give three entries.
		assertEquals(3, lines.size());
		assertEquals("l1", lines.get(1).getId());
		assertEquals(2, lines.get(1).getSize());
		assertEquals(30.5f, lines.get(1).getX(), 0);
		assertEquals(40f, lines.get(1).getY(), 0);
		assertEquals("l2", lines.get(2).getId());
		assertEquals(3, lines.get(2).getSize());
		assertEquals(1, lines.get(2).getPen());
	}
}
