/*
 * Splash screen that registers for push notifications, then fetches start-up data through a chain
 * of AsyncTasks. Each task starts the next one from its onPostExecute on the main thread, and
 * saves the server's response string in its own SharedPreferences file. On first launch the chain
 * is circles, sorts, hot circles, then hot brands; later launches start at hot circles. Every path
 * ends by finishing this activity, normally after opening MainTabActivity. The isFirstIn flag is
 * cleared only when HotBrandTask completes, so a run that stops earlier repeats the full chain
 * next time.
 */
package zju.cst.nnkou.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.http.HttpAPI;
import zju.cst.nnkou.http.HttpHelper;

public class WelcomeActivity extends BaseActivity{

    /**
     * Read once in onCreate and checked again by HotBrandTask to decide whether to clear the
     * stored flag.
     */
    boolean isFirstIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        // Use the user id as push alias
        if (getShareData() != null) {
            JPushInterface.setAliasAndTags(this, getShareData().getUid()+"", null);
        }
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.statusBarDrawable = R.drawable.nnkou2;
        JPushInterface.setDefaultPushNotificationBuilder(builder);

        // Mode 0 is the same value as MODE_PRIVATE, so the tasks' later write with MODE_PRIVATE
        // targets this same preferences file.
        SharedPreferences preferences = getSharedPreferences("isFirstIn", 0);
		/*
			初次获取热门商圈和排行分类信息
		 */
        isFirstIn = preferences.getBoolean("isFirstIn", true);
        // The default of true treats a missing key as a first launch.
        if(isFirstIn){
            new GetCirclesTask().execute();
        }else {
            new HotCircleTask().execute();
        }
    }

    /**
     * These overrides are empty because the layout is set directly with setContentView and no
     * views need wiring.
     */
    @Override
    public void populateUI() {
    }

    @Override
    public void bindUI() {
    }

    @Override
    public void bindListener() {
    }

    class GetCirclesTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, Object> map=new HashMap<String, Object>();
            map.put("method", HttpAPI.GETCIRCLES_METHOD);
            // A null return is treated as a network failure by onPostExecute.
            return HttpHelper.getInstance().HttpPost(HttpAPI.HTTP_APIV2,map);
        }

        @Override
        protected void onPostExecute(String result) {
			// The literal "null" is the default that marks no hot-circle data saved by an earlier
			// run.
			String str = getSharedPreferences("hotCircle", MODE_PRIVATE).getString("hotCircle","null");
            if(result!=null){
                getSharedPreferences("circles", MODE_PRIVATE).edit().putString("circles", result).commit();
                System.out.println(result);
                new GetSortsTask().execute();
            }else{
				// On failure, the main screen opens only if hot-circle data exists from before;
				// the activity finishes in both cases and isFirstIn stays true.
				if(!str.equals("null")){
					startActivity(new Intent(WelcomeActivity.this, MainTabActivity.class));
				}
				finish();
                showNetworkError();
            };
        };
    }

    class GetSortsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, Object> map=new HashMap<String, Object>();
            map.put("method", HttpAPI.GETSORTS_METHOD);
            return HttpHelper.getInstance().HttpPost(HttpAPI.HTTP_APIV2,map);
        }

        @Override
        protected void onPostExecute(String result) {
            // A failure here still opens the main screen but skips the hot circle and hot brand
            // fetches, and leaves isFirstIn true.
            if(result==null){
                showNetworkError();
                startActivity(new Intent(WelcomeActivity.this, MainTabActivity.class));
                finish();
            }else{
                getSharedPreferences("sorts", MODE_PRIVATE).edit().putString("sorts",result).commit();
                System.out.println(result);
                new HotCircleTask().execute();
            }
        };
    }

    class HotCircleTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
			try {
				// Holds the splash screen for one second before the request; if interrupted, the
				// task simply continues to the request.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			HashMap<String, Object> map=new HashMap<String, Object>();
            map.put("method", HttpAPI.HOTCIRCLE_METHOD);
            return HttpHelper.getInstance().HttpPost(HttpAPI.HTTP_APIV2,map);
        }

        @Override
        protected void onPostExecute(String result) {
            // On failure the chain stops here, so hot brands are not fetched and isFirstIn is not
            // cleared.
            if(result==null){
                showNetworkError();
                startActivity(new Intent(WelcomeActivity.this, MainTabActivity.class));
                finish();
            }else{
                getSharedPreferences("hotCircle", MODE_PRIVATE).edit().putString("hotCircle", result).commit();
                System.out.println(result);
                new HotBrandTask().execute();
            };
        };
    }

    class HotBrandTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
            HashMap<String, Object> map=new HashMap<String, Object>();
            map.put("method", HttpAPI.HOTBRAND_METHOD);
            return HttpHelper.getInstance().HttpPost(HttpAPI.HTTP_APIV2,map);
		}
		
		@Override  
	    protected void onPostExecute(String result) {
			// Whether this request succeeds or fails, the code below opens the main screen; a
			// failure just leaves any earlier hotBrand value in place.
			if(result==null){
				showNetworkError();
			}else{
				getSharedPreferences("hotBrand", MODE_PRIVATE).edit().putString("hotBrand", result).commit();
				System.out.println(result);
			};
        	startActivity(new Intent(WelcomeActivity.this, MainTabActivity.class));
			// This is the only place the first-launch flag is cleared, so every earlier step must
			// have succeeded to reach it.
			if(isFirstIn){
				getSharedPreferences("isFirstIn", MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
			}
            finish();
	    };		
	}
}
