/*
 * Runs the tablet start screen, where the user picks a display language, must tick the terms
 * checkbox, and then goes either to login or the main menu as a member, or to signup or the main
 * menu as a newcomer. Choosing a language changes the resource locale and calls onCreate again on
 * the same instance, so the selectedLanguage field carries the choice into the rebuilt screen. A
 * separate gateway dialog writes the entered URL to the private file gatewayFile through
 * saveInformation. The member route reads the "User" preferences, and the newcomer route depends
 * on whether the private file fileName exists.
 */
package com.pridelor.qnet4u;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TabletMainSelector extends Activity {

	TextView tvQnetIR, tvKnowMore, tvAgree, tvRemember;
	LinearLayout btnIAmQnetIR, btnIWantMore;
	ImageView btnGateway;
	CheckBox chkAgree, chkRemember;
	public AlertDialog.Builder tncDialog;

	public static final String PREFS_NAME = "AppProgress";
	private CharSequence[] language;
	private String[] languageItems;
	List<String> languageList = new ArrayList<String>();
	EditText txtLanguage;
	/**
	 * Index into language; it survives onCreate(null) because that call reruns setup on this same
	 * object, so the rebuilt text box shows the chosen name.
	 */
	public int selectedLanguage = 0;
	/**
	 * Recreated on every onCreate; only its locale is set before it is passed to
	 * updateConfiguration.
	 */
	public Configuration config;

	/**
	 * Private file names: FILE is written by saveInformation from the gateway dialog, while
	 * FILEINFO is only read, and its presence decides between main menu and signup.
	 */
	public static final String FILE = "gatewayFile";
	/**
	 * Appended after the gateway URL and used to split the FILEINFO content into lines.
	 */
	public static final String ESCAPE = "\n";
	public static final String FILEINFO = "fileName";
	public static String gatewayURL = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_selector);

		Typeface.createFromAsset(getAssets(), "fonts/helvetica_neue.ttf");

		btnIAmQnetIR = (LinearLayout) findViewById(R.id.btn_iamqnetir);
		btnIAmQnetIR.setOnClickListener(new ClickListenerForIAmQnetIR());

		btnIWantMore = (LinearLayout) findViewById(R.id.btn_iwantmore);
		btnIWantMore.setOnClickListener(new ClickListenerForIWantMore());

		btnGateway = (ImageView) findViewById(R.id.btn_gateway);
		btnGateway.setOnClickListener(new ClickListenerForGateway());

		chkAgree = (CheckBox) findViewById(R.id.chk_agree);

		tvQnetIR = (TextView) findViewById(R.id.tv_qnet_ir);
		tvKnowMore = (TextView) findViewById(R.id.tv_knowmore);

		tvAgree = (TextView) findViewById(R.id.tv_agree);

		// Keeps the soft keyboard closed on entry; txtLanguage is an EditText used only as a
		// tappable label.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Remove the old expansion file from external storage
		try {
			// delete() returns false when the file is absent, and any exception is caught and
			// ignored so setup continues.
			File file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/Android/obb/com.pridelor.qnet4u/main.4.com.qnet.qnet4u.obb");
			file.delete();
		} catch (Exception e) {
		}

		txtLanguage = (EditText) findViewById(R.id.txt_language);

		// Loaded from resources on each onCreate, so after a locale change the names come from
		// that locale's language_items array, in the order the switch below expects.
		languageItems = getResources().getStringArray(R.array.language_items);

		// Needed because onCreate can rerun on the same instance, and without the clear the list
		// would keep the previous entries and grow.
		languageList.clear();

		for (String s : languageItems) {
			languageList.add(s);
		}

		config = new Configuration();
		language = languageList.toArray(new CharSequence[languageList.size()]);

		// Returning true for every action consumes the touch, so the EditText never handles it
		// itself; the picker opens when the finger goes down, not on release.
		txtLanguage.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:

					AlertDialog.Builder builder = new AlertDialog.Builder(
							TabletMainSelector.this);
					builder.setTitle(R.string.select_language);
					builder.setItems(language,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									txtLanguage.setText(language[which]
											.toString());
									selectedLanguage = which;

									Resources res = getResources();
									res.getDisplayMetrics();

									// Maps picker position to locale by order in language_items;
									// position 3 gives "ar", for example. Any position above 5
									// falls back to English, so a new item in the array needs a
									// matching case here.
									switch (which) {
									case 0:
										config.locale = Locale.ENGLISH;
										break;
									case 1:
										config.locale = new Locale("ru");
										break;
									case 2:
										Log.d("Log", "Language: French");
										config.locale = Locale.FRENCH;
										break;
									case 3:
										config.locale = new Locale("ar");
										break;
									case 4:
										config.locale = new Locale("ba");
										break;
									case 5:
										config.locale = new Locale("tr");
										break;
									default:
										config.locale = Locale.ENGLISH;
										break;
									}

									// Changes the locale on this Resources object; onCreate(null)
									// then reinflates the layout and reloads strings and the
									// language list in that locale, with no saved view state
									// restored.
									getResources().updateConfiguration(config,
											null);

									// Rebuild the screen with the new locale
									onCreate(null);

								}
							});
					builder.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder.show();

					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_UP:

					break;
				}
				return true;
			}
		});

		// On first launch this shows item 0; after a language change it shows the chosen item's
		// name in the new locale.
		txtLanguage.setText(language[selectedLanguage].toString());

		// The width and height read here are only logged.
		Display display = getWindowManager().getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();

		Log.d("Log", "Width:" + width);
		Log.d("Log", "Height:" + height);

		SpannableString ss = new SpannableString(this.getString(R.string.tnc));
		// Shows a dialog built from custom_tnc_dialog with a single Close button that only
		// dismisses it; the window is sized to 700 by 700 pixels once shown.
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				tncDialog = new AlertDialog.Builder(TabletMainSelector.this);

				LayoutInflater inflater = getLayoutInflater();
				View convertView = inflater.inflate(
						R.layout.custom_tnc_dialog, null);
				tncDialog.setView(convertView);
				tncDialog.setTitle("Terms & Condition");
				tncDialog.setPositiveButton("Close",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});

				AlertDialog alertDialog = tncDialog.create();

				alertDialog.show();

				alertDialog.getWindow().setLayout(700, 700);
			}

		};

		// Make the terms and conditions part of the text a white link
		ss.setSpan(clickableSpan, 26, 46,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The offsets 26 to 46 are fixed character positions in R.string.tnc, so every translation
		// must be at least 46 characters long with its link text there, or setSpan throws
		// IndexOutOfBoundsException.
		ss.setSpan(new ForegroundColorSpan(Color.WHITE), 26, 46,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvAgree.setText(ss);
		// LinkMovementMethod routes taps on the text to the ClickableSpan; without it the span is
		// drawn but does not react.
		tvAgree.setMovementMethod(LinkMovementMethod.getInstance());

		Log.d("Log", "GatewayURL: " + gatewayURL);
	}

	/**
	 * Replaces the whole content of the private file FILE with name. Whether the probe read finds
	 * data, finds nothing, or fails because the file does not exist yet, the file is opened in
	 * MODE_PRIVATE, which truncates it, and name is written, so gateway input "abc" leaves exactly
	 * "abc\n". A write failure shows a "Saving Error" toast instead of throwing.
	 */
	protected void saveInformation(StringBuilder name) {
		try {
			FileInputStream fis_test = openFileInput(FILE);
			byte[] test = new byte[1024];
			// The read only probes for content; both branches write the same bytes, and the empty
			// clear_content write adds nothing.
			if (fis_test.read(test) > 0) {
				try {
					String clear_content = "";
					FileOutputStream fos = openFileOutput(FILE,
							Context.MODE_PRIVATE);
					fos.write(clear_content.getBytes());
					fos.write(name.toString().getBytes());
					Log.d("log", name.toString());
					fos.close();
				} catch (IOException e) {
					Toast.makeText(getApplicationContext(), "Saving Error",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				try {

					FileOutputStream fos = openFileOutput(FILE,
							Context.MODE_PRIVATE);
					String clear_content = "";
					fos.write(clear_content.getBytes());
					fos.write(name.toString().getBytes());
					Log.d("log", name.toString());
					fos.close();
				} catch (IOException e) {
					Toast.makeText(getApplicationContext(), "Saving Error",
							Toast.LENGTH_SHORT).show();
				}
			}
			fis_test.close();
		} catch (IOException e) {
			// Reached when the file does not exist yet, since FileNotFoundException is an
			// IOException, or when the probe read fails; name becomes the file's first content.
			try {
				FileOutputStream fos = openFileOutput(FILE,
						Context.MODE_PRIVATE);
				fos.write(name.toString().getBytes());
				fos.close();
			} catch (IOException e1) {
				Toast.makeText(getApplicationContext(), "Saving Error",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * The masked size class is compared with >= against SCREENLAYOUT_SIZE_LARGE, so large and
	 * xlarge screens count as tablets, and small and normal ones do not.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * With the terms ticked, both RememberMe and hasRememberMe must be true in "User" preferences
	 * to skip login; then IR is stored true and the main menu opens with CLEAR_TOP, otherwise
	 * TabletLogin opens, and this screen finishes either way. Without the tick only an alert
	 * appears.
	 */
	public class ClickListenerForIAmQnetIR implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			SharedPreferences settings = getSharedPreferences("User",
					Context.MODE_PRIVATE);
			boolean rememberMe = settings.getBoolean("RememberMe", false);
			boolean hasRememberMe = settings.getBoolean("hasRememberMe", false);
			if (chkAgree.isChecked()) {
				if (rememberMe && hasRememberMe) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("IR", true);
					editor.commit();

					Intent i = new Intent(getApplicationContext(),
							TabletMainMenu.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
					finish();
				} else {
					Intent i = new Intent(getApplicationContext(),
							TabletLogin.class);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
					finish();
				}
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						TabletMainSelector.this);
				alert.setTitle("QNET4U");
				alert.setMessage("You must agree to the terms and conditions.");
				alert.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				alert.show();
			}
		}
	}

	/**
	 * With the terms ticked, the file fileName decides the route: if it opens, its lines are
	 * logged, hasRegister is stored true and TabletMainMenu opens; if it is missing or reading
	 * fails, TabletSignup opens. This screen is not finished on either route.
	 */
	public class ClickListenerForIWantMore implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (chkAgree.isChecked()) {
				try {
					FileInputStream fis = openFileInput(FILEINFO);
					byte[] buff = new byte[1024];
					StringBuilder fileContent = new StringBuilder();
					// Reads 1024-byte chunks until end of file; the text is then split on ESCAPE
					// and trimmed, and only non-empty lines are logged.
					while (fis.read(buff) != -1) {
						fileContent.append(new String(buff));
					}
					for (int x = 0; x < fileContent.toString().split(ESCAPE).length; x++) {
						String readString = fileContent.toString()
								.split(ESCAPE)[x].trim();
						if (readString.length() > 0) {
							Log.d("Info", "Info: " + readString);
						}

					}

					fis.close();

					SharedPreferences settings = getSharedPreferences("User",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("hasRegister", true);
					editor.commit();

					Intent i = new Intent(getApplicationContext(),
							TabletMainMenu.class);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
				} catch (FileNotFoundException e) {
					Log.d("log", e.getMessage());
					Intent i = new Intent(getApplicationContext(),
							TabletSignup.class);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
				} catch (IOException e) {
					Intent i = new Intent(getApplicationContext(),
							TabletSignup.class);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
					Log.d("log", e.getMessage());
				}

			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						TabletMainSelector.this);
				alert.setTitle("QNET4U");
				alert.setMessage("You must agree to the terms and conditions.");
				alert.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				alert.show();
			}
		}
	}

	/**
	 * Shows a 500 by 500 pixel dialog from gateway_dialog. The button labelled OK is registered as
	 * the negative button and Cancel as the positive, so their places follow the platform's button
	 * order; only OK saves, appending ESCAPE to the typed text and passing it to saveInformation,
	 * which overwrites gatewayFile.
	 */
	public class ClickListenerForGateway implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			AlertDialog.Builder gatewayDialog = new AlertDialog.Builder(
					TabletMainSelector.this);

			LayoutInflater inflater = getLayoutInflater();
			View convertView = inflater.inflate(
					R.layout.gateway_dialog, null);
			gatewayDialog.setView(convertView);
			gatewayDialog.setTitle("Gateway Url:");

			final EditText GatewayUrl = (EditText) convertView
					.findViewById(R.id.txt_gateway_url);

			gatewayDialog.setPositiveButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			gatewayDialog.setNegativeButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							StringBuilder info = new StringBuilder();
							info.append(GatewayUrl.getText().toString() + ESCAPE);
							saveInformation(info);

							Log.d("Log",
									"Gateway URL: " + GatewayUrl.getText().toString());
						}
					});

			AlertDialog alertDialog = gatewayDialog.create();

			alertDialog.show();

			alertDialog.getWindow().setLayout(500, 500);
		}
	}

	/**
	 * Back is ignored on this screen, so it is left only through one of its buttons.
	 */
	@Override
	public void onBackPressed() {
	}
}
