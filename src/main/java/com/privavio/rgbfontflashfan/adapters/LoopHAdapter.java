/*
 * Builds one row view per entry of the shared show list, decoding the entry's bitmap path into a
 * circle image. The row whose position equals selectindex shows its delete control over the
 * unselect colour, and every other row hides it on black. setindex moves that mark and redraws. A
 * delete click works on the entry and position captured when the row was built, then asks the list
 * to redraw so every row is rebuilt against the shortened list.
 */
package com.privavio.rgbfontflashfan.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.privavio.rgbfontflashfan.R;
import com.privavio.rgbfontflashfan.db.DBHelper;
import com.privavio.rgbfontflashfan.models.ShowModle;
import com.privavio.rgbfontflashfan.utils.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over the static show list mShowList, so every instance shows and changes the same
 * list. Each row's delete control removes the files, the list entry and the database row.
 */
public class LoopHAdapter extends BaseAdapter {
	Context mcontext;
	 /**
	  * Grows the view to 1.4 times its size about its own centre; the constructor makes it last
	  * 200 ms and keep its final scale.
	  */
	 Animation animation= new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    private Context context;
    /**
     * Starts at 0, so the first row shows its delete control until setindex is called.
     */
    private int selectindex;
    public static List<ShowModle> mShowList =new ArrayList<>();

    public LoopHAdapter(Context context) {
        this.context = context;
        mcontext=context;
        animation.setFillAfter(true);
        animation.setDuration(200);
    }

    @Override
    public int getCount() {
        return mShowList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the ShowModle; callers read mShowList directly for the
        // entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	LayoutInflater inflater = LayoutInflater.from(mcontext);
		// Inflates a new view on every call instead of reusing convertView, so each view's click
		// listener holds the position and entry it was built for.
		convertView = inflater.inflate(R.layout.center_layout, null, false);
		final ShowModle show=mShowList.get(position);

		CircleImageView image =(CircleImageView)convertView.findViewById(R.id.grally_bitmap);
		

	    RelativeLayout deleteLayout =(RelativeLayout)convertView.findViewById(R.id.cebtn);
	    if (selectindex==position) {
	    	deleteLayout.setVisibility(View.VISIBLE);
			convertView.setBackgroundColor(mcontext.getResources().getColor(R.color.unselect_color));
		}else{
			deleteLayout.setVisibility(View.GONE);
			convertView.setBackgroundColor(mcontext.getResources().getColor(R.color.black));
		}

	    
	    deleteLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				File f=new File(show.getBmp());
				if(f.exists()){
					f.delete();
				}
				
				if(show.getStr()!=null){
					File fr=new File(show.getStr());
					if(fr.exists()){
						fr.delete();
					}
				}
				// Removal by index shifts later entries down one; the redraw below rebuilds rows
				// so their captured positions match again.
				mShowList.remove(position);
				DBHelper.getInstance(mcontext).deleteShowModleById(show.getId());
				notifyDataSetChanged();
			}
		});

        image.setVisibility(View.VISIBLE);
        image.setImageBitmap(BitmapFactory.decodeFile(show.getBmp()));

        return convertView;
    }

    /**
     * Only stores the index and redraws; it is not checked against the list size, so an index past
     * the end leaves no row marked.
     */
    public void setindex(int id){
    	selectindex =id;
    	notifyDataSetChanged();
    }
    public int getindex(){
    	return selectindex;
    }
}
