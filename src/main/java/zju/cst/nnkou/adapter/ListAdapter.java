/*
 * Base for list adapters that can also be told to clear their contents.
 */
package zju.cst.nnkou.adapter;

import android.widget.BaseAdapter;

/**
 * for listview / expandable listview/verticle viewpager
 */
public abstract class ListAdapter extends BaseAdapter {

	abstract public void clear();

}
