package oms.ods.ui.tasks;

import oms.ods.language.LanguageManager;
import oms.util.StringUtil;

/**
 * 任务工具方法.
 *
 */
public class TaskUtils {

	/**
	 * 获取任务的标题.
	 * 
	 * @param title
	 *            任务的标题
	 * @return 空值返回无标题任务 {@link LanguageManager#TASK_UNTITLED}.
	 */
	public static String getTaskTitle(String title) {
		// A null or empty title is shown as the untitled-task placeholder instead of blank text.
		if (StringUtil.isNullOrEmpty(title))
			return LanguageManager.TASK_UNTITLED;
		return title;
	}

}
