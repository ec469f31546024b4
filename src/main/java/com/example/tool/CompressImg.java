package com.example.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 压缩图片用的
 */
public class CompressImg {

	// 縮放圖片
	public Bitmap pressBitmap(Bitmap oldBitmap, int width, int height) {
		// The source bitmap is recycled once the scaled copy exists, so callers must not touch
		// oldBitmap after this call. Scaled to its own size it may come back as itself, and is kept.
		Bitmap newBitmap = Bitmap.createScaledBitmap(oldBitmap, width, height, true);
		if (newBitmap != oldBitmap) {
			recycelBitmap(oldBitmap);
		}

		return newBitmap;
	}

	public Bitmap pressBitmap() {
		return null;
	}

	// 回收图片
	private void recycelBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {

				bitmap.recycle();
			}
		}

	}

	/**
	 * 按照给出大小来缩放
	 * @param absPath 源文件绝对路径
	 */
	public Bitmap pressBitmap(String absPath, int width, int height) {

		File file = new File(absPath);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth/outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);

		int outWidth = options.outWidth;
		int outHeight = options.outHeight;

		Log.d("yawei", "doInBackground outWidth : " + width);

		float iws = 1;
		float ihs = 1;

		float iss = 1;

		// The larger ratio is kept so both sides end up within width×height; e.g. 4000×3000 into
		// 1000×1000 gives 4 and 3, so 4.
		iws = (float) outWidth / width;

		ihs = (float) outHeight / height;

		if (iws > ihs) {

			iss = iws;

		} else {

			iss = ihs;
		}

		Log.d("yawei", "doInBackground iss : " + iss);
		// The cast truncates (2.7 becomes 2), and the decoder rounds the sample size down to a
		// power of two, so the result is only near the requested size.
		options.inSampleSize = (int) iss;
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(absPath, options);
	}

	// 按照给定长宽缩放一个图片，并保存返回相应保存文件的绝对地址
	public String pressBitmapForImg(String absPath, int width, int height) {
		String newImgPath = "";
		// Equal sides take the centre-crop square path instead.
		if (width == height) {
			newImgPath = pressBitmapForImg(absPath, width);
		} else {
			Bitmap bitmap = pressBitmap(absPath, width, height);

			newImgPath = saveBitmap(bitmap);
			recycelBitmap(bitmap);
		}
		return newImgPath;

	}
	
	
	
	/**
	 * 按照某一个变脸来缩放和裁剪，缩放到大于等于给定的长，然后从中间截取
	 * @param absPath 原文件绝对路径
	 * @param sideLength  给出的某一边
	 * @return 相应的缩放裁剪保存之后的绝对路径
	 */
	public String pressBitmapForImg(String absPath, int sideLength) {
		Bitmap bitmap = pressBitmap(absPath, sideLength);
		String s = saveBitmap(bitmap);
		recycelBitmap(bitmap);

		return s;

	}

	/**
	 * Scales so the shorter side stays at least sidelenght, then crops a centred square; smaller
	 * images are decoded at full size and not cropped.
	 */
	public Bitmap pressBitmap(String absPath, int sidelenght) {

		File file = new File(absPath);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(file.getAbsolutePath(), options);

		int outWidth = options.outWidth;
		int outHeight = options.outHeight;
		Bitmap bitmap = null;
		if (outWidth >= sidelenght && outHeight >= sidelenght) {

			float iws = 1;
			float ihs = 1;

			float iss = 1;

			iws = (float) outWidth / sidelenght;

			ihs = (float) outHeight / sidelenght;

			// The smaller ratio is kept so the short side still covers the square. E.g. 4000×3000
			// with side 1000 gives 3, sample size 2, a 2000×1500 decode and a crop starting at
			// (500, 250).
			if (iws < ihs) {

				iss = iws;

			} else {

				iss = ihs;
			}

			Log.d("yawei", "doInBackground iss : " + iss);
			options.inSampleSize = (int) iss - 1;
			options.inJustDecodeBounds = false;

			Bitmap sampled = BitmapFactory.decodeFile(absPath, options);
			
			
			// 从中间截取边长为 sidelenght 的正方形
			bitmap = Bitmap.createBitmap(sampled, sampled.getWidth() / 2 - sidelenght / 2, (sampled.getHeight()
					/ 2 - sidelenght / 2),
					sidelenght, sidelenght);

		} else {

			bitmap = BitmapFactory.decodeFile(absPath);
		}

		return bitmap;
	}

	public String saveBitmap(Bitmap bitmap) {
		// A file that does not decode gives no bitmap, and no path.
		if (bitmap == null) {
			return "";
		}

		File f = Environment.getExternalStorageDirectory();
		File folder = new File(f, "filemaneger");
		folder.mkdirs();
		byte[] bytes = bitmapTOBytes(bitmap);
		// The name is width × random × 100, truncated; a name already taken is drawn again.
		File newFile;
		do {
			newFile = new File(folder, (int) (bitmap.getWidth() * Math.random() * 100) + ".png");
		} while (newFile.exists());

		try {
			if (!newFile.exists()) {

				newFile.createNewFile();
				Log.d("yawei", "newFile.createNewFile()");
			}
			FileOutputStream fos = new FileOutputStream(newFile);
			try {
				fos.write(bytes);
				fos.flush();
			} finally {
				fos.close();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			newFile.delete();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			newFile.delete();
			return "";
		}
		// A failed write leaves no file behind and gives an empty path, which callers take as no image.
		return newFile.getAbsolutePath();

	}

	private byte[] bitmapTOBytes(Bitmap bitmap) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

}
