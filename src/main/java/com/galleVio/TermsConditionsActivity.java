package com.galleVio;

import android.os.Bundle;

/**
 * Shows the terms and conditions text.
 */
public class TermsConditionsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);
	}
}
