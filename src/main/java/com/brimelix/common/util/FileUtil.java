package com.brimelix.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 파일 관련 유틸
 */
public class FileUtil
{
	/**
	 * 파일 내용을 UTF-8 문자열로 읽는다
	 * @param path		파일경로
	 * @return 파일 내용
	 */
	public static String readFile(String path) throws IOException
	{
		// Reads the whole file into memory at once; bytes that are not valid UTF-8 become
		// replacement characters instead of raising an error.
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * 폴더가 없으면 생성한다
	 * @param path		폴더경로
	 * @return 폴더가 있으면 true
	 */
	public static boolean setDirectory(String path)
	{
		File dir = new File(path);
		if(!dir.exists())
			dir.mkdirs();

		// Reports the folder's final state, not mkdirs' result, so a regular file already at the
		// path gives false.
		return dir.isDirectory();
	}
}
