/*
 * Runs a timed multiple-choice test: a start dialog leads to a background parse of the quiz.xml
 * asset, and the result is posted back to the UI thread to show the first question. Each question
 * starts a Timer that ticks every 100 ms on the UI thread. Answering or timing out stops the
 * timer, adds an entry to answerRecord and opens a result dialog, whose Close button redraws the
 * question with marks through ansQuiz. The next button advances mQuizNo until testKey questions
 * have been shown, then ans_end saves the summary with dbhelper and restarts the activity. The
 * back key and the menu both pause the timer behind a resume-or-stop dialog, and all these steps
 * share quiz, mQuizNo, timer, tickcount, radio and ansDialog.
 */
package jp.co.belmevio.core4p_2014;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The activity is itself the Runnable, so proDialog can start a thread whose run method parses the
 * quizzes and then signals handler.
 */
public class QuizTestActivity extends Activity implements Runnable {
    public static final String TAG = "QuizTestActivity";

    /**
     * 難易度キー
     */
    public static final String KEY_DIFFICULTY = "difficulty";

    /**
     * 問題タイプ定数
     */
    public static final String TYPE_RADIO = "radio";
    public static final String TYPE_CHECK = "check";
    /**
     * XMLタグ名
     */
    public static final String XML_TAG_QUIZSET = "quizset";
    /**
     * Element names read by parse: quiz carries seq, title, detailno, type, theme, category and
     * answer as attributes, question and choice carry text, image carries src, choice carries id,
     * and the quizset end tag stops parsing.
     */
    public static final String XML_TAG_QUIZ = "quiz";
    public static final String XML_TAG_SEQ = "seq";
    public static final String XML_TAG_TITLE = "title";
    public static final String XML_TAG_DETAILNO = "detailno";
    public static final String XML_TAG_TYPE = "type";
    public static final String XML_TAG_THEME = "theme";
    public static final String XML_TAG_CATEGORY = "category";
    public static final String XML_TAG_ANSWER = "answer";
    public static final String XML_TAG_QUESTION = "question";
    public static final String XML_TAG_CHOICE = "choice";
    public static final String XML_TAG_IMAGE = "image";
    public static final String XML_TAG_ID = "id";
    public static final String XML_TAG_SRC = "src";
    /**
     * メニュー項目ID
     */
    public static final int CLOSE = Menu.FIRST;

    public ImageAdapter mAdapter;                        // Image ギャラリーアダプター
    public RadioGroup mRadioGroup;                       // ラジオボタン用ラジオグループ
    public TextView mTextTitle;                          // タイトル用テキストビュー
    public TextView mTextQuestion;                       // 設問用テキストビュー
    public EditableText mEditableText[];                 // 編集可能なテキストビュー
    /**
     * Rebuilt on every draw of a radio question, with one button per choice in list order.
     */
    public RadioButton mRadio[];                         // ラジオボタン個別グループ
    public Button mAnswer;                                 // 解答 ボタン
    /**
     * Created in onCreate and closed in onDestroy; ans_end saves the finished test through it.
     */
    private QuizDbTest dbhelper;                             // データベースヘルパー（保存用）

    /**
     * Hold the latest element name and values that parse has read; onDestroy clears them.
     */
    public String question;
    public String choice;
    public String id;
    public String name;
    /**
     * Mark prefix built by ansQuiz for each choice, written in the bracket markup that sHtml turns
     * into an inline image.
     */
    public String choiceMark;
    public String QuestionNo_text;
    /**
     * Filled by parse on the loading thread with only the quizzes of categoryKey, then possibly
     * regrouped by a shuffle; after that, mQuizNo indexes into it.
     */
    public List<Quiz> mQuizList;                         // クイズデータ用リスト
    public List<Drawable> mImageList;                    // クイズイメージ用リスト
    private Quiz quiz;                                   // クイズ用
    /**
     * Zero-based index into mQuizList, while mQuizNoView is the one-based number shown in the
     * title; onClickNextButton advances both together, so in this class mQuizNoView stays mQuizNo
     * + 1.
     */
    public int mQuizNo = 0;                              // クイズナンバー
    public int mQuizNoView = 1;                          // クイズナンバー（表示用）
    /**
     * Read from the category_key extra, and it stays 0 when the intent has no extras, as with the
     * restarts done by this class. parse keeps the quizzes whose category attribute equals its
     * decimal text. A value of 0 or 1 selects pair or four-question grouping when shuffling.
     */
    public int categoryKey;                              // カテゴリーキー
    /**
     * These preference strings are parsed each time they are used: testKey is the number of
     * questions asked, testTimeKey the time limit in 100 ms ticks, fontKey the text size and
     * spaceKey the line spacing multiplier.
     */
    public String testKey;                                // 問題数キー
    public String testTimeKey;                            // 解答時間キー
    public String fontKey;                                // フォントサイズキー
    public String spaceKey;                               // 行間スペースキー
    public String categoryTitle;
    /**
     * Set by showQuiz for the current question and sent by onClickBookmarkButton.
     */
    public String bookmarkSeq;
    public String bookmarkQuestion;

    /**
     * RANDOM_FLAG is static, so it is set when the class initializes. That happens before this
     * instance field reads it, even though it is declared below.
     */
    public boolean randomKey2 = RANDOM_FLAG;                           //　選択肢をランダムに並べる時はtrue

    public static final Boolean RANDOM_FLAG = false; // 選択肢のランダム表示の初期値

    /**
     * Grows by one entry per finished question in the form seq;theme;mark text: where the mark is
     * ○ for correct and × for wrong or timed out, for example 12;Theme;○ Question: ; ans_end saves
     * it with the score.
     */
    public String answerRecord = "";                     // 解答結果の記録用
    /**
     * When true, parse regroups the loaded quizzes with shuffleArray1 or shuffleArray2, depending
     * on categoryKey; it also selects the order wording in the start dialog.
     */
    public boolean randomKey = true;                     // 問題順をランダムにする時はtrue
    private Gallery gallery;                             // Image ギャラリー
    public ImageView image;                              // Image View
    public BitmapDrawable bdrawable;                     // ギャラリー画像
    /**
     * Shared by every dialog builder in this class; each builder inflates a new layout into these
     * fields before it uses them.
     */
    public LayoutInflater inflater;                      // Layout Inflater
    public View layout;                                  // ダイアログ用レイアウト
    public TextView text;                                // ダイアログ用テキストビュー
    public AlertDialog anDialog;                         // 問題答えダイアログ用
    public ProgressBar progressBar;
    /**
     * True from when the result dialog is closed until onClickNextButton. While it is true, the
     * resume button of the stop dialog does not restart the timer, because the marked answer is
     * being reviewed.
     */
    public boolean ansDialog = false;                    // 解答表示中ならtrue
    /**
     * Counts the 100 ms ticks of the current question. It is reset only when timerStart creates a
     * new Timer, and it is compared with testTimeKey to detect a timeout.
     */
    public int tickcount;                                // タイマーのカウント
    public AlertDialog imageDialog;                      // 画像ダイアログ用
    public ScrollView mScrollView;                        // スクロールビュー

    public Drawable drawable;
    public String radio;

    public ProgressDialog progressDialog;//ダイアログ
    public Thread thread;//スレッド

    /**
     * Number of correct answers, used for the score in ans_end.
     */
    public int ansOk = 0;
    public String ansNo;
    /**
     * Result text set before ans_show is called; ans_show compares it with the ans_ok string to
     * choose the image and the dialog branch, so it must be set first.
     */
    public String ansText;
    public String ansTextView;
    public Intent intent;
    /**
     * Null whenever no question is being timed. timerStart creates it when it is null, and
     * ans_show, onDestroy, the back key and the stop menu cancel it and set it back to null.
     */
    public Timer timer = null;

    /**
     * Created with the activity on the main thread, so handleMessage runs there even though run
     * sends the message from the loading thread; the message content is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Both steps rely on mQuizList, which parse has finished filling before the message is
            // sent.
            showQuiz(); // クイズを表示する。
            progressDialog.dismiss();//ダイアログを解除

        }
    };

    /**
     * Activity作成時に呼ばれる
     *
     * @param savedInstanceState 値
     * @return なし
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Reads the settings, wires the views and shows the start dialog; no questions are loaded
        // until its start button calls proDialog.
        super.onCreate(savedInstanceState);
        dbhelper = new QuizDbTest(this);
        setContentView(R.layout.test);

        // クイズ用カテゴリー
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.categoryKey = extras.getInt("category_key");
        }

        // 問題設定キー
        testKey = getSharedPreferences("jp.co.belmevio.core4p_2014_preferences", MODE_PRIVATE)
                .getString("test_key", "40");
        // 解答時間設定キー
        testTimeKey = getSharedPreferences("jp.co.belmevio.core4p_2014_preferences", MODE_PRIVATE)
                .getString("test_time", "900");
        // 設定キー（ランダム表示）
        final SharedPreferences prefs = getSharedPreferences(
                "jp.co.belmevio.core4p_2014_preferences", MODE_PRIVATE);
        // Falls back to RANDOM_FLAG when the checkbox has never been saved; parse reads randomKey2
        // later to choose between addChoice_random and addChoice.
        randomKey2 = prefs.getBoolean("checkbox_key2", RANDOM_FLAG);
        // フォントサイズキー
        fontKey = getSharedPreferences("jp.co.belmevio.core4p_2014_preferences", MODE_PRIVATE)
                .getString("list_key", "14");
        // 行間スペースキー
        spaceKey = getSharedPreferences("jp.co.belmevio.core4p_2014_preferences", MODE_PRIVATE)
                .getString("list_key_space", "1.1");

        progressBar = (ProgressBar) findViewById(R.id.progressbar_horizontal);
        // The bar counts timer ticks, so with the default of 900 it fills after 900 × 100 ms = 90
        // s.
        progressBar.setMax(Integer.parseInt(testTimeKey));

        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mTextTitle.setText("");
        mTextQuestion = (TextView) findViewById(R.id.textView01);
        mTextQuestion.setText("");
        mAnswer = (Button) findViewById(R.id.Button06);                                     // Answerボタン

        // 問題文内写真ギャラリーセット
        mAdapter = new ImageAdapter();
        // Refilled by showQuiz and ansQuiz from the resource ids of the current quiz, then copied
        // into mAdapter.
        mImageList = Collections.synchronizedList(new ArrayList<Drawable>());

        // ダイアログビルダーを作成する
        imageDialog = new AlertDialog.Builder(QuizTestActivity.this).create();    // 画像ダイアログ設定

        gallery = (Gallery) findViewById(R.id.examplegallery);                                  // ImageGalleryセット
        gallery.setAdapter(mAdapter);
        gallery.onFling(null, null, 1200, 0);              // 1200ピクセル/秒でフリングさせる
        gallery.setAnimationDuration(1000);                // アニメーションの長さをミリ秒単位で設定
        gallery.setFadingEdgeLength(100);                  // フェード・エッジの長さを設定
        gallery.setCallbackDuringFling(false);             // フリング中は選択コールバックを呼ばない
        // Tapping a thumbnail shows it full size in a zoomable QuizTouchImageView inside a dialog
        // that only its close button dismisses.
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long rowId) {

                // ダイアログビルダーを作成する
                final QuizTouchImageView img = new QuizTouchImageView(QuizTestActivity.this);
                // Adapter items come from mImageList, so each must be a BitmapDrawable or this
                // cast throws ClassCastException.
                bdrawable = (BitmapDrawable) mAdapter.getItem(position);
                img.setImageBitmap(bdrawable.getBitmap());
                img.setMaxZoom(4f);

                // Kept in imageDialog so that a timeout closes it before the result is shown.
                imageDialog = new AlertDialog.Builder(QuizTestActivity.this)
                        .setView(img)
                        .setCancelable(false)// 画面外及びバックキータップで解除させない
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                                // 検索キーを無効化し、他のキーはデフォルトの処理を行う
                                return (keyCode == KeyEvent.KEYCODE_SEARCH);

                            }
                        })
                        .setPositiveButton("閉じる", null)                // 閉じるボタン押下する時の動作
                        .show();
            }
        });

        // ラジオグループ初期化
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);

        // カスタムダイアログ表示
        inflater = LayoutInflater.from(this);
        // A new custom_dialog view is inflated for each dialog because a view can have only one
        // parent; dispatchKeyEvent, onMenuItemSelected, ans_show and ans_end follow the same
        // pattern.
        layout = inflater.inflate(R.layout.custom_dialog, (ViewGroup) findViewById(R.id.layout_root));
        text = (TextView) layout.findViewById(R.id.text);

        String category_msg;
        String rdm_msg;

        // カテゴリーキーから問題形式選択
        if (categoryKey == 0) {
            category_msg = "多選択肢二連問形式";
        } else {
            category_msg = "順次解答四連問形式";
        }

        // 表示順選択
        if (randomKey == true) {
            rdm_msg = "ランダム順";
        } else {
            rdm_msg = "問題番号順";
        }

        // 制限時間を表示（０は無制限）
        String timeText = testTimeKey.equals("0") ? "無制限" :
                Integer.parseInt(testTimeKey) / 10 + "秒";

        // testTimeKey is counted in 100 ms ticks, so dividing by 10 gives seconds. With the
        // defaults the text says 40問 and 900 / 10 = 90秒, while a limit of 0 shows 無制限.
        text.setText(category_msg + "から" + rdm_msg + "に" + Integer.parseInt(testKey)
                + "問出題されます。\nまた、各問題の解答時間は" + timeText + "です。");

        image = (ImageView) layout.findViewById(R.id.image);
        image.setImageResource(R.drawable.test);

        // ダイアログビルダーを作成する
        new AlertDialog.Builder(QuizTestActivity.this)
                .setView(layout)
                .setCancelable(false)// 画面外及びバックキータップで解除させない
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        // 検索キーを無効化し、他のキーはデフォルトの処理を行う
                        return (keyCode == KeyEvent.KEYCODE_SEARCH);

                    }
                })
                .setPositiveButton("開始する", new DialogInterface.OnClickListener() {
                    // Start loads the questions on a background thread behind a progress dialog;
                    // Quit finishes without loading anything.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // プログレスダイヤログ処理
                        proDialog();
                    }
                })
                .setNegativeButton("終了する", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        finish();            // Activityを終了する
                    }
                })
                .show();
    }

    /**
     * システムの設定の変更を監視する
     *
     * @param newConfig 設定値
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Activityがフォアグラウンドでなくなる時に呼ばれる
     *
     * @param なし
     * @return なし
     */
    @Override
    public void onPause() {
        super.onPause();
        // Only requests a garbage collection; the question timer is not cancelled here and keeps
        // ticking while the activity is paused.
        System.gc();
    }

    /**
     * このアクティビティが完全に終了する前に呼び出される
     *
     * @param なし
     * @return なし
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // タイマー処理
        if (timer != null) {
            // Cancelling first means no more ticks are scheduled once the activity is gone.
            timer.cancel();
            timer = null;
        }

        // Releases the database helper and drops the references to views, drawables and quiz data
        // held in fields.
        dbhelper.close();
        quiz = null;
        mQuizList = null;
        mTextTitle = null;
        mTextQuestion = null;
        mAdapter = null;
        mImageList = null;
        ansText = null;
        ansNo = null;
        imageDialog = null;
        choiceMark = null;
        QuestionNo_text = null;
        inflater = null;
        layout = null;
        image = null;
        text = null;
        bdrawable = null;
        drawable = null;
        name = null;
        question = null;
        id = null;
        choice = null;

        System.gc();

    }

    /**
     * キーイベントをディスパッチする時に呼ばれる
     *
     * @param event コールバック用
     * @return  キーイベントが処理された場合は、trueを返す。 その他の場合は、falseを返す。
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Both the down and up events of the back key return true, so the default back action
        // never finishes the activity. Only ACTION_DOWN pauses the timer and asks whether to stop.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                // タイマー処理
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                // カスタムダイアログ表示
                inflater = LayoutInflater.from(this);
                layout = inflater.inflate(R.layout.custom_dialog, (ViewGroup) findViewById(R.id.layout_root));
                text = (TextView) layout.findViewById(R.id.text);

                text.setText("中止しますか。");
                image = (ImageView) layout.findViewById(R.id.image);
                image.setImageResource(R.drawable.test);

                // ダイアログビルダーを作成する
                new AlertDialog.Builder(QuizTestActivity.this)
                        .setView(layout)
                        .setCancelable(false)// 画面外及びバックキータップで解除させない
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                                // 検索キーを無効化し、他のキーはデフォルトの処理を行う
                                return (keyCode == KeyEvent.KEYCODE_SEARCH);

                            }
                        })
                        .setPositiveButton("再開する", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (ansDialog == false) {

                                    // The timer is created before timerStart so that timerStart
                                    // does not reset tickcount, and the question resumes from the
                                    // tick where it was paused: for example, pausing at tick 300
                                    // of 900 leaves 600 ticks, or 60 s.
                                    timer = new Timer(true);
                                    timerStart();     // タイマースタート

                                }
                            }
                        })
                        .setNegativeButton("中止する", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stopping restarts this activity with a plain intent, so the new
                                // instance has no extras, starts with categoryKey 0 and shows the
                                // start dialog again.
                                intent = new Intent(QuizTestActivity.this, QuizTestActivity.class);
                                startActivity(intent);
                                finish();            // Activityを終了する

                            }
                        })
                        .show();

            }

            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * 初回、メニューキーが押された時のみに呼ばれる
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);                                // 基底クラスのメソッド呼び出し

        // Adds the only option item, whose id CLOSE is handled in onMenuItemSelected.
        menu.add(Menu.NONE, CLOSE, Menu.NONE, R.string.exit_test_label);           // 終了メニュー

        return true;

    }

    /**
     * 呼び出され、メニューが選択された時（メニュー項目がクリックされた時）に呼ばれる
     *
     * @param featureId パネルID
     * @param item      メニュー項目
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The CLOSE item behaves like the back key: it pauses the timer and shows the same
        // resume-or-stop dialog with the same two actions.
        switch (item.getItemId()) {
            case CLOSE:

                // タイマー処理
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                // カスタムダイアログ表示
                inflater = LayoutInflater.from(this);
                layout = inflater.inflate(R.layout.custom_dialog, (ViewGroup) findViewById(R.id.layout_root));
                text = (TextView) layout.findViewById(R.id.text);

                text.setText("中止しますか。");
                image = (ImageView) layout.findViewById(R.id.image);
                image.setImageResource(R.drawable.test);

                // ダイアログビルダーを作成する
                new AlertDialog.Builder(QuizTestActivity.this)
                        .setView(layout)
                        .setCancelable(false)// 画面外及びバックキータップで解除させない
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                                // 検索キーを無効化し、他のキーはデフォルトの処理を行う
                                return (keyCode == KeyEvent.KEYCODE_SEARCH);

                            }
                        })
                        .setPositiveButton("再開する", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (ansDialog == false) {

                                    timer = new Timer(true);
                                    timerStart();     // タイマースタート

                                }
                            }
                        })
                        .setNegativeButton("中止する", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                intent = new Intent(QuizTestActivity.this, QuizTestActivity.class);
                                startActivity(intent);
                                finish();            // Activityを終了する

                            }
                        })
                        .show();

                return true;

            default:
                return super.onMenuItemSelected(featureId, item);

        }

    }

    /**
     * ブックマークボタンの処理
     *
     * @param view 押されたビュー
     * @return なし
     */
    public void onClickBookmarkButton(View view) {

        // The toast appears before QuizBookmarkActivity starts. The extra joins the sequence,
        // theme and question text that showQuiz stored, using full-width ＃, as in 5＃Theme＃Text.
        Toast.makeText(this, "ブックマークに追加しました。", Toast.LENGTH_SHORT)
                .show();

        intent = new Intent(this, QuizBookmarkActivity.class);
        intent.putExtra("bookmark", bookmarkSeq + "＃" + bookmarkQuestion);

        startActivity(intent);
    }

    /**
     * 現在のQuizデータを取得する
     *
     * @param なし
     * @return Quizオブジェクト
     */
    public Quiz getQuiz() {
        // Requires parse to have filled mQuizList and mQuizNo to be below its size; before parsing
        // the list is null, and an index past its end makes get throw IndexOutOfBoundsException.
        return mQuizList.get(mQuizNo);
    }

    /**
     * 次へボタンの処理
     *
     * @param なし
     * @return なし
     */
    public void onClickNextButton() {

        // Clearing ansDialog lets the resume button of the stop dialog restart the timer for the
        // next question.
        ansDialog = false;

        // mQuizNo is zero-based, so with testKey 40 it advances up to 39, and the click after the
        // fortieth question ends the test; only the first testKey entries of mQuizList are ever
        // shown.
        if (mQuizNo < Integer.parseInt(testKey) - 1) {
            mQuizNo++;                  // 次へに設定
            mQuizNoView++;              // 次へに設定
            showQuiz();                 // クイズを表示する。
        } else {
            ans_end();
        }
    }

    /**
     * QuizXMLパースメソッド
     *
     * @return 0
     */
    private int parse() throws IOException, XmlPullParserException {

        // Runs on the loading thread started by proDialog, so it builds data only and touches no
        // views.
        final XmlPullParser parser = Xml.newPullParser();    // XMLパーサーセット

        // assetフォルダーのquiz.xmlを読み込む
        final InputStream in = getResources().getAssets().open("quiz.xml");
        final InputStreamReader reader = new InputStreamReader(in);
        parser.setInput(reader);

        // Each call builds a new list, replacing any earlier one.
        mQuizList = Collections.synchronizedList(new ArrayList<Quiz>()); // 確実に同期化されたリストを返す。

        quiz = null;
        try {
            boolean done = false;
            int eventType = parser.getEventType();
            // done ends the loop at the quizset end tag even if more events follow.
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // Attributes missing from a quiz element come back as null from
                        // getAttributeValue and are stored as null.
                        if (name.equalsIgnoreCase(XML_TAG_QUIZ)) {
                            quiz = new Quiz();
                            quiz.setSequence(parser.getAttributeValue(null, XML_TAG_SEQ));
                            quiz.setTitle(parser.getAttributeValue(null, XML_TAG_TITLE));
                            quiz.setDetailno(parser.getAttributeValue(null, XML_TAG_DETAILNO));
                            quiz.setType(parser.getAttributeValue(null, XML_TAG_TYPE));
                            quiz.setTheme(parser.getAttributeValue(null, XML_TAG_THEME));
                            quiz.setCategory(parser.getAttributeValue(null, XML_TAG_CATEGORY));
                            quiz.setAnswer(parser.getAttributeValue(null, XML_TAG_ANSWER));
                        } else if (name.equalsIgnoreCase(XML_TAG_QUESTION)) {
                            // nextText reads the element text and moves to its end tag, so the
                            // next call to next continues after the element.
                            question = parser.nextText();
                            quiz.setText(question);
                        } else if (name.equalsIgnoreCase(XML_TAG_IMAGE)) {
                            // The src attribute names a drawable resource; getIdentifier returns
                            // its id, or 0 when no resource has that name.
                            quiz.addDrawable(getResources().
                                    getIdentifier(parser.getAttributeValue(null, XML_TAG_SRC), "drawable", getPackageName()));
                        } else if (name.equalsIgnoreCase(XML_TAG_CHOICE)) {
                            id = parser.getAttributeValue(null, XML_TAG_ID);
                            choice = parser.nextText();
                            // Choice ids in the file are one-based, so id 1 becomes index 0; a
                            // missing or non-numeric id makes parseInt throw, which ends the parse
                            // through the catch below.
                            int idx = Integer.parseInt(id) - 1;
                            if (randomKey2 == true) {

                                quiz.addChoice_random(idx, choice);                        // ランダムに選択肢を表示
                            } else {
                                quiz.addChoice(idx, choice);
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // A quiz is kept only at its end tag, and only when its category text
                        // equals categoryKey, for example category "1" with categoryKey 1.
                        if (name.equalsIgnoreCase(XML_TAG_QUIZ) && quiz != null && quiz.getCategory().equals(String.valueOf(categoryKey))) {
                            mQuizList.add(quiz);
                        } else if (name.equalsIgnoreCase(XML_TAG_QUIZSET)) {
                            done = true;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {

            // Any failure inside the loop is printed and parsing stops, keeping the quizzes added
            // so far; the reader is closed either way.
            e.printStackTrace();

        } finally {

            reader.close();                                 // ストリームを閉じる
        }
        // 問題文のランダム順切り替え（形式ごとに連問をまとめて並べ替える）
        if (randomKey == true && categoryKey == 0) {

            shuffleArray1(mQuizList);                       // 出題問題のランダム順切り替え
        } else if (randomKey == true && categoryKey == 1) {

            shuffleArray2(mQuizList);                       // 出題問題のランダム順切り替え
        }

        return 0;
    }

    // 二連問形式
    static public <E> void shuffleArray1(List<E> list) {

        // The starts run from 0 to 38 in steps of 2, which gives 20 pairs and reads indices 0 to
        // 39. The list must therefore hold at least 40 items, or get throws
        // IndexOutOfBoundsException. After the rebuild it holds exactly those 40 items in shuffled
        // pairs, and any items past index 39 are gone.
        List<E> swapList = new ArrayList<E>();

        // 二問ずつ動かす
        String strs[] = {"0", "2", "4", "6", "8", "10", "12", "14", "16",
                "18", "20", "22", "24", "26", "28", "30", "32", "34", "36", "38"};

        // strsをListへ変換
        List<String> rlist = new ArrayList<String>(Arrays.asList(strs));

        // Listの中身をシャッフル
        Collections.shuffle(rlist);

        // Taking starts from the end of the already shuffled list gives the pairs a random order,
        // while each start val still adds the items at val and val + 1 in their original order,
        // for example 6, 7, 0, 1.
        while (rlist.size() > 0) {
            String val = rlist.remove(rlist.size() - 1);    // リストの最後から１つずつ取り出し
            swapList.add(list.get(Integer.parseInt(val)));         // StringをIntへ変換
            swapList.add(list.get(Integer.parseInt(val) + 1));         // StringをIntへ変換

        }

        // swapListをリストへ渡す
        list.clear();
        // The list is rebuilt in place, so the caller's reference, such as mQuizList, sees the new
        // order.
        for (E val : swapList) {
            list.add(val);
        }
    }

    // 順次形式
    static public <E> void shuffleArray2(List<E> list) {

        // Starts from 0 to 36 in steps of 4 give 10 groups of four, again 40 items. The same size
        // rule as in shuffleArray1 applies.
        List<E> swapList = new ArrayList<E>();

        // 四問ずつ動かす
        String strs[] = {"0", "4", "8", "12", "16", "20", "24", "28", "32", "36"};

        // strsをListへ変換
        List<String> rlist = new ArrayList<String>(Arrays.asList(strs));

        // Listの中身をシャッフル
        Collections.shuffle(rlist);

        while (rlist.size() > 0) {

            // Each start adds four consecutive items in order; for example, start 8 adds items 8,
            // 9, 10 and 11.
            String val = rlist.remove(rlist.size() - 1);
            swapList.add(list.get(Integer.parseInt(val)));         // StringをIntへ変換
            swapList.add(list.get(Integer.parseInt(val) + 1));         // StringをIntへ変換
            swapList.add(list.get(Integer.parseInt(val) + 2));         // StringをIntへ変換
            swapList.add(list.get(Integer.parseInt(val) + 3));         // StringをIntへ変換
        }

        list.clear();
        for (E val : swapList) {
            list.add(val);
        }
    }

    /**
     * ProgressdDialogメソッド
     *
     * @param なし
     * @return なし
     */
    public void proDialog() {

        // The dialog cannot be cancelled and stays open until handler dismisses it after parsing;
        // the new thread runs this activity's run method.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("問題を読み込み中");
        progressDialog.setMessage("しばらくお待ちください");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);// 画面外及びバックキータップで解除させない
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // 検索キーを無効化し、他のキーはデフォルトの処理を行う
                return (keyCode == KeyEvent.KEYCODE_SEARCH);

            }
        });
        progressDialog.show();
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        // parse returns 0 when it completes, so the message's what field is 0. If parse throws
        // IOException or XmlPullParserException, no message is sent, showQuiz is not called and
        // the progress dialog stays open.
        try {

            // XMLファイル読み込み＆表示
            handler.sendEmptyMessage(parse());

        } catch (IOException e) {

            e.printStackTrace();
        } catch (XmlPullParserException e) {

            e.printStackTrace();
        }
    }

    /**
     * テキスト 画像 フォントに対応する
     *
     * @param text タグ付きのテキスト
     * @return CharSequence
     */
    private CharSequence sHtml(String text) {

        // 「【】《》」で囲まれた汎用書式タグを、<>に変換して有効にする。
        final String input = text.replaceAll("【(b|u|i|br|font|img|a)(.*?)《(.*?)》】", "<$1$2>$3</$1>")
                .replaceAll("【(sup|sub)(.*?)《(.*?)》】", "<$1$2><small><small>$3</small></small></$1>");
        // The first replaceAll turns 【tag attrs《content》】 into <tag attrs>content</tag>, so 【font
        // color="Silver"《Theme》】 becomes <font color="Silver">Theme</font> and 【br《》】 becomes
        // <br></br>. The second does the same for sup and sub but also wraps the content in two
        // small tags. Html.fromHtml then renders the result and calls the getter below for each
        // img tag.
        return Html.fromHtml(input, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // An img source is a drawable resource name, such as src="ok_ans" from ansQuiz;
                // the drawable is drawn at its intrinsic size and is also kept in the drawable
                // field.
                int id = getResources().getIdentifier(
                        source, "drawable", getPackageName());
                drawable = getResources().getDrawable(id);
                int w = drawable.getIntrinsicWidth();
                int h = drawable.getIntrinsicHeight();
                drawable.setBounds(0, 0, w, h);
                return drawable;

            }
        }, null);
    }

    /**
     * 章の表示
     *
     * @param code 目次コード
     * @return Stringクラス
     */
    public String categoryTitle(String code) {

        // Maps code 0 and code 1 to the two chapter strings and anything else to ？？？, and also
        // stores the result in the categoryTitle field.
        if (code.equals("0")) {
            categoryTitle = getText(R.string.CHAPTER01).toString();
        } else if (code.equals("1")) {
            categoryTitle = getText(R.string.CHAPTER02).toString();
        } else {
            categoryTitle = "？？？";
        }

        return categoryTitle;
    }

    /**
     * タイマースタートメソッド
     * @param なし
     * @return なし
     */
    public void timerStart() {

        // The quiz captured here is the one whose entry is written to answerRecord on timeout.
        quiz = getQuiz();      // リストから現在のQuizデータ取得
        // A new timer resets tickcount to 0. When the caller has already created timer, as the
        // resume buttons do, the count continues from where it stopped.
        if (timer == null) {

            timer = new Timer(true);        // タイマースレッドを作成
            tickcount = 0;
        }

        // This Handler belongs to the calling thread, the main thread in every caller here, so
        // each tick runs on the UI thread, where tickcount, the progress bar and the dialogs can
        // be changed.
        final Handler handler = new Handler();
        timer.schedule(new TimerTask() {                       // 指定した時間間隔で周期的にタイマーを実行します。

            @Override
            public void run() {

                // バックグランドスレッドからUIを操作する
                handler.post(new Runnable() {               // 一定間隔で実行される処理を記述

                    @Override
                    public void run() {

                        // Counting starts at 1, so a limit of 0 never matches and the question has
                        // no timeout. With 900, the first tick comes after 1 s and the 900th after
                        // 1 s + 899 × 100 ms, about 90.9 s.
                        tickcount++;

                        // プログレスバーの最新状態をセット
                        progressBar.setProgress(tickcount);

                        // タイムアウト処理
                        if (tickcount == Integer.parseInt(testTimeKey)) {

                            // 画像ダイアログを閉じる
                            if (imageDialog.isShowing()) {
                                imageDialog.dismiss();
                            }

                            // 回答用ダイアログ表示
                            ansText = getText(R.string.ans_timeout).toString();
                            ansTextView = getText(R.string.ans_text_top).toString()
                                    + ansNo
                                    + getText(R.string.ans_text_bottom).toString();

                            // データの保存用
                            answerRecord = answerRecord + quiz.getSequence() + ";" + quiz.getTheme()
                                    + ";" + "× " + quiz.getText() + ":";

                            // ans_show cancels and clears the timer, so this timeout block runs at
                            // most once per question; a tick that was already queued only pushes
                            // tickcount past the limit.
                            ans_show();                    // タイマーを止めて解答ダイアログ表示

                        }
                    }

                });
            }
        }, 1000, 100);                  // 1秒後に１００ミリ秒間隔でタイマーを繰り返す
    }

    /**
     * クイズを表示する。
     *
     * @param なし
     * @return なし
     */
    private void showQuiz() {

        // Redraws the whole screen for the quiz at mQuizNo and starts its timer; the answer button
        // stays disabled until a choice is checked.
        quiz = getQuiz();      // リストから現在のQuizデータ取得
        String type = quiz.getType();
        int count = quiz.getChoice().size();
        // radio is cleared so that, after a timeout, ansQuiz compares the choices against an empty
        // string instead of a previous answer.
        radio = "";
        // ans_show set timer to null at the end of the previous question, so this call creates a
        // new timer and the countdown starts from tick 0.
        timerStart();     // タイマースタート

        mScrollView.scrollTo(0, 0);      // スクロール位置を一番上にもってゆく
        mTextTitle.setText(Integer.parseInt(testKey) + "問中" + mQuizNoView + "問目" + "\n" + quiz.getDetailno());

        mRadioGroup.removeAllViews();                                // ラジオグループ初期化
        mRadioGroup.clearCheck();                                    // ラジオグループ選択クリア

        // The adapter is emptied for every question, and images are added back only when the quiz
        // has some.
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        mAnswer.setEnabled(false);                                   // Answerボタン未選択

        if (quiz.getDrawable().size() > 0) {
            mImageList.clear();
            for (int count2 = 0; count2 < quiz.getDrawable().size(); count2++) {
                mImageList.add(getResources().getDrawable(quiz.getDrawable().get(count2)));
            }
            // mAdapter.add appends, so only the clear above keeps the previous question's images
            // out of the gallery.
            mAdapter.add(mImageList);
            mAdapter.notifyDataSetChanged();
        }

        bookmarkSeq = quiz.getSequence();
        // The question part of the bookmark joins the theme and the raw question text with a
        // full-width ＃.
        bookmarkQuestion = quiz.getTheme() + "＃" + quiz.getText();

        mTextQuestion.setMovementMethod(LinkMovementMethod.getInstance());
        // The theme is prefixed in silver on its own line using the same bracket markup, so it
        // passes through sHtml together with the question text.
        mTextQuestion.setText(sHtml("【font color=\"Silver\"《" + quiz.getTheme() + "》】【br《》】" + quiz.getText()));

        // setTextSize takes scaled pixels, so fontKey "14" gives 14 sp; spaceKey "1.1" multiplies
        // the line height by 1.1.
        mTextQuestion.setTextSize(Integer.parseInt(fontKey));
        mTextQuestion.setLineSpacing(1.0f, Float.valueOf(spaceKey));

        // Only the radio type builds choice buttons and sets up the answer listener.
        if (type.equals(TYPE_RADIO)) {
            mRadio = new RadioButton[count];
            for (int i = 0; i < count; i++) {


                mRadio[i] = new RadioButton(this);

                // image spanのTap処理
                mRadio[i].setMovementMethod(LinkMovementMethod.getInstance());
                mRadio[i].setText(sHtml(quiz.getChoice().get(i)));// 選択肢をHTML書式に変換して設定
                mRadio[i].setTextSize(Integer.parseInt(fontKey));
                mRadio[i].setLineSpacing(1.0f, Float.valueOf(spaceKey));

                mRadio[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mRadioGroup.addView(mRadio[i], i);
            }

            // ラジオ―アイテムが選択された時の状態を監視
            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    mAnswer.setEnabled(true);
                }
            });
            mAnswer.setText(R.string.button05);

            // 解答ボタンの処理
            mAnswer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    quiz = getQuiz();      // リストから現在のQuizデータ取得
                    // The stored answer has its bracket markup replaced by the inner text, so
                    // 【b《foo》】 becomes foo; this lets it be compared with the plain text that the
                    // rendered button displays.
                    boolean result = false;

                    // 答えの確認を行う
                    String answer = quiz.getAnswer().replaceAll("【(b|u|i|sup|sub|br|font|img|a)(.*?)《(.*?)》】", "$3");

                    // 解答ラジオチェック 解答を取得しquizが持っている解答と一致すれば正解
                    if (mRadioGroup.getCheckedRadioButtonId() == -1) {
                        result = false;
                    } else {
                        // The checked id is looked up in the activity's view tree to get the
                        // chosen button, and its displayed text, not its position, decides whether
                        // the answer is correct.
                        RadioButton radio_btn = (RadioButton) findViewById(mRadioGroup.getCheckedRadioButtonId());
                        result = answer.equals(radio_btn.getText().toString());
                        // Kept so that ansQuiz can re-check the button whose rendered choice
                        // equals this text.
                        radio = radio_btn.getText().toString();
                    }
                    // ansText is set before ans_show in both branches because ans_show reads it to
                    // choose the image.
                    if (result) {

                        // 回答用ダイアログ表示
                        ansText = getText(R.string.ans_ok).toString();

                        // 正解の時正解カウントを増やす
                        ansOk++;

                        // 解答ダイアログ表示
                        ans_show();

                        // データの保存用
                        answerRecord = answerRecord + quiz.getSequence() + ";" + quiz.getTheme()
                                + ";" + "○ " + quiz.getText() + ":";

                    } else {
                        ansText = getText(R.string.ans_ng).toString();

                        // データの保存用
                        answerRecord = answerRecord + quiz.getSequence() + ";" + quiz.getTheme()
                                + ";" + "× " + quiz.getText() + ":";

                        // 解答ダイアログ表示
                        ans_show();

                    }
                }
            });
        }
    }

    /**
     * 解答を表示する。
     *
     * @param なし
     * @return なし
     */
    private void ansQuiz() {

        // Redraws the current question for review without starting a timer: each choice gets an ok
        // or ng mark image, the other choices are disabled, and the answer button becomes the
        // next-question button.
        quiz = getQuiz();      // リストから現在のQuizデータ取得
        String type = quiz.getType();
        int count = quiz.getChoice().size();

        mRadioGroup.removeAllViews();                                // ラジオグループ初期化
        mRadioGroup.clearCheck();                                    // ラジオグループ選択クリア
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();

        if (quiz.getDrawable().size() > 0) {
            mImageList.clear();
            for (int count2 = 0; count2 < quiz.getDrawable().size(); count2++) {
                mImageList.add(getResources().getDrawable(quiz.getDrawable().get(count2)));
            }
            mAdapter.add(mImageList);
            mAdapter.notifyDataSetChanged();
        }
        mTextTitle.setText(Integer.parseInt(testKey) + "問中" + mQuizNoView + "問目" + "\n" + quiz.getDetailno());
        mTextQuestion.setMovementMethod(LinkMovementMethod.getInstance());
        mTextQuestion.setText(sHtml("【font color=\"Silver\"《" + quiz.getTheme() + "》】【br《》】" + quiz.getText()));
        mTextQuestion.setTextSize(Integer.parseInt(fontKey));
        mTextQuestion.setLineSpacing(1.0f, Float.valueOf(spaceKey));

        if (type.equals(TYPE_RADIO)) {
            mRadio = new RadioButton[count];
            for (int i = 0; i < count; i++) {

                mRadio[i] = new RadioButton(this);
                // A choice counts as the answer when its raw text equals the raw answer attribute.
                // When the question text contains color="red", the marks are swapped, so that
                // choice gets the ng mark and every other choice gets the ok mark.
                if (quiz.getChoice().get(i).equals(quiz.getAnswer())) {
                    if (quiz.getText().indexOf("color=\"red\"") == -1) {
                        choiceMark = "【img src=\"ok_ans\"《》】 ";    // マルマークの設定
                    } else {
                        choiceMark = "【img src=\"ng_ans\"《》】 ";    // ペケマークの設定
                    }
                } else {
                    if (quiz.getText().indexOf("color=\"red\"") == -1) {
                        choiceMark = "【img src=\"ng_ans\"《》】 ";
                    } else {
                        choiceMark = "【img src=\"ok_ans\"《》】 ";
                    }
                    mRadio[i].setEnabled(false);                        // 正解以外のラジオボタンを使用不能にする
                }


                // image spanのTap処理
                mRadio[i].setMovementMethod(LinkMovementMethod.getInstance());
                mRadio[i].setText(sHtml(choiceMark + quiz.getChoice().get(i)));    // マークを選択肢の前に連結
                mRadio[i].setTextSize(Integer.parseInt(fontKey));
                mRadio[i].setLineSpacing(1.0f, Float.valueOf(spaceKey));

                mRadio[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // 解答時に選択したラジオボタンを選択状態にする
                if (radio.equals(sHtml(quiz.getChoice().get(i)).toString())) {
                    // radio holds the displayed text of the button chosen at the answer click, so
                    // each raw choice is rendered through sHtml before comparing; the match is set
                    // before the button joins the group.
                    mRadio[i].setChecked(true);
                }

                mRadioGroup.addView(mRadio[i], i);
            }

            // 次の問題へボタンと設定
            if (mQuizNo < Integer.parseInt(testKey) - 1) {
                // The last question shows 問題終了, because the click then goes through
                // onClickNextButton to ans_end.
                mAnswer.setText("次の問題へ");
            } else {
                mAnswer.setText("問題終了");
            }
            // This replaces the answer listener set by showQuiz; the button's enabled state is not
            // changed here.
            mAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 次の問題へボタン
                    onClickNextButton();

                }
            });

        }
    }

    /**
     * 解答ダイヤログを表示する。
     *
     * @param なし
     * @return なし
     */
    public void ans_show() {

        // カスタムダイアログを表示する
        inflater = LayoutInflater.from(this);
        // Shows the result dialog for the current question and stops its timer. Whatever branch
        // builds the dialog, closing it sets ansDialog, resets the progress bar and shows the
        // marks through ansQuiz.
        layout = inflater.inflate(R.layout.custom_test_dialog, (ViewGroup) findViewById(R.id.layout_root));

        // Only the exact ans_ok text gets the ok image, so both the wrong-answer and timeout texts
        // get the ng image.
        if (ansText.equals(getText(R.string.ans_ok).toString())) {
            image = (ImageView) layout.findViewById(R.id.image);
            text = (TextView) layout.findViewById(R.id.text);

            text.setText(ansText);
            image.setImageResource(R.drawable.ok_new);
        } else {

            image = (ImageView) layout.findViewById(R.id.image);
            text = (TextView) layout.findViewById(R.id.text);
            text.setText(ansText);
            image.setImageResource(R.drawable.ng);

        }

        // タイマー処理
        timer.cancel();
        // Clearing timer stops the countdown and lets the next timerStart create a new timer with
        // tickcount 0.
        timer = null;

        // カスタムダイアログを表示する
        if (mQuizNo < Integer.parseInt(testKey) - 1) {

            // The branch is chosen by position and result, and each one builds a dialog with the
            // same layout, the same key handling and the same close action.
            if (!ansText.equals(getText(R.string.ans_ok).toString())) {

                // ダイアログビルダーを作成する
                new AlertDialog.Builder(QuizTestActivity.this)
                        .setView(layout)
                        .setCancelable(false)// 画面外及びバックキータップで解除させない
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                                // 検索キーを無効化し、他のキーはデフォルトの処理を行う
                                return (keyCode == KeyEvent.KEYCODE_SEARCH);

                            }
                        })
                        .setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                ansDialog = true;
                                progressBar.setProgress(0);
                                ansQuiz();                  // 解答を表示する

                            }
                        }).show();

            } else {

                // ダイアログビルダーを作成する
                new AlertDialog.Builder(QuizTestActivity.this)
                        .setView(layout)
                        .setCancelable(false)// 画面外及びバックキータップで解除させない
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                                // 検索キーを無効化し、他のキーはデフォルトの処理を行う
                                return (keyCode == KeyEvent.KEYCODE_SEARCH);

                            }
                        })
                        .setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ansDialog = true;
                                progressBar.setProgress(0);
                                ansQuiz();                  // 解答を表示する

                            }
                        }).show();

            }

        } else {
            if (!ansText.equals(getText(R.string.ans_ok).toString())) {

                // ダイアログビルダーを作成する
                new AlertDialog.Builder(QuizTestActivity.this)
                        .setView(layout)
                        .setCancelable(false)// 画面外及びバックキータップで解除させない
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                                // 検索キーを無効化し、他のキーはデフォルトの処理を行う
                                return (keyCode == KeyEvent.KEYCODE_SEARCH);

                            }
                        })
                        .setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                ansDialog = true;
                                progressBar.setProgress(0);
                                ansQuiz();                  // 解答を表示する

                            }
                        }).show();

            } else {

                // ダイアログビルダーを作成する
                new AlertDialog.Builder(QuizTestActivity.this)
                        .setView(layout)
                        .setCancelable(false)// 画面外及びバックキータップで解除させない
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                                // 検索キーを無効化し、他のキーはデフォルトの処理を行う
                                return (keyCode == KeyEvent.KEYCODE_SEARCH);

                            }
                        })
                        .setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ansDialog = true;
                                progressBar.setProgress(0);
                                ansQuiz();                  // 解答を表示する

                            }
                        }).show();
            }
        }
    }

    /**
     * 終了ダイヤログを表示する。
     *
     * @param なし
     * @return なし
     */
    public void ans_end() {

        // The rate uses integer division, so 27 correct answers out of 40 give 2700 / 40 = 67％.
        String par = Integer.parseInt(testKey) + "問中" + ansOk + "問正解しました\n（正解率：" + ansOk * 100 / Integer.parseInt(testKey) + "％）";

        // カスタムダイアログ表示
        inflater = LayoutInflater.from(this);
        layout = inflater.inflate(R.layout.custom_test_dialog, (ViewGroup) findViewById(R.id.layout_root));

        text = (TextView) layout.findViewById(R.id.text);
        text.setText(par);

        image = (ImageView) layout.findViewById(R.id.image);
        image.setImageResource(R.drawable.finished);

        // ダイアログビルダーを作成する
        new AlertDialog.Builder(QuizTestActivity.this)
                .setView(layout)
                .setCancelable(false)// 画面外及びバックキータップで解除させない
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        // 検索キーを無効化し、他のキーはデフォルトの処理を行う
                        return (keyCode == KeyEvent.KEYCODE_SEARCH);

                    }
                })
                .setPositiveButton("終了する", new DialogInterface.OnClickListener() {
                    // The summary is saved together with the title of the last quiz shown and the
                    // full answerRecord.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // テスト結果をデータベースに保存
                        dbhelper.saveText(Integer.parseInt(testKey) + "問中" + ansOk + "問正解しました（正解率：" + ansOk * 100 / Integer.parseInt(testKey) + "％）",
                                quiz.getTitle(), answerRecord);
                        // Restarting with a plain intent brings back the start dialog with
                        // categoryKey 0 and a fresh score.
                        intent = new Intent(QuizTestActivity.this, QuizTestActivity.class);
                        startActivity(intent);
                        finish();

                    }
                }).show();
    }

    /**
     * 問題文内画像設定
     *
     */

    public class ImageAdapter extends BaseAdapter {
        /**
         * Supplies the gallery from its own synchronized list. add appends the given items to that
         * list, so mImageList can be cleared and refilled without changing what the adapter shows.
         */
        private final List<Drawable> mList = Collections
                .synchronizedList(new ArrayList<Drawable>());

        public void add(List<Drawable> data) {
            mList.addAll(data);
        }

        public void clear() {
            mList.clear();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, since the items have no other identity.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled view from the gallery is reused; otherwise a new ImageView is created.
            if (convertView == null) {
                image = new ImageView(QuizTestActivity.this);
            } else {
                image = (ImageView) convertView;
            }

            // Each item must be a BitmapDrawable. Thumbnails are at most 75 px high, and
            // adjustViewBounds keeps their aspect ratio. The outer fields image and bdrawable are
            // overwritten here, and the activity's dialogs use the same fields.
            bdrawable = (BitmapDrawable) mList.get(position);
            if (bdrawable != null) {


                image.setMaxHeight(75);
                image.setImageBitmap(bdrawable.getBitmap());
                image.setAdjustViewBounds(true);
            }
            return image;
        }
    }

    /**
     * 編集可否を指定できるテキスト
     */

    public class EditableText extends EditText {
        /**
         * Chooses the default style attribute: editTextStyle when editable, otherwise
         * textViewStyle, so a non-editable instance is styled like a plain text view.
         */
        public EditableText(Context context, boolean editable) {
            super(context, null,
                    (editable) ? android.R.attr.editTextStyle : android.R.attr.textViewStyle);
        }
    }
}
