package com.longtu.base.notice;

/** Stand-in for the third-party base library's screen hooks: the first five build a screen in order, ResumeDatas runs on resume. */
public interface InitListener {
	void setContentView();

	void initViews();

	void initDatas();

	void setDatas();

	void setListener();

	void ResumeDatas();
}
