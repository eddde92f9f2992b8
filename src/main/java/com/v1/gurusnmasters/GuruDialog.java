/*
 * A dialog with no title bar that shows the gurudialog layout.
 */
package com.v1.gurusnmasters;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class GuruDialog extends Dialog {


	public GuruDialog(Context context) {
		super(context);

		// no window title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.gurudialog);
		
	}
}
