/*
 * Checks that CmapToTtfImporter.importCmap adds a Unicode cmap to a TrueType font that lacks one.
 * It must return null for a font that already has one and throw FontFormatException for bytes that
 * are not a font.
 */
package com.brimelix.pdf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.FontFormatException;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.fontbox.ttf.CMAPEncodingEntry;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.junit.Test;

public class CmapToTtfImporterTest
{
	/**
	 * Each pair is a character code followed by the glyph id that the imported cmap must map it
	 * to.
	 */
	private static final int[][] CHAR2CID = {{'A', 5}, {'B', 9}, {0xAC00, 300}};

	@Test
	public void importAddsCmapToFontWithout() throws Exception
	{
		byte[] font = Files.readAllBytes(Paths.get(FieldUtilTest.FONT));
		// In the TrueType table directory the table count sits at byte 4, and the 16-byte records
		// start at byte 12, each beginning with its tag. Overwriting the cmap tag therefore hides
		// that table from the parser.
		ByteBuffer buffer = ByteBuffer.wrap(font);
		// rename the cmap entry of the table directory so the font has none
		for(int i = 0; i < buffer.getShort(4); i++)
			if(buffer.getInt(12 + 16 * i) == CmapToTtfImporter.cmapTag)
				buffer.putInt(12 + 16 * i, 0x786d6170);

		byte[] result = CmapToTtfImporter.importCmap(font, CHAR2CID);
		TrueTypeFont ttf = new TTFParser().parseTTF(new ByteArrayInputStream(result));
		CMAPEncodingEntry unicode = null;
		for(CMAPEncodingEntry entry : ttf.getCMAP().getCmaps())
			if(entry.getPlatformId() == 3 && entry.getPlatformEncodingId() == 1)
				unicode = entry;
		for(int[] pair : CHAR2CID)
			assertEquals(pair[1], unicode.getGlyphId(pair[0]));
	}

	@Test
	public void importLeavesFontWithCmap() throws Exception
	{
		assertNull(CmapToTtfImporter.importCmap(Files.readAllBytes(Paths.get(FieldUtilTest.FONT)), CHAR2CID));
	}

	@Test(expected = FontFormatException.class)
	public void importRejectsOtherData() throws Exception
	{
		CmapToTtfImporter.importCmap("this is no font data".getBytes("UTF-8"), CHAR2CID);
	}
}
