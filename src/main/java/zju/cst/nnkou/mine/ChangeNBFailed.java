/*
 * Shows a notice screen titled "提示" for a failed exchange, with two buttons that both close the
 * activity. The layout is set in onCreate, populateUI looks up the buttons and bindUI attaches
 * their handlers, so bindUI depends on populateUI having run first.
 */
package zju.cst.nnkou.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import zju.cst.nnkou.R;
import zju.cst.nnkou.home.BaseActivity;

public class ChangeNBFailed extends BaseActivity{

	private Button bnt_cancel,bnt_sure;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.changenb_failed);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		bnt_cancel = (Button) findViewById(R.id.change_nb_cancel);
		bnt_sure = (Button) findViewById(R.id.change_nb_sure);
	}
	
	@Override
	public void bindUI() {
		super.bindUI();
		title.setText("提示");
		// Cancel and confirm do the same thing here: each one finishes this activity.
		bnt_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChangeNBFailed.this.finish();
			}
		});
		bnt_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChangeNBFailed.this.finish();
			}
		});
	}
	
	@Override
	public void bindListener() {
		super.bindListener();
	}
	
}
