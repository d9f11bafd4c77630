/*
 * Inflates the making-money layout and gives each of its three tile layouts its own
 * ClickListenerForMM instance to receive their taps.
 */
package com.pridelor.qnet4u;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class MobileMakingMoneyFragment extends Fragment implements View.OnClickListener {

	LinearLayout btnMM1, btnMM2, btnMM3;
	
	/**
	 * A public no-argument constructor lets the framework re-create the fragment after a
	 * configuration change or a process restart.
	 */
	public MobileMakingMoneyFragment(){}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			
			Bundle savedInstanceState) {
		 // attachToRoot is false because the framework adds the returned view to the container
		 // itself.
		 final View rootView = inflater.inflate(R.layout.fragment_making_money, container, false);
		 
		 
		 btnMM1 = (LinearLayout) rootView.findViewById(R.id.btn_mm1);
		 btnMM1.setOnClickListener(new ClickListenerForMM());
		 
		 btnMM2 = (LinearLayout) rootView.findViewById(R.id.btn_mm2);
		 btnMM2.setOnClickListener(new ClickListenerForMM());
		 
		 btnMM3 = (LinearLayout) rootView.findViewById(R.id.btn_mm3);
		 btnMM3.setOnClickListener(new ClickListenerForMM());
		 


	        return rootView;
	}


	@Override
	public void onClick(View v) {
		
	}

	public class ClickListenerForMM implements View.OnClickListener{

		@Override
		public void onClick(View v) {
		}
	}
}
