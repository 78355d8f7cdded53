/*
 * Draws a number string in black, centred horizontally, onto a mutable ARGB_8888 copy of a bitmap
 * and wraps the copy as a Drawable. The given bitmap is left unchanged.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * @ClassName BitmapAddNum
 * @Desc 在标注图上写上序号
 */
public class BitmapAddNum {

	private Context context;

	public BitmapAddNum(Context context) {
		this.context = context;
	}

	public Drawable getNumDrawable(String num, Bitmap base) {
		Bitmap bitmap = base.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(bitmap.getHeight() / 2f);
		paint.setTextAlign(Paint.Align.CENTER);
		// The y value is the text baseline, so the digits sit in the upper half. For example, a 40
		// by 60 bitmap gets text size 30, drawn at x 20 with baseline 30.
		canvas.drawText(num, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, paint);
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
