/*
 * Runs a four-tab home screen, where a bottom bar of icon and label pairs decides which of four
 * fragments fills rl_content. initViews binds the views, setDatas builds the fragments and shows
 * the selected one first, and setListener sends taps to onClick; setListener and selectTab use the
 * views bound in initViews, so initViews must run before them. Each tab tap first resets every
 * icon and label through selectTab, then sets the chosen icon's checked drawable and swaps the
 * fragment with setReplace. The personal tab opens only when Contact.userInfoBean holds data;
 * otherwise LoginActivity opens. Responses arriving at OnReceive are handed on to the registered
 * ReceiveListener.
 */
package com.dornelor.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornelor.base.activity.BaseActivity;
import com.dornelor.fragment.BbsFragment;
import com.dornelor.fragment.CategoryFragment;
import com.dornelor.fragment.PersonalFragment;
import com.dornelor.fragment.SelectedFragment;
import com.dornelor.listener.ReceiveListener;
import com.dornelor.utils.Contact;

public class HomeActivity extends BaseActivity {
	
	private LinearLayout ll_personal;
	private LinearLayout ll_selected;
	private LinearLayout ll_category;
	private ImageView iv_selected;
	private ImageView iv_category;
	private ImageView iv_personal;
	private TextView tv_personal;
	private TextView tv_selected;
	private TextView tv_category;
	private SelectedFragment selectedFragment;
	private CategoryFragment categoryFragment;
	private PersonalFragment personalFragment;
	private RelativeLayout rl_content;
	/**
	 * Set through setReceiveListener. OnReceive calls it for every response, so it has to be set
	 * before any response arrives.
	 */
	private ReceiveListener listener;
	private ImageView iv_bbs;
	private TextView tv_bbs;
	private LinearLayout ll_bbs;
	private BbsFragment bbsFragment;

	@Override
	public void initDatas() {

	}

	@Override
	public void initViews() {
		ll_personal = (LinearLayout) findViewById(R.id.ll_personal);
		ll_selected = (LinearLayout) findViewById(R.id.ll_selected);
		ll_category = (LinearLayout) findViewById(R.id.ll_category);
		iv_selected = (ImageView) findViewById(R.id.iv_selected);
		iv_category = (ImageView) findViewById(R.id.iv_category);
		iv_personal = (ImageView) findViewById(R.id.iv_personal);
		tv_personal = (TextView) findViewById(R.id.tv_personal);
		tv_selected = (TextView) findViewById(R.id.tv_selected);
		tv_category = (TextView) findViewById(R.id.tv_category);
		ll_bbs =( LinearLayout) findViewById(R.id.ll_bbs);
		iv_bbs = (ImageView) findViewById(R.id.iv_bbs);
		tv_bbs = (TextView) findViewById(R.id.tv_bbs);
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
	}
	
	/**
	 * Sets all four icons to their normal drawable and all four labels to the tar color, then
	 * colors only the given label red. Callers set the checked icon after this call, because the
	 * reset here would overwrite it if done first.
	 */
	private void selectTab(ImageView imageView,TextView textView){
		iv_selected.setImageResource(R.drawable.selected_normal);
		iv_category.setImageResource(R.drawable.category_normal);
		iv_personal.setImageResource(R.drawable.personal_normal);
		iv_bbs.setImageResource(R.drawable.bbs_normal);
		tv_category.setTextColor(getResources().getColor(R.color.tar));
		tv_personal.setTextColor(getResources().getColor(R.color.tar));
		tv_selected.setTextColor(getResources().getColor(R.color.tar));
		tv_bbs.setTextColor(getResources().getColor(R.color.tar));
		textView.setTextColor(getResources().getColor(R.color.red));
	}
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_home);
	}

	/**
	 * Each fragment is created once here, so switching tabs reuses the same instances and keeps
	 * them between switches. The selected fragment is shown first, while the tab bar keeps
	 * whatever styling the layout gave it.
	 */
	@Override
	public void setDatas() {
		selectedFragment = new SelectedFragment();
		categoryFragment = new CategoryFragment();
		personalFragment = new PersonalFragment();
		bbsFragment = new BbsFragment();
		setReplace(selectedFragment);
	}

	@Override
	public void setListener() {
		ll_category.setOnClickListener(this);
		ll_personal.setOnClickListener(this);
		ll_selected.setOnClickListener(this);
		iv_category.setOnClickListener(this);
		iv_personal.setOnClickListener(this);
		iv_selected.setOnClickListener(this);
		ll_bbs.setOnClickListener(this);
	}

	/**
	 * Hands every response on to the registered listener unchanged, whatever its request name.
	 */
	@Override
	public void OnReceive(String requestname, String response) {
       listener.Receive(requestname, response);
	}
	
	/**
	 * Gives the category tab its chosen styling but leaves the fragment in rl_content as it is.
	 */
	public void setcategory(){
		selectTab(iv_category, tv_category);
		iv_category.setImageResource(R.drawable.category_checked);
	}
	/**
	 * A tab's layout and its icon lead to the same branch, so tapping either one gives the same
	 * result.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_category:
			selectTab(iv_category, tv_category);
			iv_category.setImageResource(R.drawable.category_checked);
			setReplace(categoryFragment);
			break;
		case R.id.iv_category:
			selectTab(iv_category, tv_category);
			iv_category.setImageResource(R.drawable.category_checked);
			setReplace(categoryFragment);
			break;
		case R.id.iv_personal:
			// With no logged-in user (userInfoBean or its data null), the tab bar and the fragment
			// stay as they are and only LoginActivity is opened.
			if (Contact.userInfoBean==null||Contact.userInfoBean.data==null) {
				Jump(LoginActivity.class);
			}else{
				selectTab(iv_personal, tv_personal);
				iv_personal.setImageResource(R.drawable.personal_checked);
				setReplace(personalFragment);
			}
			break;
		case R.id.ll_personal:
			if (Contact.userInfoBean==null||Contact.userInfoBean.data==null) {
				Jump(LoginActivity.class);
			}else{
				selectTab(iv_personal, tv_personal);
				iv_personal.setImageResource(R.drawable.personal_checked);
				setReplace(personalFragment);
			}
			break;
		case R.id.ll_selected:
			selectTab(iv_selected, tv_selected);
			iv_selected.setImageResource(R.drawable.selected_checked);
			setReplace(selectedFragment);
			break;
		case R.id.iv_selected:
			selectTab(iv_selected, tv_selected);
			iv_selected.setImageResource(R.drawable.selected_checked);
			setReplace(selectedFragment);
			break;
        case R.id.ll_bbs:
        	selectTab(iv_bbs, tv_bbs);
			iv_bbs.setImageResource(R.drawable.bbs_checked);
			setReplace(bbsFragment);
			break;
		default:
			break;
		}
	}

	/**
	 * Pops the top back-stack entry, then replaces the content of rl_content with the given
	 * fragment using a fade. fragmentManager and transaction are inherited fields, and this
	 * transaction is never added to the back stack.
	 */
	@Override
	public void setReplace(Fragment fragment) {
		fragmentManager.popBackStack();
		transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.rl_content, fragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commit();
	}

	@Override
	public void ResumeDatas() {

	}

	/**
	 * Replaces any earlier listener, so only the latest caller receives the forwarded responses.
	 */
	public void setReceiveListener(ReceiveListener listener) {
		this.listener = listener;
	}

}
