/*
 * OK is true only for ResultCode 0; a reply without a code reads as -1.
 */
package jsy.xxtstart.bean;

/**
 * 发送短信的返回结果
 */
public class XxtResult extends ResultBase {
	private static final long serialVersionUID = 1L;

	public boolean OK() {
		return getResultCode() == 0;
	}
}
