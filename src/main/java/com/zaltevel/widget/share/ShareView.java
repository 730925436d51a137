/*
 * Builds and shows a tap-to-choose share dialog from a list of maps. Each map becomes one column
 * in a horizontal row, with an icon from its "image" value above a white label from its "text"
 * value. The row sits in a rounded panel inside a title-less dialog with a transparent window.
 * Tapping a column dismisses the dialog first and then passes that column's own map, unchanged, to
 * the listener given to show.
 */
package com.zaltevel.widget.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.plugin.share.BaseShare;

import java.util.HashMap;
import java.util.List;

/**
 * The share picker: a dialog with one item per target, its "image" icon above its "text" label.
 * A tap on an item closes the picker and hands that item's map to the listener.
 */
public class ShareView {

	public interface ShareViewListener {
		void onShareSelected(HashMap<String, Object> map);
	}

	private Context mContext;
	/**
	 * Set by show just before the dialog appears and read by each item's click handler, so a tap
	 * dismisses the dialog of the latest show call.
	 */
	private Dialog mDialog;

	public ShareView(Context context) {
		mContext = context;
	}

	public void show(List<HashMap<String, Object>> items,
			final ShareViewListener listener) {
		// 48 dp in pixels, truncated. At density 2.0 this is 96 px, and the row padding below is
		// 96 / 3 = 32 px on each side.
		int iconSize = (int) (48 * mContext.getResources().getDisplayMetrics().density);
		LinearLayout row = new LinearLayout(mContext);
		row.setPadding(iconSize / 3, iconSize / 3, iconSize / 3, iconSize / 3);
		for (final HashMap<String, Object> map : items) {
			LinearLayout item = new LinearLayout(mContext);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER);

			ImageView icon = new ImageView(mContext);
			// A missing "image" gives a null bitmap and an empty icon; a value of any other type
			// throws ClassCastException here.
			icon.setImageBitmap((Bitmap) map.get("image"));
			item.addView(icon, iconSize, iconSize);

			TextView label = new TextView(mContext);
			label.setText((String) map.get("text"));
			label.setTextColor(Color.WHITE);
			item.addView(label);

			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					listener.onShareSelected(map);
				}
			});
			// Width 0 with weight 1 gives every item an equal share of the row, so with three
			// items each takes a third.
			row.addView(item, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}

		RelativeLayout panel = new RelativeLayout(mContext);
		BaseShare.setRoundCornerBackgroundDrawable(panel, 20F, 0xE0333333, 2);
		panel.addView(row);

		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(panel);
		// Transparent so the window's own background does not show around the panel's rounded
		// corners.
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.show();
	}
}
