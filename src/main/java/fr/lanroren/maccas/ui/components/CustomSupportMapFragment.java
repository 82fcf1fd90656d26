/*
 * Lets a caller hear when the user touches a Google map. onCreateView lays a full-size transparent
 * TouchableWrapper over the fragment's view, and the wrapper calls the listener set through
 * setListener on each touch before dispatching the event as usual.
 */
package fr.lanroren.maccas.ui.components;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class CustomSupportMapFragment extends SupportMapFragment {

	public interface OnTouchListener {
		void onTouch();
	}

	private OnTouchListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View mapView = super.onCreateView(inflater, parent, savedInstanceState);

		TouchableWrapper mTouchView = new TouchableWrapper(getActivity());
		mTouchView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

		((ViewGroup) mapView).addView(mTouchView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return mapView;
	}

	public void setListener(OnTouchListener listener) {
		mListener = listener;
	}

	public class TouchableWrapper extends FrameLayout {

		public TouchableWrapper(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			// Only press and release notify; moves do not. mListener is called without a null
			// check, so setListener must come before the first touch.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mListener.onTouch();
					break;
				case MotionEvent.ACTION_UP:
					mListener.onTouch();
					break;
			}
			return super.dispatchTouchEvent(event);
		}
	}
}
