/*
 * Shows one route's stops from bundled demo data in an expandable list and lets the user work
 * through them by touch, a popup menu and voice. onCreate loads the route into the shared
 * RouteState and the adapter; the list listeners track the selected stop and open
 * StopUpdateActivity for a tapped child. The speak button reads the next stop's address and
 * deadline aloud and advances selectedStop. The voice button starts recognition; results return
 * through onActivityResult to handleSpeechResult, which keeps a small command state in lastCommand
 * and stopIndex. The menu key toggles a popup menu whose volume entry opens a seek bar that
 * MessageHandler hides after a delay.
 */
package com.zendania.android.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import app.scan.MessageDialog;

import app.common.widget.adapter.RouteAdapter;
import app.common.speech.Speaker;
import app.common.speech.SpeechHelper;

import com.zendania.android.app.mainApp;
import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.demo.DemoData;
import com.zendania.db.data.message.RouteMessage;
import com.zendania.db.data.record.RouteRecord;
import com.zendania.db.data.record.StopRecord;
import com.zendania.log.Logger;

import java.util.ArrayList;

public class RouteSummaryActivity extends Activity implements OnTouchListener {
	
	private Speaker speaker;
	private SpeechHelper speechHelper;
	
	private Button speakButton = null;
    private Button voiceButton = null; 
    private PopupWindow menuPopup = null;
    private PopupWindow volumePopup = null; 

    private MessageHandler handler;
    
    private OnClickListener speakClickListener = null;
    private OnClickListener voiceClickListener = null;
    private OnGroupExpandListener groupExpandListener = null;
    private OnChildClickListener childClickListener = null;
    private OnGroupClickListener groupClickListener = null;
    
    /**
     * Group position last clicked, or -1 before any click. Each speak press moves it one stop
     * forward.
     */
    int selectedStop = -1;
    // 0 = closed, 1 = open
    int menuState = 0;
    /**
     * Fixed index into the demo route message, so that message needs at least three routes.
     */
    int routeIndex = 2;
    
    public RouteAdapter adapter;
    public ExpandableListView routeList;
    
    GestureDetector gestureDetector = null;
    ViewFlipper routeFlipper = null;
    GestureDetector.OnGestureListener gestureListener = null;
    /**
     * Minimum displacement, in pixels, that onFling treats as a fling.
     */
    int flingThreshold = 40;
    
    SeekBar volumeSeekBar;
    public AudioManager audioManager;
    // 0 = closed, 1 = open
    int volumeState = 0;
    int volumeLevel = 0;
    /**
     * Stop number taken from the last voice command, computed as code / 10 - 1.
     */
    int stopIndex = -1; 
    
    // -1 = unknown, 0 = main menu, 1 = yes, 2 = stop
    int lastCommand = -1;
     
    String mainMenuPrompt = "main menu";
    String retryPrompt = "Say again!";
    
    /**
     * A message with what == 1 closes the volume popup. It is posted by scheduleVolumeHide.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
            	// dismiss volume bar
            	if (volumeState == 1) {
            		volumeState = 0;
            		volumePopup.dismiss();
            	}
            	
                Logger.debug("", "run**********************");
            }
        }
    }
    
	private void initListeners() {
		gestureListener = new GestureDetector.OnGestureListener() {
			public boolean onDown(MotionEvent e) {
				return false;
			}

			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// Returns true once the finger has moved more than 40 px along either axis in
				// either direction. For example, x going from 200 to 150 gives 50 > 40. No other
				// action is taken.
				if ((e1.getX() - e2.getX()) > flingThreshold) {
					return true;
				} else if ((e1.getX() - e2.getX()) < -flingThreshold) {
					return true;
				} else if ((e1.getY() - e2.getY()) > flingThreshold) {
					return true;
				} else if ((e1.getY() - e2.getY()) < -flingThreshold) {
					return true;
				}

				return false;
			}

			public void onLongPress(MotionEvent e) {
			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}

			public void onShowPress(MotionEvent e) {
			}

			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
		};

		speakClickListener = new OnClickListener() {
			public void onClick(final View v) {
				StringBuffer buffer = new StringBuffer();
				String prompt = "??/?? ??:??";
				
				// With no stop selected yet, nothing is read and selectedStop stays -1.
				if (selectedStop == -1) {
					speaker.speak("Please Choose a stop first");
				} else if (selectedStop < RouteState.route.stops.size() - 1) {
					StopRecord stop = (StopRecord) RouteState.route.stops
							.getRecord(selectedStop + 1);
					
					// reqEndTime is read by character position: 4–5 is mapped to a month name, 6–7
					// is spoken as is, 8–9 and 10–11 are spoken with a leading zero dropped, and
					// "00" at 10–11 becomes "o'clock". An unknown month code is spoken as its
					// digits.
					String rawMonth = stop.stopDetail.reqEndTime.substring(4, 6);
					String month = rawMonth;
					if (rawMonth.equals("01")) {
						month = "January";
					} else if (rawMonth.equals("02")) {
						month = "February";
					} else if (rawMonth.equals("03")) {
						month = "March";
					} else if (rawMonth.equals("04")) {
						month = "April";
					} else if (rawMonth.equals("05")) {
						month = "May";
					} else if (rawMonth.equals("06")) {
						month = "June";
					} else if (rawMonth.equals("07")) {
						month = "July";
					} else if (rawMonth.equals("08")) {
						month = "August";
					} else if (rawMonth.equals("09")) {
						month = "September";
					} else if (rawMonth.equals("10")) {
						month = "October";
					} else if (rawMonth.equals("11")) {
						month = "November";
					} else if (rawMonth.equals("12")) {
						month = "December";
					}
					
					// If anything in here throws, for example reqEndTime is shorter than 12
					// characters, the placeholder prompt is spoken instead.
					try {
						buffer.append("The Next Street Address is ");
						buffer.append(stop.stopDetail.streetAddress);
						buffer.append(" ");
						buffer.append("Deadline is ");
						buffer.append(month);
						buffer.append(" ");
						buffer.append(stop.stopDetail.reqEndTime.substring(6, 8));
						buffer.append(" ");
						String day = stop.stopDetail.reqEndTime.substring(8, 9);
						if (day.equals("0")) {
							day = stop.stopDetail.reqEndTime.substring(9, 10);
						}else{
							day = stop.stopDetail.reqEndTime.substring(8, 10);
						}
						buffer.append(day);
						buffer.append(" ");
						if (stop.stopDetail.reqEndTime.substring(10, 11).equals("0")){
							String hour = stop.stopDetail.reqEndTime.substring(11, 12);
							if (hour.equals("0")) {
								buffer.append("o'clock");
							}else{
								buffer.append(hour);
							}
						}else{
							buffer.append(stop.stopDetail.reqEndTime.substring(10, 12));
						}
						
						prompt = buffer.toString();
					} catch (Exception e) {
						
					}
					buffer.delete(0, buffer.length());
					
					speaker.speak(prompt);
					// Advances even when the placeholder was spoken, so the next press moves on to
					// the following stop.
					selectedStop++;
				} else {
					speaker.speak("This is the last stop");
				}
			}
		};

		voiceClickListener = new OnClickListener() {
			public void onClick(final View v) { 
				speechHelper.start();
			}
		};

		groupExpandListener = new OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
				// Expanding a group makes that stop the shared current stop used by other screens.
				RouteState.stop = (StopRecord) RouteState.route.stops.getRecord(groupPosition);
			}
		};

		childClickListener = new OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {	
				// Sets the shared stop before StopUpdateActivity starts so that screen opens on
				// the tapped stop. Returning true consumes the click.
				RouteState.stop = (StopRecord) RouteState.route.stops.getRecord(groupPosition);
				Intent i = new Intent(RouteSummaryActivity.this, StopUpdateActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

				return true;
			}
		};

		groupClickListener = new OnGroupClickListener() {

			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				if (menuPopup != null && menuPopup.isShowing())
					menuPopup.dismiss();

				selectedStop = groupPosition;

				// Returning false keeps the list's normal expand and collapse behaviour.
				return false;
			}
		};
	}

    /**
     * menuState records whether the menu is open. Each open inflates a fresh layout and popup and
     * attaches new listeners, so no popup is reused.
     */
    private void toggleMenu() {
        if (menuState == 1) {
            menuState = 0; 
            menuPopup.dismiss();
        } else {
            menuState = 1;          
            
            // init menu popup window
            View layout = getLayoutInflater().inflate(R.layout.mainmenu, null);
            Button volumeButton = (Button)layout.findViewById(R.id.volume_id);
            Button exitButton = (Button)layout.findViewById(R.id.exit_id);
            Button contrastButton = (Button)layout.findViewById(R.id.contrastus_id);
            
            // A popup of 210×400 px, placed 100 px left of and 100 px below the voice button.
            menuPopup = new PopupWindow(layout, 210, 400);
    		menuPopup.showAsDropDown(voiceButton, -100, 100);
    		menuPopup.setFocusable(true);
    		
    		volumeButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (volumeState == 1) {
						volumeState = 0;
						volumePopup.dismiss();
					} else {
	            		volumeState = 1;
	                	
	            		// init volume dropdown popup window
	            		View vlayout = getLayoutInflater().inflate(R.layout.seekbar, null);
	                    volumePopup = new PopupWindow(vlayout, 350, 125);
	            		volumePopup.showAsDropDown(voiceButton, -150, 450);
	            		volumePopup.setFocusable(false);
	            		volumePopup.setOutsideTouchable(true);
	                	
	                    // init volume SeekBar
	                    volumeSeekBar = (SeekBar)vlayout.findViewById(R.id.seekbar);	            		
	            		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	            		// Maps the music stream volume to seek bar progress; volume 15 gives 14 *
	            		// 20 / 3 = 93. The reverse formula in onProgressChanged maps 93 to 93 * 15
	            		// / 100 + 1 = 14, because integer division truncates.
	            		volumeLevel = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1) * 20 / 3;
	            		volumeSeekBar.setProgress(volumeLevel);
	        	        // The listener is attached after setProgress, so the initial position does
	        	        // not change the volume.
	        	        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {					
	        					@Override
	        					public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
	        						int vol = progress * 15 / 100 + 1;
	        						volumeLevel = progress;
	        						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
	        					}
	        					@Override
	        					public void onStartTrackingTouch(SeekBar seekBar) {
	        					
	        					}
	        					@Override
	        					public void onStopTrackingTouch(SeekBar seekBar) {
	        						// hide the volume bar after a delay
	        						scheduleVolumeHide();
	        					}
	        			  });
	        	        
					}
				}
        	});
    		
    		// Gives pressed feedback. Returning false lets the click listener still run.
    		volumeButton.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundColor(Color.argb(127, 135, 206, 250));
					} else {
						v.setBackgroundResource(R.drawable.bg_menu);
					}
					return false;
				}
			});
    		
    		exitButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the user to the home screen, then System.exit ends the whole process.
					Intent intent = new Intent(Intent.ACTION_MAIN);    
		            intent.addCategory(Intent.CATEGORY_HOME);    
		            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
		            startActivity(intent);     
		            System.exit(0);
				}
			});
    		
    		exitButton.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundColor(Color.rgb(135, 206, 250));
					} else {
						v.setBackgroundResource(R.drawable.bg_toolbar);
					}
					return false;
				}
			});
    		
    		contrastButton.setOnClickListener(new OnClickListener() {
    			
    			@Override
				public void onClick(View v) {
					
				}
			});
    		
    		contrastButton.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundColor(Color.rgb(135, 206, 250));
					} else {
						v.setBackgroundResource(R.drawable.bg_toolbar);
					}
					return false;
				}
			});
    		  		
    		// Any touch outside the popup closes the menu. Returning false leaves normal popup
    		// handling in place.
    		menuPopup.setTouchInterceptor(new OnTouchListener()
        	{

        		public boolean onTouch(View v, MotionEvent event)
        		{
        			if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
        			{
        				if(menuPopup.isShowing()){
        					menuPopup.dismiss();
        				}
        			}
                    Log.d("Demo", "popupWindow::onTouch >>> view: "
                            + v + ", event: " + event);

        			return false;
        		}

        	});

        }
    }
    
    /**
     * Removing pending messages first makes each release of the seek bar restart the 1500 ms delay
     * instead of stacking hides.
     */
    public void scheduleVolumeHide() {
    	handler.removeMessages(1);
        Message msg = handler.obtainMessage(1);
        handler.sendMessageDelayed(msg, 1500);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Following line to remove Title Bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);		        
        setContentView(R.layout.route_summary);
        
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Registers this activity as the app's current one.
        mainApp.getInstance().setCurrentActivity(this);
        
        initListeners();
        
        // Parses the bundled "ROU" demo data into a RouteMessage. The record at routeIndex feeds
        // both RouteState.route and the adapter.
        RouteMessage msg = (RouteMessage) MessageBase.toMessageObject(DemoData.getLocalData("ROU", null));
        
        RouteState.route = (RouteRecord) msg.routes.getRecord(routeIndex);
        adapter = new RouteAdapter(RouteSummaryActivity.this, (RouteRecord) msg.routes.getRecord(routeIndex));
        
        // The cast requires the list1 view in the layout to be a RoundedRectListView.
        routeList = (RoundedRectListView) findViewById(R.id.list1);
        routeList.setGroupIndicator(null);
        routeList.setAdapter(adapter);
        routeList.setOnGroupExpandListener(groupExpandListener);
        routeList.setOnChildClickListener(childClickListener);
        routeList.setOnGroupClickListener(groupClickListener);
        
        speakButton = (Button) findViewById(R.id.speakBtn);
        speakButton.setOnClickListener(speakClickListener);
        
        voiceButton = (Button) findViewById(R.id.voiceBtn);
        voiceButton.setOnClickListener(voiceClickListener);
           
        speaker = new Speaker(this);       
        // Reading stops aloud is possible only when text-to-speech is available.
        speakButton.setEnabled(speaker.isAvailable());
               
        speechHelper = new SpeechHelper(this);       

        gestureDetector = new GestureDetector(this, gestureListener);

        routeFlipper = (ViewFlipper) findViewById(R.id.routes);
        // Touches on the flipper go through onTouch to the same gesture detector.
        routeFlipper.setOnTouchListener(this);
        
        // Created last. It is first used when the volume bar is released, which can only happen
        // after the menu has been opened.
        handler = new MessageHandler();
	}
	    
    @Override
    protected void onStart() {
    	super.onStart();
    	// Redraws the list each time the activity becomes visible again, for example after
    	// returning from StopUpdateActivity.
    	adapter.notifyDataSetChanged();
    }
    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
        // Shuts down the Speaker created in onCreate.
        speaker.shutdown();
    } 
    
	@Override
	protected void onResume() {
		super.onResume();
		
		MessageDialog dialog = new MessageDialog(this);
    	String strMsg = "dxMobile requires Location Services to be enabled, please turn it on to continue";
    	dialog.checkLocationServices(strMsg);
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no view consumed close the menu and are then passed to the gesture
        // detector, whose result is ignored.
        if(menuPopup != null && menuPopup.isShowing())
            menuPopup.dismiss();
		gestureDetector.onTouchEvent(event);
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Unlike onTouchEvent, this returns the detector's result, so a detected fling consumes
		// the touch on the flipper.
		return gestureDetector.onTouchEvent(event);
	}

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
            super.onRestoreInstanceState(savedInstanceState);
            // Nothing is restored here; the route is reloaded in onCreate.
            Logger.info("RouteSummaryScreen - On Restore State:", "Restore Data Again");
    }
    
	@Override	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The key event still goes to super after the menu toggles.
		if (KeyEvent.KEYCODE_MENU == keyCode) {
			// open menu
			toggleMenu();
		}
	     
		return super.onKeyDown(keyCode, event);
	}   
	
	/**
	 * Only successful results for request code 4321 are parsed; all results are still passed on to
	 * super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 4321: voice recognition request
		if ((requestCode == 4321)
				&& (resultCode == RESULT_OK)) {
			handleSpeechResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Candidates are checked in order. The first one that speechHelper.match maps to a code other
	 * than -1 decides the result, and scanning stops there. Code 0 with 9 characters means main
	 * menu, and code 10 with 3 characters means yes. Any other multiple of 10 with more than 5
	 * characters is a stop, for example 30 gives stopIndex 2. Every other code yields no command.
	 */
	private void handleSpeechResult(int requestCode, int resultCode, Intent data) {
		int resultCmd = -1;
		// The strings the recognizer thought it could have heard
		ArrayList<String> matches = data
				.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

		for (int n = 0; n < matches.size(); n++) {
			String aMatch = matches.get(n).toLowerCase();
			int globalCmd = speechHelper.match(matches.get(n));
			
			if (globalCmd == -1) {
				// no command, continue
			} else {
				if (globalCmd == 0
						&& matches.get(n).length() == 9) {
					// Main Menu
					resultCmd = 0;
					break;
				} else if (globalCmd == 10
						&& matches.get(n).length() == 3) {
					// Main Menu -> Yes
					resultCmd = 1;
					break;
				} else if ((globalCmd % 10) == 0
						&& matches.get(n).length() > 5) { // Stop
																					// Id
					stopIndex = (int) globalCmd / 10 - 1;
					resultCmd = 2;
					break;
				} else {
					// unrecognized command, stop matching
					break;
				}
			}
		}

		// Command Process
		if (resultCmd == 0) {
			// set command
			lastCommand = 0;

			speaker.speak(mainMenuPrompt);
		} else if (resultCmd == 1) {
			// "Yes" acts on the previous command: after a stop it opens that stop, after main menu
			// it opens the menu, and otherwise it asks the user to repeat.
			if (lastCommand == 2) {
				// open Stop Update Screen
				RouteState.stop = (StopRecord) RouteState.route.stops
						.getRecord(stopIndex - 1);
				Intent i = new Intent(this, StopUpdateActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

			} else if (lastCommand == 0) {
				// open Main Menu
				toggleMenu();

			} else {
				// speak
				speaker.speak(retryPrompt);
				// continue listening
				speechHelper.start();
			}

			// set command
			lastCommand = 1;
			// Returning here skips the shared restart of listening at the end, so only the retry
			// branch listens again.
			return;

		} else if (resultCmd == 2) {
			// set command
			lastCommand = 2;

			StringBuffer buffer = new StringBuffer();
			buffer.append("you say stop ");
			// Speaks stopIndex itself, for example 2 for code 30.
			String stopText = String.format("%d", stopIndex);
			buffer.append(stopText);
			String msgstr = buffer.toString();
			speaker.speak(msgstr);

		} else {
			// set command
			lastCommand = -1;

			// With no usable command, lastCommand is reset so a later "yes" only triggers a retry.
			speaker.speak(retryPrompt);

		}

		// continue listening
		speechHelper.start();
	}
}
