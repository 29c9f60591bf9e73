/*
 * Image view that first shows its picture fitted to the view and, on a pinch, switches to matrix
 * scaling around the fingers' focus point. The running zoom is clamped between 1 and maxZoom.
 * maxZoom starts at 1, so pinching changes nothing until setMaxZoom is called.
 */
package jp.co.belmevio.core4p_2014;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/*
 * 拡大表示用イメージビュー
 * 
 * QuizTouchImageView
 * 画面に合わせて表示した画像を、ピンチ操作で等倍からsetMaxZoomの倍率まで拡大・縮小する
 * 呼び出し元：QuizTestActivity.java
 */
public class QuizTouchImageView extends ImageView {

	private Matrix matrix = new Matrix();
	private ScaleGestureDetector detector;
	private float maxZoom = 1f;
	private float zoom = 1f;

	public QuizTouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);

		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// 最初のピンチで、画面に合わせた表示をそのまま行列に引き継ぐ
				if (getScaleType() != ScaleType.MATRIX) {
					matrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				// e.g. zoom 3, maxZoom 4 and a gesture factor of 2 give next 4, so the matrix is
				// scaled by 4/3 and zoom becomes 4.
				float next = Math.max(1f, Math.min(zoom * detector.getScaleFactor(), maxZoom));
				float factor = next / zoom;
				zoom = next;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	public void setMaxZoom(float max) {
		maxZoom = max;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		return true;
	}
}
