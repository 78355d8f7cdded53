/*
 * Adds pull-to-refresh and load-more to a ListView through the nested Pull, which owns the header
 * and footer views and the refreshing, loading and no-more-pages flags. Pull sees every touch
 * before normal dispatch, measures how far the list is pulled down while its top is visible, and
 * calls the listener's onRefresh when released past the threshold; a tap on the footer text calls
 * onLoadMore. The caller ends each request with stopRefresh or stopLoadMore, which clears the flag
 * so the next request can start.
 */
package com.jalreria.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreria.gzcx.R;

/**
 * A ListView with a pull-down refresh header (showing the last refresh time) and a
 * load-more footer. The header is a real header view, so data rows start at position 1.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();
		void onLoadMore();
	}

	private final Pull mPull;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPull = new Pull(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		mPull.refreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mPull.setLoadEnable(enable);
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

	/** No more pages: the footer stops loading. */
	public void loadOver() {
		mPull.setOver(true);
	}

	/** Pages again (after a refresh or a new search). */
	public void refreshMore() {
		mPull.setOver(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mPull.onTouch(ev);
		return super.dispatchTouchEvent(ev);
	}

	/** Header, footer and their states; CExpandableListView uses it too. */
	static class Pull implements View.OnClickListener {
		/**
		 * Package-visible so the owning list classes can set the listener and the refresh switch
		 * directly.
		 */
		IXListViewListener listener;
		boolean refreshEnable = true;
		private boolean loadEnable = true, over, refreshing, loading;
		private final ListView list;
		private final View headerContent;
		private final TextView headerHint, timeTv, footerTv;
		/**
		 * The pull needed to trigger a refresh, 60 dp; e.g. 120 px at density 2.
		 */
		private final float pullDistance;
		/**
		 * Raw Y of the current gesture's down event, or -1 between gestures, which turns the pull
		 * measure off.
		 */
		private float downY = -1;

		Pull(ListView list) {
			this.list = list;
			LayoutInflater inflater = LayoutInflater.from(list.getContext());
			View header = inflater.inflate(R.layout.xlistview_header, list, false);
			headerContent = header.findViewById(R.id.xlistview_header_content);
			headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_tv);
			timeTv = (TextView) header.findViewById(R.id.xlistview_header_time_tv);
			// Added as non-selectable views, so neither can be selected as a list item.
			list.addHeaderView(header, null, false);
			View footer = inflater.inflate(R.layout.xlistview_footer, list, false);
			footerTv = (TextView) footer.findViewById(R.id.xlistview_footer_tv);
			footerTv.setOnClickListener(this);
			list.addFooterView(footer, null, false);
			pullDistance = 60 * list.getResources().getDisplayMetrics().density;
		}

		void onTouch(MotionEvent ev) {
			// The pull is computed before the switch, so on ACTION_DOWN it uses the previous
			// downY, which is -1 after any finished gesture; it counts only while refresh is
			// enabled, no refresh is running and the first row (the header) is visible.
			float pulled = (refreshEnable && !refreshing && downY >= 0 && list.getFirstVisiblePosition() == 0)
					? ev.getRawY() - downY : 0;
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (pulled > 0) {
					headerContent.setVisibility(View.VISIBLE);
					headerHint.setText(pulled >= pullDistance ? "松开刷新数据" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				downY = -1;
				// Releasing past the threshold sets refreshing, which keeps the header shown and
				// blocks new pulls until stopRefresh; a shorter pull just hides the header again.
				if (pulled >= pullDistance && listener != null) {
					refreshing = true;
					headerHint.setText("正在刷新...");
					listener.onRefresh();
				} else if (!refreshing) {
					headerContent.setVisibility(View.GONE);
				}
				break;
			}
		}

		@Override
		public void onClick(View v) {
			// Ignored while a page is loading, after loadOver, when loading is disabled or without
			// a listener, so one tap starts at most one load.
			if (loadEnable && !over && !loading && listener != null) {
				loading = true;
				showFooter();
				listener.onLoadMore();
			}
		}

		void stopRefresh() {
			refreshing = false;
			headerContent.setVisibility(View.GONE);
		}

		void stopLoadMore() {
			loading = false;
			showFooter();
		}

		void setTime(String time) {
			timeTv.setText("最后更新：" + time);
		}

		void setOver(boolean over) {
			this.over = over;
			showFooter();
		}

		void setLoadEnable(boolean enable) {
			loadEnable = enable;
			footerTv.setVisibility(enable ? View.VISIBLE : View.GONE);
		}

		private void showFooter() {
			// The loading text wins over the no-more-pages text, which wins over the default
			// prompt.
			footerTv.setText(loading ? "正在加载..." : over ? "已全部加载" : "查看更多");
		}
	}
}
