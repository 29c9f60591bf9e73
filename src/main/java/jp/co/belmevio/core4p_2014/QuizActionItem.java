/*
 * Immutable holder of one popup entry: the constructor fixes the action ID, title and icon, which
 * QuizQuickAction reads back to build the entry's view and to report taps.
 */
package jp.co.belmevio.core4p_2014;

import android.graphics.drawable.Drawable;

/*
 * クイックアクションの項目
 * 
 * QuizActionItem
 * QuizQuickActionに並べる1項目（ID・タイトル・アイコン）を保持する
 * 呼び出し元：QuizBookmarkActivity.java
 */
public class QuizActionItem {

	private int actionId;
	private String title;
	private Drawable icon;

	public QuizActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
