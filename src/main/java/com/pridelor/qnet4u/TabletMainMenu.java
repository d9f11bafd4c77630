package com.pridelor.qnet4u;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Tablet hub. It is the phone menu with the tablet's screens: the videos play from the expansion
 * file, the catalogue opens the category tiles, and the tutorial and Home open the tablet's
 * tutorial and selector.
 */
public class TabletMainMenu extends MobileMainMenu {

	/**
	 * The inherited listeners open the phone's tutorial and selector; the tablet's stand in their
	 * place.
	 */
	@Override
	public void startActivity(Intent intent) {
		String target = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
		if (target.equals(MobileTutorial.class.getName())) {
			intent.setClass(this, TabletTutorial.class);
		} else if (target.equals(MobileMainSelector.class.getName())) {
			intent.setClass(this, TabletMainSelector.class);
		}
		super.startActivity(intent);
	}

	/**
	 * The phone menu wires its buttons here by the AppProgress flags; a button it wired opens the
	 * tablet's screen instead.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		btnLivingProof.setOnClickListener(new ClickListenerForScreen(TabletLivingProof.class));
		if (btnMakingMoney != null)
			btnMakingMoney.setOnClickListener(new ClickListenerForScreen(TabletMakingMoney.class));
		if (btnProductCatalog != null)
			btnProductCatalog.setOnClickListener(new ClickListenerForScreen(TabletProductCatalog.class));
	}

	public class ClickListenerForScreen implements OnClickListener {
		private final Class<?> screen;

		public ClickListenerForScreen(Class<?> screen) {
			this.screen = screen;
		}

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getApplicationContext(), screen);
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
	}
}
