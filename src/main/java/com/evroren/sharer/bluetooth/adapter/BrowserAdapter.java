/*
 * Backs a file-browser list where each BrowserInfo row is either a navigation entry (type 23 or
 * 24) or a selectable item. getView reuses row views through MyHolder and styles each row by its
 * type and selection. It also binds a click listener that either posts GETSINGLEPATH with a path
 * for the supplied Handler to browse, or toggles the item, redraws the list and posts REFRESHCOUNT
 * with the running count. selectedCount changes only through these toggles or setSelectedCount, so
 * code that clears the items' flags elsewhere must reset it too.
 */
package com.evroren.sharer.bluetooth.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evroren.sharer.bluetooth.domain.BrowserInfo;
import com.evroren.sharer.bluetooth.kuaiyafasong.MainActivity;
import com.evroren.sharer.bluetooth.kuaiyafasong.R;

import java.util.List;

public class BrowserAdapter extends ArrayAdapter {
	private List<BrowserInfo> infos;
	private Context context;
	private LayoutInflater inflater;
	/**所有选中的数量*/
	private int selectedCount;
	private Handler handler;
	
	/**
	 * The same list goes to ArrayAdapter and into infos, so edits to it appear after
	 * notifyDataSetChanged. The count starts at 0 even if some items are already marked selected.
	 */
	public BrowserAdapter(Context context, List<BrowserInfo> infos, Handler handler) {
		super(context, 0, infos);
		this.context = context;
		this.infos = infos;
		inflater = LayoutInflater.from(context);
		selectedCount = 0;
		this.handler = handler;
	}

	/**
	 * A null list counts as empty.
	 */
	@Override
	public int getCount() {
		return infos!=null?infos.size():0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BrowserInfo info = null;
		if(infos!=null) {
			info = infos.get(position);
		}
		MyHolder holder = null;
		// A recycled row already carries its MyHolder from setTag, so the view lookups run once
		// per inflated row. Because such a row may still show another item's state, every branch
		// below sets each visible property.
		if(convertView!=null) {
			holder = (MyHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.item, parent, false);
			holder = new MyHolder();
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout_item);
			holder.imgvIcon = (ImageView) convertView.findViewById(R.id.imgv_icon_item);
			holder.imgvGoto = (ImageView) convertView.findViewById(R.id.imgv_goto_item);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_item);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content_item);
			convertView.setTag(holder);
		}
		if(info!=null){
			// Prefixing "" turns a null name into the text "null" instead of throwing.
			String name = ""+info.getName();
			int visibility;
			int visibility2;
			int gravity;
			// types 23 and 24 are navigation entries: no size line, no selection mark
			if(info.getType()==23) {
				visibility = View.GONE;
				visibility2 = View.GONE;
				gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
			} else if(info.getType()==24) {
				visibility = View.GONE;
				visibility2 = View.GONE;
				gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
			} else {
				visibility = View.VISIBLE;
				visibility2 = View.VISIBLE;
				gravity = Gravity.BOTTOM|Gravity.LEFT;
			}
			holder.tvName.setText(""+name);
			holder.tvName.setGravity(gravity);
			holder.tvContent.setVisibility(visibility);
			// The size text is set even for navigation rows, where it stays hidden.
			holder.tvContent.setText("大小："+info.getSizeStr());
			holder.imgvGoto.setVisibility(visibility2);
			// Navigation rows get a selector drawable background, and their selection flag is
			// ignored.
			if(info.getType()==23) {
				holder.layout.setBackgroundResource(R.drawable.selector_tv);
	    	} else if(info.getType()==24) {
	    		holder.layout.setBackgroundResource(R.drawable.selector_tv);
	    	} else {
	    		if(info.isSelected()) {
					holder.layout.setBackgroundColor(context.getResources().getColor(R.color.blue));
					holder.imgvGoto.setImageResource(R.drawable.img_s);
				} else {
					holder.layout.setBackgroundColor(context.getResources().getColor(R.color.tran));
					holder.imgvGoto.setImageResource(R.drawable.img_uns);
				}
	    	}
			holder.imgvIcon.setImageResource(info.getImgId());
			// The listener is replaced every time the row is bound, so a recycled row always acts
			// on the item it currently shows.
			final BrowserInfo info1 = info;
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(info1.getType()==23) {
						// browse to the parent directory
						Message msg = new Message();
						msg.what = MainActivity.GETSINGLEPATH;
						msg.obj = info1.getParentPath();
						handler.sendMessage(msg);
					} else if(info1.getType()==24) {
						// browse into the entry's own path
						Message msg = new Message();
						msg.what = MainActivity.GETSINGLEPATH;
						msg.obj = info1.getFilePath();
						handler.sendMessage(msg);
					} else {
						// The flag is toggled before the count is adjusted, and the count moves by
						// one per click. Starting from 0, selecting two rows and deselecting one
						// sends 1 in arg1.
						info1.setSelected(!info1.isSelected());
						getAdapter().notifyDataSetChanged();
						if(info1.isSelected()) {
							selectedCount++;
						} else {
							selectedCount--;
						}
						// report the new selection count
						Message msg = new Message();
						msg.what = MainActivity.REFRESHCOUNT;
						msg.arg1 = selectedCount;
						handler.sendMessage(msg);
					}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Inside the anonymous listener `this` is the listener, so this returns the outer adapter.
	 */
	private BrowserAdapter getAdapter() {
		return BrowserAdapter.this;
	}
	
	public int getSelectedCount() {
		return selectedCount;
	}
	
	/**
	 * Only overwrites the counter. It neither changes any item's flag nor sends a message.
	 */
	public void setSelectedCount(int selectedCount) {
		this.selectedCount = selectedCount;
	}

	class MyHolder {
		LinearLayout layout;
		ImageView imgvIcon;
        TextView tvName;
        TextView tvContent;
        ImageView imgvGoto;
	}
}
