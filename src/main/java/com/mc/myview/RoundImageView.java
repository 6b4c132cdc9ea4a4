package com.mc.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.mc.fengzhong.R;

/**
 * Draws its drawable centre-cropped into a circle (type circle, the default) or into a rectangle
 * with rounded corners of borderRadius (type round).
 */
public class RoundImageView extends ImageView {

	/**
	 * Any other type value draws the rounded rectangle.
	 */
	private static final int TYPE_CIRCLE = 0;

	private int type;
	private int borderRadius;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix matrix = new Matrix();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		// borderRadius defaults to 10dp, converted to pixels.
		borderRadius = a.getDimensionPixelSize(R.styleable.RoundImageView_borderRadius,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
						getResources().getDisplayMetrics()));
		type = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = toBitmap(getDrawable());
		if (bitmap == null) {
			return;
		}
		int w = getWidth(), h = getHeight();
		// The circle is the largest one that fits, centred; the rounded rect fills the view.
		float size = Math.min(w, h);
		float dw = type == TYPE_CIRCLE ? size : w, dh = type == TYPE_CIRCLE ? size : h;
		// The larger of the two scales covers both sides, i.e. a centre crop. E.g. a 200x100
		// bitmap in a 100x100 circle gets scale max(0.5, 1) = 1.
		float scale = Math.max(dw / bitmap.getWidth(), dh / bitmap.getHeight());
		matrix.setScale(scale, scale);
		// Centres the scaled bitmap in the view. In the example the x shift is (100 - 200) / 2 =
		// -50, matching the circle's centre.
		matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		if (type == TYPE_CIRCLE) {
			canvas.drawCircle(w / 2f, h / 2f, size / 2, paint);
		} else {
			canvas.drawRoundRect(new RectF(0, 0, w, h), borderRadius, borderRadius, paint);
		}
	}

	// Any drawable: a bitmap one gives its bitmap, any other is drawn into a new bitmap of its own
	// size (or the view's size when it has none, as a colour has).
	private Bitmap toBitmap(Drawable drawable) {
		// Before layout the size is 0, and nothing is drawn.
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		// The drawable's bounds are restored afterwards, because the ImageView relies on them.
		Rect bounds = drawable.copyBounds();
		drawable.setBounds(0, 0, bw, bh);
		drawable.draw(new Canvas(bitmap));
		drawable.setBounds(bounds);
		return bitmap;
	}
}
