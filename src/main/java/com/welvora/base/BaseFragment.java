/*
 * Routes every click on views that use the shared listener to onUserInteraction, an empty hook
 * that subclasses override.
 */
package com.welvora.base;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onUserInteraction(v);
		}
	};

	public View.OnClickListener getClickListener() {
		return onClickListener;
	}

	public void onUserInteraction(View view) {
	}
}
