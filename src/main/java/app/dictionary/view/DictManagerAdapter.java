package app.dictionary.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.naver.android.globaldict.view.DraggingListView;
import com.naver.android.globaldictenth.R;

import java.util.ArrayList;

import model.DictItem;

/**
 * Rows of the dictionary manager's edit list, in the order the user drags them into. Each row has
 * a delete button whose tag is its position; the button's click goes to the activity that
 * inflated the row (onDictDelBtnClick).
 */
public class DictManagerAdapter extends BaseAdapter implements DraggingListView.DropListener {
    public Context context;
    public ArrayList<DictItem> items;

    public DictManagerAdapter(Context context, ArrayList<DictItem> items) {
        this.context = context;
        this.items = items;
    }

    public ArrayList<DictItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<DictItem> items) {
        this.items = items;
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public void onDrop(int from, int to) {
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dicts_manager_edit_item, parent, false);
        }
        DictItem item = items.get(position);
        TextView leftName = (TextView) convertView.findViewById(R.id.dicts_manager_edit_item_left_name);
        TextView rightName = (TextView) convertView.findViewById(R.id.dicts_manager_edit_item_right_name);
        // enid and e2id show their fixed titles, as in the manager's list.
        if (item.getType().equals("enid") || item.getType().equals("e2id")) {
            leftName.setText(item.getType().equals("enid") ? R.string.enid_download_selector_title : R.string.e2id_download_selector_title);
            rightName.setVisibility(View.GONE);
        } else {
            leftName.setText(item.getLeftName());
            rightName.setText(item.getRightName());
            rightName.setVisibility(View.VISIBLE);
        }
        convertView.findViewById(R.id.dicts_manager_edit_item_del_btn).setTag(position);
        return convertView;
    }
}
