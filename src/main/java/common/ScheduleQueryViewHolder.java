/*
 * Holds only public view fields, with no logic: whoever fills a list row stores its text, image,
 * check box and layout views here and reads them back later.
 */
package common;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * @ClassName ScheduleQueryViewHolder
 * @Desc 列表项视图缓存
 */
public class ScheduleQueryViewHolder {
	public TextView queryTv1, queryTv2, queryTv3, queryTv4, queryTv5, queryTv6, queryTv7, queryTv8, queryTv9,
			queryTv10, queryTvx;
	public ImageView queryIv1, queryIv2;
	public CheckBox queryCb1;
	public LinearLayout querylla, queryllb;
}
