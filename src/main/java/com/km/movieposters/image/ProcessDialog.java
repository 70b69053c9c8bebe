/*
 * Shows a full-screen, translucent, untitled, non-cancelable dialog with an animated image as soon
 * as it is constructed, plus optional message text. dismiss stops the animation and closes the
 * dialog.
 */
package com.km.movieposters.image;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.movieposters.R;

public class ProcessDialog {

    private Dialog dialog;
    private Activity activity;
    AnimationDrawable animation;

    public ProcessDialog(Activity activity){
        this.activity = activity;
        show();
    }

    private void show() {
        dialog = new Dialog(activity, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.process_dialog, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        ImageView img = (ImageView) dialog.findViewById(R.id.imageViewProcess);
        // The image view's drawable must be an AnimationDrawable, or this cast throws. setVisible
        // with restart true starts from the first frame before start is called.
        animation = (AnimationDrawable) img.getDrawable();
        animation.setCallback(img);
        animation.setVisible(true, true);
        animation.start();
        dialog.show();
    }

    public void dismiss(){
        if(animation != null)
            animation.stop();
        if(dialog.isShowing())
            dialog.dismiss();
    }

    public void setMessage(String msg){
        TextView tv = (TextView) dialog.findViewById(R.id.textViewMsg);
        // Visibility is set on every call, so a message can be added after the dialog is already
        // showing.
        tv.setVisibility(View.VISIBLE);
        tv.setText(msg);
    }
}
