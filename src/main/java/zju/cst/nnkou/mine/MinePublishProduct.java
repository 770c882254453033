/*
 * Shows the product publishing screen, whose one button opens the phone dialer with a fixed
 * number.
 */
package zju.cst.nnkou.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import zju.cst.nnkou.R;
import zju.cst.nnkou.home.BaseActivity;

/**
 * 产品发布
 */

public class MinePublishProduct extends BaseActivity {
	private Button phone_bnt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.publish_product);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		phone_bnt = (Button) findViewById(R.id.mine_call_us);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		title.setText("产品发布");
		rl_left.setVisibility(View.VISIBLE);
	}

	@Override
	public void bindListener() {
		super.bindListener();

		phone_bnt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				Uri uri = Uri.parse("tel:4000000000");
				// ACTION_DIAL only fills in the dialer; the user places the call, so no call
				// permission is needed.
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);

			}
		});
	}

}
