/*
 * Tests FieldUtil: adding text, checkbox, signature and push-button fields, embedding attachments,
 * reading fields back as FormVO, looking values up by key, and building grid rectangles.
 * ControlUtilTest also uses makeForm, and its expected coordinates depend on the rectangles used
 * there. All three util tests use FONT, so that font must be installed wherever they run.
 */
package com.brimelix.pdf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brimelix.pdf.vo.FieldVO;
import com.brimelix.pdf.vo.FormVO;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNameTree;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FieldUtilTest
{
	static final String FONT = "/usr/share/fonts/truetype/nanum/NanumMyeongjo.ttf";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A4 한 장에 text "name", checkbox "agree", 서명 "sign" 필드를 둔 양식지를 만든다
	 */
	static File makeForm(File dir) throws Exception
	{
		// The sign field spans (100,500)-(300,600), 200 by 100; ControlUtilTest derives its
		// expected line and image coordinates from this box.
		File blank = new File(dir, "blank.pdf");
		Document doc = new Document(PageSize.A4);
		PdfWriter.getInstance(doc, new FileOutputStream(blank));
		doc.open();
		// The paragraph gives the document a page, which the stamper needs in order to place
		// fields on page 1.
		doc.add(new Paragraph(" "));
		doc.close();

		File form = new File(dir, "form.pdf");
		PdfStamper stamper = new PdfStamper(new PdfReader(blank.getPath()), new FileOutputStream(form));
		FieldUtil.addTextField(stamper, FONT, 1, new Rectangle(100, 700, 300, 720), "LEFT", "name");
		FieldUtil.addCheckField(stamper, 1, new Rectangle(100, 650, 120, 670), "agree");
		FieldUtil.addSignatureField(stamper, 1, new Rectangle(100, 500, 300, 600), "sign");
		// Closing the stamper writes form.pdf completely before it is returned.
		stamper.close();
		return form;
	}

	@Test
	public void getAllFieldListsPlaceAndType() throws Exception
	{
		// Fields are keyed by id because the test does not rely on the order in which getAllField
		// returns them.
		Map<String, FormVO> found = new HashMap<String, FormVO>();
		InputStream is = new FileInputStream(makeForm(tmp.getRoot()));
		for(FormVO vo : FieldUtil.getAllField(is, false))
			found.put(vo.getId(), vo);
		is.close();

		assertEquals(3, found.size());
		assertEquals(AcroFields.FIELD_TYPE_TEXT, found.get("name").getType());
		assertEquals(AcroFields.FIELD_TYPE_CHECKBOX, found.get("agree").getType());
		FormVO sign = found.get("sign");
		assertEquals(AcroFields.FIELD_TYPE_SIGNATURE, sign.getType());
		assertEquals(1, sign.getPage());
		assertEquals(100f, sign.getX(), 0.01);
		assertEquals(500f, sign.getY(), 0.01);
		assertEquals(200f, sign.getWidth(), 0.01);
		assertEquals(100f, sign.getHeight(), 0.01);
		// A4 is 842 points high, so dispY is 842 - 500 = 342.
		assertEquals(PageSize.A4.getHeight() - 500f, sign.getDispY(), 0.01);
	}

	@Test
	public void pushButtonAndAttachments() throws Exception
	{
		// no addTextField has run yet, so there is no button font
		Field font = FieldUtil.class.getDeclaredField("bf");
		// bf is static, and another test in the same JVM may already have set it through
		// addTextField. Clearing it here covers the no-font case whatever order the tests run in.
		font.setAccessible(true);
		font.set(null, null);
		File report = tmp.newFile("report.v2.txt");
		File readme = tmp.newFile("README");
		Files.write(report.toPath(), "report".getBytes("UTF-8"));
		Files.write(readme.toPath(), "readme".getBytes("UTF-8"));

		File out = new File(tmp.getRoot(), "button.pdf");
		Document doc = new Document(PageSize.A4);
		PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(out));
		doc.open();
		// The button is looked up below as btn_save, so the name given here gets that prefix.
		FieldUtil.addPushButton(writer, new Rectangle(100, 700, 200, 730), "save", "app.alert('save');");
		FieldUtil.addAttachment(writer, report);
		FieldUtil.addAttachment(writer, readme);
		doc.add(new Paragraph(" "));
		doc.close();

		PdfReader reader = new PdfReader(out.getPath());
		assertNotNull(reader.getAcroFields().getFieldItem("btn_save"));
		// Embedded file names run up to the first dot of the file name: report.v2.txt becomes
		// report, and README has no dot, so it stays whole.
		HashMap<?, ?> files = PdfNameTree.readTree(reader.getCatalog().getAsDict(PdfName.NAMES).getAsDict(PdfName.EMBEDDEDFILES));
		assertTrue(files.containsKey("report"));
		assertTrue(files.containsKey("README"));
		reader.close();
	}

	@Test
	public void setAndGetValueByKey()
	{
		List<FieldVO> data = new ArrayList<FieldVO>();
		data.add(FieldUtil.setFieldData("a", "1"));
		data.add(FieldUtil.setFieldData("b", "2"));

		// setValue reports whether the key was found: true for b, false for x.
		assertTrue(FieldUtil.setValue(data, "b", "3"));
		assertEquals("3", FieldUtil.getValue(data, "b"));
		assertFalse(FieldUtil.setValue(data, "x", "9"));
		// A missing key yields an empty string rather than null.
		assertEquals("", FieldUtil.getValue(data, "x"));
	}

	@Test
	public void createRectangleFromGrid()
	{
		// These arguments must give left 131, bottom 690, right 170 and top 710, a box 39 wide and
		// 20 high.
		Rectangle rect = FieldUtil.createRectangle(50, 3, 2, 40, 20);
		assertEquals(131f, rect.getLeft(), 0);
		assertEquals(690f, rect.getBottom(), 0);
		assertEquals(170f, rect.getRight(), 0);
		assertEquals(710f, rect.getTop(), 0);
	}
}
