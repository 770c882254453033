/*
 * Shows an array of BankBean.Data records as list rows, each with the card name, card number and a
 * logo loaded by ImageLoader. addData appends records and setData replaces the array; getCount,
 * getItem and getView read whichever array is current. getView reuses a holder kept in the row
 * tag, sets the row's view id from its position, and stores the bound record's id in that holder.
 */
package zju.cst.nnkou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.BankBean;
import zju.cst.nnkou.cache.ImageLoader;

public class BindBankAdapter extends BaseAdapter {
    private BankBean.Data[] data;
    private Context context;
    private LayoutInflater inflater;

    /**
     * This offset is added to a position to form a row's view id; at 0, the row at position 2 gets
     * id 2.
     */
    public final int LAYOUT_INDEX = 0;

    public BindBankAdapter(Context context, BankBean.Data[] data) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    // 新增数据
    public void addData(BankBean.Data[] d) {
        // The current cards come first and the new ones follow. For example, 2 bound cards plus 1
        // new gives 3, with the new card at position 2.
        BankBean.Data[] datas = new BankBean.Data[data.length + d.length];
        System.arraycopy(data, 0, datas, 0, data.length);
        System.arraycopy(d, 0, datas, data.length, d.length);
        data = datas;
    }

    // 替换数据
    public void setData(BankBean.Data[] d) {
        this.data = d;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder;
        // A row is inflated only when none is offered for reuse; a reused row brings its holder
        // back through getTag.
        if (convertView == null) {
            holder = new HolderView();
            convertView = inflater.inflate(R.layout.listitem_bind_bank, null);
            holder.name = (TextView) convertView.findViewById(R.id.bank_name);
            holder.logo = (ImageView) convertView.findViewById(R.id.logo);
            holder.code = (TextView) convertView.findViewById(R.id.bank_code);
            holder.bankrl = (RelativeLayout) convertView.findViewById(R.id.bankcardrl);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        BankBean.Data theData = data[position];
        convertView.setId(position + LAYOUT_INDEX);

        ImageLoader.initialize(context);

        holder.name.setText(theData.getCardName());
        holder.code.setText(theData.getCardno());
        // The container is made visible on every bind, so a reused row always shows, whatever
        // state its view had before.
        holder.bankrl.setVisibility(View.VISIBLE);
        // The record id is kept in the holder, so code that holds the row's tag can learn which
        // card the row shows.
        holder.id = theData.getId();

        ImageLoader.initialize(context);
        // The logo load passes null where the other adapters pass a placeholder drawable.
        ImageLoader.start(theData.getImg(), holder.logo, null, null);
        return convertView;
    }

    class HolderView {
        public int id;
        public TextView name;
        public ImageView logo;
        public TextView code;
        public RelativeLayout bankrl;
    }
}
