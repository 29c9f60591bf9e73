/*
 * Launch screen that routes five buttons through one click handler: each branch builds the intent
 * for its screen, and the single startActivity call at the end launches it. The two test buttons
 * open the same activity and differ only in the category_key extra, 0 or 1.
 */
package jp.co.belmevio.core4p_2014;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/* 
 * トップ画面
 * 
 * QuizTopActivity
 * アプリ起動時の画面。各画面へのボタンを表示する
 * 呼び出し先：QuizTestActivity.java（category_key 0：多選択肢二連問形式、1：順次解答四連問形式）、
 * QuizTabActivity.java、QuizBookmarkActivity.java、QuizPreActivity.java
 */
public class QuizTopActivity extends Activity implements View.OnClickListener {

	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top);

		findViewById(R.id.test_button1).setOnClickListener(this);
		findViewById(R.id.test_button2).setOnClickListener(this);
		findViewById(R.id.list_button).setOnClickListener(this);
		findViewById(R.id.bookmark_button).setOnClickListener(this);
		findViewById(R.id.setting_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// テスト（多選択肢二連問形式）
		case R.id.test_button1:
			intent = new Intent(this, QuizTestActivity.class);
			intent.putExtra("category_key", 0);
			break;

		// テスト（順次解答四連問形式）
		case R.id.test_button2:
			intent = new Intent(this, QuizTestActivity.class);
			intent.putExtra("category_key", 1);
			break;

		// 問題一覧・検索
		case R.id.list_button:
			intent = new Intent(this, QuizTabActivity.class);
			break;

		// ブックマーク一覧
		case R.id.bookmark_button:
			intent = new Intent(this, QuizBookmarkActivity.class);
			break;

		// 設定
		default:
			// Any ID other than the four above, here the setting button, opens the settings
			// screen.
			intent = new Intent(this, QuizPreActivity.class);
			break;
		}
		startActivity(intent);
	}
}
