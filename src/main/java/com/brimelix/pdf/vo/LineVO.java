/*
 * Holds one point of a drawn signature. Consecutive points that share an id form one stroke, size
 * comes from the line's width, and pen is an int code; the parser test expects 1 for a red line.
 */
package com.brimelix.pdf.vo;

/**
 * 서명 선의 한 점: 선 id, 굵기, 펜, 좌표
 */
public class LineVO
{
	private String id;
	private int size;
	private int pen;
	private float x;
	private float y;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public int getSize()
	{
		return size;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	public int getPen()
	{
		return pen;
	}

	public void setPen(int pen)
	{
		this.pen = pen;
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
}
