/*
 * Fetches the bulletins through BusManager behind a modal progress dialog, then shows each one as
 * a two-line row: the title with its publish date, and the text below. A failure dismisses the
 * dialog and shows the message as a short toast.
 */
package com.syvezo.bus.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.syvezo.bus.R;
import com.syvezo.bus.model.BusBulletin;
import com.syvezo.bus.utils.BusManager;
import com.syvezo.common.utils.AsyncCallbackHandler;
import com.syvezo.common.utils.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The city's bus bulletins, newest first: title, date and text.
 */
public class BusBulletinActivity extends Activity {
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_bulletin);
		final ListView lvBulletins = (ListView) findViewById(R.id.bus_bulletin_list);
		// The empty view shows while no adapter is set and when the answer holds no bulletins.
		lvBulletins.setEmptyView(findViewById(R.id.bus_bulletin_empty));

		// Neither the back key nor a touch outside cancels it, so it stays until one of the two
		// callbacks, and both dismiss it.
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.bus_progress_querying), false, false);
		BusManager.getInstance().queryBusBulletins(new AsyncCallbackHandler() {
			@Override
			public void onSuccess(int requestCode, Object data) {
				mProgressDialog.dismiss();
				// Medium date style in the Chinese locale, whatever the device's locale is.
				DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.CHINA);
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				// The callback's data is cast to a list of BusBulletin; the cast is unchecked.
				for (BusBulletin bulletin : (List<BusBulletin>) data) {
					Map<String, String> row = new HashMap<String, String>();
					// A missing publish time leaves the date empty, so the title ends in two
					// spaces.
					String date = bulletin.getPublishTime() == null ? "" : format.format(bulletin.getPublishTime());
					row.put("title", bulletin.getTitle() + "  " + date);
					row.put("content", bulletin.getContent());
					rows.add(row);
				}
				// The keys title and content map to text1 and text2 of the platform's two-line
				// item.
				lvBulletins.setAdapter(new SimpleAdapter(BusBulletinActivity.this, rows,
						android.R.layout.simple_list_item_2, new String[] { "title", "content" },
						new int[] { android.R.id.text1, android.R.id.text2 }));
			}

			@Override
			public void onFailure(int code, String message) {
				mProgressDialog.dismiss();
				Utils.showShort(message);
			}
		});
	}

	public void back(View v) {
		onBackPressed();
	}
}
