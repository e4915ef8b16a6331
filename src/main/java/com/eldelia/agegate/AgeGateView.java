/*
 * Builds a full-screen age gate in code over an inflated layout and reports the outcome to an
 * AgeGate callback. init() inflates gate_view, derives a scale factor from the display size, then
 * fills a rounded two-tone panel with a text column holding four digit slots and a 4x3 keypad
 * column. Keypad presses fill the slots left to right; when the fourth is filled, the digits are
 * read as a birth year and checked against the current year. A pass calls closeGate(true); the
 * back key, the close button, a tap outside the panel, or a third failed attempt calls
 * closeGate(false). The setters only store values that the builders and entry handlers read later,
 * so they shape the initial look only when called before init().
 */
package com.eldelia.agegate;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class AgeGateView extends RelativeLayout
{
	
	/**
	 * Receives closeGate(...) for every outcome; each close path checks it for null first, so a
	 * null callback makes those outcomes do nothing visible.
	 */
	private AgeGate _instance = null;
	
	private int _headerTextColor	= 0xff0b6383;
	private int _gradientTopColor	= 0xff22d5ea;
	private int _gradientBottomColor= 0xff22d5ea;
	private int _dashColor	= 0xff22d5ea;
	/**
	 * Half-transparent black (alpha 0x80) that dims whatever lies behind the gate.
	 */
	private int _backgroundColor	= 0x80000000;
	private int _infoTextColor		= 0xff6f909c;
	private int _borderColor		= 0xFFFFFFFF;
	private int _textShadowColor	= 0xffd0e2e8;
	
	/**
	 * The four digit slots in left-to-right order, filled by initTextboxes; this order is the
	 * order the birth-year digits are joined in.
	 */
	private List<TextView> _entryTextViews = new ArrayList<TextView>();
	/**
	 * Index of the next slot a digit goes into; it equals the list size once all four are filled,
	 * and digit presses are then ignored until resetAllEntries sets it back to 0.
	 */
	private int _currentTextViewIndex = 0;
	
	private String _headerText = "Are you a grown-up?";
	private String _instructionText = "Please enter your year of birth.";
	private String _infoText = "This information is not stored.\n" +
			"It is used for age verification only.";
	
	/**
	 * Incremented on each rejected year and never reset, so the limit counts failures across the
	 * whole life of this view.
	 */
	private int _numFailedAttempts = 0;
	private static final int MAX_FAILED_ATTEMPTS = 3;
	
	private SupportedFonts _supportedFontMedium	= SupportedFonts.QUICKSAND;
	private SupportedFonts _supportedFontBold		= SupportedFonts.QUICKSANDBOLD;
	
	private boolean _removeInnerBorder = false;
	
	/**
	 * Scale factor set by init(): the layout is designed for a container 900 units high, and every
	 * size, margin and text size is multiplied by this.
	 */
	private float _mod = 1;
	
	private int _containerWidth = 0;
	private int _containerHeight = 0;
	
	private int _deviceWidth = 0;
	private int _deviceHeight = 0;
	

	
	/**
	 * Font asset paths loaded through Typeface.createFromAsset, with a reverse map from path back
	 * to constant.
	 */
	public enum SupportedFonts
	{
		QUICKSAND		("fonts/Quicksand-Medium.ttf"),
		QUICKSANDBOLD	("fonts/Quicksand-Bold.ttf"),
		ARIAL			("fonts/arial.ttf"),
		ARIBLK			("fonts/ariblk.ttf");
		
	    private static final Map<String,SupportedFonts> lookup = new HashMap<String,SupportedFonts>();

	    /**
	     * Runs after all constants exist, so every constant's path is in the map.
	     */
	    static
	    {
	        for(SupportedFonts f : SupportedFonts.values())
	        {
	            lookup.put(f.getFont(), f);
	        }
	    }
	    
	    private String font;
		
	    private SupportedFonts(String font)
	    {
	    	this.font = font;
	    }
	    
		/**
		 * Returns null for any path that is not one of the four listed.
		 */
		public static SupportedFonts get(String font) 
		{ 
		   return lookup.get(font); 
		}
		
		public String getFont()
		{
			return font;
		}
	}
	
	/**
	 * The XML constructors do not call init(), so no child views exist until init() is called on
	 * the instance.
	 */
	public AgeGateView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_instance = null;
	}
	
	public AgeGateView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		_instance = null;
	}
	
	/**
	 * init() runs while the callback is still null, but the handlers read the field when events
	 * arrive, so they see the callback assigned afterwards.
	 */
	public AgeGateView(Context context, AgeGate callbackInstance)
	{
		super(context);
		_instance = null;
		init();
		_instance = callbackInstance;
	}
	
	/**
	 * Stores custom texts and the callback without calling init(); the caller must call init() for
	 * the views to be built with these texts.
	 */
	public AgeGateView(Context context, AgeGate callbackInstance, String header, String instructions, String info)
	{
		super(context);
		_headerText = header;
		_instructionText = instructions;
		_infoText = info;
		_instance = callbackInstance;
	}
	
	/**
	 * Dims the screen and treats a press that lands outside the panel as a dismissal.
	 */
	private void initBackground(FrameLayout background)
	{
		if (background != null)
		{
			background.setBackgroundColor(_backgroundColor);
			
			background.setOnTouchListener(new OnTouchListener() 
			{

				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						LinearLayout container = findViewById(R.id.gate_container);
						Rect hitRect = new Rect();
						// The container's visible rect is in its own coordinates; converting it
						// into the background's coordinates makes it comparable with the event's
						// local x and y.
						container.getLocalVisibleRect(hitRect);
						background.offsetDescendantRectToMyCoords(container, hitRect);
						if (!hitRect.contains((int) event.getX(), (int) event.getY()))
						{
							if (_instance != null)
							{
								_instance.closeGate(false);
							}
						}
						// Consuming the down event keeps the press from reaching views under the
						// gate, whether it hit the panel or not.
						return true;
					}
					return false;
				}
			});
		}
	}
	
	/**
	 * Builds the keypad column. At mod 1 and width 681: borderWidth 24, buttonPadding 44,
	 * paddedWidth 613, each of three cells 204 wide, button 204 - 24 - 24 = 156 square, rows 9
	 * above and below.
	 */
	private LinearLayout initButtons(int width, int height, float mod)
	{
		int borderWidth = (int)(24*mod);
		int buttonPadding = (int)((20*mod) + borderWidth);
		
		// Create the outer container.
		LinearLayout buttons = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		buttons.setLayoutParams(params);
		buttons.setOrientation(LinearLayout.VERTICAL);
		
		// Apply padding
		buttons.setPadding(borderWidth, 0, buttonPadding, 0);
		
		// Calculate button size.
		int paddedWidth = width - borderWidth - buttonPadding;
		int rowMargin = (int)(18*mod) / 2;
		int innerContainerWidth = (paddedWidth / 3);
		int buttonSize = innerContainerWidth - ((int)(48*mod) / 2) - ((int)(48*mod) / 2);
		
		LinearLayout.LayoutParams paramsForOuterContents = new LinearLayout.LayoutParams(paddedWidth, buttonSize);
		paramsForOuterContents.topMargin = rowMargin;
		paramsForOuterContents.bottomMargin = rowMargin;
		FrameLayout.LayoutParams paramsForInnerButton = new FrameLayout.LayoutParams(buttonSize, buttonSize);
		paramsForInnerButton.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams paramsForInnerContents = new LinearLayout.LayoutParams(innerContainerWidth, buttonSize);
		paramsForInnerContents.gravity = Gravity.CENTER;
		
		Resources resources = null;
		// Create content: a 4x3 keypad, 1-9, an empty slot, 0 and delete.
		for (int i = 0; i < 4; i++)
		{
			LinearLayout outerContents = new LinearLayout(getContext());
			outerContents.setLayoutParams(paramsForOuterContents);
			outerContents.setOrientation(LinearLayout.HORIZONTAL);
			
			for (int j = 0; j < 3; j++)
			{
				// Numbers keys 1 to 12 row by row: 1 to 9 fill three rows, 10 is the bottom-left
				// slot that gets no image and no listener, 11 enters zero and 12 deletes.
				final int buttonNum = 1 + (j + (3 * i));
				
				FrameLayout innerContent = new FrameLayout(getContext());
				innerContent.setLayoutParams(paramsForInnerContents);
				// Pressed-state image that sits under the button and is shown only while the fade
				// animation plays.
				final ImageView buttonBack = new ImageView(getContext());
				buttonBack.setScaleType(ImageView.ScaleType.FIT_CENTER);
				buttonBack.setLayoutParams(paramsForInnerButton);
				buttonBack.setVisibility(View.INVISIBLE);
				
				ImageButton button = new ImageButton(getContext());
				button.setScaleType(ImageView.ScaleType.FIT_CENTER);
				button.setBackgroundColor(0);
				button.setLayoutParams(paramsForInnerButton);
				button.setPadding(0,0,0,0);
				
				// Get resources.
				String packageName = getContext().getPackageName();
				resources = getResources();
				
				if (resources == null)
					return null;
				
				final int deleteButtonNum = 12;
				int up = -1;
				int down = -1;
				if (buttonNum > 0 && buttonNum < 10)
				{
					// Drawables are looked up by name, for example btn_5up and btn_5down for key
					// 5.
					up = resources.getIdentifier("btn_" + buttonNum + "up", "drawable", packageName);
					down = getResources().getIdentifier("btn_" + buttonNum + "down", "drawable", packageName);
				}
				else if (buttonNum == 11)
				{
					up = resources.getIdentifier("btn_0up", "drawable", packageName);
					down = getResources().getIdentifier("btn_0down", "drawable", packageName);
				}
				else if (buttonNum == deleteButtonNum)
				{
					up = resources.getIdentifier("btn_deleteup", "drawable", packageName);
					down = getResources().getIdentifier("btn_deletedown", "drawable", packageName);
				}
				
				if (up != -1)
				{
					button.setImageDrawable(resources.getDrawable(up));
				}
				
				if (down != -1)
				{
					buttonBack.setImageDrawable(resources.getDrawable(down));
				}
				
				if ((buttonNum < 10) || (buttonNum == 11))
				{
					// Key 11 stands for the digit 0; keys 1 to 9 enter their own number.
					final int toPass = (buttonNum == 11) ? 0 : buttonNum;
					button.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.image_button_fade);
							animation.setAnimationListener(new Animation.AnimationListener() 
					        {
						        public void onAnimationEnd(Animation animation) 
						        {
						        	buttonBack.setVisibility(View.INVISIBLE);
						        }

								@Override
						        public void onAnimationRepeat(Animation animation) 
						        {
						        }

								@Override
						        public void onAnimationStart(Animation animation) 
						        {
						        	buttonBack.setVisibility(View.VISIBLE);
						        }
					        });
							buttonBack.startAnimation(animation);
							
							// Once all four slots are filled the index equals the size, so extra
							// presses only play the fade until the entries are reset.
							if ((_currentTextViewIndex < 0) || (_currentTextViewIndex >= _entryTextViews.size()))
								return;

							TextView currentField = _entryTextViews.get(_currentTextViewIndex);
							
							if (currentField != null)
							{
								currentField.setText(String.valueOf(toPass));
								currentField.setTextColor(_headerTextColor);
								// Entered digits switch from the dash style to the header colour
								// with a drop shadow scaled by mod.
								currentField.setShadowLayer(3 * _mod, 0, 3 * _mod, _textShadowColor);
							}
							
							_currentTextViewIndex++;
							
							// The fourth digit completes the year. The four texts are joined in
							// slot order, so 1, 9, 8, 5 gives 1985. Age is the current calendar
							// year minus that value; ages 17 to 99 inclusive pass, so a year 16
							// less than the current year fails and 17 less passes.
							if (_currentTextViewIndex >= _entryTextViews.size())
							{
								Iterator<TextView> it = _entryTextViews.iterator();
								String s = "";
								while(it.hasNext())
								{
									s = s.concat(it.next().getText().toString());
								}
								
								int bday = Integer.valueOf(s);
								
								Calendar cal = Calendar.getInstance();
								
								int age = cal.get(Calendar.YEAR) - bday;
								
								if ((age > 99) || (age < 17))
								{
									// A failure leaves the index at the end, so presses are
									// ignored while the wobble plays; its end handler then resets
									// the slots or closes the gate.
									_numFailedAttempts++;
									wobbleLayout();
								}
								else
								{
									if(_instance != null)
									{
										_instance.closeGate(true);
									}
								}
								
							}
						}
					});
				}
				else if (buttonNum == deleteButtonNum)
				{
					button.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							// With the index at 0 nothing has been entered, so delete does
							// nothing; otherwise it steps back one slot and restores that slot's
							// dash.
							if (_currentTextViewIndex > 0 && _currentTextViewIndex < _entryTextViews.size())
							{
								_currentTextViewIndex--;
								TextView currentField = _entryTextViews.get(_currentTextViewIndex);
								
								resetEntry(currentField);
								
								if ((_currentTextViewIndex < 0))
								{
									_currentTextViewIndex = 0;
									return;
								}
							}
							else
							{
								return;
							}
						}
					});
				}
				
				// Add image to frame layout.
				innerContent.addView(buttonBack);
				innerContent.addView(button);
				outerContents.addView(innerContent);
			}
			buttons.addView(outerContents);
		}
		
		return buttons;
	}
	
	/**
	 * Sizes the close button from the panel's measured width and wires it to dismiss. It measures
	 * the container, so it has to run after the text column and keypad are added, as init() does.
	 */
	private void initCloseButton()
	{
		ImageButton close = this.findViewById(R.id.button_close);
		if (close != null)
		{
			LinearLayout container = this.findViewById(R.id.gate_container);
			if (container != null)
			{
				container.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				
				// At a measured width of 1479 this gives a 66 px button and 33 px of frame padding
				// on every side, leaving room for the button at the corner.
				int buttonSize = (int) (container.getMeasuredWidth() * 0.045f);

				close.getLayoutParams().height = buttonSize;
				close.getLayoutParams().width = buttonSize;

				int paddingSize = buttonSize / 2;
				
				FrameLayout frame = this.findViewById(R.id.gate_container_frame);
				frame.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
				
				// Negative top and right padding pulls the image up and right into the frame's
				// padded margin.
				close.setPadding(0,-paddingSize,-paddingSize,0);
			}
			
			close.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(_instance != null)
					{
						_instance.closeGate(false);
					}
				}
			});
		}
	}
	
	/**
	 * Sizes the layout's container and gives it a layered background: a white panel behind the
	 * text column, a gradient behind the keypad, an optional translucent inner stroke and an outer
	 * border on top.
	 */
	private LinearLayout initContainer(int containerWidth, int containerHeight, float roundedCornerRadius, int outerStrokeSize, int gradientInset, int paddingOnRight)
	{
		LinearLayout container = findViewById(R.id.gate_container);
		
		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(containerWidth, containerHeight);
		containerParams.gravity = Gravity.CENTER;
		container.setLayoutParams(containerParams);

		// Create white background drawable.
		GradientDrawable backgroundDrawable = new GradientDrawable();
		backgroundDrawable.setColor(0xFFFFFFFF);
		// Radii are x,y pairs for top-left, top-right, bottom-right, bottom-left, so the white
		// layer rounds only its left corners and the gradient only its right corners.
		backgroundDrawable.setCornerRadii(new float[] {roundedCornerRadius,
													   roundedCornerRadius,
													   0,
													   0,
													   0,
													   0,
													   roundedCornerRadius,
													   roundedCornerRadius});

		// Create gradient overlay drawable.
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		gradientDrawable.setColors(new int[] {_gradientTopColor, _gradientBottomColor} );
		gradientDrawable.setCornerRadii(new float[] {0,
													 0,
													 roundedCornerRadius,
													 roundedCornerRadius,
													 roundedCornerRadius,
													 roundedCornerRadius,
													 0,
													 0});

		// Create outer border drawable.
		GradientDrawable borderDrawable = new GradientDrawable();
		borderDrawable.setColor(0x00000000);
		borderDrawable.setCornerRadius(roundedCornerRadius / 2);
		borderDrawable.setStroke(outerStrokeSize, _borderColor);

		// Optional inner stroke for the border.
		if(!_removeInnerBorder)
		{
			GradientDrawable strokeDrawable = new GradientDrawable();
			strokeDrawable.setColor(0x00000000);
			strokeDrawable.setCornerRadius(roundedCornerRadius);
			// The inner stroke is twice as thick as the border and half transparent; the border is
			// drawn over it, so a lighter band shows inside the white outline.
			strokeDrawable.setStroke(outerStrokeSize * 2, 0x80d0e2e8);
			
			// Composite all drawables together and set as the background of the container.
			Drawable[] layers = new Drawable[] { backgroundDrawable, gradientDrawable, strokeDrawable, borderDrawable };
			LayerDrawable layerDrawable = new LayerDrawable(layers);
			// Layer 0 is inset from the right by the keypad width and layer 1 from the left by the
			// text width, so together they split the panel into its two columns; the gradient is
			// also inset 2 px on the right and bottom.
			layerDrawable.setLayerInset(0, 0, 0, paddingOnRight, 0);
			layerDrawable.setLayerInset(1, gradientInset, 0, 2, 2);
			container.setBackground(layerDrawable);
		}
		else
		{
			Drawable[] layers = new Drawable[] { backgroundDrawable, gradientDrawable, borderDrawable };
			LayerDrawable layerDrawable = new LayerDrawable(layers);
			layerDrawable.setLayerInset(0, 0, 0, paddingOnRight, 0);
			layerDrawable.setLayerInset(1, gradientInset, 0, 2, 2);
			container.setBackground(layerDrawable);
		}
		
		return container;
	}
	
	/**
	 * Text size is applied in raw pixels because callers pass sizes already multiplied by mod.
	 */
	private TextView initTextboxWithText(String text, int width, int numLines, int textColor, float textSize, int gravity, Typeface typeface)
	{
		TextView textBox = new TextView(getContext());

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = gravity;
		textBox.setLayoutParams(params);
		textBox.setText(text);
		textBox.setTextColor(textColor);
		textBox.setPadding(0, 0, 0, 0);
		// Apply typeface if we had one.
		if (typeface != null)
		{
			textBox.setTypeface(typeface);
		}
		textBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize); 

		return textBox;
	}
	
	/**
	 * Builds the text column: title, instruction, the four dash slots and the info text, top to
	 * bottom.
	 */
	private LinearLayout initTextboxes(int width, int height, float mod)
	{
		Typeface boldTypeface = Typeface.createFromAsset(getContext().getAssets(), _supportedFontBold.getFont());
		Typeface mediumTypeface = Typeface.createFromAsset(getContext().getAssets(), _supportedFontMedium.getFont());

		// Create the outer container.
		LinearLayout textBoxes = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		textBoxes.setLayoutParams(params);
		textBoxes.setOrientation(LinearLayout.VERTICAL);
		textBoxes.setBaselineAligned(false);
		
		// Apply padding
		textBoxes.setPadding((int)(40*mod), (int)(90 * mod), 0, 0);

		// Apply a fudge factor to the width to compensate for the padding.
		int headerTextboxWidth = width - (int)(58 * mod);
		TextView mainHeader = initTextboxWithText(_headerText, headerTextboxWidth, 1, _headerTextColor, 72 * mod, Gravity.CENTER, boldTypeface);
		// Measuring now gives each text's height so the dash row can take the height that is left.
		mainHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		TextView subHeader = initTextboxWithText(_instructionText, headerTextboxWidth, 1, _headerTextColor, 42 * mod, Gravity.CENTER, mediumTypeface);
		subHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		TextView infoHeader = initTextboxWithText(_infoText, headerTextboxWidth, 2, _infoTextColor, 30 * mod, Gravity.CENTER,  mediumTypeface);
		infoHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		
		// Calculate the width of each dash.
		int dashesWidth = width / 6;
		
		LinearLayout dashes = new LinearLayout(getContext());
		
		// The dashes take the height left over by the text boxes.
		int dashesHeight = (int)((height - mainHeader.getMeasuredHeight() - subHeader.getMeasuredHeight() - infoHeader.getMeasuredHeight()) - (180*mod));
		LinearLayout.LayoutParams dashesParams = new LinearLayout.LayoutParams(width, dashesHeight);
		dashesParams.gravity = Gravity.CENTER;
		dashes.setLayoutParams(dashesParams);
		dashes.setOrientation(LinearLayout.HORIZONTAL);
		dashes.setGravity(Gravity.CENTER);

		for (int i = 0; i < 4; i++)
		{
			TextView dash = initTextboxWithText("–", dashesWidth, 1, _dashColor, 177 * mod, Gravity.CENTER, boldTypeface);
			dashes.addView(dash);
			// Appending in creation order makes the leftmost dash slot 0 of the entry list.
			_entryTextViews.add(dash);
		}
		
		textBoxes.addView(mainHeader);
		textBoxes.addView(subHeader);
		textBoxes.addView(dashes);
		textBoxes.addView(infoHeader);
		
		return textBoxes;
	}
	
	/**
	 * Restores every slot to a dash and sends the next digit to the first slot.
	 */
	private void resetAllEntries()
	{
		Iterator<TextView> it = _entryTextViews.iterator();
		while (it.hasNext())
		{
			resetEntry(it.next());
		}
		
		_currentTextViewIndex = 0;
	}
	
	/**
	 * Undoes the digit styling: dash text, dash colour, and a zero-radius shadow that turns the
	 * shadow off.
	 */
	private void resetEntry(TextView entryField)
	{
		if (entryField != null)
		{
			entryField.setText("–");
			entryField.setTextColor(_dashColor);
			entryField.setShadowLayer(0, 0, 0, Color.WHITE);
		}
	}

	/**
	 * Shakes the panel after a rejected year and decides what follows only when the animation
	 * ends, so the shake is seen before the gate closes or clears.
	 */
	private void wobbleLayout()
	{
		FrameLayout frame = this.findViewById(R.id.gate_container_frame);
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.parent_gate_bounce);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation) 
			{
				// From the third failure on the gate closes with false; earlier failures clear the
				// slots for a new try.
				if(_numFailedAttempts >= MAX_FAILED_ATTEMPTS)
				{
					if(_instance != null)
					{
						_instance.closeGate(false);
					}
				}
				else
				{
					resetAllEntries();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) 
			{
			}

			@Override
			public void onAnimationStart(Animation animation) 
			{
			}
		});
		frame.startAnimation(animation);
		
	}
	
	///////////////////////////////////////////////////
	//
	// Initialize View
	//
	///////////////////////////////////////////////////
	public void init()
	{
		// Requires an Activity context for the display metrics. Example: on 1920x1080 the ratio
		// 1.78 exceeds 1.644, so height limits and mod is 1080 * 0.8 / 900 = 0.96, giving an 864 x
		// 1420 panel. On 1080x1920 mod is 1080 * 0.7 / 1.644 / 900, about 0.511, giving 459 x 754,
		// about 70% of the width.
		inflate(getContext(), R.layout.gate_view, this);
		
		// get device info
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		_deviceWidth = metrics.widthPixels;
		_deviceHeight = metrics.heightPixels;
		
		float containerRatio = 1.644f;
		float deviceRatio = (float)_deviceWidth / _deviceHeight;

		if (deviceRatio > containerRatio)
		{
			// height becomes limiting factor
			_mod = _deviceHeight * .80f / 900.0f;
		}
		else
		{
			// fill preferred width
			_mod = _deviceWidth * 0.7f / containerRatio / 900.0f;
		}
		
		_containerHeight = (int)(900 * _mod);	// containerHeight of this thing
		_containerWidth  = (int) (containerRatio * _containerHeight); // keep the container at a 1.644 width to height ratio.
				
		FrameLayout background = findViewById(R.id.gate_background);
		
		if (background == null)
		{
			return;
		}
		
		initBackground(background);
		
		FrameLayout containerFrame = findViewById(R.id.gate_container_frame);
		if (containerFrame == null)
		{
			return;
		}
		
		// Create rounded backing graphic with stroke.
		float cornerSize = 32 * _mod;
		
		int borderSize = (int) (15 * _mod); // Window border thickness
		
		// The text column takes 54% of the panel width and the keypad the rest; the same two
		// widths become the layer insets in initContainer.
		int textBoxesWidth	= (int) (_containerWidth * 0.54f);
		int buttonsWidth	= (_containerWidth - textBoxesWidth);
		
		
		LinearLayout container = initContainer(_containerWidth, _containerHeight, cornerSize, borderSize, textBoxesWidth, buttonsWidth);
		if (container == null)
		{
			return;
		}

		LinearLayout textBoxes = initTextboxes(textBoxesWidth, _containerHeight, _mod);
		if (textBoxes != null)
		{
			container.addView(textBoxes);
		}
		
		LinearLayout buttons = initButtons(buttonsWidth, _containerHeight, _mod);
		if (buttons != null)
		{
			container.addView(buttons);
		}
		
		// Runs last because it measures the container after both columns are added.
		initCloseButton();
	}
	
	/**
	 * The back key dismisses with false and is consumed; other keys get default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(_instance != null)
			{
				_instance.closeGate(false);
			}
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Colour setters only store values. The panel colours are read when init() builds the
	 * background; the header and dash colours are also read again whenever a digit is entered or
	 * cleared.
	 */
	public void setBorderColor(int color)
	{
		_borderColor = color;
	}
	
	public void setDashColor(int color)
	{
		_dashColor = color;
	}
	
	public void setGradientBottomColor(int color)
	{
		_gradientBottomColor = color;
	}
	
	public void setGradientTopColor(int color)
	{
		_gradientTopColor = color;
	}
	
	public void setHeaderTextColor(int color)
	{
		_headerTextColor = color;
	}
	
	public void setInfoTextColor(int color)
	{
		_infoTextColor = color;
	}
	
	/**
	 * Read only by initContainer, so it affects the background only when set before init().
	 */
	public void setRemoveInnerBorder(boolean shouldRemove)
	{
		_removeInnerBorder = shouldRemove;
	}
	
	/**
	 * A path not listed in SupportedFonts stores null here; initTextboxes reads this font when
	 * init() runs.
	 */
	public void setSupportedFontBold(String font)
	{
		_supportedFontBold = SupportedFonts.get(font);
	}
	
	public void setSupportedFontMedium(String font)
	{
		_supportedFontMedium = SupportedFonts.get(font);
	}
}
