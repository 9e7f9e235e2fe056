/*
 * Static lookup of shared dialog texts by key, filled once when the class loads; an unknown key
 * gives null.
 */
package cn.jalsanor.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 界面公用的文字
 */
public class ResourceTree {

	public static final Map<String, String> treeMap = new HashMap<String, String>();

	static {
		treeMap.put("public_request_dialog_title_tip", "提示");
		treeMap.put("public_request_dialog_wait_tip", "正在提交，请稍候...");
	}
}
