/*
 * Shows MusicInfo items as selectable rows with an icon, the name, size and format, and a mark
 * that reflects each item's selected flag. getView reuses inflated rows through MyHolder and
 * attaches a click listener per bind. That listener toggles the item, calls notifyDataSetChanged
 * and sends REFRESHCOUNT carrying selectedCount to the Handler given at construction. The count
 * lives in the adapter, begins at 0 and is changed only by row clicks or setSelectedCount.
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

import com.evroren.sharer.bluetooth.domain.MusicInfo;
import com.evroren.sharer.bluetooth.kuaiyafasong.MainActivity;
import com.evroren.sharer.bluetooth.kuaiyafasong.R;

import java.util.List;

public class MusicAdapter extends ArrayAdapter {
	private List<MusicInfo> allInfos;
	private Context context;
	private LayoutInflater inflater;
	/**所有选中的数量*/
	private int selectedCount;
	private Handler handler;
	
	/**
	 * allInfos is the same list that ArrayAdapter receives. The counter starts at 0 whatever the
	 * items' flags are.
	 */
	public MusicAdapter(Context context, List<MusicInfo> infos, Handler handler) {
		super(context, 0, infos);
		this.context = context;
		this.allInfos = infos;
		inflater = LayoutInflater.from(context);
		selectedCount = 0;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return allInfos!=null?allInfos.size():0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MusicInfo info = null;
		if(allInfos!=null) {
			info = allInfos.get(position);
		}
		MyHolder holder = null;
		// A reused row already holds its MyHolder as its tag, so only newly inflated rows look up
		// their views.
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
			// The background colour and the mark are set in both branches, so a reused row never
			// keeps another song's selection look.
			if(info.isSelected()) {
				holder.layout.setBackgroundColor(context.getResources().getColor(R.color.blue));
				holder.imgvGoto.setImageResource(R.drawable.img_s);
			} else {
				holder.layout.setBackgroundColor(context.getResources().getColor(R.color.tran));
				holder.imgvGoto.setImageResource(R.drawable.img_uns);
			}
			holder.imgvIcon.setImageResource(info.getImgId());
			holder.tvName.setText(""+info.getName());
			// Shows the size and the format on one line, separated by two spaces.
			holder.tvContent.setText("大小："+info.getSizeStr()+"  "+"格式："+info.getFormat());
			final MusicInfo info1 = info;
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The count follows the toggled flag: +1 on select, -1 on deselect. Selecting
					// three songs and then deselecting one from 0 reports 2.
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
			});
		}
		return convertView;
	}
	
	/**
	 * Gives the listener access to the outer adapter, since `this` there means the listener.
	 */
	private MusicAdapter getAdapter() {
		return MusicAdapter.this;
	}
	
	public int getSelectedCount() {
		return selectedCount;
	}
	
	/**
	 * Replaces the counter directly. Item flags stay as they are and no REFRESHCOUNT is sent.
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
