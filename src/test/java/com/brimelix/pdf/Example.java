/*
 * Runs the whole flow once by hand: it writes a blank A4 PDF, stamps text, checkbox and signature
 * fields onto it and lists them. It then fills them from KForm XML with ControlUtil.writePDF and
 * renders the filled pages to PNG files. Each step reads the file the step before it wrote, so the
 * steps must run in this order. All files go into example-out under the working folder and are
 * overwritten on each run.
 */
package com.brimelix.pdf;

import com.brimelix.pdf.util.ControlUtil;
import com.brimelix.pdf.util.FieldUtil;
import com.brimelix.pdf.util.FormParser;
import com.brimelix.pdf.vo.FieldVO;
import com.brimelix.pdf.vo.FormVO;
import com.brimelix.pdf.vo.PageVO;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * 예제: 양식지를 만들어 필드를 추가하고, KForm XML로 채운 뒤 페이지를 PNG로 변환한다.
 * 결과는 작업 폴더의 example-out 폴더에 남는다.
 */
public class Example
{
	/**
	 * A TrueType font file that must exist at this path; it is used for the text field and for
	 * filling.
	 */
	private static final String FONT = "/usr/share/fonts/truetype/nanum/NanumMyeongjo.ttf";

	/**
	 * Holds three items. Name and agree carry values and an empty path, while sign has two line
	 * elements with three and two points, so the print loop reports 0, 0 and 5 points.
	 */
	private static final String XML = "<KForm>"
		+ "<item id=\"name\"><page>1</page><value>홍길동 Hong Gildong</value><image/><path/></item>"
		+ "<item id=\"agree\"><page>1</page><value>Yes</value><image/><path/></item>"
		+ "<item id=\"sign\"><page>1</page><value/><image/><path>"
		+ "<line id=\"1\" linewidth=\"2\" color=\"black\"><point x=\"20\" y=\"200\"/><point x=\"200\" y=\"40\"/><point x=\"380\" y=\"240\"/></line>"
		+ "<line id=\"2\" linewidth=\"2\" color=\"black\"><point x=\"420\" y=\"260\"/><point x=\"580\" y=\"60\"/></line>"
		+ "</path></item></KForm>";

	public static void main(String[] args) throws Exception
	{
		File dir = new File("example-out");
		dir.mkdirs();

		// 빈 양식지 한 장
		File blank = new File(dir, "blank.pdf");
		Document doc = new Document(PageSize.A4);
		PdfWriter.getInstance(doc, new FileOutputStream(blank));
		doc.open();
		doc.add(new Paragraph("Example form"));
		doc.close();

		// text, checkbox, 서명 필드 추가
		File form = new File(dir, "form.pdf");
		PdfStamper stamper = new PdfStamper(new PdfReader(blank.getPath()), new FileOutputStream(form));
		// Rectangles are given as left, bottom, right, top in points: name is 300 by 25, agree 20
		// by 20 and sign 300 by 150.
		FieldUtil.addTextField(stamper, FONT, 1, new Rectangle(100, 700, 400, 725), "LEFT", "name");
		FieldUtil.addCheckField(stamper, 1, new Rectangle(100, 650, 120, 670), "agree");
		FieldUtil.addSignatureField(stamper, 1, new Rectangle(100, 450, 400, 600), "sign");
		stamper.close();

		InputStream is = new FileInputStream(form);
		for(FormVO vo : FieldUtil.getAllField(is, false))
			System.out.println("field " + vo.getId() + ": type " + vo.getType() + ", page " + vo.getPage()
				+ ", x " + vo.getX() + ", y " + vo.getY() + ", " + vo.getWidth() + " x " + vo.getHeight());
		is.close();

		// KForm XML로 채우기
		List<FieldVO> data = FormParser.XMLtoFIELD(XML);
		for(FieldVO vo : data)
			System.out.println("value " + vo.getId() + ": \"" + vo.getValue() + "\", " + vo.getLines().size() + " points");
		File filled = new File(dir, "filled.pdf");
		// The two false flags skip protection and flattening; the printed result is false when the
		// form file cannot be read.
		System.out.println("writePDF: " + ControlUtil.writePDF(data, form.getPath(), filled.getPath(), false, false, FONT));

		// 페이지를 PNG로
		for(PageVO page : ControlUtil.readPDF(filled.getPath(), dir.getPath() + File.separator))
			System.out.println("page " + page.getPage() + ": " + dir.getPath() + File.separator + page.getFileName());
	}
}
