/*
 * Status fields shared by every server reply; xxtContext fills ResultCode from the reply and uses
 * -1 when the reply has none.
 */
package jsy.xxtstart.bean;

/**
 * 服务器返回结果：ResultCode 0 成功，1 未登录，其他为拒绝；ResultDesc 为服务器的说明
 */
public class ResultBase extends Base {
	private static final long serialVersionUID = 1L;
	private int ResultCode;
	private String ResultDesc;

	public int getResultCode() {
		return ResultCode;
	}

	public void setResultCode(int resultCode) {
		ResultCode = resultCode;
	}

	public String getResultDesc() {
		return ResultDesc;
	}

	public void setResultDesc(String resultDesc) {
		ResultDesc = resultDesc;
	}
}
