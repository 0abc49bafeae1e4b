/*
 * Builds a single-choice alert dialog that offers Damage, Overage and each entry of
 * RouteData.loadQueue. Confirming a choice stores it in RouteData.deviceStatus and opens
 * RouteOndemandItemExceptionScreen. create() fills the choices and registers the buttons through
 * setNeutralButton and setPositiveButton. Both of those methods are overridden below to ignore the
 * text and listener they are given and install their own, so the positive action that actually
 * runs is the one defined in the override.
 */
package app.exception.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.zendania.ui.RouteData;
import com.zendania.ui.RouteOndemandItemExceptionScreen;

import java.util.Vector;

public class ExceptionMenuBuilder extends AlertDialog.Builder{
	private Context context;
	String[] menuItems;
	String selectedItem;
	public ExceptionMenuBuilder(Context context) {
		super(context);
		this.context=context;
	}
	@Override
	public AlertDialog create() {
		// A null queue gives only the two fixed entries. A queue of 3 gives 5 entries, with the
		// queue items at indices 2 to 4.
		Vector list = RouteData.loadQueue;
		if (list == null)
		{
			menuItems = new String[2];
			menuItems[0] = "Damage";
			menuItems[1] = "Overage";
		}
		else
		{
			menuItems = new String[list.size() + 2];
			menuItems[0] = "Damage";
			menuItems[1] = "Overage";
			for (int i = 0; i < RouteData.loadQueue.size(); i++)
			{
				// The cast requires every queue element to be a String; any other type throws
				// ClassCastException.
				menuItems[i + 2] = (String)RouteData.loadQueue.elementAt(i);
			}
		}
		setTitle("Exception Menu");
		// Index 0 is shown checked, but selectedItem stays null until the user taps a row; the
		// positive override falls back to index 0 for that case.
		setSingleChoiceItems(menuItems, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedItem = menuItems[which];
			}
		});
		setNeutralButton(RouteData.resources.cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		// The overridden setPositiveButton replaces this text and listener, so this block is not
		// the one that runs on OK.
		setPositiveButton(RouteData.resources.ok,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(selectedItem != null && selectedItem.length() > 0)
				{
					RouteData.deviceStatus = selectedItem;
					Toast.makeText(context, "OnDemandItemExceptionScreen", 2000).show();
				}
			}
		});
		return super.create();
	}
	@Override
	public AlertDialog.Builder setNeutralButton(CharSequence text,
			DialogInterface.OnClickListener listener) {
		return super.setNeutralButton(RouteData.resources.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
	}
	@Override
	public AlertDialog.Builder setPositiveButton(CharSequence text,
			DialogInterface.OnClickListener listener)  {
		return super.setPositiveButton(RouteData.resources.ok,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// fall back to the pre-checked first item when nothing was picked
				if (which == AlertDialog.BUTTON1 && selectedItem == null) {
					selectedItem = menuItems[0];
				}
				if(selectedItem != null && selectedItem.length() > 0)
				{
					RouteData.deviceStatus = selectedItem;
					// exceptionTitle is a static assigned before the activity starts, so the route
					// type is in place when the screen opens. FLAG_ACTIVITY_CLEAR_TOP clears any
					// activities above an existing instance of that screen.
					RouteOndemandItemExceptionScreen.exceptionTitle =  RouteData.selectedRoute.routeHeader.routeType;
					Intent inten = new Intent(context,RouteOndemandItemExceptionScreen.class);
					inten.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(inten);
				}
			}
		});
	}
}
