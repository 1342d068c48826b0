/*
 * Challenge screen that asks the stored secret question and holds the foreground until the right
 * answer is entered. The question comes from Common.secretQuestions at the stored question number,
 * and the typed text is compared, ignoring case, with the stored secret answer. A correct answer
 * turns off the focus pinning and finishes the screen, opening TargetsActivity first when the
 * target is this app's own package. onActivityResult takes a camera result, emails the picture to
 * the recipient list when a connection exists, and finishes in every case.
 */
package galvorix.lockscreenapp.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import galvorix.lockscreenapp.Common;
import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.Prefs;
import galvorix.lockscreenapp.R;
import galvorix.lockscreenapp.manager.EmailManager;
import galvorix.lockscreenapp.service.EventListenerService;

import java.io.File;

public class SecretQuestionActivity extends SecuredActivity {

    private final static String TAG = SecretQuestionActivity.class.getSimpleName()+" "+ EventListenerService.class.getSimpleName();

    private TextView mTvQuestion;
    private EditText mEtAnswear;
    private Button mBtnEnter;
    private FragmentActivity mContext;
    private String mTargetName;
    private String mAnswer = "";
    /**
     * While true, losing window focus pulls this task back to the front; a correct answer clears
     * it so finishing is not countered.
     */
    private boolean mCloseSystemDialogEnabled = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On focus loss, brings this task to the front and broadcasts CLOSE_SYSTEM_DIALOGS to
        // dismiss whatever took focus.
        if(!hasFocus&&mCloseSystemDialogEnabled){
            ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            am.moveTaskToFront(this.getTaskId(), 1);
            sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        }
    }

    @Override
    public void onBackPressed(){ }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(R.layout.secret_question_activity);

        Intent intent = this.getIntent();
        if(intent!=null) {
            // The target's package name is read only when the launching intent carries it.
            if (intent.getExtras().containsKey(EventListenerService.TARGET_NAME)) {
                this.mTargetName = intent.getExtras().getString(EventListenerService.TARGET_NAME);
            }
            Log.d(TAG, "TargetName:" + this.mTargetName);
        }

        mTvQuestion = (TextView)findViewById(R.id.tv_question);
        mEtAnswear = (EditText)findViewById(R.id.et_answer);
        mBtnEnter = (Button)findViewById(R.id.btn_enter);
        mBtnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        mAnswer = mEtAnswear.getText().toString();
                Log.d(TAG,"Checking secret answer");
                // Case-insensitive, so "Paris" matches a stored "paris".
                if(Prefs.getSecretAnswer(SecretQuestionActivity.this).equalsIgnoreCase(mAnswer))
                {
                    Log.d(TAG,"Password matches!!!");
                    mCloseSystemDialogEnabled = false;

                    // Unlocking this app itself opens its target list; for any other target the
                    // screen just closes.
                    if(mTargetName.equalsIgnoreCase(mContext.getPackageName())) {
                        final Intent intent = new Intent(mContext, TargetsActivity.class);
                        startActivity(intent);
                    }
                    finish();

                } else {
                    if(Prefs.getUseCameraFlag(mContext)) {
                        Log.d(TAG, "onFailUnlock: Kill process with photo");

                    } else {
                        Log.d(TAG, "onFailUnlock: Kill process without photo to e-mail");
                        finish();
                    }
                }
            }
        });
        // The stored question number indexes Common.secretQuestions for the text shown.
        mTvQuestion.setText(Common.secretQuestions.get(Prefs.getSecretQuestionNumber(this)));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.d(TAG,"onActivityResult: resultCode:"+resultCode+" requestCode:"+requestCode);
        if (resultCode== Activity.RESULT_OK){
            Log.d(TAG,"onActivityResult: OK");
            switch (requestCode) {
                // Request code 1 carries the camera result, whose data URI points at the picture.
                case 1: {
                    if (data != null) {
                        Log.d(TAG,"onActivityResult: code = camera. Uri:"+data.getData().toString());
                        Uri picture = data.getData();
                        // Sending is attempted only with an internet connection; otherwise the
                        // picture is not sent.
                        if(LockScreenApp.getApp().hasInternetConnection()) {
                            String recepients = LockScreenApp.getApp().getReceipientList();
                            Log.d(TAG,"recepients:"+recepients);
                            EmailManager.sendPhotoToServer(recepients,new File(picture.getPath()));
                        }
                    }
                }
                break;
            }
        }else Log.d(TAG,"onActivityResult: IS NOT OK");
        // Finishes whether or not the result was OK.
        finish();
    }


    @Override
    public void onResume(){
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onPause(){
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }
}
