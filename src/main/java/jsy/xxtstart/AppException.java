/*
 * Wraps a failed server call as one checked exception that carries its kind (network, HTTP status
 * or JSON parse) and, for HTTP, the status code; worker threads hand it to the UI thread, where
 * makeToast turns the kind into a short message.
 */
package jsy.xxtstart;

import android.content.Context;
import android.widget.Toast;

/**
 * 访问服务器失败时抛出的异常：网络不通、HTTP 状态错误或返回数据无法解析
 */
public class AppException extends Exception {
	private static final long serialVersionUID = 1L;

	public static final byte TYPE_NETWORK = 1;
	public static final byte TYPE_HTTP_CODE = 2;
	public static final byte TYPE_JSON = 3;

	private byte type;
	/**
	 * HTTP status that failed; stays 0 for the network and JSON kinds.
	 */
	private int code;

	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}

	public int getType() {
		return type;
	}

	public int getCode() {
		return code;
	}

	public static AppException network(Exception e) {
		return new AppException(TYPE_NETWORK, 0, e);
	}

	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException json(Exception e) {
		return new AppException(TYPE_JSON, 0, e);
	}

	/**
	 * 提示友好的错误信息
	 */
	public void makeToast(Context ctx) {
		String text;
		switch (type) {
		case TYPE_HTTP_CODE:
			text = "服务器错误，错误码：" + code;
			break;
		case TYPE_JSON:
			text = "数据解析错误";
			break;
		// TYPE_NETWORK and any unknown type both fall through to the network message.
		default:
			text = "网络连接失败，请检查网络设置";
			break;
		}
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}
}
