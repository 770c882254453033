/*
 * Shows the result of a successful exchange. bindUI reads the exchanged amount and the new balance
 * from the launching intent's extras and puts them into the text. bindListener wires the button
 * that opens the MineNB screen.
 */
package zju.cst.nnkou.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import zju.cst.nnkou.R;
import zju.cst.nnkou.home.BaseActivity;

public class ChangeNBSuccess extends BaseActivity {
	
	private Button see;
	private TextView text;
	int point,total;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.changenb_tips);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		text = (TextView) findViewById(R.id.chang_success);
		see = (Button) findViewById(R.id.go_to_see);
	}
	
	@Override
	public void bindUI() {
		super.bindUI();
		title.setText("提示");
		
		// getExtras() returns null when the intent carries no extras, so the caller must supply
		// them. A missing "point" or "total" key reads as 0. Example: point 100 and total 350 give
		// "恭喜你成功兑换100牛币，你目前共拥有350牛币。".
		Bundle bundle = getIntent().getExtras();
		point = bundle.getInt("point");
		total = bundle.getInt("total");
		text.setText("恭喜你成功兑换"+point+"牛币，你目前共拥有"+total+"牛币。");
	}
	
	@Override
	public void bindListener() {
		super.bindListener();
		
		see.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// MineNB opens on top of this screen, and this screen is not finished.
				Intent intent = new Intent(ChangeNBSuccess.this,MineNB.class);
				startActivity(intent);
			}
		});
	}
	
}
