/*
 * Binds FileItems to rows with an icon, a name and a check box, using RowAdapter's holder reuse.
 * Icons are picked by extension from two string arrays loaded once at construction, and each item
 * caches its icon id after its first bind. Check box changes flow back to the item through
 * CheckChangeListener, keyed by row position.
 */
package com.belvodex.fpxbgmusic.history.browser;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvodex.fpxbgmusic.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileListAdapter extends RowAdapter {
	private HashMap iconMap;

	@Override
	protected void bindViewHolder(BaseRowHolder holder,
			int position) {
		bindRow((FileRowHolder)holder, position);
	}
	@Override
	protected BaseRowHolder createViewHolder(View view) {
		return newHolder(view);
	}
	public FileListAdapter(Context context,int layoutRes,ArrayList items){
		super(context,layoutRes,items);
		loadIcons();
	}
	private void loadIcons(){
		iconMap=new HashMap();
		Resources res=context.getResources();
		String[] audio=res.getStringArray(R.array.audio);
		for(String type:audio){
			iconMap.put(type, R.drawable.iconaudio);
		}
		// Image types are added after audio types, so an extension in both arrays maps to the
		// image icon.
		String[] image=res.getStringArray(R.array.image);
		for(String type:image){
			iconMap.put(type, R.drawable.iconimage);
		}
	}

	/**
	 * Looks up the row's three views once, when RowAdapter inflates a new row.
	 */
	protected FileRowHolder newHolder(View v){
		ImageView iconView=(ImageView)v.findViewById(R.id.imageIcon);
		TextView nameText=(TextView)v.findViewById(R.id.textFileName);
		CheckBox cb=(CheckBox)v.findViewById(R.id.rb);
		return new FileRowHolder(iconView, nameText, cb);
	}

	protected void bindRow(FileRowHolder holder,final int position){
		FileItem item=(FileItem)holder.data;
		File file=item.file;
		if(item.iconRes==null){
			// The icon is computed once per item, and later binds reuse the cached id.
			item.iconRes=iconFor(item);
		}
		holder.icon.setImageResource(item.iconRes);
		// the check box id carries the row position for the listener
		holder.checkBox.setId(position);
		if(file==null){		
			holder.nameText.setText("..");
			holder.checkBox.setVisibility(View.INVISIBLE);
		}else{
			holder.nameText.setText(file.getName());
			holder.checkBox.setVisibility(View.VISIBLE);
		}
		// The listener is attached before setChecked, so the call below fires it with this row's
		// position. It writes the item's own value back rather than touching an item that the
		// recycled view showed before.
		holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(this));
		if(item.selected){  
			holder.checkBox.setChecked(true);  
			item.selected = true;
			
		}  
		else{  
			holder.checkBox.setChecked(false);  
			item.selected = false;
		}

	}
	/**
	 * A null file gives -1 and folders get the folder icon. Otherwise the last dot-separated part
	 * is looked up: "cover.png" uses the mapped icon if "png" is a key. Anything unmapped,
	 * including names with no dot, falls back to the audio icon.
	 */
	private int iconFor(FileItem item){
		File file=item.file;
		if(file==null){
			return -1;
		}else{
			String[] tmp=file.getName().split("\\.");
			int partCount=tmp.length;
			if(file.isDirectory()){
				return R.drawable.iconfolder;
			}else if(partCount>1 && iconMap.containsKey(tmp[partCount-1])){
				return (Integer)iconMap.get(tmp[partCount-1]);
			}else{
				return R.drawable.iconaudio;
			}
		}
	}
}
