/*
 * Lets the user change a camera's password. onCreate builds an OK/Cancel title bar and finds the
 * MyCamera and the DeviceInfo in LiveViewActivity's shared lists whose UUID and UID both match the
 * intent extras. OK runs quit(), which checks the three fields in a fixed order and stops at the
 * first failed rule, showing a Custom_Ok_Dialog and leaving the screen open. When every rule
 * passes, it sends a set-password request to the matched camera and finishes with RESULT_OK and
 * the new password. Cancel finishes with RESULT_CANCELED. The activity does not change
 * mDevice.View_Password itself.
 */
package com.tutk.IOTC.P2PCam264.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.naveco.dvr.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.P2PCam264.DELUX.LiveViewActivity;
import com.tutk.IOTC.P2PCam264.object.DeviceInfo;
import com.tutk.IOTC.P2PCam264.object.MyCamera;
import com.tutk.IOTC.dialog.Custom_Ok_Dialog;

public class SecurityPasswordActivity extends Activity
{
    private EditText etOld;
    private EditText etNew;
    private EditText etConfirm;
    /**
     * Stays null when no DeviceInfo matches the extras; quit then rejects every attempt with the
     * wrong-old-password message.
     */
    private DeviceInfo mDevice;
    /**
     * Stays null when no camera matches; quit can then still finish with RESULT_OK, but nothing is
     * sent.
     */
    private MyCamera mCamera;
	/**
	 * All validation and the result are handled in quit().
	 */
	private View.OnClickListener clickOK = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			quit();
		}
	};

	private View.OnClickListener clickCancel = new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			// Ends with no result intent, so anything typed is discarded.
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	
    /**
     * The order of the checks decides which message the user sees. For example, new "abc12" with
     * confirm "xyz98" gets the length message, not the mismatch message, because the length check
     * runs first.
     */
    private void quit()
	{
		String oldPassword, newPassword, confirmPassword;
		
		oldPassword = etOld.getText().toString();
        newPassword = etNew.getText().toString();
        confirmPassword = etConfirm.getText().toString();
		
		// Only the old field is tested for empty here. An empty new or confirm field falls through
		// to the length check, which rejects anything under 6 characters.
		if( oldPassword.length() == 0) 
		{
		    Custom_Ok_Dialog okDialog = new Custom_Ok_Dialog(this, getText(R.string.tips_all_field_can_not_empty).toString() , getText(R.string.ok).toString());
	        okDialog.setCanceledOnTouchOutside(false);
            Window window = okDialog.getWindow();
            window.setWindowAnimations(R.style.setting_dailog_animstyle);
            okDialog.show();
            
			return ;
		}
		// The comparison ignores case, so "ABC123" is accepted for a stored "abc123". The later
		// same-as-old check ignores case too.
		if(mDevice == null || oldPassword.equalsIgnoreCase(mDevice.View_Password) == false) 
		{
		    Custom_Ok_Dialog okDialog = new Custom_Ok_Dialog(this, getText(R.string.tips_old_password_is_wrong).toString() , getText(R.string.ok).toString());
		    okDialog.setCanceledOnTouchOutside(false);
            Window window = okDialog.getWindow();
            window.setWindowAnimations(R.style.setting_dailog_animstyle);
            okDialog.show();
            
			return ;
		}
		// Both new fields must be 6 to 20 characters inclusive; 6 and 20 pass, 5 and 21 fail.
		if(newPassword.length()<6 || confirmPassword.length()<6)
		{
			 Custom_Ok_Dialog okDialog = new Custom_Ok_Dialog(this, getString(R.string.txt_dialog_length), getText(R.string.ok).toString());
			 okDialog.setCanceledOnTouchOutside(false);
            Window window = okDialog.getWindow();
            window.setWindowAnimations(R.style.setting_dailog_animstyle);
            okDialog.show();
			return ;
			
		}
		if(newPassword.length()>20 || confirmPassword.length()>20)
		{
			
			 Custom_Ok_Dialog okDialog = new Custom_Ok_Dialog(this, getString(R.string.txt_dialog_length_up20), getText(R.string.ok).toString());
			 okDialog.setCanceledOnTouchOutside(false);
	            Window window = okDialog.getWindow();
	            window.setWindowAnimations(R.style.setting_dailog_animstyle);
	            okDialog.show();
			return ;
		}
		// Unlike the old-password checks, this comparison is case-sensitive, so "Abc123" against
		// "abc123" is rejected here.
		if(newPassword.equals(confirmPassword) == false) 
		{
		    Custom_Ok_Dialog okDialog = new Custom_Ok_Dialog(this, getText(R.string.tips_new_passwords_do_not_match).toString() , getText(R.string.ok).toString());
		    okDialog.setCanceledOnTouchOutside(false);
            Window window = okDialog.getWindow();
            window.setWindowAnimations(R.style.setting_dailog_animstyle);
            okDialog.show();
            
			return ;
		}
		if(oldPassword.equalsIgnoreCase(newPassword) == true) 
		{
		    Custom_Ok_Dialog okDialog = new Custom_Ok_Dialog(this, getText(R.string.tips_old_password_is_sametonewpwd).toString(), getText(R.string.ok).toString());
		    okDialog.setCanceledOnTouchOutside(false);
            Window window = okDialog.getWindow();
            window.setWindowAnimations(R.style.setting_dailog_animstyle);
            okDialog.show();
		    
			return ;
		}
		
		//过滤特殊字符
		String regEx = "[a-zA-Z0-9]+";

		// String.matches must match the whole string, so "abc_123" or "abc 123" fails, while
		// "abc123" passes.
		boolean isOK = newPassword.matches(regEx);
		if( !isOK){
		    Custom_Ok_Dialog okDialog = new Custom_Ok_Dialog(this,  getString(R.string.txt_dialog_rules), getText(R.string.ok).toString());
		    okDialog.setCanceledOnTouchOutside(false);
            Window window = okDialog.getWindow();
            window.setWindowAnimations(R.style.setting_dailog_animstyle);
            okDialog.show();
	        return;
		}
		
		// channel 0, IO control type 818: set password request
		if(mCamera != null)
			mCamera.sendIOCtrl(0, 818, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldPassword, newPassword));
		// setResult runs before finish so the caller receives the new password under the "new"
		// extra.
		Intent intent = new Intent();
        intent.putExtra("new", newPassword);
        setResult(RESULT_OK, intent);
    	finish();
		return;
		
	}
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title-bar buttons come from the custom action-bar view set just below, so they can
        // be looked up before setContentView.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.tutk_titlebar);
        TextView tv = (TextView) findViewById(R.id.bar_text);
        tv.setText(getText(R.string.txtSecuritySetting));
        tv.setTextColor(getResources().getColor(R.color.app_title));
        Button btn_ok = (Button)findViewById(R.id.bar_right_btn);
        Button btn_cancel = (Button) findViewById(R.id.bar_left_btn);
        btn_ok.setText(getString(R.string.ok));
        btn_ok.setVisibility(View.VISIBLE);
        btn_cancel.setText(getString(R.string.cancel));
        btn_cancel.setVisibility(View.VISIBLE);

        
        btn_ok.setOnClickListener(clickOK);
        btn_cancel.setOnClickListener(clickCancel);
        
        setContentView(R.layout.security_pwd);
        
        // These fields are read only by quit(), after the layout is set.
        etOld = (EditText) findViewById(R.id.edtOldPwd);
        etNew = (EditText) findViewById(R.id.edtNewPwd);
        etConfirm = (EditText) findViewById(R.id.edtConfirmPwd);
     
        Intent intent = getIntent();
        String strUUID = intent.getStringExtra("dev_uuid");
        String strUID = intent.getStringExtra("dev_uid");
    	// A camera counts as a match only when both UUID and UID are equal, ignoring case. The
    	// loop stops at the first match.
    	for(MyCamera camera : LiveViewActivity.CameraList){
    		if(strUUID.equalsIgnoreCase(camera.getUUID()) == true
					&& strUID.equalsIgnoreCase(camera.getUID())== true){
    			mCamera = camera;
    			break;
    		}
    	}
    	for(DeviceInfo device : LiveViewActivity.DeviceList){
			if(strUUID.equalsIgnoreCase(device.UUID) == true && strUID.equalsIgnoreCase(device.UID) == true){
				mDevice = device;
				break;
			}
		}
    	
    }

}
