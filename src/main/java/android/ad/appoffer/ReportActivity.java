/*
 * Shows a problem-report form, lets the user pick one of three reasons and type a note, then sends
 * both in the background. The layout and views are looked up by resource name at runtime.
 * setupViews tags each radio button with its numeric reason and builds its two-line label through
 * buildeString. On submit, onClick reads the checked button's tag, and getMessage packs app,
 * device, ad and subscriber details plus the typed text into one JSON string. SubmitTask sends the
 * reason and the JSON as query parameters and reports the outcome by toast, because the activity
 * finishes as soon as the task starts.
 */
package android.ad.appoffer;

import android.ad.Tools;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.ScaleXSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportActivity extends Activity implements View.OnClickListener{
	
	TextView bookName,fileName;
	RadioGroup radioGroup;
	Button submit,cancel;
	EditText editText;
	
	/** 
	 * 0——安装后无积分 
	 * 1——无法下载 
	 * 2——其他
	 */
	int errorId=0;
    /**
     * The layout is resolved by name, so the running package must contain a layout called
     * android_ad_report_layout (getIdentifier returns 0 if it does not). setupViews must run after
     * setContentView, or findViewById finds nothing.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int resID = this.getResources().getIdentifier("android_ad_report_layout", "layout", this.getPackageName());
		this.setContentView(resID);
		setupViews();
	}

	/**
	 * Every view id is resolved by name in the running package. The tags 0, 1 and 2 set here are
	 * what onClick later reads as the error type, matching the errorId codes above, so retagging
	 * or reordering the buttons changes the type the server receives.
	 */
	private void setupViews() {
		int resID = this.getResources().getIdentifier("submit", "id", this.getPackageName());
		submit = ((Button)findViewById(resID));
		submit.setOnClickListener(this);
		
		resID = this.getResources().getIdentifier("cancel", "id", this.getPackageName());
		this.cancel = ((Button)findViewById(resID));
		cancel.setOnClickListener(this);
		
		resID = this.getResources().getIdentifier("msg", "id", this.getPackageName());
		this.editText = ((EditText)this.findViewById(resID));
		
		resID = this.getResources().getIdentifier("reason", "id", this.getPackageName());
		this.radioGroup = ((RadioGroup)findViewById(resID));
		resID = this.getResources().getIdentifier("radio0", "id", this.getPackageName());
		RadioButton temp = ((RadioButton)findViewById(resID));
		temp.setTag(0);
		temp.setText(buildeString("安装后无积分", "遇到软件下载安装后无积分的错误"));
		resID = this.getResources().getIdentifier("radio1", "id", this.getPackageName());
		temp = ((RadioButton)findViewById(resID));
		temp.setTag(1);
		temp.setText(buildeString("无法下载", "遇到软件无法完整下载的问题"));
		resID = this.getResources().getIdentifier("radio2", "id", this.getPackageName());
		temp = ((RadioButton)findViewById(resID));
		temp.setTag(2);
		temp.setText(buildeString("其他", "遇到软件下载安装后无积分的错误"));
	}

	/**
	 * Builds a two-line label: the first string in the normal style, a newline, then the second
	 * string in a smaller grey style. start is taken after the newline is appended, so for "其他"
	 * (length 2) the styled range begins at index 3 and runs to the end, leaving the heading and
	 * the line break untouched.
	 */
	private SpannableStringBuilder buildeString(String bigString, String smailString) {
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(bigString);
		spannableStringBuilder.append("\n");
		int start = spannableStringBuilder.length();
		spannableStringBuilder.append(smailString);
		int end = spannableStringBuilder.length();
		// The 14sp size is converted to pixels with the current display metrics and set for both
		// measuring and drawing, so the second line is laid out at the same size it is drawn.
		spannableStringBuilder.setSpan(new ScaleXSpan(0.8f) {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources()
                        .getDisplayMetrics()));
            }
            @Override
            public void updateMeasureState(TextPaint ds) {
                ds.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources()
                        .getDisplayMetrics()));
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(89, 89, 89)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableStringBuilder;
	}
    /**
     * The two buttons are told apart by id. On submit, the checked button is found through the
     * group's checked id and its Integer tag becomes errorId. The JSON is built here on the UI
     * thread, before the task starts, because it reads the EditText. finish() then closes the form
     * without waiting for the network.
     */
    @Override
	public void onClick(View v) {
		if(v.getId() == submit.getId()){
			RadioButton temp = (RadioButton)this.findViewById(radioGroup.getCheckedRadioButtonId());
			this.errorId = (Integer)temp.getTag();
			new SubmitTask(errorId, this.getMessage()).execute();
			finish();
		}else if(v.getId() == cancel.getId()){
			finish();
		}
	}
    /**
     * Reads versionName of the running package, or returns an empty string if the package lookup
     * throws.
     */
    private String getVersion() {
		String version;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(ReportActivity.this.getPackageName(), 0 );
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "";
		}
		return version;
	}
    /**
     * Returns the subscriber id from TelephonyManager, or "00000" when it reports null, so the
     * "imsi" field always holds a string.
     */
    private static String getSimOperator(Context context){
		TelephonyManager tm = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
		String imsi = tm.getSubscriberId();
		
		if(imsi == null){
			imsi = "00000";
		}
		
		return imsi;
	}
    /**
     * If any put throws JSONException, the exception is printed and the fields added before it are
     * still returned, so a partial object can be sent. "device" joins the model and device names
     * with no separator.
     */
    public String getMessage(){
    	JSONObject jsonObject = new JSONObject();
    	try {
    		jsonObject.put("appVersion", this.getVersion());
    		jsonObject.put("sdk", Build.VERSION.SDK);
    		jsonObject.put("os", Build.VERSION.RELEASE);
    		jsonObject.put("device", Build.MODEL+Build.DEVICE);
    		jsonObject.put("SDKVer", "2.1_R");
    		jsonObject.put("appId", Tools.getAPP_ID(this));
    		jsonObject.put("adsId", Tools.getADS_ID(this));
    		jsonObject.put("wifi", Tools.isWifiEnabled(this));
    		jsonObject.put("imsi", getSimOperator(this));
			jsonObject.put("message", this.editText.getText());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return jsonObject.toString();
    }
    
    /**
     * Holds its own copies of the reason and the JSON, so the background work touches no views of
     * the activity.
     */
    class SubmitTask extends AsyncTask<Void, Void, Boolean>{
    	String message;
    	int errorId;
		public SubmitTask(int errorId,String message){
			this.errorId = errorId;
			this.message = message;
		}
		/**
		 * The reason code becomes its decimal string, for example errorId 1 gives type=1. The JSON
		 * is URL-encoded with the single-argument URLEncoder.encode, which uses the platform
		 * default charset. The request goes through the application context, and success means
		 * only that a non-null entity came back.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			String errorId = ""+this.errorId;
			String message = URLEncoder.encode(this.message);
			String url = "http://report.example/json/push_report_error.jsp" +"?type="+errorId+"&message="+message;
			HttpEntity httpEntity=Tools.connectToURL(ReportActivity.this.getApplicationContext(),url);
			
			if(httpEntity!=null){
				return true;
			}else{
				return false;
			}
		}
			
    	/**
    	 * Runs on the UI thread and shows the thanks toast on true and the retry toast on false.
    	 */
    	@Override
    	protected void onPostExecute(Boolean result) {
    		super.onPostExecute(result);
    		if(result){
    			Toast.makeText(ReportActivity.this, "感谢您的反馈,我们会尽快处理.", Toast.LENGTH_SHORT).show();
    		}else{
    			Toast.makeText(ReportActivity.this, "提交反馈失败，请稍后重试。", Toast.LENGTH_SHORT).show();
    		}
    	}
	}
}
