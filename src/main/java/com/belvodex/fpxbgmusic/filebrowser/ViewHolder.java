/*
 * Base row holder carrying the item bound to a row. Equality needs the same concrete class and
 * equal items. The hash is 31 plus the item's hash, or 31 for a null item, and ignores subclass
 * fields.
 */
package com.belvodex.fpxbgmusic.filebrowser;

/**
 * 用来保存AdapterView中的每一个子项的基类，item为该项对应的数据
 * 由于继承该类的不同子类而表达不同的涵义，</br>如FileViewHolder类用于对应view的获取。
 */
public class ViewHolder {
	public Object item;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((item == null) ? 0 : item.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ViewHolder other = (ViewHolder) obj;
        if (item == null) {
            if (other.item != null)
                return false;
        } else if (!item.equals(other.item))
            return false;
        return true;
    }
}
