package smartcard.com.base;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.view.View;

/**
 * Foreground NFC dispatch for pages that derive from this class; onStart prepares the adapter and
 * PendingIntent that onResume then uses, and onPause releases the dispatch.
 */
public class BasePageActivity extends BasePageBackActivity {
	private PendingIntent pendingIntent;
	private NfcAdapter adapter;
	private static IntentFilter[] tagFilter;
	private static String[][] techList;

	/**
	 * 处理返回事件
	 * 
	 * @param v
	 */
	@Override
	public void onBack(View v) {
		this.finish();
	}
	

	@Override
	protected void onResume() {
		try {
			// The filters are never assigned here, so both are null and every tag is dispatched.
			// Without NFC the adapter is null and the exception is swallowed.
			adapter.enableForegroundDispatch(this, pendingIntent, tagFilter,
					techList);
		} catch (Exception e) {
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adapter != null) {
			adapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
	}

	@Override
	protected void onStart() {
		adapter = NfcAdapter.getDefaultAdapter(this);
		// SINGLE_TOP delivers a scanned tag to onNewIntent of this instance instead of starting a
		// new one.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		try {
			onNewIntent(getIntent());
		} catch (Exception e) {
		}

		super.onStart();
	}


}
