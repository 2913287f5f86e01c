package com.brimelix.pdf.util;

/**
 * PDF 암호화 설정
 */
public class ToolUtil
{
	// 문서를 여는 사용자 암호
	public static final String USER_PASS = "brimelix_user";
	// 권한을 가진 소유자 암호
	public static final String OWNER_PASS = "brimelix_owner";
}
