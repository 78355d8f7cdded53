/*
 * Holds mutable static server settings and a helper that shows a short toast. FLIGHT_STATUS_URL is
 * built from SERVER_URL once, when the class loads, so assigning SERVER_URL later leaves it
 * unchanged.
 */
package common;

import android.content.Context;
import android.widget.Toast;

/**
 * @ClassName CommInterface
 * @Desc 公共设置与方法
 */
public class CommInterface {

	/** 服务器地址 */
	public static String SERVER_URL = "http://127.0.0.1:8089/";
	/** 航班动态服务地址 */
	public static String FLIGHT_STATUS_URL = SERVER_URL + "flight/status";
	/** 推送服务地址 */
	public static String PUSH_HOST = "127.0.0.1";
	public static int PUSH_PORT = 8090;

	/** 苏州出租车电召电话 */
	public static String SZ_BUS_TEL = "0512-68880000";

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
