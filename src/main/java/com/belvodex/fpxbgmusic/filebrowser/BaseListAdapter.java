/*
 * Base adapter that serves a caller-supplied list to an AdapterView and recycles row views.
 * getView inflates a row only when no recycled view is given, asks the subclass for a holder and
 * stores it as the view's tag. It then puts the current list item into holder.item before asking
 * the subclass to bind, so a subclass always finds the right item in the holder.
 */
package com.belvodex.fpxbgmusic.filebrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 该类抽象类继承自BaseAdapter。
 * <p>其成员含意为：
 *   inflater为{@link android.view.LayoutInflater}的实例，
 *   items为列表数据，layoutRes为每一项的布局资源
 *   </p> 
 */
public abstract class BaseListAdapter extends BaseAdapter {
    private LayoutInflater inflater;//将inflater实例化为LayoutInflater类的实例
    private int layoutRes;
    private ArrayList items = new ArrayList();
    protected Context context;
    public BaseListAdapter(Context context, int layoutRes, ArrayList items) {
    	this.inflater = LayoutInflater.from(context);    
        this.layoutRes = layoutRes;
        // The list is kept by reference, so items the caller adds or removes show up after
        // notifyDataSetChanged.
        this.items = items;
        this.context = context;
    }
    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item across refreshes.
        return position;
    }
    
    /**
     * 重写BaseAdapter中的抽象型方法getView
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {//代表还未定义该项view

        	convertView = this.inflater.inflate(layoutRes, null);
            holder = createViewHolder(convertView);//创建解析前此holder空模板
            convertView.setTag(holder);
        } else {//已定义
            holder = (ViewHolder) convertView.getTag();
        }
        holder.item = this.getItem(position);//获取列表相应项的内容
        bindViewHolder(holder, position);//绑定列表相应项到容器（holder）之中
        return convertView;
    }
    protected abstract void bindViewHolder(ViewHolder holder, int position);
	protected abstract ViewHolder createViewHolder(View view);
}
