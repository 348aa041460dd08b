/*
 * Handler subclass that adds no message handling here and only carries a ProgressDialog and a
 * ListView. Both are null until their setters are called.
 */
package com.daldetor.handlechanges;

import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.ListView;

public class HandlerDialog extends Handler {
	//Dialog to shown while loading
	private ProgressDialog dialogHandler;
	//List View
	private ListView lv;
	
	//Setters and getters
	public void setDialog(ProgressDialog dialog){
		this.dialogHandler=dialog;
	}
	public ProgressDialog getDialog(){
		return dialogHandler;
	}
	public ListView getListView() {
		return lv;
	}
	public void setListView(ListView lv) {
		this.lv = lv;
	}
	
}
