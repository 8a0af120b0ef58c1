/*
 * Lists the message codes that handlers return from code(); each constant carries a string equal
 * to its own name.
 */
package cn.com.pelrara.mq.bean;

public enum MessageCode {
	USER_ADD("USER_ADD"),
	USER_DELETE("USER_DELETE"),
	USER_UPDATE("USER_UPDATE"),
	
	UNIT_ADD("UNIT_ADD"),
	UNIT_DELETE("UNIT_DELETE"),
	UNIT_UPDATE("UNIT_UPDATE"),
	
	ROLE_ADD("ROLE_ADD"),
	ROLE_DELETE("ROLE_DELETE"),
	ROLE_UPDATE("ROLE_UPDATE"),
	
	USER_ROLE_ADD("USER_ROLE_ADD"),
	USER_ROLE_DELETE("USER_ROLE_DELETE"),
	
	ROLE_USER_ADD("ROLE_USER_ADD"),
	ROLE_USER_DELETE("ROLE_USER_DELETE"),
	
	USER_UNIT_ADD("USER_UNIT_ADD"),
	USER_UNIT_DELETE("USER_UNIT_DELETE")
	;
	
	private String value;
	
	private MessageCode(String value){
		this.value = value;
	}
	
	/**
	 * Role handlers return this string from code(); for example, ROLE_UPDATE yields "ROLE_UPDATE".
	 */
	public String value(){
		return value;
	}
}
