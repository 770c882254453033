/*
 * Runs a camera QR scanner on the zxing camera and decoding classes, then checks the scanned code
 * with the server. onCreate sets up CameraManager and the moving scan line. onResume opens the
 * camera at once if the preview surface exists, or waits for surfaceCreated, and prepares the
 * beep; onPause stops the handler and closes the driver. handleDecode Base64-decodes the text and
 * splits it on '#'. Four fields go to IsMyYHQ and then ScanResultActivity; anything else goes to
 * GetDetailTask and then VerifyYzm. After a failed check, a restart_preview message is sent to the
 * handler 2000 ms later so scanning resumes.
 */
package zju.cst.nnkou.mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zxing.camera.CameraManager;
import com.zxing.decoding.CaptureActivityHandler;
import com.zxing.decoding.InactivityTimer;
import com.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.QRResult;
import zju.cst.nnkou.bean.VerifyDetail;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.widget.DialogFactory;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed, so that onResume knows whether it can
	 * open the camera directly.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;
	/**
	 * Holds the decoded text so GetDetailTask's onPostExecute can forward it as "code" after the
	 * request returns.
	 */
	private String resultString;

	/**
	 * Holds the four '#'-separated fields; IsMyYHQ sends only the first but reads all four again
	 * when it succeeds.
	 */
	private String[] yhqQR;

	private Dialog mDialog;
	private TranslateAnimation animation;
	
	private TextView mTitleTxt;
	private RelativeLayout left_relative, right_relative;
	private ImageView qrScanLine;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		mTitleTxt = (TextView) findViewById(R.id.title);
		left_relative = (RelativeLayout) findViewById(R.id.left_relative);
		right_relative = (RelativeLayout) findViewById(R.id.right_relative);
		qrScanLine = (ImageView) findViewById(R.id.qrscanline);
		// Moves the scan line from a y offset of -165 to +165 pixels over 5000 ms, repeated 1000
		// times.
		animation = new TranslateAnimation(0.0f, 0.0f, -165.0f, 165.0f);      
	    animation.setDuration(5000);            
	    animation.setRepeatCount(1000);  
		qrScanLine.startAnimation(animation);
		qrScanLine.setVisibility(View.VISIBLE);
		
		left_relative.setVisibility(View.INVISIBLE);
		right_relative.setVisibility(View.INVISIBLE);
		mTitleTxt.setText("扫一扫");
		
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The animation is restarted here because IsMyYHQ clears it while a check runs.
		qrScanLine.startAnimation(animation);
		// Removes dialog 1 left open by a successful IsMyYHQ check when the user comes back from
		// ScanResultActivity.
		removeDialog(1);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause, the camera is opened now; otherwise the callback is
		// registered and surfaceCreated will open it.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn the beep off, but vibration is still enabled below.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is nulled so that initCamera builds a fresh one on the next resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	/**
	 * Receives the decoded barcode text, signals the scan, and picks which server check to run
	 * from the text's shape.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		resultString = rawResult.getText();
		System.out.println(resultString);
		
		 try { 
            // If decoding throws, a toast is shown and resultString keeps the raw scanned text,
            // which is still checked below.
            resultString = new String(Base64.decode(resultString, Base64.DEFAULT));
            Log.i("wwp",resultString);
		 } catch (Exception e) {
			 Toast.makeText(this, "您扫描的二维码不是禾米优惠券", Toast.LENGTH_SHORT).show();
		 }		
		System.out.println(resultString);
		
		
		if (resultString.equals("")) {
			Toast.makeText(this, "扫描失败", Toast.LENGTH_SHORT).show();
		} else {
			// For example "a#b#c#d" yields four fields and calls IsMyYHQ with "a" and the uid,
			// while "a#b" yields two and sends the whole string to GetDetailTask.
			yhqQR = resultString.split("#");
			if (yhqQR.length != 4) {
				mDialog = DialogFactory.creatRequestDialog(this, "正在验证...");
				mDialog.show();
				new GetDetailTask().execute(getShareData().getUid(), resultString);
			} else 
			{

			Log.i("wwp",yhqQR[0] + "!!" + getShareData().getUid());
			// The uid is concatenated with "" because IsMyYHQ takes only String parameters.
			new IsMyYHQ().execute(yhqQR[0], getShareData().getUid() + "");
			
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked: RESULT_OK from ScanResultActivity closes the scanner,
		// and any other code leaves it open.
		switch (resultCode) {
		case RESULT_OK:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * If opening the driver throws, the method returns without a handler, so nothing is decoded
	 * until a later resume succeeds.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The camera is opened only on the first creation of the surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Returns null between onPause and the next successful initCamera.
	 */
	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * The player is built once and reused; if the raw resource fails to load, it stays null and
	 * playBeepSoundAndVibrate skips the sound.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * Rewinds the beep after each play so the next start plays it from the beginning.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Log.v("back", "1");
		}
		return false;
	}

	/**
	 * Takes the uid and the full decoded string, in that order.
	 */
	class GetDetailTask extends AsyncTask<Object, Void, VerifyDetail> {
		@Override
		protected VerifyDetail doInBackground(Object... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.u.detailByCode");
			map.put("uid", params[0]);
			map.put("code", params[1]);
			return HttpHelper.getInstance().doHttpPost("http://mapi.shop.example/android", map, VerifyDetail.class);
		}

		@Override
		protected void onPostExecute(VerifyDetail vb) {
			super.onPostExecute(vb);
			if (vb != null) {
				// Code 1000 opens VerifyYzm with the ticket details and the scanned code, 1001
				// shows the server's message, and 1002 shows a fixed parameter message; the dialog
				// is dismissed on every path.
				if (1000 == vb.getError()) {
					Intent intent = new Intent(CaptureActivity.this, VerifyYzm.class);
					Bundle b = new Bundle();
					b.putString("storeTitle", vb.getStoreTitle());
					b.putString("eticketTitle", vb.getEticketTitle());
					b.putString("price", vb.getPrice());
					b.putString("money", vb.getMoney());
					b.putInt("num", vb.getNum());
					b.putString("code", resultString);
					intent.putExtras(b);
					startActivity(intent);
					showMessage("操作成功");
					if (mDialog != null) {
						mDialog.dismiss();
					}
				} else if (vb.getError() == 1001) {
					showMessage(vb.getErrorContent());
					if (mDialog != null) {
						mDialog.dismiss();
					}
				} else if (vb.getError() == 1002) {
					showMessage("参数不正确");
				}
				if (mDialog != null) {
					mDialog.dismiss();
				}
			} else {
				showNetworkError();
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
			// Only a failed or missing result restarts the preview, after 2000 ms; on success
			// VerifyYzm takes over instead.
			if ((vb == null || 1000 != vb.getError()) && handler != null) {
				handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000L);
			}
		}
	}

	class IsMyYHQ extends AsyncTask<String, Void, QRResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			qrScanLine.clearAnimation();
			Log.i("wwp","!!!!!!!!!!!!!");
			showDialog(1);
			
		}

		@Override
		protected QRResult doInBackground(String... strings) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.qr.ismyyhq");
			map.put("yhqid", strings[0]);
			map.put("scannerid", strings[1]);

			return HttpHelper.getInstance().doHttpPost("http://mapi.shop.example/android", map, QRResult.class);
		}

		@Override
		protected void onPostExecute(QRResult result) {
			super.onPostExecute(result);
			if (result != null) {
				// On success dialog 1 is left open and the animation stays stopped; onResume
				// restores both when the user returns.
				if (1000 == result.getError()) {
					Intent i = new Intent(CaptureActivity.this, ScanResultActivity.class);
					Bundle b = new Bundle();
					b.putString("yhqid", yhqQR[0]);
					b.putString("storeid", yhqQR[1]);
					b.putString("userid", yhqQR[2]);
					b.putString("yhqdetail", yhqQR[3]);
					i.putExtras(b);
					startActivityForResult(i, 1);
				} else if (1001 == result.getError()) {
					// The 1001 code gets its own fixed toast, then scanning restarts after 2000 ms
					// just as for other failures.
					qrScanLine.startAnimation(animation);
					removeDialog(1);
					Toast.makeText(CaptureActivity.this, "您只能扫本店的优惠券", Toast.LENGTH_SHORT).show();
					if (handler != null) {
						handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000L);
					}
				} else {
					qrScanLine.startAnimation(animation);
					removeDialog(1);
					showServerError();
					if (handler != null) {
						handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000L);
					}
				}
			} else {
				qrScanLine.startAnimation(animation);
				removeDialog(1);
				Log.i("wwp","result null!!");
				showNetworkError();
				if (handler != null) {
					handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000L);
				}
			}
		}
	}
}
