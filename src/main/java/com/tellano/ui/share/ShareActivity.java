/*
 * Shows an editable preview of the pending share request kept in
 * ShareManager.ShareRequest.Holder.sRequest, then hands it to the third-party platform named by
 * the "platform_name" intent extra. The screen orientation follows the one reported by
 * TellanoController. Activity results and start and stop calls are forwarded to TellanoPlatform.
 * Leaving with the back key dispatches a ShareEvent with code 4. The share button passes the
 * request on without dispatching any event from this page.
 */
package com.tellano.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.event.ShareEvent;
import com.tellano.manager.ShareManager;
import com.tellano.utils.ResourcesUtil;

public class ShareActivity extends Activity {


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded before super, so the platform layer sees the results of activities started
		// while this page is in front.
		TellanoPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Only the back key dispatches an event from this page; the share button path leaves
		// result reporting to the platform's requestShare.
		TellanoController.getInstance().getEventManager()
		.dispatchEvent(new ShareEvent(4,null));
		ShareActivity.this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Any orientation other than landscape or portrait leaves the requested orientation
		// unchanged.
		if(TellanoController.getInstance().getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else if(TellanoController.getInstance().getScreenOrientation()==Configuration.ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(ResourcesUtil.getLayoutId(this, "tellano_origin_share_view"));
		Intent intent = getIntent();
		// Take the pending request; the shared holder is cleared when the page finishes, so a page
		// recreated after a configuration change finds it again
		final ShareManager.ShareRequest request = ShareManager.ShareRequest.Holder.sRequest;
		final String platformName = intent.getStringExtra("platform_name");
		final  EditText shareMessage = (EditText) findViewById(ResourcesUtil.getId(this, "tellano_share_edittext"));
		// The message is shown in an editable field, while app name, description and caption are
		// read-only text.
		shareMessage.setText(request.getMessage());
		TextView shareAppName = (TextView) findViewById(ResourcesUtil.getId(this, "tellano_share_appname"));
		shareAppName.setText(request.getAppName());
		TextView shareDescription = (TextView) findViewById(ResourcesUtil.getId(this, "tellano_share_description"));
		shareDescription.setText(request.getDescription());
		TextView shareCaption = (TextView) findViewById(ResourcesUtil.getId(this, "tellano_share_caption"));
		shareCaption.setText(request.getCaption());
		View shareBtn = findViewById(ResourcesUtil.getId(this, "tellano_share_sharebtn"));
		shareBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The edited text is written back into the shared request object itself before it
				// is handed on.
				request.setMessage(shareMessage.getText().toString());
				// Looks up the platform by the name taken from the intent and passes the whole
				// request to it, then closes the page.
				TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName(platformName).requestShare(request);
				ShareActivity.this.finish();
			}
		});

		if(request.getPictureSource()!=null){
		ImageView shareImg = (ImageView) findViewById(ResourcesUtil.getId(this, "tellano_share_image"));
		shareImg.setImageBitmap(request.getPictureSource());
		}else{
			// GONE removes the image view from the layout when the request has no picture.
			findViewById(ResourcesUtil.getId(this, "tellano_share_image")).setVisibility(View.GONE);
		}

	}

	@Override
	protected void onStart() {
		// The platform is told about start and stop before the framework's own handling runs.
		TellanoPlatform.getInstance().onActivityStart();
		super.onStart();
	}

	@Override
	protected void onStop() {
		TellanoPlatform.getInstance().onActivityStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// onDestroy also runs when the system recreates the page; isFinishing is false then, which
		// keeps the request.
		if (isFinishing()) {
			ShareManager.ShareRequest.Holder.sRequest = null;
		}
		super.onDestroy();
	}

}
