/*
 * Base view holder for list rows, whose data field carries the item bound to the row. Equality and
 * hash depend on data alone, so two holders match when their items are equal.
 */
package com.belvodex.fpxbgmusic.history.browser;

public class BaseRowHolder {
	public Object data;

	public int hashCode(){
		int prime=31;
		int result=1;
		// For null data the hash is 31, otherwise 31 plus the data's hash.
		result=prime*result+((data==null) ? 0:data.hashCode());
		return result;
	}
	
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BaseRowHolder other = (BaseRowHolder) obj;
        if (data == null) {
            if (other.data != null)
                return false;
        } else if (!data.equals(other.data))
            return false;
        return true;
    }
}
