/*
 * Pages through tutorial entries, building one page per entry whose image view takes the entry's
 * image resource as its background. Pages are inflated and added to the pager in instantiateItem
 * and removed in destroyItem. isViewFromObject matches a view to its page by identity. A null list
 * gives zero pages.
 */
package com.app.redcall.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.redcall.beans.TutorialBean;
import com.galleVio.R;

import java.util.List;

/**
 * @className 	: TutorialHelpAdapter
 * @package 	: com.app.redcall.adapters
 * @description	: Used to set the tutorial images
 */
public class TutorialHelpAdapter extends PagerAdapter{

	private Context mContext;
	 // Layout Inflater
    private LayoutInflater inflater;
    private List<TutorialBean> tutorialBeanList;
	
	/**
	 * @constructor : TutorialHelpAdapter
	 * @description	: Parameterized constructor of TutorialHelpAdapter
	 * @param activity : Context
	 * @param selectedPosition : unused
	 * @param tuBeans : list of TutorialBean
	 */
	public TutorialHelpAdapter(Context activity, int selectedPosition, List<TutorialBean> tuBeans) {
		mContext = activity;
		tutorialBeanList = tuBeans;
	}
	
	@Override
	public int getCount() {
		return tutorialBeanList != null ? tutorialBeanList.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		TutorialBean tutorialBean = tutorialBeanList.get(position);
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with attachToRoot false and then added by hand, so it joins the
        // pager once and is returned as the page object.
        View viewLayout = inflater.inflate(R.layout.layout_tutorial_adapter, container, false);

        ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.iv_tutorial_image);
        
            imgDisplay.setBackgroundResource(tutorialBean.getImageId());
       
        ((ViewPager) container).addView(viewLayout);
        return viewLayout;
	}
	
	 /**
	  * This method and isViewFromObject cast the page object to RelativeLayout, so the root of
	  * layout_tutorial_adapter must be a RelativeLayout.
	  */
	 @Override
     public void destroyItem(ViewGroup container, int position, Object object) {
         ((ViewPager) container).removeView((RelativeLayout) object);
     }
	 
	 @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == ((RelativeLayout) object);
	    }
	 
	 /**
	  * Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and rebuild all
	  * pages, so they pick up list changes.
	  */
	 @Override
	    public int getItemPosition(Object object) {
	        // POSITION_NONE makes it possible to reload the PagerAdapter
	        return POSITION_NONE;
	    }
}
