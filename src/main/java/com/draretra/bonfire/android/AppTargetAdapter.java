/*
 * Supplies grid cells for an array whose items must all be ResolveInfo objects, each cell showing
 * the target's label and icon loaded through the context's PackageManager. Cells are recycled: a
 * grid_item view is inflated only when no view is passed in, and its text and image views are
 * looked up once and cached in a ViewHolder stored as the view's tag.
 */
package com.draretra.bonfire.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/************************************************************************
Simple resolve info grid adapter.
 ************************************************************************/
public class AppTargetAdapter extends BaseAdapter {
	private Object[] items;
	private LayoutInflater inflater;
	private Context context;
	private PackageManager packageManager;

	static class ViewHolder {
		TextView text;
		ImageView icon;
	}

	public AppTargetAdapter(Context context, Object[] items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.context = context;
		packageManager = context.getPackageManager();
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it stays stable only while the same array is in use.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.grid_text);
			holder.icon = (ImageView) convertView.findViewById(R.id.grid_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A non-ResolveInfo item fails here with a ClassCastException.
		holder.text.setText(((ResolveInfo)items[position]).loadLabel(packageManager).toString());
		holder.icon.setImageDrawable(((ResolveInfo) items[position]).activityInfo.loadIcon(packageManager));
		return convertView;
	}
}
