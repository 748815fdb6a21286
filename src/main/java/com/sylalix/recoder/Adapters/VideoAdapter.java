/*
 * Lists recorded videos in a RecyclerView, with one row per VideoModel in a list held by
 * reference. Each bind sets the name, builds a thumbnail from the video file and attaches a popup
 * menu that plays, deletes or shares the file. Play and share wrap the path in a content Uri from
 * FileIntents.uriFor and pass the intent to FileIntents.start. Delete removes the file and then
 * its row, and updateList swaps the list and redraws.
 */
package com.sylalix.recoder.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylalix.recoder.Model.VideoModel;
import com.sylalix.recoder.R;

import java.io.File;
import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.videoViewHolder> {

    Context context;
    /**
     * Holds only the thumbnail from the latest bind; each bind overwrites it, so it does not
     * belong to any particular row.
     */
    Bitmap bitmap;
    private ArrayList<VideoModel> videoModelArrayList;

    public VideoAdapter(Context context, ArrayList<VideoModel> videoModelArrayList) {
        this.context = context;
        this.videoModelArrayList = videoModelArrayList;
    }

    @Override
    public videoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_custom_adapter, parent, false);
        return new videoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(videoViewHolder holder, final int position) {

        final VideoModel videoModel = videoModelArrayList.get(position);
        holder.videoName.setText(videoModel.getName());
        // ThumbnailUtils decodes a frame from the file synchronously during binding, so scrolling
        // waits on it. MINI_KIND asks for the small size. A file it cannot read yields null, which
        // leaves the ImageView empty.
        bitmap = ThumbnailUtils.createVideoThumbnail(videoModel.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
        holder.thumbnail.setImageBitmap(bitmap);

        // The listener is set anew on each bind, so a recycled holder's menu uses the video now
        // shown and its bound position.
        holder.sideMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PopupMenu popupMenu = new PopupMenu(context, holder.sideMenu);
                popupMenu.inflate(R.menu.video_side_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.play:
                                // The file goes out as a content Uri from the app's FileProvider,
                                // readable by the player through the granted permission.
                                Uri videoUri = FileIntents.uriFor(context, new File(videoModel.getPath()));
                                Intent playIntent = new Intent(Intent.ACTION_VIEW, videoUri);
                                // The Uri passed to the constructor is set again together with a
                                // type, because setting data or type alone clears the other.
                                playIntent.setDataAndType(videoUri, "video/*");
                                playIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                FileIntents.start(context, playIntent);
                                break;

                            case R.id.delete:
                                File fileToDelete = new File(videoModel.getPath());
                                // The row is removed only when the file was deleted.
                                if (fileToDelete.delete()) {
                                    // Removes the index captured at bind time and redraws all
                                    // rows.
                                    videoModelArrayList.remove(position);
                                    notifyDataSetChanged();
                                }

                                break;
                            case R.id.share:
                                Uri shareUri = FileIntents.uriFor(context, new File(videoModel.getPath()));
                                Intent share = new Intent(Intent.ACTION_SEND, shareUri);
                                share.setDataAndType(shareUri, "video/*");
                                share.putExtra(Intent.EXTRA_STREAM, shareUri);
                                FileIntents.start(context, share);
                                break;
                        }

                        // Returning false reports the item click as not consumed.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoModelArrayList.size();
    }

    /**
     * Null leaves the list untouched. Otherwise the current list is cleared, replaced by the new
     * one, and every row is redrawn.
     */
    public void updateList(ArrayList<VideoModel> arrayList) {
        if(arrayList!=null) {
            videoModelArrayList.clear();
            videoModelArrayList = arrayList;
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the thumbnail, name and menu-trigger views of one inflated row.
     */
    public class videoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView videoName;
        TextView sideMenu;

        public videoViewHolder(View itemView) {
            super(itemView);

            videoName = itemView.findViewById(R.id.txt_video_name);
            sideMenu = itemView.findViewById(R.id.moreopt);
            thumbnail = itemView.findViewById(R.id.thumbnail);
        }
    }
}
