/*
 * Shows the terms and conditions with the title and body set in a font loaded from the app's
 * assets. The close button and the Back key both finish the activity with the same slide-out
 * animation.
 */
package com.pridelor.qnet4u;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class TermsAndCondition extends Activity
{
	TextView tvTerms,tvTermsTitle;
	Button btnClose;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.terms_and_condition);
		
		// createFromAsset throws if the font file is missing from assets, and that would stop
		// onCreate.
		Typeface face = Typeface.createFromAsset(getAssets(),"fonts/helvetica_neue.ttf");
		
		tvTerms = (TextView)findViewById(R.id.tv_terms);
		tvTermsTitle = (TextView)findViewById(R.id.tv_terms_title);
		tvTermsTitle.setTypeface(face);
		tvTerms.setTypeface(face);
		
		btnClose = (Button)findViewById(R.id.btn_tnc_close);
		
		btnClose.setOnClickListener(new CloseClickListener());
	}
	
	public class CloseClickListener implements View.OnClickListener
	{
	
	    @Override
	    public void onClick(View view)
	    {
	       finish();
	       // Called after finish so that this exit uses these animations instead of the default
	       // transition.
	       overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right); 
	    }
	}
	
	@Override
	public void onBackPressed() 
	{	
		finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right); 
	}
}
