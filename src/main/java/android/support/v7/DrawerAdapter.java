/*
 * Feeds navigation drawer rows from a list of NavigationItem, and each row shows the item's title
 * and an icon. Rows are recycled through a ViewHolder stored in each row's tag, so findViewById
 * runs only when a row is first inflated.
 */
package android.support.v7;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbemex.longboard.R;

import java.util.List;

public class DrawerAdapter extends BaseAdapter {
    List<NavigationItem> items;
    /**
     * Reassigned on every getView call; it only holds the holder of the row being bound at that
     * moment.
     */
    private ViewHolder holder;
    private final LayoutInflater inflater;


    public DrawerAdapter(Activity activity, List<NavigationItem> items) {
        this.inflater = activity.getLayoutInflater();
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return getNavigationItem(pos);
    }

    public NavigationItem getNavigationItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With a null root, the layout_ attributes on the item layout's root element are not
            // turned into layout params.
            convertView = inflater.inflate(R.layout.item_navigation, null);

            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.txtNavigationItemTitle);
            holder.iconView = (ImageView) convertView.findViewById(R.id.imgNavigationItemIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NavigationItem item = getNavigationItem(position);
        // The int returned by getPosition is passed straight to setImageResource as a drawable
        // resource id.
        holder.iconView.setImageResource(item.getPosition());
        holder.titleView.setText(item.getTitle());
        return convertView;
    }

    private static class ViewHolder {
        TextView titleView;
        ImageView iconView;
    }
}
