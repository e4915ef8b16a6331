/*
 * Keeps the Unity target and owns one AgeGateView. create makes the view with custom texts, and
 * show attaches it full-screen on the UI thread, making a default view if create was never called.
 * The view calls closeGate, which detaches it and sends SUCCESS or FAIL.
 */
package com.eldelia.agegate;

import android.app.Activity;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

/**
 * Shows the age gate over the game's activity and sends its outcome, SUCCESS or FAIL, to a Unity
 * object's method.
 */
public class AgeGate
{
	
	private Activity _activity = null;
	private String _gameObjectName = null;
	private String _methodName = null;
	
	/**
	 * Null until create or show runs, and closeGate dereferences it without a check.
	 */
	private AgeGateView _view = null;
	
	public AgeGate(Activity activity, String gameObjectName, String methodName)
	{
		_activity = activity;
		_gameObjectName = gameObjectName;
		_methodName = methodName;
	}
	
	/**
	 * Makes the view with the given texts. Its setters may be called until show builds it.
	 */
	public AgeGateView create(String header, String instructions, String info)
	{
		_view = new AgeGateView(_activity, this, header, instructions, info);
		return _view;
	}
	
	public void show()
	{
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (_view != null)
				{
					_view.init();
				}
				else
				{
					// Default texts; this constructor runs init itself.
					_view = new AgeGateView(_activity, AgeGate.this);
				}
				
				_activity.addContentView(_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				// The view needs focus to get key events; AgeGateTest expects a Back press to send
				// FAIL.
				_view.setFocusableInTouchMode(true);
				_view.requestFocus();
			}
		});
	}
	
	void closeGate(boolean passed)
	{
		ViewGroup parent = (ViewGroup)_view.getParent();
		// The parent is null if the view is detached, but the message is sent either way, so a
		// second call sends a second result.
		if (parent != null)
		{
			parent.removeView(_view);
		}
		
		UnityPlayer.UnitySendMessage(_gameObjectName, _methodName, passed ? "SUCCESS" : "FAIL");
	}
}
