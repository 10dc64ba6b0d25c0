package com.ixvofen.booooly.xi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixvofen.booooly.common.Common;

/**
 * Asks for the player's nickname. OK returns result code 1 with the trimmed name in "name"; an
 * empty name is not returned, and back returns no result.
 */
public class NicknameActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Common.NICKNAME_XML);

		final EditText name = findViewById(R.id.nickname_name);
		findViewById(R.id.nickname_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = name.getText().toString().trim();
				if (text.length() > 0) {
					setResult(1, new Intent().putExtra("name", text));
					finish();
				}
			}
		});
	}
}
