/*
 * Runs the app's start screen: onCreate records a launch for a rating prompt, stores the system
 * LocationManager in a static field and wires three buttons that open the map, the sights list and
 * the city-info screens. app_launched keeps a launch count, the first-launch time and a
 * never-again flag in the "apprater" preferences, and calls showRateDialog once both thresholds
 * are met; the dialog's buttons write the flag through the same editor. Back opens a confirmation
 * dialog, and both its Quit button and the Quit menu item call onDestroy. onDestroy kills the
 * process with System.exit unless the activity is only being recreated for a configuration change.
 */
package com.dalrimex.top30.toronto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.dalrimex.top30.toronto.cityinfo.Top30TorontoCityInfoActivity;
import com.dalrimex.top30.toronto.maps.Top30TorontoMapActivity;

public class Top30TorontoActivity extends Activity {
	
	// The amount of days to wait before showing the rate dialog
	private final static int DAYS_UNTIL_PROMPT = 2;
	
	/**
	 * Counted including the current launch, so the fourth launch is the first that can prompt.
	 */
	private final static int LAUNCHES_UNTIL_PROMPT = 4;
	private static final String APP_PNAME = "com.dalrimex.top30.toronto";

	AssetManager assets;
	Typeface tf_SansitaOne;
    
	private Button buttonGoToTheMap;
	private Button buttonTop30Sights;
	private Button buttonCityInfo;	
	
    // Dialog constants
    protected static final int CHOICE_APP_LEAVE = 117;
    
	public DbAdapter db = new DbAdapter(this);
	private Context context;
	/**
	 * Written by SightInfoActivity just before it opens the map screen.
	 */
	public static GeoPoint showOnMapGP;
	
	/**
	 * Reassigned on each onCreate; static so it outlives this instance and is reachable from other
	 * classes.
	 */
	public static LocationManager locationManager; 
	
	//is GPS turned on or off
	public static boolean isGPSTurnedOnOrNot = false;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main_page, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menuitem1:
			// "More great apps" (opens Google Play website with the list of my applications) 
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Dalrimex"));
			startActivity(browserIntent);
			break;
		// Quit calls onDestroy directly instead of finish(), so super.onDestroy and System.exit
		// run at once.
		case R.id.menuitem2:
			// "Quit"
			this.onDestroy();
			break;
		default:
			break;
		}
		// True for every item, unknown ids included, so no selection reaches the superclass.
		return true;
	}
	
	 public void app_launched(Context mContext) {
	        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
	        // Once the flag is set, neither the count nor the first-launch date is updated again.
	        if (prefs.getBoolean("dontshowagain", false)) { return ; }
	        
	        SharedPreferences.Editor editor = prefs.edit();
	        
	        // Increment launch counter
	        long launch_count = prefs.getLong("launch_count", 0) + 1;
	        // For example, a stored 3 becomes 4 here and meets LAUNCHES_UNTIL_PROMPT on this
	        // launch.
	        editor.putLong("launch_count", launch_count);

	        // Get date of first launch
	        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
	        // 0 means no date has been stored yet, so the current launch becomes the first one.
	        if (date_firstLaunch == 0) {
	            date_firstLaunch = System.currentTimeMillis();
	            editor.putLong("date_firstlaunch", date_firstLaunch);
	        }
	        
	        // Wait at least n days before opening
	        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
	            // Two days are 2*24*60*60*1000 = 172,800,000 ms, computed in long because of the
	            // cast. Nothing is reset after "Remind me later", so every later launch past both
	            // thresholds prompts again.
	            if (System.currentTimeMillis() >= date_firstLaunch + ((long)DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
	                showRateDialog(mContext, editor);
	            }
	        }
	        
	        // Runs right after show() returns, because the dialog does not block; this saves the
	        // count and date, and a button click later commits the flag through the same editor.
	        editor.commit();
	    }   
	
	public void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		// The dialog's view tree is built in code, and the title bar is removed before content is
		// set.
		final Dialog dialog = new Dialog(mContext);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    // The font is loaded from assets again on each call, separate from the activity's field.
	    Typeface tf_SansitaOne_rateDialog = Typeface.createFromAsset(getAssets(), "fonts/SansitaOne.ttf");

	    int backgroundDark = mContext.getResources().getColor(android.R.color.background_dark);

	    LinearLayout ll = new LinearLayout(mContext);
	    ll.setOrientation(LinearLayout.VERTICAL);
	    ll.setBackgroundColor(backgroundDark);
	    ViewGroup.LayoutParams parentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    ll.setLayoutParams(parentLayoutParams);

	    TextView tv = new TextView(mContext);
	    tv.setText("Hello there! And thank you for choosing Top 30 Toronto! \nIn order to improve this app, we would like to hear your feedback!  Thanks again for your support!");
	    tv.setPadding(4, 0, 4, 10);
	    tv.setGravity(Gravity.CENTER);
	    tv.setTypeface(tf_SansitaOne_rateDialog);
	    tv.setTextSize(14);
	    tv.setTextColor(Color.WHITE);
	    ll.addView(tv);

	    Button b1 = new Button(mContext);
	    b1.setBackgroundColor(backgroundDark);
	    b1.setTextSize(18);
	    b1.setText("Rate on Google Play");
	    b1.setTypeface(tf_SansitaOne_rateDialog);
	    b1.setTextColor(Color.MAGENTA);
	    b1.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
	            // The editor may be null when called from elsewhere; app_launched always passes a
	            // non-null one.
	            if (editor != null) {
	                editor.putBoolean("dontshowagain", true);
	                editor.commit();
	            }
	            dialog.dismiss();
	        }
	    });
	    ll.addView(b1);

	    Button b2 = new Button(mContext);
	    b2.setText("Remind me later");
	    b2.setTextSize(16);
	    b2.setBackgroundColor(backgroundDark);
	    b2.setTypeface(tf_SansitaOne_rateDialog);
	    b2.setTextColor(Color.LTGRAY);
	    b2.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // Only dismisses, leaving all stored state as it was.
	            dialog.dismiss();
	        }
	    });
	    ll.addView(b2);

	    Button b3 = new Button(mContext);
	    b3.setText("No, don't show this anymore");
	    b3.setTextSize(16);
	    b3.setBackgroundColor(backgroundDark);
	    b3.setTypeface(tf_SansitaOne_rateDialog);
	    b3.setTextColor(Color.LTGRAY);
	    b3.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            if (editor != null) {
	                editor.putBoolean("dontshowagain", true);
	                editor.commit();
	            }
	            dialog.dismiss();
	        }
	    });
	    ll.addView(b3);

	    dialog.setContentView(ll);        
	    dialog.show();        
	}
	

	/** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView adds content.
        requestWindowFeature( Window.FEATURE_NO_TITLE);

        setContentView(R.layout.main);
        // Kept so the anonymous listeners can build intents, since this inside them is the
        // listener.
        this.context = this;
        
        // onCreate also runs when the activity is recreated, for example on rotation, so such a
        // recreation counts as another launch.
        app_launched(this);
        
        //init location manager
        locationManager = (LocationManager) this.getSystemService(
                Context.LOCATION_SERVICE);
        
        // Setup fonts
        tf_SansitaOne = Typeface.createFromAsset(getAssets(), "fonts/SansitaOne.ttf");
        
        buttonGoToTheMap = (Button) findViewById(R.id.buttonGoToMap);
        // 255 is fully opaque.
        buttonGoToTheMap.getBackground().setAlpha(255); // 0 = transparent
        
        buttonGoToTheMap.setTypeface(tf_SansitaOne);
        buttonGoToTheMap.setTextSize(34);
        buttonGoToTheMap.setTextColor(Color.WHITE);
        buttonGoToTheMap.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
				Intent goToMapIntent = new Intent(context, Top30TorontoMapActivity.class);
				startActivity(goToMapIntent);
        	}
        });

        buttonTop30Sights = (Button) findViewById(R.id.buttonTop30Sights);
        buttonTop30Sights.getBackground().setAlpha(255); // 0 = transparent
        buttonTop30Sights.setTypeface(tf_SansitaOne);
        buttonTop30Sights.setTextSize(34);
        buttonTop30Sights.setTextColor(Color.WHITE);
        buttonTop30Sights.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
				Intent goToSightsListIntent = new Intent(context, SightsListActivity.class);
				startActivity(goToSightsListIntent);
        	}
        });
        	
        buttonCityInfo = (Button) findViewById(R.id.buttonCityInfo);
        buttonCityInfo.getBackground().setAlpha(255); // 0 = transparent
        buttonCityInfo.setTypeface(tf_SansitaOne);
        buttonCityInfo.setTextSize(34);
        buttonCityInfo.setTextColor(Color.WHITE);
        buttonCityInfo.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
				Intent goToCityInfoIntent = new Intent(context, Top30TorontoCityInfoActivity.class);
				startActivity(goToCityInfoIntent);
        	}
        });
    }
    
    @Override
    protected Dialog onCreateDialog(final int id) {
    	Dialog dialog;
    	switch(id) {
    	// Reached through showDialog in onBackPressed; any other id goes to the superclass.
    	case Top30TorontoActivity.CHOICE_APP_LEAVE:
    		dialog = createAppDialog();
    		break;
    	default:
    		dialog = super.onCreateDialog(id);
    		break;
    	}
    	return dialog;
    }
    
    protected Dialog createAppDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage("Quit from Top 30 Toronto?");
    	builder.setIcon(R.drawable.ic_launcher);
    	builder.setTitle("Top 30 Toronto");
    	builder.setPositiveButton("Quit", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(final DialogInterface dialog, final int which) {
    			// Quitting goes through onDestroy, whose System.exit ends the whole process.
    			Top30TorontoActivity.this.onDestroy();
    		}
    	});
        // The empty listener is enough, since AlertDialog dismisses itself when a button is
        // clicked.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(final DialogInterface dialog, final int which) {
    			// Cancel- nothing serious
    		}
    	});
    	
    	return builder.create();
    }
    
    @Override
    public void onBackPressed() {
    	// Back never finishes the activity directly; the managed dialog is created on first use
    	// and reused after that.
    	showDialog(CHOICE_APP_LEAVE);
    }
    
    @Override
	protected void onDestroy() {
		// System.exit kills the process after super.onDestroy, which also closes every other
		// activity in the app. A rotation also destroys the menu, only to create it again.
		super.onDestroy();
		
		// Super dirty exit method
		if (!isChangingConfigurations()) {
			System.exit(0);
		}
	}
}
