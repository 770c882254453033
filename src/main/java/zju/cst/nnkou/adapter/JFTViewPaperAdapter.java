/*
 * Feeds a ViewPager from a fixed list of prebuilt page views and fills the first three pages from
 * the matching entries of a data array. instantiateItem attaches the page view to the pager,
 * writes store title, title, a spend-and-hits line and address into it, and returns the view
 * itself as the page key. isViewFromObject then matches pages by identity, and destroyItem
 * detaches the same view again. The page count follows the view list, not the data, so the data
 * array may be shorter and can be replaced through setData.
 */
package zju.cst.nnkou.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.JFTViewPage;

public class JFTViewPaperAdapter extends PagerAdapter
{

	private List<View> views;
	private JFTViewPage.VPData data[];
	
	public JFTViewPaperAdapter(List<View> views,JFTViewPage.VPData[] data){
		this.views=views;
		this.data=data;
	}
	public void setData(JFTViewPage.VPData[] data){
		this.data=data;
	}
	@Override
	public int getItemPosition(Object object)
	{
		return POSITION_NONE;// 为了重新绘制ViewPager中每个page
	}
    @Override
    public void destroyItem(View arg0, int arg1, Object arg2)
    {
        ((ViewPager) arg0).removeView(views.get(arg1));
    }
 
    @Override
    public int getCount()
    {
        // A null view list yields zero pages rather than an exception.
        return  views != null?views.size():0;
    }
 
    @Override
    public Object instantiateItem(View arg0, int arg1)
    {
        ((ViewPager) arg0).addView(views.get(arg1), 0);
        // The text and image views are looked up through the pager container that now holds the
        // page.
        TextView title=(TextView) arg0.findViewById(R.id.JFTName);
        ImageView img=(ImageView) arg0.findViewById(R.id.listitem_integralpic);
        TextView desc=(TextView) arg0.findViewById(R.id.JFTDesc);
        TextView desc2=(TextView) arg0.findViewById(R.id.JFTDesc2);
        TextView buyedNum=(TextView) arg0.findViewById(R.id.hits);
        TextView storeAddr=(TextView) arg0.findViewById(R.id.JFTAddress);
        ImageView iconHui=(ImageView) arg0.findViewById(R.id.icon_hui);
        //绑定数据
        if(arg1==0){
        	// Each of pages 0, 1 and 2 binds the data entry with its own index, and only if the
        	// array reaches that far. For example, with three views and two entries, page 2 keeps
        	// its layout's text, and a page from index 3 on is never bound.
        	if(data.length>0){
        		if(title!=null){
        			title.setText(data[0].getStoreTitle());
        		}
            	if(desc!=null){
            		desc.setText(data[0].getTitle());
            	}
            	if(buyedNum!=null){
            		// Builds one line from average spend and hit count; avgPay 50 and hits 120
            		// give 人均：50元|浏览:120人.
            		buyedNum.setText("人均："+data[0].getAvgPay()+"元|浏览:"+data[0].getHits()+"人");
            	}
            	if(storeAddr!=null){
            		storeAddr.setText(data[0].getAddress());
            	}
        	}
        	
        }else if(arg1==1){
        	if(data.length>1){
        		if(title!=null){
        			title.setText(data[1].getStoreTitle());
        		}
            	if(desc!=null){
            		desc.setText(data[1].getTitle());
            	}
            	if(buyedNum!=null){
            		buyedNum.setText("人均："+data[1].getAvgPay()+"元|浏览:"+data[1].getHits()+"人");
            	}
            	if(storeAddr!=null){
            		storeAddr.setText(data[1].getAddress());
            	}
        	}
        	
        }else if(arg1==2){
        	if(data.length>2){
        		if(title!=null){
        			title.setText(data[2].getStoreTitle());
        		}
            	if(desc!=null){
            		desc.setText(data[2].getTitle());
            	}
            	if(buyedNum!=null){
            		buyedNum.setText("人均："+data[2].getAvgPay()+"元|浏览:"+data[2].getHits()+"人");
            	}
            	if(storeAddr!=null){
            		storeAddr.setText(data[2].getAddress());
            	}
        	}
        	
        }
        
        
        return views.get(arg1);
    }
 
    @Override
    public boolean isViewFromObject(View arg0, Object arg1)
    {
        return (arg0 == arg1);
    }

	
}
