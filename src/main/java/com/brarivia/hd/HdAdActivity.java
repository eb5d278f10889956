package com.brarivia.hd;

import android.app.Activity;

import com.adwhirl.AdWhirlLayout;

/**
 * An activity that shows ads: HoneyDewScreen.doAds finds the AdContainer through it.
 */
public interface HdAdActivity extends AdWhirlLayout.AdWhirlInterface
{
    public Activity getActivity();
}
