package com.belvodex.fpxbgmusic;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class FooterAnimator 
{
	private Animation disappearAnimation;
    private Animation appearAnimation;
    private TextView nextButton=null;
    private View footerView=null;
    /**
     * Looks up the next button once here, so the footer layout must contain an R.id.NextBtn view.
     */
    public FooterAnimator (View _footerView,Context context)
    {
    	footerView=_footerView;
    	disappearAnimation= AnimationUtils.loadAnimation(context, R.anim.footer_disappear);
        appearAnimation=AnimationUtils.loadAnimation(context, R.anim.footer_appear);
        nextButton=(TextView) footerView.findViewById(R.id.NextBtn);
    }
	public void show()
	{
		   //animate activity bar
        if ( footerView.getVisibility()!= View.VISIBLE)
        {
            // The state is set before the animation starts, so a repeated call sees VISIBLE and
            // does not restart it.
            footerView.setVisibility( View.VISIBLE);
            footerView.startAnimation( appearAnimation);
        }
	}
	public void hide()
	{
		   //animate activity bar
        if ( footerView.getVisibility()!=View.GONE )
        {
            // The disappear animation starts while the footer still shows; GONE is set right after,
            // so a second call finds GONE and does not replay it.
            footerView.startAnimation( disappearAnimation);
            footerView.setVisibility( View.GONE );
        }
	}
	public void showNextButton()
	{
		nextButton.setVisibility(View.VISIBLE);
	}
	public void setNextClickListener(View.OnClickListener listener)
	{
		nextButton.setOnClickListener(listener);
	}
}
