/*
 * Builds a yes/no confirmation dialog for deleting an item; the yes button hands off to the
 * hosting activity's own confirm method, chosen by the activity's type.
 */
package com.norrarel.pontecorvoopendata.popup;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;

import com.norrarel.pontecorvoopendata.NewsActivity;
import com.norrarel.pontecorvoopendata.NotificheActivity;
import com.norrarel.pontecorvoopendata.R;

public class PopupElimina extends DialogFragment{
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        OnClickListener positiveClick = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Only NotificheActivity and NewsActivity hosts get a callback; under any other
            	// activity, yes does nothing.
            	if(getActivity() instanceof NotificheActivity){
    				((NotificheActivity)getActivity()).confermaEliminaNotifica();
    			}else if (getActivity() instanceof NewsActivity){
    				((NewsActivity)getActivity()).confermaEliminaNews();
    			}
            }
        };
        
        OnClickListener negativeClick = new OnClickListener() {
            @Override
        	public void onClick(DialogInterface dialog, int which) {
        		// No just closes the dialog without telling the activity.
        		dismiss();
            }
        };
        
        // The builder uses getActivity(), so the fragment must be attached to an activity when the
        // dialog is created.
        Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(R.string.popupeliminatitolo);
        b.setMessage(R.string.popupeliminamessaggio);
        b.setNegativeButton(R.string.no, negativeClick);
        b.setPositiveButton(R.string.si, positiveClick);
 
        return b.create();
    }
}
