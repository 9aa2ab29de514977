/*
 * Generic list adapter over the caller's ArrayList, which it shares rather than copies. It
 * inflates each new row once, stores a subclass-made holder in the view's tag and reuses that
 * holder for recycled views. Each getView puts the row's item into holder.data and then calls
 * bindViewHolder to fill the views.
 */
package com.belvodex.fpxbgmusic.history.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class RowAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int layoutRes;
	private ArrayList items=new ArrayList();
	protected Context context;
	public RowAdapter(Context context,int layoutRes,ArrayList items){
		inflater=LayoutInflater.from(context);
		this.layoutRes=layoutRes;
		this.items=items;
		this.context=context;
	}
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list changes.
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseRowHolder holder;
		if(convertView==null){
			convertView=inflater.inflate(layoutRes, null);
			holder=createViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(BaseRowHolder)convertView.getTag();
		}
		// data must be set before binding, since subclasses read the item from holder.data.
		holder.data=getItem(position);
		bindViewHolder(holder,position);
		return convertView;
	}
	protected abstract BaseRowHolder createViewHolder(View view);
	protected abstract void bindViewHolder(BaseRowHolder holder,int position);
}
