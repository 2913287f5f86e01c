/*
 * Describes one PDF page rendered to an image by ControlUtil.readPDF, which returns one of these
 * per page, in page order.
 */
package com.brimelix.pdf.vo;

/**
 * 이미지로 변환된 PDF 한 페이지
 */
public class PageVO
{
	/**
	 * Page number starting at 1; the render test expects page i + 1 at list index i.
	 */
	private int page;
	private int width;
	private int height;
	private String imageFormat;
	private String title;
	private String filePath;
	/**
	 * Holds only the file name. Joined to the save folder given to readPDF it gives the image
	 * path, which is why callers pass that folder with a trailing separator.
	 */
	private String fileName;
	private String imageURL;

	public int getPage()
	{
		return page;
	}

	public void setPage(int page)
	{
		this.page = page;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public String getImageFormat()
	{
		return imageFormat;
	}

	public void setImageFormat(String imageFormat)
	{
		this.imageFormat = imageFormat;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public String getImageURL()
	{
		return imageURL;
	}

	public void setImageURL(String imageURL)
	{
		this.imageURL = imageURL;
	}
}
