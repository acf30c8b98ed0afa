/*
 * Shows a full-screen translucent warning with an animated GIF and a countdown, then starts a game
 * through a supplied launcher or opens the Unity activity. A main-thread handler drives the
 * countdown with message 1 once a second. onStart queues the first tick, and dismiss or onDismiss
 * cancel pending ticks and restore the counter. The dismiss flag is also the visibility state that
 * isShowing reports, and it stops the launch once the user has closed the dialog.
 */
package com.zenverex.bigeyes.ui.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.emulator.IEmulatorLauncher;
import com.zenverex.bigeyes.unity.MojingUnityActivity;

import pl.droidsonroids.gif.GifImageView;

public class GlassWranFragmentDialog extends DialogFragment{
    /**
     * Seconds left. onStart lowers the initial 5 to 4 before the first tick, so the text shows 4,
     * 3, 2, 1 and the launch happens on the tick that finds 0.
     */
    private int number = 5;
    private TextView numberText;
    private boolean dismiss = false;

	private Handler handler = new Handler(Looper.getMainLooper()) {
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	            case 1 :
	                if (number > 0) {
	                    numberText.setText(number + "");
	                    number--;
	                    handler.sendEmptyMessageDelayed(1, 1000);
	                } else {
	                    // A dialog the user has already closed skips the launch but is still
	                    // dismissed.
	                    if (!dismiss) {
                            if(iEmulatorLauncher != null){
                                iEmulatorLauncher.startGame();
                                // Cleared so this launcher is used at most once.
                                iEmulatorLauncher = null;
                            }else {
                                Intent intent = new Intent(getActivity(),MojingUnityActivity.class);
                                getActivity().startActivity(intent);
                            }
	                    }
	                    GlassWranFragmentDialog.this.dismiss();
	                }
	                break;
                default:
                    break;
	        }
	    }
	};

    /**
     * Optional. When it is null, both the countdown and doAction fall back to opening
     * MojingUnityActivity.
     */
    private IEmulatorLauncher iEmulatorLauncher = null;

    public void setiEmulatorLauncher(IEmulatorLauncher iEmulatorLauncher) {
        this.iEmulatorLauncher = iEmulatorLauncher;
    }

    /**
     * Performs the same launch as the end of the countdown, without stopping the timer or closing
     * the dialog.
     */
    public void doAction(){
        if(iEmulatorLauncher != null){
            iEmulatorLauncher.startGame();
            iEmulatorLauncher = null;
        }else {
            Intent intent = new Intent(getActivity(),MojingUnityActivity.class);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancels the pending tick and resets state, so a later show counts down from the start
        // with no launcher unless one is set again.
        handler.removeMessages(1);
        dismiss = true;
        number = 5;
        iEmulatorLauncher = null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        handler.removeMessages(1);
        dismiss = true;
        number = 5;
        iEmulatorLauncher = null;
    }

    public boolean isShowing(){
        return !dismiss;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_glass_warn,null,false);

        RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.gifContent);
        GifImageView gifImageView = new GifImageView(getActivity());
        gifImageView.setImageResource(R.mipmap.entre_vr_gif);
        relativeLayout.addView(gifImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        numberText = (TextView) view.findViewById(R.id.numberText);
        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL,android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        dismiss = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Removes any queued tick first, so restarting the fragment does not run two countdowns at
        // once.
        handler.removeMessages(1);
        // Only a fresh counter is lowered, so a restart partway through continues from the current
        // second.
        if (number == 5) {
            number --;
        }
        handler.sendEmptyMessageDelayed(1, 1000);
    }
}
