/*
 * Draws a 270-degree dial of short radial ticks, grey behind and green for the filled share, with
 * a whole-number percentage, a caption from a string resource and a used/total line beneath it.
 * setMax and setSecondaryProgress store the values and, until one animation has finished, move the
 * new value into tempCurrentLenth and restart the shown value from zero. A Timer then posts
 * message 123 to mHandler, which steps currentLenth up to that target and redraws through
 * getPercent.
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

import com.example.aaafilebroswer.R;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class CircelProgress extends View {

	// 圆的半径
	private int largeRadius;
	private int smallRadius;

	private Paint paint;
	private boolean showAnim;
	private long maxLengh;
	private long currentLenth;
	private float percent;
	/**
	 * Shown under the dial until Anim first formats the real values.
	 */
	private String bollewText = "xx GB/ xx GB";
	private String centerText;
	/**
	 * Kept so init can read the caption string.
	 */
	Context context;

	public CircelProgress(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public CircelProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		showAnim = false;
		// A nonzero default keeps getPercent dividing by a positive number before setMax is
		// called.
		maxLengh = 100l;
		currentLenth = 0;
		percent = 0.00f;
		paint = new Paint();

		centerText = context.getString(R.string.weight_circle_ExternalStorage);
	}

	// 动画
	public void Anim() {
		DecimalFormat df = new DecimalFormat("###.00");
		// Both values are divided by 1024 and labelled GB with two decimals, so a target of 2048
		// and a maximum of 10240 give "2.00 GB /10.00 GB"; the label is set only here, when an
		// animation starts.
		bollewText = df.format(tempCurrentLenth / 1024.) + " GB /" + df.format(maxLengh / 1024.) + " GB";
		tt = new TimerTask() {
			@Override
			public void run() {
				if (!showAnim) {
					if (currentLenth >= 0l) {
						mHandler.sendEmptyMessage(123);
					}
				}
			}
		};
		// The first tick comes after 100 ms, then one every 20 ms on the timer thread. Each tick
		// only posts message 123, so the fields are updated on the handler's thread. A running
		// animation's timer is stopped first.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(tt, 100, 20);
	}

	public synchronized void setMax(long max) {
		if (max < 0) {

			throw new IllegalArgumentException("max not less than 0");
		}
		// The target is moved into tempCurrentLenth and the shown value restarts from 0; a running
		// animation keeps its target. Once an animation finishes, showAnim stays true and later
		// calls just redraw at the new value.
		maxLengh = max;
		if (!showAnim) {
			if (timer != null) {
				currentLenth = tempCurrentLenth;
			}
			// With either value zero no animation starts and only the percentage is recomputed.
			if (currentLenth != 0 && maxLengh != 0) {
				tempCurrentLenth = currentLenth;
				currentLenth = 0;
				Anim();
			}
		}

		getPercent();

	}

	public synchronized void setSecondaryProgress(long secondaryProgress) {
		if (secondaryProgress < 0) {
			// Negative sizes become zero, which then skips the animation.
			secondaryProgress = 0;
		}
		currentLenth = secondaryProgress;
		if (!showAnim) {
			if (currentLenth != 0 && maxLengh != 0) {
				tempCurrentLenth = currentLenth;
				currentLenth = 0;
				Anim();
			}

		}
		getPercent();

	}

	TimerTask tt;
	Timer timer;
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Each tick adds one hundredth of the target, at least 1, so a target of 2048 rises by
			// 20 a tick and is reached on the 103rd tick, about 2.1 seconds after the start.
			if (msg.what == 123) {

				// 每次至少前进 1，避免小数值时动画永不结束
				currentLenth += Math.max(1L, tempCurrentLenth / 100);

				if ((currentLenth < tempCurrentLenth)) {
					// 更新进度条
					getPercent();
				}
				if (currentLenth >= tempCurrentLenth) {
					currentLenth = tempCurrentLenth;

					// From here on, values given to the setters are drawn at once.
					showAnim = true;
					timer.cancel();
					getPercent();

				}
			}

		}
	};
	long tempCurrentLenth;

	private float getPercent() {
		// A non-positive maximum leaves percent at its last value and requests no redraw.
		if (maxLengh <= 0) {
			return 0;
		} else {
			percent = (float) (currentLenth) / maxLengh;
			invalidate();
			return percent;
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		/* 按照控件高宽计算出圆的半径，及圆心坐标 */
		int radiusHeight = getMeasuredHeight();
		int radiusWidth = getMeasuredWidth();
		float x = radiusWidth / 2;
		float y = radiusHeight / 2;
		// Ticks run from 11/32 to 13/32 of the height, for example 110 to 130 pixels on a
		// 320-pixel view.
		smallRadius = (radiusHeight * 11 / 32);

		largeRadius = (radiusHeight * 13 / 32);

		/* 画笔 */
		Paint mPaint = paint;

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		mPaint.setAntiAlias(true);
		mPaint.setAlpha(255);
		// 画背景的刻度
		for (int i = 315; i >= 45; i -= 3) {
			// Angles are measured from straight down, with sine giving x and cosine giving y, so
			// 315 is lower left, 180 the top and 45 lower right; the loop draws 91 grey ticks with
			// the gap at the bottom.
			double xie = Math.toRadians(i);
			float xStart = (float) Math.sin(xie);
			float yStart = (float) Math.cos(xie);

			mPaint.setColor(Color.LTGRAY);

			canvas.drawLine(x + smallRadius * xStart, y + smallRadius * yStart, x + largeRadius * xStart,
					y + largeRadius * yStart, mPaint);
		}
		// 进度刻度从315度开始，每个刻度相隔是3度，共270度
		for (int i = 315; i >= 315 - percent * 270; i -= 3) {
			// At 50 % the green ticks run from 315 down to 180, 46 in all, and even at 0 % the
			// tick at 315 is drawn.
			double xie = Math.toRadians(i);
			float xStart = (float) Math.sin(xie);
			float yStart = (float) Math.cos(xie);

			mPaint.setColor(Color.GREEN);
			mPaint.setAlpha(255);
			canvas.drawLine(x + smallRadius * xStart, y + smallRadius * yStart, x + largeRadius * xStart,
					y + largeRadius * yStart, mPaint);
		}

		/** 画中间的百分比 */
		String text = (int) (percent * 100) + "";

		mPaint.setTextSize((smallRadius * 3) / 4);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.BLACK);
		mPaint.setAlpha(230);
		mPaint.setStrokeWidth(2);
		float fontWidth = mPaint.measureText(text);
		canvas.drawText(text, x - fontWidth / 2, fontWidth / 2 / 3 + y, mPaint);
		/** 画百分比右上处的 % */
		String textPer = "%";
		mPaint.setTextSize((smallRadius * 3) / 10);
		mPaint.setColor(Color.BLACK);
		float textPerWidth = mPaint.measureText(text);
		canvas.drawText(textPer, x + fontWidth / 2 + 3, y - fontWidth / 2 + textPerWidth, mPaint);
		/** 画百分比下方的文字 */
		String textCenter = centerText;
		mPaint.setTextSize(smallRadius / 4);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.BLACK);
		mPaint.setAlpha(150);
		float textWidth = mPaint.measureText(textCenter);

		canvas.drawText(textCenter, x - textWidth / 2, y + textWidth / 2 + fontWidth / 11, mPaint);
		/** 画最底下的 xxx GB/ xxx GB */

		mPaint.setTextSize(smallRadius * 17 / 64);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.BLACK);
		mPaint.setAlpha(255);

		float textW = mPaint.measureText(bollewText);
		// The baseline sits a quarter of the small radius above the bottom edge.
		canvas.drawText(bollewText, x - textW / 2, 2 * y - smallRadius / 4, mPaint);
	}

	public String getStr() {
		return centerText;
	}

	/**
	 * The new caption appears on the next redraw; nothing here requests one.
	 */
	public void setStr(String str) {

		this.centerText = str;
	}

}
