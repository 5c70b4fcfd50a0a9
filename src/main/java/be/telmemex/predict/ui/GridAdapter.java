/*
 * Feeds a grid from two parallel arrays: the cell at a position gets its label from web and its
 * image resource from Imageid at the same index.
 */
package be.telmemex.predict.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import be.telmemex.predict.activity.R;

public class GridAdapter extends BaseAdapter{
	
	private Context mContext;
    /**
     * The length of this array alone decides getCount, so Imageid needs at least as many entries,
     * or getView throws at the extra positions.
     */
    private final String[] web;
    private final int[] Imageid ;
    
    public GridAdapter(Context c,String[] web,int[] Imageid ) {
        mContext = c;
        this.Imageid = Imageid;
        this.web = web;
    }

    @Override
    public int getCount() {
        return web.length;
    }

    @Override
    public Object getItem(int position) {
        // There is no backing item object; getView builds each cell straight from the arrays.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {


            grid = new View(mContext);
            // Inflating with a null root means the root layout params of grid_single are not
            // applied. Recycled cells skip inflation and only get new text and image.
            grid = inflater.inflate(R.layout.grid_single, null);
        } else {
            grid = convertView;
        }
        TextView textView = (TextView) grid.findViewById(R.id.grid_text);
        ImageView imageView = (ImageView)grid.findViewById(R.id.grid_image);
        textView.setText(web[position]);
        imageView.setImageResource(Imageid[position]);

        return grid;
    }
}
