/*
 * Debounces autocomplete filtering: each text change shows the optional loading indicator and
 * reschedules one delayed message, and the superclass filter runs only when that message fires.
 * onFilterComplete hides the indicator again.
 */
package fr.lanroren.maccas.ui.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class MaCcasAppCompatAutoCompleteTextView extends AppCompatAutoCompleteTextView {
	private static final int MESSAGE_TEXT_CHANGED = 100;
	private static final int DEFAULT_AUTOCOMPLETE_DELAY = 750;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// obtainMessage(what, obj) leaves arg1 at 0, so the superclass receives keyCode 0
			// rather than the original one.
			MaCcasAppCompatAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
		}
	};
	private ProgressBar progressBar;

	private int autoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

	public MaCcasAppCompatAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLoadingIndicator(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public void setAutoCompleteDelay(int autoCompleteDelay) {
		this.autoCompleteDelay = autoCompleteDelay;
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		if (progressBar != null) {
			progressBar.setVisibility(ProgressBar.VISIBLE);
		}

		// Dropping the pending message restarts the wait: typing a, ab and abc within 750 ms
		// yields a single filter call, for abc.
		handler.removeMessages(MESSAGE_TEXT_CHANGED);
		handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_TEXT_CHANGED, text), autoCompleteDelay);
	}

	@Override
	public void onFilterComplete(int count) {
		if (progressBar != null) {
			progressBar.setVisibility(ProgressBar.GONE);
		}

		super.onFilterComplete(count);
	}
}
