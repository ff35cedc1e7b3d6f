/*
 * Base activity that sends clicks from one shared listener to an overridable
 * onUserInteraction(View) hook, and shows or hides a single loading dialog that cannot be
 * cancelled.
 */
package com.welvora.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.welvora.R;

public class BaseActivity extends FragmentActivity {

	/**
	 * The dialog most recently built by showLoading. It stays referenced after dismissal and is
	 * replaced the next time a dialog is shown.
	 */
	private ProgressDialog loading;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onUserInteraction(v);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public View.OnClickListener getViewClickListener() {
		return onClickListener;
	}

	public void onUserInteraction(View view) {
	}

	/**
	 * Both loading methods lock this activity, so a show and a dismiss called from different
	 * threads do not interleave. Any exception while building or showing the dialog is printed and
	 * swallowed.
	 */
	synchronized public void showLoading() {
		if ((loading != null && loading.isShowing()) || (loading != null && isFinishing()))
			return;
		try {
			loading = new ProgressDialog(this, R.style.new_circle_progress);
			loading.setCancelable(false);
			loading.setCanceledOnTouchOutside(false);
			loading.show();
			// This is set after show() because show() runs ProgressDialog's own onCreate, which
			// installs its default layout and would replace a view set earlier.
			loading.setContentView(R.layout.loading);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	synchronized public void dismissLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}
}
