/*
 * Holds the customer mark code that picks which request config file loads.
 */
package zenverix;

public class MarkCode {
	/*******************************************
	 * 客户标记码配置
	 *******************************************/
	public static String markcode = "bjck";
}
