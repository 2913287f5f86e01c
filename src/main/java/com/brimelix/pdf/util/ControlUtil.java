/*
 * Works on PDF files with two libraries. readPDF loads a document with PDFBox and first repairs
 * fonts on each page. For a Type0 font whose embedded TrueType program is given along with a
 * ToUnicode map, it reads private library fields by reflection, turns the two-byte mappings into
 * sorted pairs and has CmapToTtfImporter add a cmap table to the font stream. It then renders each
 * page to an image file and returns one PageVO per page. writePDF uses the com.lowagie PdfStamper
 * to fill AcroForm fields from FieldVOs matched by id, and draws an image or pen strokes into
 * signature fields. It can also encrypt and flatten the result.
 */
package com.brimelix.pdf.util;

import com.brimelix.common.util.FileUtil;
import com.brimelix.common.util.StringUtil;
import com.brimelix.pdf.vo.FieldVO;
import com.brimelix.pdf.vo.LineVO;
import com.brimelix.pdf.vo.PageVO;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.FontFormatException;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.fontbox.cmap.CMap;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptorDictionary;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

public class ControlUtil {
	
	/**
	 * Rendering resolution for readPDF. _scale is derived from it as 140 / 72 ≈ 1.944, and
	 * writePDF rounds that up to 2 when scaling signature stroke coordinates.
	 */
	private static int _dpi = 140;
	private static double _scale = _dpi / 72.0;
	/**
	 * Used both as the ImageIO format name and as the image file extension.
	 */
	private static String imgFormat = "png";

	/**
	 * Converts between a top-down y and PDF's bottom-up y using the page height; for example, a
	 * height of 842 and a y of 100 give 742. Applying it twice returns the original y.
	 */
	public static float getPDFY (Rectangle rc, float y) {
		return rc.getHeight() - y;
	}
	
	/**
	 * Draws the whole source image scaled into a new ARGB image of exactly width × height pixels.
	 */
	private static BufferedImage resize(BufferedImage image, int width, int height) {
        System.out.println("width=" + width + ",height=" + height);
        BufferedImage resizedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = resizedImage.createGraphics();
        g.drawImage(image, 0, 0, width, height, 0, 0, image.getWidth(), image.getHeight(), null);
        g.dispose();
        return resizedImage;
    }
	
	/**
	 * Sample run: fills one text field by id, writes a copy without encryption or flattening using
	 * a TTF file, then renders the saved copy to images. Every exception is only printed.
	 */
	public static void main(String[] args) {
		
		
		String FileName = "D:\\KFORM_DATA\\CONTRACT_PERSON\\201711\\20171109\\837657aff692493db5857a136b15f88d.pdf";
		String SaveName = "D:\\KFORM_DATA\\CONTRACT_PERSON\\201711\\20171109\\837657aff692493db5857a136b15f88d_saved.pdf";
		
		List<FieldVO> fieldListVO = new ArrayList<FieldVO>();
		FieldVO fieldVO = new FieldVO();
		
		try {
			
			fieldVO.setId("contract_date_between");
			fieldVO.setValue("2017년09월01일부터 2018년08년31일까지");
			fieldListVO.add(fieldVO);
	
			writePDF(fieldListVO, FileName, SaveName, false, false, "D:\\workspace\\PNP_KForm\\WebContent\\font\\NanumMyeongjo.ttf");
			
			System.out.println(":::::::::::: readPDF ::::::::::::::");
			
			readPDF(SaveName, "D:\\temp\\img_box\\");
			
			
		} catch (Exception ex) {
			System.out.println("Exception=>" + ex);
		}
		
	}

	
	/**
	 * PDF 1장씩 이미지 객체로 변환
	 * @throws IOException
	 */
	public static List<PageVO> readPDF(String fileName, String savePath) throws IOException {
		
		// Returns one PageVO per page in page order, or null if FileUtil.setDirectory reports
		// false for savePath. Load failures are rethrown as IOException.
		List<PageVO> rtnList = new ArrayList<PageVO>();
		
	   PDDocument document = null;
	   
	   SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	    
	    System.out.println("start box work time: " + dayTime.format(new Date(System.currentTimeMillis())));
	    
	    // Every image name from this call starts with this random id, so files from different
	    // calls do not share names.
	    String docId = UUID.randomUUID().toString();
	    
	    try {
	        File file = new File(fileName);
	        document = PDDocument.loadNonSeq(file,null);
	        
	        if (!FileUtil.setDirectory(savePath)) {
	            document.close();
	            return null;
	        }
	        
	    } catch(IOException ex) {
	        System.out.println("" + ex);
	        throw ex;
	    }
	    
	    try {
	     List<String> fileNames = new ArrayList<String>();

	        // Keyed by font resource name across all pages, so each name is examined only once per
	        // document. A later page that reuses a name for a different font is skipped.
	        Map<String, PDFont> fixedFonts = new HashMap<String, PDFont>();
	    
	        List kids = document.getDocumentCatalog().getAllPages();
	        System.out.println("Total files to be converted -> " + kids.size());
	        int i = 0;
	        
	        for(Object object:kids) {
	            
	        	PDPage page = (PDPage)object;
	        	
	            System.out.println(i + "-page box start time: " + dayTime.format(new Date(System.currentTimeMillis())));
	            
	            Map<String, PDFont> fonts = page.getResources().getFonts();
	            for (String key : fonts.keySet()) {
	            	System.out.println("font=" + key);
	            	if (fixedFonts.containsKey(key)) continue;
	            	
	            	PDFont font = fonts.get(key);
	            	
	            	Field field = null;
	            	
	            	// For a Type0 font the descriptor may sit on the descendant font. When the
	            	// parent has none, the private descendantFont field is read by reflection. Any
	            	// reflection failure is printed and fd stays null, so the font is left
	            	// unchanged.
	            	if (font instanceof PDType0Font) {
	            		PDFontDescriptorDictionary fd = (PDFontDescriptorDictionary) font.getFontDescriptor();
	            		if (fd == null) {
	            			
	        				try {
	        					field = PDType0Font.class.getDeclaredField("descendantFont");
	        					field.setAccessible(true);
	        					PDFont descendantFont = (PDFont) field.get(font);
	        					fd = (PDFontDescriptorDictionary) descendantFont.getFontDescriptor();
	        				} catch (NoSuchFieldException e) {
	        					e.printStackTrace();
	        				} catch (SecurityException e) {
	        					e.printStackTrace();
	        				} catch (IllegalArgumentException e) {
	        					e.printStackTrace();
	        				} catch (IllegalAccessException e) {
	        					e.printStackTrace();
	        				}
	            		}
	            		
	            		if (fd != null) {
	            			// pdf has unicode cmap ?
	            			
	            			field = null;
	            			CMap cmap = null; 
	            			
	        				try {
	        					// Reads the font's private ToUnicode CMap. If it is null, nothing
	        					// is changed for this font.
	        					field = PDFont.class.getDeclaredField("toUnicodeCmap");
	        					field.setAccessible(true);
	        					cmap = (CMap) field.get(font);
	        					
	        				} catch (NoSuchFieldException e) {
	        					e.printStackTrace();
	        				} catch (SecurityException e) {
	        					e.printStackTrace();
	        				} catch (IllegalArgumentException e) {
	        					e.printStackTrace();
	        				} catch (IllegalAccessException e) {
	        					e.printStackTrace();
	        				}
	        				
	        				if (cmap != null) {
	        					System.out.println("pdf has unicode cmap");
	        					// if yes, add its mappings to the embedded TrueType font as a cmap table
	        					PDStream ff2Stream = fd.getFontFile2();
	        					// Only a descriptor with a FontFile2 stream, meaning embedded
	        					// TrueType data, and a CMap with two-byte mappings are handled.
	        					if (ff2Stream != null && cmap.hasTwoByteMappings()) {
	        						List<int[]> char2cidList = new ArrayList<int[]>();
	        						
	        						//	Get char2cid
	        						try {
	        							field = CMap.class.getDeclaredField("doubleByteMappings");
	        							field.setAccessible(true);
	        						} catch (NoSuchFieldException e) {
	        							e.printStackTrace();
	        						} catch (SecurityException e) {
	        							e.printStackTrace();
	        						}
									try {
										
										@SuppressWarnings("unchecked")
										Map<Integer, String> doubleByteMappings = (Map<Integer, String>) field.get(cmap);
										Iterator<Integer> it = doubleByteMappings.keySet().iterator();
										while (it.hasNext()) {
											Integer k = it.next();
											String s = doubleByteMappings.get(k);
											// Each mapping becomes {first UTF-16 unit of the
											// Unicode string, two-byte code}. importCmap writes
											// the code as the glyph value for that character, and
											// any further characters in the string are ignored.
											char2cidList.add(new int[] {s.charAt(0), k});
										}
										
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (IllegalAccessException e) {
										e.printStackTrace();
									}
									
									// The array is then sorted ascending by character with a
									// simple exchange sort, because importCmap writes segments in
									// array order and format 4 needs ascending codes.
									int[][] char2cid = new int[char2cidList.size()][2];
									for (int ii = 0; ii < char2cidList.size(); ++ii) {
										char2cid[ii] = char2cidList.get(ii);
									}
									 
									// bubble sort it
									for (int ii = 0; ii < char2cid.length; ++ii)
										for (int jj = ii + 1; jj < char2cid.length; ++jj)
											if (char2cid[ii][0] > char2cid[jj][0]) {
												int[] tmp = char2cid[ii];
												char2cid[ii] = char2cid[jj];
												char2cid[jj] = tmp;
											}
									
									byte[] fontData = ff2Stream.getByteArray();
									
									try {
										// null means the font already has a cmap table. Otherwise
										// the patched bytes replace the stream content of the
										// loaded document, so this page's later rendering uses
										// them. The document is never saved in this method.
										byte[]newFontData = CmapToTtfImporter.importCmap(fontData, char2cid);
										if (newFontData != null) {
											OutputStream out = ff2Stream.createOutputStream();
											out.write(newFontData);
											out.close();
										}
									} catch (FontFormatException e) {
										e.printStackTrace();
									}
									
	        					}
	        				}
	            		}
	            	}
	            	// The font is recorded even when nothing was changed, so later pages skip it.
	            	fixedFonts.put(key, font);
	            }
	            
	            
	            // i is incremented before naming, so pages are numbered from 1 and the first file
	            // is docId + "1A.png".
	            ++i;
	            String imageName = docId + i +"A." + imgFormat;
	            // Renders at 140 dpi, so the image's pixel size is about 140/72 times the page
	            // size in points.
	            BufferedImage img = page.convertToImage(BufferedImage.TYPE_INT_RGB, _dpi);

	            File imageFile = new File(savePath + imageName);
	            
	            // The width and height stored in PageVO are fixed values chosen by orientation,
	            // not the image's pixel size. A square image falls into the portrait branch
	            // because the test is strictly greater than.
	            int width = img.getWidth();
	            int height = img.getHeight();
	            if(img.getWidth() > img.getHeight()) {
	                width = 841;
	                height = 595;
	            } else {
	                width = 595;
	                height = 841;
	            }
	            
	            
	            // The image is saved at its full rendered size; it is not resized.
	            ImageIO.write(img, imgFormat, imageFile);

	            fileNames.add(imageName);
	
	            PageVO imgVO = new PageVO();
	            imgVO.setPage(i);
	            imgVO.setHeight(height);
	            imgVO.setWidth(width);
	            imgVO.setImageFormat(imgFormat);
	            imgVO.setTitle("");
	            imgVO.setFilePath("");
	            imgVO.setFileName(imageName);
	            imgVO.setImageURL("");
	            
	            rtnList.add(imgVO);
	        }
	    
	    } finally {
	        // Closes the document even when rendering or a font repair throws.
	        if( document != null ) {
	            document.close();
	        }
	    }
	    
	        System.out.println("end box time: " + dayTime.format(new Date(System.currentTimeMillis())));
	        
	        return rtnList;
	    
	}
	
	 /**
	  * Returns true only when every step completes. Any exception is printed and gives false, and
	  * both file streams are closed in finally either way.
	  */
	 public static boolean writePDF(List<FieldVO> dataVO, String pdfPath, String savePath, boolean protect, boolean flattening, String fontPath) {    	
	     boolean result = false;
	     InputStream is = null;
	     OutputStream os = null;

	     try {
	     	
	     	// set start time
	     	SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SSS");
	     	System.out.println("start time: " + dayTime.format(new Date(System.currentTimeMillis())));
	         
	         // PDF 입력 스트림 생성
	         is = new FileInputStream(pdfPath);
	         // PDF 출력 스트림 생성
	         os = new FileOutputStream(savePath);
	         
	         // PDF 리더 생성
	          PdfReader reader = new PdfReader(is);
	          // -->  PDF 스탬퍼 생성
	          PdfStamper stamp = new PdfStamper(reader, os);
	          
	          // When protect is set, the output is encrypted with AES-128 using the ToolUtil
	          // passwords and is given the printing permission.
	          if (protect)
	          	stamp.setEncryption(ToolUtil.USER_PASS.getBytes(), ToolUtil.OWNER_PASS.getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128);

	          // --> PDF AcroFields 생성
	          AcroFields acroFields = stamp.getAcroFields();		          
            
          	// ------------------------------------------------------------
	          // set PDF embedded font
	          // ------------------------------------------------------------
            // --> PDF fonts
	          String key;
	          
            BaseFont unicode = null;
          	// A non-empty fontPath loads that font with Identity-H encoding. Otherwise the
          	// built-in HYSMyeongJo-Medium font with UniKS-UCS2-H encoding is used. The same
          	// BaseFont then serves as the substitution font and as every text field's font.
          	if(StringUtil.isNotNull(fontPath))
          		unicode = BaseFont.createFont(fontPath,BaseFont.IDENTITY_H, false);
	          else
	            unicode = BaseFont.createFont("HYSMyeongJo-Medium","UniKS-UCS2-H", BaseFont.EMBEDDED);
            
          	acroFields.addSubstitutionFont(unicode);
	          
	          // ------------------------------------------------------------
	          // --> PDF field 정보
	          // ------------------------------------------------------------
	          Map<String, AcroFields.Item> fields = acroFields.getFields();
	          // For each form field, the whole dataVO list is scanned for matching ids, so
	          // duplicate ids are all applied in list order and the last text value wins.
	          Set<Map.Entry<String, AcroFields.Item>> entrySet = fields.entrySet();
	          for(Map.Entry<String, AcroFields.Item> entry: entrySet){
	              key = entry.getKey();         
	              AcroFields.Item item = acroFields.getFieldItem(key);		            
	              // Only the first widget and its page are used, so a field that has several
	              // widgets is drawn on the first one only.
	              PdfDictionary widget = item.getWidget(0);
	              
	              // -----------------------------------------------
	              // field 속성 구하기
	              // -----------------------------------------------
	              int nType = acroFields.getFieldType(key);
	              int nPage = item.getPage(0);
	              Rectangle rcPage = reader.getPageSizeWithRotation(nPage);
	              // The over-content layer draws on top of the page's existing content.
	              PdfContentByte canvas = stamp.getOverContent(nPage);
	              
	              // Rect is read as [x1, y1, x2, y2], and the code uses x1, y1 as the lower-left
	              // corner and x2, y2 as the upper-right.
	              PdfArray rect = widget.getAsArray(PdfName.RECT);
	              float x1 = rect.getAsNumber(0).floatValue(); 
	              float x2 = rect.getAsNumber(2).floatValue(); 
	              float y1 = rect.getAsNumber(1).floatValue(); 
	              float y2 = rect.getAsNumber(3).floatValue();           	  	              	              
	              
	              // -----------------------------------------------
	              // 파라미터 값 확인
	              // -----------------------------------------------
	              if (dataVO != null && dataVO.size() > 0) {              	
	              	
	            	int j = 0;
	            	
	            	while (j < dataVO.size()) {
	            		FieldVO fieldVO = dataVO.get(j);
	            		
			            if (fieldVO.getId().equals(key)) {
			                
			                // 텍스트 set
			                String szValue = ""; 
			                
			              	// A null or empty value leaves the field's value untouched, but the
			              	// signature handling below still runs.
			              	if (StringUtil.isNotNull(fieldVO.getValue()))
			              	{	
			                      szValue = fieldVO.getValue();
			                      
			                      // 텍스트
			                      if (AcroFields.FIELD_TYPE_TEXT == nType) {
			                      	// Setting textfont to the chosen BaseFont lets the field show
			                      	// characters its own font may lack.
			                      	acroFields.setFieldProperty(key, "textfont", unicode, null); 
			                      	acroFields.setField(key, szValue);

			                      } else if (AcroFields.FIELD_TYPE_CHECKBOX == nType) {
			                      	// 체크박스
			                      	acroFields.setField(key, szValue);
			                      }
			              	}
			              	
			              	//------------------------------------------
			              	// 이미지 확인
			              	//------------------------------------------
			              	String imgFileName = fieldVO.getImage();
			              	// For a signature field, an existing image file is scaled to the
			              	// widget box: the matrix sets width x2 − x1, height y2 − y1 and origin
			              	// (x1, y1). A missing file draws nothing, and stroke lines are used
			              	// only when no image name is given.
			              	if (AcroFields.FIELD_TYPE_SIGNATURE == nType) {
											if (imgFileName != null && StringUtil.isNotNull(imgFileName)) {
												
												File imgFile = new File(imgFileName);
												if (imgFile.exists()) {
													
													Image img = Image.getInstance(imgFileName);
													img.setAbsolutePosition(x1, y1);
													canvas.addImage(img, (x2 - x1), 0, 0,	(y2 - y1), x1, y1);
												}
											} else {										
												List<LineVO> vectorVO = fieldVO.getLines();
												if (vectorVO != null && vectorVO.size() > 0) {
												
												canvas.setLineCap(PdfContentByte.LINE_CAP_BUTT);
												canvas.setLineJoin(PdfContentByte.LINE_JOIN_BEVEL);
												
												String lineId = "";
												for (int i = 0; i < vectorVO.size(); i++) {
													LineVO lineVO = vectorVO.get(i);
													
													// ceil(1.944) = 2, so recorded stroke coordinates
													// are halved.
													int initscale = (int) Math.ceil(_scale);
													
													float lineX = x1 + (lineVO.getX()/initscale);
													// y is measured from the field's top edge. Example:
													// page height 842, y2 = 700 and a point y of 40 give
													// 142 + 20 = 162, which converts back to 842 − 162 =
													// 680, 20 points below the top edge.
													float itemY = getPDFY(rcPage,y2) + (lineVO.getY()/initscale);
													float lineY = getPDFY(rcPage, itemY);
													
													// Consecutive points with the same id extend one
													// path. A new id strokes the previous path and
													// starts a new one with its own colour and width.
													if (i != 0 && lineVO.getId().equals(lineId)) {
														
														canvas.lineTo(lineX, lineY);
														
													} else {			
														
														// 앞 선을 그린 뒤 펜과 굵기를 바꾼다
														if (i != 0)
															canvas.stroke();
														// Pen 1 draws black; any other pen value draws red.
														if(lineVO.getPen() == 1) {
															canvas.setColorStroke(Color.BLACK);
														} else {
															canvas.setColorStroke(Color.RED);
														}
														canvas.setLineWidth(lineVO.getSize());
														canvas.moveTo(lineX, lineY);
													}
													lineId = lineVO.getId();
													
												} // end for vectorVO
												// Strokes the last path, which no id change closes
												// inside the loop.
												canvas.stroke();
												}
												
												System.out.println("signature time: " + dayTime.format(new Date(System.currentTimeMillis())));
												


											} // end else imgFileName
			              	}
			              	
			            } // end if
		
	            		++j;
	            	}
	              } // end if data check         
	          } // end for
	
	          // When true, the fields are flattened into page content and are no longer editable.
	          stamp.setFormFlattening(flattening);
	          
	          // Closing the stamper writes the finished PDF to os; the reader is closed only after
	          // this.
	          stamp.close();
	          
	          System.out.println("end time: " + dayTime.format(new Date(System.currentTimeMillis())));
	          
	          reader.close();
	          
	          result = true;
	          
	     } catch (Exception e) {
	     	e.printStackTrace();
	     } finally {
            // Both streams are closed whether or not an error occurred; a close failure is only
            // printed.
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                is = null;
            }
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                os = null;
            }			
	     }
        return result;		
	}
	
	
	
	
}
