package com.tutk.IOTC.dialog;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * A popup over the live view. One shows at a time; clearWindow() closes it, as when the screen turns.
 */
public class Custom_popupWindow extends PopupWindow {
	private static Custom_popupWindow sWindow = null;

	public Custom_popupWindow(Context context) {
		super(context);
		clearWindow();
		sWindow = this;
	}

	public static void clearWindow() {
		if (sWindow != null) {
			sWindow.dismiss();
			sWindow = null;
		}
	}
}
