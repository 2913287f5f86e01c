package com.brimelix.pdf.util;

import com.brimelix.pdf.vo.FieldVO;
import com.brimelix.pdf.vo.FormVO;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfAppearance;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfFileSpecification;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RadioCheckField;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the font that createAppearance draws button labels with. addTextField assigns it, so each
 * appearance uses whatever font the most recent addTextField call loaded, or Helvetica before any.
 */
public class FieldUtil
{
	// 폰트 설정
	private static BaseFont bf;
	
	/**
	 * 양식지필드 추출
	 * @param is		PDF입력스트림
	 * @param bEncrypt	true:암호화문서  	false:일반문서
	 * @return fieldsVO	양식지필드
	 */
	public static List<FormVO> getAllField(InputStream is, boolean bEncrypt) throws IOException
	{
		// Reads only the first widget and page of each field (index 0), so a field with several
		// widgets is reported once, at its first position. The order of the result follows the
		// iteration order of getFields().
		List<FormVO> fieldsVO = new ArrayList<FormVO>();
		
		// 현재시간 오류 검증용
	    SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	    System.out.println("start field time: "+dayTime.format(new Date(System.currentTimeMillis())));
	    
		// 해당 양식지 리더 생성
		PdfReader	reader;
		
		// 암호화 여부에 따라 리더를 생성한다
		if(bEncrypt){
			// getBytes() without a charset encodes the password with the platform default charset.
			String	pw = ToolUtil.USER_PASS;
			reader = new PdfReader(is, pw.getBytes());
		}else{
			reader = new PdfReader(is);
		}
		
		// 전체 페이지 검사
		int nTotPage = reader.getNumberOfPages();
		System.out.println("total page = "+nTotPage);
			 
		AcroFields acroFields = reader.getAcroFields();
		Map<String, AcroFields.Item> items = acroFields.getFields();
		Set<Map.Entry<String, AcroFields.Item>> entrySet = items.entrySet();
		for(Map.Entry<String, AcroFields.Item> it : entrySet)
		{
			FormVO fieldVO = new FormVO();
		
			String id = it.getKey();
			AcroFields.Item item = it.getValue();
			PdfDictionary widget = item.getWidget(0);
			int nPage = item.getPage(0);
			int nType = acroFields.getFieldType(id);
			Rectangle rcPage = reader.getPageSize(nPage);
			PdfArray rect = widget.getAsArray(PdfName.RECT);
			// RECT is read as [x1, y1, x2, y2]. For [100, 700, 250, 720], X=100, Y=700, width 150
			// and height 20.
			float x1 = rect.getAsNumber(0).floatValue();
		 	float x2 = rect.getAsNumber(2).floatValue();
		 	float y1 = rect.getAsNumber(1).floatValue();
		 	float y2 = rect.getAsNumber(3).floatValue();
		 	
		 	fieldVO.setId(id);
			fieldVO.setType(nType);
			fieldVO.setPage(nPage);
			fieldVO.setX(x1);
			fieldVO.setY(y1);
			fieldVO.setDispX(x1);
			fieldVO.setDispY(rcPage);
			fieldVO.setWidth(x2 - x1);
			fieldVO.setHeight(y2 - y1);
			fieldsVO.add(fieldVO);
		}
		
		// 현재시간 오류 검증용
	    System.out.println("end field time: "+dayTime.format(new Date(System.currentTimeMillis())));
		
		return fieldsVO;
	}
	
	/**
	 * 양식지 필드에 값을 등록
	 * @param data			필드목록
	 * @param key			양식지에 설정된 필드 id
	 * @param value			설정할 값
	 * @return 필드를 찾아 값을 등록했으면 true
	 */
	public static boolean setValue(List<FieldVO> data, String key, String value)
	{		
		// Only the first field whose id matches is updated, so later duplicates keep their old
		// values. A field with a null id throws NullPointerException here.
		for(int i=0; i<data.size(); i++)
		{
			FieldVO pVO = data.get(i);
			if(pVO.getId().equals(key))
			{
				pVO.setValue(value);
				data.set(i, pVO);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 양식지 필드의 값을 조회
	 * @param data			필드목록
	 * @param key			양식지에 설정된 필드 id
 	 * @return szValue		필드 id에 매치된 값, 없으면 빈 문자열
	 */
	public static String getValue(List<FieldVO> data, String key)
	{		
		// Returned only when no id matches. A matching field whose value was never set may still
		// return null.
		String	szValue = "";
		for(int i=0; i<data.size(); i++)
		{
			FieldVO pVO = data.get(i);
			if(pVO.getId().equals(key))
				return pVO.getValue();
		}
		
		return szValue;
	}
	
	/**
	 * text 필드 추가
	 * @param pdfStamper	PdfStamper
	 * @param szFontPath	폰트파일경로
	 * @param nPage			페이지
	 * @param rect			필드영역
	 * @param szAlign		좌측, 중앙, 우측 정렬
	 * @param szID			필드id
	 */
	public static void addTextField(PdfStamper pdfStamper, String szFontPath, int nPage, Rectangle rect, String szAlign, String szID) throws DocumentException, IOException
	{
		// The font is loaded from the path on every call and is not embedded. IDENTITY_H is the
		// Unicode horizontal encoding, so non-Latin text can be written.
		bf = BaseFont.createFont(szFontPath,  BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);
		
		// 텍스트뭉치	
		PdfFormField field = PdfFormField.createTextField(pdfStamper.getWriter(), false, false, 0);
		field.setFieldName(szID);
		field.setWidget(rect, PdfAnnotation.HIGHLIGHT_NONE);
		field.setFlags(PdfAnnotation.FLAGS_PRINT);
		
		// 에디트박스 정렬
		if(szAlign.equals("LEFT"))
			field.setQuadding(PdfFormField.Q_LEFT);
		else if(szAlign.equals("CENTER"))
			field.setQuadding(PdfFormField.Q_CENTER);
		else
			field.setQuadding(PdfFormField.Q_RIGHT);
		
		// 필드 플래그 설정
		field.setFieldFlags(PdfFormField.FF_EDIT);
		
		pdfStamper.addAnnotation(field, nPage);
	}
	
	/**
	 * checkbox 필드 추가
	 * @param pdfStamper	PdfStamper
	 * @param nPage			페이지
	 * @param rect			필드영역
	 * @param szID			필드id
	 */
	public static void addCheckField(PdfStamper pdfStamper, int nPage, Rectangle rect, String szID) throws DocumentException, IOException
	{		
		// CheckBox 필드 생성
		RadioCheckField bt = new RadioCheckField(pdfStamper.getWriter(), rect, szID , "Yes");	
		// The box exports "Yes" when checked.
		bt.setCheckType(RadioCheckField.TYPE_CHECK);
		bt.setBorderWidth(1.0F);
		bt.setBorderColor(Color.DARK_GRAY);
		bt.setBackgroundColor(Color.WHITE);
		
		// 편집박스
		PdfFormField field = bt.getCheckField();
		pdfStamper.addAnnotation(field, nPage);
	}
		
	/**
	 * 서명 필드 추가
	 * @param pdfStamper	PdfStamper
	 * @param nPage			페이지
	 * @param rect			필드영역
	 * @param szID			필드id
	 */
	public static void addSignatureField(PdfStamper pdfStamper, int nPage, Rectangle rect, String szID)
	{		
		// 서명필드	
		PdfFormField field = PdfFormField.createSignature(pdfStamper.getWriter());
		field.setPage(nPage);
		field.setWidget(rect, null);
		field.setFieldName(szID);
		field.setFlags(PdfAnnotation.FLAGS_PRINT);
		field.setMKBorderColor(Color.BLACK);
		field.setMKBackgroundColor(null);
		pdfStamper.addAnnotation(field, nPage);
	}
	
	/**
	 * 발생버튼을 추가
	 * @param writer	PdfWriter
	 * @param rect		Button 영역
	 * @param szName	Button Name
	 * @param szJS		연계자바스크립트
	 */
	public static void addPushButton(PdfWriter writer, Rectangle rect, String szName, String szJS)
	{
		// Button Information
		float w = rect.getWidth();
		float h = rect.getHeight();
		
		// Push Button 설정
		PdfFormField pushbutton = PdfFormField.createPushButton(writer);
		// The field name gets a "btn_" prefix, but the label and the script argument use szName
		// unprefixed.
		pushbutton.setFieldName("btn_"+szName);

		pushbutton.setWidget(rect, PdfAnnotation.HIGHLIGHT_PUSH);
		PdfContentByte cb = writer.getDirectContent();
		
		// Gray is the normal state, red is shown on rollover and blue while pressed.
		pushbutton.setAppearance(PdfAnnotation.APPEARANCE_NORMAL, createAppearance(cb, szName, Color.GRAY, w, h));
		pushbutton.setAppearance(PdfAnnotation.APPEARANCE_ROLLOVER, createAppearance(cb, szName, Color.RED, w, h));
		pushbutton.setAppearance(PdfAnnotation.APPEARANCE_DOWN, createAppearance(cb, szName, Color.BLUE, w, h));

		// 자바스크립트 등록
		pushbutton.setAdditionalActions(PdfName.U, PdfAction.javaScript(szJS, writer));
		
		// 다른화면 표시
		pushbutton.setAdditionalActions(PdfName.E, PdfAction.javaScript("this.showMove('"+szName.replace("\\", "\\\\").replace("'", "\\'")+"');", writer));
		pushbutton.setAdditionalActions(PdfName.X, PdfAction.javaScript("this.showMove(' ');", writer));
		
		writer.addAnnotation(pushbutton);
	}
	
	/**
	 * 첨부파일을 추가
	 * @param writer	PdfWriter
	 * @param src		첨부파일 
	 */
	public static void addAttachment(PdfWriter writer, File src) throws IOException
	{
		PdfFileSpecification fs = PdfFileSpecification.fileEmbedded(writer, src.getAbsolutePath(), src.getName(), null);
		// The attachment key is the file name up to its first dot, so "report.v2.pdf" becomes
		// "report". A name without a dot is the key as it is.
		writer.addFileAttachment(src.getName().replaceFirst("\\..*", ""), fs);
	}

	/**
	 * 양식지엔 외관무늬를 가지고있다 이런 것들을 생성해서 작성해주어야 한다
	 * @param cb	PdfContentByte
	 * @param szBtn	버튼명
	 * @param color	색깔
	 * @param w		넓이
	 * @param h		높이
	 * @return app	외관무늬
	 */
	public static PdfAppearance createAppearance(PdfContentByte cb, String szBtn, Color color, float w, float h) 
	{
		PdfAppearance app = cb.createAppearance(w, h);
		app.setColorFill(color);
		// The fill is inset 2 points on each side. For w=100 and h=30 it covers (2,2) at 96 by 26,
		// the font is 15 points, and the label is centred at x=50 with its baseline at y=7.5.
		app.rectangle(2, 2, w - 4, h - 4);
		app.fill();
		app.beginText();
		app.setColorFill(Color.BLACK);
		if(bf == null)
			bf = new Font(Font.HELVETICA).getCalculatedBaseFont(false);
		app.setFontAndSize(bf, h / 2);
		app.showTextAligned(PdfContentByte.ALIGN_CENTER, szBtn, w / 2, h / 4, 0);
		app.endText();
		return app;
	}
	
	 /**
	  * Field Rect생성
	  * @param nMarginLeft		가로 기준위치
	  * @param nIndex			열 Index
	  * @param nRow			행 Index
	  * @param nWidth			Rect너비
	  * @param nHeight		Rect높이
	  * @return rect			생성된 사각형정보
	  */
	public static Rectangle createRectangle(int nMarginLeft, int nIndex, int nRow, int nWidth, int nHeight)
	{
		// This equals (nIndex - 1) * nWidth + nMarginLeft. With nMarginLeft=50, nIndex=3, nWidth=40,
		// nRow=2 and nHeight=20, nX=130, nY=690, and the result is (131, 690, 170, 710).
		int nX = (nIndex * nWidth) + (nMarginLeft - nWidth);
		int nY = (nRow * nHeight) + 650;
		// The left edge is moved 1 point right, so the next column starts at 171 instead of
		// sharing 170.
		return new Rectangle(nX+1, nY, nX + nWidth, nY + nHeight);
	}
	
	/**
	 * FieldVO구조체에 데이터를 설정한다
	 * @param szID		객체 ID
	 * @param szValue	설정할 데이터
	 * @return resultVO	생성된 FieldVO
	 */
	public static FieldVO setFieldData(String szID, String szValue)
	{
		FieldVO	resultVO = new FieldVO();
		resultVO.setId(szID);
		resultVO.setValue(szValue);
		
		return resultVO;
	}
}
