/*
 * Builds a dialog from a custom layout with a title, a message and an optional progress bar. The
 * dialog cannot be cancelled by the back key or by touching outside it. The bar is shown only when
 * maxValue is not zero, and next moves it forward by one. create must run before next or dismiss,
 * because pb and dialog are set there. progressHandler is set only by the four-argument
 * constructor, and its handler ignores every message.
 */
package de.brarolor.cajacmobile.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;

public class CajProgressDialog{
	
	private Context context;
	private AlertDialog dialog;
	private String title;
	private String message;
	private ProgressBar pb;
	private int progress;
	private int maxValue;
	public Handler progressHandler;
	
	/**
	 * Processes no messages, so sending to progressHandler has no effect.
	 */
	Handler handler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
		 }
	};

	public CajProgressDialog(Context context, String title, String message){	
		this.context = context;
		this.title = title;
		this.message = message;
		this.maxValue = 0;
	}
	
	public CajProgressDialog(Context context, String title, String message, int maxValue){	
		this.context = context;
		this.title = title;
		this.message = message;
		this.maxValue = maxValue;
		this.progressHandler = handler;
	}
	
	public AlertDialog create(){
		
		LayoutInflater li = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.customprogressdialog, null);
		
		TextView tv_title = (TextView) v.findViewById(R.id.tv_customprogressdialog_header);
        tv_title.setText(title);
        
        TextView tv_message = (TextView) v.findViewById(R.id.tv_customprogressdialog_message);
        tv_message.setText(message);

        AlertDialog.Builder customDialogBuilder = new AlertDialog.Builder(this.context);
        customDialogBuilder.setView(v);
        
        pb = (ProgressBar) v.findViewById(R.id.pb_customprogressdialog);
        // The three-argument constructor leaves maxValue at 0, so the bar is hidden. With maxValue
        // 5, five calls to next fill the bar.
        if (maxValue == 0){
        	pb.setVisibility(View.GONE);
        }else{
        	pb.setVisibility(View.VISIBLE);
        }
        pb.setMax(this.maxValue);
        // Each call to create sets progress back to 0, so building the dialog again starts the bar
        // over.
        this.progress = 0;
        pb.setProgress(this.progress);
        
        this.dialog = customDialogBuilder.create();
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setCancelable(false);
        
        return this.dialog;
		
	}
	
	/**
	 * ProgressBar clamps the bar at its maximum, but the progress field keeps counting past it.
	 */
	public void next(){
		this.progress++;
		pb.setProgress(this.progress);
	}
	
	public void dismiss(){
		this.dialog.dismiss();
	}
}
