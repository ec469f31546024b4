/*
 * Shows one image whose absolute file path arrives as the "absPath" extra.
 */
package com.example.main;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.aaafilebroswer.R;

public class SeeImageActivity extends Activity implements View.OnClickListener {
	ImageView imageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.see_image_layout);
		String path = getIntent().getStringExtra("absPath");
		imageView = (ImageView) findViewById(R.id.see_image_imageview);
		// The extra is a plain path, so the file scheme is added to make a URI the ImageView can
		// load.
		Uri uri = Uri.parse("file://" + path);
		imageView.setImageURI(uri);
		imageView.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		
	}
}
