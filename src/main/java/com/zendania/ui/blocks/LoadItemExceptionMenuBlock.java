/*
 * Offers a fixed single-choice list of two exception types, built into a ListView added to the
 * middle layout. Tapping a type starts LoadItemExceptionScreen with that type in the same "title"
 * extra that LoadItemExceptionBlock reads as its filter.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zendania.android.demo.R;
import com.zendania.ui.AppData;
import com.zendania.ui.LoadItemExceptionScreen;
import com.zendania.ui.base.BaseBlock;

//行项目异常菜单块
public class LoadItemExceptionMenuBlock extends BaseBlock{
    
	LinearLayout  midLayout;
	
	ListView exceptionListView = null;
	
	String [] exceptionTypes = null;
	
    
	public LoadItemExceptionMenuBlock(Context context) {
		super(context); 
		setLayout(R.layout.load_item_exception_menu_screen_body); 
		setBackgroundResource(R.color.backcolor ); 
        setFocusable(true);
		AppData.loadUserSettings();
        midLayout = (LinearLayout) findViewById(R.id.load_item_exception_menu_screen_body_mid);
	 	// Both dimensions fill the parent, with a 5-pixel margin and weight 1, so the list takes
	 	// the space left in midLayout.
	 	LinearLayout.LayoutParams listViewLayoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT );
	 	listViewLayoutParams.setMargins( 5 , 5 , 5 , 5);
      	listViewLayoutParams.weight = 1; 
        exceptionListView = new ListView(context);
		
       loadExceptionTypes();
        exceptionListView.setOnItemClickListener(new ExceptionTypeClickListener()  );
	 
		midLayout.addView( exceptionListView,     listViewLayoutParams);  
	
	}
	
	
	public void loadExceptionTypes(){
		
		
		// The menu is fixed here; unlike the route menu, no customer-configured exceptions are
		// added.
		exceptionTypes = new String[]{ "Damage", "Overage" };
        
		if(exceptionListView == null)
		    exceptionListView = new ListView(getContext());
		  ArrayAdapter<String> adapter = new ArrayAdapter<String>( getCurrentActivity(),
                  android.R.layout.simple_list_item_single_choice, exceptionTypes);
			
        exceptionListView.setAdapter(adapter);
	}
	
	class ExceptionTypeClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> listview, View view, int id,
				long arg3) {
			// The third parameter is the row position; it indexes exceptionTypes directly because
			// the adapter was built from the same array.
			String  title = exceptionTypes[id];
			 Intent intent = new Intent(getContext(), LoadItemExceptionScreen.class);
	           intent.putExtra("title", title);
	           getCurrentActivity().startActivity(intent); 
			
		}
		
	}
}
