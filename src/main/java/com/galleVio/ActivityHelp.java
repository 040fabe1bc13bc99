/*
 * Shows five tutorial images in a swipeable pager with a dot indicator, in one of two modes chosen
 * by the boolean "from" extra of the launching intent. When it is true the screen acts as a
 * post-signup welcome with a Next button that opens BaseTabActivity; otherwise it is a help page
 * whose Back button only closes it.
 */
package com.galleVio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.redcall.adapters.TutorialHelpAdapter;
import com.app.redcall.beans.TutorialBean;
import com.app.redcall.helper.GalleVioHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ActivityHelp extends Activity {

	private ViewPager mViewPager;
	private boolean isFromSignup = false;
	private ImageButton btnBack, btnNext;
	private TextView tvTitle;
	/**
	 * Filled in initVariablesAndUi in display order before the adapter is set.
	 */
	private List<TutorialBean> tutorialBeans = new ArrayList<TutorialBean>();
	private CirclePageIndicator circlePageIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initVariablesAndUi();

	}

	private void initVariablesAndUi() {
		btnBack = (ImageButton) findViewById(R.id.helpBtnBack);
		btnNext = (ImageButton) findViewById(R.id.helpBtnNext);
		tvTitle = (TextView) findViewById(R.id.helpTitleTv);

		mViewPager = (ViewPager) findViewById(R.id.viewPagerActions);
		circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		circlePageIndicator.setFillColor(getResources().getColor(R.color.white));
		circlePageIndicator.setStrokeColor(getResources().getColor(R.color.white));
		tutorialBeans.add(new TutorialBean(R.drawable.help_login));
		tutorialBeans.add(new TutorialBean(R.drawable.help_audience));
		tutorialBeans.add(new TutorialBean(R.drawable.help_speakers));
		tutorialBeans.add(new TutorialBean(R.drawable.help_logs));
		tutorialBeans.add(new TutorialBean(R.drawable.help_gallevio));
		mViewPager.setAdapter(new TutorialHelpAdapter(this, 0, tutorialBeans));

		// The indicator's setViewPager requires the pager to already have an adapter, so this
		// follows setAdapter.
		circlePageIndicator.setViewPager(mViewPager);
		// A missing intent or a missing extra both fall back to help mode.
		if (getIntent() != null) {
			if (getIntent().getBooleanExtra("from", false)) {
				isFromSignup = true;
			} else {
				isFromSignup = false;
			}
		} else {
			isFromSignup = false;
		}

		// Exactly one of the two buttons is visible, so only one of the listeners below can fire.
		if (isFromSignup) {
			btnNext.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
			tvTitle.setText(getString(R.string.welcomeToGallevio));
		} else {
			btnBack.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.GONE);
			tvTitle.setText(getString(R.string.helpText));
		}
		GalleVioHelper.setTypeFace(this, tvTitle, Typeface.BOLD);

		btnBack.setOnClickListener(onBackClicked);
		btnNext.setOnClickListener(onNextClicked);

	}

	private View.OnClickListener onBackClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener onNextClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ActivityHelp.this, BaseTabActivity.class);
			startActivity(intent);
			// Finishing here takes the tutorial off the back stack, so pressing back from the tabs
			// does not return to it.
			ActivityHelp.this.finish();
		}
	};

	@Override
	public void onBackPressed() {
		finish();
	}
}
