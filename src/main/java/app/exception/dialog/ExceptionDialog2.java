/*
 * Shows a centered dialog that lists item strings, each with a button that opens an
 * ItemExceptionDialog for that item and shows either its stored exception value or "EXCEPTION".
 * Callers pass the items and a click listener through setItems before the dialog is shown, because
 * onCreate only builds the list when that listener is set. Each item's lookup key is the item with
 * its first three characters removed, matched against the table from
 * UnscannedException.loadHashtable(). The OK button checks every key against that table and runs
 * the ActionListener only when all are present. RouteData.sessionActive is set from the message
 * text in onCreate and cleared again on dismiss or cancel.
 */
package app.exception.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.scan.StringUtils;
import app.ui.listener.ActionListener;

import com.zendania.android.app.mainApp;
import com.zendania.android.demo.R;
import com.zendania.db.data.UnscannedException;
import com.zendania.db.data.base.RecordBase;
import com.zendania.log.Logger;
import com.zendania.ui.RouteData;
import com.zendania.ui.WebViewScreen;

import java.util.Hashtable;
import java.util.Vector;

public class ExceptionDialog2 extends AlertDialog {
	private String message;
	String[] items;
	private ListView listView;
	String selectedItem;
	private Button yesButton;
	private Button okButton;
	private Context context;
	/**
	 * True only after hasExceptionText matched the message, so that dismiss and cancel clear
	 * RouteData.sessionActive only when this dialog was the one that set it.
	 */
	private boolean exceptionFlag;
	private final ActionListener callback;
	Boolean complete;
	/**
	 * Optional per-item descriptions, keyed by the full item string; while null, no row shows a
	 * description.
	 */
	private Hashtable<String, String> details = null;
	AdapterView.OnItemClickListener itemClickListener;

	public ExceptionDialog2(final Context context, final ActionListener callback) {
		super(context);
		exceptionFlag = false;
		new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dismiss();
			}
		};
		this.context = context;
		this.callback = callback;
		// Runs in the constructor so the window position and animation are set before the dialog
		// is first shown.
		applyWindowLayout();
	}

	/**
	 * Needs listView to have been looked up in onCreate; the adapter reads the items array that
	 * setItems stored.
	 */
	private void populateList() {
		
		final BaseAdapter adapter = new ExceptionAdapter(context, items);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		adapter.notifyDataSetChanged();
		
		
	
	}

	/**
	 * Only stores the values; onCreate reads them later, so calling this after the dialog has been
	 * created does not rebuild the list.
	 */
	public void setItems(final String[] items, final int resource, final AdapterView.OnItemClickListener itemClickListener) {
		this.items = items;
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Has a side effect: it records the result in exceptionFlag, which later decides whether
	 * dismiss and cancel reset the session flag. A null message gives false.
	 */
	public boolean hasExceptionText() {
		boolean flag = false;
		flag = message != null &&
				(message.contains(RouteData.resources.invalidBarcodeRejected) ||
						message.contains(RouteData.resources.invalidBarcodeOverage) ||
						message.contains("This item is not currently on your route. Would you like to load anyway?") ||
						message.contains("Invalid hold days setting") ||
						message.contains("Scan a property code first") ||
						message.contains("Scan a pallet code first") ||
						message.contains("Invalid manifest or location code") ||
						message.contains(RouteData.resources.unknownBarcodeOverage)  ||
						message.contains(RouteData.resources.noPalletCodeMessage) ||
						message.contains("belongs to"));
		exceptionFlag = flag;
		return flag;
	}

	
	public void applyWindowLayout() {
		final Window myWindow = getWindow();
		final WindowManager.LayoutParams params = myWindow.getAttributes();
		params.x = 0;
		params.y = 0;
		params.gravity = Gravity.CENTER;
		myWindow.setAttributes(params);
		myWindow.setWindowAnimations(com.zendania.android.demo.R.style.PopupAnimation);
	}

	@Override
	public void cancel() {
		// Resetting the flag here means a second cancel or dismiss leaves RouteData.sessionActive
		// alone.
		if (exceptionFlag) {
			RouteData.sessionActive = false;
		exceptionFlag = false;
		}
		super.cancel();
		
	}

	@Override
	public void dismiss() {
		if (exceptionFlag) {
		RouteData.sessionActive = false;
		exceptionFlag = false;
		}
		super.dismiss();
	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_builder_exception_dialog);

		// Set up the dialog

		final ImageView titleimage = (ImageView) findViewById(R.id.my_builder_dialog_title_image);
		final TextView title = (TextView) findViewById(R.id.my_builder_dialog_title);
		final TextView highlightedText = (TextView) findViewById(R.id.my_builder_dialog_highlight);
		final LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.my_builder_dialog_buttonLayout);
		
		
		yesButton = (Button) findViewById(R.id.my_builder_dialog_yes);
		okButton = (Button) findViewById(R.id.my_builder_dialog_ok);

	
		
		// The list is only looked up and filled when a click listener was supplied through
		// setItems.
		if (this.itemClickListener != null) {
		    listView = (ListView) findViewById(R.id.my_builder_dialog_listview);
			
		    populateList();
		} else {
			if (listView != null)
			{
				listView.setVisibility(View.GONE);
			}
		}

		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				
			Hashtable<String, String> exceptions = new Hashtable<String, String>();
			
			// The table is loaded afresh on every press, so exceptions recorded by
			// ItemExceptionDialog since the dialog opened are counted.
			exceptions.putAll(UnscannedException.loadHashtable());	
			
			for (int idx = 0; idx < items.length; idx++) {
				
					// The key drops the first three characters, so "abcXYZ" is looked up as "XYZ".
					if (!exceptions.containsKey(items[idx].substring(3)))
					{
						complete = false;
						Log.e("Exception Left", "Exception Left");
						
						final AlertBuilder exceptionUnfinished = new AlertBuilder(getContext());
						exceptionUnfinished.setTitle(RouteData.resources.warning);
						exceptionUnfinished.setMessage("All packages must be scanned or marked as exception");
						exceptionUnfinished.setPositiveButton(RouteData.resources.ok, new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								exceptionUnfinished
										.dismiss();
							}
						});
						// On the first missing key, the warning is shown, this dialog closes and
						// the method returns, so the callback does not run.
						exceptionUnfinished.show();
						dismiss();
						return;
					}
					else
					{
						complete=true;
						dismiss();
					}
				
			}
			
			// Reaching here after the loop means every key was found, because any missing key
			// returned early.
			if (complete) 
			{
                Log.e("Exception Complete", "Exception Complete");
                
                final AlertBuilder exceptionComplete = new AlertBuilder(getContext());
				exceptionComplete.setTitle(RouteData.resources.warning);
				exceptionComplete.setMessage("All packages have been updated, Select UPDATE, POD or DEPART");
				exceptionComplete.setPositiveButton(RouteData.resources.ok, new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						exceptionComplete.dismiss();
					}
				});
				exceptionComplete.show();
				
				
				callback.invoke();
			}
			
			}

		});

		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dismiss();

			}

		});

	

		// Marks the session active only when the message contains one of the phrases checked by
		// hasExceptionText.
		RouteData.sessionActive = hasExceptionText();
		Logger.log(mainApp.getInstance().getClass().getName(), "showDialog");

	}

	/**
	 * Binds each item string to a row with a label, a radio mark, an exception button and an
	 * optional description with a link.
	 */
	class ExceptionAdapter extends BaseAdapter {
		private Context context;
		private String[] items;

		private LayoutInflater inflater;

		public ExceptionAdapter(final Context context, final String[] items) {
			super();
			this.context = context;
			this.items = items;

			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(final int position) {
			// Returns the position itself rather than the item string.
			return position;
		}

		@Override
		public long getItemId(final int pos) {
			return pos;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			ViewHolder holder;
			View viewToUse = null;
			LinearLayout descLayout;
			if (convertView == null) {
				holder = new ViewHolder();
				viewToUse = inflater.inflate(R.layout.my_dialog_radio_item_exception, parent, false);
				
			
				holder.label = (TextView) viewToUse.findViewById(R.id.my_dialog_radio_text);
				holder.exceptionButton = (Button) viewToUse.findViewById(R.id.item_exception);
				holder.radioImage = (ImageView) viewToUse.findViewById(R.id.my_dialog_radio_image);
				holder.radioImage.setBackgroundResource(0);
				descLayout = (LinearLayout) viewToUse.findViewById(R.id.my_dialog_description_layout);
				descLayout.setVisibility(View.GONE);
				holder.descriptionText = (TextView) viewToUse.findViewById(R.id.my_dialog_desc_text);
				holder.linkText = (TextView) viewToUse.findViewById(R.id.my_dialog_link_text);
				

				viewToUse.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// Recycled rows get no descLayout, so the description block below is filled only
				// for newly inflated rows.
				descLayout = null;
				viewToUse = convertView;
			}
			final String item = items[position];
			// get description and its link, parse it and show
			// in dialog pop up layout (only for newly inflated rows)
			String descriptionText = null;
			String url = null;
			
			
			String description = details == null ? null : details.get(item);
			if (description != null && descLayout != null) {
				Vector<?> descriptionParts = StringUtils.split(description, RecordBase.TYPE_BARCODE_DELIMITER);
				// Needs more than three parts: with parts [p0, p1, p2, p3], the text is p2 and the
				// link is p3. With fewer parts, the layout is still shown, but with null text.
				if (descriptionParts.size() > 3) {
					descriptionText = descriptionParts.get(2).toString();
					url = descriptionParts.get(3).toString();
				}
				descLayout.setVisibility(View.VISIBLE);
				holder.descriptionText.setText(descriptionText);
				// The link is shown only if something remains after removing "N/A" and trimming,
				// so a URL of "N/A" or " N/A " hides it.
				if (url != null && !TextUtils.isEmpty(url.replace("N/A", "").trim())) {
					holder.linkText.setVisibility(View.VISIBLE);
					holder.linkText.setClickable(true);
					holder.linkText.setTag(url);
					holder.linkText.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View element) {
							// The URL travels in the view's tag, set just above, so the listener
							// reads it back from the clicked view.
							Object userTag = element.getTag();
							if (userTag != null) {
								try {
									String webAddress = userTag.toString();
									Intent intent = new Intent(element.getContext(), WebViewScreen.class);
									intent.putExtra("url", webAddress);
									element.getContext().startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					});
				} else {
					holder.linkText.setVisibility(View.GONE);
				}
				
			}
			
			
			
			
			
			
			
			

			// position + 1 is added before the string is joined, so position 0 with item "abcXYZ"
			// shows "1)XYZ".
			holder.label.setText(position + 1 + ")" + item.substring(3));

			
			holder.exceptionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Opens the per-item dialog for the stripped key, passing the same callback,
					// and closes this list dialog.
					new ItemExceptionDialog(getContext(), item
							.substring(3), callback).show();
					
					dismiss();

				}
			});
			
			// Reloaded for each row, so each button shows the current stored value for its key.
			Hashtable<String, String> exceptions = new Hashtable<String, String>();
			exceptions.putAll(UnscannedException.loadHashtable());
			
			
			
			
			
			if (exceptions.containsKey(item
					.substring(3)))
			{
				
			String occurVal = exceptions.get(item
					.substring(3));
			
			holder.exceptionButton.setText(occurVal);
			
			}
			else
			{
				holder.exceptionButton.setText("EXCEPTION");
			}
			
			
			
			

			// Both branches set the background, because recycled rows may still carry the mark
			// from another position.
			if ((selectedItem != null) && (items[position].equals(selectedItem))) {
				holder.radioImage.setBackgroundResource(R.drawable.radio_mark);
			} else {
				holder.radioImage.setBackgroundResource(0);
			}

			return viewToUse;
		}

		private class ViewHolder {
			TextView label;
			ImageView radioImage;
			Button exceptionButton;
			TextView descriptionText;
			TextView linkText;

		}
	}

}
