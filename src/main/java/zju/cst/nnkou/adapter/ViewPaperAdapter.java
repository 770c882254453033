/*
 * Serves a ViewPager from a list of prebuilt views. instantiateItem attaches the view at a
 * position to the pager and returns that same view as the page key. Because the key is the view
 * itself, isViewFromObject can compare by identity and destroyItem can remove the view by its
 * position.
 */
package zju.cst.nnkou.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Pager adapter over a fixed list of page views, shown as they are.
 */
public class ViewPaperAdapter extends PagerAdapter
{
    //界面列表
    private List<View> views;

    public ViewPaperAdapter(List<View> views, Context context)
    {
        this.views = views;
    }

    //销毁position位置的界面
    @Override
    public void destroyItem(View container, int position, Object object)
    {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public int getCount()
    {
        return views.size();
    }

    @Override
    public Object instantiateItem(View container, int position)
    {
        ((ViewPager) container).addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return (view == object);
    }
}
