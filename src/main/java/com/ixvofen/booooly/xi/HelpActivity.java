package com.ixvofen.booooly.xi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ixvofen.booooly.common.Common;

/**
 * The help screen: a short text and a Back button.
 */
public class HelpActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Common.HELP_XML);

		findViewById(R.id.help_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
