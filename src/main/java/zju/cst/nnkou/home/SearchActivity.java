/*
 * Keeps a newest-first history of search keywords, shows it in a list, and opens a product listing
 * for a keyword entered with the keyboard's search action or tapped in the history. The in-memory
 * records list is the single source of truth. bindUI loads it once from a private XML file,
 * rearrangeArray reorders it on each search, updateRecordList copies it into strRecords for the
 * adapter, and saveRecords rewrites the whole file from it. populateUI has to run before bindUI
 * and bindListener, because both dereference the views it assigns.
 */
package zju.cst.nnkou.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import zju.cst.nnkou.R;
import zju.cst.nnkou.adapter.SearchHistoryAdapter;
import zju.cst.nnkou.coupon.AllProductListActivity;

public class SearchActivity extends BaseActivity {
	private EditText search;
	private Button btnDelete;
	private ListView listRecords;
	private SearchHistoryAdapter historyAdapter;
	/**
	 * Array snapshot of records handed to the adapter; the item-click handler indexes it by list
	 * position, so it must be rebuilt whenever records changes.
	 */
	private String[] strRecords;
	/**
	 * Index 0 is the most recent keyword; entries are unique because a repeated keyword is moved
	 * rather than added.
	 */
	private ArrayList<String> records=new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.activity_search);
	}

	@Override
	public void populateUI() {
		super.populateUI();

		search=(EditText)findViewById(R.id.search);
		btnDelete=(Button)findViewById(R.id.btn_delete);
		listRecords=(ListView)findViewById(R.id.list_search_record);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		title.setText("搜索");

        // Loading appends to records, which starts empty, so this has to happen before the list is
        // built; running it a second time would duplicate every entry.
        loadRecordsStorage();
        updateRecordList();

		listRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The adapter was built from strRecords, so arg2 (the clicked position) indexes
				// the same string; searching it moves it to the front of the history.
				search(strRecords[arg2]);
			}
		});
	}

	private void updateRecordList(){
		// A new array and a new adapter are created on every change instead of updating the
		// existing adapter in place.
		strRecords=new String[records.size()];
		for(int i=0;i<records.size();i++)
			strRecords[i]=records.get(i);
		historyAdapter=new SearchHistoryAdapter(SearchActivity.this,strRecords);
		listRecords.setAdapter(historyAdapter);
	}

	@Override
	public void bindListener(){
		super.bindListener();

		search.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action is consumed; returning false for other actions leaves
				// their default handling to the framework.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					String keyword = search.getText().toString();
			        search(keyword);
			        return true;
			    }
				return false;
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder=new AlertDialog.Builder(SearchActivity.this);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle("");
				builder.setMessage("确定删除全部记录？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clear memory first, then refresh the list, then rewrite the file; the
						// rewrite then contains a history element with no record elements.
						records.clear();
						updateRecordList();
						saveRecords(null);
					}
		        });
				builder.setNeutralButton("取消", null);
				builder.create().show();
			}
		});
	}

	private void search(String keyword){
		// The keyword string is already captured, so clearing the box does not affect it. An empty
		// keyword still opens the product list but is never stored.
		search.setText("");
		// Reorder before refreshing and saving, so both the list and the file show the keyword
		// first.
		rearrangeArray(keyword);
		updateRecordList();
		saveRecords(keyword);

		// Open the product list for the keyword
		Intent intent=new Intent(this,AllProductListActivity.class);
		Bundle bundle=new Bundle();
		bundle.putString("keyword", keyword);
		intent.putExtras(bundle);
		startActivity(intent);
	}

    // Reads the saved search history from the XML file
    private void loadRecordsStorage(){
        StringBuilder sb=new StringBuilder("");
        XmlPullParser parser= Xml.newPullParser();
        try {
            // On first run the file does not exist, so this throws and the catch leaves records
            // empty. A parse error midway keeps whatever records were read before it.
            FileInputStream inputStream=openFileInput("search_history.xml");
            parser.setInput(inputStream,"UTF-8");
            while (parser.getEventType()!=XmlPullParser.END_DOCUMENT){
                if(parser.getEventType()==XmlPullParser.START_TAG) {
                    // nextText leaves the parser on the record's end tag, and the next() below
                    // then moves past it.
                    if(parser.getName().equals("record")){
                        String str=parser.nextText();
                        sb.append(str+"\n");
                        records.add(str);
                    }
                }
                parser.next();
            }
            // sb is built only for this log line; the history itself lives in records.
            Log.d("DD","Reading:"+sb.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

	// Writes the whole search history to the XML file
    private void saveRecords(String strItem){
        try{
            XmlSerializer serializer= Xml.newSerializer();
            // Opening in MODE_PRIVATE replaces the file contents, so the output is always the full
            // current records list, written in order.
            FileOutputStream out=openFileOutput("search_history.xml", Context.MODE_PRIVATE);
            serializer.setOutput(out,"UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null,"history");
            for(String str:records){
                serializer.startTag(null,"record");
                serializer.text(str);
                Log.d("DD",str);
                serializer.endTag(null, "record");
            }
            serializer.endTag(null,"history");
            serializer.endDocument();
            out.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    // Moves the keyword to the front of the history, adding it if it is new and not empty
	private void rearrangeArray(String strItem){
		boolean match=false;
		Log.d("DD",strItem);
		// Example: for records [a,b,c] and keyword c, i=2. The entries shift right to give
		// [a,a,b], and setting index 0 gives [c,a,b].
		for(int i=0;i<records.size();i++)
			if(records.get(i).equals(strItem)){
				match=true;
				for(int j=i;j>0;j--)
					records.set(j, records.get(j-1));
				records.set(0, strItem);
				break;
			}
		// Example: for a new keyword d with [a,b], appending a placeholder gives [a,b,""].
		// Shifting right gives [a,a,b], and setting index 0 gives [d,a,b]. Nothing limits the
		// list's length.
		if(!match&&!TextUtils.isEmpty(strItem)){
			records.add("");
			for(int i=records.size()-1;i>0;i--)
				records.set(i, records.get(i-1));
			records.set(0, strItem);
		}
	}

}
