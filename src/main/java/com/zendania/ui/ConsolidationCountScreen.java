package com.zendania.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zendania.android.demo.R;
import com.zendania.ui.blocks.ConsolidationScreen;
import com.zendania.ui.blocks.FooterBlock;
import com.zendania.ui.blocks.HeaderBlock;

public class ConsolidationCountScreen extends SyncProgressScreen
{
	
	HeaderBlock header=null;
	FooterBlock footer=null;
	ConsolidationScreen scanView=null;
	public static int selectedIndex=-1;
	final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState){
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout theView=(LinearLayout) inflater.inflate(R.layout.screen_layout, null);
        
        header = new HeaderBlock(this,true,R.color.block_blue_black_color);
        header.setTitle(RouteData.resources.consolidation);
        
        scanView=new ConsolidationScreen(this);
        
        LinearLayout.LayoutParams pi=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pi.weight=1f;
        pi.setMargins(6,3, 6, 3);
        LinearLayout.LayoutParams ph=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        footer = new FooterBlock(this,R.color.block_blue_black_color);
        theView.setOrientation(LinearLayout.VERTICAL);
        theView.addView(header,ph);
        theView.addView(scanView,pi);
        theView.addView(footer,ph);
        setContentView(theView);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    @Override
    protected void onDestroy() {
    	footer.unregisterMessageReceiver();
    	super.onDestroy();
    }
    
    @Override
    protected void onPause() {
    	scanView.unregisterScanner();
    	handler.removeCallbacksAndMessages(null);
    	super.onPause();
    	
    }
    
    @Override
    protected void onResume() {
    	 app.scan.MessageDialog dialog1 = new app.scan.MessageDialog(this);
		 String text = "dxMobile requires Location Services to be enabled, please turn it on to continue";
		 dialog1.checkLocationServices(text);
		scanView.registerScanner();
		// refreshes the footer message counts every two seconds
		handler.postDelayed(new Runnable() {
		  @Override
		  public void run() {
			footer.updateMessageCounts();
		    handler.postDelayed(this, 2000);
		  }
		}, 2000);
    	super.onResume();
    }
    
    @Override
    protected void onStart() {
    	
    	super.onStart();
    }
}
