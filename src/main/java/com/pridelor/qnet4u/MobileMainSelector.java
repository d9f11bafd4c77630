package com.pridelor.qnet4u;

import android.content.Intent;

/**
 * Phone entry screen: the tablet selector's screen, routing to the phone's login, signup and main
 * menu.
 */
public class MobileMainSelector extends TabletMainSelector {

	@Override
	public void startActivity(Intent intent) {
		String target = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
		if (target.equals(TabletLogin.class.getName())) {
			intent.setClass(this, MobileLogin.class);
		} else if (target.equals(TabletSignup.class.getName())) {
			intent.setClass(this, MobileSignup.class);
		} else if (target.equals(TabletMainMenu.class.getName())) {
			intent.setClass(this, MobileMainMenu.class);
		}
		super.startActivity(intent);
	}
}
