/*
 * Base for fragments hosted by HomeActivity: onCreateView asks the subclass for its layout id,
 * inflates it, registers the fragment as the activity's receive listener, then runs the subclass's
 * view, data, display and listener hooks in that fixed order. onResume calls ResumeDatas before
 * the framework's resume.
 */
package com.dornelor.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.longtu.base.notice.InitListener;
import com.loopj.android.http.RequestParams;
import com.dornelor.activity.HomeActivity;
import com.dornelor.listener.ReceiveListener;

public abstract class BaseFragment extends Fragment implements InitListener, View.OnClickListener, ReceiveListener {

	public View view;
	public int layout;
	public Intent intent;
	public HomeActivity homeActivity;
	public RequestParams params;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run first, because the subclass sets layout here and inflate reads it on the next
		// line.
		setContentView();
		view = inflater.inflate(layout, null);
		// The host must be a HomeActivity or this cast fails; subclasses send their requests
		// through homeActivity.
		homeActivity = (HomeActivity) getActivity();
		homeActivity.setReceiveListener(this);
		initViews();
		initDatas();
		setDatas();
		setListener();
		return view;
	}
	
	@Override
	public void onResume() {
		ResumeDatas();
		super.onResume();
	}
}
