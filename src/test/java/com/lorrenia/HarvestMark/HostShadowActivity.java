package com.lorrenia.HarvestMark;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part of startActivityIfNeeded: Android carries the intent to the activity that
 * answers it, so it is recorded like startActivityForResult, whose result can be handed back.
 */
@Implements(Activity.class)
public class HostShadowActivity extends ShadowActivity
{
	@Implementation
	protected boolean startActivityIfNeeded(Intent intent, int requestCode)
	{
		realActivity.startActivityForResult(intent, requestCode);
		return true;
	}
}
