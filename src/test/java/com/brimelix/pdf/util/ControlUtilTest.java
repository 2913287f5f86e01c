/*
 * Tests ControlUtil.writePDF and readPDF against the form that FieldUtilTest.makeForm builds, each
 * test in its own temporary folder. Write tests read the saved file back and check field values,
 * the raw page operators for the drawn signature and the image, the flattened text, and the field
 * count of a protected file. Read tests render a two-page PDF and expect IOException for a missing
 * file.
 */
package com.brimelix.pdf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brimelix.pdf.vo.FieldVO;
import com.brimelix.pdf.vo.LineVO;
import com.brimelix.pdf.vo.PageVO;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ControlUtilTest
{
	/**
	 * Mixes Hangul and Latin; the flattening test looks for this whole string in the extracted
	 * page text.
	 */
	private static final String NAME = "홍길동 Hong";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * name, agree 값과 (10,10) (100,60) (200,10)을 지나는 서명 선
	 */
	private static List<FieldVO> formData()
	{
		List<FieldVO> data = new ArrayList<FieldVO>();
		data.add(FieldUtil.setFieldData("name", NAME));
		data.add(FieldUtil.setFieldData("agree", "Yes"));
		FieldVO sign = FieldUtil.setFieldData("sign", "");
		// All three points share the id l1, so they form one stroke; the write test checks where
		// each one lands on the page.
		List<LineVO> lines = new ArrayList<LineVO>();
		float[][] points = {{10, 10}, {100, 60}, {200, 10}};
		for(float[] p : points)
		{
			LineVO line = new LineVO();
			line.setId("l1");
			line.setSize(2);
			line.setPen(1);
			line.setX(p[0]);
			line.setY(p[1]);
			lines.add(line);
		}
		sign.setLines(lines);
		data.add(sign);
		return data;
	}

	private String pageContent(File pdf) throws Exception
	{
		PdfReader reader = new PdfReader(pdf.getPath());
		// ISO-8859-1 maps each byte to exactly one char, so the raw content stream can be searched
		// for operator text without decoding errors.
		String content = new String(reader.getPageContent(1), "ISO-8859-1");
		reader.close();
		return content;
	}

	@Test
	public void writeFillsTextCheckboxAndDrawnSignature() throws Exception
	{
		File form = FieldUtilTest.makeForm(tmp.getRoot());
		File saved = new File(tmp.getRoot(), "saved.pdf");
		// With both flags false the file is neither protected nor flattened, so the fields stay
		// readable through AcroFields.
		assertTrue(ControlUtil.writePDF(formData(), form.getPath(), saved.getPath(), false, false, FieldUtilTest.FONT));

		PdfReader reader = new PdfReader(saved.getPath());
		AcroFields fields = reader.getAcroFields();
		assertEquals(NAME, fields.getField("name"));
		assertEquals("Yes", fields.getField("agree"));
		reader.close();
		// the field spans (100,500)-(300,600) and points are halved from its top left corner
		String content = pageContent(saved);
		// Tracing the first point (10,10): x is 100 + 10/2 = 105 and y is 600 - 10/2 = 595, drawn
		// with m. The point (100,60) gives 150 570 and (200,10) gives 200 595, both drawn with l.
		assertTrue(content.contains("105 595 m"));
		assertTrue(content.contains("150 570 l"));
		assertTrue(content.contains("200 595 l"));

		assertTrue(ControlUtil.writePDF(formData(), form.getPath(), saved.getPath(), false, false, ""));
		// A missing form makes writePDF return false rather than throw, unlike readPDF below.
		assertFalse(ControlUtil.writePDF(formData(), new File(tmp.getRoot(), "none.pdf").getPath(), saved.getPath(), false, false, FieldUtilTest.FONT));
	}

	@Test
	public void flatteningKeepsTextFieldValue() throws Exception
	{
		File form = FieldUtilTest.makeForm(tmp.getRoot());
		File saved = new File(tmp.getRoot(), "flat.pdf");
		assertTrue(ControlUtil.writePDF(formData(), form.getPath(), saved.getPath(), false, true, FieldUtilTest.FONT));

		PdfReader reader = new PdfReader(saved.getPath());
		// Flattening removes every form field, yet the text value stays on the page as content.
		assertTrue(reader.getAcroFields().getFields().isEmpty());
		assertTrue(new PdfTextExtractor(reader).getTextFromPage(1).contains(NAME));
		reader.close();
	}

	@Test
	public void signatureImageIsPlacedOnField() throws Exception
	{
		File png = tmp.newFile("sign.png");
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
		FieldVO sign = FieldUtil.setFieldData("sign", "");
		sign.setImage(png.getPath());
		List<FieldVO> data = new ArrayList<FieldVO>();
		data.add(sign);

		File form = FieldUtilTest.makeForm(tmp.getRoot());
		File saved = new File(tmp.getRoot(), "image.pdf");
		assertTrue(ControlUtil.writePDF(data, form.getPath(), saved.getPath(), false, false, FieldUtilTest.FONT));
		String content = pageContent(saved);
		// This matrix scales the image to 200 by 100 and moves it to (100,500), so the 20 by 10
		// image is stretched to fill the signature field; Do then paints it.
		assertTrue(content.contains("200 0 0 100 100 500 cm"));
		assertTrue(content.contains(" Do"));
	}

	@Test
	public void protectedFormOpensWithUserPassword() throws Exception
	{
		File form = FieldUtilTest.makeForm(tmp.getRoot());
		File saved = new File(tmp.getRoot(), "protected.pdf");
		// The fourth argument true produces a protected file; reading it with getAllField's flag
		// set to true still finds all three fields.
		assertTrue(ControlUtil.writePDF(formData(), form.getPath(), saved.getPath(), true, false, FieldUtilTest.FONT));

		InputStream is = new FileInputStream(saved);
		assertEquals(3, FieldUtil.getAllField(is, true).size());
		is.close();
	}

	@Test
	public void readRendersEachPageToPng() throws Exception
	{
		// page 1 uses an embedded Identity-H subset, which has no cmap table of its own
		File pdf = new File(tmp.getRoot(), "text.pdf");
		Document doc = new Document(PageSize.A4);
		PdfWriter.getInstance(doc, new FileOutputStream(pdf));
		doc.open();
		BaseFont bf = BaseFont.createFont(FieldUtilTest.FONT, BaseFont.IDENTITY_H, BaseFont.EMBEDDED, false, null, null);
		doc.add(new Paragraph(NAME, new Font(bf, 30)));
		// A second page holding only a space makes readPDF return two pages.
		doc.newPage();
		doc.add(new Paragraph(" "));
		doc.close();

		// The trailing separator matters because each page's file name is appended to this path.
		String savePath = new File(tmp.getRoot(), "img").getPath() + File.separator;
		List<PageVO> pages = ControlUtil.readPDF(pdf.getPath(), savePath);
		assertEquals(2, pages.size());
		for(int i = 0; i < pages.size(); i++)
		{
			assertEquals(i + 1, pages.get(i).getPage());
			// Reading each file back and checking its width shows that every page image exists and
			// decodes.
			assertTrue(ImageIO.read(new File(savePath + pages.get(i).getFileName())).getWidth() > 0);
		}
	}

	@Test(expected = IOException.class)
	public void readMissingPdfThrows() throws Exception
	{
		ControlUtil.readPDF(new File(tmp.getRoot(), "none.pdf").getPath(), tmp.getRoot().getPath() + File.separator);
	}
}
