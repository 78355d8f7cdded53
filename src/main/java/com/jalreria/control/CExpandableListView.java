/*
 * Gives an ExpandableListView the pull-to-refresh and load-more behaviour of XListView by holding
 * an XListView.Pull, whose constructor adds the header and footer to this list. Every public
 * method forwards to that Pull, and every touch is shown to it before normal dispatch.
 */
package com.jalreria.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * XListView's pull-down refresh header and load-more footer on an ExpandableListView;
 * both are on from the start.
 */
public class CExpandableListView extends ExpandableListView {

	public interface IXListViewListener extends XListView.IXListViewListener {
	}

	private final XListView.Pull mPull;

	public CExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPull = new XListView.Pull(this);
	}

	public void setXListViewListener(IXListViewListener l) {
		mPull.listener = l;
	}

	public void stopRefresh() {
		mPull.stopRefresh();
	}

	public void stopLoadMore() {
		mPull.stopLoadMore();
	}

	public void setRefreshTime(String time) {
		mPull.setTime(time);
	}

	public void loadOver() {
		mPull.setOver(true);
	}

	public void refreshMore() {
		mPull.setOver(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Pull only watches the event; the list still receives it and scrolls as usual.
		mPull.onTouch(ev);
		return super.dispatchTouchEvent(ev);
	}
}
