package com.brimelix.common.util;

/**
 * 문자열 관련 유틸
 */
public class StringUtil
{
	/**
	 * 문자열 값 확인
	 * @param str		검사할 문자열
	 * @return null도 빈 문자열도 아니면 true
	 */
	public static boolean isNotNull(String str)
	{
		// A string of only spaces still counts as a value.
		return str != null && str.length() > 0;
	}
}
