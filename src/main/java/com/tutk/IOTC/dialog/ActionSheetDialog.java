/*
 * Bottom action sheet built by chaining calls. builder() must run first: it creates the dialog and
 * the content layout that setCancelable, setCanceledOnTouchOutside and addSheetItem all use. Items
 * are then added in order and show() displays the sheet. Each item's position comes from a
 * counter, so the first item reports 1.
 */
package com.tutk.IOTC.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naveco.dvr.R;

/**
 * A sheet of choices that rises from the bottom of the screen, with a cancel line under them. A choice closes
 * the sheet and tells its listener its position, counted from 1.
 */
public class ActionSheetDialog {
	private Context mContext;
	private Dialog mDialog;
	private LinearLayout lLayout_content;
	/**
	 * Number of items added so far, which is also the position of the latest item.
	 */
	private int mItemCount = 0;

	public enum SheetItemColor {
		/**
		 * Opaque ARGB black; it is the only color choice.
		 */
		Black(0xFF000000);

		private final int color;

		SheetItemColor(int color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public ActionSheetDialog(Context context) {
		mContext = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.tutk_view_actionsheet, null);
		// The minimum width equal to the screen width makes the sheet span the whole screen.
		view.setMinimumWidth(mContext.getResources().getDisplayMetrics().widthPixels);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
		mDialog.setContentView(view);
		Window window = mDialog.getWindow();
		// Anchors the window to the bottom-left, so with full width it sits along the bottom edge.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		window.setWindowAnimations(R.style.ActionSheetDialogAnimation);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		mDialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
		// Pre-increment gives 1 to the first item and 2 to the second; the final copy is what the
		// click listener keeps.
		final int which = ++mItemCount;
		TextView item = new TextView(mContext);
		item.setText(text);
		item.setTextSize(18);
		item.setGravity(Gravity.CENTER);
		item.setTextColor(color.color);
		// 45 dp in pixels; for example, a density of 2.0 gives 90 px.
		int height = (int) (45 * mContext.getResources().getDisplayMetrics().density);
		item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet closes before the listener runs, so the listener can open another
				// dialog.
				mDialog.dismiss();
				if (listener != null)
					listener.onClick(which);
			}
		});
		lLayout_content.addView(item);
		return this;
	}

	public void show() {
		mDialog.show();
	}
}
