/*
 * Binds a list of SoftInfo items to ListView rows, each showing the item's icon, name, size and
 * format (labelled as a version), plus a selection mark. Tapping a row flips the item's selected
 * flag, redraws the list and sends the updated count to the Handler with what set to REFRESHCOUNT.
 * Unlike the photo and video adapters, icons come straight from each item, so there is no cache,
 * no loading callback and no ListView reference.
 */
package com.evroren.sharer.bluetooth.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evroren.sharer.bluetooth.domain.SoftInfo;
import com.evroren.sharer.bluetooth.kuaiyafasong.MainActivity;
import com.evroren.sharer.bluetooth.kuaiyafasong.R;

import java.util.List;

public class SoftAdapter extends ArrayAdapter {

	private Context context;
	private List<SoftInfo> allInfos;
	private LayoutInflater inflater;
	/**
	 * Starts at 0 and moves by one per tap. Tapping two unselected rows and then one of them again
	 * leaves 1.
	 */
	private int selectedCount;
	private Handler handler;

	public SoftAdapter(Context context, List<SoftInfo> allInfos, Handler handler) {
		// Resource id 0 is passed because getView inflates R.layout.item itself.
		super(context, 0, allInfos);
		this.context = context;
		this.allInfos = allInfos;
		this.inflater = LayoutInflater.from(context);
		this.selectedCount = 0;
		this.handler = handler;
	}

	public int getCount() {
		// A null list yields zero rows.
		return (allInfos != null) ? allInfos.size() : 0;
	}

	class MyHolder {
		LinearLayout layout;
		ImageView imgvIcon, imgvGoto;
		TextView tvName, tvContent;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final SoftInfo info = (allInfos != null) ? allInfos.get(position)
				: null;
		MyHolder holder;
		// A recycled row carries the holder stored as its tag when it was first inflated.
		if (null != convertView) {
			holder = (MyHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.item, parent, false);
			holder = new MyHolder();

			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.layout_item);
			holder.imgvIcon = (ImageView) convertView
					.findViewById(R.id.imgv_icon_item);
			holder.imgvGoto = (ImageView) convertView
					.findViewById(R.id.imgv_goto_item);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name_item);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content_item);

			convertView.setTag(holder);
		}

		if (null != info) {
			// Both states are set explicitly, since a recycled row keeps the look of its previous
			// item.
			if (info.isSelected()) {
				holder.layout.setBackgroundColor(context.getResources()
						.getColor(R.color.blue));
				holder.imgvGoto.setImageResource(R.drawable.img_s);
			} else {
				holder.layout.setBackgroundColor(context.getResources()
						.getColor(R.color.tran));
				holder.imgvGoto.setImageResource(R.drawable.img_uns);
			}

			// The drawable is taken directly from the item, so no tag or later update is needed.
			holder.imgvIcon.setImageDrawable(info.getIcon());
			holder.tvName.setText("" + info.getName());
			holder.tvContent.setText("大小：" + info.getSizeStr() + "  版本："
					+ info.getFormat());
			// Rebinding replaces the listener, so a recycled row toggles the item it now shows.
			holder.layout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// notifyDataSetChanged redraws the row with its new background. Then the count
					// moves by one and REFRESHCOUNT reports it in arg1. The count changes only on
					// clicks and through setSelectedCount.
					info.setSelected(!info.isSelected());
					getAdapter().notifyDataSetChanged();
					if (info.isSelected()) {
						selectedCount++;
					} else {
						selectedCount--;
					}
					// 更新Handler
					Message msg = new Message();
					msg.what = MainActivity.REFRESHCOUNT;
					msg.arg1 = selectedCount;
					handler.sendMessage(msg);
				}
			});

		}

		return convertView;
	}

	/**
	 * Gives the anonymous listener, where this is the listener, a reference to the adapter.
	 */
	private SoftAdapter getAdapter() {
		return this;
	}

	public int getSelectedCount() {
		return selectedCount;
	}

	/**
	 * Stores the value without sending a message to the handler.
	 */
	public void setSelectedCount(int selectedCount) {
		this.selectedCount = selectedCount;
	}
}
