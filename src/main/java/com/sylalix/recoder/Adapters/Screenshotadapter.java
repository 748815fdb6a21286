/*
 * Lists screenshot images in a RecyclerView, with one row per ScreenshotModel in a list the
 * adapter holds by reference. Each bind loads the file's thumbnail through Glide, sets its name
 * and attaches a popup menu. That menu opens the image in a viewer, deletes the file and its row,
 * or shares it. The viewer and share intents are built around a content Uri from
 * FileIntents.uriFor and handed to FileIntents.start. updateList replaces the whole list and
 * redraws.
 */
package com.sylalix.recoder.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sylalix.recoder.Model.ScreenshotModel;
import com.sylalix.recoder.R;

import java.io.File;
import java.util.ArrayList;

public class Screenshotadapter extends RecyclerView.Adapter<Screenshotadapter.ScreenShotViewHolder> {

    Context context;
    ArrayList<ScreenshotModel> screenshotadapterArrayList;

    public Screenshotadapter(Context context, ArrayList<ScreenshotModel> screenshotadapterArrayList) {
        this.context = context;
        this.screenshotadapterArrayList = screenshotadapterArrayList;
    }

    @Override
    public ScreenShotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row while still applying
        // the layout's parameters.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.screen_shots_items, parent, false);
        return new ScreenShotViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ScreenShotViewHolder holder, int position) {
        final ScreenshotModel screenshotModel=screenshotadapterArrayList.get(position);
        // Glide loads and decodes the file off the main thread and sets the thumbnail when it is
        // ready; a recycled ImageView gets the new load in place of any pending one.
        Glide.with(context).load(screenshotadapterArrayList.get(position).getFilePath()).into(holder.thumb);
        holder.name.setText(screenshotadapterArrayList.get(position).getFileName());


        // The listener is replaced on every bind and captures screenshotModel and position, so
        // each menu acts on the item last bound to this holder.
        holder.moreOptions.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PopupMenu popupMenu = new PopupMenu (context, holder.moreOptions);
                popupMenu.inflate(R.menu.screenshot_side_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.open:
                                String imagePath = screenshotModel.getFilePath();
                                Uri uri = FileIntents.uriFor(context, new File(imagePath));
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "image/*");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                FileIntents.start(context, intent);
                                break;

                            case R.id.delete:
                                File fileToDelete = new File(screenshotModel.getFilePath());
                                // The row is removed only when the file was deleted.
                                if (fileToDelete.delete()) {
                                    // Removes the index captured at bind time, then redraws every
                                    // row.
                                    screenshotadapterArrayList.remove(position);
                                    notifyDataSetChanged();
                                }

                                break;
                            case R.id.share:
                                String imagePath2 = screenshotModel.getFilePath();
                                Uri uri2 = FileIntents.uriFor(context, new File(imagePath2));
                                Intent intent2 = new Intent(Intent.ACTION_SEND);
                                intent2.setType("image/*");
                                // EXTRA_STREAM is the standard extra a share target reads the file
                                // from; the type is set on its own with setType.
                                intent2.putExtra(Intent.EXTRA_STREAM, uri2);
                                FileIntents.start(context, intent2);
                                break;
                        }


                        // Returning false leaves the click unconsumed by this listener.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return screenshotadapterArrayList.size();
    }

    /**
     * Null is ignored. Otherwise the currently held list is emptied, the field points to the new
     * list, and all rows are redrawn.
     */
    public void updateList(ArrayList<ScreenshotModel> arrayList) {
        if(arrayList!=null) {
            screenshotadapterArrayList.clear();
            screenshotadapterArrayList = arrayList;
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the thumbnail, name and menu-trigger views once per inflated row.
     */
    public class ScreenShotViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        ImageView thumb;
        TextView moreOptions;

        public ScreenShotViewHolder(View itemView) {
            super(itemView);

            thumb =  itemView.findViewById(R.id.img_thumb);
            name =  itemView.findViewById(R.id.img_name);
            moreOptions=itemView.findViewById(R.id.morescreenshotopt);
        }
    }
}
