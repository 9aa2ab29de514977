/*
 * Shows a quit dialog whose images come from the launching intent and whose three buttons close it
 * in different ways. onCreate inflates the layout and then calls setupFromIntent. That method
 * binds the views, makes the activity their click listener and applies optional resource ids.
 * onClick returns the left and middle choices to the caller as result codes, and sends the right
 * choice to the app's store page, before finishing.
 */
package com.belvodex.fpxbgmusic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvodex.fpxbgmusic.view.MyButton;

public class QuitActivity extends Activity implements View.OnClickListener {
	private MyButton leftButton;
	private MyButton middleButton;
	private MyButton rightButton;
	private ImageView titleBackground;
	private ImageView dialogIcon;
	private ImageView adImage;

	/**
	 * Must run after setContentView, because every view is looked up by id in the inflated layout.
	 * A missing int extra reads as -1, and that image then keeps its layout background.
	 */
	public void setupFromIntent(Intent intent) {
		leftButton		= (MyButton)findViewById(R.id.QuitPromoteLeftButton);
		middleButton	= (MyButton)findViewById(R.id.QuitPromoteMiddleButton);
		rightButton		= (MyButton)findViewById(R.id.QuitPromoteRightButton);
		titleBackground = (ImageView)findViewById(R.id.QuitPromoteDialogTitleBGImageView);
		dialogIcon		= (ImageView)findViewById(R.id.QuitPromoteDialogIconImageView);
		adImage			= (ImageView)findViewById(R.id.QuitPromoteAdImageView);
		leftButton.setOnClickListener(this);
		middleButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		if(intent != null) {
			int tempi = intent.getIntExtra("key_quit_promote_dialog_title_bg", -1);
			if(tempi != -1)
				titleBackground.setBackgroundResource(tempi);
			tempi = intent.getIntExtra("key_quit_promote_dialog_icon", -1);
			if(tempi != -1)
				dialogIcon.setBackgroundResource(tempi);
			tempi = intent.getIntExtra("key_quit_promote_ad", -1);
			if(tempi != -1)
				adImage.setBackgroundResource(tempi);
		}

		// Button backgrounds come from int arrays passed to MyButton.createDrawable. Any exception
		// is printed, and the buttons not yet reached keep their layout backgrounds.
		int resid[];
		try {
			resid = intent.getIntArrayExtra("key_quit_promote_leftbutton");
			leftButton.setBackgroundDrawable(leftButton.createDrawable(resid));
			resid = intent.getIntArrayExtra("key_quit_promote_middlebutton");
			middleButton.setBackgroundDrawable(leftButton.createDrawable(resid));
			resid = intent.getIntArrayExtra("key_quit_promote_rightbutton");
			rightButton.setBackgroundDrawable(leftButton.createDrawable(resid));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Left finishes with result 100 and middle with 99; the right button finishes without setting
	 * a result code.
	 */
	public void onClick(View view) {
		if(view.getId() == R.id.QuitPromoteLeftButton) {
			this.setResult(100);
			this.finish();
		} else if(view.getId() == R.id.QuitPromoteMiddleButton) {
			this.setResult(99);
			this.finish();
		} else if(view.getId() == R.id.QuitPromoteRightButton) {
			openStorePage();
			this.finish();
		}
	}

	/**
	 * queryIntentActivities first checks that some activity can handle the market URI. When none
	 * can, startActivity is not called and a toast is shown instead.
	 */
	private void openStorePage() {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		boolean marketFound = getPackageManager().queryIntentActivities(intent, 0).size() > 0;
		if (marketFound) {
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} else {
			Toast.makeText(this, "Could not connect the Play", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.quitactivity);
		setupFromIntent(this.getIntent());
	}
}
