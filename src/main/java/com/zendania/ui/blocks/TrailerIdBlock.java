/*
 * Shows a trailer ID entry screen on the theme background with a Continue button. Continue trims
 * the text and, when it is non-empty, asks the message module for the item list of
 * AppData.lastScanResult under that trailer ID. An empty entry shows an alert instead.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.model.ColorTheme;

import com.zendania.android.demo.R;
import com.zendania.db.mm.MessageModule;
import com.zendania.ui.AppData;
import com.zendania.ui.MessageDialogs;

public class TrailerIdBlock extends com.zendania.ui.base.BaseBlock
{
	private EditText trailerIdEdit;
	private Button   continueButton;
	

	public TrailerIdBlock(Context context)
	{
		super(context);
		
	    setLayout(R.layout.receive_aak_for_trailer_id_body);
	    setBgColor(ColorTheme.background);
	    trailerIdEdit = (EditText)findViewById(R.id.Receive_aak_for_id_ET);
	    continueButton = (Button)findViewById(R.id.Receive_aak_for_id_BTN);
	    continueButton.setText(R.string.BUTTON_CONTINUE);
	    continueButton.setOnClickListener(new ContinueClickListener());
	}


	class ContinueClickListener implements View.OnClickListener
	{
		/**
		 * Only a blank or whitespace-only entry fails. Any other text is accepted as the ID.
		 */
		private boolean isTrailerIdEntered()
		{
			return (trailerIdEdit.getText().toString().trim().length() > 0);
		}
		@Override
		public void onClick(View v)
		{	
			String trailerId = trailerIdEdit.getText().toString().trim();
			if (isTrailerIdEntered())
			{
			   MessageModule.requestItemList(AppData.lastScanResult, trailerId);
			}
			else
			{
				MessageDialogs.showAlert("\nNeed a valid Trailer ID!",1);
			}
		}
	}
}
