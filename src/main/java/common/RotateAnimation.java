/*
 * Flips a view around the vertical axis through the given centre over 600 ms. Each frame's
 * interpolated time goes to the optional listener before that frame's matrix is built.
 */
package common;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * @ClassName RotateAnimation
 * @Desc 绕中心竖轴翻转一周的动画，每帧通知进度
 */
public class RotateAnimation extends Animation {

	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}

	private final float centerX, centerY;
	private final boolean clockwise;
	private final Camera camera = new Camera();
	private InterpolatedTimeListener listener;

	public RotateAnimation(float centerX, float centerY, boolean clockwise) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.clockwise = clockwise;
		setDuration(600);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) listener.interpolatedTime(interpolatedTime);
		// 过半后从背面转回，使内容不镜像
		float degrees = interpolatedTime <= 0.5f ? 180 * interpolatedTime : 180 * interpolatedTime - 180;
		Matrix matrix = t.getMatrix();
		// Save and restore keep the camera's rotation from building up across frames, so each
		// frame starts again from zero.
		camera.save();
		camera.rotateY(clockwise ? degrees : -degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the centre to the origin before the rotation and back after it makes the turn
		// happen about centerX, centerY rather than the view's top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
