/*
 * Builds a horizontal strip of tappable entries inside a focusable popup. addActionItem appends a
 * text view with its icon above the title, and show drops the popup under a given view. A tap
 * dismisses the popup and then tells the listener the entry's position and action ID. The listener
 * is read at tap time, so it may be set any time before a tap; without one, a tap only closes the
 * popup.
 */
package jp.co.belmevio.core4p_2014;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/*
 * クイックアクション
 * 
 * QuizQuickAction
 * タップされた行の位置にポップアップを表示し、追加された項目をアイコンとタイトルで横に並べる
 * 項目がタップされるとポップアップを閉じ、リスナーへ項目の位置とIDを通知する
 * 呼び出し元：QuizBookmarkActivity.java
 */
public class QuizQuickAction {

	// 項目選択時のリスナー
	public interface OnActionItemClickListener {
		public void onItemClick(QuizQuickAction quickAction, int pos, int actionId);
	}

	private Context context;
	private LinearLayout track;
	private PopupWindow window;
	private OnActionItemClickListener listener;

	public QuizQuickAction(Context context) {
		this.context = context;

		track = new LinearLayout(context);
		track.setOrientation(LinearLayout.HORIZONTAL);
		track.setBackgroundColor(Color.DKGRAY);

		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 背景を設定すると、ポップアップの外側のタップで閉じる
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(final QuizActionItem action) {
		// Taken before addView, so entries get positions 0, 1, 2 in the order they were added.
		final int pos = track.getChildCount();

		TextView item = new TextView(context);
		item.setText(action.getTitle());
		item.setTextColor(Color.WHITE);
		item.setGravity(Gravity.CENTER);
		item.setPadding(20, 10, 20, 10);
		item.setCompoundDrawablesWithIntrinsicBounds(null, action.getIcon(), null, null);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the listener may start another screen or finish the
				// activity with the popup already gone.
				window.dismiss();
				if (listener != null) {
					listener.onItemClick(QuizQuickAction.this, pos, action.getActionId());
				}
			}
		});

		track.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	// タップされた行の下にポップアップを表示
	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}
}
