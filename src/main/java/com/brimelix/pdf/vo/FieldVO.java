/*
 * Carries what goes into one form field, looked up by id: the text value, a signature image file
 * path, the page, and the signature points as LineVO entries. FormParser.XMLtoFIELD and
 * FieldUtil.setFieldData build it, and ControlUtil.writePDF consumes it.
 */
package com.brimelix.pdf.vo;

import java.util.List;

/**
 * 양식지 필드에 채울 값: 텍스트, 서명 이미지 파일경로, 서명 선
 */
public class FieldVO
{
	private String id;
	private String value;
	private String image;
	private int page;
	private List<LineVO> lines;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getImage()
	{
		return image;
	}

	public void setImage(String image)
	{
		this.image = image;
	}

	public int getPage()
	{
		return page;
	}

	public void setPage(int page)
	{
		this.page = page;
	}

	public List<LineVO> getLines()
	{
		return lines;
	}

	public void setLines(List<LineVO> lines)
	{
		this.lines = lines;
	}
}
