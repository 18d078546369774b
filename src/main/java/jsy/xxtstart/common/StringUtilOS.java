/*
 * Builds a string of n spaces; zero or a negative n gives an empty string.
 */
package jsy.xxtstart.common;

/**
 * 字符串工具
 */
public class StringUtilOS {
	/**
	 * n 个空格，用于部门缩进
	 */
	public static String padding(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(' ');
		return sb.toString();
	}
}
