/*
 * Lets the user type text or draw on an editor, captures the editor's surrounding layout as a JPEG
 * and shares it, with tags, mentions and links pulled from the text, through an app whose package
 * or activity name contains "twi". onCreate wires things in a fixed order: views, stored
 * preferences, UI state, listeners, billing setup, then video ads for non-premium users. State is
 * shared through default SharedPreferences: the draft text ("input"), the share/ad counter
 * ("numbertweeetsforads") and the premium flag ("ispremium"), all re-read by getPrefs on every
 * resume. A share goes menu → optional video-ad dialog → sendTweet → chooser, and the result
 * returns through onActivityResult, which is deferred to a Handler.
 */
package com.valteto.tweeet;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.valteto.tweeet.ColorPicker.ColorPickerDialog;
import com.valteto.tweeet.billing.IabHelper;
import com.valteto.tweeet.billing.IabResult;
import com.valteto.tweeet.billing.Inventory;
import com.valteto.tweeet.billing.Purchase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tomorrowapps.com.tweeet.R;

/**
 * The activity is itself the listener for video-ad completion and ad availability, so adColonyAd
 * and initadcolony pass this.
 */
public class MainActivity extends SherlockActivity implements AdColonyAdListener, AdColonyAdAvailabilityListener{

	private DrawEditText edittext;
	private ColorCircleButton colorButton;
	/**
	 * Current pen colour, kept in sync with the colour button and the editor's paint whenever the
	 * picker closes.
	 */
	private int color= Color.BLACK;
	/**
	 * Stroke width handed to changePaint; the seek bar overwrites it with progress/2.
	 */
	private int weight= 5;
	private ColorPickerDialog colorPickerDialog;
	private MenuItem action_draw;
	private SeekBar stroke;
	private TextView linesText;
	/**
	 * Localized suffix for the line counter label, loaded once in init.
	 */
	private String lines;
	private String ok;
	private ColorGradientCircleButton brushButton;
	private RelativeLayout tocapture;
	private AdView adview;
	
	private IabHelper mHelper;
    /**
     * Boxed flag, set from the non-null boolean in getPrefs before onCreate first compares it.
     */
    private Boolean mIsPremium;
    static final String DEBUG_TAG_IAB = "IAB";
    /**
     * Request codes distinguish purchase results from share results in onActivityResultDelayed.
     */
    private static final int PURCHASE_REQUEST = 2;
    private static final int SEND_TWITTER_REQUEST = 1;
    static final String SKU_PREMIUM = "premium";
    /**
     * Share/ad counter; the video-ad prompt appears only when it is 0, and it is saved after every
     * change so it survives restarts.
     */
    private int numbertweeetsforads;
    
    private static final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    /**
     * Modulus for the counter: reaching 5 after a share resets it to 0.
     */
    private static final int NUMBER_OF_ADS = 5;
    private static final String APP_ID = "YOUR_ADCOLONY_APP_ID";
    private Handler ad_handler;
    private Runnable ad_runnable;
	
	@Override
	@TargetApi(16)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewsByIds();
		getPrefs();
		init();
		listeners();
		initiab();
		// Video ads are configured only for non-premium users; the flag comes from stored
		// preferences because the billing query has not answered yet.
		if(mIsPremium==false){
			initadcolony();
		}
	}
	
	private void findViewsByIds(){
		edittext = (DrawEditText) findViewById(R.id.editText);
		colorButton=(ColorCircleButton) findViewById(R.id.colorButton);
		brushButton=(ColorGradientCircleButton) findViewById(R.id.brushButton);
		stroke=(SeekBar) findViewById(R.id.strokeBar);
		linesText=(TextView) findViewById(R.id.linesText);
		tocapture=(RelativeLayout) findViewById(R.id.tocapture); 
		adview = (AdView) findViewById(R.id.adView);
	}
	
	private void getPrefs(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);	
		String input =   preferences.getString("input", "");
		edittext.setText(input);
		numbertweeetsforads=preferences.getInt("numbertweeetsforads", 0);
		mIsPremium=preferences.getBoolean("ispremium", false);
	}
	
	private void init(){
		lines=getString(R.string.lines);
		ok=getString(android.R.string.ok);
		// Placeholder limit of 19 lines until the text watcher computes the real limit from the
		// view's height.
		linesText.setText(String.valueOf(edittext.getLineCount())+" / 19 "+lines);
		edittext.setDrawing(false);
		stroke.setVisibility(View.INVISIBLE);
		colorButton.setVisibility(View.INVISIBLE);
		brushButton.setVisibility(View.INVISIBLE);
		adview.setVisibility(View.VISIBLE);
		if(mIsPremium){
			removeAds();
		}
		// Only warns when that package is missing; the app keeps running and sendTweet searches
		// share targets separately.
		boolean app_installed = appInstalledOrNot("com.twitter.android");
		if(app_installed!=true){
			String dialog_title_notinstalled=getString(R.string.dialog_title_notinstalled);
			String dialog_message_notinstalled=getString(R.string.dialog_message_notinstalled);
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(dialog_title_notinstalled);
			dialog.setMessage(dialog_message_notinstalled);
			dialog.setCancelable(false);
			dialog.setPositiveButton(ok, null);
			dialog.show();
		}
		ActionBar actionBar = this.getSupportActionBar(); 
		// Hides both the icon and title so the action bar shows only the menu items.
		actionBar.setDisplayShowHomeEnabled(false); 
		actionBar.setDisplayShowTitleEnabled(false); 
		
	}

	private void listeners(){
		colorButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				colorPickerDialog = new ColorPickerDialog(MainActivity.this, color);
                colorPickerDialog.show();
                colorPickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialogue) {
						// Reads the chosen colour only when the dialog closes, so colour, editor
						// paint and button are updated together.
						color = colorPickerDialog.getfinalColor();
						System.out.println("Final"+color);
						edittext.changePaint(weight, color);
						colorButton.changeColor(color);
						
					}
				});
			}
		});
		brushButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Alternates two modes: a getBrush() of -1 switches the editor to mode 1 and
				// clears the button shader, any other value switches to mode 2 with a gradient
				// shader.
				if(edittext.getBrush()==-1){
					edittext.changeBrush(1);
					brushButton.setShaderNull();
				}else{
					edittext.changeBrush(2);
					brushButton.setShaderGradient();
				}				
			}
		});
		
		stroke.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Integer division halves the seek value, e.g. progress 9 gives weight 4.
				weight = progress/2;
				edittext.changePaint(weight, color);
				Log.d("DEBUG",String.valueOf(edittext.getHeight()));
			}
		});
								
		
				
		TextWatcher mTextEditorWatcher=new TextWatcher() {
			
			// The first change after the watcher is attached skips the recomputation; every later
			// change recomputes the limit.
			Boolean firstTime=true;
									
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            	
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	
            	// Recompute how many lines fit in the view and cap the input to that
            	if(firstTime==false){
                // Limit = round((height in dp − 67) / text size in sp) − 3; e.g. 600px at density
                // 2 is 300dp, 36px at scaled density 2 is 18sp, (300−67)/18 ≈ 12.94 rounds to 13,
                // minus 3 gives 10 lines.
                linesText.setText(String.valueOf(edittext.getLineCount())+" / "+String.valueOf(Math.round((dpFromPx(edittext.getHeight())-67)/spFromPx(edittext.getTextSize()))-3) +" "+ lines);
            	// The same formula caps the editor, so the label and the cap always agree.
            	edittext.setMaxLines(Math.round((dpFromPx(edittext.getHeight())-67)/spFromPx(edittext.getTextSize()))-3);
            	}
            	firstTime=false;
            }

			@Override
			public void afterTextChanged(Editable arg0) {
								
			}
        };
        edittext.addTextChangedListener(mTextEditorWatcher);

	}
	
	private void initiab(){
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        Log.d(DEBUG_TAG_IAB, "Creating IAB helper.");
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        Log.d(DEBUG_TAG_IAB, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(DEBUG_TAG_IAB, "Setup finished.");
                // Inventory is queried whenever the helper still exists; the setup result itself
                // is not inspected.
                if (mHelper != null) {
                    
                    Log.d(DEBUG_TAG_IAB, "Setup successful. Querying inventory.");
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
    }
	
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {
            Log.d(DEBUG_TAG_IAB, "Query inventory finished.");
            if (mHelper == null) return;
            Log.d(DEBUG_TAG_IAB, "Query inventory was successful.");
            // A premium purchase counts only if its developer payload equals "premium", the same
            // payload becamePro sends.
            Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
            // Only the in-memory flag changes here; the banner and the stored "ispremium" value
            // are not touched, and the next getPrefs in onResume sets the field from the stored
            // value.
            mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
            Log.d(DEBUG_TAG_IAB, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
            Log.d(DEBUG_TAG_IAB, "Initial inventory query finished; enabling main UI.");
            }
    };
	
    private void initadcolony(){
    	AdColony.configure( this,"version:3.1,store:google", APP_ID, ZONE_ID );
    	AdColony.addAdAvailabilityListener( this );
        // Phones are locked to portrait; tablets keep their orientation.
        if ( !AdColony.isTablet() )
           setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ); 
        
        ad_handler = new Handler();
        ad_runnable = new Runnable()
        {
           public void run()
           {}
        };
    }
    
    private void adColonyAd(){
        // With this activity as listener, onAdColonyAdAttemptFinished runs afterwards and starts
        // the share.
        AdColonyVideoAd ad = new AdColonyVideoAd(ZONE_ID)
          .withListener( this);
        ad.show();
    }
	
	private void sendTweet() {
		String input = edittext.getText().toString();
		String forTweet="";
		ArrayList<String> allfortweet =  new ArrayList<String>();
		// Matches one or more '#' at the start of input or after whitespace, then the tag body;
		// group() includes that whitespace, e.g. "hi #fun" yields " #fun", cut to "#fun".
		String patternStr = "(?:\\s|\\A)[##]+([A-Za-z0-9-_]+)";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(input);
		while(matcher.find()) {
			String foundValue = matcher.group();
			// Only space characters are removed, so a tag preceded by a newline or tab keeps that
			// character.
			foundValue=foundValue.replace(" ", "");
			allfortweet.add(foundValue);
		}
		// Mentions are gathered after all hashtags, so the message lists every tag before any
		// mention, e.g. "@a #b" becomes "#b @a ".
		patternStr = "(?:\\s|\\A)[@]+([A-Za-z0-9-_]+)";
		pattern = Pattern.compile(patternStr);
		matcher = pattern.matcher(input);
		while(matcher.find()) {
			String foundValue = matcher.group();
			foundValue=foundValue.replace(" ", "");
			allfortweet.add(foundValue);
		}
		patternStr = "(^|[ \t\r\n])((ftp|www|http|https|mailto|aim|webcal|skype):(([A-Za-z0-9$_.+!*(),;/?:@&~=-])|%[A-Fa-f0-9]{2}){2,}(#([a-zA-Z0-9][a-zA-Z0-9$_.+!*(),;/?:@&~=%-]*))?([A-Za-z0-9$_+!*();/?:~-]))";
		pattern = Pattern.compile(patternStr);
		matcher = pattern.matcher(input);
		while(matcher.find()) {
			String foundValue = matcher.group();
			foundValue=foundValue.replace(" ", "");
			allfortweet.add(foundValue);
		}


		// The cursor is hidden before the drawing cache is read so it does not appear in the
		// captured image.
		edittext.setCursorVisible(false);
		tocapture.setDrawingCacheEnabled(true);
        Bitmap bmScreen =tocapture.getDrawingCache();
        File sd = Environment.getExternalStorageDirectory();
        File myDir = new File(sd+"/tweeet");
        myDir.mkdirs();
        // The same hidden file in the "tweeet" folder is reused and overwritten on every share.
        File f = new File(myDir,".tweetlastcapture.jpeg");
        boolean written = false;
        try {
            // If the folder is not writable or the cache is empty, nothing is written and written
            // stays false.
            if (myDir.canWrite() && bmScreen != null) {
                  f.createNewFile();
                  OutputStream os = new FileOutputStream(f);
                  try {
                	  // Quality 100 is the best JPEG quality; compress reports success, which
                	  // decides whether sharing continues.
                	  written = bmScreen.compress(Bitmap.CompressFormat.JPEG, 100, os);
                  } finally {
                	  os.close();
                  }
            }
        } catch (FileNotFoundException e) {
                        e.printStackTrace();
        } catch (IOException e) {
                        written = false;
                        e.printStackTrace();
        }
        // On failure the cursor comes back only in text mode, matching the draw toggle, and no
        // share is attempted.
        if (!written) {
        	edittext.setCursorVisible(!edittext.isDrawing());
        	return;
        }


         // Each item is followed by a space, e.g. ["#fun","@a"] gives "#fun @a ", so the message
         // ends with a space.
         for(int i=0;i<allfortweet.size();i++){
               forTweet=forTweet+allfortweet.get(i)+ " ";

           }
         String message = "#usingTweeet" + " " + forTweet;
         Uri screenshotUri = Uri.fromFile(f);
         // The substring is matched against lower-cased package and activity names of every app
         // accepting image/jpeg; the first match wins.
         final String type= "twi";
         Intent share = new Intent(Intent.ACTION_SEND);
         share.setType("image/jpeg");
         boolean found = false;

         List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
         // An empty list of image handlers ends the method silently, with neither dialog nor
         // chooser.
         if (!resInfo.isEmpty()){
             for (ResolveInfo info : resInfo) {
                 if (info.activityInfo.packageName.toLowerCase().contains(type) || 
                     info.activityInfo.name.toLowerCase().contains(type) )  {
                	 share.putExtra(Intent.EXTRA_TEXT, message);
                	 share.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                     // Pinning the package limits the chooser to the matched app; text and image
                     // are attached only at that point.
                     share.setPackage(info.activityInfo.packageName);
                     found = true;
                     break;
                 }
             }
             if (!found){
            	String dialog_title_notinstalledexception=getString(R.string.dialog_title_notinstalledexception);
         		String dialog_message_notinstalledexception=getString(R.string.dialog_message_notinstalledexception);
         		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
         		dialog.setTitle(dialog_title_notinstalledexception);
         		dialog.setMessage(dialog_message_notinstalledexception);
         		dialog.setCancelable(false);
         		dialog.setPositiveButton(ok, null);
         		dialog.show();
         		Log.e("TWEET", dialog_message_notinstalledexception);
                 return;
             }
             // Request code SEND_TWITTER_REQUEST makes the returning result advance the share
             // counter.
             startActivityForResult(Intent.createChooser(share, "Select"), SEND_TWITTER_REQUEST);
        
         }

	}
	
	private void becamePro() {
        Log.d(DEBUG_TAG_IAB, "Upgrade button clicked; launching purchase flow for upgrade.");
        // This payload must equal the string verifyDeveloperPayload expects, or a restored
        // purchase is not treated as premium.
        String payload = "premium";

        mHelper.launchPurchaseFlow(this, SKU_PREMIUM, PURCHASE_REQUEST,
                mPurchaseFinishedListener, payload);
    }
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(DEBUG_TAG_IAB, "Purchase finished: " + result + ", purchase: "
                    + purchase);
            if (mHelper == null) {
            	Log.d(DEBUG_TAG_IAB, "mHelper is null");
            	return;
            }else if (result.isFailure()) {
                return;
            }
            Log.d(DEBUG_TAG_IAB, "Purchase successful.");
            if (purchase.getSku().equals(SKU_PREMIUM)) {
                Log.d(DEBUG_TAG_IAB, "Purchase is premium upgrade. Congratulating user.");
                String dialog_message_thanks=getString(R.string.dialog_message_thanks);
        		AlertDialog.Builder bld = new AlertDialog.Builder(MainActivity.this);
        		bld.setMessage(dialog_message_thanks);
        		bld.setNeutralButton(ok, null);
        		Log.d(DEBUG_TAG_IAB, "Showing alert dialog: " + dialog_message_thanks);
        		bld.create().show();
                // Sets the flag, hides the banner and stores "ispremium", so later getPrefs calls
                // keep premium status.
                mIsPremium = true;
                removeAds();
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                Editor edit = preferences.edit();
    			edit.putBoolean("ispremium", mIsPremium);
    			edit.commit();
    			EasyTracker easyTracker = EasyTracker.getInstance(MainActivity.this);
    			easyTracker.send(MapBuilder
    				      .createEvent("tweeet",    // Event category (required)
    				                   "iab",  // Event action (required)
    				                   "premium_bought",   // Event label
    				                   null)            // Event value
    				      .build());
            }     
        }
    };

	
	/**
	 * Asks for confirmation; only the positive button clears the editor, while cancel or back does
	 * nothing.
	 */
	public void clean(){
		String dialog_title_cleanscreen=getString(R.string.dialog_title_cleanscreen);
		String dialog_message_cleanscreen=getString(R.string.dialog_message_cleanscreen);
		String yes=getString(android.R.string.yes);
		String volver=getString(android.R.string.cancel);
		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
		dialogo1.setTitle(dialog_title_cleanscreen);
		dialogo1.setMessage(dialog_message_cleanscreen);
		dialogo1.setCancelable(true);
		dialogo1.setPositiveButton(yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogo1, int id) {
				edittext.clear();				
			}
		});
		dialogo1.setNegativeButton(volver, null);
		dialogo1.show();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Saving the draft here lets getPrefs in onResume put the same text back after the
		// activity returns.
		String input = edittext.getText().toString();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor edit = preferences.edit();
		edit.putString("input", input);
		edit.commit();
		AdColony.pause();
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();		
		edittext.clear();
    }
	
	@Override
	public void onResume() {
		super.onResume();	
		// Runs on every resume, so text, counter and premium flag are reloaded from storage after
		// returning from the chooser or the purchase screen.
		getPrefs();
		AdColony.resume(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Posting runs the handling after this callback returns; because onResume's getPrefs
        // rewrites the text from storage, a clear done earlier could be undone.
        new Handler().post(new Runnable() {
            public void run() {
                onActivityResultDelayed(requestCode, resultCode, data);
            }
        });

    }
	
	/**
	 * Routes by request code: share results advance the counter and clear or keep the draft,
	 * purchase results go to the billing helper.
	 */
	public void onActivityResultDelayed(int requestCode, int resultCode, Intent data) {
        Log.d("RESULT", "requestCode is " + requestCode);
        Log.d("RESULT", "resultCode is " + resultCode);
        Log.d("RESULT", "data is " + data);
        if (requestCode == SEND_TWITTER_REQUEST) {
        	// The counter advances for every share result, whether or not the share succeeded;
        	// e.g. 4 becomes 5 and resets to 0, so the next share prompts for a video.
        	numbertweeetsforads=numbertweeetsforads+1;
        	if(numbertweeetsforads>=NUMBER_OF_ADS){
        		numbertweeetsforads=0;
        	}
        	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            Editor edit = preferences.edit();
            edit.putInt("numbertweeetsforads", numbertweeetsforads);
            edit.commit();
        // Only a successful share clears the draft and logs an event; otherwise the cursor is
        // restored to suit the current mode.
        if(resultCode==RESULT_OK){
    		edittext.clear();
    		EasyTracker easyTracker = EasyTracker.getInstance(MainActivity.this);
    		easyTracker.send(MapBuilder
    			      .createEvent("tweeet",    // Event category (required)
    			                   "tweeet",  // Event action (required)
    			                   "tweeeted",   // Event label
    			                   null)            // Event value
    			      .build());
    	} else {
    		if (edittext.isDrawing()) {   
    			edittext.setCursorVisible(false);             
            } else {
            	edittext.setCursorVisible(true);  
            }
    	}
        } else if (requestCode == PURCHASE_REQUEST) {
            // The helper returns false when it does not handle the result, and only then does the
            // superclass get it.
            if (!mHelper.handleActivityResult(requestCode,
                    resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
            else {
            	
                Log.d(DEBUG_TAG_IAB, "onActivityResult handled by IABUtil.");
            }
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		action_draw = menu.findItem(R.id.action_draw);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String action_drawstring = getString(R.string.action_draw);
		String action_writestring = getString(R.string.action_write);
		switch (item.getItemId()) {
		case R.id.action_tweeet:
			// Premium users and users with a non-zero counter share at once; at 0 the dialog
			// offers a video ad (OK), the purchase flow (neutral) or cancel, which does nothing.
			if(mIsPremium==false){
	        if(numbertweeetsforads==0){
				String dialog_title_videoad=getString(R.string.dialog_title_videoad);
				String dialog_message_videoad=getString(R.string.dialog_message_videoad);
				String dialog_button_videoad=getString(R.string.dialog_button_videoad);
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(dialog_title_videoad);
				dialog.setMessage(dialog_message_videoad);
				dialog.setCancelable(false);
				dialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int id) {
	        			adColonyAd();
	        			}});					
				dialog.setNeutralButton(dialog_button_videoad, new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int id) {
	        			becamePro();
	        			}});
				dialog.setNegativeButton(android.R.string.cancel, null);
				dialog.show();
	        	}else{
					sendTweet();
				}
			}else{
				sendTweet();
			}
			break;
		case R.id.action_draw:
			// Each toggle swaps mode; the menu title names the mode a tap switches to, and the
			// banner returns only for non-premium users.
			if(edittext.isDrawing()){
				edittext.setDrawing(false);
				action_draw.setTitle(action_drawstring);
				stroke.setVisibility(View.INVISIBLE);
				colorButton.setVisibility(View.INVISIBLE);
				brushButton.setVisibility(View.INVISIBLE);				
				edittext.setCursorVisible(true);
				if(mIsPremium==false){
					adview.setVisibility(View.VISIBLE);
				}
			}else{
				edittext.setDrawing(true);
				action_draw.setTitle(action_writestring);
				stroke.setVisibility(View.VISIBLE);
				colorButton.setVisibility(View.VISIBLE);
				brushButton.setVisibility(View.VISIBLE);				
				adview.setVisibility(View.INVISIBLE);
				edittext.setCursorVisible(false);
				// Entering drawing mode also closes the soft keyboard so it does not cover the
				// drawing area.
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
			}
					break;
		case R.id.action_delete:
			clean();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    public void onAdColonyAdStarted(AdColonyAd ad) {
        Log.d("AdColony", "onAdColonyAdStarted");
    }
    
    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
        Log.d("AdColony", "onAdColonyAdAttemptFinished");
        
        // A watched ad moves the counter from 0 to 1, so the next shares skip the prompt until it
        // cycles back to 0 after the fifth count.
        if(ad.shown()){
			EasyTracker easyTracker = EasyTracker.getInstance(MainActivity.this);
			easyTracker.send(MapBuilder
				      .createEvent("tweeet",    // Event category (required)
				                   "adcolony",  // Event action (required)
				                   "ad_seen",   // Event label
				                   null)            // Event value
				      .build());
			numbertweeetsforads=numbertweeetsforads+1;
        	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            Editor edit = preferences.edit();
            edit.putInt("numbertweeetsforads", numbertweeetsforads);
            edit.commit();
        }else if(ad.skipped()){
			EasyTracker easyTracker = EasyTracker.getInstance(MainActivity.this);
			easyTracker.send(MapBuilder
				      .createEvent("tweeet",    // Event category (required)
				                   "adcolony",  // Event action (required)
				                   "ad_skiped",   // Event label
				                   null)            // Event value
				      .build());
			// A skipped ad resets the counter to 0, so the prompt appears again on the next share.
			numbertweeetsforads=0;
        	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            Editor edit = preferences.edit();
            edit.putInt("numbertweeetsforads", numbertweeetsforads);
            edit.commit();
		} 
        // The share starts whether the ad was shown, skipped or neither.
        sendTweet();
    }
    
    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
    	if( available )
        {
           // Fires only when the availability callback reports an ad as available.
           ad_handler.post( ad_runnable );
        }
    }
	
	boolean verifyDeveloperPayload(Purchase p) {
        // Exact, case-sensitive match; a purchase with a null payload fails the check.
        return "premium".equals(p.getDeveloperPayload());
    }

	
	private float dpFromPx(final float px) {
	    // Converts pixels to dp by dividing by density, e.g. 300px at density 2 gives 150dp.
	    return px / getResources().getDisplayMetrics().density;
	}
	
	public float spFromPx(float px)
	{
	   	// Scaled density includes the user's font-size setting, so the sp value follows the text
	   	// size the user set.
	   	float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		return px/scaledDensity;
	}

	
	private boolean appInstalledOrNot(String uri) {
		PackageManager packageManager = getPackageManager();
		boolean app_installed = false;
		try {
		// getPackageInfo throws NameNotFoundException when the package is absent, which leaves the
		// result false.
		packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
		app_installed = true;
		}catch (PackageManager.NameNotFoundException e) {
		app_installed = false;
		}
		return app_installed ;
	}
	
	private void removeAds(){
		// INVISIBLE keeps the banner's space in the layout, so surrounding views do not move.
		adview.setVisibility(View.INVISIBLE);
		
	}
	
}
