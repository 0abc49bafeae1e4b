/*
 * A modal status-update dialog whose title and submit action depend on the status text passed in.
 * On submit it validates any hour and minute fields, then sends a login or a user status through
 * RouteData.messageModule, and dismisses itself. A validation error shows an error message and
 * leaves the dialog open. onCreate must run before a click, because it looks up the views and
 * attaches the listener.
 */
package app.exception.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.zendania.android.demo.R;
import com.zendania.db.UserConfigStore;
import com.zendania.ui.MessageDialogs;
import com.zendania.ui.RouteData;
import com.zendania.ui.base.BaseBlock;
import com.zendania.ui.blocks.HeaderBlock;

public class StatusDialog extends android.app.Dialog {
	/**
	 * Compared against RouteData.resources strings to choose both the visible zip-zone row and the
	 * submit branch.
	 */
	private String statusType = "";
	private TableRow zipZoneRow;
	private EditText fromHourInput;
	private EditText fromMinuteInput;
	private EditText toHourInput;
	private EditText toMinuteInput;
	private EditText extraInput;
	private EditText zipZoneInput;
	private Button submitButton;
	private Button cancelButton;
	private TextView titleView;	
	/**
	 * Used in the login branch to update the header's status image from
	 * UserConfigStore.isUserLogin().
	 */
	private BaseBlock host;
	
	/**
	 * One instance of this listener is created for each button, and it tells them apart by view
	 * id.
	 */
	class ButtonClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){				
				// Breaks to the shared dismiss below without sending anything.
				case R.id.btn_status_cancel: {
					break;
				}
				case R.id.btn_status_submit: {
					// A status that matches none of the four resource strings sends nothing but
					// still dismisses.
					if(statusType.equals(RouteData.resources.login)){
						RouteData.messageModule.login(zipZoneInput.getText().toString(), (HeaderBlock)host);
						if ( host != null) 
							((ImageView)host.findViewById(R.id.header_block_statusimage))
							.setBackgroundResource(UserConfigStore.isUserLogin() ? R.drawable.status_in : R.drawable.status_out);	
					}
					else if(statusType.equals(RouteData.resources.statusStandby)){
							RouteData.messageModule.storeUserStatus("STANDBY", "", "",zipZoneInput.getText().toString(), "");
					}
					else if(statusType.equals(RouteData.resources.unavailable)){
						// Validation runs before the parseInt calls, so those calls only see text
						// that already parsed as a valid time.
						String errors = validateTimes();
						if ( errors != null) {
							MessageDialogs.showError(RouteData.resources.errorTitle, errors);
							return;
						}						
						RouteData.messageModule.storeUserStatus("UNAVAIL", 
										RouteData.formatTimestamp(
										Integer.parseInt(fromHourInput.getText().toString()), 
										Integer.parseInt(fromMinuteInput.getText().toString()), 0),
										RouteData.formatTimestamp(
												Integer.parseInt(toHourInput.getText().toString()), 
												Integer.parseInt(toMinuteInput.getText().toString()), 0),	"",
										extraInput.getText().toString());
					} else if(statusType.equals(RouteData.resources.returnFromUnavailable)){
						String errors = validateEndTime();
						if ( errors != null) {
							MessageDialogs.showError(RouteData.resources.errorTitle, errors);
							return;
						}						
						RouteData.messageModule.storeUserStatus("AVAIL", 
								RouteData.formatTimestamp(
								Integer.parseInt(toHourInput.getText().toString()), 
								Integer.parseInt(toMinuteInput.getText().toString()), 0),	
								"", zipZoneInput.getText().toString(), "");
					}
					// Only the cancel and submit cases reach the dismiss below; any other id
					// returns and leaves the dialog open.
					break;
				}
				default:
					return;
			}
			StatusDialog.this.dismiss();
		}
	}
	
	/**
	 * Any parse failure, including empty text, returns false. For example, hour "24" with minute
	 * "00" fails the 0–23 range check.
	 */
	private boolean isValidTime(EditText hour, EditText minute) {		
		boolean b = false;
		try {
			int _hour = Integer.parseInt(hour.getText().toString());
			int _minute = Integer.parseInt(minute.getText().toString());
			if (_hour >= 0 && _minute >= 0 && _hour <= 23 && _minute <= 59)
				b = true;
		} catch (Exception ex) {
			b = false;			
		}
		return b; 
	}
	
	/**
	 * If both times are invalid, both messages are appended into one string. Null means there were
	 * no errors.
	 */
	private String validateTimes() {		
		StringBuffer errors = new StringBuffer();
		if (!isValidTime(fromHourInput, fromMinuteInput))
			errors.append(RouteData.resources.invalidStartTime);
		if (!isValidTime(toHourInput, toMinuteInput))
			errors.append(RouteData.resources.invalidEndTime);
		if (errors.length() > 0)
			return errors.toString();
		return null;		 		
	}
	
	/**
	 * Checks only the end time, which is the only time the return-from-unavailable branch sends.
	 */
	private String validateEndTime() {		
		StringBuffer errors = new StringBuffer();
		if (!isValidTime(toHourInput, toMinuteInput))
			errors.append(RouteData.resources.invalidEndTime);
		if (errors.length() > 0)
			return errors.toString();
		return null;		 		
	}
	
	/**
	 * Applies myDialogTheme. The status string becomes both the title and the branch selector.
	 */
	public StatusDialog(Context context, String statusType, HeaderBlock host) {
		super(context, R.style.myDialogTheme);
		this.statusType = statusType;
		this.host = host;
	}
	
	public void applyWindowAnimation() {
		this.getWindow()
        .setWindowAnimations(
        		R.style.PopupAnimation);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.status_update_dialog);
		// Touches outside the dialog do not dismiss it, so it closes only through the listener's
		// dismiss.
		this.setCanceledOnTouchOutside(false);
		// layout
		titleView = ((TextView)findViewById(R.id.txt_status_title));
		titleView.setText(statusType);
		// The zip-zone row is shown, and its input looked up, only for login and standby.
		if(statusType.equals(RouteData.resources.login) || statusType.equals(RouteData.resources.statusStandby)){
			zipZoneRow = (TableRow)findViewById(R.id.layout_zip_zone);
			zipZoneRow.setVisibility(View.VISIBLE);
			zipZoneInput = (EditText)findViewById(R.id.edit_status_zip_zone);
		}		
		
		submitButton = (Button)findViewById(R.id.btn_status_submit);
		cancelButton = (Button)findViewById(R.id.btn_status_cancel);
		submitButton.setOnClickListener(new ButtonClickListener());
		cancelButton.setOnClickListener(new ButtonClickListener());
		this.applyWindowAnimation();
	}
}
