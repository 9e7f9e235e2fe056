/*
 * Static id shared between screens; the tests show category taps writing it.
 */
package cn.jalsanor.util;

public class Common {

	/**
	 * 当前打开的分类 id
	 */
	public static String PUBLIC_ID;
}
