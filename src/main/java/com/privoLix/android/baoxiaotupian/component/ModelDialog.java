/*
 * Shows an AlertDialog and blocks the caller until a button is pressed, then returns which one.
 * showDialog installs a Handler that throws, shows the dialog and runs a nested Looper.loop(). A
 * button click calls endDialog, which dismisses the dialog, records the result and posts a
 * message. The Handler's throw then unwinds the nested loop back into showDialog. endDialog must
 * only run after showDialog has created mHandler.
 */
package com.privoLix.android.baoxiaotupian.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ModelDialog extends Object {
    public enum DialogResult
    {
        OK,    /**<  selected OK or Yes*/ 
        CANCEL, /**<  selected Cancel or No*/ 
        ERROR   /**<  no selected ,just error*/          
    }
                
    private Handler mHandler;
    private DialogResult dialogResult;
    private AlertDialog dialog;

    /**
     * The dialog can't be cancelled, so only a button ends it. A null or empty label leaves that
     * button out, and with neither button the dialog never calls endDialog itself.
     */
    public ModelDialog(Activity act, String Title, String ConfirmText, String CancelBtn,String OkBtn,int resIconId) {
        dialog = new AlertDialog.Builder(act).create();
        dialog.setTitle(Title);
        dialog.setMessage(ConfirmText);
        dialog.setIcon(resIconId);
        dialog.setCancelable(false);
        //set dialog ok button
        if((null != OkBtn)&& (!"".equals(OkBtn)))
        {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, OkBtn, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    endDialog(DialogResult.OK);
                }
            });
        }
        //set dialog cancel button
        if((null != CancelBtn) &&(!"".equals(CancelBtn)))
        {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, CancelBtn, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  endDialog(DialogResult.CANCEL);  
                }
            });
        }
    }
    
    public void endDialog(DialogResult result)
    {
        dialog.dismiss();
        // The result is stored before the message is sent, because showDialog reads it as soon as
        // the loop unwinds.
        dialogResult = result;
        Message m = mHandler.obtainMessage();           
        mHandler.sendMessage(m);     
    }

    public DialogResult showDialog() {
        // throwing from the handler breaks out of the nested Looper.loop() below
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message mesg) {
                throw new RuntimeException();
            }
        };
        if(null != dialog)
        {
            dialog.show();
            //begin blocked
            try { Looper.getMainLooper(); Looper.loop(); }
            catch(RuntimeException e2) { }   
            //end blocked
            return dialogResult;
        }
        return DialogResult.ERROR;    
    }    

}
