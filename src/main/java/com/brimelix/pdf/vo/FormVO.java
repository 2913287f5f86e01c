/*
 * Describes where a field sits in a PDF and what kind it is, as FieldUtil.getAllField returns it.
 * Type holds an AcroFields.FIELD_TYPE_* value, x and y the lower-left corner in PDF points, and
 * width and height the field's size.
 */
package com.brimelix.pdf.vo;

import com.lowagie.text.Rectangle;

/**
 * PDF 양식지 필드의 위치와 종류
 */
public class FormVO
{
	private String id;
	private int type;
	private int page;
	private float x;
	private float y;
	private float dispX;
	private float dispY;
	private float width;
	private float height;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getPage()
	{
		return page;
	}

	public void setPage(int page)
	{
		this.page = page;
	}

	public float getX()
	{
		return x;
	}

	public void setX(float x)
	{
		this.x = x;
	}

	public float getY()
	{
		return y;
	}

	public void setY(float y)
	{
		this.y = y;
	}

	public float getDispX()
	{
		return dispX;
	}

	public void setDispX(float dispX)
	{
		this.dispX = dispX;
	}

	public float getDispY()
	{
		return dispY;
	}

	/**
	 * 화면 기준 Y: 페이지 높이에서 y를 뺀 값 (setY 다음에 호출)
	 * @param page		필드가 있는 페이지 영역
	 */
	public void setDispY(Rectangle page)
	{
		// Turns the bottom-up y into a top-down value, so setY must run first; otherwise y is
		// still 0 and dispY equals the full page height. For a field at y 500 on A4 (842 high)
		// this gives 342.
		this.dispY = page.getHeight() - y;
	}

	public float getWidth()
	{
		return width;
	}

	public void setWidth(float width)
	{
		this.width = width;
	}

	public float getHeight()
	{
		return height;
	}

	public void setHeight(float height)
	{
		this.height = height;
	}
}
