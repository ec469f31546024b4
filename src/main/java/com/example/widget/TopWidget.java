/*
 * Draws a white filled circle under the left or right quarter of the view and slides it between
 * them. The first onDraw reads the size and places the circle at once; setAddress then starts a
 * thread that sends 200 messages 20 ms apart, each moving the circle one step on the handler's
 * thread.
 */
package com.example.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class TopWidget extends View {

	/**
	 * True until the first draw, when the measured size is known.
	 */
	boolean isStart = true;
	/**
	 * 圆心的x坐标
	 */
	private float currentX;
	/**
	 * 圆心的y坐标
	 */
	private float currentY;
	/**
	 * 圆的半径
	 */
	private float radius;
	/**
	 * view的宽
	 */
	private float viewWidth;
	/**
	 * view的高
	 */
	private float viewHeight;
	/**
	 * 圆心x坐标的目标位置
	 */
	private float totalX;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updata();
			invalidate();
		}
	};
	private int address = ADDRESS_FIRST;
	private Paint paint;
	/**
	 * 第一桌面
	 */
	public static final int ADDRESS_FIRST = 1;
	/**
	 * 第二桌面
	 */
	public static final int ADDRESS_SECOND = 2;

	public TopWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isStart) {
			viewWidth = this.getMeasuredWidth();
			viewHeight = this.getMeasuredHeight();

			isStart = false;
			// Radius is 7/24 and centre y 5/12 of the height; a 48-pixel view gives 14 and 20.
			radius = viewHeight * 7 / 24;
			currentY = viewHeight * 5 / 12;
			switch (address) {
			case ADDRESS_FIRST:
				currentX = viewWidth / 4;
				break;
			case ADDRESS_SECOND:
				currentX = viewWidth * 3 / 4;
				break;
			default:
				break;
			}
			canvas.drawCircle(currentX, currentY, radius, paint);
		} else {
			canvas.drawCircle(currentX, currentY, radius, paint);
		}

		super.onDraw(canvas);
	}

	public void setAddress(int address) {

		this.address = address;
		// Each call starts its own thread, so calls close together add their messages and the
		// circle moves faster.
		startThread();

	}

	private void startThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				for (int i = 0; i < 200; i++) {

					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// updata() and invalidate() are reached through the handler's thread, so only
					// that thread moves the circle.
					handler.sendEmptyMessage(0);
				}

			}
		}).start();
	}

	/**
	 * 更新圆心坐标
	 */
	private void updata() {
		int step = 20;
		switch (address) {
		case ADDRESS_FIRST:
			totalX = viewWidth / 4;
			break;
		case ADDRESS_SECOND:
			totalX = viewWidth * 3 / 4;
			break;
		// An unknown address holds the circle where it is.
		default:
			totalX = currentX;
			break;
		}
		// The circle moves 20 pixels a message and snaps once within 20; on a 720-pixel view the
		// 360 pixels from 180 to 540 take 18 messages, and the rest only redraw in place.
		if (currentX < totalX - step) {
			currentX += step;
		} else if (currentX > totalX + step) {
			currentX -= step;
		} else {
			currentX = totalX;
		}
	}
}
