/*
 * Converts form-data XML into JSON text, back into XML, or into FieldVO lists. The XML has a root
 * whose item children each hold page, value and image elements, plus path elements of line
 * elements of point elements. XMLtoJSON and XMLtoFIELD parse it with a SAXBuilder that has
 * external entities and external DTD loading turned off. JSONtoXML reads the "kform" array that
 * XMLtoJSON emits. main chains XMLtoFIELD into ControlUtil's writePDF and readPDF, and no state is
 * shared between the static methods.
 */
package com.brimelix.pdf.util;

import com.brimelix.common.util.FileUtil;
import com.brimelix.pdf.vo.FieldVO;
import com.brimelix.pdf.vo.LineVO;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.xml.sax.InputSource;

public class FormParser {

	/**
	 * Runs one fixed pipeline from the D:\temp files: read XML, build fields, write a PDF, then
	 * read it back. Every exception is printed and not rethrown.
	 */
	public static void main(String args[])
	{
		String XMLPath="D:\\temp\\non_date_contract_kform.xml";
		String JSONPath="D:\\temp\\form.json";	
		
		try{
			String filedata = FileUtil.readFile(XMLPath);
			
			List<FieldVO> readdata = XMLtoFIELD(filedata);
			String pdfPath = "D:\\temp\\표준근로계약서_form.pdf";
			String savePath = "D:\\temp\\표준근로계약서_save.pdf";
			ControlUtil.writePDF(readdata, pdfPath, savePath, false, false, "D:\\\\workspace\\\\PNP_KForm\\\\WebContent\\\\font\\\\NanumMyeongjo.ttf");
			// The file at savePath is written by writePDF above, so readPDF must run after it.
			ControlUtil.readPDF(savePath, "d:\\temp\\img_box\\");
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (JDOMException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// XML2JSON
	public static String XMLtoJSON(String xmldata) throws FileNotFoundException, JDOMException, IOException{
		String result="";
		SAXBuilder builder = new SAXBuilder();
		// 외부 엔티티 차단
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// Wrapping the string in a StringReader parses the text in memory, with no file or base
		// URL behind it.
		Document doc=builder.build(new InputSource(new StringReader(xmldata)));
		JSONObject KForm = new JSONObject();

		Element root = doc.getRootElement();
		List<Element> Items = root.getChildren("item");
		JSONArray itemsArray = new JSONArray();
		
		// Each item needs an id attribute and page, value and image children. JDOM returns null
		// for a missing one, so the getValue calls throw NullPointerException.
		for(int i=0;i<Items.size();i++){
			Element childItem = Items.get(i);
			JSONObject Item = new JSONObject();
			// Prints each item id to standard output as it is read.
			System.out.println(childItem.getAttribute("id").getValue());
			Item.put("key", childItem.getAttribute("id").getValue());
			Item.put("page", childItem.getChild("page").getValue());
			Item.put("value", childItem.getChild("value").getValue());
			Item.put("image", childItem.getChild("image").getValue());
			// The lines of all path elements go into one "path" array, empty without a path element.
			List<Element> pathList=childItem.getChildren("path");
			JSONArray PathArray = new JSONArray();
			for(int j=0;j<pathList.size();j++){
				List<Element> lineList=pathList.get(j).getChildren("line");
				for(int k=0;k<lineList.size();k++){
					Element lineItem = lineList.get(k);
					JSONObject Path = new JSONObject();
					
					Path.put("id", lineItem.getAttribute("id").getValue());
					// Every line gets the same fixed action and undo values. JSONtoXML never reads
					// them, so they are lost on a round trip.
					Path.put("action", "pencil");
					Path.put("undo", "false");
					Path.put("linewidth", lineItem.getAttribute("linewidth").getValue());					
					Path.put("color", lineItem.getAttribute("color").getValue());
					JSONArray DataArray = new JSONArray();
					
					List<Element> pointList=lineItem.getChildren("point");
					for(int l=0;l<pointList.size();l++){
						Element pointItem = pointList.get(l);
						JSONObject Data = new JSONObject();
						// x and y are copied as strings exactly as they appear in the XML, with no
						// numeric parsing here.
						Data.put("x", pointItem.getAttribute("x").getValue());
						Data.put("y", pointItem.getAttribute("y").getValue());
						DataArray.add(Data);
					}
					Path.put("data", DataArray);
					PathArray.add(Path);
				}
			}
			Item.put("path", PathArray);
			itemsArray.add(Item);
		}
		
		// The result has the shape
		// {"kform":[{key,page,value,image,path:[{id,action,undo,linewidth,color,data:[{x,y}]}]}]}.
		KForm.put("kform", itemsArray);
		
		result=KForm.toJSONString();
		
		return result;
	}
	
	public static String JSONtoXML(String jsondata) throws Exception{
		
		String result="";
		JSONParser jsonParser = new JSONParser();
		// Throws ClassCastException if the top-level JSON value is not an object.
		JSONObject rootObject = (JSONObject) jsonParser.parse(jsondata);
		
		JSONArray itemsArray = (JSONArray) rootObject.get("kform");
		Document xmlDoc = new Document();
		Element KForm = new Element("KForm");
		for(int i = 0;i<itemsArray.size();i++){

			JSONObject itemObject = (JSONObject) itemsArray.get(i);

			Element Item = new Element("item");
			// Each value is turned into text with toString, so a numeric page 2 becomes "2". A
			// missing key gives null and a NullPointerException.
			Item.setAttribute("id", itemObject.get("key").toString());
			
			Item.addContent(new Element("page").addContent(itemObject.get("page").toString()));
			Item.addContent(new Element("value").addContent(itemObject.get("value").toString()));
			Item.addContent(new Element("image").addContent(itemObject.get("image").toString()));
			// Every item gets exactly one path element holding all of its lines, and it is empty
			// when the path array is empty. Several source path elements merged by XMLtoJSON come
			// back as one.
			Element Path = new Element("path");
			
			JSONArray pathArray = (JSONArray) itemObject.get("path");
			for(int j=0;j<pathArray.size();j++){
				
				JSONObject lineObject = (JSONObject)pathArray.get(j);
				Element Line = new Element("line");
				Line.setAttribute("id", lineObject.get("id").toString());
				Line.setAttribute("linewidth", lineObject.get("linewidth").toString());
				Line.setAttribute("color", lineObject.get("color").toString());

				JSONArray dataArray = (JSONArray) lineObject.get("data");
				for(int k = 0;k<dataArray.size();k++){
					
					JSONObject pointObject = (JSONObject) dataArray.get(k);
					Element Point = new Element("point");
					Point.setAttribute("x", pointObject.get("x").toString());
					Point.setAttribute("y", pointObject.get("y").toString());
					Line.addContent(Point); 
					
				}
				Path.addContent(Line);
			}
			Item.addContent(Path);
			KForm.addContent(Item);
		}
		xmlDoc.setRootElement(KForm);

		// getPrettyFormat() : 들여쓰기 + 줄바꿈
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat().setEncoding("UTF-8"));
		
		result=outputter.outputString(xmlDoc);
		
		return result;
	}
	
	/**
	 * Builds one FieldVO per item, with every point of every line flattened into a single LineVO
	 * list.
	 */
	public static List<FieldVO> XMLtoFIELD(String xmldata) throws Exception{

		List<FieldVO> result=new ArrayList<FieldVO>();
		SAXBuilder builder = new SAXBuilder();
		// 외부 엔티티 차단
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc=builder.build(new InputSource(new StringReader(xmldata)));

		Element root = doc.getRootElement();
		List<Element> Items = root.getChildren("item");
	

		for(int i=0;i<Items.size();i++){
			Element childItem = Items.get(i);
			FieldVO Field = new FieldVO();
			System.out.println(childItem.getAttribute("id").getValue());
			Field.setId(childItem.getAttribute("id").getValue());
			// The page text must be a plain integer: "2" parses, but "2.0" or an empty value
			// throws NumberFormatException.
			Field.setPage(Integer.parseInt(childItem.getChild("page").getValue()));
			Field.setValue(childItem.getChild("value").getValue());
			Field.setImage(childItem.getChild("image").getValue());
			
			List<Element> pathList=childItem.getChildren("path");
			List<LineVO> Lines = new ArrayList<LineVO>();
			for(int j=0;j<pathList.size();j++){
				
				List<Element> lineList=pathList.get(j).getChildren("line");
				for(int k=0;k<lineList.size();k++){
					Element lineItem = lineList.get(k);
					
					String lineId = lineItem.getAttribute("id").getValue();
					// linewidth must be an integer string, while the x and y of each point are
					// parsed as floats.
					int lineSize = Integer.parseInt(lineItem.getAttribute("linewidth").getValue());
					int linePen = 1;
					List<Element> pointList=lineItem.getChildren("point");
					// Each point becomes its own LineVO carrying its line's id, size and pen 1. A
					// line with three points adds three entries sharing that id, and a line with
					// no points adds none.
					for(int l=0;l<pointList.size();l++){
						Element pointItem = pointList.get(l);						
						LineVO Line = new LineVO();
						Line.setId(lineId);
						Line.setSize(lineSize);
						Line.setPen(linePen);
						Line.setX(Float.parseFloat(pointItem.getAttribute("x").getValue()));
						Line.setY(Float.parseFloat(pointItem.getAttribute("y").getValue()));
						
						Lines.add(Line);
					}
				}
			}
			// Holds the points of every path and line in document order, and is empty if the item
			// has no path.
			Field.setLines(Lines);			
			result.add(Field);
		}
		return result;
	}
}
