/*
 * Holds one quiz entry in memory: plain string fields filled through setters, plus two ordered
 * lists for choices and drawable resource IDs. Choices can go in at a fixed position or at a
 * random one. The getters hand out the lists themselves, so any change made through them alters
 * this quiz.
 */
package jp.co.belmevio.core4p_2014;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/*
 * クイズデータクラス
 * 
 * Quiz
 * quiz.xmlの<quiz>要素1問分（属性・問題文・選択肢・画像）を保持する
 * 呼び出し元：QuizTestActivity.java、QuizExpandableListActivity.java、QuizSearchListActivity.java、QuizActivity.java
 */
public class Quiz {

	/**
	 * One generator shared by every instance, so all random insert positions come from a single
	 * sequence.
	 */
	private static final Random RANDOM = new Random();

	private String sequence;
	private String title;
	private String detailno;
	private String type;
	private String theme;
	private String category;
	private String answer;
	private String text;

	// 選択肢リスト
	private List<String> choice = new ArrayList<String>();

	// 画像（drawableのリソースID）リスト
	private List<Integer> drawable = new ArrayList<Integer>();

	public String getSequence() {
		return sequence;
	}
	public void setSequence(String sequence) {
		this.sequence = sequence;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDetailno() {
		return detailno;
	}
	public void setDetailno(String detailno) {
		this.detailno = detailno;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTheme() {
		return theme;
	}
	public void setTheme(String theme) {
		this.theme = theme;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}

	public List<String> getChoice() {
		return choice;
	}

	// 選択肢を指定の位置（0始まり）に追加
	public void addChoice(int idx, String choice) {
		this.choice.add(idx, choice);
	}

	// 選択肢をランダムな位置に追加
	public void addChoice_random(int idx, String choice) {
		// nextInt(size + 1) picks any index from 0 to size inclusive; with two choices already
		// stored, the new one lands first, between them or last, each equally likely.
		this.choice.add(RANDOM.nextInt(this.choice.size() + 1), choice);
	}

	public List<Integer> getDrawable() {
		return drawable;
	}

	public void addDrawable(int id) {
		drawable.add(id);
	}
}
